/*
 * ViewPager that keeps a RadioGroup of page dots in step with the current page and can advance
 * pages on a timer. The constructor installs an internal page listener through super. The
 * overridden setOnPageChangeListener only records the caller's listener, which the internal one
 * forwards to, so the dots stay synced. Auto paging posts a Runnable that reposts itself every 4
 * seconds until closeAutoPager removes it.
 */
package com.selmevex.mygod.common.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 带导航圆点的ViewPager，可自动翻页
 */
public class NavigationViewPager extends ViewPager {
	private static final long AUTO_INTERVAL = 4000;
	private RadioGroup navigation;
	private OnPageChangeListener userListener;
	private boolean autoPaging;
	private final Handler handler = new Handler();
	private final Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 0) {
				// Wraps to the first page: with 3 pages, page 2 moves to page 0.
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
			}
			// Reposts even when there is no adapter, so the timer keeps running until
			// closeAutoPager.
			handler.postDelayed(this, AUTO_INTERVAL);
		}
	};

	public NavigationViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				checkNavigation(position);
				if (userListener != null) userListener.onPageSelected(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				if (userListener != null) userListener.onPageScrolled(position, offset, offsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (userListener != null) userListener.onPageScrollStateChanged(state);
			}
		});
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		userListener = listener;
	}

	/** 每页一个圆点，由layoutId给出的RadioButton构成 */
	public void addNavigation(RadioGroup group, int count, int layoutId, int margin) {
		navigation = group;
		group.removeAllViews();
		for (int i = 0; i < count; i++) {
			RadioButton button = (RadioButton) View.inflate(getContext(), layoutId, null);
			// Each dot needs a unique id because RadioGroup.check selects by id.
			button.setId(View.generateViewId());
			// Dots ignore taps; only page changes check them.
			button.setClickable(false);
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(button.getLayoutParams() == null
					? RadioGroup.LayoutParams.WRAP_CONTENT : button.getLayoutParams().width,
					button.getLayoutParams() == null ? RadioGroup.LayoutParams.WRAP_CONTENT
							: button.getLayoutParams().height);
			lp.setMargins(margin, 0, margin, 0);
			group.addView(button, lp);
		}
		checkNavigation(getCurrentItem());
	}

	private void checkNavigation(int position) {
		// Positions past the number of dots are ignored, as when count is smaller than the
		// adapter's page count.
		if (navigation != null && position < navigation.getChildCount()) {
			navigation.check(navigation.getChildAt(position).getId());
		}
	}

	public void openAutoPager() {
		// Prevents a second openAutoPager from queuing another Runnable and paging twice as often.
		if (!autoPaging) {
			autoPaging = true;
			handler.postDelayed(nextPage, AUTO_INTERVAL);
		}
	}

	public void closeAutoPager() {
		autoPaging = false;
		handler.removeCallbacks(nextPage);
	}
}
