/*
 * Callback taking an int position and a KeyEvent, and returning a boolean.
 */
package com.galnolia.utils.stack;

import android.view.KeyEvent;

public interface KeyCallBack {
    boolean onKeyDown(int pos, KeyEvent evt);
}
