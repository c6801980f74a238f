/*
 * Robolectric tests for the fourth home tab and the screens it opens: the banner carousel, the
 * grid of four cells, the lottery screen with its badge and copy button, and feedback sent to the
 * inherited server. Each test builds Activity_HomeTab or a sub-screen, drives views by id, and
 * checks started intents, view state, toasts or the feedbacks the server recorded. Any test that
 * stops the server restores it through serverBack in a finally block, so later tests find it
 * running.
 */
package com.selmevex.mygod.ui.appmgr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selmevex.mygod.MarketTest;
import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.BubbleManager;
import com.selmevex.mygod.ui.feedback.Activity_Feedback;
import com.selmevex.mygod.ui.home.Activity_HomeTab;
import com.selmevex.mygod.ui.web.Activity_Web;

import java.util.concurrent.Callable;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MyTabTest extends MarketTest {

	/**
	 * Checking btnFour selects the fourth tab, and settle runs before fragments[3] is read so that
	 * its view exists. Index 3 pairs with btnFour.
	 */
	private View myTab(Activity_HomeTab act) {
		((RadioButton) act.findViewById(R.id.btnFour)).setChecked(true);
		settle();
		return act.fragments[3].getView();
	}

	@Test
	public void bannerHasAPagePerActivityAndOpensItsPage() {
		Activity_HomeTab act = Robolectric.buildActivity(Activity_HomeTab.class).setup().get();
		View tab = myTab(act);
		ViewPager banner = (ViewPager) tab.findViewById(R.id.viewPager);
		assertEquals(2, banner.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) tab.findViewById(R.id.radioGroup)).getChildCount());
		((View) banner.getAdapter().instantiateItem(banner, 1)).performClick();
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(Activity_Web.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18090/h5/activity2.html", web.getStringExtra("url"));
	}

	@Test
	public void withTheStandInDownTheBannerStaysEmptyAndTheGridWorks() throws Exception {
		// The server is stopped before the activity is built, so the tab's first requests fail.
		// serverBack sits in finally so the server returns even if building throws.
		server.stop();
		View tab;
		Activity_HomeTab act;
		try {
			act = Robolectric.buildActivity(Activity_HomeTab.class).setup().get();
			tab = myTab(act);
		} finally {
			serverBack();
		}
		// A null adapter shows the banner was never filled, while the grid below still works
		// without the server.
		assertEquals(null, ((ViewPager) tab.findViewById(R.id.viewPager)).getAdapter());
		// The three arrays are parallel: index i pairs a cell id with its expected title and the
		// activity its click starts.
		int[] cells = { R.id.layout_lottery, R.id.layout_download, R.id.layout_feedback, R.id.layout_setting };
		Class<?>[] screens = { Activity_Lottery.class, Activity_DownloadMgr.class, Activity_Feedback.class, Activity_Setting.class };
		String[] titles = { "抽奖码", "下载管理", "反馈", "设置" };
		for (int i = 0; i < cells.length; i++) {
			View cell = tab.findViewById(cells[i]);
			assertEquals(titles[i], ((TextView) cell.findViewById(R.id.text_title)).getText().toString());
			cell.performClick();
			assertEquals(screens[i].getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void lotteryShowsAndCopiesTheStoredCodeAndClearsItsBadge() {
		Activity_HomeTab act = Robolectric.buildActivity(Activity_HomeTab.class).setup().get();
		settle();
		View tab = myTab(act);
		// refresh runs after the tab exists, so the badge shows the stored code. Building
		// Activity_Lottery then hides it.
		BubbleManager.getInstance().refresh();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.lotteryWaterDrop).getVisibility());
		Activity_Lottery lottery = Robolectric.buildActivity(Activity_Lottery.class).setup().get();
		assertEquals(View.GONE, tab.findViewById(R.id.lotteryWaterDrop).getVisibility());
		assertEquals("R20261217", ((TextView) lottery.findViewById(R.id.text)).getText().toString());
		lottery.findViewById(R.id.btnCopy).performClick();
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("R20261217", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void lotteryWithoutACodeSaysComingSoon() {
		Robolectric.buildActivity(Activity_HomeTab.class).setup();
		settle();
		// Clearing the RAFFLE preferences after the home tab has settled removes any stored code.
		// The lottery screen then shows its fallback text and hides the copy button.
		RuntimeEnvironment.getApplication().getSharedPreferences("RAFFLE", 0).edit().clear().commit();
		Activity_Lottery lottery = Robolectric.buildActivity(Activity_Lottery.class).setup().get();
		assertEquals("敬请期待！", ((TextView) lottery.findViewById(R.id.text)).getText().toString());
		assertEquals(View.GONE, lottery.findViewById(R.id.btnCopy).getVisibility());
	}

	/**
	 * Fills both fields and clicks submit. ShadowToast.reset comes before the click, so a null
	 * latest toast afterwards means this submission showed none.
	 */
	private Activity_Feedback send(String content, String contact) {
		Activity_Feedback act = Robolectric.buildActivity(Activity_Feedback.class).setup().get();
		((EditText) act.findViewById(R.id.edt_des_content)).setText(content);
		((EditText) act.findViewById(R.id.edt_contact)).setText(contact);
		ShadowToast.reset();
		act.findViewById(R.id.btn_submit).performClick();
		return act;
	}

	/**
	 * Relies on send having reset toasts, so any toast seen here belongs to the latest submission.
	 */
	private static void awaitToast() {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
	}

	@Test
	public void feedbackReachesTheStandInOrSaysItFailed() throws Exception {
		// before holds the server's count from earlier tests, so this test's entry is read at
		// index before.
		int before = server.feedbacks.size();
		Activity_Feedback act = send("下载太慢", "qq 123");
		awaitToast();
		assertEquals("感谢您的宝贵意见", ShadowToast.getTextOfLatestToast());
		assertEquals("下载太慢", server.feedbacks.get(before)[0]);
		assertEquals("qq 123", server.feedbacks.get(before)[1]);
		assertEquals("", ((EditText) act.findViewById(R.id.edt_des_content)).getText().toString());

		// An empty description shows no toast and adds nothing on the server, so the count stays
		// at before + 1.
		send("", "qq");
		settle();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, server.feedbacks.size());

		// A description of spaces is not empty, yet it ends in the failure toast.
		send("   ", "");
		awaitToast();
		assertEquals("发送失败，请重试！", ShadowToast.getTextOfLatestToast());

		// With the server stopped, a normal description gets the same failure toast. serverBack in
		// finally restores the server.
		server.stop();
		try {
			send("还在吗", "");
			awaitToast();
			assertEquals("发送失败，请重试！", ShadowToast.getTextOfLatestToast());
		} finally {
			serverBack();
		}
	}
}
