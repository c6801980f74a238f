/*
 * Holds references to one list row's child views, so an adapter can find each view once and reuse
 * it when the row is recycled. The tag field carries extra data for the row.
 */
package com.selmevex.mygod.common;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.Serializable;

/**
 * <p>
 * description:页面Item缓存类
 * </p>
 * 
 */
public class ViewHolder implements Serializable {
	/**
	 * setTag and getTag read and write this same public field, so direct access and the accessors
	 * always agree.
	 */
	public Object tag;
	public ImageView iconImg, iconNew;
	public TextView sizeText, speedText;
	public TextView desText;
	public TextView titleText;
	public Button deleteBtn, downloadBtn;
	public TextView tv_download_count;
	public TextView tv_delete,tv_size;
	public ProgressBar pro;
	public View proLayout, desLayout;
	public RatingBar rating;
	public TextView downloadView;
	
	private static final long serialVersionUID = 1L;

	public ViewHolder() {

	}

	public void setTag(Object t) {
		this.tag = t;
	}

	public Object getTag() {

		return this.tag;
	}
}
