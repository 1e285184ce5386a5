// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview): only the members this app calls, written from its callers.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows carry a menu strip at their right end. A horizontal swipe to the left on a
 * row shows that row's menu (closing any other), a swipe to the right hides it, and a tap on a
 * menu item hides it and calls the OnMenuItemClickListener with the row position, the menu and
 * the item index. At most one row's menu is shown.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;
    private int openPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new MenuAdapter(adapter));
    }

    /**
     * Watches every touch, so rows with clickable children swipe too. Once a move is mostly
     * horizontal and longer than the touch slop, the list gets a cancel (no item click, no
     * scroll) and the rest of the gesture is consumed here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // The menu opens or shuts at once when the move passes the slop, without sliding;
                // the library drags the row with the finger and settles it on release.
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    int position = pointToPosition((int) downX, (int) downY);
                    if (position != INVALID_POSITION) {
                        // There is no null check here, so a swipe with no OnSwipeListener set
                        // throws; the library calls the listener only when one is set.
                        onSwipeListener.onSwipeStart(position);
                        MenuRow row = (MenuRow) getChildAt(position - getFirstVisiblePosition());
                        if (dx < 0) {
                            openMenu(row);
                        } else {
                            closeMenu(row);
                        }
                        onSwipeListener.onSwipeEnd(position);
                    }
                }
                break;
            default:
                break;
        }
        return swiping || super.dispatchTouchEvent(ev);
    }

    private void openMenu(MenuRow row) {
        openPosition = row.position;
        for (int i = 0; i < getChildCount(); i++) {
            MenuRow child = (MenuRow) getChildAt(i);
            if (child != row) {
                child.menuStrip.setVisibility(GONE);
            }
        }
        row.showMenu();
    }

    private void closeMenu(MenuRow row) {
        openPosition = INVALID_POSITION;
        row.menuStrip.setVisibility(GONE);
    }

    /**
     * A row: the adapter's view, then the menu strip (hidden until swiped open).
     */
    private class MenuRow extends LinearLayout {

        View content;
        final LinearLayout menuStrip;
        SwipeMenu menu;
        int position;

        MenuRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            menuStrip = new LinearLayout(context);
            menuStrip.setOrientation(HORIZONTAL);
            menuStrip.setVisibility(GONE);
            addView(menuStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void bind(int position, View view) {
            this.position = position;
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                ViewGroup.LayoutParams params = view.getLayoutParams();
                int height = params == null ? LayoutParams.WRAP_CONTENT : params.height;
                addView(view, 0, new LayoutParams(0, height, 1f));
                content = view;
            }
            if (position == openPosition) {
                showMenu();
            } else {
                menuStrip.setVisibility(GONE);
            }
        }

        void showMenu() {
            if (menu == null) {
                menu = new SwipeMenu();
                // A null creator throws here, where the library skips it; and the menu is built on
                // first show, not when the row is created.
                menuCreator.create(menu);
                for (int i = 0; i < menu.items.size(); i++) {
                    SwipeMenuItem item = menu.items.get(i);
                    ImageView view = new ImageView(getContext());
                    view.setBackground(item.background);
                    view.setImageResource(item.icon);
                    view.setScaleType(ImageView.ScaleType.CENTER);
                    final int index = i;
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeMenu(MenuRow.this);
                            // This call is unchecked too: a tap with no OnMenuItemClickListener
                            // set throws, where the library checks for null first.
                            onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    });
                    menuStrip.addView(view, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                }
            }
            menuStrip.setVisibility(VISIBLE);
        }
    }

    /**
     * Hands every call to the app's adapter and wraps each of its views in a MenuRow.
     */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = (MenuRow) convertView;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null) {
                row = new MenuRow(getContext());
            }
            row.bind(position, content);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
