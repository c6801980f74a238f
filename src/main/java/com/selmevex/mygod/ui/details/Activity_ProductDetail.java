/*
 * Shows one product passed in the launching intent under the key "extra.product.detail": its tags,
 * score panel, description, screenshot pager and a single action button whose label and click
 * behaviour follow the product's download state. onCreate builds the static content once. onResume
 * registers a DataWatcher with the DownloadManager and refreshes the button from DataChanger's
 * downloading entries, and onPause unregisters it, so progress updates are received only while the
 * screen is in front. mEntry is the shared state: the watcher and initData write it, initStatus
 * renders it, and onClick reads it to choose pause, resume, install, open or update. Products
 * whose sub-category is "视频" are played instead of downloaded, and their score panel is hidden.
 */
package com.selmevex.mygod.ui.details;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.ApiRequestListener;
import com.selmevex.mygod.common.api.BubbleManager;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.api.TopBar;
import com.selmevex.mygod.common.downloader.DataChanger;
import com.selmevex.mygod.common.downloader.DataWatcher;
import com.selmevex.mygod.common.downloader.DownloadEntry;
import com.selmevex.mygod.common.downloader.DownloadManager;
import com.selmevex.mygod.common.downloader.DownloadStatus;
import com.selmevex.mygod.common.info.Product;
import com.selmevex.mygod.common.util.StringUtils;
import com.selmevex.mygod.common.util.Utils;
import com.selmevex.mygod.common.widget.AutoHeightViewPager;
import com.selmevex.mygod.ui.home.Adapter_ProductInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.tsz.afinal.FinalBitmap;

public class Activity_ProductDetail extends FragmentActivity implements
		ApiRequestListener, Observer, View.OnClickListener {

	private Product mProduct;
	/**
	 * Download record for this product, looked up by package name. Null means no record exists
	 * yet, and a click then queues a new entry built from the product.
	 */
	private DownloadEntry mEntry;

	private RippleView proBtn;
	private ProgressBar progressBar;
	private TextView proText;

	/**
	 * True while the short description view is the visible one. The more button flips it after
	 * swapping the two views.
	 */
	private boolean mIsShortDescription = true;
	private AutoHeightViewPager view_pager;
	private Adapter_ProductInfo adapter;

	/**
	 * One dot per screenshot page, created in initIndicator. It stays null when the product has no
	 * non-empty screenshot URL.
	 */
	private ImageView[] indicator_imgs;

	private CheckBox btnTag1,btnTag2,btnTag3;
	
	/**
	 * Guards the pre-draw listener so the description height comparison runs only on the first
	 * frame, not on every redraw.
	 */
	private boolean isInit=false;
	
	private View score_layout;  // ratingbar ,progressbar,
	private TextView classification, tv_version,tv_download_times,tv_app_size,tv_app_name;
	private ImageView iv_icon;
	private RatingBar interfaceRatingBar,feelingRatingBar,gameplayRatingBar,difficultyRatingBar,comprehensiveRatingBar;
	private ProgressBar vertigoProBar;   //眩晕指数
	private TextView comprehensiveText;  //综合评分

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_product_detail);

		// The product must be present, because initData and onClick read its fields without a null
		// check.
		mProduct = (Product) getIntent().getSerializableExtra(
				"extra.product.detail");

		initTopBar();
		// Runs after mProduct is read, because initView checks the product's tags.
		initView();

		// Assigned before initProductInfo because initGallery sets the adapter on this pager.
		view_pager = (AutoHeightViewPager) findViewById(R.id.viewPager);
		initProductInfo(mProduct);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTopBar() {
		TopBar.createTopBar(
				Activity_ProductDetail.this,
				new View[] { findViewById(R.id.top_bar_title),
						findViewById(R.id.btn_back),
						findViewById(R.id.top_bar_search) },
				findViewById(R.id.layout_status), "详情");
		findViewById(R.id.top_bar).setBackgroundResource(
				R.drawable.shape_details_top_bg);
		ImageView backImg = (ImageView) findViewById(R.id.btn_back);
		backImg.setVisibility(View.VISIBLE);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 初始化按钮状态
		DownloadManager.getInstace(this).addObserver(watcher);
		// Runs on every resume, after the watcher is registered, so the button reflects download
		// changes that happened while the screen was paused.
		initData(mProduct);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DownloadManager.getInstace(this).removeObserver(watcher);
	}

	private void initView() {
		proBtn = (RippleView) findViewById(R.id.proBtn);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		proText = (TextView) findViewById(R.id.proText);
		// Default label. initData and initStatus replace it once the sub-category and the download
		// state are known.
		proText.setText("一键下载");
		proText.setTextColor(Color.WHITE);
		
		if(mProduct!=null&&mProduct.getTags()!=null){
			initTags(mProduct.getTags());
		}
	}

	/**
	 * Checks the box for each tag value 1, 2 or 3. Other values are ignored, and a repeated value
	 * just re-checks the same box. For tags {1, 3}, boxes one and three end up checked.
	 */
	private void initTags(int[] tags) {
		btnTag1=(CheckBox) findViewById(R.id.btn_tag_1);
		btnTag2=(CheckBox) findViewById(R.id.btn_tag_2);
		btnTag3=(CheckBox) findViewById(R.id.btn_tag_3);
	
		for (int i=0;i<tags.length;i++) {
			switch (tags[i]) {
			case 1:
				btnTag1.setChecked(true);
				break;
			case 2:
				btnTag2.setChecked(true);
				break;
			case 3:
				btnTag3.setChecked(true);
				break;
			default:
				break;
			}
		}
		// Made unclickable so the boxes only display the tags and the user cannot toggle them.
		btnTag1.setClickable(false);
		btnTag2.setClickable(false);
		btnTag3.setClickable(false);
	}

	@SuppressWarnings("unchecked")
	private void initData(Product mProduct) {
		// The downloading-entries map is keyed by package name. A missing key leaves mEntry null,
		// and initStatus is then skipped, so the label set just below stays.
		mEntry = DataChanger.getInstance().getDownloadingEntrys()
				.get(mProduct.getPackagename());

		if (mProduct.getSub_category().equals("视频")) {
			proText.setText("观 看");
		} else {
			proText.setText("一键下载");
		}

		if (mEntry != null) {
			initStatus(mEntry);
		}
		proBtn.setOnClickListener(this);
		BubbleManager.getInstance().removeNewProduct(mProduct.getPackagename());
	}

	@Override
	public void onClick(View v) {
		// Video products never take the download path; their URL goes straight to F.playVideo.
		if (mProduct.getSub_category().equals("视频")) {
			F.playVideo(this, mProduct.getUrl());
		} else if (mEntry == null) {
			// mEntry stays null here until the watcher or the next initData finds an entry for
			// this package.
			DownloadManager.getInstace(this).add(F.getEntry(mProduct));
		} else {
			// Each status maps to the action behind the label initStatus shows. WAITING and
			// DOWNLOADING pause, PAUSE resumes, DONE installs the file at the entry's path,
			// INSTALL opens the app and UPDATE queues an update entry. Any other status does
			// nothing.
			switch (mEntry.getStatus()) {
			case DownloadStatus.WAITING:
			case DownloadStatus.DOWNLOADING:
				DownloadManager.getInstace(this).pause(mEntry);
				break;
			case DownloadStatus.PAUSE:
				DownloadManager.getInstace(this).resume(mEntry);
				break;
			case DownloadStatus.DONE:
				Utils.installApk(this, new File(mEntry.getFilePath()));
				break;
			case DownloadStatus.INSTALL:
				F.startAPP(this, mEntry.getPackagename());
				break;
			case DownloadStatus.UPDATE:
				DownloadManager.getInstace(this).update(
						F.getUpdateEntry(mProduct));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Receives each entry the download manager reports. Only an entry whose package name matches
	 * this product replaces mEntry and redraws the button.
	 */
	private DataWatcher watcher = new DataWatcher() {
		@Override
		public void onDataChanged(DownloadEntry entry) {
			// 更新entry
			F.out("------------ watcher=" + mProduct.getPackagename());
			if (entry.getPackagename().equals(mProduct.getPackagename())) {
				mEntry = entry;
				initStatus(entry);
			}
		}
	};

	/**
	 * Sets the in-progress look first, then overrides it per status. WAITING and DOWNLOADING keep
	 * the percentage: progress 42.7 is cast to 42, so the bar shows 42 and the text reads 42%.
	 * PAUSE keeps the bar but changes the label. DONE, INSTALL and UPDATE restore a white-text
	 * button and hide the bar.
	 */
	private void initStatus(DownloadEntry entry) {
		progressBar.setProgress((int) entry.getProgress());
		proText.setText((int) entry.getProgress() + "%");
		proText.setTextColor(Color.BLACK);
		proBtn.setBackgroundColor(getResources().getColor(
				R.color.list_view_bg_color));
		progressBar.setVisibility(View.VISIBLE);

		switch (entry.getStatus()) {
		case DownloadStatus.PAUSE:
			proText.setText("继续下载");
			break;
		case DownloadStatus.DONE:
			proBtn.setBackgroundResource(R.drawable.selector_download_btn);
			proText.setTextColor(Color.WHITE);
			proText.setText("安装");
			progressBar.setVisibility(View.INVISIBLE);
			break;
		case DownloadStatus.INSTALL:
			proBtn.setBackgroundResource(R.drawable.selector_downloaded_btn);
			proText.setTextColor(Color.WHITE);
			proText.setText("打开");
			progressBar.setVisibility(View.INVISIBLE);
			break;
		case DownloadStatus.UPDATE:
			proBtn.setBackgroundResource(R.drawable.selector_download_btn);
			proText.setTextColor(Color.WHITE);
			proText.setText("升级");
			progressBar.setVisibility(View.INVISIBLE);
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSuccess(int method, Object obj) {
		// Only request code 5 is handled. For a non-video product, a success closes the screen.
		switch (method) {
		case 5:
			if (!mProduct.getSub_category().equals("视频")) {
				finish();
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onError(int method, int statusCode) {
		// A failure for request code 5 shows the no-download-URL toast. Other codes are ignored.
		switch (method) {
		case 5:
			Utils.makeEventToast(getApplicationContext(),
					getString(R.string.alert_no_download_url), false);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu has no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void update(Observable observable, Object data) {

	}

	
	/**
	 * 初始化ratingbar   progressbar
	 */
	private void initScoreView(Product product) {
		// Fills the header from the product's icon, name, size, category, version and download
		// count, then fills the score panel for non-video products.
		score_layout = findViewById(R.id.score_layout);   // ratingbar   progressbar,
		iv_icon=(ImageView) findViewById(R.id.iv_icon);   // icon
		tv_download_times=(TextView) findViewById(R.id.tv_download_times);   // 下载次数   
		tv_app_size=(TextView) findViewById(R.id.tv_app_size);    //应用大小
		classification=(TextView) findViewById(R.id.classification);     // 游戏类别
		tv_version=(TextView) findViewById(R.id.tv_version);    //版本
		tv_app_name=(TextView) findViewById(R.id.tv_app_name);      //应用名称
		
		
		DataChanger.getInstance().fb.display(iv_icon,
				mProduct.getIcon_url(),
				F.getLoadingBtm(getApplicationContext()),
				F.getLoadingBtm(getApplicationContext()));
		tv_version.setText("版本:V"+mProduct.getVersion_name());
		if(product.getSub_category().equals("视频")){
			// Video products show a watch count and hide the version. Other products show a
			// download count and the version.
			tv_download_times.setText(mProduct.getDownload_count()+"人观看");
			tv_version.setVisibility(View.GONE);
		}else{
			tv_download_times.setText(mProduct.getDownload_count()+"人下载");
			tv_version.setVisibility(View.VISIBLE);
		}
		
		tv_app_size.setText(StringUtils.formatSize(mProduct.getApp_size()));
		classification.setText(mProduct.getSub_category());
		tv_app_name.setText(mProduct.getName());
		
		if(mProduct.getSub_category().equals("视频")){
			score_layout.setVisibility(View.GONE);
		}else{
			interfaceRatingBar=(RatingBar) findViewById(R.id.interfaceRatingBar);   //画面
			feelingRatingBar=(RatingBar) findViewById(R.id.feelingRatingBar);       //沉浸
			gameplayRatingBar=(RatingBar) findViewById(R.id.gameplayRatingBar);     //游戏性
			difficultyRatingBar=(RatingBar) findViewById(R.id.difficultyRatingBar);      //难度
			comprehensiveRatingBar=(RatingBar) findViewById(R.id.comprehensiveRatingBar);     //综合打分
			comprehensiveText=(TextView) findViewById(R.id.comprehensiveText);  //打分分数
			vertigoProBar=(ProgressBar) findViewById(R.id.vertigoProBar);      //眩晕指数
			
			// Each sub-grade is scaled to stars by this factor: a frames grade of 2 gives 5 stars.
			final float RATING_MULTIPLE=2.5f;       //星星数 = 分数 * 2.5
			float frames = product.getGrade_frames();
			float immersive = product.getGrade_immersive();
			float gameplay = product.getGrade_gameplay();
			float difficulty = product.getGrade_difficulty();
			float vertigo = product.getGrade_vertigo();  //眩晕指数

			// The overall score is the plain sum of the five grades, vertigo included. Grades of
			// 1, 1, 1, 1 and 0.6 give 4.6.
			float comprehensive= frames+immersive+gameplay+difficulty+vertigo;   //综合评分
			F.out("initProductInfo  frames="+frames);
			F.out("initProductInfo  immersive="+immersive);
			F.out("initProductInfo  gameplay="+gameplay);
			F.out("initProductInfo  difficulty="+difficulty);
			F.out("initProductInfo  vertigo="+vertigo);
			F.out("initProductInfo  comprehensive="+comprehensive);
			interfaceRatingBar.setRating(frames*RATING_MULTIPLE);
			feelingRatingBar.setRating(immersive*RATING_MULTIPLE);
			gameplayRatingBar.setRating(gameplay*RATING_MULTIPLE);
			difficultyRatingBar.setRating(difficulty*RATING_MULTIPLE);
			// Halved for the overall bar, so 4.6 becomes 2.3 stars.
			comprehensiveRatingBar.setRating(comprehensive/2);      //图标满星5颗，需要折
			
			
			comprehensiveText.setText(String.format("%.1f", comprehensive));  //字符串格式化，保留一位小数。
			// Colour bands: below 3.5 is low, from 3.5 up to but not including 7 is intermediate,
			// and 7 or above is senior. A score of 4.6 falls in the intermediate band.
			if(comprehensive<3.5){
				comprehensiveText.setTextColor(getResources().getColor(R.color.score_low));
			}else if(comprehensive>=3.5&&comprehensive<7)
			{
				comprehensiveText.setTextColor(getResources().getColor(R.color.score_intermediate));
			}else if(comprehensive>=7)
			{
				comprehensiveText.setTextColor(getResources().getColor(R.color.score_senior));
			}
		
			
			
			// Multiplied by 10 and truncated to int, so a vertigo grade of 0.6 gives progress 6,
			// and 0.65 also gives 6.
			vertigoProBar.setProgress((int) (vertigo*10));  //absolute的单位将扩大10倍，避免数据丢失造成误差
		}
		
		
	}
	
	
	
	/**
	 * Keeps the indicator dots in step with the pager. It is registered only when at least one
	 * screenshot exists, so indicator_imgs is set whenever it runs.
	 */
	private class MyListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// All dots are reset before the selected one is focused, so only one dot is
			// highlighted. The position indexes indicator_imgs directly, which works because each
			// page has exactly one dot.
			for (int i = 0; i < indicator_imgs.length; i++) {
				indicator_imgs[i]
						.setBackgroundResource(R.drawable.indicator);
			}
			indicator_imgs[position]
					.setBackgroundResource(R.drawable.indicator_focused);
		}

	}

	/**
	 * Both views hold the same text. If the long view measures taller, the short view is kept and
	 * true is returned so the caller shows the more button; otherwise only the full view is shown.
	 * It needs laid-out views, since getHeight returns 0 before layout.
	 */
	private boolean mesureDescription(TextView shortView, TextView longView) {
		boolean needResult = false;
		int shortHeight = shortView.getHeight();
		int longHeight = longView.getHeight();

		if (longHeight > shortHeight) {

			shortView.setVisibility(View.VISIBLE);
			longView.setVisibility(View.GONE);

			needResult = true;
		} else {
			shortView.setVisibility(View.GONE);
			longView.setVisibility(View.VISIBLE);
		}
		return needResult;
	}

	private void toogleMoreButton(Button btn) {
		// Decides by comparing with the more label: that label becomes the less label, and any
		// other text becomes the more label.
		String text = (String) btn.getText();
		String moreText = getString(R.string.label_more);
		String lessText = getString(R.string.label_less);
		if (moreText.equals(text)) {
			btn.setText(lessText);
		} else {
			btn.setText(moreText);
		}
	}

	private void initProductInfo(Product product) {
		// The pre-draw listener sits on the description frame's tree observer, so the height check
		// waits until the views have been measured.
		final FrameLayout frame = (FrameLayout) findViewById(R.id.app_description);
		final ViewTreeObserver vto = frame.getViewTreeObserver();
		
		initScoreView(product);

		final TextView appShortDescription = (TextView) findViewById(R.id.app_description1);
		// Both the short and long views get the long description. Only their heights differ, and
		// mesureDescription compares those heights.
		appShortDescription.setText(product.getLong_description());
		final TextView appLongDescription = (TextView) findViewById(R.id.app_description2);
		appLongDescription.setText(product.getLong_description());

		final ImageView moreLine = (ImageView) findViewById(R.id.iv_more);
		final Button more = (Button) findViewById(R.id.btn_more);

		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// isInit makes the measuring happen once; later frames pass straight through.
				if (!isInit) {
					boolean needMore = mesureDescription(appShortDescription,
							appLongDescription);
					if (needMore) {
						moreLine.setVisibility(View.VISIBLE);
						more.setVisibility(View.VISIBLE);
						
					}
					isInit=true;
				}
				// Returning true lets every frame, including the first, draw normally.
				return true;
			}
		});
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the visible view, then the button label, then the flag, so afterwards the
				// flag again describes the view that is showing.
				if (mIsShortDescription) {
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
		copy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the group string resource to the system clipboard through the text
				// ClipboardManager, which takes plain text through setText.
				ClipboardManager cm = (ClipboardManager) getApplicationContext().getSystemService(
				        Context.CLIPBOARD_SERVICE);
				// 将文本内容放到系统剪贴板里。
				cm.setText(getApplicationContext().getString(R.string.QQ_Group)) ;
				
			}
		});
		// The gallery depends on view_pager having been assigned in onCreate.
		initGallery(product);
	}
	
	private void initGallery(Product product) {
		ArrayList<String> mUrls = new ArrayList<String>();
		String[] screenUrl = product.getScreenshotLdpi();
		for (String url : screenUrl) {
			// Null or empty URLs are dropped, so the page count and the dot count equal the number
			// of usable URLs: {a, "", b} gives two pages and two dots.
			if (!TextUtils.isEmpty(url)) {
				mUrls.add(url);
			}
		}
	
		// With no usable URL, the pager gets no adapter and indicator_imgs stays null.
		if (mUrls.size() > 0) {
			LayoutInflater inflater = LayoutInflater
					.from(getApplicationContext());
			List<View> list = new ArrayList<View>();
			final int length = mUrls.size();
			indicator_imgs = new ImageView[length];
			FinalBitmap fb = FinalBitmap.create(this);
			for (int i = 0; i < length; i++) {
				View child = inflater.inflate(R.layout.gallery_frame, null);
				ImageView screen1 = (ImageView) child
						.findViewById(R.id.iv_screen1);
				fb.display(screen1, mUrls.get(i));
				// Each page view carries its own screenshot URL as its tag.
				child.setTag(mUrls.get(i));
				list.add(child);
			}

			adapter = new Adapter_ProductInfo(list);
			view_pager.setAdapter(adapter);
			view_pager.setOnPageChangeListener(new MyListener());
			initIndicator();
		}
	}
	private void initIndicator() {
		View v = findViewById(R.id.indicator);
		for (int i = 0; i < indicator_imgs.length; i++) {
			ImageView imgView = new ImageView(Activity_ProductDetail.this);

			// The 15 by 15 size and the margins are given in raw pixels, as LayoutParams takes
			// them.
			LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(
					15, 15);
			params_linear.setMargins(7, 10, 7, 10);
			imgView.setLayoutParams(params_linear);

			indicator_imgs[i] = imgView;
			// Dot 0 starts focused to match the pager's first page.
			if (i == 0) {
				indicator_imgs[i]
						.setBackgroundResource(R.drawable.indicator_focused);
			} else {
				indicator_imgs[i]
						.setBackgroundResource(R.drawable.indicator);
			}
			// 往LinearLayout里面添加View
			((ViewGroup) v).addView(indicator_imgs[i]);
		}

	}
	
}
