/*
 * Fetches the app category list and hands it to an ApiRequestListener under the stored action
 * code. run posts the shared params with this object as the callback. onSuccess logs the reply and
 * converts it with jsonToObject into a list of maps. onFailure logs the message and reports the
 * error number.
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
 * 获取分类信息
 */
public class ThreadgetCategoryList extends ThreadCallback {

    private String TAG = "ThreadgetCategoryList-";

    private int action;

    private ApiRequestListener listener;

    public ThreadgetCategoryList(int action, ApiRequestListener listener) {
        this.action = action;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        String url = MarketAPI.API_GET_CATEGORYLIST;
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
    private Object jsonToObject(String t) {
        // Each element of the item array becomes a map with category_id, category_name and
        // icon_url as strings. optString turns a missing key into an empty string rather than
        // failing.
        ArrayList<HashMap<String, Object>> productArray = null;
        try {
            // The list is created only after item is found, so a reply without it gives null and
            // an empty item array gives an empty list. An element that is not an object also
            // throws, which makes the whole result null.
            JSONArray arr = new JSONObject(t).getJSONArray("item");
            productArray = new ArrayList<HashMap<String, Object>>();
            int size = arr.length();
            for (int i = 0; i < size; i++) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                JSONObject jobj = arr.getJSONObject(i);

                // category_id stays a string even when the server sends a number, e.g. 5 becomes
                // "5".
                item.put("category_id", jobj.optString("category_id"));
                item.put("category_name", jobj.optString("category_name"));
                item.put("icon_url", jobj.optString("icon_url"));
                productArray.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            productArray = null;
        }
        return productArray;
    }
}
