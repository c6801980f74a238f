/*
 * Drives each MarketAPI request kind, plus a few parser threads, against the local market server.
 * Every callback lands in the shared type, result and answered fields. Requests run one at a time:
 * each one is followed by await, which idles the main looper until the listener sets answered and
 * then clears that flag for the next request. Some tests call a thread's onSuccess directly with a
 * JSON string to reach particular parser branches. One test stops the server to reach the error
 * callbacks and restarts it in finally.
 */
package com.selmevex.mygod.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;

import com.selmevex.mygod.MarketTest;
import com.selmevex.mygod.common.info.ActivitysInfo;
import com.selmevex.mygod.common.info.Product;
import com.selmevex.mygod.common.info.UpdateInfo;
import com.selmevex.mygod.common.thread.ThreadCheckUpdate;
import com.selmevex.mygod.common.thread.ThreadInsertFeedbackRecord;
import com.selmevex.mygod.common.util.StringUtils;
import com.selmevex.mygod.ui.fenlei.SpecialInfo;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Each request kind through MarketAPI as the app calls it, against the market stand-in. */
public class MarketAPITest extends MarketTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private int type;
	private Object result;
	private boolean answered;

	/**
	 * Both callbacks write the same fields. On error, result holds the error code, so await
	 * returns an Integer, which the 404 assertion relies on.
	 */
	private final ApiRequestListener listener = new ApiRequestListener() {
		public void onSuccess(int t, Object obj) {
			type = t;
			result = obj;
			answered = true;
		}

		public void onError(int t, int errcode) {
			type = t;
			result = errcode;
			answered = true;
		}
	};

	/**
	 * Returns the last result and resets the flag. If an answer never comes, the test fails
	 * through waitUntil's ten-second limit.
	 */
	private Object await() {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return answered;
			}
		});
		// Cleared here so that the next await waits for a fresh callback instead of seeing this
		// one again.
		answered = false;
		return result;
	}

	@SuppressWarnings("unchecked")
	private ArrayList<Product> products() {
		// List requests answer with a map, and only its product_list entry is taken.
		return (ArrayList<Product>) ((HashMap<String, Object>) await()).get("product_list");
	}

	@Test
	public void listRequestsGiveParsedProductsWithTheirActionIds() {
		// Start 10 and size 10 against 15 items: the page holds the 5 remaining items and ends at
		// position 14.
		MarketAPI.getHomeRecommend(ctx, listener, 10, 10);
		HashMap<String, Object> page = (HashMap<String, Object>) await();
		assertEquals(6, type);
		assertEquals(15, page.get("total_size"));
		assertEquals(14, page.get("end_position"));
		assertEquals(5, ((List<?>) page.get("product_list")).size());

		MarketAPI.getHotRecommend(ctx, listener, 0, 3);
		ArrayList<Product> hot = products();
		assertEquals(12, type);
		assertEquals(3, hot.size());
		assertEquals("暗影猎手", hot.get(0).getName());

		MarketAPI.getRankByCategory(ctx, listener, 0, 10, "app");
		ArrayList<Product> apps = products();
		assertEquals(3, type);
		assertEquals(5, apps.size());
		for (Product app : apps) {
			// Each row's download count text ends in one of two suffixes, chosen by whether its
			// sub_category equals the literal compared here.
			assertTrue(app.getDownload_peoples().endsWith(app.getSub_category().equals("视频") ? "人观看" : "人下载"));
		}

		MarketAPI.getProducts(ctx, listener, 10, 0, 3, "2", "休闲");
		ArrayList<Product> casual = products();
		assertEquals(5, casual.size());
		assertEquals(10, casual.get(0).getP_id());

		MarketAPI.getGrowFast(ctx, listener, 0, 10);
		assertEquals(3, products().size());

		MarketAPI.getSpecialAppList("2", 0, 10, listener);
		HashMap<String, Object> special = (HashMap<String, Object>) await();
		assertEquals(14, type);
		assertEquals("轻松一下", special.get("description"));
		assertEquals(3, ((List<?>) special.get("product_list")).size());

		MarketAPI.getSearchFromBBS(ctx, listener, "消消", 0, 0);
		ArrayList<Product> found = products();
		assertEquals(10, type);
		assertEquals("水果消消乐", found.get(0).getName());

		MarketAPI.getTagsList(new int[] { 3 }, listener, 0, 10);
		assertEquals(3, products().size());
		assertEquals(11, type);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void otherRequestsGiveTheirOwnResults() {
		MarketAPI.checkUpdate(ctx, listener);
		UpdateInfo info = (UpdateInfo) await();
		assertEquals(7, type);
		assertEquals(1, info.getCode());
		assertEquals("0.1.24", info.getVersion_name());
		assertEquals("修复已知问题\n优化下载速度", info.getDescription());
		assertEquals("R20261217", info.getRaffle_id());

		MarketAPI.getTopRecommend(ctx, listener);
		ArrayList<HashMap<String, Object>> top = (ArrayList<HashMap<String, Object>>) await();
		assertEquals(8, type);
		assertEquals("1", top.get(0).get("p_id"));

		MarketAPI.getAllCategory(ctx, listener);
		ArrayList<HashMap<String, Object>> cats = (ArrayList<HashMap<String, Object>>) await();
		assertEquals(9, type);
		assertEquals("动作", cats.get(0).get("category_name"));

		MarketAPI.getSpecials(listener);
		List<SpecialInfo> specials = (List<SpecialInfo>) await();
		assertEquals(13, type);
		assertEquals("热门动作专区", specials.get(0).getName());

		MarketAPI.getActivities(ctx, listener);
		ActivitysInfo acts = (ActivitysInfo) await();
		assertEquals(15, type);
		assertEquals(2, acts.getItem().size());

		// Product 6's detail has four empty strings among its screenshot entries.
		MarketAPI.getProductDetailWithId(ctx, listener, -1, "6", "0");
		Product p = (Product) await();
		assertEquals("水果消消乐", p.getName());
		assertEquals(4, countEmpty(p.getScreenshot()));

		MarketAPI.getProductDetailWithPackageName(ctx, listener, -1, "com.market.demo.app9");
		assertEquals(9, ((Product) await()).getP_id());

		// An unknown id reaches onError, so await returns the error code 404 instead of a Product.
		MarketAPI.getProductDetailWithId(ctx, listener, -1, "999", "0");
		assertEquals(404, await());

		// run() executes on the test thread rather than starting a new thread, and the result
		// still arrives through the listener.
		new ThreadInsertFeedbackRecord("好用", "qq 1", listener).run();
		assertEquals("1", await());
		// Empty content and contact give the result "0" where a filled record gave "1".
		new ThreadInsertFeedbackRecord("", "", listener).run();
		assertEquals("0", await());
	}

	private static int countEmpty(String[] a) {
		int n = 0;
		for (String s : a) {
			if (s.isEmpty()) n++;
		}
		return n;
	}

	@Test
	public void anUpdateDescriptionSplitsAtLineMarksBeforeCommasAndOneLineStaysAsItIs() {
		ThreadCheckUpdate t = new ThreadCheckUpdate(7, ctx, listener);
		// Calling onSuccess with raw JSON skips the network, and a single-line description comes
		// back unchanged.
		t.onSuccess("{\"code\":1,\"description\":\"修复闪退\"}");
		assertEquals("修复闪退", ((UpdateInfo) result).getDescription());
		// The escaped line mark becomes a newline while the comma stays, so commas do not split
		// the text.
		t.onSuccess("{\"code\":1,\"description\":\"a&#10;b,c\"}");
		assertEquals("a\nb,c", ((UpdateInfo) result).getDescription());
	}

	@Test
	public void aBadGradeAbandonsTheWholeList() {
		// the list parser's error path: one item whose grade is not a number gives no result
		com.selmevex.mygod.common.thread.ThreadGetProducts t = new com.selmevex.mygod.common.thread.ThreadGetProducts(
				ctx, 3, 0, "", 0, 10, listener);
		// The grade "x" is not a number, so the whole response yields a null result. The second
		// response, which has numeric grades, yields a result.
		t.onSuccess("{\"total_size\":1,\"item\":[{\"p_id\":1,\"grade_frames\":\"x\"}]}");
		assertNull(result);
		t.onSuccess("{\"total_size\":1,\"end_position\":1,\"item\":[{\"p_id\":1,\"grade_frames\":\"1\",\"grade_immersive\":\"2\","
				+ "\"grade_gameplay\":\"3\",\"grade_difficulty\":\"4\",\"grade_vertigo\":\"0\",\"sub_category\":\"\"}]}");
		assertNotNull(result);
	}

	@Test
	public void formatSizeGivesSizesForPeople() {
		// Binary units with one decimal: 1572864 / 1048576 = 1.5M and 2048 / 1024 = 2.0K. Values
		// below 1024 stay as bytes, and a non-number comes back as given.
		assertEquals("1.5M", StringUtils.formatSize("1572864"));
		assertEquals("2.0K", StringUtils.formatSize("2048"));
		assertEquals("512B", StringUtils.formatSize("512"));
		assertTrue(StringUtils.formatSize("abc").equals("abc"));
	}

	@Test
	public void failedSpecialsRequestsReachTheListener() throws Exception {
		// With the server stopped, both requests fail, and each must still call onError with its
		// own action id. The finally block is needed because startServer only rebuilds the server
		// when the field is null, which a stopped server is not.
		server.stop();
		try {
			MarketAPI.getSpecials(listener);
			await();
			assertEquals(13, type);
			MarketAPI.getSpecialAppList("2", 0, 10, listener);
			await();
			assertEquals(14, type);
		} finally {
			serverBack();
		}
	}

	@Test
	public void refusedPhoneStateLeavesTheVersionAndProductsWithTextSerialize() throws Exception {
		// Even without phone state permission, both UserInfo classes must still read the version
		// code 123.
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		com.selmevex.mygod.common.info.UserInfo.init(ctx);
		assertEquals(123, com.selmevex.mygod.common.info.UserInfo.getInstance().getVersionCode());
		com.selmevex.mygod.common.UserInfo.init(ctx);
		assertEquals(123, com.selmevex.mygod.common.UserInfo.getInstance().getVersionCode());

		Product info = new Product();
		info.setTextType(new SpannableStringBuilder("热"));
		com.selmevex.mygod.common.api.Product api = new com.selmevex.mygod.common.api.Product();
		api.setTextType(new SpannableStringBuilder("热"));
		com.selmevex.mygod.common.Product old = new com.selmevex.mygod.common.Product();
		old.setTextType(new SpannableStringBuilder("热"));
		// Each of the three Product classes, holding a SpannableStringBuilder as its text type,
		// must serialize without throwing.
		for (Object p : new Object[] { info, api, old }) {
			new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(p);
		}
	}
}
