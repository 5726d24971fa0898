package com.teldaza.interlife.widget.swipelistview;

/**
 * Fills the menu of a row of a {@link SwipeMenuListView}; called for each row view made.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
