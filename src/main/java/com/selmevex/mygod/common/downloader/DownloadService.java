/*
 * Runs downloads on behalf of DownloadManager. onStartCommand reads an action code and a package
 * name, looks the entry up in DataChanger and adds, pauses, resumes, deletes, updates or recovers
 * it. Messages to mHandler carry a status code and the package name. Progress reaches observers at
 * a throttled rate, while pause, delete and done free a slot and start the next waiting entry. Add
 * starts entries only up to MAX_DOWNLOAD_TASK_SIZE, and the rest wait. A package broadcast
 * receiver, registered in onCreate and removed in onDestroy, updates entries as apps are
 * installed, replaced or removed.
 */
package com.selmevex.mygod.common.downloader;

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
	/**
	 * Time of the last throttled progress notice, shared by all entries; starting at 0 lets the
	 * first DOWNLOADING message through.
	 */
	private long lasthTime;
	/**
	 * Created without a looper argument, so it runs on the thread that builds the service; each
	 * case looks the entry up by the package name in msg.obj.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DownloadEntry obj = DataChanger.getInstance()
					.getDownloadingEntrys().get(msg.obj);
			long dstTime;
			switch (msg.what) {
			case DownloadStatus.DOWNLOADING:
				thisTime = System.currentTimeMillis();
				dstTime = thisTime - lasthTime;
				// With several downloads, one entry's notice can hold back another's within the
				// same interval, because the clock is shared.
				if (dstTime >= DownloadConstants.NOTIFYOBSERVERS_TIMES){
					DataChanger.getInstance().updateProgress(obj);
					lasthTime = thisTime;
					obj.canClick = true;
				}
				break;
			case DownloadStatus.PAUSE:
				checkNext(obj);// 查看下个下载任务
				obj.canClick = true;
				DataChanger.getInstance().pause(obj);
				break;
			case DownloadStatus.DELETE:
				checkNext(obj);// 查看下个下载任务
				DataChanger.getInstance().delete(obj);
				break;
			case DownloadStatus.DONE:
				checkNext(obj);// 查看下个下载任务
				// The counters are cleared before updateProgress, so observers get the entry with
				// zero progress and size. The apk is installed only when the installBackground
				// setting is on.
				obj.clearSpeed();
				obj.clearThreadRecord();
				DataChanger.getInstance().updateProgress(obj);
				F.refreshDownloadRecord(obj.getPackagename(), ThreadAddDownloadRecord.DOWNLOAD_SUCCESS);
				if (DownloadManager.getInstace().installBackground){
					Utils.installApk(DownloadService.this.getApplicationContext(), new File(obj.getFilePath()));
				}
				
				break;
			default:
				break;
			}
		}
	};
	private String TAG="DownloadService-";
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private BroadcastReceiver mInstallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			// getData() holds a package URI whose scheme-specific part is the bare package name,
			// the same key DataChanger uses.
			String packageName = intent.getData().getSchemeSpecificPart();
			boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			DownloadEntry obj = DataChanger.getInstance()
					.getDownloadingEntrys()
					.get(packageName);
			// Packages not tracked as downloads are ignored.
			if (obj == null){
					return;
			}
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				obj.setStatus(DownloadStatus.INSTALL);
				DataChanger.getInstance().updateToDB(obj);
				F.refreshDownloadRecord(obj.getPackagename(), ThreadAddDownloadRecord.INSTALL_SUCCESS);
				F.v(TAG,"ACTION_PACKAGE_ADDED");
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				// Uninstalled with "delete the file too" checked: file and entry go, as a delete does.
				if (obj.canDelFile) {
					deleteDownload(obj);
					return;
				}
				// Otherwise the apk stays and the entry goes back to the downloaded state.
				obj.setStatus(DownloadStatus.DONE);
				DataChanger.getInstance().updateToDB(obj);
				
				F.v(TAG,"ACTION_PACKAGE_REMOVED");
			} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
				obj.setStatus(DownloadStatus.INSTALL);
				DataChanger.getInstance().updateToDB(obj);
				F.refreshDownloadRecord(obj.getPackagename(), ThreadAddDownloadRecord.INSTALL_SUCCESS);
				F.v(TAG,"ACTION_PACKAGE_REPLACED");
			}
			// Reached for every action except the delete branch above, so observers see the new
			// status.
			DataChanger.getInstance().updateProgress(obj);
		}
	};

	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addDataScheme("package");// 必须要有此行，否则无法收到广播
		
		registerReceiver(mInstallReceiver, filter);
	}
	private void unregisterReceiver() {
		unregisterReceiver(mInstallReceiver);
	}

	private long thisTime;
	@Override
	public void onCreate() {
		super.onCreate();
		thisTime = System.currentTimeMillis();
		registerReceivers();
	}

	/**
	 * Starts a new task for each entry still marked DOWNLOADING, without checking the task limit;
	 * waiting and paused entries stay as they are.
	 */
	private void recoverDownload(){
		LinkedHashMap<String, DownloadEntry> mDownloadEntrys = DataChanger
		.getInstance().getDownloadingEntrys();
		Iterator<String> iter = mDownloadEntrys.keySet()
				.iterator();
		DownloadEntry entry;
		while (iter.hasNext()) {
			entry = mDownloadEntrys.get(iter.next());
			if (entry.getStatus() == DownloadStatus.DOWNLOADING) {
				startDownload(entry);
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted service can receive a null intent, and such calls do nothing.
		if (intent != null && intent.getExtras() != null) {
			int action = intent.getIntExtra(DownloadConstants.KEY_DOWNLOAD_ACTION, 0);
			// The entry is found by the package name that DownloadManager put in the intent; the
			// ADD branch dereferences it, so the entry must be present.
			DownloadEntry downloadEntry = DataChanger.getInstance()
					.getDownloadingEntrys()
					.get(intent.getStringExtra(DownloadConstants.KEY_DOWNLOAD_ENTRY));
			switch (action) {
			case DownloadStatus.ADD:
				addDownload(downloadEntry);
				F.out(TAG+"ADD");
				F.refreshDownloadRecord(downloadEntry.getPackagename(), ThreadAddDownloadRecord.CLICK_DOWNLOAD);
				break;
			case DownloadStatus.PAUSE:
				pauseDownload(downloadEntry);
				break;
			case DownloadStatus.RESUME:
				resumeDownload(downloadEntry);
				break;
			case DownloadStatus.DELETE:
				deleteDownload(downloadEntry);
				break;
			case DownloadStatus.UPDATE:
				updateDownload(downloadEntry);
				break;
			case DownloadConstants.RECOVER_DOWNLOAD:
				recoverDownload();
				break;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Same path as addDownload. While fewer than MAX_DOWNLOAD_TASK_SIZE entries are downloading,
	 * it starts the entry at once; otherwise it marks the entry WAITING for checkNext to pick up.
	 * The entry is then stored and observers are told.
	 */
	private synchronized void updateDownload(DownloadEntry downloadEntry) {
		if (DataChanger.getInstance().getDownloadingSize() >= DownloadConstants.MAX_DOWNLOAD_TASK_SIZE) {
			downloadEntry.setStatus(DownloadStatus.WAITING);
		} else {
			F.out("addDownload size="+DataChanger.getInstance().getDownloadingSize());
			startDownload(downloadEntry);
		}
		DataChanger.getInstance().add(downloadEntry);
		DataChanger.getInstance().notifyDataChanged(downloadEntry);
	}
	/**
	 * Also used by resume; see updateDownload for the capacity rule.
	 */
	private synchronized void addDownload(DownloadEntry downloadEntry) {
		if (DataChanger.getInstance().getDownloadingSize() >= DownloadConstants.MAX_DOWNLOAD_TASK_SIZE) {
			downloadEntry.setStatus(DownloadStatus.WAITING);
		} else {
			F.out("addDownload size="+DataChanger.getInstance().getDownloadingSize());
			startDownload(downloadEntry);
		}
		DataChanger.getInstance().add(downloadEntry);
		DataChanger.getInstance().notifyDataChanged(downloadEntry);
	}

	/**
	 * With a live task, only the status changes here, and the handler's PAUSE case frees the slot
	 * and starts the next waiting entry. A waiting entry has no task, so observers are updated at
	 * once.
	 */
	private synchronized void pauseDownload(DownloadEntry entry) {
		DownloadTask task = DataChanger.getInstance().getDownloadingTasks()
				.get(entry.getPackagename());
		entry.setStatus(DownloadStatus.PAUSE);
		
		if (task != null) {
			F.out(TAG+"pauseDownload pg="+entry.getPackagename());
		} else {
			DataChanger.getInstance().updateProgress(entry);
		}
	}

	private void resumeDownload(DownloadEntry entry) {
		addDownload(entry);
	}

	/**
	 * Works like pauseDownload. Without a task, the entry is removed from DataChanger at once;
	 * otherwise removal waits for the handler's DELETE case.
	 */
	private void deleteDownload(DownloadEntry entry) {
		DownloadTask task = DataChanger.getInstance().getDownloadingTasks()
				.get(entry.getPackagename());
		entry.setStatus(DownloadStatus.DELETE);
		if (task == null) {
			DataChanger.getInstance().delete(entry);
		}
	}

	/**
	 * The task is registered under the package name, so pauseDownload and deleteDownload can find
	 * it and checkNext can remove it.
	 */
	private void startDownload(DownloadEntry entry) {
		entry.setStatus(DownloadStatus.DOWNLOADING);
		DataChanger.getInstance().notifyDataChanged(entry);
		DownloadTask task = new DownloadTask(entry, mHandler);
		task.start();
		DataChanger.getInstance().addTask(entry.getPackagename(), task);
	}

	/**
	 * Drops the finished task and starts only the first WAITING entry in the map's order. For this
	 * LinkedHashMap that is insertion order, so waiting entries start in the order they were
	 * added.
	 */
	protected void checkNext(DownloadEntry obj) {
		obj.clearSpeed();
		DataChanger.getInstance().removeTask(obj.getPackagename());
		HashMap<String, DownloadEntry> entrys = DataChanger.getInstance()
				.getDownloadingEntrys();
		if (entrys !=null)
		for (Map.Entry<String, DownloadEntry> entry:entrys.entrySet()){
			if (entry.getValue().getStatus() == DownloadStatus.WAITING){
				startDownload(entry.getValue());
				break;
			}
		}
	}

}
