/*
 * Single-method callback asking the implementer to run refreshLV, with no arguments.
 */
package com.galnolia.utils.interfaces;

public interface CRRecorIfc {
    void refreshLV();
}
