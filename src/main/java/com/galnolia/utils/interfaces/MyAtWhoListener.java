/*
 * Callback that passes one AtWhoEntity to atWhoListener on its implementer.
 */
package com.galnolia.utils.interfaces;

import com.galnolia.entity.AtWhoEntity;

public interface MyAtWhoListener {

    void atWhoListener(AtWhoEntity entity);

}
