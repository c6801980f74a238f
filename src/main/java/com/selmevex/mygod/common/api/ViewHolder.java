/*
 * Holds the views of one download-list row so V.initView can fill them without further lookups.
 * All fields are public and are assigned by the code that inflates the row.
 */
package com.selmevex.mygod.common.api;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.Serializable;

/**
 * 下载管理器view
 *
 */
public class ViewHolder implements Serializable{
	private static final long serialVersionUID = 1L;
	public View layout;
	public ImageView iconImg;
	public ImageView iconNew;
	public TextView titleText;
	public TextView desText;
	public ImageView tv_delete;
	
	public View proLayout;
	public TextView speedText;
	public ProgressBar pro;
	public TextView sizeText;
	
	public View desLayout;
	public TextView tv_size;
	public TextView tv_download_count;
	public TextView downloadView;
	public RatingBar rating;
	public Button downloadBtn;
	
	/**
	 * initView sets this to the product's p_id, letting a row be matched to its product.
	 */
	public Object tag;

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return this.tag;
	}
}
