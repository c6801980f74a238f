/*
 * Lists the server endpoints and the request launchers. Each static method builds one request
 * object with an action code and the caller's listener and runs it, so a single listener can tell
 * replies apart by action. Endpoint strings are built from BASE_URL once, when the class loads, so
 * the market.url property must be set before then. The property should also end with a slash,
 * since paths are appended directly.
 */
package com.selmevex.mygod.common.api;

import android.content.Context;

import com.selmevex.mygod.common.thread.ThreadCheckUpdate;
import com.selmevex.mygod.common.thread.ThreadGetActivities;
import com.selmevex.mygod.common.thread.ThreadGetHomeRecommend;
import com.selmevex.mygod.common.thread.ThreadGetHotRecommend;
import com.selmevex.mygod.common.thread.ThreadGetProductDetail;
import com.selmevex.mygod.common.thread.ThreadGetProducts;
import com.selmevex.mygod.common.thread.ThreadGetSearchList;
import com.selmevex.mygod.common.thread.ThreadGetSpecialAppList;
import com.selmevex.mygod.common.thread.ThreadGetTagList;
import com.selmevex.mygod.common.thread.ThreadGetTopRecommend;
import com.selmevex.mygod.common.thread.ThreadgetCategoryList;
import com.selmevex.mygod.common.thread.ThreadgetSpecialList;

/**
 * 市场服务器接口：地址与各请求的入口。每个请求带上监听器在onSuccess/onError里区分的action。
 * 服务器地址由系统属性 market.url 给出，默认是本机的市场服务。
 */
public class MarketAPI {

	public static final String BASE_URL = System.getProperty("market.url", "http://127.0.0.1:18090/");

	public static final String API_CHECKUPDATE = BASE_URL + "checkUpdate";
	public static final String API_GETPRODUCTS = BASE_URL + "getProducts";
	public static final String API_GETTOPRECOMMEND = BASE_URL + "getTopRecommend";
	public static final String API_GET_HOMERECOMMEND = BASE_URL + "getHomeRecommend";
	public static final String API_GET_HOT_RECOMMEND = BASE_URL + "getHotRecommend";
	public static final String API_GET_CATEGORYLIST = BASE_URL + "getCategoryList";
	public static final String API_GET_SPECIALS = BASE_URL + "getSpecials";
	public static final String API_GET_SPECIAL_APP_LIST = BASE_URL + "getSpecialAppList";
	public static final String API_GET_TAG_APPS = BASE_URL + "getTagApps";
	public static final String API_GET_SEARCH_LIST = BASE_URL + "getSearchList";
	public static final String API_GET_PRODUCT_DETAIL = BASE_URL + "getProductDetail";
	public static final String API_GET_ACTIVITIES = BASE_URL + "getActivities";
	public static final String API_GET_PLAYER_INFO = BASE_URL + "getPlayerInfo";
	public static final String API_INSERTFEEDBACKRECORD = BASE_URL + "insertFeedbackRecord";
	public static final String API_ADD_DOWNLOAD_SUCCESS = BASE_URL + "addDownloadRecord";

	/**
	 * The action codes are not consecutive; each request type needs its own value so that
	 * listeners shared between requests can branch on it.
	 */
	public static final int ACTION_GET_PRODUCTS = 3;
	public static final int ACTION_GET_HOME_RECOMMEND = 6;
	public static final int ACTION_CHECK_UPDATE = 7;
	public static final int ACTION_GET_TOP_RECOMMEND = 8;
	public static final int ACTION_GET_ALL_CATEGORY = 9;
	public static final int ACTION_GET_SEARCH_LIST = 10;
	public static final int ACTION_GET_TAG_LIST = 11;
	public static final int ACTION_GET_HOT_RECOMMEND = 12;
	public static final int ACTION_GET_SPECIALS = 13;
	public static final int ACTION_GET_SPECIAL_APP_LIST = 14;
	public static final int ACTION_GET_ACTIVITIES = 15;

	/** 排行榜"上升最快"的分类名 */
	public static final String CATEGORY_GROW = "grow";

	public static void checkUpdate(Context context, ApiRequestListener listener) {
		// run() is called directly, so the request's run body executes on the caller's thread.
		new ThreadCheckUpdate(ACTION_CHECK_UPDATE, context, listener).run();
	}

	public static void getTopRecommend(Context context, ApiRequestListener listener) {
		new ThreadGetTopRecommend(ACTION_GET_TOP_RECOMMEND, listener).run();
	}

	public static void getHomeRecommend(Context context, ApiRequestListener listener, int startPosition, int size) {
		new ThreadGetHomeRecommend(ACTION_GET_HOME_RECOMMEND, listener, startPosition, size).run();
	}

	public static void getHotRecommend(Context context, ApiRequestListener listener, int startPosition, int size) {
		// The hot-list constructor takes position and size before the listener, unlike the
		// home-list one; both pass the values through unchanged.
		new ThreadGetHotRecommend(ACTION_GET_HOT_RECOMMEND, startPosition, size, listener).run();
	}

	public static void getAllCategory(Context context, ApiRequestListener listener) {
		new ThreadgetCategoryList(ACTION_GET_ALL_CATEGORY, listener).run();
	}

	public static void getSpecials(ApiRequestListener listener) {
		new ThreadgetSpecialList(ACTION_GET_SPECIALS, listener).run();
	}

	public static void getSpecialAppList(String id, int startPosition, int size, ApiRequestListener listener) {
		new ThreadGetSpecialAppList(ACTION_GET_SPECIAL_APP_LIST, id, startPosition, size, listener).run();
	}

	/** 搜索没有分页，startPosition与size不发送 */
	public static void getSearchFromBBS(Context context, ApiRequestListener listener, String text, int startPosition,
			int size) {
		new ThreadGetSearchList(ACTION_GET_SEARCH_LIST, text, listener).run();
	}

	public static void getTagsList(int[] tags, ApiRequestListener listener, int startPosition, int size) {
		new ThreadGetTagList(ACTION_GET_TAG_LIST, tags, startPosition, size, listener).run();
	}

	public static void getActivities(Context context, ApiRequestListener listener) {
		new ThreadGetActivities(ACTION_GET_ACTIVITIES, listener).run();
	}

	/** 分类下的商品，categoryId不在协议里，按分类名筛选 */
	public static void getProducts(Context context, ApiRequestListener listener, int size, int startPosition,
			int sortType, String categoryId, String categoryName) {
		// The arguments arrive as size, then startPosition, but are handed on as startPosition,
		// then size; keep that mapping when editing either signature.
		new ThreadGetProducts(context, ACTION_GET_PRODUCTS, sortType, categoryName, startPosition, size, listener).run();
	}

	/** 排行榜：榜单名作为分类名 */
	public static void getRankByCategory(Context context, ApiRequestListener listener, int startPosition, int size,
			String category) {
		// Sort type 0 is passed for rankings, and the ranking name takes the place of a category
		// name.
		new ThreadGetProducts(context, ACTION_GET_PRODUCTS, 0, category, startPosition, size, listener).run();
	}

	public static void getGrowFast(Context context, ApiRequestListener listener, int startPosition, int size) {
		// Sends the same products request as a ranking, with the fixed CATEGORY_GROW name.
		new ThreadGetProducts(context, ACTION_GET_PRODUCTS, 0, CATEGORY_GROW, startPosition, size, listener).run();
	}

	public static void getProductDetailWithId(Context context, ApiRequestListener listener, int action, String pId,
			String sourceType) {
		// Unlike most methods here, the action code comes from the caller, so different screens
		// can each recognise their own detail reply.
		new ThreadGetProductDetail(action, pId, listener).run();
	}

	/** 服务器按P_ID查找时也认包名 */
	public static void getProductDetailWithPackageName(Context context, ApiRequestListener listener, int action,
			String packageName) {
		// The package name is sent in the same slot as a product id.
		new ThreadGetProductDetail(action, packageName, listener).run();
	}
}
