package com.selmevex.mygod.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TextView;

import com.selmevex.mygod.MarketTest;
import com.selmevex.mygod.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTabTest extends MarketTest {

	@Test
	public void launchShowsHomeAndBottomButtonsSwitchTabs() {
		ActivityController<Activity_HomeTab> c = Robolectric.buildActivity(Activity_HomeTab.class).setup();
		Activity_HomeTab act = c.get();
		settle();
		assertEquals("首页", ((TextView) act.fragments[0].getView().findViewById(R.id.top_bar_title)).getText().toString());
		((RadioButton) act.findViewById(R.id.btnTwo)).setChecked(true);
		settle();
		assertTrue(act.fragments[1].isVisible());
		assertEquals("分类", ((TextView) act.fragments[1].getView().findViewById(R.id.top_bar_title)).getText().toString());
		((RadioButton) act.findViewById(R.id.btnThree)).setChecked(true);
		settle();
		assertEquals("排行", ((TextView) act.fragments[2].getView().findViewById(R.id.top_bar_title)).getText().toString());
		((RadioButton) act.findViewById(R.id.btnFour)).setChecked(true);
		settle();
		assertEquals("我的", ((TextView) act.fragments[3].getView().findViewById(R.id.top_bar_title)).getText().toString());
	}
}
