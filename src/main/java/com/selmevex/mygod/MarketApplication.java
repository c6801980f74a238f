/*
 * Sets up process-wide state once per process. Device and user info, the object cache, badge
 * counts and the download manager are initialised in that order before any activity runs. A
 * lifecycle callback then fills in the status bar height from an activity as it is created.
 */
package com.selmevex.mygod;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.selmevex.mygod.common.api.BubbleManager;
import com.selmevex.mygod.common.downloader.DownloadManager;
import com.selmevex.mygod.common.info.UserInfo;
import com.selmevex.mygod.common.util.CacheManager;

/**
 * 进程启动时准备各页面共用的部分：设备信息、缓存、角标、下载管理（载入已存的下载并启动DownloadService）
 */
public class MarketApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		UserInfo.init(this);
		CacheManager.init(this);
		BubbleManager.init(this);
		DownloadManager.getInstace(this);
		// 状态栏高度从第一个页面量一次
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// A height of 0 means not yet measured, so normally only the first activity
				// measures; if the result is still 0, the next activity created tries again.
				if (UserInfo.getInstance().getStatusBarHeight() == 0) {
					UserInfo.getInstance().initTopStatusSize(activity);
				}
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}
}
