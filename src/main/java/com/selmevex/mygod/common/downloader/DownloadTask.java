/*
 * Downloads one entry with several worker threads and posts every event to a Handler supplied by
 * the caller, with the entry's package name as the Message object and a DownloadStatus code as
 * what. run() fetches the size if the entry has none, splits the length into ranges and starts one
 * DownloadThread per range. Workers stop when the entry's status becomes PAUSE, DELETE or DONE,
 * and they retry a failed request from where it stopped. They report through changeProgress and
 * checkComplete, which use the entry's status as their shared state.
 */
package com.selmevex.mygod.common.downloader;

import android.os.Handler;
import android.os.Message;

import com.selmevex.mygod.common.api.F;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends Thread {
    private String TAG = "DownloadTask-";
    public DownloadEntry entry;
    private int threadCount = DownloadConstants.MAX_DOWNLOAD_THREAD_SIZE;
    private long curPercent;
    private DownloadThread[] downloads;
    /**
     * Supplied by the caller, and every message goes through it, so the caller's Looper decides
     * which thread handles them.
     */
    private Handler mHandler;
    private boolean isComplete = false;
    private int status;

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
            // Any size of 0 or below triggers a probe. A non-200 answer or a missing
            // Content-Length leaves the size unset.
            if (length <= 0) {
                URL url = new URL(entry.getUrl());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.setRequestMethod("GET");
                int code = conn.getResponseCode();
                length = conn.getContentLength();
                conn.disconnect();
                if (code == HttpURLConnection.HTTP_OK && length != -1) {
                    length = conn.getContentLength();// 文件大小
                    RandomAccessFile raf = new RandomAccessFile(entry.getFilePath(), "rwd");
                    raf.setLength(length);
                    raf.close();
                    entry.setSize(length);
                }
            }
            // Workers start only when the size is known, which the entry holds once a 200 answer
            // gave it. Otherwise PAUSE is posted.
            if (entry.getSize() > 0) {
                downloads = new DownloadThread[threadCount];
                // The last range runs to length and takes the remainder: length 10 with three
                // threads gives blockSize 3 and the ranges 0-2, 3-5 and 6-10.
                long blockSize = length / threadCount;
                for (int threadId = 1; threadId <= threadCount; threadId++) {
                    int offset = entry.getThreadRange(threadId);
                    long startIndex = (threadId - 1) * blockSize + offset;
                    long endIndex = threadId * blockSize - 1;
                    if (threadId == threadCount) {
                        endIndex = length;
                    }
                    downloads[threadId - 1] = new DownloadThread(threadId, startIndex, endIndex);
                    downloads[threadId - 1].start();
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
     * Marks the entry paused and tells the handler which package paused.
     */
    private void sendPauseMsg() {
        entry.setStatus(DownloadStatus.PAUSE);
        Message msg = mHandler.obtainMessage();
        msg.obj = entry.getPackagename();
        msg.what = DownloadStatus.PAUSE;
        mHandler.sendMessage(msg);
    }

    public class DownloadThread extends Thread {
        public boolean isComplete = false;
        private int threadId;
        private long startIndex;
        private long endIndex;
        /**
         * Retry budget. recover retries while it is 0 or more, so a failing range gets five
         * attempts in all: the values 3, 2, 1 and 0 each allow one more attempt, and -1 stops.
         */
        private int times = 3;

        public DownloadThread(int threadId, long startIndex, long endIndex) {
            this.threadId = threadId;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }

        @Override
        public void run() {
            // startIndex passing endIndex by one means the range has been fully consumed, because
            // startIndex advances with each chunk; the last thread's endIndex is the length, so it
            // is done at endIndex.
            if (startIndex == endIndex + 1 || threadId == threadCount && startIndex == endIndex) {
                checkComplete(threadId - 1);
            } else {
                InputStream is = null;
                RandomAccessFile raf = null;
                try {
                    URL url = new URL(entry.getUrl());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    // startIndex advances with each written chunk, so a retry asks only for the
                    // bytes that are still missing.
                    conn.setRequestProperty("Range", "bytes=" + startIndex + "-" + endIndex);
                    is = conn.getInputStream();
                    raf = new RandomAccessFile(entry.getFilePath(), "rwd");
                    raf.seek(startIndex);
                    byte[] buffer = new byte[2048];
                    int len;
                    // The loop below stops when the entry's status becomes PAUSE, DELETE or DONE,
                    // set either elsewhere or by changeProgress; the constructor set DOWNLOADING, so
                    // a pause or delete made while this worker waited for its answer stays.
                    while ((len = is.read(buffer)) != -1) {
                        raf.write(buffer, 0, len);
                        if (entry.getStatus() == DownloadStatus.PAUSE || entry.getStatus() == DownloadStatus.DELETE || entry.getStatus() == DownloadStatus.DONE) {
                            F.d(TAG, "Staus=" + entry.getStatus());
                            break;
                        }
                        changeProgress(threadId, len);
                        // Advancing after changeProgress keeps startIndex at the next unwritten
                        // byte, which the retry request and the completion check at the top of run
                        // rely on.
                        startIndex += len;
                    }
                    is.close();
                    raf.close();
                    checkComplete(threadId - 1);
                } catch (Exception e) {
                    // The stream and file are closed before a retry opens new ones.
                    try { if (is != null) is.close(); if (raf != null) raf.close(); } catch (Exception e1) { }
                    recover(e);
                }
            }
        }

        // Retries the download a few times before giving up and pausing.
        private void recover(Exception e) {
            if (times < 0) {
                // Giving up sets the whole entry to PAUSE before checkComplete, so the final
                // message reports PAUSE and the other workers break at their next chunk.
                entry.setStatus(DownloadStatus.PAUSE);
                checkComplete(threadId - 1);
                F.d(TAG, "threadId:" + threadId + "  startIndex=" + startIndex + " endIndex=" + endIndex);
                e.printStackTrace();
            } else {
                times--;
                // run() is called directly, so the retry happens on this same worker thread,
                // nested inside the failed call.
                run();
            }
        }
    }

    /**
     * Synchronized so that workers mark and scan the slots one at a time. When every slot is
     * complete, PAUSE or DELETE on the entry stays and any other status becomes DONE. That code is
     * then posted with the package name.
     */
    private synchronized void checkComplete(int position) {
        if (downloads != null) {
            downloads[position].isComplete = true;
            for (int i = 0; i < downloads.length; i++) {
                // A slot not yet filled by run() counts as not complete.
                if (downloads[i] == null || downloads[i].isComplete == false) {
                    isComplete = false;
                    break;
                }
                isComplete = true;
            }
        } else {
            // With no worker array the entry is set DONE, and a message follows only if an earlier
            // call had already found every slot complete.
            entry.setStatus(DownloadStatus.DONE);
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

    private synchronized void changeProgress(int position, int len) {
        // Once progress reaches 100 the chunk is not counted. Instead the entry becomes DONE and
        // the caller's slot, threadId - 1, is marked complete, which makes every worker's loop
        // break at its next chunk. Otherwise the bytes are added, and 750 of 1000 bytes gives a
        // progress of 75.0.
        if (entry.getProgress() >= 100) {
            entry.setStatus(DownloadStatus.DONE);
            checkComplete(position - 1);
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
