/*
 * Tests for the home tab against the stub server and the "midatia" shared preferences. open builds
 * the activity and waits until the banner flipper holds fewer than three children, which marks the
 * banner reply as applied. Tests then read the cached banner files on external storage, the timed
 * flipping, the links started in AdvertActivity, the search and category buttons, and the update
 * and About dialogs from the menu. dialog and errorShows poll the latest alert by title or by
 * message, and press clicks a button and then drains the looper. Several tests point the
 * fnuo.server property at other stub paths to provoke a particular failing reply.
 */
package com.midatia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Tab A, the home page: banner, search, column and category buttons, update check, menu, Back. */
@RunWith(RobolectricTestRunner.class)
public class HomeNewActivityTest {

	private StubServer server;
	private SharedPreferences share;

	@Before
	public void setUp() {
		server = StubServer.start();
		// Mode 0 is MODE_PRIVATE. The tests read back values the activity itself writes here, such
		// as advertisement_time_01 and url.
		share = RuntimeEnvironment.getApplication().getSharedPreferences("midatia", 0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the tab alone and waits until the banner reply has been applied (slot 3 is hidden). */
	private HomeNewActivity open() throws Exception {
		final HomeNewActivity a = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
		final ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.home_advertisement);
		Screens.waitUntil("the banner", new Callable<Boolean>() {
			public Boolean call() {
				// The layout starts with three slots and stays at three when the reply fails (see
				// the error test), so a count below three means the reply removed the hidden ones.
				return flipper.getChildCount() < 3;
			}
		});
		return a;
	}

	private static File saved(String name) {
		return new File(Environment.getExternalStorageDirectory(), "midatia/advert/" + name);
	}

	/** Waits for an alert titled title; returns it. */
	private static AlertDialog dialog(final String title) throws Exception {
		Screens.waitUntil("dialog " + title, new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// String.valueOf turns a null title into "null", which cannot equal a real title,
				// so a dialog with no title does not end the wait.
				return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a dialog button; its listener runs through the main looper. */
	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void bannerShowsTheShownSlotsFlipsAndOpensTheirLinks() throws Exception {
		// Theme "2" must select the head2 drawable for the title background.
		share.edit().putString("theme", "2").commit();
		HomeNewActivity a = open();
		assertEquals(R.drawable.head2, shadowOf(a.findViewById(R.id.home_title).getBackground()).getCreatedFromResId());
		ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.home_advertisement);
		assertEquals(2, flipper.getChildCount());
		assertNull(a.findViewById(R.id.home_advertisement_003));
		assertTrue(saved("advertisement_img_01").length() > 0);
		assertTrue(saved("advertisement_img_02").length() > 0);
		// The slot's time is stored so that later opens can tell whether the image needs fetching
		// again.
		assertEquals("1386800001", share.getString("advertisement_time_01", ""));
		ImageView slot1 = (ImageView) a.findViewById(R.id.home_advertisement_001);
		assertNotNull(slot1.getDrawable());

		// The banner flips every five seconds. With two slots, it goes from child 0 to child 1 and
		// then wraps back to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, flipper.getDisplayedChild());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0, flipper.getDisplayedChild());

		slot1.performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(AdvertActivity.class.getName(), started.getComponent().getClassName());
		// The link opened for a slot is that advert's txt value, and the page title is the app
		// name.
		assertEquals(server.store().adverts[0].txt, started.getStringExtra("url"));
		assertEquals(text(R.string.app_name), started.getStringExtra("title"));
	}

	@Test
	public void bannerImageIsFetchedAgainOnlyWhenItsTimeChanges() throws Exception {
		open();
		// The file is deleted, but the stored time still matches the reply. The image not coming
		// back shows that the time comparison decides the download, not whether the file exists.
		assertTrue(saved("advertisement_img_01").delete());
		open();
		assertFalse(saved("advertisement_img_01").exists());

		// Changing slot 1's image also changes its time (checked below), so the next open must
		// fetch it and store the new time.
		server.setAdvert(1, "ad/9.jpg");
		open();
		assertTrue(saved("advertisement_img_01").exists());
		assertEquals(server.store().adverts[0].time, share.getString("advertisement_time_01", ""));
	}

	@Test
	public void oneShownSlotWithoutLinkNeitherFlipsNorOpens() throws Exception {
		// Type "0" hides slot 2, and an empty txt gives slot 1 no link.
		server.store().adverts[1].type = "0";
		server.store().adverts[0].txt = "";
		HomeNewActivity a = open();
		ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.home_advertisement);
		assertEquals(1, flipper.getChildCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(0, flipper.getDisplayedChild());
		// performClick returns false when no click listener is set, so a slot without a link gets
		// no listener at all.
		assertFalse(a.findViewById(R.id.home_advertisement_001).performClick());
	}

	/** Like the update check: no reply, not JSON, JSON without its keys; the banner keeps its defaults. */
	@Test
	public void bannerErrorDialogsByReply() throws Exception {
		// The two arrays are parallel. A 404 from "nothing?" gives errorHttp. A non-JSON page and
		// JSON missing the expected keys both give errorConn.
		String[] roots = { "nothing?", "shopping?", "maps/api/geocode/json?" };
		int[] messages = { R.string.errorHttp, R.string.errorConn, R.string.errorConn };
		for (int i = 0; i < roots.length; i++) {
			System.setProperty("fnuo.server", server.root() + roots[i]);
			HomeNewActivity a = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
			errorShows(messages[i]);
			// After each failure the flipper keeps all three default slots.
			assertEquals(3, ((ViewFlipper) a.findViewById(R.id.home_advertisement)).getChildCount());
		}
		assertFalse(saved("advertisement_img_01").exists());
	}

	@Test
	public void searchStoresThePageThatWeb2ActivityShows() throws Exception {
		// The stored toppid goes into the search link's pid as mm_<pid>_0_0.
		share.edit().putString("toppid", server.store().pid).commit();
		HomeNewActivity a = open();
		((EditText) a.findViewById(R.id.ping_search_edt)).setText("连衣裙");
		a.findViewById(R.id.ping_search).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(Web2Activity.class.getName(), started.getComponent().getClassName());

		// Web2Activity is built from the intent that was actually started, so the test checks the
		// page it really loads.
		Web2Activity web = Robolectric.buildActivity(Web2Activity.class, started).setup().get();
		assertEquals(text(R.string.search), ((TextView) web.findViewById(R.id.webview_title)).getText().toString());
		String url = shadowOf((WebView) web.findViewById(R.id.webview_web_browser)).getLastLoadedUrl();
		// The key parameter is the UTF-8 percent-encoding of the typed text.
		assertTrue(url, url.startsWith("http://ai.m.taobao.com/list.htm?view_type=metro&key=%E8%BF%9E%E8%A1%A3%E8%A3%99&"));
		assertTrue(url, url.endsWith("&pid=mm_" + server.store().pid + "_0_0"));
	}

	@Test
	public void emptySearchOnlyToasts() throws Exception {
		HomeNewActivity a = open();
		a.findViewById(R.id.ping_search).performClick();
		assertEquals(text(R.string.home_search_null), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// An empty search must not store a url either.
		assertFalse(share.contains("url"));
	}

	@Test
	public void columnAndCategoryButtonsOpenTheirPages() throws Exception {
		HomeNewActivity a = open();
		// The three arrays are parallel by index: for each button, its expected title and a
		// fragment of its link.
		int[] buttons = { R.id.home_lanmu_01_btn, R.id.home_lanmu_02_btn, R.id.home_lanmu_03_btn, R.id.home_001,
				R.id.home_002, R.id.home_003, R.id.home_004, R.id.home_005, R.id.home_006 };
		int[] titles = { R.string.home_chuxiao, R.string.home_tuan, R.string.home_youhuijuan, R.string.home_share,
				R.string.home_jifen, R.string.home_paipai, R.string.home_pingpai, R.string.home_daren, R.string.home_ping };
		String[] links = { "m.taobao.com/channel", "s%253Dm5wf28PV", "13256636&c=1562", "13258474&c=1006",
				"13256630&c=1007", "13262292&c=1009", "wvs.m.taobao.com", "s%253Dm59Qh6EO", "s%253D3NE1c" };
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(AdvertActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(text(titles[i]), started.getStringExtra("title"));
			String url = started.getStringExtra("url");
			// Every column link carries the fixed mm_13406079_ pid, whatever toppid holds.
			assertTrue(url, url.contains(links[i]) && url.contains("mm_13406079_"));
			// Each button also stores its url and its title under "url" and "timu".
			assertEquals(url, share.getString("url", ""));
			assertEquals(text(titles[i]), share.getString("timu", ""));
		}
	}

	@Test
	public void storedUpdateFlagOffersTheNewVersion() throws Exception {
		// The stub reports 2.0 against the app's 1.0. The stored update flag makes the activity
		// check at startup; without the flag no update request is sent (see
		// menuUpdateSaysUpToDate).
		server.store().version = "2.0";
		share.edit().putBoolean("update", true).commit();
		HomeNewActivity a = open();
		AlertDialog d = dialog(text(R.string.update_title));
		String message = String.valueOf(shadowOf(d).getMessage());
		assertTrue(message, message.contains("1.0") && message.contains("2.0") && message.contains(server.store().versionText));
		// The app sends its own version as the version parameter.
		assertEquals("1.0", server.last("update").get("version"));

		// Accepting opens the version URL with ACTION_VIEW and finishes the home screen.
		press(d, DialogInterface.BUTTON_POSITIVE);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.store().versionUrl, view.getDataString());
		assertTrue(a.isFinishing());
	}

	@Test
	public void updateLaterClearsTheFlag() throws Exception {
		server.store().version = "2.0";
		share.edit().putBoolean("update", true).commit();
		open();
		press(dialog(text(R.string.update_title)), DialogInterface.BUTTON_NEGATIVE);
		// The default of true means a false result proves the flag was written.
		assertFalse(share.getBoolean("update", true));
	}

	@Test
	public void menuUpdateSaysUpToDate() throws Exception {
		HomeNewActivity a = open();
		assertNull(server.last("update"));
		// Menu item 1 is the update check; item 2, used below, is About.
		shadowOf(a).clickMenuItem(1);
		AlertDialog d = dialog(text(R.string.update_title));
		assertEquals(text(R.string.update_no), String.valueOf(shadowOf(d).getMessage()));
	}

	/** The update reply by kind: none (a 404), not JSON (a web page), JSON without its keys. */
	@Test
	public void menuUpdateErrorDialogsByReply() throws Exception {
		HomeNewActivity a = open();
		String[] roots = { "nothing?", "shopping?", "maps/api/geocode/json?" };
		int[] messages = { R.string.errorHttp, R.string.errorConn, R.string.errorConn };
		// The same activity is reused. errorShows dismisses each dialog, so the next wait cannot
		// match one that is already showing.
		for (int i = 0; i < roots.length; i++) {
			System.setProperty("fnuo.server", server.root() + roots[i]);
			shadowOf(a).clickMenuItem(1);
			errorShows(messages[i]);
		}
	}

	/** Waits for the error dialog with that message, then closes it. */
	private static void errorShows(final int message) throws Exception {
		Screens.waitUntil("error " + text(message), new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && text(message).equals(String.valueOf(shadowOf(d).getMessage()));
			}
		});
		// Dismissing makes isShowing false for later waits.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	@Test
	public void menuAboutShowsTheVersion() throws Exception {
		HomeNewActivity a = open();
		shadowOf(a).clickMenuItem(2);
		AlertDialog d = dialog(text(R.string.menu_about));
		assertTrue(String.valueOf(shadowOf(d).getMessage()).startsWith(text(R.string.dialog_version) + "1.0"));
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		HomeNewActivity a = open();
		// A true return means the first Back is consumed and only opens the confirmation dialog.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog d = dialog(text(R.string.point_out));
		assertEquals(text(R.string.out_sys), String.valueOf(shadowOf(d).getMessage()));
		assertFalse(a.isFinishing());
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		// the banner stops flipping once the screen is gone
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(0, ((ViewFlipper) a.findViewById(R.id.home_advertisement)).getDisplayedChild());
	}

	@Test
	public void bannerErrorAfterLeavingShowsNoDialog() throws Exception {
		HomeNewActivity a = open();
		a.finish();
		Message m = Message.obtain();
		m.what = 404;
		// Handling what 404 directly, after finish, must not raise an error dialog on the finished
		// screen.
		a.advertHandler.handleMessage(m);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
