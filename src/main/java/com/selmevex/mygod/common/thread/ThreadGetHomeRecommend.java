/*
 * Requests one page of home recommendations, starting at start_position with size items. The reply
 * goes through the inherited jsonAnalysis, and the resulting map goes to the listener under the
 * caller's action code. A failure logs strMsg and forwards errorNo.
 */
package com.selmevex.mygod.common.thread;

import com.selmevex.mygod.common.api.ApiRequestListener;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.api.MarketAPI;

import net.tsz.afinal.FinalHttp;

public class ThreadGetHomeRecommend extends ThreadCallback{

	private int action;
	private ApiRequestListener listener;
	private int start_position;
	private int size;

	public ThreadGetHomeRecommend(int action, ApiRequestListener listener,
			int start_position, int size) {
			this.TAG="ThreadGetHomeRecommend-";
			this.action = action;
			this.listener = listener;
			this.start_position = start_position;
			this.size = size;
	}

	@Override
	public void run() {
		super.run();
		
		String url = MarketAPI.API_GET_HOMERECOMMEND;
		FinalHttp fh = new FinalHttp();
		// Paging values are sent as decimal strings; for example, 20 and 10 become "20" and "10".
		params.put("start_position", "" + start_position);
		params.put("size", "" + size);
		fh.post(url, params, this);
		F.out(TAG+"url-" + url);
	}

	@Override
	public void onSuccess(String t) {
		super.onSuccess(t);
		F.out(TAG+"onSuccess-" + t);
		// jsonAnalysis may return a partial map, for instance one without "product_list", so
		// listeners must check for the keys they need.
		listener.onSuccess(action, jsonAnalysis(t));
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		F.out(TAG+"onFailure-" + strMsg);
		listener.onError(action, errorNo);
	}

}
