/*
 * Adds nothing to Gallery but the layout constructor; the annotation silences Gallery's
 * deprecation warnings.
 */
package com.selmevex.mygod.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 截图画廊
 */
@SuppressWarnings("deprecation")
public class ScreenShotGallery extends Gallery {

	public ScreenShotGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
