/*
 * Posts a user's feedback text and contact details to the feedback endpoint and reports the
 * outcome to an ApiRequestListener. run adds both fields to the shared params and posts with this
 * object as the callback. onSuccess hands the raw reply string to the listener unparsed, and
 * onFailure passes the error number. Both use action code 0, since this class takes no action
 * code.
 */
package com.selmevex.mygod.common.thread;

import com.selmevex.mygod.common.api.ApiRequestListener;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.api.MarketAPI;

import net.tsz.afinal.FinalHttp;

/**
 * 插入意见反馈信息
 */
public class ThreadInsertFeedbackRecord extends ThreadCallback {


    private String TAG = "ThreadInsertFeedbackRecord-";

    public final static int FAILURE = 1509081551;
    public final static int SUCCESS = 1509081552;

    private String content;
    private String contact_information;
    private ApiRequestListener listener;

    public ThreadInsertFeedbackRecord(String content, String contact_information, ApiRequestListener listener) {
        this.content = content;
        this.contact_information = contact_information;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();

        String url = MarketAPI.API_INSERTFEEDBACKRECORD;

        FinalHttp fh = new FinalHttp();
        params.put("content", content);
        params.put("contact_information", contact_information);

        fh.post(url, params, this);
        F.v(TAG,"url="+url);
    }

    @Override
    public void onSuccess(String t) {
        F.d(TAG,"onsuccess t="+t);
        // The listener receives the server's text as it is, so the listener decides what the reply
        // means.
        listener.onSuccess(0,t);
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        listener.onError(0,errorNo);
        F.d(TAG,"onFailure strMsg="+strMsg);
    }
}
