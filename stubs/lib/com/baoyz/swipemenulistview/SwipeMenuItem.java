// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview): only the members this app calls, written from its callers.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One menu item: a background, a width in pixels and an icon.
 */
public class SwipeMenuItem {

    Drawable background;
    int width;
    int icon;

    /**
     * The context is ignored; the library uses it to load icons.
     */
    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int resId) {
        this.icon = resId;
    }
}
