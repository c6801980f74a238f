/*
 * ViewPager for a list header that decides for each gesture who handles it: the pager claims the
 * touch on down, keeps it while movement is mostly sideways, and releases its parents when the
 * gesture ends.
 */
package com.selmevex.mygod.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * 放在列表头部的ViewPager：横向滑动时不让外层列表拦截
 */
public class ListHeaderViewPager extends ViewPager {
	private ViewGroup nestedParent;
	private float downX, downY;

	public ListHeaderViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNestedpParent(ViewGroup parent) {
		this.nestedParent = parent;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			requestDisallow(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving 30 px across and 10 down keeps the claim; moving 5 across and 20 down lets
			// the list scroll.
			requestDisallow(Math.abs(ev.getX() - downX) >= Math.abs(ev.getY() - downY));
			break;
		default:
			requestDisallow(false);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void requestDisallow(boolean disallow) {
		if (nestedParent != null) {
			nestedParent.requestDisallowInterceptTouchEvent(disallow);
		}
		// Both the direct parent and the optional outer container are told, since either may
		// intercept.
		getParent().requestDisallowInterceptTouchEvent(disallow);
	}
}
