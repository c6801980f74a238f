/*
 * Serves a fixed list of ready-built views as ViewPager pages. The page object is the view itself:
 * it is added to the container on instantiate and removed on destroy, which is why
 * isViewFromObject can compare the two directly.
 */
package com.selmevex.mygod.ui.home;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

/**
 * 现成页面视图的PagerAdapter
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> mList;

	public ViewPagerAdapter(List<View> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mList.get(position);
		ViewParent vp = view.getParent();
		// A view that is still attached to another parent would make addView throw, so it is
		// detached first.
		if (vp != null) {
			((ViewGroup) vp).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
