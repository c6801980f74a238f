/*
 * A ListView that adds a loading footer and asks a listener for more rows when scrolling stops
 * with the last row in view. It registers itself as its own scroll listener. onScroll caches the
 * total item count, and onScrollStateChanged checks it. Any listener set from outside is kept and
 * gets each event afterward. After one load-more request, no further requests are made until
 * recoverLoadMore is called.
 */
package com.selmevex.mygod.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.widget.LoadingDrawable;

public class RefreshListView extends ListView implements
		AbsListView.OnScrollListener {

	private FrameLayout mFooterView;
	/** 加载更多布局 */
	private ProgressBar mFooterLoading;

	/** 没有更多数据的提示 */
	private TextView mFooterNoData;

	/**
	 * Receives the load-more request. When none is set, scrolling to the end neither sends a
	 * request nor turns loading off.
	 */
	private RefreshListViewListener refreshListener;

	/** 总item个数 */
	private int totalItemCount;

	/**
	 * Cleared after each load-more request and set again only by recoverLoadMore, so stopping at
	 * the end asks once per load.
	 */
	private boolean canScrollRefresh = true;

	public void setRefreshListener(RefreshListViewListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public RefreshListView(Context context) {
		super(context);
		initView(context);
	}

	public RefreshListView(Context context, AttributeSet attr) {
		super(context, attr);
		initView(context);
	}

	public RefreshListView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		initView(context);
	}

	/**
	 * The outside scroll listener, called after this view's own end-of-list check.
	 */
	private OnScrollListener mScrollListener;

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Only the outside listener is stored. This view stays the registered listener so the end
		// check keeps running and each event is forwarded to the stored one.
		mScrollListener = l;
		super.setOnScrollListener(this);
	}

	private void initView(Context context) {
		mFooterView = (FrameLayout) FrameLayout.inflate(context,
				R.layout.loading, null);

		mFooterView.setBackgroundResource(R.drawable.list_item_bg_selector);

		mFooterLoading = (ProgressBar) mFooterView
				.findViewById(R.id.progressbar);

		mFooterLoading
				.setIndeterminateDrawable(new LoadingDrawable(context
						.getApplicationContext()));

		mFooterLoading.setVisibility(View.VISIBLE);

		// Registered here as well so the end check works even if no outside listener is ever set.
		super.setOnScrollListener(this);
	}

	public void removeFooterView() {
		if (mFooterView != null) {
			removeFooterView(mFooterView);
			// Nulled so that a second call does nothing.
			mFooterView = null;
		}
	}

	public void recoverLoadMore() {
		canScrollRefresh = true;
	}

	public void hideFooterView() {
		mFooterView.setVisibility(View.GONE);
	}

	public void showFooterView() {
		mFooterView.setVisibility(View.VISIBLE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added before the adapter is set, because the base ListView wraps the
		// adapter for header and footer views when it is set. This also makes the footer count in
		// totalItemCount.
		addFooterView(mFooterView);
		super.setAdapter(adapter);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		F.out("onScrollStateChanged totalItemCount=" + totalItemCount
				+ " LastVisiblePosition=" + getLastVisiblePosition());
		// Example: 20 data rows plus the footer give totalItemCount 21. When position 20 (the
		// footer) is the last one visible and scrolling is idle, onLoadMore(20) is called.
		if (canScrollRefresh && totalItemCount - 1 == getLastVisiblePosition()
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (refreshListener != null) {
				refreshListener.onLoadMore(totalItemCount - 1);
				canScrollRefresh = false;
			}
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Cached because onScrollStateChanged receives no item count of its own.
		this.totalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	public interface RefreshListViewListener {
		public void onLoadMore(int position);
	}
}
