/*
 * Downloads one entry's file as five parallel ranged HTTP requests and reports to a
 * DownloadManager.DownloadLisner rather than to the service. run probes the size if it is unknown,
 * preallocates the file and starts one inner worker per block. Each worker writes at its offset,
 * updates progress under a lock, and marks itself complete when it ends, stops or fails. Once all
 * five are marked, checkComplete sends a final status to mHandler, which turns it into onSuccess
 * or onFailure on the constructing thread's Looper.
 */
package com.norveto.downloader;

import android.os.Handler;
import android.os.Message;

import com.selmevex.mygod.common.api.F;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadSingleTask extends Thread {

	private String TAG = "DownloadSingleTask-";
	private int threadCount = 5;
	private DownloadThread[] downloads;
	public DownloadEntry entry;
	private int status;
	private DownloadManager.DownloadLisner listner;
	private long curPercent;
	/**
	 * Sticky: once any worker sees PAUSE it stays true, so every other worker also stops after its
	 * next chunk.
	 */
	private boolean isPause=false;

	public DownloadSingleTask(DownloadEntry entry, DownloadManager.DownloadLisner listner) {
		this.entry = entry;
		this.listner = listner;
		entry.setStatus(DownloadStatus.DOWNLOADING);
	}
	
	public boolean isPause() {
		return isPause;
	}

	@Override
	public void run() {
		super.run();
		try {
			long length = entry.getSize();
			// Size 0 means unknown. The size is taken from a GET's Content-Length and the file is
			// sized to it before any worker writes. A status other than 200, or a length of -1,
			// reports a pause and starts no workers.
			if (length == 0) {
				HttpURLConnection connection = (HttpURLConnection) new URL(entry.getUrl()).openConnection();
				connection.setConnectTimeout(5000);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Accept-Encoding", "identity");
				int code = connection.getResponseCode();
				length = connection.getContentLength();
				connection.disconnect();
				if (code == 200 && length != -1) {
					length = connection.getContentLength();
					RandomAccessFile raf = new RandomAccessFile(entry.getFilePath(), "rwd");
					raf.setLength(length);
					raf.close();
					entry.setSize(length);
				} else {
					// 大小未知或出错时不启动下载线程
					pauseThread();
					return;
				}
			}
			downloads = new DownloadThread[5];
			// With length 1000, blockSize is 200: thread 1 covers 0–199, thread 3 covers 400–599
			// and thread 5 covers 800–1000. getThreadRange(i) moves each start past the bytes
			// already recorded for that thread.
			long blockSize = length / threadCount;
			for (int i = 1; i <= threadCount; i++) {
				// 线程分配
				int offset=entry.getThreadRange(i);
				F.out(TAG+"offset="+offset);
				long startIndex = (long) ((i - 1) * blockSize)+offset;
				long endIndex = i * blockSize - 1;
				if (i == threadCount) {
					// 线程结束
					endIndex = length;
				}
				downloads[i - 1] = new DownloadThread(i, startIndex, endIndex);
				downloads[i - 1].start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			pauseThread();
		}
	}

	private void pauseThread() {
		entry.setStatus(DownloadStatus.PAUSE);
		Message msg = mHandler.obtainMessage();
		msg.what = DownloadStatus.PAUSE;
		mHandler.sendMessage(msg);
	}

	/**
	 * Built with the no-argument Handler constructor, so the constructing thread needs a Looper.
	 * Progress messages call onLoading. onSuccess fires at most once because isSuccess is cleared
	 * on first use.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DownloadStatus.DOWNLOADING:
				listner.onLoading(entry);
				break;
			case DownloadStatus.PAUSE:
			case DownloadStatus.DELETE:

				listner.onFailure(entry);
				break;
			case DownloadStatus.DONE:
				if (isSuccess) {
					isSuccess = false;
					listner.onSuccess(entry);
				}
				F.v(TAG, "onSuccess=" + msg.what);
				break;
			default:
				break;
			}
		};
	};

	private boolean isSuccess = true;

	private boolean isComplete = false;

	public class DownloadThread extends Thread {

		private int threadId;
		private long startIndex;
		private long endIndex;
		
		public boolean isComplete=false;

		public DownloadThread(int threadId, long startIndex, long endIndex) {
			this.threadId = threadId;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
		}

		/**
		 * A block whose start has passed its end, or a last block whose start equals the file
		 * length, is already written. It issues no request but is still marked complete so
		 * checkComplete can finish.
		 */
		@Override
		public void run() {
			// 区间已下载完（最后一个线程的 endIndex 为文件长度）时不再请求
			if (startIndex <= endIndex && !(threadId == threadCount && startIndex == endIndex)) {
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
					while ((len = is.read(buffer)) != -1) {
						raf.write(buffer, 0, len);
						// Each chunk is written and counted by changeProgress before the worker
						// acts on a pause.
						isPause = isPause || entry.getStatus() == DownloadStatus.PAUSE;
						changeProgress(threadId, len);
						if (isPause) {
							status = DownloadStatus.PAUSE;
							F.d(TAG, "暂停");
							break;
						}
					}
					is.close();
					raf.close();
					checkComplete(threadId-1);
				} catch (Exception e) {
					// A failed worker still marks itself complete and also reports a pause at once
					// through pauseThread.
					status = DownloadStatus.PAUSE;
					try { if (is != null) is.close(); if (raf != null) raf.close(); } catch (Exception e1) { }
				    checkComplete(threadId-1);
					e.printStackTrace();
					pauseThread();
				}
			} else {
			    checkComplete(threadId-1);
			}
		}
	}

	/**
	 * Synchronized so workers mark completion one at a time. The scan needs all five slots
	 * non-null and marked, so only the last worker to finish sends the final message. That message
	 * keeps PAUSE or DELETE if set, otherwise DONE.
	 */
	private synchronized void checkComplete(int position) {
		downloads[position].isComplete=true;
        for(int i=0;i<downloads.length;i++){
            if(downloads[i] != null && downloads[i].isComplete){
                isComplete=true;
            }else{
                isComplete=false;
                break;
            }
        }
		if (isComplete) {
			if(status==DownloadStatus.PAUSE){
				status=DownloadStatus.PAUSE;
			}else if(status==DownloadStatus.DELETE){
				status=DownloadStatus.DELETE;
			}else{
				status=DownloadStatus.DONE;
			}
			switch (status) {
			case DownloadStatus.DELETE:
				entry.setStatus(DownloadStatus.DELETE);
				break;
			case DownloadStatus.PAUSE:
				entry.setStatus(DownloadStatus.PAUSE);
				break;
			case DownloadStatus.DONE:
				entry.setStatus(DownloadStatus.DONE);
				break;
			}
			Message msg = mHandler.obtainMessage();
			msg.what = status;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Synchronized so concurrent chunks add to curPercent one at a time. Progress is a percentage
	 * of the entry size: 250 of 1000 bytes gives 25.0. Updates stop once progress reaches 100.
	 */
	private synchronized void changeProgress(int position,int len) {
	    
		if (entry.getProgress() < 100) {
		    entry.setThreadRange(position, len);
		    curPercent = entry.getCurPercent() + len;
		    entry.setCurPercent(curPercent);
            entry.setProgress(curPercent * 100.0F / entry.getSize());
			Message msg = mHandler.obtainMessage();
			entry.setStatus(DownloadStatus.DOWNLOADING);
			msg.obj = entry;
			msg.what = DownloadStatus.DOWNLOADING;
			mHandler.sendMessage(msg);
		}
	}

}
