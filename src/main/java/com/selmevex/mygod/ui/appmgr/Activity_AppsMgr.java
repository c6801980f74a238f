/*
 * Shows the list of apps being downloaded and a panel for when there are none. While the screen is
 * in front (onResume to onPause) a watcher is registered with DownloadManager, and each change it
 * reports refreshes the list adapter. The same change also shows or hides the empty panel based on
 * DataChanger's downloading entries.
 */
package com.selmevex.mygod.ui.appmgr;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevex.mygod.common.downloader.DataChanger;
import com.selmevex.mygod.common.downloader.DataWatcher;
import com.selmevex.mygod.common.downloader.DownloadEntry;
import com.selmevex.mygod.common.downloader.DownloadManager;
import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.TopBar;
import com.selmevex.mygod.common.widget.BaseActivity;
import com.selmevex.mygod.common.widget.ListViewForScrollView;

/**
 * <p>description:应用管理页面，展示正在下载的应用</p>
 * 
 * 
 */
public class Activity_AppsMgr extends BaseActivity {

	private TextView downloading_title, install_title;
	private ListViewForScrollView lv_downloading;
	private ListViewForScrollView lv_install;
	private RelativeLayout listLayout, noAppLayout;
	private Button btn_feedback, noAppBtn;

	private Adapter_Downloading adapter_Downloading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_apps_manager_item);

		initView();

	}

	/**
	 * checkDownloadList runs here before the adapter exists, so that call does nothing; only the
	 * adapter made after it is bound to the list.
	 */
	private void initView() {

		TopBar.createTopBar(this, new View[] {
				findViewById(R.id.top_bar_title),
				findViewById(R.id.btn_feedback) }, 
				findViewById(R.id.layout_status),
				getString(R.string.app_manager_title));

		downloading_title = (TextView) this.findViewById(R.id.downloading_title);
		install_title = (TextView) this.findViewById(R.id.downloaded_title);
		lv_downloading = (ListViewForScrollView) findViewById(R.id.lv_downloading);
		lv_install = (ListViewForScrollView) findViewById(R.id.lv_install);
		noAppLayout = (RelativeLayout) findViewById(R.id.onAppLayout);
		noAppBtn = (Button) findViewById(R.id.noAppBtn);
		btn_feedback = (Button) findViewById(R.id.btn_feedback);
		btn_feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		noAppBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		checkDownloadList();

		adapter_Downloading = new Adapter_Downloading(this);
		lv_downloading.setAdapter(adapter_Downloading);
	}

	/**
	 * Shows the empty panel when DataChanger has no downloading entries and hides it otherwise.
	 */
	private void changeNoAppTip() {

		if (DataChanger.getInstance().getDownloadingEntrys().size() == 0) {
			noAppLayout.setVisibility(View.VISIBLE);
		} else {
			noAppLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * The null check covers the call in initView, which runs before the adapter is made.
	 */
	private void checkDownloadList() {
		
		if (adapter_Downloading != null) {
			adapter_Downloading.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		checkDownloadList();
		changeNoAppTip();

		// Registering with the application context matches the removal in onPause, so both calls
		// reach the same manager.
		DownloadManager.getInstace(this.getApplicationContext()).addObserver(watcher);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Undoes the onResume registration, so changes reported while paused no longer touch this
		// screen.
		DownloadManager.getInstace(this.getApplicationContext()).removeObserver(
				watcher);
	}

	/**
	 * Created with the activity, so the object added in onResume is the same one removed in
	 * onPause.
	 */
	private DataWatcher watcher = new DataWatcher() {

		@Override
		public void onDataChanged(DownloadEntry entry) {

			checkDownloadList();
			changeNoAppTip();

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Passes every key press to the hosting activity, so this screen must run inside a parent
		// activity; getParent() returns null otherwise.
		return getParent().onKeyDown(keyCode, event);
	}

}
