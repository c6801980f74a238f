/*
 * Shows the list of downloads through Adapter_Downloading, which reads its rows from DataChanger.
 * While the screen is resumed, a watcher is registered with DownloadManager. Each change it
 * reports redraws the list and shows or hides the empty-state layout. onResume also refreshes once
 * and clears the pending download count, and onPause unregisters the watcher. A helper can launch
 * an external page from a fixed URI with a key appended.
 */
package com.selmevex.mygod.ui.appmgr;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.BubbleManager;
import com.selmevex.mygod.common.api.TopBar;
import com.selmevex.mygod.common.downloader.DataChanger;
import com.selmevex.mygod.common.downloader.DataWatcher;
import com.selmevex.mygod.common.downloader.DownloadEntry;
import com.selmevex.mygod.common.downloader.DownloadManager;
import com.selmevex.mygod.common.widget.BaseActivity;
import com.selmevex.mygod.common.widget.ListViewForScrollView;

public class Activity_DownloadMgr extends BaseActivity {
    private static final String TAG = "Activity_DownloadMgr-";

    private TextView downloading_title;
    private TextView install_title;
    private ListViewForScrollView lv_downloading;
    private Button btn_feedback;

    private Adapter_Downloading adapter_Downloading;

    private RelativeLayout noAppLayout, listLayout;
    private Button noAppBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_download_mgr);
        initView();
    }

    /**
     * The key is appended to the fixed URI as is. Returns false when startActivity throws, for
     * example when no activity handles the URI, and true otherwise.
     */
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void initView() {
        TopBar.createTopBar(this, new View[]{findViewById(R.id.top_bar_title),
                        findViewById(R.id.btn_back)},
                findViewById(R.id.layout_status), "下载管理");
        downloading_title = (TextView) findViewById(R.id.downloading_title);
        install_title = (TextView) findViewById(R.id.downloaded_title);
        lv_downloading = (ListViewForScrollView) findViewById(R.id.lv_downloading);
        noAppLayout = (RelativeLayout) findViewById(R.id.onAppLayout);

        noAppBtn = (Button) findViewById(R.id.noAppBtn);
        noAppBtn.setVisibility(View.GONE);

        noAppBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Runs before the adapter exists, so here it does nothing. The adapter's first bind reads
        // DataChanger directly.
        checkDownloadList();

        adapter_Downloading = new Adapter_Downloading(this);
        lv_downloading.setAdapter(adapter_Downloading);
    }

    /**
     * Each download change while the screen is in front redraws the rows and rechecks the empty
     * state.
     */
    private DataWatcher watcher = new DataWatcher() {
        @Override
        public void onDataChanged(DownloadEntry downloadEntry) {
            checkDownloadList();
            changeNoAppTip();
        }
    };

    private void changeNoAppTip() {

        // Zero entries shows the empty-state layout. One or more entries hides it.
        if (DataChanger.getInstance().getDownloadingEntrys().size() == 0) {
            noAppLayout.setVisibility(View.VISIBLE);
        } else {
            noAppLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新下载列表
     */
    private void checkDownloadList() {
        // Exceptions from the refresh are printed and swallowed, so a failed redraw does not end
        // the watcher callback.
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

        // The pending download count is cleared each time this screen comes to the front.
        BubbleManager.getInstance().clearDownloadNumber();

        DownloadManager.getInstace(getApplicationContext()).addObserver(watcher);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so changes made while paused are not
        // delivered. The next onResume refreshes instead.
        DownloadManager.getInstace(getApplicationContext()).removeObserver(watcher);
    }

}
