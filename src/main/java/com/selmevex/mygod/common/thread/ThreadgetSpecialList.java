/*
 * Fetches the list of special topics and uses Gson to convert it into SpecialInfo objects for an
 * ApiRequestListener. run posts the shared params with this object as the callback. onSuccess logs
 * the reply and passes json2List's result to the listener under the stored action code. onFailure
 * logs the message and reports the error number.
 */
package com.selmevex.mygod.common.thread;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmevex.mygod.common.api.ApiRequestListener;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.api.MarketAPI;
import com.selmevex.mygod.ui.fenlei.SpecialInfo;

import java.util.List;

import net.tsz.afinal.FinalHttp;

/**
 * 获得专题列表信息
 */
public class ThreadgetSpecialList extends ThreadCallback {

    private int aciton;
    private ApiRequestListener listener;

    public ThreadgetSpecialList(int aciton, ApiRequestListener listener) {
        this.TAG = "ThreadgetSpecialList-";
        this.aciton = aciton;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();

        String url = MarketAPI.API_GET_SPECIALS;
        FinalHttp fh = new FinalHttp();
        fh.post(url, params, this);
        F.v(TAG, "url =" + url);
    }

    @Override
    public void onSuccess(String s) {
        super.onSuccess(s);
        F.v(TAG, "onSuccess s=" + s);

        listener.onSuccess(aciton, json2List(s));
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        F.v(TAG, "onFailure strMsg=" + strMsg);
        listener.onError(aciton, errorNo);

    }

    /**
     * 将json转换为对应的list集合
     *
     * @param s json字符串
     * @return 转换后的list
     */
    public List<SpecialInfo> json2List(String s) {
        List<SpecialInfo> list = null;
        Gson gson = new Gson();
        // Gson is tried only when the reply contains both braces, so a reply such as [] or plain
        // text returns null instead of an empty list. Otherwise the reply must be a JSON array of
        // objects matching SpecialInfo's fields.
        if (s.contains("{") && s.contains("}")) {

            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // SpecialInfo objects rather than plain maps.
            list = gson.fromJson(s, new TypeToken<List<SpecialInfo>>() {
            }.getType());

            F.v(TAG,"size="+list.size());
        }
        return list;
    }
}
