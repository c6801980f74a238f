/*
 * ListView that measures to the height of every item, so an enclosing ScrollView scrolls it as one
 * block.
 */
package com.selmevex.mygod.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView里时按全部内容的高度测量
 */
public class ListViewForScrollView extends ListView {

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Half-sized limits would cut long lists; MAX_VALUE >> 2 is the largest size a MeasureSpec
		// can hold beside its mode bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
