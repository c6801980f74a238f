/*
 * Base fragment that returns the same rootView each time its view is recreated; subclasses create
 * rootView, and while it is null no view is returned.
 */
package com.selmevex.mygod.common.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * 各标签页的基类：子类只创建一次rootView，视图重建时再次返回它
 */
public class BaseFragment extends Fragment {
	protected View rootView;
	protected String TAG = "BaseFragment-";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 重建视图时rootView可能还挂在旧的父容器上，先取下
		if (rootView != null) {
			ViewParent parent = rootView.getParent();
			// A View can have only one parent, so adding it again while still attached would
			// throw.
			if (parent != null) {
				((ViewGroup) parent).removeView(rootView);
			}
		}
		return rootView;
	}
}
