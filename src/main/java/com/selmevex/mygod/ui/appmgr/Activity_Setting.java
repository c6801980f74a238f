/*
 * A settings screen with two switches that mirror DownloadManager's downloadBackground and
 * installBackground flags. The switches first take their state from those flags, and only then is
 * this activity attached as their listener. Each toggle writes the matching flag and then asks
 * DownloadManager to save its settings.
 */
package com.selmevex.mygod.ui.appmgr;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.api.TopBar;
import com.selmevex.mygod.common.downloader.DownloadManager;
import com.selmevex.mygod.common.widget.BaseActivity;

public class Activity_Setting extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private String TAG = "Activity_Setting-";
    private RelativeLayout layout1, layout2;
    private TextView text1, text2;
    private Switch switch1, switch2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        initTopView();
        initView();
        initViewStatus();
    }

    private void initTopView() {
        TopBar.createTopBar(this, new View[]{findViewById(R.id.top_bar_title),
                        findViewById(R.id.btn_back)},
                findViewById(R.id.layout_status), "设置");
    }

    private void initView() {
        layout1 = (RelativeLayout) findViewById(R.id.layout_1);
        text1 = (TextView) findViewById(R.id.text_1);
        switch1 = (Switch) findViewById(R.id.switch_1);

        layout2 = (RelativeLayout) findViewById(R.id.layout_2);
        text2 = (TextView) findViewById(R.id.text_2);
        switch2 = (Switch) findViewById(R.id.switch_2);

    }

    private void initViewStatus() {
        // The state is set before the listeners are attached, so filling the switches here does
        // not trigger a save.
        switch1.setChecked(DownloadManager.getInstace().downloadBackground);
        switch2.setChecked(DownloadManager.getInstace().installBackground);

        switch1.setOnCheckedChangeListener(this);
        switch2.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The view id picks the flag to update. Only the first switch logs the change.
        switch (compoundButton.getId()) {
            case R.id.switch_1:
                DownloadManager.getInstace().downloadBackground = isChecked;
                F.v(TAG, "onCheckedChanged isChecked=" + isChecked);
                break;
            case R.id.switch_2:
                DownloadManager.getInstace().installBackground = isChecked;
                break;
            default:
                break;
        }

        // Runs after every change, including an unmatched id, so the saved settings always reflect
        // the current flags.
        DownloadManager.getInstace().saveSetingData();

    }
}
