/*
 * Holds one app download's state, stored in the Download table, and turns raw counters into
 * display text. Worker code adds bytes per thread id through setThreadRange, which also feeds the
 * speed window that getDownloadSpeed samples; setCurPercent opens that window and clearSpeed
 * closes it. getFilePath builds the apk location from DownloadManager.rootPath, name and version,
 * and deleteFile uses that path. checkIfExecutable is the one-second gate that DownloadManager
 * checks before each user action.
 */
package com.selmevex.mygod.common.downloader;

import com.selmevex.mygod.common.api.F;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 下载实体
 * 
 */
@Table(name = "Download")
public class DownloadEntry implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private String name;// app_name
	private String url;// app_url
	private int status;
	private String path;
	private float progress;
	private long size;// 总长
	private long curPercent;// 已完成的
	/**
	 * Handed in and out by reference; clone() shares this map with the copy.
	 */
	private HashMap<Integer, Integer> ranges;
	/**
	 * Set back to true by the service's handler when progress is reported and when a pause is
	 * handled.
	 */
	public boolean canClick = true;// 是否可以点击
	/**
	 * When true, a package-removed broadcast deletes this entry and its file instead of marking it
	 * DONE.
	 */
	public boolean canDelFile = false;
	private String speed = "0KB/s";
	/**
	 * Bytes added by setThreadRange since the last speed sample; only getDownloadSpeed resets it,
	 * when it takes a sample.
	 */
	private int len;// 上次计算速度后下载的大小
	/**
	 * Zero means no speed window is open; setCurPercent opens one and clearSpeed sets it back to
	 * zero.
	 */
	private long lastTime;// 上次计算速度的时间
	private DecimalFormat decimalFormat = new DecimalFormat("0.0");// 小数点后一位，保留十分位
	/**
	 * Checked and advanced by checkIfExecutable; it starts at 0, so the first action always
	 * passes.
	 */
	public long lastExecutTime;
	/**
	 * Per-thread byte counts for up to ten worker threads. They are reached by id 1 to 10 through
	 * setThreadRange and getThreadRange, and clearThreadRecord zeroes them.
	 */
	private int thread_1, thread_2, thread_3, thread_4, thread_5,
			thread_6, thread_7, thread_8, thread_9, thread_10;
	private int id;// 数据库id
	private float version;
	private float lastVersion;
	/**
	 * The package name is the key that the manager, the service and the install broadcasts use to
	 * find this entry in DataChanger.
	 */
	@Property(column = "packagename")
	private String packagename;
	private String iconUrl;
	private String titleName;

	// 两次操作之间至少间隔 1 秒
	public boolean checkIfExecutable(){
		boolean res = false;
		// Example: after a pass at 5000 ms, a call at 5800 gives 800, which is not over 1000, so
		// it returns false and the stamp stays; a call at 6001 passes and moves the stamp.
		if (System.currentTimeMillis() - lastExecutTime > 1000L){
			lastExecutTime = System.currentTimeMillis();
			res = true;
		}
		return res;
	}
	
	/**
	 * Object.clone copies fields shallowly, so the copy shares the ranges map and the
	 * DecimalFormat. Because the class is Cloneable, the catch is not reached and null is not
	 * returned.
	 */
	@Override
	public DownloadEntry clone()
	{
		DownloadEntry o = null;
		try
		{
			o = (DownloadEntry) super.clone();
		} catch (CloneNotSupportedException e)
		{
		}
		return o;
	}

	public float getVersion() {
		return version;
	}

	public void setVersion(float version) {
		this.version = version;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getPackagename() {
		return packagename;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public int getThread_6() {
		return thread_6;
	}

	public int getThread_7() {
		return thread_7;
	}

	public int getThread_8() {
		return thread_8;
	}

	public int getThread_9() {
		return thread_9;
	}

	public int getThread_10() {
		return thread_10;
	}

	public void setThread_6(int thread_6) {
		this.thread_6 = thread_6;
	}

	public void setThread_7(int thread_7) {
		this.thread_7 = thread_7;
	}

	public void setThread_8(int thread_8) {
		this.thread_8 = thread_8;
	}

	public void setThread_9(int thread_9) {
		this.thread_9 = thread_9;
	}

	public void setThread_10(int thread_10) {
		this.thread_10 = thread_10;
	}
	/**
	 * Adds len to the given thread's counter and to the speed window; an id outside 1 to 10
	 * changes no counter but still counts toward speed.
	 */
	public void setThreadRange(int threadID,int len) {
		switch (threadID){
		case 1:
			this.thread_1 += len;
			break;
		case 2:
			this.thread_2 += len;
			break;
		case 3:
			this.thread_3 += len;
			break;
		case 4:
			this.thread_4 += len;
			break;
		case 5:
			this.thread_5 += len;
			break;
		case 6:
			this.thread_6 += len;
			break;
		case 7:
			this.thread_7 += len;
			break;
		case 8:
			this.thread_8 += len;
			break;
		case 9:
			this.thread_9 += len;
			break;
		case 10:
			this.thread_10 += len;
			break;
		}
		this.len += len;
	}
	
	/**
	 * Returns 0 for any id outside 1 to 10.
	 */
	public int getThreadRange(int threadID) {
		int len = 0;
		switch (threadID){
		case 1:
			len = thread_1;
			break;
		case 2:
			len = thread_2;
			break;
		case 3:
			len = thread_3;
			break;
		case 4:
			len = thread_4;
			break;
		case 5:
			len = thread_5;
			break;
		case 6:
			len = thread_6;
			break;
		case 7:
			len = thread_7;
			break;
		case 8:
			len = thread_8;
			break;
		case 9:
			len = thread_9;
			break;
		case 10:
			len = thread_10;
			break;
		}
		return len;
	}
	
	public int getThread_1() {
		return thread_1;
	}

	public int getThread_2() {
		return thread_2;
	}

	public int getThread_3() {
		return thread_3;
	}

	public int getThread_4() {
		return thread_4;
	}

	public int getThread_5() {
		return thread_5;
	}

	public void setThread_1(int thread_1) {
		this.thread_1 = thread_1;
	}

	public void setThread_2(int thread_2) {
		this.thread_2 = thread_2;
	}

	public void setThread_3(int thread_3) {
		this.thread_3 = thread_3;
	}

	public void setThread_4(int thread_4) {
		this.thread_4 = thread_4;
	}

	public void setThread_5(int thread_5) {
		this.thread_5 = thread_5;
	}

	public long getCurPercent() {
		return curPercent;
	}

	public void setCurPercent(long curPercent) {
		// Opens the speed window on the first progress report after creation or after clearSpeed,
		// so the first sample measures from here.
		if (lastTime == 0){
			lastTime = System.currentTimeMillis();
		}
		this.curPercent = curPercent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		if (status==DownloadStatus.PAUSE){
			F.d("DownloadTask-","setStatus="+status);
		}
		this.status = status;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}
	/**
	 * Built from name and version, not from the stored path; e.g. name Game and version 1.2 give
	 * rootPath + Game_1.2.apk. Changing either value changes where deleteFile and the installer
	 * look.
	 */
	public String getFilePath(){
		return DownloadManager.rootPath+name+"_"+version+".apk";
	}
	public void setPath(String path) {
		F.out("Adapter_Downloaded path="+path);
		this.path = path;
	}

	public float getProgress() {
		return progress;
	}

	public synchronized void setProgress(float progress) {
		this.progress = progress;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public HashMap<Integer, Integer> getRanges() {
		return ranges;
	}

	public void setRanges(HashMap<Integer, Integer> ranges) {
		this.ranges = ranges;
	}
	/**
	 * Resets the byte counters, progress, size and lastVersion for a fresh start; status, version
	 * and the speed window are left unchanged.
	 */
	public void clearThreadRecord(){
		thread_10 = 0;
		thread_9 = 0;
		thread_8 = 0;
		thread_7 = 0;
		thread_6 = 0;
		thread_5 = 0;
		thread_4 = 0;
		thread_3 = 0;
		thread_2 = 0;
		thread_1 = 0;
		progress = 0;
		curPercent = 0;
		size = 0;
		lastVersion = 0;
	}
	/**
	 * len is kept, so bytes counted before this reset go into the next sample.
	 */
	public void clearSpeed(){
		speed = "0KB/s";
		lastTime = 0;
	}
	public void deleteFile(){
		File file = new File(getFilePath());
		file.delete();
	}
	public String getPercentage(){
		// size is divided in long arithmetic, so total is in whole megabytes; e.g. size 52,428,800
		// and progress 40 give 50.0 and 20.0, shown as 20.0M/50.0M.
		float total = (size/(1024*1024));
		float cur = total * (progress/100);
		return decimalFormat.format(cur)+"M/"+decimalFormat.format(total)+"M";
	}
	public String getDownloadSpeed(){
		// Takes at most one sample a second: len is divided by the elapsed ms in integer division
		// and shown as KB/s, or as M/s above 1024. E.g. 3,072,000 over 2000 ms gives 1536, shown
		// as 1.5M/s. Between samples the last text is returned, and a paused entry shows 已暂停.
		long t = System.currentTimeMillis();
		int ex = (int)(t - lastTime);
		if (ex > 1000){
			float rate = len / ex;
			if (rate > 1024){
				speed = decimalFormat.format(rate/1024)+"M/s";
			}else{
				speed = decimalFormat.format(rate)+"KB/s";
			}
			lastTime = System.currentTimeMillis();
			len = 0;
		}
		return status == DownloadStatus.PAUSE ? "已暂停" : speed;
	}

	public float getLastVersion() {
		return lastVersion;
	}

	public void setLastVersion(float lastVersion) {
		this.lastVersion = lastVersion;
	}
	
}
