/*
 * Runs one entry's download for DownloadService. It finds the size if unknown, preallocates the
 * file and splits it into five blocks, each fetched by an inner worker with an HTTP Range request
 * and written at its offset. Workers send every chunk to the service's Handler, with the package
 * name as msg.obj and a DownloadStatus code as msg.what. The service pauses or deletes by changing
 * the entry status, which workers check after each chunk. When all five are marked complete,
 * checkComplete sends the final status.
 */
package com.norveto.downloader;

import android.os.Handler;
import android.os.Message;

import com.selmevex.mygod.common.api.F;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载Task
 */
public class DownloadTask extends Thread {

	private String TAG = "DownloadTask-";
	private int threadCount = 5;
	private DownloadThread[] downloads;
	private Handler mHandler;
	/** 文件下载进度总和 */
	private long curPercent;
	/** 下载条目 */
	public DownloadEntry entry;
	/** 完成状态 */
	private int status;
	/** 是否下载完成 */
	private boolean isComplete = false;

	public DownloadTask(DownloadEntry entry, Handler mHandler) {
		this.entry = entry;
		this.mHandler = mHandler;
		entry.setStatus(DownloadStatus.DOWNLOADING);
	}

	@Override
	public void run() {
		super.run();
		try {
			long length = entry.getSize();
			// A size of 0 or less triggers a probe. If the size still isn't positive afterwards, a
			// PAUSE message is sent instead of starting workers.
			if (length <= 0) {
				HttpURLConnection connection = (HttpURLConnection) new URL(entry.getUrl()).openConnection();
				connection.setConnectTimeout(5000);
				connection.setRequestProperty("Accept-Encoding", "identity");
				connection.setRequestMethod("GET");
				int code = connection.getResponseCode();
				length = connection.getContentLength();
				connection.disconnect();
				if (code == 200 && length != -1) {
					length = connection.getContentLength();
					RandomAccessFile raf = new RandomAccessFile(entry.getFilePath(), "rwd");
					raf.setLength(length);
					raf.close();
					entry.setSize(length);
				}
			}
			if (entry.getSize() > 0) {
				downloads = new DownloadThread[5];
				// With length 1000, blockSize is 200: thread 1 gets 0–199 and thread 5 gets
				// 800–1000. If getThreadRange(2) returns 50, thread 2 resumes at 250 instead of
				// 200.
				long blockSize = length / threadCount;
				for (int i = 1; i <= threadCount; i++) {
					int offset = entry.getThreadRange(i);
					// 线程分配
					long startIndex = (long) ((i - 1) * blockSize) + offset;
					long endIndex = i * blockSize - 1;
					if (i == threadCount) {
						// 线程结束
						endIndex = length;
					}
					downloads[i - 1] = new DownloadThread(i, startIndex, endIndex);
					downloads[i - 1].start();
				}
			} else {
				sendPauseMsg();
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendPauseMsg();
		}
	}

	/**
	 * 发送暂停Msg
	 */
	private void sendPauseMsg() {
		// The message carries the package name so the service's handler can find the entry.
		entry.setStatus(DownloadStatus.PAUSE);
		Message msg = mHandler.obtainMessage();
		msg.obj = entry.getPackagename();
		msg.what = DownloadStatus.PAUSE;
		mHandler.sendMessage(msg);
	}

	/**
	 * 下载线程
	 */
	public class DownloadThread extends Thread {

		private int threadId;
		private long startIndex;
		private long endIndex;

		public boolean isComplete = false;

		public DownloadThread(int threadId, long startIndex, long endIndex) {
			this.threadId = threadId;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
		}

		/**
		 * Skips the request when the block is already done. That means a start equal to end + 1
		 * (such as 400 for block 200–399), or, for the last block, a start equal to the file
		 * length. In that case the worker is only marked complete.
		 */
		@Override
		public void run() {
			if (startIndex != endIndex + 1 && !(threadId == threadCount && startIndex == endIndex)) {
				InputStream is = null;
				RandomAccessFile raf = null;
				try {
					URL url = new URL(entry.getUrl());
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setReadTimeout(15000);
					connection.setRequestMethod("GET");
					connection.setRequestProperty("Accept-Encoding", "identity");
					connection.setRequestProperty("Range", "bytes=" + startIndex + "-" + endIndex);
					is = connection.getInputStream();
					raf = new RandomAccessFile(entry.getFilePath(), "rwd");
					raf.seek(startIndex);
					byte[] buffer = new byte[1024 * 2];
					int len = -1;
					entry.setStatus(DownloadStatus.DOWNLOADING);
					while ((len = is.read(buffer)) != -1) {
						raf.write(buffer, 0, len);
						// PAUSE and DELETE come from the service; DONE comes from changeProgress
						// once progress reaches 100. Any of them stops this worker, and the chunk
						// just written is then not counted.
						if (entry.getStatus() == DownloadStatus.PAUSE || entry.getStatus() == DownloadStatus.DELETE
								|| entry.getStatus() == DownloadStatus.DONE) {
							F.d(TAG, "Staus=" + entry.getStatus());
							break;
						} else {
							changeProgress(threadId, len);
						}
					}
					is.close();
					raf.close();
					checkComplete(threadId - 1);
				} catch (Exception e) {
					try { if (is != null) is.close(); if (raf != null) raf.close(); } catch (Exception e1) { }
					entry.setStatus(DownloadStatus.PAUSE);
					checkComplete(threadId - 1);
					F.d(TAG,
							"threadId:" + threadId + "  startIndex=" + startIndex + " endIndex=" + endIndex);
					e.printStackTrace();
				}
			} else {
				checkComplete(threadId - 1);
			}

		}
	}

	/**
	 * 1.检查文件是否下载完成 2.发送状态消息
	 * @param position
	 */
	private synchronized void checkComplete(int position) {
		// Sends a message only when all five slots are marked. PAUSE or DELETE on the entry is
		// kept; any other status becomes DONE. Shares the object lock with changeProgress, so the
		// two never interleave.
		downloads[position].isComplete = true;
		for (int i = 0; i < downloads.length; i++) {
			if (downloads[i] != null && downloads[i].isComplete) {
				isComplete = true;
			} else {
				isComplete = false;
				break;
			}
		}
		if (isComplete) {
			status = entry.getStatus();
			if (status != DownloadStatus.PAUSE && status != DownloadStatus.DELETE) {
				entry.setStatus(DownloadStatus.DONE);
			}
			Message msg = mHandler.obtainMessage();
			msg.obj = entry.getPackagename();
			msg.what = entry.getStatus();
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 更新进度
	 * @param position
	 * @param len
	 */
	private synchronized void changeProgress(int position, int len) {
		// position is the 1-based thread id, so position - 1 is its array slot. Below 100, the
		// chunk is added to the entry's byte total and one DOWNLOADING message is sent per chunk:
		// 250 of 1000 bytes gives progress 25.0. At 100 or above, the entry becomes DONE and this
		// worker is marked complete.
		if (entry.getProgress() >= 100) {
			entry.setStatus(DownloadStatus.DONE);
			checkComplete(position -1);
		} else {
			entry.setThreadRange(position, len);
			curPercent = entry.getCurPercent() + len;
			entry.setCurPercent(curPercent);
			entry.setProgress(curPercent * 100.0F / entry.getSize());
			Message msg = mHandler.obtainMessage();
			msg.obj = entry.getPackagename();
			msg.what = DownloadStatus.DOWNLOADING;
			mHandler.sendMessage(msg);
		}
	}

}
