package com.selmevex.mygod;

import com.selmevex.mygod.common.api.BubbleManager;
import com.selmevex.mygod.common.downloader.DataChanger;
import com.selmevex.mygod.common.downloader.DownloadManager;
import com.selmevex.mygod.common.util.CacheManager;

/**
 * Robolectric uses this in place of MarketApplication: each test starts as a new process would,
 * with the process-wide singletons cleared before the app sets them up again.
 */
public class TestMarketApplication extends MarketApplication {

	@Override
	public void onCreate() {
		newProcess();
		super.onCreate();
	}

	public static void newProcess() {
		DataChanger._instance = null;
		clear(DownloadManager.class);
		clear(BubbleManager.class);
		clear(CacheManager.class);
	}

	private static void clear(Class<?> singleton) {
		try {
			java.lang.reflect.Field f = singleton.getDeclaredField("_instance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
