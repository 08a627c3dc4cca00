/*
 * Tests for both tab-host activities with the ShadowTabActivityManager shadows registered, so each
 * tab's child activity is really created inside the host. host builds a host whose maintype extra
 * chooses the first tab. assertShows checks the current tab tag, the child activity's class, and
 * that the tab host shows that child's own decor view. One test switches tabs with the radio
 * buttons in both hosts; the other maps each maintype to its first tab.
 */
package com.midatia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The tab hosts with their children: radio buttons switch tabs, maintype picks the first one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowTabActivityManager.class, ShadowTabActivityManager.Host.class,
		ShadowTabActivityManager.Spec.class, ShadowTabActivityManager.Tabs.class })
public class MainTabActivityTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static TabActivity host(Class<? extends TabActivity> type, String maintype) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("maintype", maintype);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen shown in the host is the current tab's activity. */
	private static void assertShows(TabActivity host, String tag, Class<? extends Activity> screen) {
		Activity child = host.getLocalActivityManager().getCurrentActivity();
		assertEquals(tag, host.getTabHost().getCurrentTabTag());
		assertSame(screen, child.getClass());
		// assertSame requires the very same view object, not just an equal one.
		assertSame(child.getWindow().getDecorView(), host.getTabHost().getCurrentView());
	}

	private static void check(TabActivity host, int radio, String tag, Class<? extends Activity> screen) {
		((RadioButton) host.findViewById(radio)).performClick();
		assertShows(host, tag, screen);
	}

	@Test
	public void radioButtonsSwitchTabsInBothHosts() {
		// Both hosts must run through the same radio-to-tab mapping.
		for (Class<? extends TabActivity> type : new Class[] { MainTabUCActivity.class, MainTabShoppingActivity.class }) {
			TabActivity host = host(type, "home");
			assertShows(host, "A_TAB", HomeNewActivity.class);
			check(host, R.id.radio_button1, "B_TAB", ShoppingTopActivity.class);
			check(host, R.id.radio_button2, "C_TAB", NewPingActivity.class);
			check(host, R.id.radio_button3, "D_TAB", UCenterActivity.class);
			// Going back to A_TAB last checks that a tab already created can be shown again.
			check(host, R.id.radio_button0, "A_TAB", HomeNewActivity.class);
		}
	}

	@Test
	public void maintypePicksTheFirstTab() {
		// The arrays are parallel: for example, "web" must open E_TAB showing WebActivity.
		String[] types = { "shopping", "ucenter", "ping", "web", "web2", "home" };
		String[] tags = { "B_TAB", "D_TAB", "C_TAB", "E_TAB", "F_TAB", "A_TAB" };
		Class<?>[] screens = { ShoppingTopActivity.class, UCenterActivity.class, NewPingActivity.class,
				WebActivity.class, Web2Activity.class, HomeNewActivity.class };
		for (int i = 0; i < types.length; i++) {
			// asSubclass is needed because the screens array is typed Class<?>.
			assertShows(host(MainTabUCActivity.class, types[i]), tags[i], screens[i].asSubclass(Activity.class));
		}
		// the shopping host knows only shopping and ucenter
		assertShows(host(MainTabShoppingActivity.class, "shopping"), "B_TAB", ShoppingTopActivity.class);
		assertShows(host(MainTabShoppingActivity.class, "ucenter"), "D_TAB", UCenterActivity.class);
		// The shopping host has no "ping" case, so that type falls back to A_TAB and the home
		// screen.
		assertShows(host(MainTabShoppingActivity.class, "ping"), "A_TAB", HomeNewActivity.class);
	}
}
