/*
 * Callback taking one message string through its only method, sendMessge.
 */
package com.galnolia.utils.interfaces;

public interface MessageListener {


        void sendMessge(String msg);
}
