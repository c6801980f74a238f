/*
 * Pages the detail screen's screenshot views, using ViewPagerAdapter's behaviour unchanged.
 */
package com.selmevex.mygod.ui.home;

import android.view.View;

import java.util.List;

/**
 * 详情页截图的页面，与ViewPagerAdapter相同
 */
public class Adapter_ProductInfo extends ViewPagerAdapter {

	public Adapter_ProductInfo(List<View> list) {
		super(list);
	}
}
