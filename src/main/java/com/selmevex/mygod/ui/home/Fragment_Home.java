/*
 * Shows the home screen: a refreshable product list whose header holds an image carousel with dot
 * indicators and a grid of hot products. The carousel and the first list page come either from a
 * map handed to setData before the view is built or from two MarketAPI requests. The top request's
 * success and error paths and the bottom request's success path all pass through handleTopContent
 * or handleBottomContent, which bump mLoadResult and attach the list adapter once that count is 2
 * and an adapter exists. Later pages are appended on load-more, a Handler steps the carousel on a
 * timer, and a DataWatcher registered between onResume and onPause refreshes both adapters when
 * download entries change.
 */
package com.selmevex.mygod.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.ApiRequestListener;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.api.MarketAPI;
import com.selmevex.mygod.common.api.TopBar;
import com.selmevex.mygod.common.downloader.DataWatcher;
import com.selmevex.mygod.common.downloader.DownloadEntry;
import com.selmevex.mygod.common.downloader.DownloadManager;
import com.selmevex.mygod.common.info.Product;
import com.selmevex.mygod.common.util.Utils;
import com.selmevex.mygod.common.widget.BaseFragment;
import com.selmevex.mygod.common.widget.ListHeaderViewPager;
import com.selmevex.mygod.common.widget.LoadingDrawable;
import com.selmevex.mygod.common.widget.RefreshListView;
import com.selmevex.mygod.ui.details.Activity_Preload;
import com.selmevex.mygod.ui.product.Activity_Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 多批次请求
 */
public class Fragment_Home extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ApiRequestListener{

	// top content
	private ListHeaderViewPager mTopRecommendViewPager;

	// bottom content 
	private RefreshListView mRecommendList;

	private ProgressBar mProgress;
	private TextView mNoData;
	private FrameLayout mLoading;

	private ImageView[] indicator_imgs;
	private Adapter_Home mRecommendAdapter;
	/**
	 * Preloaded data set through setData; it is read only in initView, so it must be set before
	 * the view is first built.
	 */
	private HashMap<String, Object> item;
	/**
	 * Counts finished top and bottom results; the list adapter is attached only when it equals 2.
	 */
	private int mLoadResult;

	/**
	 * Header view holding the carousel, dots, hot grid and "more" link; handleTopContent looks up
	 * the carousel inside it.
	 */
	private View view;
	private GridView gridView;
	private TextView text_more;
	private Adatper_Hot_Recommend adatper_hot_recommend;

	public void setData(HashMap<String, Object> item) {
		this.item = item;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is kept between calls, so returning to this fragment reuses the built views and
		// loaded data instead of inflating and requesting again.
		if (rootView == null) {
			TAG="Fragment_Home-";
			rootView = inflater.inflate(R.layout.frg_home, container, false);
			TAG=this.getClass().getName();
			initTopBar();
			initView(item);
		}

		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	/**
	 * 初始化标题栏
	 */
	private void initTopBar() {
		TopBar.createTopBar(getActivity(), new View[] {
				rootView.findViewById(R.id.top_bar_title), // TopBar title
				rootView.findViewById(R.id.top_bar_search), },
				rootView.findViewById(R.id.layout_status), 
				"\u9996\u9875");
	}


	private void initView(HashMap<String, Object> item) {
		mRecommendList = (RefreshListView) rootView.findViewById(android.R.id.list);
		// getEmptyView also looks up the progress bar and no-data text that onError and onClick
		// use, so it runs before any request is sent.
		mRecommendList.setEmptyView(getEmptyView());
		
		view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.top_home_viewpager, null);
		//热卖商品
		gridView = (GridView) view.findViewById(R.id.gridView);
		
		//更多
		text_more = (TextView) view.findViewById(R.id.text_more);
		text_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				Intent intent = new Intent(getActivity(),Activity_Product.class);
				intent.putExtra("extra.category", "hot");
				getActivity().startActivity(intent);
			}
		});
		// This header takes list position 0, which is why onItemClick subtracts 1.
		mRecommendList.addHeaderView(view);
		
		// With preloaded data both handlers run here, so mLoadResult reaches 2; if the bottom list
		// was empty no adapter exists, and initData resets the count and fetches both sections
		// again.
		if (item != null) {
			handleTopContent((ArrayList<HashMap<String, Object>>) item.get("extra.home.data.top")); //加载listview 头布局的图片轮播数据
			handleBottomContent((ArrayList<Product>) item.get("extra.home.data.bottom")); //加载listview数据
			if (mRecommendAdapter == null) {
				initData();
			}
		} else {
			initData();
		}

		// Hot products are requested on every view build, whether or not preloaded data was given.
		MarketAPI.getHotRecommend(getActivity().getApplicationContext(), this ,0,3);
		
		mRecommendList.setRefreshListener(new RefreshListView.RefreshListViewListener() {
			@Override
			public void onLoadMore(int lastPosition) {
				// Loads the next page after the rows already shown (lastPosition also counts the
				// header), using the same count of 10 as the first page in initData.
				MarketAPI.getHomeRecommend(getActivity().getApplicationContext(), Fragment_Home.this, mRecommendAdapter.getCount(), 10);
			}
		});
	}
	
	/**
	 * 重置计数并重新请求顶部与底部数据
	 */
	private void initData() {
		// Resetting lets the == 2 checks in the handlers fire again after a retry from the no-data
		// text.
		mLoadResult = 0;
		MarketAPI.getTopRecommend(getActivity().getApplicationContext(), this);
		MarketAPI.getHomeRecommend(getActivity().getApplicationContext(), this, 0, 10);
	}

	/**
	 * 监听数据变化，刷新界面
	 */
	private DataWatcher watcher = new DataWatcher() {
		@Override
		public void onDataChanged(DownloadEntry entry) {
			// The adapters are refreshed so their rows pick up the changed download state; any
			// exception is printed rather than thrown out of the callback.
			try {
				if (mRecommendAdapter != null) {
					mRecommendAdapter.notifyDataSetChanged();
				}

				if(adatper_hot_recommend!=null){
					adatper_hot_recommend.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
	};

	/* 
	 * 请求结果处理：顶部轮播、底部推荐列表、热卖商品
	 */
	@Override	
	public void onSuccess(int method, Object obj) {
		// A null result is ignored: no handler runs, mLoadResult is not incremented and the
		// load-more footer is not recovered.
		if (obj != null) {
			HashMap<String, Object> hmData = null; // 推荐商品数据Map
			switch (method) {
			case MarketAPI.ACTION_GET_PRODUCTS:
				mRecommendList.recoverLoadMore();
				break;
			case MarketAPI.ACTION_GET_HOME_RECOMMEND://【底部】推荐商品数据列表
				// The bottom response is a map whose "product_list" holds the products, while the
				// top response is the list of maps itself.
				hmData = (HashMap<String, Object>) obj;
				handleBottomContent((ArrayList<Product>) hmData.get("product_list"));
				mRecommendList.recoverLoadMore();
				break;
			case MarketAPI.ACTION_GET_TOP_RECOMMEND: //【顶部】轮播数据列表
				handleTopContent((ArrayList<HashMap<String, Object>>) obj);
	
				break;
			case MarketAPI.ACTION_GET_HOT_RECOMMEND://【顶部】热门销售数据列表

				hmData = (HashMap<String, Object>) obj;
				
				// Each hot response builds a new adapter that replaces the grid's previous one.
				adatper_hot_recommend = new Adatper_Hot_Recommend(getActivity(), (ArrayList<Product>) hmData.get("product_list"));
				gridView.setAdapter(adatper_hot_recommend);
				break;

			default:
				break;
			}
		}
	}
 
	@Override
	public void onError(int method, int statusCode) {
		switch (method) {
		case MarketAPI.ACTION_GET_PRODUCTS:
			mRecommendList.recoverLoadMore();
			break;
		case MarketAPI.ACTION_GET_HOME_RECOMMEND:
			mRecommendList.recoverLoadMore();

			// Shows the no-data text, which is clickable to retry, and hides the spinner; this
			// path does not increment mLoadResult.
			mNoData.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			break;
		case MarketAPI.ACTION_GET_TOP_RECOMMEND:
			// A failed top request is handled as an empty carousel: it still counts toward the 2,
			// so the bottom list can be attached without the carousel.
			handleTopContent(null);
			break;
		default:
			break;
		}
	}
	
	/* 
	 * handle【顶部】推荐列表
	 */
	private void handleTopContent(ArrayList<HashMap<String, Object>> result) {
		// The count is changed under the fragment's lock because both handlers increment it.
		synchronized (this) {
			mLoadResult += 1;
		}

		if (result == null || result.size() == 0) {
		} else {
			int size = result.size();
			if (size > 0) {
				// The dot array is sized to the page count so initIndicator and MyListener index
				// the same range.
				indicator_imgs = new ImageView[size];
				mTopRecommendViewPager = (ListHeaderViewPager) view.findViewById(R.id.viewPager);
				mTopRecommendViewPager.setNestedpParent((ViewGroup)view);

				//ViewPage -- fillData
				List<View> mList = new ArrayList<View>();
				FinalBitmap fb = FinalBitmap.create(getActivity().getApplicationContext());
				for (int i = 0; i < result.size(); i++) {
					final ImageView v = (ImageView) ImageView.inflate( getActivity(), R.layout.home_galley_item, null);
					// This local shadows the field; each click listener captures its own page's
					// map, so a tap opens that page's product.
					final HashMap<String, Object> item = result.get(i);
					
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
		        			String pid = (String) item.get("p_id");
		        			Intent detailIntent = new Intent(getActivity().getApplicationContext(), Activity_Preload.class);
		        			detailIntent.putExtra("extra.key.pid", pid);
		        			Fragment_Home.this.startActivity(detailIntent);
						}
					});
					
					// FinalBitmap loads the image at the "pic" value into the page view.
					String uri = result.get(i).get("pic").toString();
					fb.display(v, uri);
					mList.add(v);
				}

				//viewpager -- setAdapter
				mTopRecommendViewPager.setAdapter(new ViewPagerAdapter(mList));
				mTopRecommendViewPager.setOnPageChangeListener(new MyListener(mList));// mList指具体ViewPager有几页要显示的数据
				initIndicator(); //设定viewpager小圆点
			}
		}

		// With or without a carousel, the bottom adapter may still be null here, either because
		// that request is pending or because it returned no products. In that case the attach
		// happens in handleBottomContent instead.
		if (mLoadResult == 2 && mRecommendAdapter != null) {
			mRecommendList.setAdapter(mRecommendAdapter);
			mRecommendList.setOnItemClickListener(this);
			mRecommendList.setEmptyView(mLoading);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The watcher is registered only while resumed and removed again in onPause.
		DownloadManager.getInstace(getActivity().getApplicationContext()).addObserver(watcher);
		if (mRecommendAdapter != null) {
			mRecommendAdapter.notifyDataSetChanged();
		}

		if (adatper_hot_recommend!=null){
			adatper_hot_recommend.notifyDataSetChanged();
		}

		// The first carousel step comes after 2 seconds; the Handler then chains further steps
		// every 5 seconds.
		mHandler.sendEmptyMessageDelayed(1, 2000);
		F.d(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		F.d(TAG, "onPause");
		DownloadManager.getInstace(getActivity().getApplicationContext()).removeObserver(watcher);
		// Dropping pending message 1 keeps the carousel timer from running while paused; onResume
		// starts it again.
		mHandler.removeMessages(1);
	}

	public View getEmptyView() {

		// This loading frame is also set as the empty view again once the adapter is attached.
		mLoading = (FrameLayout) rootView.findViewById(R.id.loading);

		mProgress = (ProgressBar) rootView.findViewById(R.id.progressbar);
		mProgress.setIndeterminateDrawable(new LoadingDrawable(getActivity().getApplicationContext()));
		mProgress.setVisibility(View.VISIBLE);

		mNoData = (TextView) rootView.findViewById(R.id.no_data);
		mNoData.setOnClickListener(this);

		return mLoading;
	}
	
	// viewpager指示器
	private void initIndicator() {
		View v = rootView.findViewById(R.id.indicator);//小圆点
		((ViewGroup) v).removeAllViews(); // a retry brings a new set of pages

		// Each dot is 20 by 20 pixels with 15-pixel side and 10-pixel top and bottom margins; the
		// first is drawn pressed to match page 0.
		for (int i = 0; i < indicator_imgs.length; i++) {
			ImageView imgView = new ImageView(getActivity());
			LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(20, 20);

			params_linear.setMargins(15, 10, 15, 10);
			imgView.setLayoutParams(params_linear);
			indicator_imgs[i] = imgView;
			if (i == 0) {
				indicator_imgs[i].setBackgroundResource(R.drawable.shape_round_view_pressed);
			} else {
				indicator_imgs[i].setBackgroundResource(R.drawable.shape_round_view_focused);
			}
			((ViewGroup) v).addView(indicator_imgs[i]);
		}
	}
	
	/* 
	 * handle【底部】推荐列表数据
	 */
	private void handleBottomContent(ArrayList<Product> result) {
		synchronized (this) {
			mLoadResult += 1;
		}
		
		if (result == null ||result.size() == 0) {
		} else {
			// The first non-empty page creates the adapter; later pages from load-more or a retry
			// are appended to it.
			if (mRecommendAdapter == null) {
				mRecommendAdapter = new Adapter_Home(getActivity(), result);
			} else {
				mRecommendAdapter.addData(result);
				mRecommendAdapter.notifyDataSetChanged();
			}

			// The count equals 2 only in the first round, so load-more responses push it to 3 and
			// above and only append to the adapter attached earlier; for example, top and bottom
			// done gives 2 and attaches, and the next page gives 3.
			if (mLoadResult == 2) {

				mRecommendList.setAdapter(mRecommendAdapter);
				mRecommendList.setOnItemClickListener(this);// listview中的item点击事件
				mRecommendList.setEmptyView(mLoading);
			}
		}
	}
	
	/* 【底部】推荐列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case android.R.id.list:
			// The header shifts rows by one, so the first product row, at position 1, maps to
			// adapter index 0.
			Product item = (Product) mRecommendAdapter.getItem(position - 1);
			Intent detailIntent = new Intent(getActivity().getApplicationContext(), Activity_Preload.class);
			detailIntent.putExtra("extra.key.pid", String.valueOf(item.getP_id()));
			startActivity(detailIntent);
			break;
		default:
			Utils.D("i am others position is " + position);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Reached from the no-data text: the spinner is shown again and both requests restart.
		mProgress.setVisibility(View.VISIBLE);
		mNoData.setVisibility(View.GONE);
		initData();
	}

	//viewpager页面切换监听
	private class MyListener implements ViewPager.OnPageChangeListener {
		private List<View> mList;

		public MyListener(List<View> list) {
			this.mList = list;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// All dots are reset before marking the selected one; the modulo keeps the index in
			// range, so with 3 pages position 4 marks dot 1.
			for (int i = 0; i < indicator_imgs.length; i++) {
				indicator_imgs[i].setBackgroundResource(R.drawable.shape_round_view_focused);
			}

			F.d(TAG,"onPageSelected position="+position);
			mTopRecommendViewPager.setCurrentItem(position, true);
			indicator_imgs[position % mList.size()].setBackgroundResource(R.drawable.shape_round_view_pressed);
		}
	}

	//头布局图片轮播任务
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Without a carousel nothing is rescheduled, so the timer stops until the next
				// onResume.
				if (mTopRecommendViewPager != null) {
					int currentItem = mTopRecommendViewPager.getCurrentItem();
					mTopRecommendViewPager.setCurrentItem(++currentItem, true);
					sendEmptyMessageDelayed(1, 5000);
				}
				break;

			default:
				break;
			}
			
			
		};
	};
}
