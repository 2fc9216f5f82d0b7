/*
 * Two alignment choices, NONE and TOP, with no fields or behavior.
 */
package com.galnolia.utils.gif;

public enum ImageAlign {
    NONE,
    TOP
}
