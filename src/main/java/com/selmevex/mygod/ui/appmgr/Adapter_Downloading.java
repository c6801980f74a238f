/*
 * Binds the download entries held by DataChanger to list rows. Each row shows the icon, name,
 * progress, speed and a status-dependent action button, plus a delete icon. Rows show the entries
 * in reverse of DataChanger's index order. The action button pauses, resumes, installs or opens,
 * depending on the entry's status at click time. The delete icon either uninstalls an installed
 * app at once or opens the confirmation dialog from showExitDialog. That dialog then uninstalls
 * the app or deletes the task through DownloadManager.
 */
package com.selmevex.mygod.ui.appmgr;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.api.V;
import com.selmevex.mygod.common.api.ViewHolder;
import com.selmevex.mygod.common.downloader.DataChanger;
import com.selmevex.mygod.common.downloader.DownloadEntry;
import com.selmevex.mygod.common.downloader.DownloadManager;
import com.selmevex.mygod.common.downloader.DownloadStatus;
import com.selmevex.mygod.common.util.Utils;

import java.io.File;

import net.tsz.afinal.FinalBitmap;

public class Adapter_Downloading extends BaseAdapter {

    private Context context;

    private LayoutInflater mInflater;
    /**
     * Shared across calls and reassigned on each getView. The click listeners capture the entry,
     * not this field.
     */
    private ViewHolder holder;
    private FinalBitmap fb;
    /**
     * Holds the most recently created dialog so its buttons can close it.
     */
    private AlertDialog dialog;

    public Adapter_Downloading(Context context) {
        super();
        this.context = context;
        this.mInflater = LayoutInflater.from(context.getApplicationContext());
        fb = FinalBitmap.create(context.getApplicationContext());
    }

    @Override
    public int getCount() {
        return DataChanger.getInstance().getDownloadingEntrys().size();
    }

    @Override
    public Object getItem(int position) {
        return DataChanger.getInstance().getDownLoadingList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated, and its views cached in a ViewHolder tag, only when no recycled
        // row is passed in. Recycled rows reuse their tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_app_mgr_list, parent, false);
            holder.iconImg = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.downloadView = (TextView) convertView.findViewById(R.id.tv_download);
            holder.desText = (TextView) convertView.findViewById(R.id.tv_des);
            holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);

            holder.pro = (ProgressBar) convertView.findViewById(R.id.pro);
            holder.speedText = (TextView) convertView.findViewById(R.id.speedText);
            holder.sizeText = (TextView) convertView.findViewById(R.id.sizeText);
            holder.proLayout = convertView.findViewById(R.id.proLayout);
            holder.desLayout = convertView.findViewById(R.id.desLayout);
            holder.tv_delete = (ImageView) convertView.findViewById(R.id.tv_delete);
            holder.tv_delete.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The index is reversed. With 3 entries, position 0 shows entry 2 and position 2 shows
        // entry 0, so the last entry appears at the top.
        final DownloadEntry entry = DataChanger.getInstance().getDownloadEntry((DataChanger.getInstance().getDownloadingEntrys().size() - position - 1));
        DataChanger.getInstance().fb.display(holder.iconImg, entry.getIconUrl(), F.getLoadingBtm(context), F.getLoadingBtm(context));
        holder.titleText.setText(entry.getName());
        holder.pro.setProgress((int) entry.getProgress());
        holder.speedText.setText(entry.getDownloadSpeed());
        holder.sizeText.setText(entry.getPercentage());
        // A status at or above DONE swaps the progress area for the description text. Lower
        // statuses show progress.
        if(entry.getStatus()>=DownloadStatus.DONE){
            holder.proLayout.setVisibility(View.GONE);
            holder.desLayout.setVisibility(View.VISIBLE);
        }else{
            holder.proLayout.setVisibility(View.VISIBLE);
            holder.desLayout.setVisibility(View.GONE);
        }
        switch (entry.getStatus()) {
            case DownloadStatus.WAITING:
                holder.downloadView.setText("等待");
                holder.downloadView.setBackgroundResource(R.drawable.selector_download_btn);
                holder.desText.setText("等待下载");
                break;
            case DownloadStatus.DOWNLOADING:
                holder.downloadView.setText("暂停");
                holder.downloadView.setBackgroundResource(R.drawable.selector_download_btn);
                break;
            case DownloadStatus.PAUSE:
                holder.downloadView.setText("继续");
                holder.downloadView.setBackgroundResource(R.drawable.selector_resume_btn);
                holder.desText.setText("已暂停");
                break;
            case DownloadStatus.DONE:
                holder.downloadView.setText("安装");
                holder.downloadView.setBackgroundResource(R.drawable.selector_download_btn);
                holder.desText.setText("已下载");
                break;
            // INSTALL has no statements of its own and falls through to UPDATE, so both show the
            // open button and the installed text.
            case DownloadStatus.INSTALL:

            case DownloadStatus.UPDATE:
                holder.downloadView.setBackgroundResource(R.drawable.selector_downloaded_btn);
                holder.downloadView.setText("打开");
                holder.desText.setText("已安装");
                break;
        }
        // Set anew on each bind. It reads the status when clicked, so the action follows the
        // entry's current state, not its state at bind time.
        holder.downloadView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (entry.getStatus()) {
                    case DownloadStatus.WAITING:
                    case DownloadStatus.DOWNLOADING:
                        DownloadManager.getInstace(context.getApplicationContext()).pause(entry);
                        break;
                    case DownloadStatus.PAUSE:

                        // Resuming goes ahead only when a network is available. Otherwise a
                        // network settings dialog is shown and the entry stays paused.
                        if (F.checkNetworkAvailable(context)) {
                            DownloadManager.getInstace(context.getApplicationContext()).resume(entry);
                        } else {
                            V.showSetNetDialog(context);
                        }
                        break;
                    case DownloadStatus.DONE:
                        Utils.installApk(context.getApplicationContext(), new File(entry.getFilePath()));
                        break;
                    case DownloadStatus.INSTALL:
                    case DownloadStatus.UPDATE:
                        // Launches the app by its package name, not by the downloaded file.
                        F.startAPP(context.getApplicationContext(), entry.getPackagename());
                        break;
                }
            }
        });
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Past DONE with the package present, delete means uninstall at once. Otherwise,
                // including a past-DONE entry whose app is no longer installed, the confirmation
                // dialog is shown.
                if(entry.getStatus()>DownloadStatus.DONE&&
                        F.checkApkExist(context, entry.getPackagename())){
                    Utils.uninstallApk(context.getApplicationContext(), entry.getPackagename());
                }else {
                    showExitDialog(entry);
                }


            }
        });
        return convertView;
    }

    /**
     * Status above 6 with the package installed turns this into an uninstall prompt with a
     * delete-file checkbox; any other case, an app already gone included, gets a plain delete-task
     * prompt.
     */
    private void showExitDialog(final DownloadEntry entry){
        // The same check as in the delete click, made again when the dialog opens. Its result
        // picks both the dialog text and what the right button does.
        final boolean uninstall = entry.getStatus()>DownloadStatus.DONE && F.checkApkExist(context, entry.getPackagename());
        dialog = new AlertDialog.Builder(context).create();
        Window window = dialog.getWindow();// 得到对话框的窗口．
        // Shown before setContentView so the custom layout replaces the AlertDialog's default
        // content. Otherwise the dialog would install its own layout over it when shown.
        dialog.show();
        window.setContentView(R.layout.dialog_app_mgr_del);
        View view = window.findViewById(R.id.btnLayout);
        TextView titleText = (TextView) window.findViewById(R.id.titleText);
        TextView delTip = (TextView) window.findViewById(R.id.delTip);
        Button leftBtn = (Button) view.findViewById(R.id.leftBtn);
        Button rightBtn = (Button) view.findViewById(R.id.rightBtn);
        final CheckBox box = (CheckBox) view.findViewById(R.id.del_file_box);
        if(uninstall) {
            delTip.setText("真的要该卸载了吗？");
            titleText.setText("卸载应用");
            rightBtn.setText("狠心卸载");
            // Shown only for uninstall. In the delete case its state is never read.
            box.setVisibility(View.VISIBLE);
        }else {
            titleText.setText("删除任务");
            delTip.setText("真的要删除该任务吗？");
            rightBtn.setText("删除");
        }
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(uninstall) {
                    if(box.isChecked()){
                        // Set only when the box is ticked. An unticked box leaves the flag as it
                        // was.
                        entry.canDelFile=true;
                    }
                    Utils.uninstallApk(context.getApplicationContext(), entry.getPackagename());
                }else
                    DownloadManager.getInstace(context.getApplicationContext()).delete(entry);
                dialog.cancel();
            }
        });

    }
}
