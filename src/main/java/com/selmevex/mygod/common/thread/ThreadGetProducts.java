/*
 * Fetches one page of products from the market server and hands the parsed page to an
 * ApiRequestListener. The constructor stores the query. run fills the shared params with order,
 * category, start position and page size, then posts them with this object as the callback. The
 * reply comes back through onSuccess, which turns the JSON into a map before calling the listener
 * with the caller's action code. Otherwise it comes back through onFailure, which reports the
 * error number under the same action code.
 */
package com.selmevex.mygod.common.thread;

import android.content.Context;

import com.selmevex.mygod.common.api.ApiRequestListener;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.api.MarketAPI;
import com.selmevex.mygod.common.info.Product;
import com.selmevex.mygod.common.util.StringUtils;
import com.selmevex.mygod.common.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThreadGetProducts extends ThreadCallback {

    private String TAG = "ThreadGetProducts-";

    private int orderby;
    private String category_name;
    private int start_position;
    private int size;
    private int action;
    private Context context;
    private ApiRequestListener listener;

    public ThreadGetProducts(Context context, int action, int orderby, String category_name,
                             int start_position, int size, ApiRequestListener listener) {
        this.orderby = orderby;
        this.category_name = category_name;
        this.start_position = start_position;
        this.size = size;
        this.action = action;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        String url = MarketAPI.API_GETPRODUCTS;
        final FinalHttp fh = new FinalHttp();
        // The int query values are sent as strings, e.g. start_position=20 and size=10 ask for ten
        // products beginning at position 20.
        params.put("orderby", String.valueOf(orderby));
        params.put("category_name", category_name);
        params.put("start_position", String.valueOf(start_position));
        params.put("size", String.valueOf(size));

        fh.post(url, params, this);
        F.out(TAG + "url-" + url);
    }

    @Override
    public void onSuccess(String t) {
        super.onSuccess(t);

        // The listener gets null instead of a map when parsing fails, so a success callback can
        // still carry a null result.
        listener.onSuccess(action, jsonToObject(t));
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        listener.onError(action, errorNo);
    }

    //把json解析为对应的map
    private Object jsonToObject(String t) {
        // Builds a map holding total_size, end_position and product_list, an ArrayList of Product.
        // Any exception discards the partial map and returns null, including a missing item array
        // or a grade that is not a number.
        F.out(TAG + "t=" + t);
        HashMap<String, Object> result = null;
        try {
            JSONObject jsonObject = new JSONObject(t);
            result = new HashMap<String, Object>();

            result.put("total_size", Utils.getInt(jsonObject.optString("total_size")));
            result.put("end_position", Utils.getInt(jsonObject.optString("end_position")));
            // getJSONArray throws when item is absent, which sends control to the catch and yields
            // null rather than an empty list.
            JSONArray arr = jsonObject.getJSONArray("item");
            ArrayList<Product> productArray = new ArrayList<Product>();
            for (int i = 0; i < arr.length(); i++) {
                Product product = new Product();
                JSONObject jobj = arr.getJSONObject(i);
                product.setP_id(jobj.optInt("p_id"));
                product.setPackagename(jobj.optString("packagename"));
                product.setName(jobj.optString("name"));
                product.setAuthor_name(jobj.optString("author_name"));
                product.setSub_category(jobj.optString("sub_category"));

                //由各项评分之和计算rating
                float grade_frames = Float.parseFloat(jobj.optString("grade_frames"));
                float grade_immersive = Float.parseFloat(jobj.optString("grade_immersive"));
                float grade_gameplay = Float.parseFloat(jobj.optString("grade_gameplay"));
                float grade_difficulty = Float.parseFloat(jobj.optString("grade_difficulty"));
                float grade_vertigo = Float.parseFloat(jobj.optString("grade_vertigo"));

                // The five grades are summed and then halved, e.g. grades 4, 3.5, 5, 2 and 4.5 sum
                // to 19 and give a rating of 9.5. A missing grade gives optString's empty string,
                // which Float.parseFloat rejects, and that fails the whole parse.
                float rating = (grade_frames + grade_immersive + grade_gameplay + grade_difficulty + grade_vertigo) / 2;

                product.setRating(rating);

                // The same app_size field feeds both the formatted display string and the raw
                // length; optInt gives 0 when the value cannot be read as an int.
                product.setApp_size(StringUtils.formatSize(jobj.optString("app_size")));
                product.setLength(jobj.optInt("app_size"));
                product.setIcon_url(jobj.optString("icon_url"));
                product.setLdpi_icon_url(jobj.optString("ldpi_icon_url"));
                product.setShort_description(jobj.optString("short_description",""));
                product.setVersion_code(Utils.getFloat(jobj.optString("version_code")));
                product.setUrl(jobj.optString("url"));

                // Items whose sub_category is 视频 get the suffix 人观看 and all others get 人下载, e.g. a
                // download_count of 120 becomes "120人下载".
                if (product.getSub_category().equals("视频")) {
                    product.setDownload_peoples(jobj.optString("download_count") + "人观看");
                } else {
                    product.setDownload_peoples(jobj.optString("download_count") + "人下载");
                }

                productArray.add(product);
            }
            // product_list is stored only after every item has parsed, so a caller never receives
            // a partially filled list.
            result.put("product_list", productArray);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}
