/*
 * Loads the full detail of one product, identified by P_ID, and delivers a Product to the listener
 * under the caller's action code. On failure it forwards errorNo instead. parseJosn maps scalar
 * fields, the five screenshot keys and a comma-separated tag list.
 */
package com.selmevex.mygod.common.thread;

import com.selmevex.mygod.common.api.ApiRequestListener;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.api.MarketAPI;
import com.selmevex.mygod.common.info.Product;
import com.selmevex.mygod.common.util.Utils;

import net.tsz.afinal.FinalHttp;

import org.json.JSONObject;

/**
 *	请求参数 
 *	 	P_ID
 *返回结果 参照:com.selmevex.mygod.common.info.Product
 * 
 */

public class ThreadGetProductDetail extends ThreadCallback {
	
	/**
	 * Declares its own TAG, which hides the base class field, so only this class's logs use this
	 * prefix.
	 */
	private String  TAG="ThreadGetProductDetail-";
	private int action;
	private ApiRequestListener listener;
	private String p_id; 
	
	public ThreadGetProductDetail(int action,String p_id,ApiRequestListener listener) {
		this.action=action;
		this.p_id = p_id;
		this.listener = listener;
	}

	@Override
	public void run() {
		super.run();
		String url = MarketAPI.API_GET_PRODUCT_DETAIL;
		
		FinalHttp fh = new FinalHttp();
		// The key is upper-case "P_ID", unlike the lower-case keys used elsewhere.
		params.put( "P_ID", p_id);
		fh.post(url, params, this);
	}

	@Override
	public void onSuccess(String s) {
		super.onSuccess(s);
		// The value passed may be null or only partly filled; see parseJosn.
		listener.onSuccess(action, parseJosn(s));
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		listener.onError(action, errorNo);
	}
	
	private Product parseJosn(String s) {
		F.v(TAG, s);
		// The value stays null when the text is not a JSON object. If a later step throws, the
		// Product is returned with the fields set before that step.
		Product result  = null;
		try {
			JSONObject jsonObject = new JSONObject(s);
			result = new Product() ;
			
			result.setP_id(jsonObject.optInt("p_id"));
			result.setProduct_type(jsonObject.optString("product_type"));
			result.setName(jsonObject.optString("name"));
			result.setPrice(jsonObject.optInt("price"));
			// Here rating comes straight from the server as an int, whereas the list parser
			// derives it from the five grades.
			result.setRating(jsonObject.optInt("rating"));
			result.setIcon_url(jsonObject.optString("icon_url"));
			result.setLdpi_icon_url(jsonObject.optString("ldpi_icon_url"));
			result.setShort_description(jsonObject.optString("short_description"));
			result.setApp_size(jsonObject.optString("app_size"));
			result.setSource_type(jsonObject.optInt("source_type"));
			result.setPackagename(jsonObject.optString("packagename"));
			result.setVersion_name(jsonObject.optString("version_name"));
			// Read with optInt here, so a non-integer version_code becomes 0 instead of throwing
			// as it does in the list parser.
			result.setVersion_code(jsonObject.optInt("version_code"));
			result.setComments_count(jsonObject.optString("comments_count"));
			result.setRatings_count(jsonObject.optInt("ratings_count"));
			result.setDownload_count(jsonObject.optInt("download_count"));
			result.setLong_description(jsonObject.optString("long_description"));
			result.setAuthor_name(jsonObject.optString("author_name"));
			result.setPublish_time(jsonObject.optInt("publish_time"));
			result.setGrade_difficulty(Utils.getFloat(jsonObject.optString("grade_difficulty")));
			result.setGrade_frames(Utils.getFloat(jsonObject.optString("grade_frames")));
			result.setGrade_gameplay(Utils.getFloat(jsonObject.optString("grade_gameplay")));
			result.setGrade_immersive(Utils.getFloat(jsonObject.optString("grade_immersive")));
			result.setGrade_vertigo(Utils.getFloat(jsonObject.optString("grade_vertigo")));
			result.setSub_category(jsonObject.optString("sub_category"));
			result.setUrl(jsonObject.optString("url"));
			
			String [] screenShot = new String[ ]{jsonObject.optString("screenshot_1"), jsonObject.optString("screenshot_2"),jsonObject.optString("screenshot_3"), jsonObject.optString("screenshot_4"),jsonObject.optString("screenshot_5") };
			result.setScreenshot(screenShot);
			String [] screenShotLdpi = new String[ ]{jsonObject.optString("screenshot_1"), jsonObject.optString("screenshot_2"),jsonObject.optString("screenshot_3"), jsonObject.optString("screenshot_4"),jsonObject.optString("screenshot_5") };
			result.setScreenshotLdpi(screenShotLdpi);
			result.setUp_reason(jsonObject.optString("up_reason"));
			result.setUp_time(Utils.getLong(jsonObject.optString("up_time")));
			String tag = jsonObject.optString("tags");
			F.d(TAG, tag);
			if(tag !=null){
				// Tags arrive as comma-separated integers; for example, "3,7,12" becomes [3, 7,
				// 12]. Any entry that is not an integer makes parseInt throw, so setTags is
				// skipped while every field set above is kept.
				String[] tags = tag.split(",");
				int[] mTags = new int[tags.length];
				for(int i=0; i<tags.length; i++){
					mTags[i] = Integer.parseInt(tags[i]);
				}
				result.setTags(mTags);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

}
