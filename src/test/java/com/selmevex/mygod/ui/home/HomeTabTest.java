/*
 * Robolectric tests for the home screen, started the way the launcher does: Activity_Splash runs
 * until it finishes, and the intent it starts, carrying the home data, is used to build
 * Activity_HomeTab. The tests cover tab switching, the header carousel and grid, paging of the
 * recommended list, the raffle and update dialogs, the unread badge, leaving with a double back
 * press, and retry after failures. preload and scrollToEnd are public static so BrowseTest reuses
 * them. Tests that stop the server restore it with serverBack in finally.
 */
package com.selmevex.mygod.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selmevex.mygod.MarketTest;
import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.MarketAPI;
import com.selmevex.mygod.common.downloader.DataChanger;
import com.selmevex.mygod.common.info.Product;
import com.selmevex.mygod.common.info.UpdateInfo;
import com.selmevex.mygod.common.widget.RefreshListView;
import com.selmevex.mygod.ui.details.Activity_Preload;
import com.selmevex.mygod.ui.details.Activity_ProductDetail;
import com.selmevex.mygod.ui.product.Activity_Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTabTest extends MarketTest {

	private Activity_HomeTab launch() {
		return start().get();
	}

	/** Starts the app from its launcher, which opens the home tab once its requests have answered. */
	private static ActivityController<Activity_HomeTab> start() {
		// Activity_Splash runs first, and the intent it starts builds the home activity. settle
		// runs afterwards so the tabs have drawn their answers.
		Intent home = handOn(Activity_Splash.class, new Intent());
		ActivityController<Activity_HomeTab> c = Robolectric.buildActivity(Activity_HomeTab.class, home).setup();
		settle();
		return c;
	}

	private static String title(Activity_HomeTab act, int tab) {
		// Reads the top bar title inside the given tab's fragment view.
		return ((TextView) act.fragments[tab].getView().findViewById(R.id.top_bar_title)).getText().toString();
	}

	private static RefreshListView list(Activity_HomeTab act) {
		return (RefreshListView) act.fragments[0].getView().findViewById(android.R.id.list);
	}

	private static Adapter_Home rows(Activity_HomeTab act) {
		// Unwraps the adapter because the recommended list carries header and footer views.
		return (Adapter_Home) ((HeaderViewListAdapter) list(act).getAdapter()).getWrappedAdapter();
	}

	@Test
	public void launchShowsHomeAndBottomButtonsSwitchTabs() {
		Activity_HomeTab act = launch();
		assertTrue(act.fragments[0].isVisible());
		HashMap<String, Object> handed = (HashMap<String, Object>) act.getIntent().getSerializableExtra("extra.home.data");
		// The first row is the very object handed in the intent's bottom list, so the list shows
		// the handed data.
		assertSame(((List<?>) handed.get("extra.home.data.bottom")).get(0), rows(act).getItem(0));
		String[] titles = { "首页", "分类", "排行", "我的" };
		int[] buttons = { R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour };
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			names.append(((Product) rows(act).getItem(i)).getName()).append(' ');
		}
		// The loop runs from the last tab down to 0, so each check is a switch away from the tab
		// currently shown, ending back on home.
		for (int i = 3; i >= 0; i--) {
			((RadioButton) act.findViewById(buttons[i])).setChecked(true);
			settle();
			assertTrue(act.fragments[i].isVisible());
			assertEquals(titles[i], title(act, i));
		}
		System.out.println("tabs: " + String.join(" ", titles) + "\nrecommended: " + names);
	}

	@Test
	public void homeListsShowTheStandInsDataAndOpenDetails() {
		Activity_HomeTab act = launch();
		ListView list = list(act);
		// Position 0 of the wrapped adapter is the header view, which holds the carousel and the
		// grid.
		View header = list.getAdapter().getView(0, null, list);
		ViewPager carousel = (ViewPager) header.findViewById(R.id.viewPager);
		assertEquals(3, carousel.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) act.fragments[0].getView().findViewById(R.id.indicator)).getChildCount());
		((View) carousel.getAdapter().instantiateItem(carousel, 1)).performClick();
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals(Activity_Preload.class.getName(), open.getComponent().getClassName());
		assertEquals("6", open.getStringExtra("extra.key.pid"));

		assertEquals(3, ((GridView) header.findViewById(R.id.gridView)).getAdapter().getCount());
		header.findViewById(R.id.text_more).performClick();
		Intent more = shadowOf(act).getNextStartedActivity();
		assertEquals(Activity_Product.class.getName(), more.getComponent().getClassName());
		assertEquals("hot", more.getStringExtra("extra.category"));

		assertEquals(10, rows(act).getCount());
		// The first page has 10 rows. Scrolling loads 5 more, and the eleventh row has id 11.
		scrollToEnd((RefreshListView) list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(act).getCount() == 15;
			}
		});
		assertEquals(11, ((Product) rows(act).getItem(10)).getP_id());

		list.performItemClick(null, 3, 0);
		Intent row = shadowOf(act).getNextStartedActivity();
		assertEquals("3", row.getStringExtra("extra.key.pid"));
		Intent detail = preload(row);
		assertEquals(Activity_ProductDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("极速飞车", ((Product) detail.getSerializableExtra("extra.product.detail")).getName());
	}

	/** Runs Activity_Preload with the intent and gives the detail screen's intent that it starts. */
	public static Intent preload(Intent intent) {
		return handOn(Activity_Preload.class, intent);
	}

	/** Runs a loading screen until it finishes and gives the intent of the screen it starts. */
	private static Intent handOn(Class<? extends Activity> screen, Intent intent) {
		// Waits until the screen calls finish, and only then reads the intent it started. Reading
		// sooner could find none.
		Activity act = Robolectric.buildActivity(screen, intent).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return act.isFinishing();
			}
		});
		return shadowOf(act).getNextStartedActivity();
	}

	public static void scrollToEnd(RefreshListView list) {
		// Selects the last row, then measures and lays out at 480 by 800 so that
		// getFirstVisiblePosition and getChildCount give real values. It then calls onScroll and
		// the idle state directly, as a user scroll would.
		list.setSelection(list.getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void updateCheckShowsRaffleOnceThenTheUpdateDialogWhoseYesQueuesTheClient() {
		Activity_HomeTab act = launch();
		// The first dialog after launch is the raffle, showing the code, and the my tab badge is
		// visible.
		AlertDialog raffle = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("R20261217", ((TextView) raffle.findViewById(R.id.text_raffle)).getText().toString());
		assertEquals(View.VISIBLE, act.findViewById(R.id.myWaterDrop).getVisibility());
		// Closing the raffle brings up the update dialog, whose message carries the version and
		// the description lines.
		raffle.findViewById(R.id.btnLayout).performClick();
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		String message = shadowOf(update).getMessage().toString();
		assertTrue(message, message.contains("0.1.24") && message.contains("修复已知问题\n优化下载速度"));
		// Yes queues a download of the app's own package.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(DataChanger.getInstance().checkDownload("com.selmevex.mygod"));

		// After a reset and relaunch, the latest dialog is the update dialog with a yes button, so
		// the raffle is shown only once.
		ShadowDialog.reset();
		act = launch();
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(again.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(shadowOf(again).getMessage().toString().contains("0.1.24"));

		// a later answer without a raffle still offers its update
		ShadowDialog.reset();
		// An answer with an empty raffle id still shows the update dialog.
		UpdateInfo noRaffle = new UpdateInfo();
		noRaffle.setUpdate_level(1);
		noRaffle.setVersion_name("0.1.24");
		noRaffle.setDescription("");
		noRaffle.setRaffle_id("");
		act.onSuccess(MarketAPI.ACTION_CHECK_UPDATE, noRaffle);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theRecommendedListIsShownWhenTheCarouselFailsOrIsEmptyAfterIt() throws Exception {
		// The home data from a normal launch is wrapped under product_list, so it can be handed
		// back later as the bottom answer.
		HashMap<String, Object> page = new HashMap<String, Object>();
		page.put("product_list", ((HashMap<String, Object>) launch().getIntent().getSerializableExtra("extra.home.data"))
				.get("extra.home.data.bottom"));
		server.stop();
		try {
			// Pass 0 makes the carousel fail with 500, and pass 1 gives it an empty list. In both
			// passes the 10 recommended rows must still show.
			for (int top = 0; top < 2; top++) {
				Activity_HomeTab act = Robolectric.buildActivity(Activity_HomeTab.class).setup().get();
				settle();
				// a retry whose answers come bottom first, then the carousel's failure or empty list
				act.fragments[0].getView().findViewById(R.id.no_data).performClick();
				Fragment_Home home = (Fragment_Home) act.fragments[0];
				home.onSuccess(MarketAPI.ACTION_GET_HOME_RECOMMEND, page);
				if (top == 0) {
					home.onError(MarketAPI.ACTION_GET_TOP_RECOMMEND, 500);
				} else {
					home.onSuccess(MarketAPI.ACTION_GET_TOP_RECOMMEND, new ArrayList<HashMap<String, Object>>());
				}
				assertEquals(10, rows(act).getCount());
				settle();
			}
		} finally {
			serverBack();
		}
	}

	@Test
	public void backTwiceQuicklyLeaves() {
		Activity_HomeTab act = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press shows the toast and does not finish. A second quick press finishes
		// the activity.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(act.isFinishing());
	}

	@Test
	public void unreadCountShowsOnHomeAndNewMarkGoesOnceDetailIsOpened() {
		ActivityController<Activity_HomeTab> c = start();
		// The badge starts at 3, and row 1 shows its new mark.
		TextView badge = (TextView) c.get().findViewById(R.id.homeWaterDrop);
		assertEquals("3", badge.getText().toString());
		RefreshListView list = list(c.get());
		View row = rows(c.get()).getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iconNew).getVisibility());

		// Opening the detail for product 2 lowers the badge to 2. The row is built again by
		// getView so that the new mark's current state is read.
		Intent detail = preload(new Intent().putExtra("extra.key.pid", "2"));
		Robolectric.buildActivity(Activity_ProductDetail.class, detail).setup();
		assertEquals("2", badge.getText().toString());
		row = rows(c.get()).getView(1, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.iconNew).getVisibility());
	}

	@Test
	public void withTheStandInDownTheListOffersRetryWhichLoadsOnceItIsBack() throws Exception {
		// With the server down during launch, the home list shows no_data. After serverBack, a
		// click on it retries.
		server.stop();
		Activity_HomeTab act;
		try {
			act = launch();
		} finally {
			serverBack();
		}
		View noData = act.fragments[0].getView().findViewById(R.id.no_data);
		assertEquals(View.VISIBLE, noData.getVisibility());
		noData.performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter type and the wrapped adapter are checked before rows is called,
				// because rows casts both and the list may not be filled yet.
				return list(act).getAdapter() instanceof HeaderViewListAdapter
						&& ((HeaderViewListAdapter) list(act).getAdapter()).getWrappedAdapter() != null
						&& rows(act).getCount() == 10;
			}
		});
	}
}
