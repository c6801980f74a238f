/*
 * Fetches an activities list with only the shared params and hands a Gson-built ActivitysInfo to
 * the listener under the caller's action code. Failures are logged and forwarded as errorNo.
 */
package com.selmevex.mygod.common.thread;

import com.google.gson.Gson;
import com.selmevex.mygod.common.api.ApiRequestListener;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.api.MarketAPI;
import com.selmevex.mygod.common.info.ActivitysInfo;

import net.tsz.afinal.FinalHttp;

public class ThreadGetActivities extends ThreadCallback {

	private int action;
	private ApiRequestListener listener;
	private ActivitysInfo info;

	public ThreadGetActivities(int action, ApiRequestListener listener) {
		this.TAG="ThreadGetActivities-";
		this.action = action;
		this.listener = listener;
	}

	@Override
	public void run() {
		super.run();
		FinalHttp fh = new FinalHttp();
		fh.post(MarketAPI.API_GET_ACTIVITIES, params, this);
		F.v(TAG,"url ="+MarketAPI.API_GET_ACTIVITIES);
	} 
	
	
	@Override
	public void onSuccess(String s) {
		super.onSuccess(s);
		Gson gson = new Gson();
		// Only text holding both braces is parsed. Otherwise info keeps its earlier value, which
		// is null on first use, and that value is still passed to the listener. Malformed JSON
		// that contains braces makes Gson throw before the listener is called.
		if(s.contains("{")&& s.contains("}")){
			info = gson.fromJson(s, new ActivitysInfo().getClass());
		}
		listener.onSuccess(action, info);
		F.d(TAG, "onSuccess s="+s);

	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		F.d(TAG, "onFailure errorNo="+errorNo+" strMsg="+strMsg);
		listener.onError(action, errorNo);
	}
}
