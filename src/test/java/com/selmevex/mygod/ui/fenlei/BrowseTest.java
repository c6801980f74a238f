/*
 * Robolectric tests for browsing: the category tab and its specials carousel, the rank lists,
 * search with tags and history, the product detail screen, deep links, the older product list, and
 * failure paths with the inherited server stopped. The helpers rows and waitRows count only data
 * rows, leaving out header and footer views, so page sizes can be asserted exactly. Paging is
 * driven by HomeTabTest.scrollToEnd or by firing the scroll listener. Tests that stop or replace
 * the server restore it with serverBack in finally.
 */
package com.selmevex.mygod.ui.fenlei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selmevex.mygod.MarketTest;
import com.selmevex.mygod.R;
import com.selmevex.mygod.TestMarketApplication;
import com.selmevex.mygod.common.api.MarketAPI;
import com.selmevex.mygod.common.info.Product;
import com.selmevex.mygod.common.widget.RefreshListView;
import com.selmevex.mygod.ui.details.Activity_Preload;
import com.selmevex.mygod.ui.details.Activity_ProductDetail;
import com.selmevex.mygod.ui.home.Activity_HomeTab;
import com.selmevex.mygod.ui.home.Activity_ProductList;
import com.selmevex.mygod.ui.home.HomeTabTest;
import com.selmevex.mygod.ui.product.Activity_Product;
import com.selmevex.mygod.ui.search.Activity_Search;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import market.MarketServer;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends MarketTest {

	/**
	 * Builds the home activity and checks the given bottom button. settle runs so the chosen
	 * fragment's view exists before it is returned.
	 */
	private Activity_HomeTab tab(int button) {
		Activity_HomeTab act = Robolectric.buildActivity(Activity_HomeTab.class).setup().get();
		((RadioButton) act.findViewById(button)).setChecked(true);
		settle();
		return act;
	}

	/**
	 * A list with header or footer views wraps its adapter in HeaderViewListAdapter, whose count
	 * includes them. Unwrapping counts only data rows: ten rows plus one footer gives 11 from the
	 * wrapper and 10 here.
	 */
	private static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
	}

	/**
	 * The adapter is checked for null first, because a list may have no adapter until its first
	 * answer arrives.
	 */
	private static void waitRows(final ListView list, final int n) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && rows(list) == n;
			}
		});
	}

	@Test
	public void categoryGridDrillsDownAndBackReturnsToIt() {
		Activity_HomeTab act = tab(R.id.btnTwo);
		View root = act.fragments[1].getView();
		GridView grid = (GridView) root.findViewById(R.id.gridView);
		assertEquals(3, grid.getAdapter().getCount());
		// Position 1 opens the second category. The title and the visible back button show the
		// drill-down happened.
		grid.performItemClick(null, 1, 1);
		settle();
		assertEquals("休闲", ((TextView) root.findViewById(R.id.top_bar_title)).getText().toString());
		assertEquals(View.VISIBLE, root.findViewById(R.id.btn_back).getVisibility());
		// The product list is the second child of the pager, so page 1 holds the drilled-down
		// category.
		ListView products = (ListView) ((ViewPager) root.findViewById(R.id.mViewPager)).getChildAt(1).findViewById(android.R.id.list);
		waitRows(products, 5);
		// A volume key leaves the page at 1. Back then returns to page 0 and does not finish the
		// activity.
		act.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(1, ((ViewPager) root.findViewById(R.id.mViewPager)).getCurrentItem());
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, ((ViewPager) root.findViewById(R.id.mViewPager)).getCurrentItem());
		assertTrue(!act.isFinishing());
		// After a second drill-down, btn_back restores the title, empties the product rows and
		// returns to page 0.
		grid.performItemClick(null, 0, 0);
		waitRows(products, 5);
		root.findViewById(R.id.btn_back).performClick();
		assertEquals("分类", ((TextView) root.findViewById(R.id.top_bar_title)).getText().toString());
		assertEquals(0, rows(products));
		assertEquals(0, ((ViewPager) root.findViewById(R.id.mViewPager)).getCurrentItem());
	}

	@Test
	public void specialsCarouselOpensTheSpecialsProducts() {
		Activity_HomeTab act = tab(R.id.btnTwo);
		View root = act.fragments[1].getView();
		ViewPager specials = (ViewPager) root.findViewById(R.id.viewPager);
		assertEquals(2, specials.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) root.findViewById(R.id.radioGroup)).getChildCount());
		((View) specials.getAdapter().instantiateItem(specials, 0)).findViewById(R.id.img).performClick();
		Intent open = shadowOf(act).getNextStartedActivity();
		Activity_Product list = Robolectric.buildActivity(Activity_Product.class, open).setup().get();
		assertEquals("热门动作专区", ((TextView) list.findViewById(R.id.top_bar_title)).getText().toString());
		RefreshListView rowsView = (RefreshListView) list.findViewById(android.R.id.list);
		// The first page gives 10 rows. Scrolling to the end loads a second page of 2, making 12.
		waitRows(rowsView, 10);
		assertEquals("最刺激的动作游戏", ((TextView) rowsView.getAdapter().getView(0, null, rowsView)
				.findViewById(R.id.text_special_des)).getText().toString());
		HomeTabTest.scrollToEnd(rowsView);
		waitRows(rowsView, 12);
	}

	@Test
	public void rankListsShowGameAndAppAndPageOn() {
		Activity_HomeTab act = tab(R.id.btnThree);
		View root = act.fragments[2].getView();
		ViewGroup strip = (ViewGroup) root.findViewById(R.id.tabs);
		assertEquals("好评榜", ((TextView) strip.getChildAt(0)).getText().toString());
		ViewPager pager = (ViewPager) root.findViewById(R.id.viewpager);
		ListView games = (ListView) pager.getChildAt(0).findViewById(android.R.id.list);
		waitRows(games, 10);
		HomeTabTest.scrollToEnd((RefreshListView) games);
		// The ten data rows stay at wrapper indexes 0 to 9, so index 10 is the view after them.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// the next page is empty: the footer hides and the ten rows stay
				return ((HeaderViewListAdapter) games.getAdapter()).getView(10, null, games).getVisibility() == View.GONE;
			}
		});
		assertEquals(10, rows(games));
		// Clicking the second strip child moves the pager to page 1 and marks that child selected.
		strip.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(strip.getChildAt(1).isSelected());
		ListView apps = (ListView) pager.getChildAt(1).findViewById(android.R.id.list);
		waitRows(apps, 5);
		// The app list has only 5 rows, so its view after the rows is already gone on the first
		// page.
		assertEquals(View.GONE, ((HeaderViewListAdapter) apps.getAdapter()).getView(5, null, apps).getVisibility());
	}

	@Test
	public void searchFindsKeepsTheKeywordAndTagsFilter() {
		Activity_Search act = Robolectric.buildActivity(Activity_Search.class).setup().get();
		AutoCompleteTextView input = (AutoCompleteTextView) act.findViewById(R.id.top_bar_input);
		// Searching with empty input only shows the prompt toast.
		act.findViewById(R.id.top_bar_search).performClick();
		assertEquals("请输入您要搜索的内容", ShadowToast.getTextOfLatestToast());
		// An answer for the search action with a null list gives the failure toast.
		act.onSuccess(MarketAPI.ACTION_GET_SEARCH_LIST, null); // a first answer with no list
		assertEquals("搜索失败，请重试！", ShadowToast.getTextOfLatestToast());
		input.setText("消消");
		act.findViewById(R.id.top_bar_search).performClick();
		final TextView result = (TextView) act.findViewById(R.id.text_resut);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The result line must match this exact text before the rows are used.
				return result.getText().toString().equals("已经为您找到1个相关内容");
			}
		});
		ListView list = (ListView) act.findViewById(R.id.listView);
		list.performItemClick(null, 0, 0);
		// The first row opens a screen with pid "6", passed as a string extra.
		assertEquals("6", shadowOf(act).getNextStartedActivity().getStringExtra("extra.key.pid"));

		CheckBox tag3 = (CheckBox) act.findViewById(R.id.btn_tag_3);
		// Checking the third tag changes the list to 3 rows.
		tag3.performClick();
		waitRows(list, 3);

		// After TestMarketApplication.newProcess, a fresh search screen still offers the earlier
		// keyword as its first suggestion, so history outlives the process.
		TestMarketApplication.newProcess();
		Activity_Search again = Robolectric.buildActivity(Activity_Search.class).setup().get();
		ListAdapter suggestions = ((AutoCompleteTextView) again.findViewById(R.id.top_bar_input)).getAdapter();
		assertEquals("消消", suggestions.getItem(0));
	}

	@Test
	public void aSecondSearchWithMoreThanTenHitsReplacesTheRows() throws Exception {
		// Prefixing the first 11 product names makes a search for the prefix match 11 products,
		// one more than a 10-row page.
		JsonObject catalog = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/market/catalog.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		JsonArray products = catalog.getAsJsonArray("products");
		for (int i = 0; i < 11; i++) {
			JsonObject p = products.get(i).getAsJsonObject();
			p.addProperty("name", "方块" + p.get("name").getAsString());
		}
		File file = File.createTempFile("catalog", ".json");
		Files.write(file.toPath(), catalog.toString().getBytes(StandardCharsets.UTF_8));
		// The server is restarted on its default port with the edited catalog. finally stops it
		// again and calls serverBack.
		server.stop();
		server = new MarketServer(MarketServer.DEFAULT_PORT, file).start();
		try {
			Activity_Search act = Robolectric.buildActivity(Activity_Search.class).setup().get();
			((AutoCompleteTextView) act.findViewById(R.id.top_bar_input)).setText("方块");
			ListView list = (ListView) act.findViewById(R.id.listView);
			act.findViewById(R.id.top_bar_search).performClick();
			waitRows(list, 10);
			// A repeated search must replace the rows rather than append them. The count stays 10,
			// not 20, and the result line reports 10.
			act.findViewById(R.id.top_bar_search).performClick();
			settle();
			assertEquals(10, rows(list));
			assertEquals("已经为您找到10个相关内容", ((TextView) act.findViewById(R.id.text_resut)).getText().toString());
		} finally {
			server.stop();
			serverBack();
		}
	}

	@Test
	public void aTagChangeWithAFullFirstPageReplacesTheRowsAndPagingShowsEachMatchOnce() {
		Activity_Search act = Robolectric.buildActivity(Activity_Search.class).setup().get();
		RefreshListView list = (RefreshListView) act.findViewById(R.id.listView);
		// Tag 1 fills a full first page of 10. Tag 3 then replaces it and does not stack on top.
		act.findViewById(R.id.btn_tag_1).performClick();
		waitRows(list, 10);
		act.findViewById(R.id.btn_tag_3).performClick();
		settle();
		assertEquals(10, rows(list));
		HomeTabTest.scrollToEnd(list);
		waitRows(list, 12);
		// Twelve distinct ids across both pages show that paging added no row twice.
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < 12; i++) {
			ids.add(((Product) list.getItemAtPosition(i)).getP_id());
		}
		assertEquals(12, ids.size());
	}

	@Test
	public void detailShowsTheProductAndCopiesTheGroup() {
		// A package-name extra is resolved by preload to the product with id 4.
		Intent intent = HomeTabTest.preload(new Intent().putExtra("extra.key.package.name", "com.market.demo.app4"));
		Product p = (Product) intent.getSerializableExtra("extra.product.detail");
		assertEquals(4, p.getP_id());
		Activity_ProductDetail act = Robolectric.buildActivity(Activity_ProductDetail.class, intent).setup().get();
		assertEquals("末日求生", ((TextView) act.findViewById(R.id.tv_app_name)).getText().toString());
		assertEquals(2, ((ViewPager) act.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) act.findViewById(R.id.indicator)).getChildCount());
		assertTrue(((CheckBox) act.findViewById(R.id.btn_tag_1)).isChecked());
		assertTrue(((CheckBox) act.findViewById(R.id.btn_tag_3)).isChecked());
		assertTrue(!((CheckBox) act.findViewById(R.id.btn_tag_2)).isChecked());
		assertEquals(1.0f * 2.5f, ((RatingBar) act.findViewById(R.id.difficultyRatingBar)).getRating(), 0.01f);
		assertEquals("4.4", ((TextView) act.findViewById(R.id.comprehensiveText)).getText().toString());
		settle();
		// Each click toggles app_description2 and the button's own text between the two labels.
		android.widget.Button more = (android.widget.Button) act.findViewById(R.id.btn_more);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.app_description2).getVisibility());
		assertEquals("收起", more.getText().toString());
		more.performClick();
		assertEquals(View.GONE, act.findViewById(R.id.app_description2).getVisibility());
		assertEquals("更多", more.getText().toString());
		act.findViewById(R.id.btn_copy).performClick();
		// The copy is read through the older text ClipboardManager and compared with the QQ_Group
		// string resource.
		android.text.ClipboardManager cm = (android.text.ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		assertEquals(act.getString(R.string.QQ_Group), cm.getText().toString());
	}

	@Test
	public void aLinkWithAPidOrAPackageNameOpensThatProduct() {
		// The p query parameter can be either form, pid: or pkgName:, and each resolves to its
		// product.
		Intent byPid = HomeTabTest.preload(new Intent(Intent.ACTION_VIEW, Uri.parse("mygod://product?p=pid:5")));
		assertEquals(5, ((Product) byPid.getSerializableExtra("extra.product.detail")).getP_id());
		Intent byName = HomeTabTest.preload(new Intent(Intent.ACTION_VIEW, Uri.parse("mygod://product?p=pkgName:com.market.demo.app9")));
		assertEquals(9, ((Product) byName.getSerializableExtra("extra.product.detail")).getP_id());
	}

	@Test
	public void theOldProductListListsItsCategory() {
		// The category extra "app" gives 5 rows.
		Activity_ProductList act = Robolectric.buildActivity(Activity_ProductList.class,
				new Intent().putExtra("extra.category", "app")).setup().get();
		waitRows((ListView) act.findViewById(android.R.id.list), 5);

		// all 15 products, newest first: the second page is the last, and the footer goes
		act = Robolectric.buildActivity(Activity_ProductList.class, new Intent().putExtra("extra.order", 2)).setup().get();
		ListView all = (ListView) act.findViewById(android.R.id.list);
		waitRows(all, 10);
		// The footer count is saved so that dropping the footer after the last page can be
		// checked.
		int footers = all.getFooterViewsCount();
		all.setSelection(all.getCount() - 2); // the last row: the footer is not selectable
		// Measuring and laying out at 480 by 800 creates child views, so the selection and scroll
		// position are real.
		all.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		all.layout(0, 0, 480, 800);
		// Calling the registered scroll listener with the idle state directly stands in for a user
		// stopping a scroll. It triggers the second page, for 15 rows in all.
		shadowOf(all).getOnScrollListener().onScrollStateChanged(all, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitRows(all, 15);
		assertEquals(footers - 1, all.getFooterViewsCount());
	}

	@Test
	public void anUnknownIdShowsTheNoNetworkToastAndCloses() {
		// An unknown pid makes the preload screen finish with the no_network toast.
		Activity_Preload preload = Robolectric.buildActivity(Activity_Preload.class,
				new Intent().putExtra("extra.key.pid", "999")).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return preload.isFinishing();
			}
		});
		assertEquals(preload.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withTheStandInDownTheCategoryGridShowsNoData() throws Exception {
		// With the server stopped while the tab is built, the category grid shows its no_data
		// view.
		server.stop();
		Activity_HomeTab act;
		try {
			act = tab(R.id.btnTwo);
		} finally {
			serverBack();
		}
		assertEquals(View.VISIBLE, act.fragments[1].getView().findViewById(R.id.no_data).getVisibility());
	}

	@Test
	public void aSpecialsListThatFailsOffersItsRetry() throws Exception {
		Activity_HomeTab act = tab(R.id.btnTwo);
		ViewPager specials = (ViewPager) act.fragments[1].getView().findViewById(R.id.viewPager);
		((View) specials.getAdapter().instantiateItem(specials, 0)).findViewById(R.id.img).performClick();
		Intent open = shadowOf(act).getNextStartedActivity();
		// The server is stopped only after the intent is taken, so Activity_Product's first
		// request fails while the carousel had already loaded.
		server.stop();
		final View loading;
		RefreshListView list;
		try {
			list = (RefreshListView) Robolectric.buildActivity(Activity_Product.class, open).setup().get()
					.findViewById(android.R.id.list);
			// loading is the list's empty view. It holds both the progress bar and the no_data
			// retry.
			loading = list.getEmptyView();
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return loading.findViewById(R.id.no_data).getVisibility() == View.VISIBLE;
				}
			});
		} finally {
			serverBack();
		}
		// Once the failure shows, the progress bar is hidden. Clicking no_data with the server
		// back loads the 10 rows.
		assertEquals(View.GONE, loading.findViewById(R.id.progressbar).getVisibility());
		loading.findViewById(R.id.no_data).performClick();
		waitRows(list, 10);
	}
}
