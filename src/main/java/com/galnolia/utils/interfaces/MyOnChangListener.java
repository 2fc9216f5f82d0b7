/*
 * Callback reporting a change as an old string and a new string.
 */
package com.galnolia.utils.interfaces;

public interface MyOnChangListener {


        void onChang(String oldString,String newString);
}
