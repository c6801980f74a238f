package com.selmevex.mygod.common.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selmevex.mygod.MarketTest;
import com.selmevex.mygod.R;
import com.selmevex.mygod.common.info.Product;
import com.selmevex.mygod.ui.appmgr.Activity_DownloadMgr;
import com.selmevex.mygod.ui.details.Activity_ProductDetail;
import com.selmevex.mygod.ui.home.HomeTabTest;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import market.MarketServer;
import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The download engine driven from the screens, with DownloadService run on the intents it is sent. */
public class DownloadsTest extends MarketTest {
	private Application app;
	private ServiceController<DownloadService> service;

	@Before
	public void createService() {
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(DownloadService.class).create();
		// the launcher comes first, as when the app is started
		Robolectric.buildActivity(com.selmevex.mygod.ui.home.Activity_HomeTab.class).setup();
		settle();
	}

	@After
	public void finishDownloads() {
		server.throttleMillis = 0;
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				pump();
				return DataChanger.getInstance().getDownloadingTasks().isEmpty();
			}
		});
	}

	/** Hands the service each intent it was sent, as the system would, and runs the main looper. */
	private void pump() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			service.withIntent(intent).startCommand(0, 1);
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private void waitStatus(final String pkg, final int status) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				pump();
				DownloadEntry e = DataChanger.getInstance().getDownloadingEntrys().get(pkg);
				return e != null && e.getStatus() == status && DataChanger.getInstance().getDownloadingTasks().get(pkg) == null;
			}
		});
	}

	private Activity_ProductDetail detail(String pid) {
		Intent intent = HomeTabTest.preload(new Intent().putExtra("extra.key.pid", pid));
		return Robolectric.buildActivity(Activity_ProductDetail.class, intent).setup().get();
	}

	private static void assertServedBytes(DownloadEntry e) throws Exception {
		byte[] file = Files.readAllBytes(new File(e.getFilePath()).toPath());
		String path = "apk/" + e.getPackagename() + ".apk";
		byte[] served = new byte[file.length];
		for (int i = 0; i < served.length; i++) {
			served[i] = MarketServer.fileByte(path, i);
		}
		int id = Integer.parseInt(e.getPackagename().replaceAll("\\D", ""));
		assertEquals(20000 + id * 7919, file.length); // app_size in the catalog
		assertArrayEquals(served, file);
	}

	private static Product product(int id) {
		Product p = new Product();
		p.setName("p" + id);
		p.setPackagename("com.market.demo.app" + id);
		p.setUrl("http://127.0.0.1:18090/apk/com.market.demo.app" + id + ".apk");
		p.setVersion_code(1);
		p.setSub_category("");
		return p;
	}

	@Test
	public void detailButtonDownloadsTheServedBytesAndOpensTheInstaller() throws Exception {
		server.throttleMillis = 30;
		final Activity_ProductDetail act = detail("1");
		final TextView label = (TextView) act.findViewById(R.id.proText);
		act.findViewById(R.id.proBtn).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				pump();
				return label.getText().toString().endsWith("%");
			}
		});
		server.throttleMillis = 0;
		final String pkg = "com.market.demo.app1";
		waitStatus(pkg, 6);
		assertEquals("安装", label.getText().toString());
		DownloadEntry entry = DataChanger.getInstance().getDownloadingEntrys().get(pkg);
		assertServedBytes(entry);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(entry.getFilePath())), install.getData());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				List<DownloadEntry> rows = FinalDb.create(app, DownloadConstants.KEY_DOWNLOAD_DB_NAME).findAll(DownloadEntry.class);
				return server.downloadRecords.contains(pkg + ":1") && server.downloadRecords.contains(pkg + ":2")
						&& !rows.isEmpty() && rows.get(0).getStatus() == 6;
			}
		});
	}

	@Test
	public void pauseThenResumeCompletesTheSameFile() throws Exception {
		server.throttleMillis = 400;
		Activity_ProductDetail act = detail("14");
		TextView label = (TextView) act.findViewById(R.id.proText);
		act.findViewById(R.id.proBtn).performClick();
		pump();
		Thread.sleep(1100);
		act.findViewById(R.id.proBtn).performClick();
		String pkg = "com.market.demo.app14";
		waitStatus(pkg, 4);
		assertEquals("继续下载", label.getText().toString());
		DownloadEntry entry = DataChanger.getInstance().getDownloadingEntrys().get(pkg);
		assertTrue(entry.getProgress() < 100);
		server.throttleMillis = 0;
		Thread.sleep(1100);
		act.findViewById(R.id.proBtn).performClick();
		waitStatus(pkg, 6);
		assertServedBytes(entry);
	}

	@Test
	public void atMostThreeAtOnceTheFourthWaitsThenRuns() throws Exception {
		server.throttleMillis = 300;
		for (int i = 11; i <= 14; i++) {
			DownloadManager.getInstace().add(com.selmevex.mygod.common.api.F.getEntry(product(i)));
		}
		pump();
		assertEquals(3, DataChanger.getInstance().getDownloadingSize());
		assertEquals(2, DataChanger.getInstance().getDownloadingEntrys().get("com.market.demo.app14").getStatus());
		Activity_DownloadMgr mgr = Robolectric.buildActivity(Activity_DownloadMgr.class).setup().get();
		ListView rows = (ListView) mgr.findViewById(R.id.lv_downloading);
		View newest = rows.getAdapter().getView(0, null, rows);
		assertEquals("p14", ((TextView) newest.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("等待", ((TextView) newest.findViewById(R.id.tv_download)).getText().toString());
		server.throttleMillis = 0;
		waitStatus("com.market.demo.app14", 6);
		for (int i = 11; i <= 14; i++) {
			assertServedBytes(DataChanger.getInstance().getDownloadingEntrys().get("com.market.demo.app" + i));
		}
	}

	@Test
	public void downloadManagerListsDeletesAndClearsItsBadge() throws Exception {
		DownloadManager.getInstace().add(com.selmevex.mygod.common.api.F.getEntry(product(2)));
		waitStatus("com.market.demo.app2", 6);
		final DownloadEntry entry = DataChanger.getInstance().getDownloadingEntrys().get("com.market.demo.app2");
		Activity_DownloadMgr mgr = Robolectric.buildActivity(Activity_DownloadMgr.class).setup().get();
		assertEquals(View.GONE, mgr.findViewById(R.id.onAppLayout).getVisibility());
		ListView rows = (ListView) mgr.findViewById(R.id.lv_downloading);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("安装", ((TextView) row.findViewById(R.id.tv_download)).getText().toString());
		Thread.sleep(1100);
		row.findViewById(R.id.tv_delete).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("删除任务", ((TextView) confirm.findViewById(R.id.titleText)).getText().toString());
		confirm.findViewById(R.id.rightBtn).performClick();
		pump();
		assertFalse(new File(entry.getFilePath()).exists());
		assertTrue(DataChanger.getInstance().getDownloadingEntrys().isEmpty());
		assertEquals(View.VISIBLE, mgr.findViewById(R.id.onAppLayout).getVisibility());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return FinalDb.create(app, DownloadConstants.KEY_DOWNLOAD_DB_NAME).findAll(DownloadEntry.class).isEmpty();
			}
		});
	}

	@Test
	public void installAndRemovalBroadcastsSetTheStatus() {
		DownloadManager.getInstace().add(com.selmevex.mygod.common.api.F.getEntry(product(3)));
		final String pkg = "com.market.demo.app3";
		waitStatus(pkg, 6);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		pump();
		assertEquals(8, DataChanger.getInstance().getDownloadingEntrys().get(pkg).getStatus());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.downloadRecords.contains(pkg + ":3");
			}
		});
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
		pump();
		assertEquals(6, DataChanger.getInstance().getDownloadingEntrys().get(pkg).getStatus());
	}

	@Test
	public void videoPlaysInThePlayerOrOffersItsDownloadOnce() {
		Activity_ProductDetail act = detail("12");
		act.findViewById(R.id.proBtn).performClick();
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		offer.findViewById(R.id.leftBtn).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return DataChanger.getInstance().checkDownload("com.Elysium.Cinema");
			}
		});
		assertEquals("极乐影院已添加到任务列表", ShadowToast.getTextOfLatestToast());
		act.findViewById(R.id.proBtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.leftBtn).performClick();
		assertEquals("极乐影院已在下载列表中", ShadowToast.getTextOfLatestToast());

		PackageInfo player = new PackageInfo();
		player.packageName = "com.Elysium.Cinema";
		shadowOf(app.getPackageManager()).installPackage(player);
		act.findViewById(R.id.proBtn).performClick();
		Intent play = shadowOf(act).getNextStartedActivity();
		assertEquals("com.Elysium.Cinema", play.getPackage());
		assertEquals("http://127.0.0.1:18090/video/12.mp4", play.getDataString());
	}
}
