package com.galnolia.utils.stack;

import android.support.v4.app.Fragment;

/**
 * 可由 CloseFragment 隐藏或重新显示的Fragment
 */
public class RootFragment extends Fragment {
}
