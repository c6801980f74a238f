/*
 * Shows a product list that loads ten items at a time from MarketAPI, choosing the endpoint from
 * the intent extras (sort type, category id and name, or a category key). A first request starts
 * in onCreate. After that, scrolling until the footer is visible with the list idle asks for the
 * next page, using the adapter's current count as the offset. canScrollRefresh blocks overlapping
 * requests until onSuccess or onError returns, and the footer is removed once the reported total
 * is reached. While resumed, the activity observes DownloadManager and redraws rows on each
 * download change. Tapping a product opens Activity_Preload with its id.
 */
package com.selmevex.mygod.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmevex.mygod.common.downloader.DataWatcher;
import com.selmevex.mygod.common.downloader.DownloadEntry;
import com.selmevex.mygod.common.downloader.DownloadManager;
import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.ApiRequestListener;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.api.MarketAPI;
import com.selmevex.mygod.common.info.Product;
import com.selmevex.mygod.common.widget.LoadingDrawable;
import com.selmevex.mygod.ui.details.Activity_Preload;
import com.selmevex.mygod.ui.product.Adapter_ProductList;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 产品分类 排行 最新游戏
 * 
 */
public class Activity_ProductList extends Activity implements ApiRequestListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private String TAG = "Activity_ProductList-";
	private ListView mList;
	private FrameLayout mLoading, mFooterView;
	private ProgressBar mFooterLoading, mProgress;
	private TextView mFooterNoData, mNoData;
	private Adapter_ProductList mAdapter;
	/**
	 * Only read from the intent when extra.category is empty; otherwise it stays 0, and doLazyload
	 * falls through to the category branches.
	 */
	private int mSortType; // 排序类型
	private String mCategory;
	private String mCategoryId;
	private String mCategory_Name;
	/**
	 * Seeded from extra.max.items when positive, then replaced by total_size on every successful
	 * response.
	 */
	private int mTotalSize;
	/**
	 * Cleared when a scroll-triggered load starts and set again in onSuccess and onError, so only
	 * one paged request runs at a time.
	 */
	private boolean canScrollRefresh = true;// 等于true才会启动滚动刷新
	/**
	 * Registered in resume and removed in pause, so download changes only redraw the list while
	 * this activity is resumed.
	 */
	private DataWatcher watcher = new DataWatcher() {
		@Override
		public void onDataChanged(final DownloadEntry entry) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			mCategory = intent.getStringExtra("extra.category");
			F.out("Activity_ProductList mCategory=" + mCategory);
			if (TextUtils.isEmpty(mCategory)) {
				mSortType = intent.getIntExtra("extra.order", 1); // 1 最热 2
																	// 最新 3
																	// 推荐
				mCategoryId = intent.getStringExtra("extra.category.id");
				mCategory_Name = intent.getStringExtra("extra.category.name.ex");
			}
			setContentView(R.layout.common_list_view);

			// A missing or non-positive extra leaves mTotalSize unchanged.
			int maxSize = intent.getIntExtra("extra.max.items", 0);
			if (maxSize > 0) {
				mTotalSize = maxSize;
			}

			mList = (ListView) findViewById(android.R.id.list);
			mLoading = (FrameLayout) findViewById(R.id.loading);
			mProgress = (ProgressBar) mLoading.findViewById(R.id.progressbar);
			mProgress.setIndeterminateDrawable(new LoadingDrawable(getApplicationContext()));
			mProgress.setVisibility(View.VISIBLE);
			mNoData = (TextView) mLoading.findViewById(R.id.no_data);
			mNoData.setOnClickListener(this);
			// The loading frame stands in for the list while the adapter is empty, showing either
			// the spinner or the no-data text.
			mList.setEmptyView(mLoading);
			mList.setOnItemClickListener(this);
		}

		// getParent() is null unless another activity hosts this one.
		mAdapter = new Adapter_ProductList(getParent() != null ? getParent() : this, null);
		mList.setAdapter(mAdapter);
		// Passing false makes the footer unselectable, so it does not produce item clicks.
		mList.addFooterView(createFooterView(), null, false);
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				F.out("onScrollStateChanged last=" + view.getLastVisiblePosition() + " count=" + mAdapter.getCount());

				// The footer counts as a list position, so reaching it means the end of the data is visible
				if (canScrollRefresh && view.getLastVisiblePosition() == mAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// For example, with 10 products the rows are positions 0 to 9 and the footer
					// is position 10, which equals getCount(), so the next page is requested at
					// offset 10.
					doLazyload();

					canScrollRefresh = false;// 正在加载数据
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

		});
		// start load data
		doLazyload();
	}

	private View createFooterView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFooterView = (FrameLayout) inflater.inflate(R.layout.loading, mList, false);
		mFooterView.setBackgroundResource(R.drawable.list_item_bg_selector);

		mFooterLoading = (ProgressBar) mFooterView.findViewById(R.id.progressbar);
		mFooterLoading.setIndeterminateDrawable(new LoadingDrawable(getApplicationContext()));
		mFooterLoading.setVisibility(View.VISIBLE);
		mFooterNoData = (TextView) mFooterView.findViewById(R.id.no_data);
		mFooterNoData.setOnClickListener(this);
		mFooterNoData.setVisibility(View.GONE);
		return mFooterView;
	}

	/**
	 * Every branch asks for 10 items starting at the adapter's current count. Sort types 3 and 2
	 * both call getProducts with the category id and name. The "grow" category calls getGrowFast,
	 * and any other category calls getRankByCategory; those two take the offset before the page
	 * size.
	 */
	private void doLazyload() {
		if (3 == mSortType) {
			MarketAPI.getProducts(getApplicationContext(), this, 10, mAdapter.getCount(), mSortType, mCategoryId, mCategory_Name);
		} else if (2 == mSortType) { // 最新
			MarketAPI.getProducts(getApplicationContext(), this, 10, mAdapter.getCount(), mSortType, mCategoryId, mCategory_Name);
		} else if ("grow".equals(mCategory)) {
			MarketAPI.getGrowFast(getApplicationContext(), this, mAdapter.getCount(), 10);
		} else {
			MarketAPI.getRankByCategory(getApplicationContext(), this, mAdapter.getCount(), 10, mCategory);
		}
	}

	public void resume() {
		mAdapter.notifyDataSetChanged();

		F.d(TAG, "onResume");
		// 注册监听器
		DownloadManager.getInstace(this).addObserver(watcher);
	}

	public void pause() {
		// 反注册监听器
		DownloadManager.getInstace(this).removeObserver(watcher);
		F.d(TAG, "onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		resume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		pause();
	}

	/**
	 * The result must hold "total_size" as an Integer and "product_list" as an ArrayList of
	 * Product; a missing total_size fails on unboxing. The footer is removed once this page of 10
	 * reaches the total, so no request is made past it.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(int method, Object obj) {
		HashMap<String, Object> result = (HashMap<String, Object>) obj;
		mTotalSize = (Integer) result.get("total_size");

		// Uses the count before this page is added. For example, with 20 rows shown and a total of
		// 25, 20 + 10 >= 25 removes the footer while the last 5 items arrive.
		if (mAdapter.getCount() + 10 >= mTotalSize) {
			mList.removeFooterView(mFooterView);
		}
		mLoading.setVisibility(View.GONE);

		mAdapter.addData((ArrayList<Product>) result.get("product_list"));
		canScrollRefresh = true;// 恢复加载能力
	}

	@Override
	public void onError(int method, int statusCode) {
		// Swaps the spinner in the loading frame for the no-data text; the flag is restored so
		// scrolling can try again.
		mNoData.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
		canScrollRefresh = true; // 恢复加载能力
	}

	/**
	 * Override the default implementation to dispatch this event to the parent group, which would forward to its current tab.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Activity parent = getParent();
		if (parent != null) {
			return parent.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions map straight to adapter items, because the footer cannot be clicked.
		Product item = (Product) mAdapter.getItem(position);
		String pid = String.valueOf(item.getP_id());

		Intent detailIntent = new Intent(getApplicationContext(), Activity_Preload.class);

		detailIntent.putExtra("extra.key.pid", pid);

		startActivity(detailIntent);

	}

	@Override
	public void onClick(View v) {
		// Both the main and footer no-data texts route here. Only the main loading frame returns
		// to its spinner state; no request is made in this method.
		mProgress.setVisibility(View.VISIBLE);
		mNoData.setVisibility(View.GONE);
	}
}
