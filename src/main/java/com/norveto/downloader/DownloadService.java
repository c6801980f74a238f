/*
 * Runs downloads as a started Android service. Each start intent carries an action code under
 * "key_download_action" and a package name under "key_download_entry", which selects an entry
 * already held by the DataChanger singleton. Add, resume and update start a DownloadTask thread
 * while DataChanger reports fewer than three downloading; otherwise they mark the entry WAITING.
 * Pause and delete only change the entry status, which the running task's threads act on. Every
 * task reports back through mHandler with DownloadStatus codes, and a finished, paused or deleted
 * task frees its slot for the next waiting entry.
 */
package com.norveto.downloader;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.thread.ThreadAddDownloadRecord;
import com.selmevex.mygod.common.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadService extends Service {

	private String TAG = "DownloadService-";
	/**
	 * Time of the last pushed progress refresh. It starts at 0, so the first DOWNLOADING message
	 * always refreshes. After that, a refresh happens only once 1000 ms have passed: after a
	 * refresh at T, messages at T+400 and T+1100 give one more refresh, at T+1100.
	 */
	private long lasthTime;
	private long thisTime;

	/**
	 * Returning null means clients can start this service but cannot bind to it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void registerReceivers() {
		IntentFilter appFilter = new IntentFilter();
		appFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		appFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		appFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts only match with the "package" data scheme, and the package name
		// arrives as the data URI's scheme-specific part.
		appFilter.addDataScheme("package");
		registerReceiver(mInstallReceiver, appFilter);
	}

	private void unregisterReceiver() {
		unregisterReceiver(mInstallReceiver);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		thisTime = System.currentTimeMillis();
		registerReceivers();
	}

	/**
	 * 恢复之前的 下载
	 */
	private void recoverDownload() {
		// Restarts each entry whose status is still DOWNLOADING. It is reached through action
		// value 100 and does not apply the three-download limit used by addDownload.
		LinkedHashMap<String, DownloadEntry> mDownloadEntrys = DataChanger.getInstance().getDownloadingEntrys();
		Iterator<String> iter = mDownloadEntrys.keySet().iterator();
		for (; iter.hasNext();) {
			DownloadEntry entry = mDownloadEntrys.get(iter.next());
			if (entry.getStatus() == DownloadStatus.DOWNLOADING) {
				startDownload(entry);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	};

	/**
	 * Entries are keyed by package name, so only packages with a download entry are affected.
	 * Added or replaced sets INSTALL and records an install success; removed sets DONE. On an app
	 * update the platform sends removed, added, then replaced, so the entry ends as INSTALL. Each
	 * change is saved, then pushed through updateProgress.
	 */
	private BroadcastReceiver mInstallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String packageName = intent.getData().getSchemeSpecificPart();
			boolean isRelacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			DownloadEntry entry = DataChanger.getInstance().getDownloadingEntrys().get(packageName);
			if (entry != null) {
				if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
					entry.setStatus(DownloadStatus.INSTALL);
					DataChanger.getInstance().updateToDB(entry);
					F.refreshDownloadRecord(entry.getPackagename(), ThreadAddDownloadRecord.INSTALL_SUCCESS);
					F.v(TAG, "ACTION_PACKAGE_ADDED");
				} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
					entry.setStatus(DownloadStatus.DONE);
					DataChanger.getInstance().updateToDB(entry);
					F.v(TAG, "ACTION_PACKAGE_REMOVED");
				} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
					entry.setStatus(DownloadStatus.INSTALL);
					DataChanger.getInstance().updateToDB(entry);
					F.refreshDownloadRecord(entry.getPackagename(), ThreadAddDownloadRecord.INSTALL_SUCCESS);
					F.v(TAG, "ACTION_PACKAGE_REPLACED");
				}
				DataChanger.getInstance().updateProgress(entry);
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Intents without extras are ignored. The named entry must already be in DataChanger's map
		// before the intent is sent. A missing action reads as 0 and falls to default.
		if (intent != null && intent.getExtras() != null) {
			int status = intent.getIntExtra("key_download_action", 0);
			DownloadEntry entry = DataChanger.getInstance().getDownloadingEntrys()
				.get(intent.getStringExtra("key_download_entry"));
			switch (status) {
			case DownloadStatus.ADD:
				addDownload(entry);
				F.out(TAG + "ADD");
				F.refreshDownloadRecord(entry.getPackagename(), ThreadAddDownloadRecord.CLICK_DOWNLOAD);
				break;
			case DownloadStatus.RESUME:
				resumeDownload(entry);
				break;
			case DownloadStatus.PAUSE:
				pauseDownload(entry);
				break;
			case DownloadStatus.DELETE:
				deleteDownload(entry);
				break;
			case DownloadStatus.UPDATE:
				updateDownload(entry);
				break;
			// Action value 100 is not a DownloadStatus constant; it restarts entries left in
			// DOWNLOADING.
			case 100:
				recoverDownload();
				break;
			default:
				break;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 更新
	 * @param entry
	 */
	private synchronized void updateDownload(DownloadEntry entry) {
		// Uses the same three-slot rule as addDownload. Either way, the entry is then stored and
		// listeners are notified.
		if (DataChanger.getInstance().getDownloadingSize() >= 3) {
			entry.setStatus(DownloadStatus.WAITING);
		} else {
			F.out("addDownload size=" + DataChanger.getInstance().getDownloadingSize());
			startDownload(entry);
		}
		DataChanger.getInstance().add(entry);
		DataChanger.getInstance().notifyDataChanged(entry);
	}

	/**
	 * 添加
	 * @param entry
	 */
	private synchronized void addDownload(DownloadEntry entry) {
		// At most three downloads run at once. With 0 to 2 downloading, the entry starts now; at 3
		// it becomes WAITING until checkNext starts it after another task ends.
		if (DataChanger.getInstance().getDownloadingSize() >= 3) {
			entry.setStatus(DownloadStatus.WAITING);
		} else {
			F.out("addDownload size=" + DataChanger.getInstance().getDownloadingSize());
			startDownload(entry);
		}
		DataChanger.getInstance().add(entry);
		DataChanger.getInstance().notifyDataChanged(entry);
	}

	/**
	 * 暂停
	 */
	private synchronized void pauseDownload(DownloadEntry entry) {
		// Only the status changes here. A running task's threads see PAUSE after their next chunk
		// and stop, and the task's PAUSE message then reaches mHandler. With no task registered,
		// no such message will come, so listeners are updated directly.
		DownloadTask task = DataChanger.getInstance().getDownloadingTasks().get(entry.getPackagename());
		entry.setStatus(DownloadStatus.PAUSE);
		if (task != null) {
			F.out(TAG + "pauseDownload pg=" + entry.getPackagename());
		} else {
			DataChanger.getInstance().updateProgress(entry);
		}
	}

	private void resumeDownload(DownloadEntry entry) {
		addDownload(entry);
	}

	private void deleteDownload(DownloadEntry entry) {
		// With a running task, removal waits for the task's final message, so mHandler deletes
		// only after its threads stop. With no task, the entry is deleted at once.
		DownloadTask task = DataChanger.getInstance().getDownloadingTasks().get(entry.getPackagename());
		entry.setStatus(DownloadStatus.DELETE);
		if (task == null) {
			DataChanger.getInstance().delete(entry);
		}
	}

	/**
	 * Created on the service's main thread, so task messages are handled there. msg.obj is the
	 * package name used to find the entry, and msg.what is a DownloadStatus code. Paused, deleted
	 * and done tasks free their slot through checkNext first. DONE also clears speed and thread
	 * records, logs success and passes the file to Utils.installApk.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			DownloadEntry entry = DataChanger.getInstance().getDownloadingEntrys()
				.get((String) msg.obj);
			int status = entry.getStatus();
			switch (msg.what) {
			case DownloadStatus.DOWNLOADING:
				thisTime = System.currentTimeMillis();
				if (thisTime - lasthTime >= 1000) {
					DataChanger.getInstance().updateProgress(entry);
					lasthTime = thisTime;
					entry.canClick=true;
				}
				break;
			case DownloadStatus.PAUSE:
				checkNext(entry);
				entry.canClick=true;
				DataChanger.getInstance().pause(entry);
				break;
			case DownloadStatus.DELETE:
				checkNext(entry);
				DataChanger.getInstance().delete(entry);
				break;
			case DownloadStatus.DONE:
				checkNext(entry);
				entry.clearSpeed();
				entry.clearThreadRecord();
				DataChanger.getInstance().updateProgress(entry);
				F.refreshDownloadRecord(entry.getPackagename(), ThreadAddDownloadRecord.DOWNLOAD_SUCCESS);
				Utils.installApk(getApplicationContext(), new File(entry.getFilePath()));
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Unregisters the ended task, then starts at most one WAITING entry, the first the map's
	 * iterator yields, which keeps the number of running tasks steady.
	 */
	protected void checkNext(DownloadEntry obj) {
		obj.clearSpeed();
		DataChanger.getInstance().removeTask(obj.getPackagename());
		HashMap<String, DownloadEntry> entrys = DataChanger.getInstance().getDownloadingEntrys();
		if (entrys != null) {
			for (Iterator<Map.Entry<String, DownloadEntry>> iterator = entrys.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, DownloadEntry> entry = iterator.next();
				if (entry.getValue().getStatus() == DownloadStatus.WAITING) {
					startDownload(entry.getValue());
					break;
				}
			}
		}
	}

	/**
	 * The status is set and listeners notified before the thread starts. The task is registered
	 * under the package name so pause and delete can find it.
	 */
	private void startDownload(DownloadEntry entry) {
		entry.setStatus(DownloadStatus.DOWNLOADING);
		DataChanger.getInstance().notifyDataChanged(entry);
		DownloadTask task = new DownloadTask(entry, mHandler);
		task.start();
		DataChanger.getInstance().addTask(entry.getPackagename(), task);
	}
}
