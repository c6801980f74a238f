/*
 * Sends the search text typed so far to the search-suggestion endpoint and reports the reply to an
 * ApiRequestListener under the caller's action code. run adds the text to the shared params and
 * posts with this object as the callback. onSuccess passes the reply through jsonAnalysis to the
 * listener, and onFailure forwards the error number.
 */
package com.selmevex.mygod.common.thread;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;

import com.selmevex.mygod.common.api.ApiRequestListener;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.api.MarketAPI;

import net.tsz.afinal.FinalHttp;

/**
 * 搜索页面 搜索联想功能
 */
public class ThreadGetSearchList extends ThreadCallback {
    private String text;
    private int action;

    private ApiRequestListener listener;

    public ThreadGetSearchList(int action, String text, ApiRequestListener listener) {
        // This class declares no TAG of its own, so the assignment sets the inherited field that
        // later prefixes the log lines in run.
        this.TAG = "ThreadGetSearchList-";
        this.text = text;
        this.action = action;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();

        String url = MarketAPI.API_GET_SEARCH_LIST;
        FinalHttp fh = new FinalHttp();
        // text is the only parameter sent, e.g. typing abc posts text=abc.
        params.put("text", text);
        fh.post(url, params, this);
        F.d(TAG, "url-" + url);
    }

    @Override
    public void onSuccess(String t) {
        super.onSuccess(t);
        // The action code lets one listener tell this reply apart from the replies of other
        // requests it started.
        listener.onSuccess(action, jsonAnalysis(t));
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        listener.onError(action, errorNo);
    }

    private SpannableStringBuilder getColorText(String name, String colorText) {
        int bstart = name.indexOf(colorText);
        int bend = bstart + colorText.length();
        SpannableStringBuilder style = new SpannableStringBuilder(name);
        style.setSpan(new BackgroundColorSpan(Color.RED), bstart, bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }
}
