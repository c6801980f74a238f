/*
 * Feeds a list of maps to a view, one row per map, and shows each map's "pic" image with
 * FinalBitmap. setData appends to the list held by the adapter and then refreshes the view.
 */
package com.selmevex.mygod.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.F;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

public class TopRecommendAdapter_ extends BaseAdapter {

	private ArrayList<HashMap<String, Object>> mDataSource;
	private Context mContext;
	private FinalBitmap fb;

	/**
	 * The list is kept by reference, not copied, and must not be null here because its size is
	 * logged.
	 */
	public TopRecommendAdapter_(Context context,
			ArrayList<HashMap<String, Object>> data) {
		fb = FinalBitmap.create(context);
		this.mContext = context;
		this.mDataSource = data;
		F.out("mDataSource=" + mDataSource.size());
	}

	@Override
	public int getCount() {
		// Returns 0 for a null or empty list, otherwise its size.
		return (null == mDataSource || mDataSource.size() == 0) ? 0 : mDataSource.size();
	}

	/**
	 * Appends rather than replaces: with 3 rows held and 2 passed in, the adapter then shows 5. A
	 * null list is created first so the append cannot fail.
	 */
	public void setData(ArrayList<HashMap<String, Object>> data) {
		if (this.mDataSource == null)
			this.mDataSource = new ArrayList<HashMap<String, Object>>();
		this.mDataSource.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row only when there is no recycled view to reuse.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.home_galley_item, parent,
					false);
		}
		// Leaves the row without a new image if the position is past the list's end.
		if (position < mDataSource.size()) {
			// Every map needs a non-null "pic" value, since toString is called on it.
			String path = mDataSource.get(position).get("pic")
					.toString();
			// Hands the whole row view to FinalBitmap as the place to show the image.
			fb.display(convertView, path);
		}
		return convertView;
	}
}
