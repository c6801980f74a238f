/*
 * Binds download-manager state to list rows and shows the two prompt dialogs those rows use.
 * initView looks up the DownloadEntry that DataChanger keeps for a product's package. From that
 * entry's status it picks the row's labels, layout and click action; with no entry it offers
 * download or playback instead. Clicks hand work to DownloadManager, Utils or F, and fall back to
 * showSetNetDialog when F reports no network. Both dialogs reuse one layout and relabel its title,
 * tip and two buttons.
 */
package com.selmevex.mygod.common.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.selmevex.mygod.R;
import com.selmevex.mygod.common.downloader.DataChanger;
import com.selmevex.mygod.common.downloader.DownloadEntry;
import com.selmevex.mygod.common.downloader.DownloadManager;
import com.selmevex.mygod.common.downloader.DownloadStatus;
import com.selmevex.mygod.common.info.Product;
import com.selmevex.mygod.common.thread.ThreadGetPlayerInfo;
import com.selmevex.mygod.common.util.Utils;

import java.io.File;

/**
 * 视图工具类
 *
 */
public class V {
	public static void showDLJLYYDialog(final Context context){//首页下载弹出极乐影院弹窗
		// The content view is set only after show(), because an AlertDialog installs its own
		// layout when first shown and would replace a layout set earlier.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		final Window window = dialog.getWindow();
		dialog.show();
		window.setContentView(R.layout.dialog_app_mgr_del);// 为确认框设置内容
		View view = window.findViewById(R.id.btnLayout);
		TextView titleText = (TextView) window.findViewById(R.id.titleText);
		TextView delTip = (TextView) window.findViewById(R.id.delTip);
		Button leftBtn = (Button) view.findViewById(R.id.leftBtn);
		Button rightBtn = (Button) view.findViewById(R.id.rightBtn);
		titleText.setText("观看提示");
		delTip.setText("下载极乐影院才能看出震撼效果哦~");
		rightBtn.setText("取消");
		leftBtn.setText("下载");
		leftBtn.setOnClickListener(new View.OnClickListener() {//下载极乐影院
			public void onClick(View v) {  
				// Checking the shared entry map first keeps the player package from being queued
				// twice; if it is already listed, only a toast appears.
				if (DataChanger.getInstance().checkDownload(F.PLAYER_PACKAGE)){
					Toast.makeText(context, "极乐影院已在下载列表中", Toast.LENGTH_SHORT).show();
				}else{
					// run() only builds the request on the click's thread; FinalHttp sends it off the
					// main thread.
					new ThreadGetPlayerInfo(context).run();
				}
				dialog.dismiss();
				dialog.cancel();
			}
		});

		rightBtn.setOnClickListener(new View.OnClickListener() {//取消下载
			public void onClick(View v) {   
                dialog.cancel();
			}
		});
	}
	
	/**下载管理器刷新更新具体数据
	 * @param context
	 * @param item
	 * @param holder
	 */
	public static void initView(final Context context,final Product item, ViewHolder holder){
		// A null entry means the package is not in the download manager; that choice selects the
		// branch further down.
		final DownloadEntry entry = DataChanger.getInstance().getDownloadingEntrys().get(item.getPackagename());

		// fb exists only after DataChanger.initData has run. The same loading bitmap serves as the
		// placeholder and as the failure image.
		DataChanger.getInstance().fb.display(holder.iconImg, item.getLdpi_icon_url(),F.getLoadingBtm(context),F.getLoadingBtm(context));
		holder.setTag(item.getP_id());
		// A non-null text type takes precedence over the product name as the row title.
		if (item.getTextType() != null) {
			holder.titleText.setText(item.getTextType());
		}else{
			holder.titleText.setText(item.getName());
		}
		if (item.getShort_description() != null) {
			holder.desText.setText(item.getShort_description());
		}
		holder.tv_size.setText(item.getApp_size());
		holder.tv_download_count.setText(item.getDownload_peoples());
		// The sub-category must not be null. A value ending in the video suffix turns the button
		// into "watch" and hides the rating.
		if(item.getSub_category().endsWith("视频")){
			holder.downloadView.setText("观看");
			holder.rating.setVisibility(View.GONE);
		}else//rating
		{
			holder.rating.setVisibility(View.VISIBLE);
			holder.rating.setRating(item.getRating());
			holder.downloadView.setText("下载");
		}
		
		if (entry != null) {
			// This mutates the shared entry itself, before the layout choice below, so a newer
			// catalogue version shows as an update. For example, item code 12 against entry code
			// 10 sets UPDATE and the button reads "更新".
			if (item.getVersion_code() > entry.getVersion()) {
				entry.setStatus(DownloadStatus.UPDATE);
				F.out("----------------------itemcode="+item.getVersion_code()+" entrycode="+entry.getVersion());
			}
			
			// Progress is truncated to int for the bar.
			holder.pro.setProgress((int) entry.getProgress());
			
			// Finished or updatable entries show the description block; every other status shows
			// speed and percentage instead.
			if (entry.getStatus() == DownloadStatus.INSTALL||
					entry.getStatus() == DownloadStatus.DONE||
					entry.getStatus() == DownloadStatus.UPDATE) {
				holder.proLayout.setVisibility(View.GONE);
				holder.desLayout.setVisibility(View.VISIBLE);
			}else {
				holder.proLayout.setVisibility(View.VISIBLE);
				holder.desLayout.setVisibility(View.GONE);
				holder.speedText.setText(entry.getDownloadSpeed());
				holder.sizeText.setText(entry.getPercentage());
			}
			
			switch (entry.getStatus()) {
			case DownloadStatus.WAITING:
				holder.downloadView.setText("等待");
				holder.downloadView.setBackgroundResource(R.drawable.selector_download_btn);
				break;
			case DownloadStatus.DOWNLOADING:
				holder.downloadView.setText("暂停");
				holder.downloadView.setBackgroundResource(R.drawable.selector_download_btn);
				break;
			case DownloadStatus.PAUSE:
				holder.downloadView.setText("继续");
				holder.downloadView.setBackgroundResource(R.drawable.selector_resume_btn);
				
				break;
			case DownloadStatus.DONE:
				holder.downloadView.setText("安装");
				holder.downloadView.setBackgroundResource(R.drawable.selector_download_btn);
				break;
			case DownloadStatus.INSTALL:
				holder.downloadView.setText("打开");
				holder.downloadView.setBackgroundResource(R.drawable.selector_downloaded_btn);
				break;
			case DownloadStatus.UPDATE:
				holder.downloadView. setText("更新");
				holder.downloadView.setBackgroundResource(R.drawable.selector_download_btn);
				
				break;
			default:
				break;
			}
			holder.downloadView.setOnClickListener(new View.OnClickListener() {// 按状态暂停、继续、安装、打开或更新
				
				public void onClick(View v) {
					// Status is read at click time, not bind time, so the action follows any
					// change made to the entry after the row was drawn.
					switch (entry.getStatus()) {
					case DownloadStatus.WAITING:
					case DownloadStatus.DOWNLOADING:
						DownloadManager.getInstace(context.getApplicationContext()).pause(entry);
						break;
					case DownloadStatus.PAUSE:
						// A paused download resumes only when F reports a network; otherwise the
						// settings prompt opens.
						if (F.checkNetworkAvailable(context)) {
							DownloadManager.getInstace().resume(entry);
						}else {
							showSetNetDialog(context);
						}
						break;
					case DownloadStatus.DONE:
						// Installs the APK from the path stored on the entry.
						Utils.installApk(context.getApplicationContext(), new File(entry.getFilePath()));
						break;
					case DownloadStatus.INSTALL:
						F.startAPP(context.getApplicationContext(), entry.getPackagename());
						break;
					case DownloadStatus.UPDATE:
						// The update reuses the entry kept for the package, with the product's
						// url and version (F.getUpdateEntry).
						DownloadManager.getInstace(context.getApplicationContext()).update(F.getUpdateEntry(item));
						break;

					default:
						break;
					}
				}
			});
		}else{
			// With no entry, the row always shows the description block and a plain download
			// background.
			holder.downloadView.setBackgroundResource(R.drawable.selector_download_btn);
			holder.proLayout.setVisibility(View.GONE);
			holder.desLayout.setVisibility(View.VISIBLE);
			holder.downloadView.setOnClickListener(new View.OnClickListener() {// 下载
				public void onClick(View v) {   
                    // Video products play their URL directly and never enter the download queue.
                    if(item.getSub_category().endsWith("视频")){
                    	F.playVideo(context, item.getUrl());
                    }else{
                    	if (F.checkNetworkAvailable(context)) {
    						// F.getEntry builds a new entry from the product, and DownloadManager
    						// queues it.
    						DownloadManager.getInstace(context.getApplicationContext()).add(F.getEntry(item));
    					}else {
    						showSetNetDialog(context);
    					}
                    }
                    
				}
			});
		}
	}
	
	public static void showToast(Context context,String tip){
		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
	}
	
	/**提示无网络，跳转到设置界面
	 * @param context
	 */
	public static void showSetNetDialog(final Context context){
		// Reuses the layout of the player prompt; the left button opens system settings and the
		// right one only closes the dialog.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();

		Window window = dialog.getWindow();
		dialog.show();
		window.setContentView(R.layout.dialog_app_mgr_del);// 为确认框设置内容
		View view = window.findViewById(R.id.btnLayout);
		TextView titleText = (TextView) window.findViewById(R.id.titleText);
		TextView delTip = (TextView) window.findViewById(R.id.delTip);
		Button leftBtn = (Button) view.findViewById(R.id.leftBtn);//设置
		Button rightBtn = (Button) view.findViewById(R.id.rightBtn);// 取消
		CheckBox box = (CheckBox) view.findViewById(R.id.del_file_box);
		titleText.setText("网络提示");
		delTip.setText("无网络！请连接网络");
		rightBtn.setText("狠心卸载");
		leftBtn.setText("设置");
		rightBtn.setText("取消");
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {//设置界面
				// ACTION_SETTINGS opens the top-level system settings screen, not a specific
				// network page.
				Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
				context.startActivity(intent);
				dialog.dismiss();
				dialog.cancel();
			}
		});

		rightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {   
                dialog.dismiss();
                dialog.cancel();
			}
		});

	}
}
