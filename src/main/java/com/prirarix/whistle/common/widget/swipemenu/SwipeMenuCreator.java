package com.prirarix.whistle.common.widget.swipemenu;

/**
 * Builds the menu that a row of a {@link SwipeMenuListView} shows when swiped to the left.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
