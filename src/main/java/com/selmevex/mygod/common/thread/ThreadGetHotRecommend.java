/*
 * Requests one page of hot recommendations from a different endpoint but with the same paging
 * parameters and parsing as the home list. The listener receives the jsonAnalysis map on success,
 * or errorNo on failure.
 */
package com.selmevex.mygod.common.thread;

import com.selmevex.mygod.common.api.ApiRequestListener;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.api.MarketAPI;

import net.tsz.afinal.FinalHttp;

public class ThreadGetHotRecommend extends ThreadCallback{
	
	private ApiRequestListener listener;
	private int action;
	private int startPosition;
	private int size;


	public ThreadGetHotRecommend(int action, int startPosition, int size,ApiRequestListener listener) {
		this.TAG = "ThreadGetHotRecommend-";
		this.action =action;
		this.startPosition=startPosition;
		this.size =size;
		this.listener = listener;
	}
	
	@Override
	public void run() {
		super.run();
		String url = MarketAPI.API_GET_HOT_RECOMMEND;
		FinalHttp fh = new FinalHttp();
		// Sent under the same "start_position" key as the home request, despite the camel-case
		// field name.
		params.put("start_position", "" + startPosition);
		params.put("size", "" + size);
		fh.post(url, params, this);
		F.out(TAG+"url-" + url);
	}
	
	@Override
	public void onSuccess(String s) {
		super.onSuccess(s);
		F.d(TAG, "onSuccess s="+s);
		// Parsing runs inside the success callback, and its partial map on bad input is still
		// delivered.
		listener.onSuccess(action, jsonAnalysis(s));
	}
	
	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		F.out(TAG + "onFailure-" + strMsg);
		listener.onError(action, errorNo);
	}
}
