/*
 * Feeds the home list: each Product becomes one item_home_list row, whose views are looked up once
 * and kept in a ViewHolder tag for reuse. getView decides the new-item badge itself and leaves the
 * rest of the binding to V.initView. addData appends further pages to the same list and refreshes
 * the view.
 */
package com.selmevex.mygod.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.BubbleManager;
import com.selmevex.mygod.common.api.V;
import com.selmevex.mygod.common.api.ViewHolder;
import com.selmevex.mygod.common.info.Product;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class Adapter_Home extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Holder of the row currently being bound; it is reassigned on every getView call, so it is
     * valid only during that call.
     */
    private ViewHolder holder;
    private FinalBitmap fb;
    private ArrayList<Product> data;


    public Adapter_Home(Context context, ArrayList<Product> data) {

        this.context = context;
        this.data = data;

        mInflater = LayoutInflater.from(this.context);

    }

    /**
     * Appends at index getCount(), which is the current size, so new items go after the existing
     * ones; null or empty pages are ignored. The list given to the constructor must be non-null
     * for the append to work.
     */
    public void addData(ArrayList<Product> data){
        if (data != null && data.size() >0){
            this.data.addAll(getCount(), data);
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        // A null list shows as an empty list instead of failing.
        return data == null ? 0 : data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // New rows are inflated against parent without being attached, and their views are cached
        // in the tag; recycled rows reuse the cached holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_home_list, parent, false);

            holder.iconImg = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.iconNew = (ImageView) convertView.findViewById(R.id.iconNew);

            holder.titleText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.downloadView = (TextView) convertView.findViewById(R.id.tv_download);
            holder.desText = (TextView) convertView.findViewById(R.id.tv_des);
            holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
            holder.pro = (ProgressBar) convertView.findViewById(R.id.pro);
            holder.speedText = (TextView) convertView.findViewById(R.id.speedText);
            holder.sizeText = (TextView) convertView.findViewById(R.id.sizeText);
            holder.proLayout = convertView.findViewById(R.id.proLayout);

            holder.desLayout = convertView.findViewById(R.id.tv_des);

            holder.tv_download_count = (TextView)convertView.findViewById(R.id.tv_download_count);

            holder.rating = (RatingBar) convertView.findViewById(R.id.rb_app_rating);

            holder.desLayout = convertView.findViewById(R.id.desLayout);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        Product mProduct = data.get(position);

        // A product flagged unread (1) shows the badge only while BubbleManager still holds a
        // new-product entry for its package. Once that entry is gone, the flag is cleared to 0, so
        // later binds of the same object skip the lookup. Every branch sets visibility, so a
        // recycled row never keeps the previous row's badge.
        if (mProduct.getNoread_key() == 1) {
            if(BubbleManager.getInstance().getNewProduct(mProduct.getPackagename()) != null) {
                holder.iconNew.setVisibility(View.VISIBLE);
            }else {
                holder.iconNew.setVisibility(View.GONE);
                mProduct.setNoread_key(0);
            }
        } else {
            holder.iconNew.setVisibility(View.GONE);
        }
        V.initView(context, mProduct, holder);

        return convertView;

    }


}
