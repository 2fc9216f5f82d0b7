/*
 * Callback contract to close or show a given RootFragment.
 */
package com.galnolia.utils.stack;

public interface CloseFragment {
    void close(RootFragment fraClz);

    void show(RootFragment fraClz);
}
