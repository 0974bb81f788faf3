package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for the SwipeMenuListView library, written for this project. The app only uses it as a
 * ListView (header, adapter, item clicks, scrolling), so it is a plain ListView.
 */
public class SwipeMenuListView extends ListView {

    /**
     * Unlike the library, this class has no swipe menu and no setMenuCreator.
     */
    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
