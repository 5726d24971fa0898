package com.teldaza.interlife.widget.swipelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu items of one row of a {@link SwipeMenuListView}, in the order they are shown from
 * left to right.
 */
public class SwipeMenu {

	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
