/*
 * Feeds the hot recommendation list with one row per Product, showing an icon, name, rating, size
 * and a combined progress and action button. Download state comes from DataChanger's map of
 * downloading entries, keyed by package name. getView looks the entry up so initStatus can render
 * it, and the button listener looks it up again at click time to choose pause, resume, install,
 * open or update. Both click listeners are single shared instances that find their product through
 * the view tag set in getView.
 */
package com.selmevex.mygod.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.api.ViewHolder;
import com.selmevex.mygod.common.downloader.DataChanger;
import com.selmevex.mygod.common.downloader.DownloadEntry;
import com.selmevex.mygod.common.downloader.DownloadManager;
import com.selmevex.mygod.common.downloader.DownloadStatus;
import com.selmevex.mygod.common.info.Product;
import com.selmevex.mygod.common.util.Utils;
import com.selmevex.mygod.ui.details.Activity_Preload;

import java.io.File;
import java.util.List;

public class Adatper_Hot_Recommend extends BaseAdapter {

    private Context context;
    private List<Product> list;
    /**
     * Holder of the row currently being bound; it is reassigned on every getView call.
     */
    private ViewHolder holder;
    private String TAG="Adatper_Hot_Recommend-";

    public Adatper_Hot_Recommend(Context context, List<Product> list) {
        this.context = context;
        this.list = list;
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public Object getItem(int i) {
        return list.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            holder = new ViewHolder();
            // Rows are inflated with no parent, and their views are cached in the tag for when the
            // row is recycled.
            view = View.inflate(context, R.layout.item_home_hot_recommend, null);
            holder.iconImg = (ImageView) view.findViewById(R.id.img_icon);
            holder.titleText = (TextView) view.findViewById(R.id.text_name);
            holder.rating = (RatingBar) view.findViewById(R.id.rb_app_rating);
            holder.tv_size = (TextView) view.findViewById(R.id.tv_size);

            holder.proLayout = view.findViewById(R.id.proBtn);
            holder.pro = (ProgressBar) view.findViewById(R.id.progressBar);
            holder.sizeText = (TextView) view.findViewById(R.id.proText);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Product mProduct = list.get(i);

        // Null when the package has no entry in the downloading map; initStatus then shows the
        // plain download state.
        DownloadEntry mEntry = DataChanger.getInstance().getDownloadingEntrys().get(mProduct.getPackagename());
        // The same F.getLoadingBtm bitmap is passed for both image arguments of display.
        DataChanger.getInstance().fb.display(holder.iconImg, mProduct.getLdpi_icon_url(),F.getLoadingBtm(context),F.getLoadingBtm(context));
        holder.titleText.setText(mProduct.getName());
        holder.rating.setRating(mProduct.getRating());
        holder.tv_size.setText(mProduct.getApp_size());
        // Both tags must be set on every bind; otherwise recycled views keep the previous row's
        // product and the shared listeners would act on it.
        holder.proLayout.setTag(mProduct);

        holder.proLayout.setOnClickListener(downloadOnClickListener);
        holder.iconImg.setOnClickListener(detailsOnClickListener);
        holder.iconImg.setTag(mProduct);
        F.d(TAG,"initStatus");
        initStatus(holder,mEntry);

        return view;
    }

    /**
     * Opens Activity_Preload with the product's p_id, converted to a string, as the extra.key.pid
     * extra.
     */
    private View.OnClickListener detailsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Product mProduct = (Product) view.getTag();

                Intent detailIntent = new Intent(context.getApplicationContext(), Activity_Preload.class);
                detailIntent.putExtra("extra.key.pid", String.valueOf(mProduct.getP_id()));
                context.startActivity(detailIntent);

        }
    };

    private View.OnClickListener downloadOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Read from the tag, so the action follows the product last bound to this row.
            final Product mProduct = (Product) view.getTag();

            // Products in the video sub-category are played through F.playVideo instead of
            // entering the download flow; getSub_category() must not be null, since equals is
            // called on it.
            if (mProduct.getSub_category().equals("视频")){

                F.playVideo(context, mProduct.getUrl());

            }else {
                DownloadManager mgr;
                // Looked up at click time instead of being taken from getView, so any state change
                // since the last bind is respected.
                DownloadEntry mEntry = DataChanger.getInstance().getDownloadingEntrys().get(mProduct.getPackagename());

                // No entry yet: a new entry from F.getEntry is added to the download manager.
                if (mEntry == null) {
                    mgr = DownloadManager.getInstace(context.getApplicationContext());
                    mgr.add(F.getEntry(mProduct));

                } else {
                    // 2/3: preparing or downloading, 4: paused, 6: downloaded,
                    // 8: installed, 9: update available
                    switch (mEntry.getStatus()) {
                        // Waiting and downloading both pause; a status not listed in this switch
                        // makes the click do nothing.
                        case DownloadStatus.WAITING:
                        case DownloadStatus.DOWNLOADING:
                            mgr = DownloadManager.getInstace(context.getApplicationContext());
                            mgr.pause(mEntry);
                            break;
                        case DownloadStatus.PAUSE:
                            mgr = DownloadManager.getInstace(context.getApplicationContext());
                            mgr.resume(mEntry);
                            break;
                        case DownloadStatus.DONE:
                            Utils.installApk(context.getApplicationContext(), new File(mEntry.getFilePath()));
                            break;

                        case DownloadStatus.INSTALL:
                            F.startAPP(context.getApplicationContext(), mEntry.getPackagename());
                            break;

                        case DownloadStatus.UPDATE:
                            mgr = DownloadManager.getInstace(context.getApplicationContext());
                            mgr.update(F.getUpdateEntry(mProduct));
                            break;
                    }
                }
            }
        }

    };

    /**
     * Renders the button for one row. With an entry, defaults are applied first (black text,
     * visible bar, list background, progress percent), and the status switch then overrides them.
     * Every path sets the background, text colour and bar visibility, so a recycled row does not
     * keep another row's look. Example: progress 42.7 is cast to 42 and shown as " 42%".
     */
    private void initStatus(ViewHolder holder, DownloadEntry mEntry) {
        if (mEntry != null) {

            holder.sizeText.setTextColor(Color.BLACK);
            holder.pro.setVisibility(View.VISIBLE);
            holder.proLayout.setBackgroundColor(context.getResources().getColor(
                    R.color.list_view_bg_color));
            holder.pro.setProgress((int) mEntry.getProgress());

            holder.sizeText.setText(" " + (int) mEntry.getProgress()
                    + "%");

            // DONE, INSTALL and UPDATE hide the bar and show a white label. PAUSE and DOWNLOADING
            // keep the bar and only change its drawable, and PAUSE also replaces the percentage
            // label. Any other status, such as WAITING, keeps the defaults.
            switch (mEntry.getStatus()) {
                case DownloadStatus.DONE:
                    holder.proLayout
                            .setBackgroundResource(R.drawable.selector_download_btn);
                    holder.sizeText.setTextColor(Color.WHITE);
                    holder.sizeText.setText("安装");
                    holder.pro.setVisibility(View.INVISIBLE);
                    break;
                case DownloadStatus.PAUSE:
                    holder.sizeText.setText("继续");
                    holder.pro
                            .setProgressDrawable(context
                                    .getResources()
                                    .getDrawable(
                                            R.drawable.selector_pause_progressbar));
                    break;
                case DownloadStatus.DOWNLOADING:
                    holder.pro
                            .setProgressDrawable(context
                                    .getResources()
                                    .getDrawable(
                                            R.drawable.selector_download_progressbar));
                    break;

                case DownloadStatus.INSTALL:
                    holder.proLayout
                            .setBackgroundResource(R.drawable.selector_downloaded_btn);
                    holder.sizeText.setTextColor(Color.WHITE);
                    holder.sizeText.setText("打开");
                    holder.pro.setVisibility(View.INVISIBLE);
                    break;
                case DownloadStatus.UPDATE:
                    holder.proLayout
                            .setBackgroundResource(R.drawable.selector_download_btn);
                    holder.sizeText.setTextColor(Color.WHITE);
                    holder.sizeText.setText("升级");
                    holder.pro.setVisibility(View.INVISIBLE);
                    break;

            }

        } else {
            // No entry: a plain download button with the bar hidden.
            holder.proLayout
                    .setBackgroundResource(R.drawable.selector_download_btn);
            holder.sizeText.setTextColor(Color.WHITE);
            holder.sizeText.setText("下载");
            holder.pro.setVisibility(View.INVISIBLE);
        }
    }
}
