/*
 * Grid adapter for categories, each row a map read by the keys icon_url and category_name. The
 * list passed in is kept, not copied, so addData appends to the caller's list and then refreshes
 * the grid.
 */
package com.selmevex.mygod.ui.fenlei;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.downloader.DataChanger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分类格子：图标与分类名
 */
public class CategoryGridViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, Object>> data;

	public CategoryGridViewAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		this.context = context;
		// A null list becomes an empty one, so getCount and addData work before any data arrives.
		this.data = data == null ? new ArrayList<HashMap<String, Object>>() : data;
	}

	public void addData(ArrayList<HashMap<String, Object>> list) {
		if (list != null) {
			data.addAll(list);
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_home_hot_recommend, null);
			// Reuses the hot-recommend item layout; its rating, size and button are hidden only at
			// inflation, since recycled views already have them hidden.
			convertView.findViewById(R.id.rb_app_rating).setVisibility(View.GONE);
			convertView.findViewById(R.id.tv_size).setVisibility(View.GONE);
			convertView.findViewById(R.id.proBtn).setVisibility(View.GONE);
		}
		HashMap<String, Object> item = data.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.img_icon);
		// Values are cast to String, so each map must hold text under both keys.
		DataChanger.getInstance().fb.display(icon, (String) item.get("icon_url"), F.getLoadingBtm(context),
				F.getLoadingBtm(context));
		((TextView) convertView.findViewById(R.id.text_name)).setText((String) item.get("category_name"));
		return convertView;
	}
}
