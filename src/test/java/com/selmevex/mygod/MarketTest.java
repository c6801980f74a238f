package com.selmevex.mygod;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import market.MarketServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import com.selmevex.mygod.common.downloader.DownloadConstants;
import com.selmevex.mygod.common.downloader.DownloadManager;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the tests: the market stand-in on this machine, and waiting for the app's requests. */
@RunWith(RobolectricTestRunner.class)
public abstract class MarketTest {
	protected static MarketServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			serverBack();
		}
		server.throttleMillis = 0;
	}

	/** Starts the stand-in again after a test stopped it. */
	protected static void serverBack() throws java.io.IOException {
		server = new MarketServer(MarketServer.DEFAULT_PORT, new File("stubs/market/catalog.json")).start();
	}

	/** The next test starts on a clean install: no saved downloads, no downloaded files. */
	@After
	public void uninstall() {
		RuntimeEnvironment.getApplication().deleteDatabase(DownloadConstants.KEY_DOWNLOAD_DB_NAME);
		File[] files = new File(DownloadManager.rootPath).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	/** Runs the main looper until the condition holds, as the app's answers arrive from other threads. */
	protected static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	/** Lets pending requests finish and their answers run: until the stand-in has been quiet a while. */
	protected static void settle() {
		final long start = System.currentTimeMillis();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() - Math.max(start, server.lastAnswered) > 400;
			}
		});
	}
}
