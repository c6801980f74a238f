/*
 * Fetches apps that match the user's selected tags, one page at a time, and reports them to an
 * ApiRequestListener under the stored action code. run turns the tag array into numbered
 * parameters, adds the paging values and posts with this object as the callback. onSuccess parses
 * the reply with jsonAnalysis, and onFailure forwards the error number.
 */
package com.selmevex.mygod.common.thread;

import com.selmevex.mygod.common.api.ApiRequestListener;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.api.MarketAPI;

import net.tsz.afinal.FinalHttp;

/**
 * 我的标签里面获取热门，新秀-标签 应用信息
 */
public class ThreadGetTagList extends ThreadCallback {

    private String TAG = "ThreadGetTagList-";

    private int action;
    private int[] tags;
    private int startPosition;
    private int size;

    private ApiRequestListener listener;

    public ThreadGetTagList(int action,  int[] tags,int startPosition, int size, ApiRequestListener listener) {
        this.action = action;
        this.tags = tags;
        this.listener = listener;
        this.size = size;
        this.startPosition = startPosition;
    }

    @Override
    public void run() {
        super.run();

        FinalHttp fh = new FinalHttp();
        // Tags become tag_1, tag_2 and so on in array order, e.g. {3, 7} posts tag_1=3 and
        // tag_2=7. An empty array sends no tag parameters, and a null array throws here on
        // tags.length.
        for(int i = 0;i < tags.length;i++){
            params.put("tag_" + (i+1), String.valueOf(tags[i]));
            F.v(TAG,"tag_" + (i+1) +"="+String.valueOf(tags[i]));
        }

        params.put("start_position",String.valueOf(startPosition));
        params.put("size",String.valueOf(size));
        F.v(TAG,"start_position="+String.valueOf(startPosition));
        F.v(TAG,"size="+String.valueOf(size));

        fh.post(MarketAPI.API_GET_TAG_APPS,params,this);

    }

    @Override
    public void onSuccess(String s) {
        // The raw reply is logged before jsonAnalysis parses it and the result goes to the
        // listener.
        F.v(TAG,s);
        listener.onSuccess(action,jsonAnalysis(s));
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        listener.onError(action,errorNo);
    }
}
