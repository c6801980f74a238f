/*
 * An activity that only runs base creation. It holds the external storage root path and a recorder
 * field, plus a helper that shows a long toast.
 */
package com.selmevex.mygod.test;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

public class LoadingActivity extends Activity {
	private String FileName = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	private MediaRecorder mRecorder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

}
