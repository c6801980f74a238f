/*
 * Asks the server whether a newer client exists and passes the result to an ApiRequestListener,
 * tagged with the caller's action code. run() adds model, IMSI, system version, SDK level and code
 * name to the base params. It posts only when F reports a network, so an offline device gets no
 * callback at all. onSuccess parses the reply into an UpdateInfo, and onFailure forwards the error
 * number.
 */
package com.selmevex.mygod.common.thread;

import android.content.Context;

import com.selmevex.mygod.common.api.ApiRequestListener;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.api.MarketAPI;
import com.selmevex.mygod.common.info.UpdateInfo;
import com.selmevex.mygod.common.info.UserInfo;

import net.tsz.afinal.FinalHttp;

import org.json.JSONObject;

/**
 *请求参数 
 *	versionCode 	整型
 *	versionName 	字符串
 *	imei	
 *	mac	
 *	android_id	
 *	model	
 	device_id	字符串
 *	imsi	字符串
 *	systemVersion	字符串
 *	sdk_int	整型
 *	codeName	字符串
 *	
 *返回结果	
 *	apk_url 	新应用的下载地址
 *	code 	全局标识（1-有更新,0-无更新）
 *	description	产品说明,以逗号分开
 *	update_level	升级等级
 *	version_code	客户端新版本号 
 *	version_name	客户端新版本号名称 。
 *
 */

public class ThreadCheckUpdate extends ThreadCallback {
	
	private String  TAG="ThreadCheckUpdate-";
	private ApiRequestListener listener;
	private int action;
	private Context context;

	public ThreadCheckUpdate(int action, Context context, ApiRequestListener listener) {
		this.action=action;
		this.listener = listener;
		this.context = context;
	}

	@Override
	public void run() {
		// Creates params; the puts below depend on it.
		super.run();
		// Any exception while building params or posting is dropped here, and the listener is not
		// told.
		try {
			FinalHttp fh = new FinalHttp();
			params.put("model", UserInfo.getInstance().getModel());
			params.put("imsi", UserInfo.getInstance().getImsi());
			params.put("systemVersion",UserInfo.getInstance().getSystemVersion());
			params.put("sdk_int", String.valueOf(UserInfo.getInstance().getSdk_int()));
			params.put("codeName", UserInfo.getInstance().getCodeName());
			
			params.put("codeName", UserInfo.getInstance().getCodeName());
			// 带网络检测,出来才调用接口
			if (F.checkNetworkAvailable(context)) {
				fh.post(MarketAPI.API_CHECKUPDATE, params, this);
			}

		} catch (Exception e) {
		}
	}
	@Override
	public void onSuccess(String s) {
		F.v(TAG, s);
		// The listener always gets an UpdateInfo, even when parsing failed part way; in that case
		// it holds only the fields set before the failure.
		listener.onSuccess(action, parseJosn(s));
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		listener.onError(action, errorNo);
	}
	
	
	private UpdateInfo parseJosn(String s) {
		UpdateInfo info = new UpdateInfo();
		try {
			JSONObject jsonObject = new JSONObject(s);
			// A missing "code" defaults to 0. The update fields below are read only when code is 1
			// or more, while raffle_id is read in every case.
			info.setCode(jsonObject.optInt("code", 0));
			
			if(info.getCode()>=1){
				info.setApk_url(jsonObject.optString("apk_url"));
				F.d(TAG, jsonObject.optString("description"));
				info.setDescription(getDescription(jsonObject.optString("description")));
				info.setUpdate_level(jsonObject.optInt("update_level"));
				info.setVersion_code(jsonObject.optInt("version_code"));
				info.setVersion_name(jsonObject.optString("version_name"));
			}
			info.setRaffle_id(jsonObject.optString("raffle_id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * 重新拆分描述字符串，按"&#10;"或逗号分行
	 * @param text
	 * @return
	 */
	private String getDescription(String text){
		// A text with neither separator stays one line.
		String des [] ={text};
		String description = "";
		// "&#10;" takes precedence over commas: "a&#10;b,c" gives "a\nb,c", and "a,b,c" gives
		// "a\nb\nc".
		if(text.contains("&#10;")){
			des = text.split("&#10;");
		}else if(text.contains(",")){
			des = text.split(",");
		}
		if(des != null){
			for(int i=0; i<des.length; i++){
				// The last piece gets no trailing newline, so three pieces become "a\nb\nc", with
				// two newlines.
				if(i==(des.length)-1){
					description = description + des[i];
				}else{
					description = description + des[i] +"\n";
				}
			}
		}
		return description;
		
	}

}
