/*
 * Base class for the request classes below. It is both a Runnable and the afinal
 * AjaxCallBack<String> that receives the HTTP reply. run() builds a fresh params filled with
 * version and device fields from UserInfo. Subclasses call super.run() first, add their own keys,
 * then post with themselves as the callback. jsonAnalysis turns a list reply into a map of paging
 * fields plus a Product list, and updates BubbleManager's unread state along the way.
 */
package com.selmevex.mygod.common.thread;

import com.selmevex.mygod.common.api.BubbleManager;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.info.Product;
import com.selmevex.mygod.common.info.UserInfo;
import com.selmevex.mygod.common.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThreadCallback extends AjaxCallBack<String> implements Runnable{
	/**
	 * Null until run() is called; each run() replaces it with a new instance, so keys added before
	 * run() are lost.
	 */
	public AjaxParams params ;
	/**
	 * Log prefix used by jsonAnalysisItem; some subclass constructors assign it.
	 */
	public String TAG ="";

	@Override
	public void run() {
			//封装公共请求数据参数
			params = new AjaxParams();
			params.put("versionCode",String.valueOf(UserInfo.getInstance().getVersionCode()));
			params.put("versionName", UserInfo.getInstance().getVersionName());
			params.put("imei", UserInfo.getInstance().getImei());
			params.put("mac", UserInfo.getInstance().getMac());
			params.put("android_id", UserInfo.getInstance().getAndroid_id());
			params.put("device_id", UserInfo.getInstance().getDevice_id());
		
	}
	
	
	/**
	 * 普通解析数据
	 * @param t 请求返回的字符串数据
	 * @return 封装了解析结果的对象集合
	 */
	public HashMap<String, Object> jsonAnalysis(String t) {
		HashMap<String, Object> map = null;
		try {
			// The map is created before any parsing, so a failure part way leaves the keys put so
			// far and the caller gets a partial map, never null.
			map = new HashMap<String, Object>();
			JSONObject jsonObject = new JSONObject(t);
			map.put("total_size", jsonObject.optInt("total_size"));
			map.put("end_position", jsonObject.optInt("end_position"));
			// Side effect: the unread count goes to BubbleManager rather than into the map,
			// defaulting to 0 when "noread" is absent.
			BubbleManager.getInstance().setNewProductsSize(jsonObject.optInt("noread", 0));
			map.put("image", jsonObject.optString("image"));
			map.put("description", jsonObject.optString("description"));
			map.put("name", jsonObject.optString("name"));
			// getJSONArray throws when "item" is missing or is not an array, so such a reply
			// yields a map without "product_list".
			JSONArray arr = jsonObject.getJSONArray("item");
			ArrayList<Product> product_list = jsonAnalysisItem(arr);
			map.put("product_list", product_list);
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return map;
	}

	/**
	 * 负责解析应用条目的数据内容
	 * @param arr
	 * @return ArrayList<Product>
	 * @throws Exception
	 */
	private ArrayList<Product> jsonAnalysisItem(JSONArray arr) throws Exception {
		Product product;
		ArrayList<Product> productArray = new ArrayList<Product>();
		int size = arr.length();
		for (int i = 0; i < size; i++) {
			product = new Product();
			JSONObject jobj = arr.getJSONObject(i);
			product.setP_id(jobj.optInt("p_id"));
			String packageName = jobj.optString("packagename");
			product.setPackagename(packageName);
			// Each grade goes through Float.parseFloat on the string form. A missing or
			// non-numeric grade throws, which aborts the whole list and leaves "product_list" out
			// of the map.
			float grade_frames = Float.parseFloat(jobj.optString("grade_frames"));
			float grade_immersive = Float.parseFloat(jobj.optString("grade_immersive"));
			float grade_gameplay = Float.parseFloat(jobj.optString("grade_gameplay"));
			float grade_difficulty = Float.parseFloat(jobj.optString("grade_difficulty"));
			float grade_vertigo = Float.parseFloat(jobj.optString("grade_vertigo"));
			// The five grades are summed and then halved. For example, 4, 3, 5, 2 and 4 sum to 18,
			// which gives a rating of 9.0.
			float rating = (grade_frames+grade_immersive+grade_gameplay+grade_difficulty+grade_vertigo)/2;
			F.out(TAG+"jsonAnalysis grade_frames="+grade_frames +" grade_immersive="+grade_immersive +" grade_gameplay="+grade_gameplay +" grade_difficulty="+grade_difficulty +" grade_vertigo="+grade_vertigo +" rating="+rating);
			
			product.setName(jobj.optString("name"));
			product.setDownload_count(jobj.optInt("download_count"));
			product.setSub_category(jobj.optString("sub_category"));
			// The suffix depends on the category. With download_count 120, the "视频" category gives
			// "120人观看" and any other category gives "120人下载".
			if(product.getSub_category().equals("视频")){
				product.setDownload_peoples(jobj.optString("download_count")+"人观看");
			}else{
				product.setDownload_peoples(jobj.optString("download_count")+"人下载");
			}
			product.setRating(rating);
			// app_size is stored twice: as a formatted string for display and, on the next line,
			// as the raw int length.
			product.setApp_size(StringUtils.formatSize(jobj.optString("app_size")));
			product.setLength(jobj.optInt("app_size"));
			product.setLdpi_icon_url(jobj.optString("ldpi_icon_url"));
			product.setShort_description(jobj.optString("short_description"));
			product.setIs_star(jobj.optInt("is_star"));
			product.setPay_category(jobj.optInt("pay_category"));
			String url = jobj.optString("url");
			product.setUrl(url);
			int noread = jobj.optInt("noread_key");
			// Only a value of exactly 1 registers the package with BubbleManager; the flag itself
			// is stored either way.
			if(noread==1){
				BubbleManager.getInstance().addNewProduct(product.getPackagename());
			}
			product.setNoread_key(noread);
			// Parsed with parseFloat like the grades, so a bad version_code also aborts the list.
			product.setVersion_code(Float.parseFloat(jobj.optString("version_code")));
			productArray.add(product);
		}
		return productArray;
	}
	
	

}
