/*
 * Shared keys and limits for the downloader: intent extra keys, the database file that
 * DataChanger.initData opens, task and thread limits, and the recover action code.
 */
package com.selmevex.mygod.common.downloader;

/**
 * 下载常量类
 *
 */
public class DownloadConstants {

	public static final String KEY_DOWNLOAD_ACTION = "key_download_action";
	public static final String KEY_DOWNLOAD_ENTRY = "key_download_entry";
	
	public static final String KEY_DOWNLOAD_DB_NAME = "download.db";

	/** 同时下载3个任务 */
	public static final int MAX_DOWNLOAD_TASK_SIZE = 3;
	/** 每个任务同时下载5个线程 */
	public static final int MAX_DOWNLOAD_THREAD_SIZE = 5;

	/** 恢复下载 */
	public static final int RECOVER_DOWNLOAD = 100;
	
	protected static final long NOTIFYOBSERVERS_TIMES = 1000;
}
