/*
 * Callback that receives the selected HandledFragment together with an Integer type.
 */
package com.galnolia.utils.interfaces;

import com.galnolia.fragment.HandledFragment;

public interface BackHandledInterface {

    void setSelectedFragment(HandledFragment selectedFragment, Integer type);

}
