package com.elmero.doctor.fragment;

import android.support.v4.app.Fragment;

/**
 * 首页各标签页的基类。
 */
public class BaseFragment extends Fragment {
}
