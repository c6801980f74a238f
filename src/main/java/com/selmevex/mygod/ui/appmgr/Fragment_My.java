/*
 * Builds the "My" tab: a pager of activity banners loaded from MarketAPI.getActivities, and a grid
 * of four entries (lottery, download management, feedback, settings) that each open an activity.
 * The fragment is its own API listener. onSuccess passes an ActivitysInfo to refreshTopView, which
 * inflates one clickable ImageView per item, wraps them in MyViewPagerAdapter and adds one
 * navigation button per banner to radioGroup. The grid takes its icons and titles from two
 * parallel arrays, and every grid item routes its clicks to onClick, which switches on the view
 * id. BubbleManager is bound to the root view once and refreshed on each resume.
 */
package com.selmevex.mygod.ui.appmgr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.ApiRequestListener;
import com.selmevex.mygod.common.api.BubbleManager;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.api.MarketAPI;
import com.selmevex.mygod.common.api.TopBar;
import com.selmevex.mygod.common.downloader.DataChanger;
import com.selmevex.mygod.common.info.ActivitysInfo;
import com.selmevex.mygod.common.widget.BaseFragment;
import com.selmevex.mygod.common.widget.NavigationViewPager;
import com.selmevex.mygod.ui.feedback.Activity_Feedback;
import com.selmevex.mygod.ui.web.Activity_Web;

import java.util.ArrayList;
import java.util.List;

public class Fragment_My extends BaseFragment implements View.OnClickListener, ApiRequestListener {
	private RadioGroup radioGroup;
	private NavigationViewPager viewPager;
	private ActivitysInfo info;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Because rootView is cached, the activities request and the view setup happen once per
		// fragment instance, not on every view recreation.
		if (rootView == null) {
			TAG = "Fragment_My-";
			rootView = inflater.inflate(R.layout.frg_my, null, false);
			MarketAPI.getActivities(getActivity(), this);
			initTopView();
			initView();
		}
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		BubbleManager.getInstance().refresh();
	}

	private void initTopView() {
		TopBar.createTopBar(getActivity(), new View[] {rootView.findViewById(R.id.top_bar_title)}, rootView.findViewById(R.id.layout_status), getString(R.string.app_manager_title));

	}

	/**
	 * icons and titles are parallel arrays read with the same flattened index, so their order must
	 * match the order of the item views inside layout_bottom.
	 */
	private int[] icons = {R.drawable.choujiang, R.drawable.xiazai, R.drawable.fankui, R.drawable.shezhi};
	private String[] titles = {"抽奖码", "下载管理", "反馈", "设置"};

	private void initView() {
		BubbleManager.getInstance().initMineBubble(rootView);
		radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
		viewPager = (NavigationViewPager) rootView.findViewById(R.id.viewPager);
		LinearLayout view = (LinearLayout) rootView.findViewById(R.id.layout_bottom);
		int size = view.getChildCount();
		for (int i = 0; i < size; i++) {
			ViewGroup layout_item = (ViewGroup) view.getChildAt(i);
			int relSize = layout_item.getChildCount();
			for (int j = 0; j < relSize; j++) {
				View layout = layout_item.getChildAt(j);
				ImageView imgIcon = (ImageView) layout.findViewById(R.id.img_icon);
				TextView textTitle = (TextView) layout.findViewById(R.id.text_title);
				// The index is row times the current row's child count plus column. With two rows
				// of two items, row 1 child 0 gives 1*2+0 = 2, which is the third icon and title.
				imgIcon.setImageResource(icons[i * relSize + j]);
				textTitle.setText(titles[i * relSize + j]);
				// Every grid item shares this fragment's onClick, which tells them apart by view
				// id.
				layout.setOnClickListener(this);
			}
		}
	}

	private void refreshTopView(ActivitysInfo info) {
		try {
			int size = info.getItem().size();
			// An empty item list leaves the pager and the navigation untouched.
			if (size > 0) {
				List<View> mList = new ArrayList<View>();
				F.out("refreshTopView size=" + size);
				for (int i = 0; i < size; i++) {
					ImageView v = (ImageView) View.inflate(getActivity(), R.layout.home_galley_item, null);
					// url is captured per iteration, so each banner opens its own h5 link in
					// Activity_Web.
					final String url = info.getItem().get(i).getH5url();
					v.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent detailIntent = new Intent(getActivity().getApplicationContext(), Activity_Web.class);
							detailIntent.putExtra("url", url);
							startActivity(detailIntent);
						}
					});
					DataChanger.getInstance().fb.display(v, info.getItem().get(i).getImage());
					mList.add(v);
				}
				viewPager.setAdapter(new MyViewPagerAdapter(mList));
				// Adds one navigation button per banner (size), built from round_radiobutton, into
				// the same radioGroup the pager drives.
				viewPager.addNavigation(radioGroup, size, R.layout.round_radiobutton, 10);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// The intent starts out pointing at the feedback screen and is retargeted with setClass in
		// each case; unknown ids start nothing.
		Intent intent = new Intent(getActivity(), Activity_Feedback.class);
		switch (v.getId()) {
			case R.id.layout_lottery:
				intent.setClass(getActivity(), Activity_Lottery.class);
				startActivity(intent);
				break;
			case R.id.layout_download:
				intent.setClass(getActivity(), Activity_DownloadMgr.class);
				startActivity(intent);
				break;
			case R.id.layout_feedback:
				intent.setClass(getActivity(), Activity_Feedback.class);
				startActivity(intent);
				break;
			case R.id.layout_setting:
				intent.setClass(getActivity(), Activity_Setting.class);
				startActivity(intent);
				break;

			default:
				break;
		}

	}

	/**
	 * Pages are the prebuilt views themselves, so the key returned by instantiateItem is the view,
	 * and isViewFromObject is an identity check.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

		private List<View> mList;
		private String TAG = "ViewPagerAdapter-";

		public MyViewPagerAdapter(List<View> list) {
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			F.out("instantiateItem position=" + position);
			View view = mList.get(position);
			// A page view may still be attached from an earlier instantiation, so it is detached
			// from its old parent first; adding a view that already has a parent throws.
			ViewParent vp = view.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			container.addView(view);
			return view;
		}
	}

	@Override
	public void onSuccess(int method, Object obj) {
		switch (method) {
			// Only the activities request is handled here; a null result leaves the banner area
			// unchanged.
			case MarketAPI.ACTION_GET_ACTIVITIES:

				if (obj != null) {
					refreshTopView((ActivitysInfo) obj);
				}
				break;

			default:
				break;
		}

	}

	@Override
	public void onError(int method, int statusCode) {

	}

}
