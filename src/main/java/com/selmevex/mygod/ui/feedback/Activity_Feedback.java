/*
 * Collects a feedback description and an optional contact field, sends them through
 * ThreadInsertFeedbackRecord with this activity as the listener, and reports the outcome by toast.
 * onClick reads both fields and starts a submission only when the description is non-empty.
 * onSuccess and onError receive the result. Both callbacks clear the two fields afterwards, so the
 * text is discarded even when sending failed.
 */
package com.selmevex.mygod.ui.feedback;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.ApiRequestListener;
import com.selmevex.mygod.common.api.TopBar;
import com.selmevex.mygod.common.thread.ThreadInsertFeedbackRecord;
import com.selmevex.mygod.common.widget.BaseActivity;

/**
 * <p>
 * Feedback
 * <p>
 * 反馈信息
 *
 */
public class Activity_Feedback extends BaseActivity implements View.OnClickListener, ApiRequestListener {

    private EditText edt_des_content,edt_contact;
    private Button btn_submit;

    /**
     * Hold the values read at the latest submit click and are overwritten on each click.
     */
    private String content, contact_information;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback);

        initTop();
        initView();
    }

    private void initView(){
         edt_des_content = (EditText) findViewById(R.id.edt_des_content);
         edt_contact = (EditText) findViewById(R.id.edt_contact);
         btn_submit = (Button) findViewById(R.id.btn_submit);
         btn_submit.setOnClickListener(this);
    }

    /**
     * 初始化顶部栏
     * */
    private void initTop(){

        TopBar.createTopBar(Activity_Feedback.this, new View[]{findViewById(R.id.top_bar_title), findViewById(R.id.btn_back)},
                findViewById(R.id.layout_status), "反馈");

        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                content = edt_des_content.getText().toString();
                contact_information = edt_contact.getText().toString();
                // Only an exactly empty description is skipped; text of spaces alone is sent, and
                // the contact field may be empty.
                if(!content.equals("")){
                    new ThreadInsertFeedbackRecord(content, contact_information, this).run();
                }
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onSuccess(int method, Object obj) {
        // The result's string form must be an integer or parseInt throws NumberFormatException;
        // "1" shows the thanks message, while any other integer such as "0" shows the retry
        // message.
        if(Integer.parseInt(obj.toString()) == 1){
            showToast("感谢您的宝贵意见");
        }else{
            showToast("发送失败，请重试！");
        }
        clearEdit();
    }

    @Override
    public void onError(int method, int statusCode) {
        showToast("发送失败，请重试！");
        clearEdit();
    }

    /*
    * 清空文本框
    *
    * */
    private void clearEdit(){
        edt_des_content.setText("");
        edt_contact.setText("");
    }
}
