/*
 * Callback with a single no-argument onNewIntent hook for implementers.
 */
package com.galnolia.utils.stack;

public interface OnNewIntent {
    void onNewIntent();
}
