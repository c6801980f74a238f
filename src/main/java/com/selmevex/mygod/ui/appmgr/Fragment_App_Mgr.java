/*
 * Shows the download-manager screen: a list of current downloads through Adapter_Downloading, plus
 * an empty-state layout shown when DataChanger reports no downloading entries. While the fragment
 * is resumed, a DataWatcher is registered with the DownloadManager singleton, and each change
 * redraws the list and the empty-state tip. onPause removes the watcher, so updates happen only
 * while the screen is in the foreground.
 */
package com.selmevex.mygod.ui.appmgr;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevex.mygod.R;
import com.selmevex.mygod.common.downloader.DataChanger;
import com.selmevex.mygod.common.downloader.DataWatcher;
import com.selmevex.mygod.common.downloader.DownloadEntry;
import com.selmevex.mygod.common.downloader.DownloadManager;
import com.selmevex.mygod.common.util.TopBar;
import com.selmevex.mygod.common.widget.BaseFragment;
import com.selmevex.mygod.common.widget.ListViewForScrollView;
import com.selmevex.mygod.ui.feedback.Activity_Feedback;
import com.selmevex.mygod.ui.home.Activity_HomeTab;

public class Fragment_App_Mgr extends BaseFragment {
	private Button btn_feedback, noAppBtn;
	private RelativeLayout listLayout, noAppLayout;
	private Adapter_Downloading adapter_Downloading;
	private ListViewForScrollView lv_downloading;
	private TextView downloading_title, install_title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept across onCreateView calls, so inflation, view lookup and listener setup
		// run only the first time; later calls return the same view tree.
		if (rootView == null) {
			TAG = "Fragment_App_Mgr-";
			rootView = inflater.inflate(R.layout.activity_apps_manager_item, null, false);
			initView();
		}
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	private void initView() {
		TopBar.createTopBar(getActivity().getApplicationContext(), new View[] {rootView.findViewById(R.id.top_bar_title), rootView.findViewById(R.id.btn_feedback)}, new int[] {0, 0}, getString(R.string.app_manager_title));
		downloading_title = (TextView) rootView.findViewById(R.id.downloading_title);
		install_title = (TextView) rootView.findViewById(R.id.downloaded_title);
		lv_downloading = (ListViewForScrollView) rootView.findViewById(R.id.lv_downloading);
		noAppLayout = (RelativeLayout) rootView.findViewById(R.id.onAppLayout);
		noAppBtn = (Button) rootView.findViewById(R.id.noAppBtn);
		btn_feedback = (Button) rootView.findViewById(R.id.btn_feedback);
		btn_feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Activity_Feedback.class);
				startActivity(intent);

			}
		});
		// Requires the host to be an Activity_HomeTab; the empty-state button asks it to switch
		// its radio group to index 1.
		noAppBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity_HomeTab) getActivity()).changeRadioGroup(1);
			}
		});
		//缓存列表及监听对象
		checkDownloadList();
		// The checkDownloadList call just above runs while adapter_Downloading is still null, so
		// it does nothing; the first real refresh comes from onResume.
		adapter_Downloading = new Adapter_Downloading(getActivity());
		lv_downloading.setAdapter(adapter_Downloading);

	}

	/**
	 * Decides from the size of DataChanger's downloading list, not from the adapter, so the tip
	 * and the list agree only if the adapter reads the same source.
	 */
	private void changeNoAppTip() {
		if (DataChanger.getInstance().getDownloadingEntrys().size() == 0) {
			noAppLayout.setVisibility(View.VISIBLE);
		} else {
			noAppLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Ignores which entry changed and refreshes the whole list and the tip on every notification.
	 */
	private DataWatcher watcher = new DataWatcher() {

		@Override
		public void onDataChanged(DownloadEntry object) {
			checkDownloadList();
			changeNoAppTip();
		}
	};

	/**
	 * The null check covers calls made before initView creates the adapter; any exception from the
	 * refresh is printed and swallowed.
	 */
	private void checkDownloadList() {
		try {
			if (adapter_Downloading != null) {
				adapter_Downloading.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		checkDownloadList();
		changeNoAppTip();
		// Registration is paired with removeObserver in onPause, using the same
		// application-context singleton, so the watcher is attached at most while the fragment is
		// resumed.
		DownloadManager.getInstace(getActivity().getApplicationContext()).addObserver(watcher);
	}

	@Override
	public void onPause() {
		super.onPause();
		DownloadManager.getInstace(getActivity().getApplicationContext()).removeObserver(watcher);
	}

}
