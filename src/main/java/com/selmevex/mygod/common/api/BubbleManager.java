/*
 * Tracks the counts behind the home, "my", download and lottery badge views and shows or hides
 * each view to match. The download and lottery counts go to private SharedPreferences on every
 * change so they survive a restart, and initView reads them back. The new-product count lives only
 * in memory. Every download or lottery change also refreshes the "my" badge, which stays visible
 * while either count is positive. initView must run first, since it binds the home and "my" views
 * and sets the context used for storage.
 */
package com.selmevex.mygod.common.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevex.mygod.R;
import com.selmevex.mygod.common.info.UserInfo;

import java.util.HashMap;

public class BubbleManager {
	private static BubbleManager _instance;
	private TextView homeWd,myWd,downloadWd,lotteryWd;	
	private Context context;
	private final String KEY_DOWNLOAD = "download";
	private final String KEY_LOTTERY = "lottery";
	private final String BUBBLEINFO = "bubbleInfo";
	private int newDownloadSize=0;//下载
	private int lottery=0;//抽奖
	private HashMap<String, String> newProducts = new HashMap<String, String>();//新产品
	public void plusOneDownloadNumber() {
newDownloadSize++;		
		saveBubleInfo();
 refreshDownloadBubble();
	}
	public void clearDownloadNumber() {
 
		newDownloadSize = 0 ;
 refreshDownloadBubble();
  
  saveBubleInfo();
	}
 
	public void plusOneLotteryNumber() {
		lottery++;
		
		saveBubleInfo();
		 refreshLotteryBubble();
	}
	public void clearLotteryNumber() {
		lottery= 0 ;
	 refreshLotteryBubble();
		 saveBubleInfo();
	}
	public void refreshLotteryBubble() {
		if (lotteryWd != null) {
			if(lottery >0 ){
				lotteryWd.setVisibility(View.VISIBLE);
			}else {
				lotteryWd.setVisibility(View.GONE);
			}
		}
		refreshMyWd();
	}
	 
	public void refreshDownloadBubble() {
		if (downloadWd != null) {
			if(newDownloadSize>0){
				downloadWd.setVisibility(View.VISIBLE);
				downloadWd.setText(String.valueOf(newDownloadSize));	
			}else {
				downloadWd.setVisibility(View.GONE);
			}
		}
		refreshMyWd();
	}
	 
	public void refresh() {
		F.out("refresh newProductsSize0=" + newProductsSize);
		// 商品水滴
		refreshNewNumber();
		// 下载
		refreshDownloadBubble();
		// 抽奖
		refreshLotteryBubble();
	}

	public void refreshMyWd() {
		// The badge hides only when both counts are zero or below; download 0 with lottery 2 still
		// shows it.
		if (newDownloadSize <= 0 && lottery <= 0) {
			myWd.setVisibility(View.GONE);
		} else {
			myWd.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The context argument is not used. The storage context comes from initView.
	 */
	public static void init(final Context context) {

		if (_instance == null) {
			_instance = new BubbleManager();
		}
	}

	private int newProductsSize;

	public void setNewProductsSize(int newProductsSize) {
		// Zero and negative values are ignored, so this cannot clear the count. Only
		// removeNewProduct lowers it.
		if (newProductsSize > 0) {
			this.newProductsSize = newProductsSize;
			F.out("refresh newProductsSize1=" + this.newProductsSize);
		}
	}

	public void initView(Activity act) {
		homeWd = (TextView) act.findViewById(R.id.homeWaterDrop);
		myWd = (TextView) act.findViewById(R.id.myWaterDrop);
		RelativeLayout.LayoutParams homeWdLp = (RelativeLayout.LayoutParams) homeWd
				.getLayoutParams();
		// Pixel margins come from UserInfo's width with integer division. A width of 1080 gives a
		// home left margin of 1080/4-120 = 150 and a "my" right margin of 1080/8-50 = 85.
		homeWdLp.setMargins(UserInfo.getInstance().getWidth() / 4 - 120, 10, 0,
				0);
		RelativeLayout.LayoutParams myWdLp = (RelativeLayout.LayoutParams) myWd
				.getLayoutParams();
		myWdLp.setMargins(0, 15, UserInfo.getInstance().getWidth() / 8 - 50, 0);
		homeWd.setLayoutParams(homeWdLp);
		myWd.setLayoutParams(myWdLp);
		context = act.getApplicationContext();
		F.out("refresh newProductsSize2=" + this.newProductsSize);
		// A nonzero in-memory download count wins over the stored one, but the lottery count is
		// always reloaded.
		if (newDownloadSize == 0) {
			newDownloadSize = getBubleInfo(KEY_DOWNLOAD);
		}
		lottery = getBubleInfo(KEY_LOTTERY);

	}

	// 保存消息的变化到文件中的， 要不重启机后数量就没啦
	private void saveBubleInfo() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				BUBBLEINFO, Context.MODE_PRIVATE);

		// Writes only while the boolean BleInfo in the same file is true or absent. A missing key
		// reads back as 0.
		if (sharedPreferences.getBoolean("BleInfo", true)) {
			SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
			editor.putInt(KEY_DOWNLOAD, newDownloadSize);
			editor.putInt(KEY_LOTTERY, lottery);
			editor.commit();
		}
	}

	private int getBubleInfo(String infoName) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				BUBBLEINFO, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(infoName, 0);
	}

	/**
	 * Until this runs, the download and lottery refreshes skip their own badges but still update
	 * the "my" badge.
	 */
	public void initMineBubble(View v) {
		downloadWd = (TextView) v.findViewById(R.id.downloadWaterDrop);
		lotteryWd = (TextView) v.findViewById(R.id.lotteryWaterDrop);
	}

	public static BubbleManager getInstance() {

		if (_instance == null) {
			_instance = new BubbleManager();
		}
		return _instance;
	}

	private void refreshHomeBubble(int size) {
		if (size > 0) {
			homeWd.setVisibility(View.VISIBLE);
			homeWd.setText(String.valueOf(size));
		} else {
			homeWd.setVisibility(View.GONE);
		}
	}

	public void refreshNewNumber() {
		if (newProductsSize > 0) {
			homeWd.setVisibility(View.VISIBLE);
			homeWd.setText(String.valueOf(newProductsSize));
		} else {
			homeWd.setVisibility(View.GONE);
		}

	}

	public void addNewProduct(String packageName) {
		if (newProducts == null)
			newProducts = new HashMap<String, String>();
		// The package name is both key and value, so getNewProduct returns the name itself or
		// null. Re-adding the same name has no effect.
		newProducts.put(packageName, packageName);
	}

	public String getNewProduct(String packageNames) {
		return newProducts.get(packageNames);
	}

	public void removeNewProduct(String packageNames) {
		// Only a tracked package lowers the count by one, so a count of 3 becomes 2. The count is
		// set apart from the map size.
		if (newProducts.get(packageNames) != null) {
			F.out("removeNewProduct packageName=" + packageNames);
			newProducts.remove(packageNames);
			newProductsSize = newProductsSize - 1;
			refreshHomeBubble(newProductsSize);
		}

	}
}
