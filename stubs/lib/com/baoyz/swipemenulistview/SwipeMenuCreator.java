// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview): only the members this app calls, written from its callers.
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of a row the first time that row's menu is shown.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
