/*
 * A SwipeRefreshLayout subclass with only pass-through constructors, so it behaves exactly like
 * its parent.
 */
package com.elmero.doctor.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新控件：SelectJobActivity 只用到 SwipeRefreshLayout 自身的下拉刷新。
 */
public class RefreshLayout extends SwipeRefreshLayout {

	public RefreshLayout(Context context) {
		super(context);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
