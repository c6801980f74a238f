/*
 * Shows the detail page for one Product that arrives serialized in the launching intent. onCreate
 * binds the gallery and pager, then initProductInfo fills the icon, stats and score panel through
 * initScoreView. It sets both description views to the same text and decides on the first pre-draw
 * pass whether the "more" toggle is needed. It also wires the copy button and builds the
 * screenshot pager through initGallery. The dot indicators in indicator_imgs are shared between
 * initIndicator, which creates them, and MyListener, which moves the focused dot as pages change.
 */
package com.selmevex.mygod.ui.details;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selmevex.mygod.common.downloader.DataChanger;
import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.info.Product;
import com.selmevex.mygod.common.util.ImageUtils;
import com.selmevex.mygod.common.util.StringUtils;
import com.selmevex.mygod.common.util.Utils;
import com.selmevex.mygod.common.widget.AutoHeightViewPager;
import com.selmevex.mygod.common.widget.BaseActivity;
import com.selmevex.mygod.common.widget.ScreenShotGallery;
import com.selmevex.mygod.ui.home.Adapter_ProductInfo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class Activity_ProductInfo extends BaseActivity {

	private Product mProduct;
	private Adapter_ProductInfo adapter;
	/**
	 * True while the short description view is the one shown; the "more" click handler flips it
	 * after each toggle.
	 */
	private boolean mIsShortDescription = true;
	/**
	 * One dot per non-empty screenshot URL; stays null when the product has no usable screenshots,
	 * and then no page listener is attached.
	 */
	private ImageView[] indicator_imgs = null;
	private AutoHeightViewPager view_pager;

	private ScreenShotGallery mGallery;
	private View score_layout;
	private ImageView iv_icon;
	private TextView tv_download_times, tv_app_size, classification, tv_version, tv_app_name;

	private RatingBar interfaceRatingBar, feelingRatingBar, gameplayRatingBar, difficultyRatingBar, comprehensiveRatingBar;
	private ProgressBar vertigoProBar;
	private TextView comprehensiveText;
	/**
	 * Latches after the first pre-draw measurement so later draws do not re-run it, since the
	 * pre-draw listener is never removed.
	 */
	private boolean isInit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProduct = (Product) getIntent().getSerializableExtra("extra.product.detail");
		setContentView(R.layout.product_detail);

		mGallery = (ScreenShotGallery) findViewById(R.id.gallery);
		view_pager = (AutoHeightViewPager) findViewById(R.id.viewPager);

		initProductInfo(mProduct);
	}

	/**
	 * Reads both the argument and mProduct; onCreate passes mProduct, so both refer to the same
	 * object.
	 */
	private void initScoreView(Product product) {
		score_layout = findViewById(R.id.score_layout);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_download_times = (TextView) findViewById(R.id.tv_download_times);
		tv_app_size = (TextView) findViewById(R.id.tv_app_size);
		classification = (TextView) findViewById(R.id.classification);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_app_name = (TextView) findViewById(R.id.tv_app_name);

		ImageUtils.download(this, mProduct.getIcon_url(), iv_icon);

		// The same loading bitmap is passed for both bitmap arguments, so the icon shows that
		// placeholder while loading and after a failed load.
		DataChanger.getInstance().fb.display(iv_icon, mProduct.getIcon_url(), F.getLoadingBtm(getApplicationContext()), F.getLoadingBtm(getApplicationContext()));
		tv_version.setText("版本:V" + mProduct.getVersion_name());

		// Video items count views instead of downloads and hide the version line.
		if (product.getSub_category().equals("视频")) {
			tv_download_times.setText(mProduct.getDownload_count() + "人观看");
			tv_version.setVisibility(View.GONE);
		} else {
			tv_download_times.setText(mProduct.getDownload_count() + "人下载");
			tv_version.setVisibility(View.VISIBLE);
		}
		tv_app_size.setText(StringUtils.formatSize(mProduct.getApp_size()));
		classification.setText(mProduct.getSub_category());
		tv_app_name.setText(mProduct.getName());

		// Video items get no score panel, so the rating bars and vertigo bar are only looked up
		// and filled for other categories.
		if (mProduct.getSub_category().equals("视频")) {
			score_layout.setVisibility(View.GONE);
		} else {
			interfaceRatingBar = (RatingBar) findViewById(R.id.interfaceRatingBar);
			feelingRatingBar = (RatingBar) findViewById(R.id.feelingRatingBar);
			gameplayRatingBar = (RatingBar) findViewById(R.id.gameplayRatingBar);
			difficultyRatingBar = (RatingBar) findViewById(R.id.difficultyRatingBar);
			comprehensiveRatingBar = (RatingBar) findViewById(R.id.comprehensiveRatingBar);
			comprehensiveText = (TextView) findViewById(R.id.comprehensiveText);
			vertigoProBar = (ProgressBar) findViewById(R.id.vertigoProBar);

			// Each sub-grade is scaled by 2.5 for its own bar. For example, a frames grade of 1.6
			// becomes a rating of 4.0.
			float multiple = 2.5f;
			float frames = product.getGrade_frames();
			float immersive = product.getGrade_immersive();
			float gameplay = product.getGrade_gameplay();
			float difficulty = product.getGrade_difficulty();
			float vertigo = product.getGrade_vertigo();
			// The overall score is the plain sum of the five grades. For example, grades 1.5, 1.5,
			// 1.0, 1.0 and 0.5 sum to 5.5.
			float comprehensive = frames + immersive + gameplay + difficulty + vertigo;

			F.out("initProductInfo  frames=" + frames);
			F.out("initProductInfo  immersive=" + immersive);
			F.out("initProductInfo  gameplay=" + gameplay);
			F.out("initProductInfo  difficulty=" + difficulty);
			F.out("initProductInfo  vertigo=" + vertigo);
			F.out("initProductInfo  comprehensive=" + comprehensive);

			interfaceRatingBar.setRating(frames * multiple); // 界面
			feelingRatingBar.setRating(immersive * multiple);// 沉浸
			gameplayRatingBar.setRating(gameplay * multiple);// 玩法
			difficultyRatingBar.setRating(difficulty * multiple);// 难度
			// A sum of 5.5 sets the overall bar to 2.75 and shows the text "5.5".
			comprehensiveRatingBar.setRating(comprehensive / 2);// 半星为单位
			comprehensiveText.setText(String.format("%.1f", comprehensive));

			// 3.5以下为低级资源
			if (comprehensive < 3.5) {
				comprehensiveText.setTextColor(getResources().getColor(R.color.score_low));
			} else if (comprehensive >= 3.5 && comprehensive < 7.0f) {
				comprehensiveText.setTextColor(getResources().getColor(R.color.score_intermediate));
			} else if (comprehensive >= 7.0) {
				comprehensiveText.setTextColor(getResources().getColor(R.color.score_senior));
			}
			// The vertigo grade is scaled by 10 for the progress bar, so 0.5 becomes progress 5.
			vertigoProBar.setProgress((int) (vertigo * 10));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Both views hold the same text, so the long view is taller only when the short one cuts the
	 * text off. For example, heights of 120 and 300 select the short view and return true, which
	 * tells the caller to show the "more" controls. Equal heights keep the long view and return
	 * false. Both views must already be laid out, or the heights compare as zero.
	 */
	private boolean mesureDescription(final TextView shortView, final TextView longView) {
		boolean status = false;
		int shortHeight = shortView.getHeight();
		int longHeight = longView.getHeight();

		if (longHeight > shortHeight) {
			shortView.setVisibility(View.VISIBLE);
			longView.setVisibility(View.GONE);
			status = true;
		} else {
			shortView.setVisibility(View.GONE);
			longView.setVisibility(View.VISIBLE);
		}

		return status;
	}

	/**
	 * Flips the label by comparing the current button text with the "more" string: a match
	 * switches it to "less", and any other text switches it back to "more".
	 */
	private void toogleMoreButton(Button btn) {
		String text = (String) btn.getText();
		String historyText = getString(R.string.label_more);
		String currentText = getString(R.string.label_less);

		if (historyText.equals(text)) {
			btn.setText(currentText);
		} else {
			btn.setText(historyText);
		}
	}

	private void initProductInfo(Product product) {
		final FrameLayout frame = (FrameLayout) findViewById(R.id.app_description);
		final ViewTreeObserver vto = frame.getViewTreeObserver();
		initScoreView(product);
		final TextView appShortDescription = (TextView) findViewById(R.id.app_description1);
		// Both views get the long description, and mesureDescription relies on this to compare
		// heights for the same text.
		appShortDescription.setText(product.getLong_description());
		final TextView appLongDescription = (TextView) findViewById(R.id.app_description2);
		appLongDescription.setText(product.getLong_description());

		final ImageView moreLine = (ImageView) findViewById(R.id.iv_more);
		final Button more = (Button) findViewById(R.id.btn_more);

		// 解决在 onCreate方法中,可能无法获得view的width或height
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			boolean status = false;

			@Override
			public boolean onPreDraw() {
				if (!isInit) {

					// The "more" line and button are only ever made visible here, and only when
					// the short view truncates the text.
					status = mesureDescription(appShortDescription, appLongDescription);
					if (status) {
						moreLine.setVisibility(View.VISIBLE);
						more.setVisibility(View.VISIBLE);
					}

					isInit = true;
				}

				// Returning true lets every draw proceed; the isInit latch keeps the measurement
				// to one run.
				return true;
			}

		});

		// The first click reveals the long text, because mIsShortDescription starts true; the next
		// click restores the short view.
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mIsShortDescription) {
					Utils.trackEvent(getApplicationContext(), "应用详情页", "点击更多介绍");
					appShortDescription.setVisibility(View.GONE);
					appLongDescription.setVisibility(View.VISIBLE);
				} else {
					appShortDescription.setVisibility(View.VISIBLE);
					appLongDescription.setVisibility(View.GONE);
				}

				toogleMoreButton(more);
				mIsShortDescription = !mIsShortDescription;
			}
		});

		Button copy = (Button) findViewById(R.id.btn_copy);
		copy.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the older text-only ClipboardManager and copies the R.string.QQ_Group text.
				android.text.ClipboardManager cm = (android.text.ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(getApplicationContext().getString(R.string.QQ_Group));
			}
		});

		initGallery(product);
	}

	private void initGallery(Product product) {

		ArrayList<String> mUrls = new ArrayList<String>();

		String[] screenUrl = product.getScreenshotLdpi();

		// Empty or null entries are dropped, so the page count and dot count equal the number of
		// usable URLs.
		for (String url : screenUrl) {
			if (!TextUtils.isEmpty(url)) {
				mUrls.add(url);
			}
		}

		// With no usable URL, the pager gets no adapter and no indicators are built.
		if (mUrls.size() > 0) {
			LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
			List<View> list = new ArrayList<View>();

			// 小红点的数量
			int length = mUrls.size();
			indicator_imgs = new ImageView[length];

			FinalBitmap fb = FinalBitmap.create(this);

			for (int i = 0; i < length; i++) {
				View child = inflater.inflate(R.layout.gallery_frame, null);
				ImageView screen1 = (ImageView) child.findViewById(R.id.iv_screen1);
				fb.display(screen1, mUrls.get(i));

				// Each page view is tagged with its screenshot URL.
				child.setTag(mUrls.get(i));
				list.add(child);
			}

			adapter = new Adapter_ProductInfo(list);

			view_pager.setAdapter(adapter);
			view_pager.setOnPageChangeListener(new MyListener());

			initIndicator();
		}
	}

	/**
	 * Needs indicator_imgs sized by initGallery first. The R.id.indicator view is cast to
	 * ViewGroup to hold the dots.
	 */
	private void initIndicator() {
		View v = findViewById(R.id.indicator);
		for (int i = 0; i < indicator_imgs.length; i++) {
			ImageView imgView = new ImageView(Activity_ProductInfo.this);
			// The layout parameters are raw pixels: 15x15 dots with 7px side and 10px top and
			// bottom margins.
			LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(15, 15);
			params_linear.setMargins(7, 10, 7, 10);
			imgView.setLayoutParams(params_linear);
			indicator_imgs[i] = imgView;

			// Page 0 starts selected, so its dot gets the focused drawable.
			if (i == 0) {
				indicator_imgs[i].setBackgroundResource(R.drawable.indicator_focused);
			} else {
				indicator_imgs[i].setBackgroundResource(R.drawable.indicator);
			}
			((ViewGroup) v).addView(indicator_imgs[i]);
		}
	}

	private class MyListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Resets every dot and then focuses the selected one; position is always in range because
		 * the dots match the pages one to one.
		 */
		@Override
		public void onPageSelected(int position) {

			for (int i = 0; i < indicator_imgs.length; i++) {
				indicator_imgs[i].setBackgroundResource(R.drawable.indicator);
			}
			indicator_imgs[position].setBackgroundResource(R.drawable.indicator_focused);
		}

	}

}
