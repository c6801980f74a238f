/*
 * Fetches one byte range of an entry's file with an HTTP Range request and writes it at the same
 * offset in the local file. It reports each chunk to a DownloadListener, and isCompleted turns
 * true only when the stream ends without an exception.
 */
package com.norveto.downloader;

import com.selmevex.mygod.common.api.F;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载子类 
 */
public class DownloadThread extends Thread {

	private int startPos;
	private int endPos;
	public DownloadEntry entry;
	public int blockIndex;
	private DownloadListener listener;
	private boolean isCompleted = false;

	public DownloadThread(int blockIndex, int startPos, int endPos, DownloadEntry entry, DownloadListener listener) {
		this.entry = entry;
		this.blockIndex = blockIndex;
		this.startPos = startPos;
		this.endPos = endPos;
		this.listener = listener;
	}

	@Override
	public void run() {
		super.run();
		RandomAccessFile raf = null;
		InputStream is = null;
		try {
			URL url = new URL(entry.getUrl());
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			// Connect and read each time out after 1500 ms. A timeout lands in the catch, which
			// closes the streams and leaves isCompleted false.
			connection.setConnectTimeout(1500);
			connection.setReadTimeout(1500);
			connection.addRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
			F.out("DownloadThread blockIndex:" + blockIndex + " -startPos:" + startPos + " -endPos:" + endPos
					+ " -size:" + entry.getSize());
			raf = new RandomAccessFile(entry.getFilePath(), "rwd");
			raf.seek(startPos);
			is = connection.getInputStream();
			byte[] buffer = new byte[1024 * 2];
			int len = -1;
			// curPos is the offset just past the bytes written so far: startPos 400 and a
			// 2048-byte chunk report 2448 to onProgressChanged.
			int curPos = startPos;
			while ((len = is.read(buffer)) != -1) {
				F.out("DownloadThread curPos="+curPos);
				curPos += len;
				raf.write(buffer, 0, len);
				listener.onProgressChanged(blockIndex, curPos, len);
			}
			isCompleted = true;
			F.out("onSucess \ufffd\ufffd"+blockIndex+"\ufffd\ufffd\ufffd\u07f3\ufffd\ufffd\ufffd\ufffd");
			raf.close();
			is.close();
		} catch (Exception e) {
			try { if (is != null) is.close(); if (raf != null) raf.close(); } catch (Exception e1) { }
			e.printStackTrace();
		}
	}

	public boolean isCompleted() {
		return isCompleted;
	}
}
