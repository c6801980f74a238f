/*
 * Shows a remote image in an ImageView through afinal's FinalBitmap, using F's shared gray
 * placeholder both while loading and on failure.
 */
package com.selmevex.mygod.common.util;

import android.content.Context;
import android.widget.ImageView;

import com.selmevex.mygod.common.api.F;

import net.tsz.afinal.FinalBitmap;

public class ImageUtils {

	public static void download(Context context, String url, ImageView imageView) {
		FinalBitmap.create(context).display(imageView, url, F.getLoadingBtm(context), F.getLoadingBtm(context));
	}
}
