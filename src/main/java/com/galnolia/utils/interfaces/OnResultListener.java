/*
 * Callback that delivers one result of any type as an Object.
 */
package com.galnolia.utils.interfaces;

public interface OnResultListener {
    void onResult(Object  message);
}
