/*
 * Builds the category page, a grid of categories with a paging banner of specials above it, shown
 * as the first page of Fragment_FenLeiTab. The first onCreateView inflates the layout and fires
 * two MarketAPI requests, one for all categories and one for specials. Both report back to
 * onSuccess and onError, which branch on the method code. Category rows are appended to the grid
 * adapter, and specials become one banner page each. Tapping a category asks the hosting tab
 * fragment to open its product list, and banner auto paging runs only between onResume and
 * onPause.
 */
package com.selmevex.mygod.ui.fenlei;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.ApiRequestListener;
import com.selmevex.mygod.common.api.MarketAPI;
import com.selmevex.mygod.common.downloader.DataChanger;
import com.selmevex.mygod.common.widget.BaseFragment;
import com.selmevex.mygod.common.widget.GridViewForScrollView;
import com.selmevex.mygod.common.widget.LoadingDrawable;
import com.selmevex.mygod.common.widget.NavigationViewPager;
import com.selmevex.mygod.ui.home.Activity_HomeTab;
import com.selmevex.mygod.ui.home.ViewPagerAdapter;
import com.selmevex.mygod.ui.product.Activity_Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Fragment_FenLei extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, ApiRequestListener{

	private int width;

	private CategoryGridViewAdapter mAdapter;
	private GridViewForScrollView mGridView;
	
	private FrameLayout mLoading;
	private TextView mNoData;
	private ProgressBar mProgress;
	
	private NavigationViewPager viewPager;
	private RadioGroup radioGroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView survives view recreation, so the layout is inflated and both requests are sent
		// only once per fragment instance.
		if(rootView == null){
			TAG = "Fragment_FenLei-";
			rootView = inflater.inflate(R.layout.act_category, container, false);
			width = this.getActivity().getWindowManager().getDefaultDisplay().getWidth();
			initView();
			MarketAPI.getAllCategory(getActivity().getApplicationContext(),this);

			//显示热卖专区
			MarketAPI.getSpecials(this);
		}
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	private void initView() {
		rootView.findViewById(R.id.top_bar).setVisibility(View.GONE);
		mLoading = (FrameLayout) rootView.findViewById(R.id.loading);
		viewPager = (NavigationViewPager) rootView.findViewById(R.id.viewPager);
		radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
		mProgress = (ProgressBar) mLoading.findViewById(R.id.progressbar);
		mProgress.setIndeterminateDrawable(new LoadingDrawable(getActivity().getApplicationContext()));
		mProgress.setVisibility(View.VISIBLE);
		mNoData = (TextView) mLoading.findViewById(R.id.no_data);
		mNoData.setOnClickListener(this);

		mGridView = (GridViewForScrollView) rootView.findViewById(R.id.gridView);
		// The loading frame is shown while the adapter is empty: first the progress spinner, then
		// the no-data text if the category request fails.
		mGridView.setEmptyView(mLoading);
		mGridView.setOnItemClickListener(this);
		mGridView.setAdapter(initAdapter());
	}

	/**
	 * 取得热卖专区的信息初始化viewPager
	 * */
	private void initTopSpecial(List<SpecialInfo> specialList) {
		// A null list leaves the banner untouched; an empty list builds zero pages.
		if (null != specialList) {
			int size = specialList.size();
			List<View> mList = new ArrayList<>();
			for (int i = 0; i < size; i++) {
				// Declared final so each page's click listener opens the special it was built for.
				final SpecialInfo item = specialList.get(i);
				View view = View.inflate(getActivity(),R.layout.item_special, null);
				ImageView img = (ImageView) view.findViewById(R.id.img);
				TextView text_title = (TextView) view.findViewById(R.id.text_title);
				//显示图片
				DataChanger.getInstance().fb.display(img,item.getImage());
				text_title.setText(item.getName());
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity().getApplicationContext(), Activity_Product.class);
						intent.putExtra("extra.category","special");
						// putExtra only accepts objects here if SpecialInfo is Serializable or
						// Parcelable, so the product screen receives the whole special.
						intent.putExtra("extra.category.data",item);
						startActivity(intent);
					}
				});
				mList.add(view);
			}
			// One navigation radio button is added per page, so the indicator count matches the
			// number of specials.
			viewPager.addNavigation(radioGroup, size, R.layout.round_radiobutton, 10);
			viewPager.setAdapter(new ViewPagerAdapter(mList));
		}
	}

	private ListAdapter initAdapter() {
		// The adapter starts with no data and is filled later by addData when the category request
		// succeeds.
		mAdapter = new CategoryGridViewAdapter(this.getActivity(), null);
		return mAdapter;
	}

	@Override
	public void onSuccess(int method, Object obj) {
		
		switch (method) {
		case MarketAPI.ACTION_GET_ALL_CATEGORY:
			// The result for this action must be an ArrayList of maps, otherwise the cast fails at
			// run time.
			mAdapter.addData((ArrayList<HashMap<String, Object>>) obj);
			break;
			case MarketAPI.ACTION_GET_SPECIALS:
				initTopSpecial((List<SpecialInfo>)obj);
				break;
			default:

		}

	}

	@Override
	public void onError(int method, int statusCode) {
		// A failure of the specials request is not reported; the banner just stays empty.
		if (method == MarketAPI.ACTION_GET_ALL_CATEGORY) {
			mNoData.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
		}
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
	}
	
	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Each row map must hold String values under category_id and category_name, otherwise the
		// casts below throw ClassCastException.
		HashMap<String, Object> data = (HashMap<String, Object>) mAdapter.getItem(position);
		String categoryId = (String) data.get("category_id");
		String category_Name = (String)data.get("category_name");
		Intent popIntent = new Intent();
		popIntent.putExtra("extra.order", 3);
		popIntent.putExtra("extra.category.id",categoryId);
		popIntent.putExtra("extra.category.name.ex",category_Name);
		String mSecondLevelTitle = (String)data.get("category_name");

		// Requires the hosting activity to be Activity_HomeTab and its fragments[1] to be a
		// Fragment_FenLeiTab, otherwise the casts throw.
		Activity_HomeTab mActivity = (Activity_HomeTab)getActivity();
		Fragment_FenLeiTab f = (Fragment_FenLeiTab)mActivity.fragments[1];

		f.showProductList(popIntent,mSecondLevelTitle);

	}

	@Override
	public void onResume() {
		super.onResume();
		// viewPager is still null if this runs before the first onCreateView.
		if(viewPager != null){
			viewPager.openAutoPager();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(viewPager != null){
			viewPager.closeAutoPager();
		}
	}
}
