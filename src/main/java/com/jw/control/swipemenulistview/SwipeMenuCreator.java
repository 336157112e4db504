package com.jw.control.swipemenulistview;

/**
 * Fills the swipe menu of a list row; called once for each row view the list builds.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
