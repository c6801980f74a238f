/*
 * Downloads one entry's file with several worker threads that write separate byte ranges into one
 * preallocated file, and reports progress to a listener. run() learns the size if the entry has
 * none, splits the length into per-thread ranges and starts a DownloadThread for each. The workers
 * share the isPause and status fields. They report each chunk through changeProgress and their end
 * through checkComplete, and both of these post Messages to mHandler. mHandler turns the Messages
 * into listener calls on the thread whose Looper it was built on, and the last worker to finish
 * posts the final status.
 */
package com.selmevex.mygod.common.downloader;

import android.os.Handler;
import android.os.Message;

import com.selmevex.mygod.common.api.F;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadSingleTask extends Thread {
    private String TAG = "DownloadSingleTask-";
    public DownloadEntry entry;
    /**
     * Number of workers, and the divisor of the file length when the ranges are split.
     */
    private int threadCount = DownloadConstants.MAX_DOWNLOAD_THREAD_SIZE;
    /**
     * Running sum of the chunk lengths written by all workers; changeProgress divides it by the
     * size to get the percentage.
     */
    private long curPercent;
    private DownloadThread[] downloads;
    private DownloadManager.DownloadLisner listner;
    /**
     * Shared by all workers: once one of them sees a pause, every worker that is still reading
     * stops after writing its next chunk.
     */
    private boolean isPause = false;
    /**
     * Keeps onSuccess to at most one call per task, even if DONE is posted again.
     */
    private boolean isSuccess = true;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this task, so the
     * listener runs there and not on the workers. PAUSE and DELETE both end in onFailure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloadStatus.DONE:
                    if (isSuccess) {
                        isSuccess = false;
                        listner.onSuccess(entry);
                    }
                    F.v(TAG, "onSuccess=" + msg.what);
                    break;
                case DownloadStatus.PAUSE:
                case DownloadStatus.DELETE:
                    listner.onFailure(entry);
                    break;
                case DownloadStatus.DOWNLOADING:
                    listner.onLoading(entry);
                    break;
            }
        }
    };

    private boolean isComplete = false;
    /**
     * Set to PAUSE by a worker that pauses or fails, and read by checkComplete to choose the final
     * message.
     */
    private int status;

    public DownloadSingleTask(DownloadEntry entry, DownloadManager.DownloadLisner listner) {
        this.entry = entry;
        this.listner = listner;
        // The entry is marked DOWNLOADING as soon as the task is built, before run() starts.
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
            // A size of 0 means unknown. The server's Content-Length is used to preallocate the
            // file so each worker can seek to its own offset. With no Content-Length (-1) or an
            // error status no worker starts and PAUSE is posted.
            if (length == 0) {
                URL url = new URL(entry.getUrl());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept-Encoding", "identity");
                int code = conn.getResponseCode();
                length = conn.getContentLength();
                conn.disconnect();
                // Only a 200 answer with a known length leads to preallocation. setLength sizes
                // the file so a worker can write at any offset inside it, and rwd mode writes
                // content through to storage on each write.
                if (code == HttpURLConnection.HTTP_OK && length != -1) {
                    length = conn.getContentLength();// App文件大小
                    RandomAccessFile raf = new RandomAccessFile(entry.getFilePath(), "rwd");
                    raf.setLength(length);
                    raf.close();
                    entry.setSize(length);
                } else {
                    pauseThread();
                    return;
                }
            }
            downloads = new DownloadThread[threadCount];
            // Thread N takes bytes from (N-1)*blockSize plus its offset up to N*blockSize-1, and
            // the last thread runs to length, so it also gets the remainder. With three threads
            // and length 1000, blockSize is 333 and the ranges are 0-332, 333-665 and 666-1000.
            long blockSize = length / threadCount;
            for (int threadId = 1; threadId <= threadCount; threadId++) {
                // The offset is the value the entry holds for this thread id, which changeProgress
                // records through setThreadRange. It moves the range's start forward by that many
                // bytes.
                int offset = entry.getThreadRange(threadId);
                F.out(TAG + "offset=" + offset);
                long startIndex = (threadId - 1) * blockSize + offset;
                long endIndex = threadId * blockSize - 1;
                if (threadId == threadCount) {
                    endIndex = length;
                }
                downloads[threadId - 1] = new DownloadThread(threadId, startIndex, endIndex);
                downloads[threadId - 1].start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            pauseThread();
        }
    }


    /**
     * Marks the entry paused and posts PAUSE, which the handler reports as onFailure.
     */
    private void pauseThread() {
        entry.setStatus(DownloadStatus.PAUSE);
        Message msg = mHandler.obtainMessage();
        msg.what = DownloadStatus.PAUSE;
        mHandler.sendMessage(msg);
    }

    /**
     * Fetches one byte range with an HTTP Range request and writes it at the same position in the
     * shared file.
     */
    public class DownloadThread extends Thread {
        public boolean isComplete = false;
        private int threadId;
        private long startIndex;
        private long endIndex;

        public DownloadThread(int threadId, long startIndex, long endIndex) {
            this.threadId = threadId;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }

        @Override
        public void run() {
            // A consumed range needs no request and is marked complete at once: startIndex has
            // passed endIndex, or reached it on the last thread, whose endIndex is the length.
            if (startIndex > endIndex || threadId == threadCount && startIndex == endIndex) {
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
                    // HTTP byte ranges include both ends.
                    conn.setRequestProperty("Range", "bytes=" + startIndex + "-" + endIndex);
                    is = conn.getInputStream();
                    // Each worker opens its own RandomAccessFile on the same path and seeks to its
                    // start, so workers never share a file pointer.
                    raf = new RandomAccessFile(entry.getFilePath(), "rwd");
                    raf.seek(startIndex);
                    byte[] buffer = new byte[2048];
                    int len = -1;
                    while ((len = is.read(buffer)) != -1) {
                        raf.write(buffer, 0, len);
                        // A pause made through DownloadManager sets the entry's status; it is
                        // read before changeProgress sets DOWNLOADING again.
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
                    // Reached both at the end of the stream and after a pause break, so a paused
                    // worker still counts as complete and the status it set decides the final
                    // message.
                    checkComplete(threadId - 1);
                } catch (Exception e) {
                    // A failed worker is still marked complete so the all-done check can finish,
                    // with PAUSE as the final status. PAUSE is also posted.
                    status = DownloadStatus.PAUSE;
                    try { if (is != null) is.close(); if (raf != null) raf.close(); } catch (Exception e1) { }
                    checkComplete(threadId - 1);
                    e.printStackTrace();
                    pauseThread();
                }
            }
        }
    }

    /**
     * Workers call this at the same time, hence synchronized. The final status is posted only once
     * every worker is marked complete, and any status other than PAUSE or DELETE becomes DONE. A
     * slot not yet filled by run() counts as not complete.
     */
    private synchronized void checkComplete(int position) {
        // The caller's slot is marked before the scan, so the worker that finishes last sees every
        // slot set.
        downloads[position].isComplete = true;
        for (int i = 0; i < downloads.length; i++) {
            if (downloads[i] == null || downloads[i].isComplete == false) {
                isComplete = false;
                break;
            }
            isComplete = true;
        }
        if (isComplete) {
            if (status != DownloadStatus.PAUSE && status != DownloadStatus.DELETE) {
                status = DownloadStatus.DONE;
            }
            switch (status) {
                case DownloadStatus.PAUSE:
                    entry.setStatus(DownloadStatus.PAUSE);
                    break;
                case DownloadStatus.DELETE:
                    entry.setStatus(DownloadStatus.DELETE);
                    break;
                case DownloadStatus.DONE:
                    entry.setStatus(DownloadStatus.DONE);
                    break;
            }
            // Every call that finds all slots complete posts the status again; the isSuccess flag
            // in the handler keeps onSuccess to one call.
            Message msg = mHandler.obtainMessage();
            msg.what = status;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Runs under the task's lock so that concurrent workers add to the byte total one at a time.
     * Once progress reaches 100, further chunks are neither counted nor reported. Progress is
     * bytes*100/size as a float, so 500 of 2000 bytes gives 25.0, and the entry goes out with each
     * DOWNLOADING message.
     */
    private synchronized void changeProgress(int position, int len) {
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
