/*
 * Builds a ranking screen with two tabbed pages, each a Fragment_Product. On the first
 * onCreateView call it inflates the layout into rootView (inherited from BaseFragment), sets up
 * the top bar, and attaches a ViewPager to a PagerSlidingTabStrip. MyAdapter creates each page the
 * first time it is requested, passing it an Intent with a category and an item cap. The tab
 * strip's page listener stores the selected page in currIndex.
 */
package com.selmevex.mygod.ui.rank;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.TopBar;
import com.selmevex.mygod.common.widget.BaseFragment;
import com.selmevex.mygod.common.widget.PagerSlidingTabStrip;
import com.selmevex.mygod.ui.product.Fragment_Product;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Rank extends BaseFragment implements
        TabHost.OnTabChangeListener {
	List<View> listViews;
	private ViewPager pager = null;
	private int currIndex = 0;// 当前页卡编号

	/**
	 * The length of this array sets the page count through getCount, so each title also needs a
	 * matching case in getItem.
	 */
	private String[] titles = { "好评榜", "最热榜" };
	private PagerSlidingTabStrip tabs;
	private Fragment_Product product1;
	private Fragment_Product product2;
	/**
	 * Both pages receive this value as "extra.max.items".
	 */
	private static final int MAX_ITEMS = 100;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation and setup run only while rootView is null, so later calls return the same
		// wired view. Inflation must come first because initTopBar and initView look up views
		// inside rootView.
		if (rootView == null) {
			TAG = "Fragment_Rank-";
			rootView = inflater.inflate(R.layout.frg_rank, container, false);
			listViews = new ArrayList<View>();
			initTopBar();
			initView();
		}
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	public class MyAdapter extends FragmentPagerAdapter {
		String[] _titles;

		public MyAdapter(FragmentManager fm, String[] titles) {
			super(fm);
			this._titles = titles;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return _titles[position];
		}

		@Override
		public int getCount() {
			return _titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment_Product frg = null;
			// Only positions 0 and 1 have pages, matching the two titles. product1 and product2
			// keep the instances, so repeated calls return the same fragment and its arguments are
			// set only once.
			switch (position) {
			case 0:
				if (product1 == null) {
					// The Intent is used only to carry extras into the page through setIntent.
					Intent intent = new Intent();
					intent.putExtra("extra.category", "game");
					intent.putExtra("extra.max.items", MAX_ITEMS);
					product1 = new Fragment_Product();
					product1.setIntent(intent);
				}
				frg = product1;
				break;
			case 1:
				if (product2 == null) {
					Intent intent = new Intent();
					intent.putExtra("extra.category", "app");
					intent.putExtra("extra.max.items", MAX_ITEMS);
					product2 = new Fragment_Product();
					product2.setIntent(intent);
				}
				frg = product2;
				break;
			default:
				break;
			}
			return frg;
		}
	}

	private void initView() {
		tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
		pager = (ViewPager) rootView.findViewById(R.id.viewpager);

		pager.setAdapter(new MyAdapter(getFragmentManager(), titles));

		tabs.setViewPager(pager);

		// The listener is attached to the tab strip rather than the pager, and only onPageSelected
		// does anything.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void initTopBar() {
		// The title and search views are passed to the top bar, and the title text comes from a
		// string resource.
		TopBar.createTopBar(getActivity(), new View[] {
				rootView.findViewById(R.id.top_bar_title),
				rootView.findViewById(R.id.top_bar_search) },
				rootView.findViewById(R.id.layout_status),
				getString(R.string.rank_top_title));
	}

	@Override
	public void onTabChanged(String tabId) {

	}

}
