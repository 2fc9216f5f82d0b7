/*
 * Callback carrying a message object, an Integer index and a Boolean flag together.
 */
package com.galnolia.utils.interfaces;

public interface OnActiontListener {
    void onAction(Object  message, Integer index,Boolean isColse);
}
