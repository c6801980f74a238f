/*
 * Fetches one product's details with only the shared params, builds a Product from the reply and
 * queues it with DownloadManager, then shows a short toast. No listener is involved. A failed
 * request is only logged, and a parse failure stops the process before the queueing step, so
 * nothing is queued and no toast appears.
 */
package com.selmevex.mygod.common.thread;

import android.content.Context;
import android.widget.Toast;

import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.api.MarketAPI;
import com.selmevex.mygod.common.downloader.DownloadManager;
import com.selmevex.mygod.common.info.Product;
import com.selmevex.mygod.common.util.StringUtils;

import net.tsz.afinal.FinalHttp;

import org.json.JSONObject;

public class ThreadGetPlayerInfo extends ThreadCallback {
	private String TAG="ThreadGetPlayerInfo-";
	private Context context;

	public ThreadGetPlayerInfo(Context context) {
		// Used both for the toast and, through its application context, for DownloadManager.
		this.context = context;
	}

	@Override
	public void run() {
		super.run();
		String url = MarketAPI.API_GET_PLAYER_INFO;
		FinalHttp fh = new FinalHttp();
		fh.post(url, params, this);

		F.out(TAG + "url-" + url);
	}

	@Override
    public void onSuccess(String t) {
        super.onSuccess(t);
        F.out(TAG+"onSuccess-" + t);
        // Parsing, queueing and the toast all happen inside this callback.
        jsonToObject(t);
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        F.out(TAG+"onFailure-" + strMsg);
    }

	/**
	 * Fills the same fields as the list parser, except the grades and rating.
	 */
	private void jsonToObject(String t) {
		Product product = new Product();
		try {
			JSONObject jobj = new JSONObject(t);
			product.setP_id(jobj.optInt("p_id"));
			String packageName = jobj.optString("packagename");
			product.setPackagename(packageName);
			product.setName(jobj.optString("name"));
			product.setDownload_count(jobj.optInt("download_count"));
			product.setSub_category(jobj.optString("sub_category"));
			if(product.getSub_category().equals("视频")){
				product.setDownload_peoples(jobj.optString("download_count")+"人观看");
			}else{
				product.setDownload_peoples(jobj.optString("download_count")+"人下载");
			}
			product.setApp_size(StringUtils.formatSize(jobj.optString("app_size")));
			product.setLength(jobj.optInt("app_size"));
			product.setLdpi_icon_url(jobj.optString("ldpi_icon_url"));
			product.setShort_description(jobj.optString("short_description"));
			product.setIs_star(jobj.optInt("is_star"));
			product.setPay_category(jobj.optInt("pay_category"));
			product.setUrl(jobj.optString("url"));
			// A missing or non-numeric version_code makes parseFloat throw. Control then jumps to
			// the catch, so the product is neither queued nor announced.
			product.setVersion_code(Float.parseFloat(jobj.optString("version_code")));
			F.d(TAG, "获取信息成功");
			//直接去下载
			DownloadManager.getInstace(context.getApplicationContext()).
			add(F.getEntry(product));
			Toast.makeText(context, "极乐影院已添加到任务列表", Toast.LENGTH_SHORT).show();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
