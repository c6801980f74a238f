/*
 * Static helpers shared across the app. They cover logging wrappers, a connectivity check,
 * building DownloadEntry objects from a Product and queuing them on the DownloadManager singleton,
 * launching or probing installed packages, and playing a video through an external player. The
 * object helpers read and write through CacheManager, so they depend on CacheManager.init having
 * run at process start.
 */
package com.selmevex.mygod.common.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.selmevex.mygod.BuildConfig;
import com.selmevex.mygod.common.downloader.DataChanger;
import com.selmevex.mygod.common.downloader.DownloadEntry;
import com.selmevex.mygod.common.downloader.DownloadManager;
import com.selmevex.mygod.common.info.Product;
import com.selmevex.mygod.common.thread.ThreadAddDownloadRecord;
import com.selmevex.mygod.common.util.CacheManager;

/**
 * 公共静态工具：日志、网络、下载、应用启动、缓存
 */
public class F {
	private static final String TAG = "F-";
	/** 播放视频用的极乐影院 */
	public static final String PLAYER_PACKAGE = "com.Elysium.Cinema";
	/**
	 * Created lazily and then shared by every image load, so one small bitmap serves all callers.
	 */
	private static Bitmap loadingBtm;

	public static void out(String msg) {
		Log.i("mygod", msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static boolean checkNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService may return null, and having no active network also yields null; both
		// count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 加入下载队列 */
	public static void download(Context context, DownloadEntry entry) {
		// The application context is passed so the long-lived manager does not hold on to an
		// Activity.
		DownloadManager.getInstace(context.getApplicationContext()).add(entry);
	}

	public static DownloadEntry getEntry(Product product) {
		DownloadEntry entry = new DownloadEntry();
		entry.setName(product.getName());
		entry.setUrl(product.getUrl());
		entry.setPackagename(product.getPackagename());
		entry.setVersion(product.getVersion_code());
		entry.setIconUrl(product.getLdpi_icon_url());
		return entry;
	}

	/**
	 * 更新：沿用该包名已有的条目，换上新版本的地址与版本号，已安装版本记为lastVersion，以便删除时恢复
	 */
	public static DownloadEntry getUpdateEntry(Product product) {
		// Entries are keyed by package name; when none is present, the update is treated as a
		// fresh download.
		DownloadEntry entry = DataChanger.getInstance().getDownloadingEntrys().get(product.getPackagename());
		if (entry == null) {
			return getEntry(product);
		}
		// The current version is read before setVersion overwrites it: an entry at 1.0 updated to
		// a 2.0 product ends with lastVersion 1.0 and version 2.0.
		float installed = entry.getVersion();
		entry.clearThreadRecord();
		entry.setLastVersion(installed);
		entry.setUrl(product.getUrl());
		entry.setVersion(product.getVersion_code());
		return entry;
	}

	public static void startAPP(Context context, String packageName) {
		// Returns null when the package is missing or has no launcher activity, and then nothing
		// is started; NEW_TASK lets a non-Activity context start it.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 已安装极乐影院时用它播放，否则提示下载 */
	public static void playVideo(Context context, String url) {
		if (checkApkExist(context, PLAYER_PACKAGE)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Pinning the package sends the URL to that player only, instead of letting the system
			// offer a chooser.
			intent.setPackage(PLAYER_PACKAGE);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			V.showDLJLYYDialog(context);
		}
	}

	public static void refreshDownloadRecord(String packageName, int action) {
		// run() is invoked directly, so it executes on the calling thread.
		new ThreadAddDownloadRecord(packageName, action).run();
	}

	public static Bitmap getLoadingBtm(Context context) {
		if (loadingBtm == null) {
			loadingBtm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			loadingBtm.eraseColor(Color.LTGRAY);
		}
		return loadingBtm;
	}

	public static void saveObject(Object obj, String key) {
		CacheManager.getInstance().put(key, obj);
	}

	public static Object loadObject(String key) {
		return CacheManager.getInstance().get(key);
	}

	public static String getChannelName(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Manifest meta-data values may be parsed as numbers, so String.valueOf turns them
			// back into text; a missing bundle, key or package falls through to the build flavor.
			if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
				return String.valueOf(info.metaData.get("CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return BuildConfig.FLAVOR;
	}

	// 统计不在本工程内，只记日志
	public static void onResume(Context context) {
		d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onKillProcess(Context context) {
		d(TAG, "onKillProcess");
	}
}
