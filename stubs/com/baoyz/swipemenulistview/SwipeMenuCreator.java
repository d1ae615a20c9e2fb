/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator of the swipe-menu list library
 * (SwipeMenuListView), which no package registry serves. Fills the menu of a row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
