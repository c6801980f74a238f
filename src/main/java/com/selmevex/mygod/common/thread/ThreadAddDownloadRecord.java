/*
 * Reports one package name plus an action code to the server in a single POST and only logs the
 * reply. run() calls the base run() so params already holds the shared device fields, then adds
 * packageName and the action and posts with this object as the callback.
 */
package com.selmevex.mygod.common.thread;

import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.api.MarketAPI;

import net.tsz.afinal.FinalHttp;

public class ThreadAddDownloadRecord extends ThreadCallback{
	private String Tag = "ThreadAddDownloadSuccess-";
	/**
	 * Values sent as the "action" parameter; the constructor accepts any int and sends it
	 * unchecked.
	 */
	public static final int CLICK_DOWNLOAD  = 1;
	public static final int DOWNLOAD_SUCCESS  = 2;
	public static final int INSTALL_SUCCESS  = 3;

	private String packageName;
	private int action;

	
	public ThreadAddDownloadRecord(String packageName,int action) {
		this.packageName = packageName;
		this.action = action;
		
	}
	
	
	@Override
	public void run() {
		// Must run first: the base run() creates params, so the puts below would fail on a null
		// params without it.
		super.run();
		
		FinalHttp fh = new FinalHttp();
		params.put("packageName", packageName);
		params.put("action", String.valueOf(action));
		fh.post(MarketAPI.API_ADD_DOWNLOAD_SUCCESS, params, this);
		F.out(Tag + "url="+MarketAPI.API_ADD_DOWNLOAD_SUCCESS);
	}
	
	@Override
	public void onSuccess(String t) {
		super.onSuccess(t);
		F.out(Tag + "t="+t);
	}
	
	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		F.out(Tag + "strMsg="+strMsg);
	}
	
	
}
