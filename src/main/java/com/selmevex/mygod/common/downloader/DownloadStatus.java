/*
 * Integer status codes used both as an entry's status and as Message.what. Each code is the
 * previous one plus one, from PAUSEAll at 0 to UPDATE at 9, so inserting a code renumbers every
 * later one.
 */
package com.selmevex.mygod.common.downloader;

public class DownloadStatus {
    /**
     * 暂停全部下载任务状态码
     **/
    public static final int PAUSEAll = 0;
    /**
     * 添加下载
     **/
    public static final int ADD = DownloadStatus.PAUSEAll + 1;
    /**
     * 等待
     **/
    public static final int WAITING = ADD + 1;
    /**
     * 下载中
     **/
    public static final int DOWNLOADING = WAITING + 1;
    /**
     * 暂停
     **/
    public static final int PAUSE = DownloadStatus.DOWNLOADING + 1;
    /**
     * 继续下载
     **/
    public static final int RESUME = PAUSE + 1;
    /**
     * 下载完成
     **/
    public static final int DONE = RESUME + 1;
    /**
     * 删除App应用状态
     */
    public static final int DELETE = DONE + 1;
    /**
     * 安装App应用状态
     */
    public static final int INSTALL = DELETE + 1;
    /**
     * Highest code, 9; a code appended after it leaves all existing values unchanged.
     */
    public static final int UPDATE = INSTALL + 1;

}
