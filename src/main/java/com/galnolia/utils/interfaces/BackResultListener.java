/*
 * Callback that hands a single AtWhoEntity back to its implementer.
 */
package com.galnolia.utils.interfaces;

import com.galnolia.entity.AtWhoEntity;

public interface BackResultListener {
    void onBackResultListener(AtWhoEntity entity);
}
