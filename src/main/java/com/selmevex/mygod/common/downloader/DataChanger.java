/*
 * Keeps the downloader's shared state and broadcasts its changes. That state is a map of
 * DownloadEntry by package name in insertion order, a map of running DownloadTask objects, and a
 * FinalDb table that mirrors the entries. initData must run first, because it opens the database
 * and the image loader that later calls use. It then fills the map on a background thread, adds
 * installed apps whose label matches, and starts DownloadService to recover downloads. add,
 * updateProgress, pause and delete write the table on new threads and pass the changed entry to
 * Observers such as DataWatcher.
 */
package com.selmevex.mygod.common.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.selmevex.mygod.common.api.F;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

public class DataChanger extends Observable {

	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	public static DataChanger _instance;
	public FinalBitmap fb;
	/**
	 * Rows read from the table in initData; the first one is also the entry sent with the startup
	 * notification.
	 */
	private List<DownloadEntry> list;
	private FinalDb finalDB;

	/**
	 * Insertion order is what gives getDownloadEntry its positions. Only the first entry stored
	 * for a package is kept.
	 */
	private LinkedHashMap<String, DownloadEntry> mDownloadEntrys = new LinkedHashMap<String, DownloadEntry>();
	private HashMap<String, DownloadTask> mDownloadTasks = new HashMap<String, DownloadTask>();
	private List<String> downloadlingList = new ArrayList<String>();//下载中列表
	private List<String> downloadedList = new ArrayList<String>();//下载完成的列表
	private HashMap<String, DownloadEntry> mUpdateEntrys = new HashMap<String, DownloadEntry>();//更新的列表

	/**
	 * Each installed package's label is passed to addJLWG. The returned list is not used by
	 * initData.
	 */
	private List<PackageInfo> getAppList(Context context) {
		PackageManager pManager = context.getPackageManager();
		// 获取手机内所有应用
		List<PackageInfo> packlist = pManager.getInstalledPackages(0);
		for (int j = 0; j < packlist.size(); j++) {
			PackageInfo pak = packlist.get(j);
			String strname = pManager.getApplicationLabel(pak.applicationInfo).toString();
			addJLWG(strname, pak);
		}
		return packlist;
	}
	/**
	 * 添加极乐影院和极乐王国到下载管理器中
	 */
	private void addJLWG(String strname,PackageInfo pak){
		if (strname.contains("极乐王国")||strname.contains("极乐影院")) {
			DownloadEntry detail = new DownloadEntry();
			detail.setName(strname);
			detail.setPackagename(pak.packageName);
			detail.setVersion(pak.versionCode);
			detail.setIconUrl(getJLIcon(strname));
			detail.setStatus(DownloadStatus.INSTALL);//设置已安装状态
			// An entry already restored from the table keeps its own status and file path; the
			// installed-app scan never overwrites it.
			if (mDownloadEntrys.get(pak.packageName) == null) {
				mDownloadEntrys.put(pak.packageName, detail);
			}
			
		}
	}
	
	/**
	 * Picks a fixed icon URL using the same label test as addJLWG; returns an empty string when
	 * neither label matches.
	 */
	private String getJLIcon(String strname){
		String iconUrl="";
		if (strname.contains("极乐王国")) {
			iconUrl="http://res.example:4538/icon/kingdom.png";
		}else if (strname.contains("极乐影院")){
			iconUrl="http://res.example:4538/icon/cinema.png";
		}
		
		return iconUrl;
	}
	
	/**
	 * Skips position keys and returns the next one; position 2 returns the third entry added.
	 * position must be below the map size, or the final next() throws NoSuchElementException.
	 */
	public synchronized DownloadEntry getDownloadEntry(int position){
		Iterator<String> iter = mDownloadEntrys.keySet().iterator();
		for (int i = 0; i < position; i++) {
			if(iter.hasNext()){
				iter.next();
			}
		}
		F.out("getDownloadEntry position="+position);
		return this.mDownloadEntrys.get(iter.next());
	}

	private void checkInstallAppForPackagename(List<PackageInfo> appList,DownloadEntry entry){//检查APP是否已经安装
		// Only entries marked installed are re-checked; one whose package is absent from appList
		// drops back to DONE so it offers install again.
		if (entry.getStatus() == DownloadStatus.INSTALL) {
			boolean isInstall = false;
			for (int j = 0; j < appList.size(); j++) {
				PackageInfo pak = appList.get(j);
				if (pak.packageName.equals(entry.getPackagename())) {
					isInstall = true;
					break;
				}
			}
			if(isInstall){
				F.out("checkInstallAppForPackagename ok");
				entry.setStatus(DownloadStatus.INSTALL);
			}else{
				entry.setStatus(DownloadStatus.DONE);//未安装
			}
		}
	}
	
	private boolean checkApkExist(Context context, String packageName) {//判断apk是否安装
	    if (packageName == null || "".equals(packageName))
	      return false;
	    try {
	      // GET_UNINSTALLED_PACKAGES also finds packages that were uninstalled but kept their
	      // data. NameNotFoundException means the package is unknown.
	      context.getPackageManager().getApplicationInfo(packageName,
	              PackageManager.GET_UNINSTALLED_PACKAGES);
	      return true;
	    } catch (PackageManager.NameNotFoundException e) {
	      return false;
	    }
	}
	private void initDownloadList(List<DownloadEntry> list, Context context) {
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				DownloadEntry entry = list.get(i);
				// An installed entry whose app is gone is deleted from the table and skipped when
				// its file is also missing. When the file still exists, the entry is marked DONE
				// and saved, so it can be installed again.
				if (entry.getStatus() == DownloadStatus.INSTALL) {
					if (!F.checkApkExist(context,entry.getPackagename())) {
						if(!new File(entry.getFilePath()).exists()){
							deleteToDB(entry);
							
							continue;
						}else{
							entry.setStatus(DownloadStatus.DONE);//未安装
							savaToDB(entry);
						}
						
					}
				} 
					// Every entry that was not skipped reaches the map, whatever its status.
					addDownloadEntrys(entry);
				
			}
		}

	}

	public void initData(final Context context) {
		// The table and the image loader are created on the caller's thread, and findAll reads all
		// rows synchronously before the worker thread starts.
		finalDB = FinalDb.create(context, DownloadConstants.KEY_DOWNLOAD_DB_NAME);
		fb = FinalBitmap.create(context);
		list = finalDB.findAll(DownloadEntry.class);

		new Thread() {
			@Override
			public void run() {
				// The map is filled under the lock that the methods reading or adding to it take.
				synchronized (DataChanger.this) {
					initDownloadList(list, context);
					getAppList(context);
				}
				// The service is started only after the map is filled, so recovery sees the
				// restored entries.
				Intent intent = new Intent(context, DownloadService.class);
				intent.putExtra(DownloadConstants.KEY_DOWNLOAD_ACTION, DownloadConstants.RECOVER_DOWNLOAD);//续传
				context.startService(intent);
				// Observers are told once, with the first stored entry, and only when the table
				// had rows.
				if (list.size() > 0)
					notifyDataChanged(list.get(0));

				F.out("initData---"+list.size());
			}
		}.start();
	}
	
	public List<String> getDownLoadingList() {
		return downloadlingList;
	}
	
	public List<String> getDownLoadedList() {
		return downloadedList;
	}
	
	public HashMap<String, DownloadEntry> getUpdateList() {
		return mUpdateEntrys;
	}

	public static DataChanger getInstance() {
		if (_instance == null) {
			_instance = new DataChanger();
		}
		return _instance;
	}

	public synchronized void notifyDataChanged(DownloadEntry item) {
		// setChanged is required because Observable.notifyObservers does nothing unless the
		// changed flag is set; the flag is cleared again after observers run.
		setChanged();
		F.out("notifyDataChanged---------");
		notifyObservers(item);
	}
	
	public HashMap<String, DownloadTask> getDownloadingTasks() {
		return mDownloadTasks;
	}

	public LinkedHashMap<String, DownloadEntry> getDownloadingEntrys() {
		return mDownloadEntrys;
	}

	public synchronized boolean checkDownload(String packageName) {//检查是否已经在下载列表中
		return mDownloadEntrys.get(packageName) != null;
	}

	public void add(DownloadEntry entry) {//添加到下载列表并保存于数据表中
		addDownloadEntrys(entry);
		savaToDB(entry);
	}
	
	public void addToQueue(DownloadEntry entry) {//添加到队列中
		addDownloadEntrys(entry);
	}

	private synchronized void addDownloadEntrys(DownloadEntry entry) {
		// The first entry wins; adding another object for the same package leaves the stored one
		// in place.
		if (mDownloadEntrys.get(entry.getPackagename()) == null) {
			mDownloadEntrys.put(entry.getPackagename(), entry);
		}
		
	}
	
	private void addDownload(DownloadEntry entry) {
		// Any status below DONE counts as unfinished and is listed as downloading, but only while
		// the package is absent from the map. A status of DONE or above moves the package from the
		// downloading list to the downloaded list.
		if (entry.getStatus() < DownloadStatus.DONE && mDownloadEntrys.get(entry.getPackagename()) == null) {
			addDownloading(entry);
		}else if(entry.getStatus() >= DownloadStatus.DONE){
			downloadlingList.remove(entry.getPackagename());
			addDownloaded(entry);
		}
	}
	
	private void addDownloading(DownloadEntry entry) {
		boolean state = true;
		// Linear scan so each list holds a package name at most once.
		for ( int i = 0; i < downloadlingList.size(); i++) {
			String str =  downloadlingList.get(i);
			if (str.equals(entry.getPackagename())) {
				state = false;
				break;
			}
		}
		if(state){
			downloadlingList.add(entry.getPackagename());
		}
	}
	
	private void addDownloaded(DownloadEntry entry) {
		boolean state = true;
		for ( int i = 0; i < downloadedList.size(); i++) {
			String str =  downloadedList.get(i);
			if (str.equals(entry.getPackagename())) {
				state = false;
				break;
			}
		}
		if(state){
			downloadedList.add(entry.getPackagename());
		}
		
	}

	/**
	 * Counts running tasks, not entries in the map.
	 */
	public int getDownloadingSize() {
		return mDownloadTasks.size();
	}

	public synchronized void updateProgress(DownloadEntry entry) {//更新数据库
		// addToQueue only inserts a missing entry, and updateToDB only changes an existing row;
		// neither replaces what is already stored.
		addToQueue(entry);
		updateToDB(entry);
		notifyDataChanged(entry);
	}

	public void removeTask(String id) {//移除正在下载的任务
		mDownloadTasks.remove(id);
	}

	public void addTask(String id, DownloadTask task) {//添加正在下载的任务
		mDownloadTasks.put(id, task);
	}

	public void pause(DownloadEntry entry) {
		addToQueue(entry);
		updateToDB(entry);
		notifyDataChanged(entry);
	}

	public void delete(DownloadEntry entry) {//删除下载任务
		// An entry with a previous version reverts to that installed version and keeps its map
		// slot and table row. Otherwise the file, the row and the map slot are all removed.
		if (entry.getLastVersion() >0f) {//存在lastVersion时恢复为已安装的旧版本
			entry.setVersion(entry.getLastVersion());//恢复旧版本号
			entry.setStatus(DownloadStatus.INSTALL);
			entry.clearThreadRecord();
			updateToDB(entry);
		}else{
			entry.deleteFile();
			deleteToDB(entry);
			synchronized (this) {
				mDownloadEntrys.remove(entry.getPackagename());
			}
		}
		notifyDataChanged(entry);
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles quotes so the value can sit inside a quoted SQL literal, e.g. a'b becomes a''b;
		// null becomes the text null.
		return value == null ? "null" : value.replace("'", "''");
	}

	public void savaToDB(final DownloadEntry entry) {
		new Thread() {
			@Override
			public void run() {
				// The package name doubles as the row id: an existing row is updated, and a new
				// one is inserted.
				DownloadEntry tmpEntry = finalDB.findById(entry.getPackagename(), DownloadEntry.class);
				if (tmpEntry != null) {
					finalDB.update(entry, "packagename='" + escapeSql(entry.getPackagename())+"'");
				} else {
					finalDB.save(entry);
				}
			}
		}.start();
	}

	public void updateToDB(final DownloadEntry entry) {
		 F.out("updateToDB");
		new Thread() {
			@Override
			public void run() {
				// A package with no row matches nothing in the where clause, so no row is written.
				finalDB.update(entry, "packagename='" + escapeSql(entry.getPackagename())+"'");
			}
		}.start();
	}

	public void deleteToDB(final DownloadEntry entry) {
		new Thread() {
			@Override
			public void run() {
				// The row is kept when a previous version exists, matching delete's revert branch.
				if(entry.getLastVersion() == 0f){
					finalDB.deleteByWhere(DownloadEntry.class, "packagename='" + escapeSql(entry.getPackagename())+"'");
				}
			}
		}.start();
	}
}
