/*
 * Shows an empty page: the view is a bare FrameLayout built from the host activity, with no layout
 * inflated.
 */
package com.elmero.doctor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 广场页：HomeActivity 的第 2 页，没有标签选中它，页面为空。
 */
public class SquareFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}
}
