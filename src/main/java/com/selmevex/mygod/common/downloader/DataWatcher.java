/*
 * Turns Observer callbacks into onDataChanged calls, casting each notified object to
 * DownloadEntry.
 */
package com.selmevex.mygod.common.downloader;

import java.util.Observable;
import java.util.Observer;

public abstract class DataWatcher implements Observer {

	@Override
	public void update(Observable observable, Object data) {
		onDataChanged((DownloadEntry)data);
	}
	
	public abstract void onDataChanged(DownloadEntry entry);
}
