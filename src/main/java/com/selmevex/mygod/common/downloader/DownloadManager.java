/*
 * Front end the UI calls to drive downloads, built as a lazily created singleton. On first
 * creation it prepares DataChanger, makes the apk folder, loads the two background settings and
 * starts DownloadService. Each action method passes the entry through the entry's one-second gate,
 * queues it in DataChanger and sends the service an intent with the package name and an action
 * code. The service then finds the entry by that key. Observers are registered on DataChanger
 * through this class, and pauseAll changes entry statuses directly when background downloading is
 * off.
 */
package com.selmevex.mygod.common.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.selmevex.mygod.common.api.BubbleManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager{
    private static DownloadManager _instance=null;
    /**
     * Read by DownloadEntry.getFilePath, so every apk path depends on this folder.
     */
    public static String rootPath = Environment.getExternalStorageDirectory()+"/XuXu/apk/";
    private static final String SETTING_DATA = "setting_data";
    private static final String SETTING_DOWNLOAD_BACKGROUND = "setting_download_background";
    private static final String SETTING_INSTALL_BACKGROUND = "setting_install_background";
    private static final int MIN_EXECUTE_INTERVAL = 1000;
    private Context context;
    public boolean downloadBackground = true;
    public boolean installBackground = true;
    
    private long lastExecutTime;
    
    /**
     * Runs only from getInstace(Context). DataChanger is initialized before the service is
     * started, and the service reads all of its entries from DataChanger.
     */
    private DownloadManager(Context context) {
        this.context = context;
        DataChanger.getInstance().initData(context);
        File dir = new File(rootPath);
        if (!dir.exists() && !dir.isDirectory()){
        	dir.mkdirs();
        }
        initSetingData(context);
        context.startService(new Intent(context, DownloadService.class));
    }
    
    /**
     * Both settings default to true when nothing has been saved.
     */
    public void initSetingData(Context context){
    	SharedPreferences perf = context.getSharedPreferences(SETTING_DATA, context.MODE_PRIVATE);
    	downloadBackground = perf.getBoolean(SETTING_DOWNLOAD_BACKGROUND, true);
    	installBackground = perf.getBoolean(SETTING_INSTALL_BACKGROUND, true);
    }
    /**
     * commit writes synchronously on the calling thread; call this after changing the two public
     * flags.
     */
    public void saveSetingData(){
    	SharedPreferences perf = context.getSharedPreferences(SETTING_DATA, context.MODE_PRIVATE);
    	SharedPreferences.Editor editor =perf.edit();
    	editor.putBoolean(SETTING_DOWNLOAD_BACKGROUND, downloadBackground);
    	editor.putBoolean(SETTING_INSTALL_BACKGROUND, installBackground);
    	editor.commit();
    }
    /**
     * Only the first call's context is kept; contexts passed to later calls are ignored.
     */
    public static DownloadManager getInstace(Context context){
        if (_instance == null){
            _instance = new DownloadManager(context);
        }
        return _instance;
    }
    
    /**
     * Returns null until getInstace(Context) has run once; DownloadService calls this when a
     * download finishes.
     */
    public static DownloadManager getInstace(){
        return _instance;
    }
    
    /**
     * Only the package name travels in the intent, so the entry is queued in DataChanger first for
     * the service to look it up.
     */
    private Intent getIntent(DownloadEntry downloadEntry,int action){
    	DataChanger.getInstance().addToQueue(downloadEntry);
    	Intent intent = new Intent(context, DownloadService.class);
    	intent.putExtra(DownloadConstants.KEY_DOWNLOAD_ENTRY, downloadEntry.getPackagename());
    	intent.putExtra(DownloadConstants.KEY_DOWNLOAD_ACTION, action);
    	return intent;
    }
    
    public void update(DownloadEntry downloadEntry) {
    	if(downloadEntry.checkIfExecutable()){
    		context.startService(getIntent(downloadEntry, DownloadStatus.UPDATE));
    	}
    }
    /**
     * A call dropped by the gate is not counted in BubbleManager either.
     */
    public void add(DownloadEntry downloadEntry) {
    	if(downloadEntry.checkIfExecutable()){
    		context.startService(getIntent(downloadEntry, DownloadStatus.ADD));
    		BubbleManager.getInstance().plusOneDownloadNumber();
    	}
    }
    public void pause(DownloadEntry downloadEntry) {
    	if(downloadEntry.checkIfExecutable()){
    		context.startService(getIntent(downloadEntry, DownloadStatus.PAUSE));
    	}
    }
    public void resume(DownloadEntry downloadEntry){
    	if(downloadEntry.checkIfExecutable()){
	    	context.startService(getIntent(downloadEntry, DownloadStatus.RESUME));
    	}
    }
    
    public void delete(DownloadEntry downloadEntry) {
    	if(downloadEntry.checkIfExecutable()){
    		context.startService(getIntent(downloadEntry, DownloadStatus.DELETE));
    	}
    }
    

    public void addObserver(DataWatcher watcher){
    	DataChanger.getInstance().addObserver(watcher);
    }
    
    public void removeObserver(DataWatcher watcher){
    	DataChanger.getInstance().deleteObserver(watcher);
    }
    
    public void removeObservers(){
    	DataChanger.getInstance().deleteObservers();
    }
    
    public interface DownloadLisner{
    	public void onLoading(DownloadEntry entry);
    	public void onFailure(DownloadEntry entry);
    	public void onSuccess(DownloadEntry entry);
    }
    /**
     * Starts a DownloadSingleTask thread directly, outside the service, the one-second gate and
     * the queue.
     */
    public void download(DownloadEntry entry, DownloadLisner lisner){
    	new DownloadSingleTask(entry, lisner).start();
    }
    
    // 不允许后台下载时，暂停所有下载中和等待中的任务
    public void pauseAll(){
    	if (!downloadBackground){
	    	// Runs off the calling thread and only sets statuses; the service is not sent a PAUSE
	    	// intent.
	    	new Thread(new Runnable() {
				
				@Override
				public void run() {
	    			HashMap<String, DownloadEntry> entrys = DataChanger.getInstance().getDownloadingEntrys();
	    			if (entrys != null)
	    			for (Map.Entry<String, DownloadEntry> entry:entrys.entrySet()){
	    				if(entry.getValue().getStatus() == DownloadStatus.DOWNLOADING
	    						|| entry.getValue().getStatus() == DownloadStatus.WAITING){
	    					entry.getValue().setStatus(DownloadStatus.PAUSE);
	    				}
	    			}
				}
			}).start();
    		
    	}
    	
    }
}
