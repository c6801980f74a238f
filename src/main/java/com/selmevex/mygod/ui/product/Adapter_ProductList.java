/*
 * Backs the product lists with an in-memory ArrayList of Product, which grows page by page through
 * addData or is swapped out through replaceData. getView inflates item_home_list only when no
 * recycled row is given, keeps the row's child views in a ViewHolder stored as the view's tag, and
 * passes the product and holder to V.initView to fill the row. Item ids are simply the positions.
 */
package com.selmevex.mygod.ui.product;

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
import com.selmevex.mygod.common.api.V;
import com.selmevex.mygod.common.api.ViewHolder;
import com.selmevex.mygod.common.info.Product;

import java.util.ArrayList;

/**
 * 产品列表Adapter
 * 
 */
public class Adapter_ProductList extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<Product> data;
    private ViewHolder           holder;

    public Adapter_ProductList(Context context, ArrayList<Product> data) {

        this.context = context;
        // A null list becomes an empty one, so getCount and addData work before the first page. A
        // non-null list is kept by reference, so changes made to it elsewhere show up in the
        // adapter.
        this.data = (data == null) ? new ArrayList<Product>() : data;
        mInflater = LayoutInflater.from(context.getApplicationContext());
    }

    public void addData(ArrayList<Product> data) {

        // A null or empty page is ignored and triggers no redraw.
        if (data != null && data.size() > 0) {
            // Inserting at getCount() appends the page to the end of the list.
            this.data.addAll(getCount(), data);
            notifyDataSetChanged();
        }
    }

    public void replaceData(ArrayList<Product> data) {

        if (data != null) {
            // clear empties the list first, so getCount() below is 0 and the new items start at
            // index 0. An empty list empties the adapter, while null leaves it unchanged.
            this.clear();
            this.data.addAll(getCount(), data);
            notifyDataSetChanged();
        }
    }

    /**
     * Does not notify the list; callers such as Fragment_Product.clearData call
     * notifyDataSetChanged themselves.
     */
    public void clear() {
        this.data.clear();
    }

    @Override
    public int getCount() {
        return (data == null) ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // A negative position, such as the header tap in Activity_Product's special list, returns
        // null. A position at or past the size throws from ArrayList.get.
        return (position >= 0) ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 直接找出holder
        if (convertView == null) {
            // The holder field is overwritten on every call and only used within that call, paired
            // with the row through setTag and getTag.
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_home_list, parent, false);

            holder.iconImg = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.downloadView = (TextView) convertView.findViewById(R.id.tv_download);
            holder.desText = (TextView) convertView.findViewById(R.id.tv_des);
            holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
            holder.pro = (ProgressBar) convertView.findViewById(R.id.pro);
            holder.speedText = (TextView) convertView.findViewById(R.id.speedText);
            holder.sizeText = (TextView) convertView.findViewById(R.id.sizeText);
            holder.proLayout = convertView.findViewById(R.id.proLayout);
            holder.desLayout = convertView.findViewById(R.id.tv_des);

            holder.tv_download_count = (TextView) convertView.findViewById(R.id.tv_download_count);
            holder.rating = (RatingBar) convertView.findViewById(R.id.rb_app_rating);
            holder.desLayout = convertView.findViewById(R.id.desLayout);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        V.initView(context, data.get(position), holder);

        return convertView;
    }

}
