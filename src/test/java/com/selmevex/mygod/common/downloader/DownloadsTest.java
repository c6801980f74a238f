/*
 * Drives downloads from the app's screens (detail button, home list rows, hot grid, download
 * manager and settings) and compares each written file byte for byte with what the market server
 * serves. The shadow application only records started services, so pump hands every recorded
 * intent to the DownloadService controller and then idles the main looper. waitStatus repeats pump
 * until an entry reaches a given status and its task has left the running map. Server throttling
 * slows the answers so that pauses and queueing can be caught mid-download. State is shared
 * through the DataChanger and DownloadManager singletons and the FinalDb table, which restart and
 * the base class reset.
 */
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selmevex.mygod.MarketTest;
import com.selmevex.mygod.R;
import com.selmevex.mygod.common.info.Product;
import com.selmevex.mygod.ui.appmgr.Activity_DownloadMgr;
import com.selmevex.mygod.ui.appmgr.Activity_Setting;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.info.UpdateInfo;
import android.content.DialogInterface;
import android.widget.Switch;
import com.selmevex.mygod.ui.details.Activity_ProductDetail;
import com.selmevex.mygod.ui.home.Activity_HomeTab;
import com.selmevex.mygod.ui.home.HomeTabTest;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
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
	private Activity_HomeTab home;

	@Before
	public void createService() {
		app = RuntimeEnvironment.getApplication();
		// Built before the home tab so that the intents the home tab sends at startup can be
		// delivered to it.
		service = Robolectric.buildService(DownloadService.class).create();
		// the launcher comes first, as when the app is started
		home = Robolectric.buildActivity(Activity_HomeTab.class).setup().get();
		// Waits until the server has gone quiet, so the home lists have arrived and been drawn
		// before tests read their rows.
		settle();
		pump(); // the start's RECOVER_DOWNLOAD
	}

	@After
	public void finishDownloads() {
		// The throttle is removed so any download a test left running can finish. Pumping inside
		// the loop lets queued intents start and end before the base class deletes the database
		// and files.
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
		// Intents are handed over in the order they were sent, each through one onStartCommand
		// call.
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
				// Beyond the status check, the task must be gone from the running map, so its
				// workers have stopped before the test reads the file or taps again.
				return e != null && e.getStatus() == status && DataChanger.getInstance().getDownloadingTasks().get(pkg) == null;
			}
		});
	}

	private Activity_ProductDetail detail(String pid) {
		// HomeTabTest.preload fills in the intent before the detail activity is built.
		Intent intent = HomeTabTest.preload(new Intent().putExtra("extra.key.pid", pid));
		return Robolectric.buildActivity(Activity_ProductDetail.class, intent).setup().get();
	}

	/** A new process: the app's start runs again and the launcher opens. */
	private void restart() {
		// Running the application's onCreate again goes through TestMarketApplication's singleton
		// reset, so DataChanger and DownloadManager start empty and rebuild from the saved
		// database.
		app.onCreate();
		home = Robolectric.buildActivity(Activity_HomeTab.class).setup().get();
		settle();
	}

	/** A row of the home tab's recommended list, drawn by its adapter (V.initView). */
	private View homeRow(int position) {
		ListView list = (ListView) home.fragments[0].getView().findViewById(android.R.id.list);
		// The ListView's adapter wraps the home adapter for header rows. The inner adapter is
		// asked directly, so the position counts data rows only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
	}

	private static void assertServedBytes(DownloadEntry e) throws Exception {
		// Reads the whole file, then rebuilds the served bytes for the same path one position at a
		// time with MarketServer.fileByte.
		byte[] file = Files.readAllBytes(new File(e.getFilePath()).toPath());
		String path = "apk/" + e.getPackagename() + ".apk";
		byte[] served = new byte[file.length];
		for (int i = 0; i < served.length; i++) {
			served[i] = MarketServer.fileByte(path, i);
		}
		// The digits of the package name give the app id. For example, app11 gives 11 and an
		// expected size of 20000 + 11 * 7919 = 107109.
		int id = Integer.parseInt(e.getPackagename().replaceAll("\\D", ""));
		assertEquals(20000 + id * 7919, file.length); // app_size in the catalog
		assertArrayEquals(served, file);
	}

	private static Product product(int id) {
		Product p = new Product();
		p.setName("p" + id);
		p.setPackagename("com.market.demo.app" + id);
		// Points at the local server's apk path, so F.getEntry builds an entry the server answers.
		p.setUrl("http://127.0.0.1:18090/apk/com.market.demo.app" + id + ".apk");
		p.setVersion_code(1);
		p.setSub_category("");
		return p;
	}

	@Test
	public void detailButtonDownloadsTheServedBytesAndOpensTheInstaller() throws Exception {
		// Slow answers let the label show a percentage before the download ends.
		server.throttleMillis = 500;
		final Activity_ProductDetail act = detail("1");
		final TextView label = (TextView) act.findViewById(R.id.proText);
		final List<String> shown = new ArrayList<String>();
		label.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				shown.add(s.toString());
			}

			public void afterTextChanged(Editable s) {
			}
		});
		act.findViewById(R.id.proBtn).performClick();
		final String pkg = "com.market.demo.app1";
		waitStatus(pkg, DownloadStatus.DONE);
		// The first change to the label must be a percentage, not the final text.
		assertTrue(shown.toString(), shown.get(0).endsWith("%"));
		assertEquals("安装", label.getText().toString());
		DownloadEntry entry = DataChanger.getInstance().getDownloadingEntrys().get(pkg);
		assertServedBytes(entry);
		// On completion, the app starts an activity whose data is the downloaded file's Uri.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(entry.getFilePath())), install.getData());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The server's download records for the package ending in ":1" and ":2", and the
				// saved row reaching DONE, all happen asynchronously, so they are polled.
				List<DownloadEntry> rows = FinalDb.create(app, DownloadConstants.KEY_DOWNLOAD_DB_NAME).findAll(DownloadEntry.class);
				return server.downloadRecords.contains(pkg + ":1") && server.downloadRecords.contains(pkg + ":2")
						&& !rows.isEmpty() && rows.get(0).getStatus() == DownloadStatus.DONE;
			}
		});
	}

	@Test
	public void pauseThenResumeCompletesTheSameFile() throws Exception {
		// A one-second throttle keeps the download running across the pause tap.
		server.throttleMillis = 1000;
		Activity_ProductDetail act = detail("14");
		TextView label = (TextView) act.findViewById(R.id.proText);
		act.findViewById(R.id.proBtn).performClick();
		pump();
		// More than a second passes before the next tap on the same button, as before every
		// repeated tap in these tests.
		Thread.sleep(1100);
		act.findViewById(R.id.proBtn).performClick();
		String pkg = "com.market.demo.app14";
		waitStatus(pkg, DownloadStatus.PAUSE);
		assertEquals("继续下载", label.getText().toString());
		DownloadEntry entry = DataChanger.getInstance().getDownloadingEntrys().get(pkg);
		// Paused part way, so progress is below 100.
		assertTrue(entry.getProgress() < 100);
		server.throttleMillis = 0;
		Thread.sleep(1100);
		act.findViewById(R.id.proBtn).performClick();
		waitStatus(pkg, DownloadStatus.DONE);
		// It is the same entry and the same file path, so resuming completes the partly written
		// file with the served bytes.
		assertServedBytes(entry);
	}

	@Test
	public void listRowsStartAtMostThreeAtOnceTheFourthWaitsThenRuns() throws Exception {
		// Slow answers keep the first three downloads running while the fourth is queued.
		server.throttleMillis = 2000;
		for (int i = 6; i <= 9; i++) {
			// Rows 6 to 9 hold apps 7 to 10, as the package names checked below show.
			homeRow(i).findViewById(R.id.tv_download).performClick();
		}
		pump();
		// Three downloads run at once and the fourth, app10, is left WAITING, which its row's
		// label also shows.
		assertEquals(3, DataChanger.getInstance().getDownloadingSize());
		assertEquals(DownloadStatus.WAITING, DataChanger.getInstance().getDownloadingEntrys().get("com.market.demo.app10").getStatus());
		assertEquals("等待", ((TextView) homeRow(9).findViewById(R.id.tv_download)).getText().toString());
		Activity_DownloadMgr mgr = Robolectric.buildActivity(Activity_DownloadMgr.class).setup().get();
		ListView rows = (ListView) mgr.findViewById(R.id.lv_downloading);
		// Position 0 is the most recently added entry, app10, still waiting. Position 1 is running
		// and shows the running label.
		View newest = rows.getAdapter().getView(0, null, rows);
		assertEquals("云端相册", ((TextView) newest.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("等待", ((TextView) newest.findViewById(R.id.tv_download)).getText().toString());
		assertEquals("暂停", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_download)).getText().toString());
		server.throttleMillis = 0;
		// Once the throttle is lifted, the queued app10 runs to DONE, and all four files must
		// match the served bytes.
		waitStatus("com.market.demo.app10", DownloadStatus.DONE);
		for (int i = 7; i <= 10; i++) {
			assertServedBytes(DataChanger.getInstance().getDownloadingEntrys().get("com.market.demo.app" + i));
		}
	}

	@Test
	public void downloadManagerListsDeletesAndClearsItsBadge() throws Exception {
		// Row 0 of the home list holds the hot grid, and its first cell's button starts app2.
		GridView hot = (GridView) ((ListView) home.fragments[0].getView().findViewById(android.R.id.list)).getAdapter()
				.getView(0, null, null).findViewById(R.id.gridView);
		hot.getAdapter().getView(0, null, hot).findViewById(R.id.proBtn).performClick();
		waitStatus("com.market.demo.app2", DownloadStatus.DONE);
		// A finished download raises the download count in bubbleInfo to 1, and opening the
		// manager resets it to 0.
		assertEquals(1, app.getSharedPreferences("bubbleInfo", 0).getInt("download", 0));
		final DownloadEntry entry = DataChanger.getInstance().getDownloadingEntrys().get("com.market.demo.app2");
		Activity_DownloadMgr mgr = Robolectric.buildActivity(Activity_DownloadMgr.class).setup().get();
		assertEquals(0, app.getSharedPreferences("bubbleInfo", 0).getInt("download", 0));
		// The empty-list layout stays hidden while a row exists and is shown again after the
		// delete.
		assertEquals(View.GONE, mgr.findViewById(R.id.onAppLayout).getVisibility());
		ListView rows = (ListView) mgr.findViewById(R.id.lv_downloading);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("安装", ((TextView) row.findViewById(R.id.tv_download)).getText().toString());
		Thread.sleep(1100);
		row.findViewById(R.id.tv_delete).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("删除任务", ((TextView) confirm.findViewById(R.id.titleText)).getText().toString());
		// Confirming the dialog removes the task and deletes its file.
		confirm.findViewById(R.id.rightBtn).performClick();
		pump();
		assertFalse(new File(entry.getFilePath()).exists());
		assertTrue(DataChanger.getInstance().getDownloadingEntrys().isEmpty());
		assertEquals(View.VISIBLE, mgr.findViewById(R.id.onAppLayout).getVisibility());
		// The database row is removed asynchronously, so it is polled.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return FinalDb.create(app, DownloadConstants.KEY_DOWNLOAD_DB_NAME).findAll(DownloadEntry.class).isEmpty();
			}
		});
	}

	@Test
	public void installAndRemovalBroadcastsSetTheStatusAndDeleteRemovesAnEntryWhoseAppIsGone() throws Exception {
		// Added straight through DownloadManager rather than from a screen. product(3) points at
		// app3.
		DownloadManager.getInstace().add(F.getEntry(product(3)));
		final String pkg = "com.market.demo.app3";
		waitStatus(pkg, DownloadStatus.DONE);
		DownloadEntry entry = DataChanger.getInstance().getDownloadingEntrys().get(pkg);
		// The added broadcast moves the finished entry to INSTALL, and the server then receives a
		// record ending in ":3".
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		pump();
		assertEquals(DownloadStatus.INSTALL, entry.getStatus());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.downloadRecords.contains(pkg + ":3");
			}
		});
		// installed: the delete button uninstalls, and the removal keeps the file
		PackageInfo installed = new PackageInfo();
		installed.packageName = pkg;
		// Once the package manager holds the package, delete starts the system uninstall activity
		// instead of deleting the task.
		shadowOf(app.getPackageManager()).installPackage(installed);
		deleteRow();
		assertEquals(Intent.ACTION_DELETE, shadowOf(app).getNextStartedActivity().getAction());
		shadowOf(app.getPackageManager()).deletePackage(pkg);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
		pump();
		// The removal broadcast sets the entry back to DONE and leaves the file in place.
		assertEquals(DownloadStatus.DONE, entry.getStatus());
		assertTrue(new File(entry.getFilePath()).exists());

		// marked installed while the app is gone: the dialog deletes the task
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		// The entry is marked INSTALL again while the package manager no longer holds the package,
		// so delete shows the confirm dialog, and confirming removes both the task and the file.
		pump();
		Thread.sleep(1100);
		deleteRow();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("删除任务", ((TextView) dialog.findViewById(R.id.titleText)).getText().toString());
		dialog.findViewById(R.id.rightBtn).performClick();
		pump();
		assertFalse(DataChanger.getInstance().checkDownload(pkg));
		assertFalse(new File(entry.getFilePath()).exists());
	}

	/** Taps the delete button of the download manager's first row. */
	private void deleteRow() {
		Activity_DownloadMgr mgr = Robolectric.buildActivity(Activity_DownloadMgr.class).setup().get();
		ListView rows = (ListView) mgr.findViewById(R.id.lv_downloading);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_delete).performClick();
	}

	@Test
	public void aPauseMadeWhileWorkersWaitForTheirAnswerStaysAndResumeCompletesTheFiles() throws Exception {
		// three downloads of five workers each: more connections than the stand-in answers at once
		server.throttleMillis = 3000;
		for (int i = 6; i <= 8; i++) {
			homeRow(i).findViewById(R.id.tv_download).performClick();
		}
		// Three downloads start. After more than a second, the same rows are tapped again to pause
		// them while their workers are still waiting for answers.
		pump();
		Thread.sleep(1100);
		for (int i = 6; i <= 8; i++) {
			homeRow(i).findViewById(R.id.tv_download).performClick();
		}
		pump();
		// Lifting the throttle lets the waiting workers receive answers, and the pause made
		// earlier must still hold.
		server.throttleMillis = 0;
		for (int i = 7; i <= 9; i++) {
			waitStatus("com.market.demo.app" + i, DownloadStatus.PAUSE);
		}
		Thread.sleep(1100);
		// A third tap resumes each download, and every file must then match the served bytes.
		for (int i = 6; i <= 8; i++) {
			homeRow(i).findViewById(R.id.tv_download).performClick();
		}
		for (int i = 7; i <= 9; i++) {
			waitStatus("com.market.demo.app" + i, DownloadStatus.DONE);
			assertServedBytes(DataChanger.getInstance().getDownloadingEntrys().get("com.market.demo.app" + i));
		}
	}

	@Test
	public void leavingWithBackTwicePausesDownloadsOnlyWithoutBackgroundDownload() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		server.throttleMillis = 1000;
		homeRow(6).findViewById(R.id.tv_download).performClick();
		pump();
		// Two back presses finish the home tab. With switch_1 still on, app7 keeps downloading to
		// DONE.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
		server.throttleMillis = 0;
		waitStatus("com.market.demo.app7", DownloadStatus.DONE);

		((Switch) Robolectric.buildActivity(Activity_Setting.class).setup().get().findViewById(R.id.switch_1)).setChecked(false);
		home = Robolectric.buildActivity(Activity_HomeTab.class).setup().get();
		settle();
		server.throttleMillis = 1000;
		homeRow(7).findViewById(R.id.tv_download).performClick();
		pump();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		waitStatus("com.market.demo.app8", DownloadStatus.PAUSE);
	}

	@Test
	public void videoPlaysInThePlayerOrOffersItsDownloadOnce() {
		// Product 12's button needs the player package. Without it installed, a dialog offers to
		// download that player.
		Activity_ProductDetail act = detail("12");
		act.findViewById(R.id.proBtn).performClick();
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		offer.findViewById(R.id.leftBtn).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return DataChanger.getInstance().checkDownload("com.Elysium.Cinema");
			}
		});
		// The first offer adds the player's task. A second offer shows a different toast and adds
		// nothing, because the task already exists.
		assertEquals("极乐影院已添加到任务列表", ShadowToast.getTextOfLatestToast());
		act.findViewById(R.id.proBtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.leftBtn).performClick();
		assertEquals("极乐影院已在下载列表中", ShadowToast.getTextOfLatestToast());

		PackageInfo player = new PackageInfo();
		player.packageName = "com.Elysium.Cinema";
		shadowOf(app.getPackageManager()).installPackage(player);
		act.findViewById(R.id.proBtn).performClick();
		// With the player installed, the button starts the player on the product's video URL.
		Intent play = shadowOf(act).getNextStartedActivity();
		assertEquals("com.Elysium.Cinema", play.getPackage());
		assertEquals("http://127.0.0.1:18090/video/12.mp4", play.getDataString());
	}

	@Test
	public void aNewProcessRestoresEntriesFromSQLite() throws Exception {
		// Entries are saved through the current DataChanger. restart then drops that instance, and
		// the new one reads the database.
		DataChanger old = DataChanger.getInstance();
		// versions as served, so the home list marks no update (V.initView sets 9 on older ones)
		Product p13 = product(13);
		p13.setVersion_code(2);
		DownloadEntry running = F.getEntry(p13);
		running.setStatus(DownloadStatus.DOWNLOADING);
		DownloadEntry installed = F.getEntry(product(3));
		installed.setStatus(DownloadStatus.INSTALL);
		DownloadEntry gone = F.getEntry(product(2));
		gone.setStatus(DownloadStatus.INSTALL);
		for (DownloadEntry e : new DownloadEntry[] { running, installed, gone }) {
			old.add(e);
		}
		// Only app3 gets a file. After restart, an INSTALL entry whose app is not installed
		// becomes DONE if its file exists and is dropped if it does not, while the DOWNLOADING
		// entry resumes and completes.
		Files.write(new File(installed.getFilePath()).toPath(), new byte[] { 1 });
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return FinalDb.create(app, DownloadConstants.KEY_DOWNLOAD_DB_NAME).findAll(DownloadEntry.class).size() == 3;
			}
		});

		restart();
		waitStatus("com.market.demo.app13", DownloadStatus.DONE);
		assertServedBytes(DataChanger.getInstance().getDownloadingEntrys().get("com.market.demo.app13"));
		assertEquals(DownloadStatus.DONE, DataChanger.getInstance().getDownloadingEntrys().get("com.market.demo.app3").getStatus());
		assertFalse(DataChanger.getInstance().checkDownload("com.market.demo.app2"));
		Activity_DownloadMgr mgr = Robolectric.buildActivity(Activity_DownloadMgr.class).setup().get();
		ListView rows = (ListView) mgr.findViewById(R.id.lv_downloading);
		// Two rows remain, app13 and app3, and the second row shows the install label.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("安装", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_download)).getText().toString());
	}

	@Test
	public void anUpdateDownloadsTheNewVersionAndDeletingItReturnsToTheInstalledOne() throws Exception {
		// A version 1 entry marked INSTALL makes home row 4, app5, offer an update, since the
		// served version is newer.
		DownloadEntry installed = F.getEntry(product(5));
		installed.setStatus(DownloadStatus.INSTALL);
		DataChanger.getInstance().add(installed);
		View row = homeRow(4);
		assertEquals("更新", ((TextView) row.findViewById(R.id.tv_download)).getText().toString());
		Activity_DownloadMgr mgr = Robolectric.buildActivity(Activity_DownloadMgr.class).setup().get();
		server.throttleMillis = 3000;
		row.findViewById(R.id.tv_download).performClick();
		pump();
		// Tapping update rewrites the same entry with the served URL and version 3 and starts
		// downloading.
		assertEquals("http://127.0.0.1:18090/apk/com.market.demo.app5.apk", installed.getUrl());
		assertEquals(3f, installed.getVersion(), 0f);
		assertEquals(DownloadStatus.DOWNLOADING, installed.getStatus());

		Thread.sleep(1100);
		ListView rows = (ListView) mgr.findViewById(R.id.lv_downloading);
		// Deleting the running update stops it and puts version 1 back on the entry.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.rightBtn).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				pump();
				return DataChanger.getInstance().getDownloadingTasks().get("com.market.demo.app5") == null;
			}
		});
		assertEquals(1f, installed.getVersion(), 0f);
		// installed again; a redraw of the home list marks it as an update (9) once more
		assertTrue(installed.getStatus() == DownloadStatus.INSTALL || installed.getStatus() == DownloadStatus.UPDATE);

		server.throttleMillis = 0;
		Thread.sleep(1100);
		homeRow(4).findViewById(R.id.tv_download).performClick();
		waitStatus("com.market.demo.app5", DownloadStatus.DONE);
		// A later tap downloads the update again, and the file name ends with the new version.
		assertTrue(installed.getFilePath().endsWith("_3.0.apk"));
		assertServedBytes(installed);
	}

	@Test
	public void settingsSurviveARestartAndExitWithoutBackgroundDownloadPauses() throws Exception {
		// Both switches are saved and must read back unchanged after a restart.
		Activity_Setting settings = Robolectric.buildActivity(Activity_Setting.class).setup().get();
		((Switch) settings.findViewById(R.id.switch_1)).setChecked(false);
		((Switch) settings.findViewById(R.id.switch_2)).setChecked(false);
		restart();
		settings = Robolectric.buildActivity(Activity_Setting.class).setup().get();
		assertFalse(((Switch) settings.findViewById(R.id.switch_1)).isChecked());
		assertFalse(((Switch) settings.findViewById(R.id.switch_2)).isChecked());

		server.throttleMillis = 1500;
		for (int i = 6; i <= 9; i++) {
			homeRow(i).findViewById(R.id.tv_download).performClick();
		}
		pump();
		// A forced update answer built by hand and handed to the home tab as action 7. Its
		// dialog's negative button finishes the home tab.
		UpdateInfo forced = new UpdateInfo();
		forced.setUpdate_level(2);
		forced.setVersion_name("0.1.24");
		forced.setDescription("");
		forced.setRaffle_id(app.getSharedPreferences("RAFFLE", 0).getString("raffle_id", ""));
		home.onSuccess(7, forced);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		// With background download off, exiting pauses every entry.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (DownloadEntry e : DataChanger.getInstance().getDownloadingEntrys().values()) {
					if (e.getStatus() != DownloadStatus.PAUSE) return false;
				}
				return true;
			}
		});
		server.throttleMillis = 0;
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				pump();
				return DataChanger.getInstance().getDownloadingTasks().isEmpty();
			}
		});
		// The exit starts no activity.
		assertEquals(0, shadowOf(app).getNextStartedActivity() == null ? 0 : 1);
	}

	/** Counts what DownloadManager.download's single-file task reports. */
	private static class Calls implements DownloadManager.DownloadLisner {
		/**
		 * Each callback only increments its counter, so tests can wait on the counts.
		 */
		int loading, failures, successes;

		public void onLoading(DownloadEntry entry) {
			loading++;
		}

		public void onFailure(DownloadEntry entry) {
			failures++;
		}

		public void onSuccess(DownloadEntry entry) {
			successes++;
		}
	}

	/**
	 * Starts a single-file download and waits for the first success or failure, then settles so
	 * the workers' requests end before the next step.
	 */
	private static Calls single(final DownloadEntry entry, final boolean success) {
		final Calls calls = new Calls();
		DownloadManager.getInstace().download(entry, calls);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return success ? calls.successes > 0 : calls.failures > 0;
			}
		});
		settle();
		return calls;
	}

	@Test
	public void singleFileDownloadResumesSkipsDoneRangesAndReportsPauseAndRefusalAsFailure() throws Exception {
		// resumed: block 1 written whole, block 2 all but its last byte
		DownloadEntry resumed = F.getEntry(product(11));
		// For app11, size = 20000 + 87109 = 107109 and block = 107109 / 5 = 21421 by integer
		// division, so the part written is 2 * 21421 - 1 = 42841 bytes.
		long size = 20000 + 11 * 7919, block = size / 5;
		byte[] part = new byte[(int) (2 * block - 1)];
		for (int i = 0; i < part.length; i++) {
			part[i] = MarketServer.fileByte("apk/com.market.demo.app11.apk", i);
		}
		Files.write(new File(resumed.getFilePath()).toPath(), part);
		resumed.setSize(size);
		// The thread ranges record bytes done per block: block 1 is full and block 2 is one byte
		// short, so only what is missing is fetched.
		resumed.setThreadRange(1, (int) block);
		resumed.setThreadRange(2, (int) block - 1);
		assertEquals(0, single(resumed, true).failures);
		assertServedBytes(resumed);

		// paused through the download manager while its workers run
		server.throttleMillis = 500;
		final Calls calls = new Calls();
		final DownloadEntry paused = F.getEntry(product(13));
		DownloadManager.getInstace().download(paused, calls);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return calls.loading > 0;
			}
		});
		// A pause while the workers run is reported through onFailure and leaves the entry at
		// PAUSE with progress below 100.
		DownloadManager.getInstace().pause(paused);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				pump();
				return calls.failures > 0 && paused.getStatus() == DownloadStatus.PAUSE;
			}
		});
		server.throttleMillis = 0;
		settle();
		assertEquals(0, calls.successes);
		assertTrue(paused.getProgress() < 100);

		// refused: once at the size probe, once by the workers of a known size
		Product missing = product(99);
		// Product 99 is refused at the size probe, so only failure is reported.
		assertEquals(0, single(F.getEntry(missing), false).successes);
		DownloadEntry known = F.getEntry(missing);
		// With the size already set, the workers make the requests themselves and meet the
		// refusal.
		known.setSize(1000);
		assertEquals(0, single(known, false).successes);
	}
}
