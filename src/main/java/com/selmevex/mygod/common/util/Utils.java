/*
 * Small static helpers: lenient number parsing that yields zero on bad input, intents for the
 * system installer and uninstaller, toasts, URI query extraction and event logging.
 */
package com.selmevex.mygod.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.selmevex.mygod.common.api.F;

import java.io.File;
import java.util.HashMap;

public class Utils {
	private static final String TAG = "Utils-";

	public static void D(String msg) {
		F.d(TAG, msg);
	}

	/** 缺失或不是数字时为0 */
	public static int getInt(String text) {
		try {
			// Trimming lets padded text such as " 42 " parse; null and "4.2" both end in the catch
			// and give 0.
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float getFloat(String text) {
		try {
			return Float.parseFloat(text.trim());
		} catch (Exception e) {
			return 0f;
		}
	}

	public static long getLong(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			return 0L;
		}
	}

	/** 打开系统安装界面 */
	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type routes the file URI to the system installer; NEW_TASK lets
		// a non-Activity context start it.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void uninstallApk(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void makeEventToast(Context context, String text, boolean isLong) {
		Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/** uri的查询参数 */
	public static HashMap<String, String> parserUri(Uri uri) {
		HashMap<String, String> params = new HashMap<String, String>();
		for (String name : uri.getQueryParameterNames()) {
			// getQueryParameter returns only the first value, so a repeated name as in a=1&a=2
			// maps to "1".
			params.put(name, uri.getQueryParameter(name));
		}
		return params;
	}

	// 统计不在本工程内，只记日志
	public static void trackEvent(Context context, String category, String action) {
		F.d(TAG, "trackEvent " + category + " " + action);
	}
}
