/*
 * Common Activity base that only adds a short toast helper for subclasses.
 */
package com.selmevex.mygod.common.widget;

import android.app.Activity;
import android.widget.Toast;

/**
 * 各页面的基类
 */
public class BaseActivity extends Activity {

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
