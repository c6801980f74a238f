/*
 * Hosts the category flow as a two-page pager with swiping turned off. Page 0 is a Fragment_FenLei
 * and page 1 is a Fragment_Product. Both are created once in initView and returned by MyAdapter.
 * showProductList sets the title, shows the back button, refreshes the product fragment with the
 * given intent, and moves to page 1. back returns to page 0, clears the product data and restores
 * the title. isOpen2Directory reports whether the product page is showing while this fragment is
 * resumed.
 */
package com.selmevex.mygod.ui.fenlei;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.TopBar;
import com.selmevex.mygod.common.widget.BaseFragment;
import com.selmevex.mygod.common.widget.DIYSrollViewPager;
import com.selmevex.mygod.ui.product.Fragment_Product;

/**
 * 分类tab模块
 * */
public class Fragment_FenLeiTab extends BaseFragment{
	
	private DIYSrollViewPager viewPager;

	private Fragment_FenLei f_fenlei;
	private Fragment_Product product;

	private FragmentManager fm;

	private ImageView backImg;

	private boolean ishow = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(rootView == null){
			TAG = "Fragment_FenLeiTab-";
			rootView = inflater.inflate(R.layout.frg_fenlei_tab, container, false);
			initTopBar();
			initView();
		}

		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	private void initView(){

		fm = getChildFragmentManager();
		viewPager = (DIYSrollViewPager) rootView.findViewById(R.id.mViewPager);
		// With swiping off, the page changes only through showProductList and back.
		viewPager.setCanScroll(false);
		viewPager.setAdapter(new MyAdapter(fm));
		f_fenlei = new Fragment_FenLei();
		product = new Fragment_Product();
		// The product fragment starts with a null intent; its real request data arrives later
		// through refresh.
		product.setIntent(null);
	}

	/**
	 * 显示商品列表 初始化product
	 */
	public void showProductList(Intent intent, String mSecondLevelTitle){
		updateNavigationTitle(mSecondLevelTitle,true);
		product.refresh(intent);
		viewPager.setCurrentItem(1,true);

	}

	public class MyAdapter extends FragmentPagerAdapter{


		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Fixed at two to match the switch in getItem; any other position would yield null.
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragmet = null;
			switch (position) {
			case 0:
				fragmet = f_fenlei;
				break;
			case 1:
				fragmet = product;
				break;
			}
			return fragmet;
		}
		
	}

	private void initTopBar() {

		TopBar.createTopBar(this.getActivity(), new View[] { rootView.findViewById(R.id.top_bar_title),rootView.findViewById(R.id.top_bar_search) },
				rootView.findViewById(R.id.layout_status),"分类");

	}

	public void back() {
			// updateNavigationTitle always makes the back button visible, so it is hidden here
			// after the title is restored.
			viewPager.setCurrentItem(0,true);
			product.clearData();
			updateNavigationTitle("分类",false);
				backImg.setVisibility(View.GONE);
	}

	private void updateNavigationTitle(String title,boolean isDeep) {
		TextView titleView = (TextView) rootView.findViewById(R.id.top_bar_title);
		//top back img
		if(backImg == null){
			backImg = (ImageView) rootView.findViewById(R.id.btn_back);
		}
		backImg.setVisibility(View.VISIBLE);
		// A new listener replaces the previous one on every title update.
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		titleView.setText(title);
	}

	@Override
	public void onResume() {
		super.onResume();
		// ishow mirrors the resumed state so isOpen2Directory can ignore a paused fragment.
		ishow = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		ishow = false;
	}

	/**
	 * For example, returns true when the fragment is resumed and page 1 is current, and false
	 * whenever it is paused, whatever the page.
	 */
	public boolean isOpen2Directory() {
		boolean shouldFinish = false;
		if(ishow){
			if(viewPager.getCurrentItem() == 1){
				shouldFinish = true;
			}
		}

		return shouldFinish;
	}
}
