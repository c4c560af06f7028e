package com.prilalio.snowleopard.ui.widget;

/**
 * Swipe menu creator.
 */
public interface SwipeMenuCreator {

    /**
     * create menu.
     *
     * @param menu
     */
    void create(SwipeMenu menu);
}
