/*
 * Callback contract for progress updates and completion, keyed by an int tag.
 */
package com.selmevex.mygod.common.downloader;

public abstract interface DownloadListener {
	
	public abstract void onProgressChanged(int tag, int progress, long total);
	public abstract void onSucess(int tag);
}
