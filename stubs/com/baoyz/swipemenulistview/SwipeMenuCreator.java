// Stand-in for SwipeMenuListView: fills the menu of each row (stubs/, see README).
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
