/*
 * Integer codes used as entry states, service action codes and Handler message what values; each
 * value from 1 to 9 is used once.
 */
package com.norveto.downloader;

public class DownloadStatus {
	public static final int DOWNLOADING = 3;
	public static final int WAITING = 2;
	public static final int PAUSE = 4;
	public static final int RESUME = 5;
	public static final int ADD = 1;
	public static final int DONE = 6;
	public static final int UPDATE = 9;
	public static final int INSTALL = 8;
	public static final int DELETE = 7;
}
