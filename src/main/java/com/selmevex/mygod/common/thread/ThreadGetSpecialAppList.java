/*
 * Requests the apps belonging to one special topic, one page at a time, and reports the result to
 * an ApiRequestListener. run posts the topic id, start position and page size with this object as
 * the callback. onSuccess logs the raw reply and passes it through jsonAnalysis to the listener.
 * onFailure logs the message and reports the error number; both callbacks use the stored action
 * code.
 */
package com.selmevex.mygod.common.thread;

import com.selmevex.mygod.common.api.ApiRequestListener;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.api.MarketAPI;

import net.tsz.afinal.FinalHttp;

/**
 * 得到 一个专题的应用数据
 */
public class ThreadGetSpecialAppList extends ThreadCallback {
    private int aciton;
    private int startPosition;
    private String id;
    private int size;

    private ApiRequestListener listener;

    public ThreadGetSpecialAppList(int aciton, String id, int startPosition, int size, ApiRequestListener listener) {
        this.TAG = "ThreadGetSpecialAppList-";
        this.aciton = aciton;
        this.startPosition = startPosition;
        this.id = id;
        this.size = size;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();

        String url = MarketAPI.API_GET_SPECIAL_APP_LIST;
        FinalHttp fh = new FinalHttp();

        params.put("id", id);
        // start_position and size select the page, e.g. 0 and 20 ask for the topic's first twenty
        // apps.
        params.put("start_position", String.valueOf(startPosition));
        params.put("size", String.valueOf(size));
        fh.post(url, params, this);
        F.v(TAG, "url =" + url);
    }

    @Override
    public void onSuccess(String s) {
        super.onSuccess(s);
        F.v(TAG, "onSuccess s=" + s);


        listener.onSuccess(aciton, jsonAnalysis(s));
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        F.v(TAG, "onFailure strMsg=" + strMsg);
        listener.onError(aciton, errorNo);

    }
}
