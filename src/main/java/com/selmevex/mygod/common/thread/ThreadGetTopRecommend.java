/*
 * Loads the entries for the top banner carousel and hands them to an ApiRequestListener. run posts
 * only the shared params, with this object as the callback. onSuccess logs the reply and converts
 * it with jsonToObject. onFailure logs the message and reports the error number; both callbacks
 * use the stored action code.
 */
package com.selmevex.mygod.common.thread;

import com.selmevex.mygod.common.api.ApiRequestListener;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.api.MarketAPI;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 顶部轮播利用接口
 */
public class ThreadGetTopRecommend extends ThreadCallback {

    private String TAG = "ThreadGetTopRecommend-";

    private int action;

    private ApiRequestListener listener;

    public ThreadGetTopRecommend(int action, ApiRequestListener listener) {
        this.action = action;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        String url = MarketAPI.API_GETTOPRECOMMEND;
        FinalHttp fh = new FinalHttp();
        fh.post(url, params, this);
        F.out(TAG + "url-" + url);
    }

    @Override
    public void onSuccess(String t) {
        super.onSuccess(t);
        F.out(TAG + "onSuccess-" + t);
        listener.onSuccess(action, jsonToObject(t));
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        F.out(TAG + "onFailure-" + strMsg);
        listener.onError(action, errorNo);
    }

    //把json解析为对应的list
    private Object jsonToObject(String result) {
        // Produces a list of maps, one per element of the item array. Each map holds the picture
        // address under pic and the product id as a string under p_id, and a missing key becomes
        // an empty string.
        ArrayList<HashMap<String, Object>> recommendList = null;
        try {
            // The list is created before parsing, so the catch must reset it to null. A reply
            // without an item array therefore gives null, while an empty item array gives an empty
            // list.
            recommendList = new ArrayList<HashMap<String, Object>>();
            JSONArray arr = new JSONObject(result).getJSONArray("item");
            int size = arr.length();
            // The value logged here is the number of items, not an address.
            F.out(TAG + "jsonAnalysis url=" + size);
            for (int i = 0; i < size; i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject jobj = arr.getJSONObject(i);
                map.put("pic", jobj.optString("pic", ""));
                map.put("p_id", jobj.optString("p_id", ""));
                recommendList.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
            recommendList = null;
        }
        return recommendList;
    }
}
