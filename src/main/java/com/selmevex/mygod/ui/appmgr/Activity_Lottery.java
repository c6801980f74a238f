/*
 * Shows the raffle code stored in the "RAFFLE" preferences and lets the user copy it to the
 * clipboard. Opening the screen clears the pending lottery count. With no stored code, a
 * placeholder text is shown and the copy button is hidden.
 */
package com.selmevex.mygod.ui.appmgr;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.BubbleManager;
import com.selmevex.mygod.common.api.TopBar;
import com.selmevex.mygod.common.widget.BaseActivity;

public class Activity_Lottery extends BaseActivity {
    private TextView text;
    private View btnCopy;
    private ClipboardManager myClipboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lottery);
        initTopView();

        // Fetched before initView, whose copy button listener uses it.
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        initView();
    }

    private void initView() {
        BubbleManager.getInstance().clearLotteryNumber();

        text = (TextView) findViewById(R.id.text);

        btnCopy = findViewById(R.id.btnCopy);

        // A missing raffle_id yields the empty string.
        SharedPreferences raffleSharedPreferences = getSharedPreferences("RAFFLE", MODE_PRIVATE);
        final String raffle_id = raffleSharedPreferences.getString("raffle_id", "");

        text.setText(raffle_id);

        // An empty id replaces the text set just above and hides the copy button, so only a real
        // code can be copied.
        if(raffle_id.equals("")){
            text.setText("敬请期待！");
            btnCopy.setVisibility(View.GONE);
        }

        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 拷贝至剪切板
                ClipData myClip = ClipData.newPlainText("text", raffle_id);
                myClipboard.setPrimaryClip(myClip);
            }
        });

    }

    private void initTopView() {
        TopBar.createTopBar(this, new View[]{findViewById(R.id.top_bar_title),
                        findViewById(R.id.btn_back)},
                findViewById(R.id.layout_status), "抽奖码");

    }

}
