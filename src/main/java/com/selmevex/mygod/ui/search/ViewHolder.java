package com.selmevex.mygod.ui.search;

import android.widget.TextView;

/**
 * ListView优化类，用来做缓存
 * 
 */
class ViewHolder {

	/** view for the search record word */
	public TextView reword;
}
