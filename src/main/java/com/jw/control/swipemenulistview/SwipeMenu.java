package com.jw.control.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu items of one list row, in the order they were added (index 0 first).
 */
public class SwipeMenu {
	private List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
