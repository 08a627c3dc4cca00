/*
 * Robolectric tests for the four web screens, each run against a StubServer that is started before
 * every test and stopped after it. Each screen is built in one of two ways: with "url" and "title"
 * intent extras, or with "url" and "timu" stored in the "midatia" preferences. Each test then
 * checks the loaded URL, the title and its themed header, and drives the back button, the exit
 * button, the Back key and the screen's WebViewClient callbacks. The helpers fake link history in
 * the ShadowWebView and page loading through onPageStarted. Dialog buttons are pressed through
 * HomeNewActivityTest.press.
 */
package com.midatia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

/** The web pages: AdvertActivity, TaoyixiaActivity (extras), Web2Activity, WebActivity (stored page). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	private StubServer server;
	private SharedPreferences share;

	@Before
	public void setUp() {
		server = StubServer.start();
		// Writes to these preferences before an activity is built are what the screen reads, such
		// as "theme" "3" giving the head3 header.
		share = RuntimeEnvironment.getApplication().getSharedPreferences("midatia", 0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private <T extends Activity> T withExtras(Class<T> type, String url, String title) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("url", url).putExtra("title", title);
		// setup() runs the activity through create, start and resume, so the page has already been
		// handed to the WebView when the activity is returned.
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/** As HomeNewActivity leaves it: the page and title stored, then the screen started. */
	private <T extends Activity> T stored(Class<T> type, String url, String title) {
		// commit() writes synchronously, so the page and title are stored before onCreate reads
		// them.
		share.edit().putString("url", url).putString("timu", title).commit();
		return Robolectric.buildActivity(type).setup().get();
	}

	private static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.webview_web_browser);
	}

	/** The page, the title text and its theme header. */
	private static void assertShows(Activity a, String url, String title, int head) {
		// The shadow only records loadUrl arguments, so this is the last address asked for;
		// nothing is fetched.
		assertEquals(url, shadowOf(web(a)).getLastLoadedUrl());
		TextView t = (TextView) a.findViewById(R.id.webview_title);
		assertEquals(title, t.getText().toString());
		// Compares the drawable resource the title background was created from: theme "3" expects
		// head3, and with no theme stored (WebActivity) the plain head.
		assertEquals(head, shadowOf(t.getBackground()).getCreatedFromResId());
	}

	/** The user followed a link: there is a page to go back to. */
	private static ShadowWebView followLink(Activity a) {
		ShadowWebView w = shadowOf(web(a));
		// With two entries canGoBack is true; one goBack leaves a single entry, so the next Back
		// or back click closes the screen, as the tests rely on.
		w.pushEntryToHistory(w.getLastLoadedUrl());
		w.pushEntryToHistory(w.getLastLoadedUrl() + "#2");
		return w;
	}

	private static boolean back(Activity a) {
		// Returns onKeyDown's result, where true means the screen consumed the key.
		return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The page starts loading as the WebView reports it: the progress dialog shows. */
	private static Dialog loading(Activity a) {
		// The shadow fires no client callbacks by itself, so the screen's own WebViewClient is
		// called as if loading began, with no favicon.
		shadowOf(web(a)).getWebViewClient().onPageStarted(web(a), shadowOf(web(a)).getLastLoadedUrl(), null);
		// The most recently created dialog is taken to be the progress dialog this call just
		// opened.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	@Test
	public void advertActivityShowsItsPageAndLeavesByItsButtons() throws Exception {
		// The first stored advert's txt field serves as the page address.
		String url = server.store().adverts[0].txt;
		share.edit().putString("theme", "3").commit();
		AdvertActivity a = withExtras(AdvertActivity.class, url, "米达淘");
		assertShows(a, url, "米达淘", R.drawable.head3);

		ShadowWebView w = followLink(a);
		// The first click has history and goes back once while the screen stays open; the second
		// finds none and finishes.
		a.findViewById(R.id.webview_btn_back).performClick();
		assertEquals(1, w.getGoBackInvocations());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.webview_btn_back).performClick();
		assertTrue(a.isFinishing());

		// A fresh activity, since the first one is already finishing.
		a = withExtras(AdvertActivity.class, url, "米达淘");
		a.findViewById(R.id.webview_botton_exit).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void advertActivityBackKeyGoesBackThenClosesWithTheProgressDialog() throws Exception {
		AdvertActivity a = withExtras(AdvertActivity.class, server.store().adverts[1].txt, "商品详情");
		ShadowWebView w = followLink(a);
		Dialog progress = loading(a);
		// Back with history both goes back and dismisses the loading dialog, and reports the key
		// as consumed.
		assertTrue(back(a));
		assertEquals(1, w.getGoBackInvocations());
		assertFalse(progress.isShowing());
		// A new loading dialog, because the first one was dismissed; this time there is no
		// history, so Back closes both.
		progress = loading(a);
		back(a);
		assertFalse(progress.isShowing());
		assertTrue(a.isFinishing());
	}

	@Test
	public void taoyixiaShowsItsPageAndLeavesByItsButtons() throws Exception {
		// The address carries the pid from the stub store.
		String url = "http://ai.m.taobao.com/list.htm?view_type=item&key=雪纺衫&pid=mm_" + server.store().pid + "_0_0";
		share.edit().putString("theme", "4").commit();
		TaoyixiaActivity a = withExtras(TaoyixiaActivity.class, url, "淘一下");
		assertShows(a, url, "淘一下", R.drawable.head4);
		// its progress dialog can't be cancelled: Back goes back behind it, or closes both
		Dialog progress = loading(a);
		assertFalse(shadowOf(progress).isCancelable());
		ShadowWebView w = followLink(a);
		// Unlike AdvertActivity, the first Back goes back but leaves the progress dialog showing;
		// only the second one, with no history left, dismisses it and finishes.
		back(a);
		assertEquals(1, w.getGoBackInvocations());
		assertTrue(progress.isShowing());
		back(a);
		assertFalse(progress.isShowing());
		assertTrue(a.isFinishing());

		a = withExtras(TaoyixiaActivity.class, url, "淘一下");
		// With no history pushed, the back button closes this screen at once.
		a.findViewById(R.id.webview_btn_back).performClick();
		assertTrue(a.isFinishing());
		a = withExtras(TaoyixiaActivity.class, url, "淘一下");
		a.findViewById(R.id.webview_botton_exit).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void web2ShowsTheStoredPageAndBackDismissesLoadingFirst() throws Exception {
		String url = "http://r.m.taobao.com/m3?p=mm_13406079_4062433_13256636&c=1562";
		share.edit().putString("theme", "2").commit();
		Web2Activity a = stored(Web2Activity.class, url, "优惠券");
		assertShows(a, url, "优惠券", R.drawable.head2);

		Dialog progress = loading(a);
		// In Web2Activity, Back while loading only dismisses the dialog: the screen neither
		// finishes nor needs history.
		assertTrue(back(a));
		assertFalse(progress.isShowing());
		assertFalse(a.isFinishing());
		ShadowWebView w = followLink(a);
		// The dialog is gone now, so Back goes back; with no history left, the next one finishes.
		back(a);
		assertEquals(1, w.getGoBackInvocations());
		back(a);
		assertTrue(a.isFinishing());

		a = stored(Web2Activity.class, url, "优惠券");
		a.findViewById(R.id.webview_botton_exit).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void webActivityShowsTheStoredPageAndAsksBeforeLeaving() throws Exception {
		String url = "http://wvs.m.taobao.com?pid=mm_13406079_0_0&backHiddenFlag=1";
		WebActivity a = stored(WebActivity.class, url, "品牌");
		// No theme is stored in this test, so the plain head drawable is expected.
		assertShows(a, url, "品牌", R.drawable.head);

		// its back button only goes back, never closes
		a.findViewById(R.id.webview_btn_back).performClick();
		assertFalse(a.isFinishing());
		ShadowWebView w = followLink(a);
		a.findViewById(R.id.webview_btn_back).performClick();
		assertEquals(1, w.getGoBackInvocations());

		Dialog progress = loading(a);
		// The first Back only dismisses loading; the back button's goBack has already used up the
		// history, so the next Back asks to leave.
		back(a);
		assertFalse(progress.isShowing());
		back(a);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.out_sys), shadowOf(d).getMessage().toString());
		// The negative button keeps the screen open; a second Back and the positive button finish
		// it.
		HomeNewActivityTest.press(d, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		back(a);
		HomeNewActivityTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	/** Each page's load error: the error page and dialog, retry reloads, clean asks and then clears the cache. */
	@Test
	public void loadErrorOffersRetryAndClearingTheCache() throws Exception {
		// All four screens share one error path, checked in turn; errors are injected by calling
		// onReceivedError directly with code -2.
		String url = server.root() + "nothing";
		Activity[] pages = { withExtras(AdvertActivity.class, url, "a"), withExtras(TaoyixiaActivity.class, url, "t"),
				stored(Web2Activity.class, url, "w2"), stored(WebActivity.class, url, "w") };
		for (Activity a : pages) {
			ShadowWebView w = shadowOf(web(a));
			// a followed link fails: retry and clean fetch that address again, not the error page
			w.getWebViewClient().onReceivedError(web(a), -2, "net::ERR_NAME_NOT_RESOLVED", url + "/1");
			// The error page is given through loadData, so it does not replace the last loaded
			// URL.
			assertEquals("<br><br>Error", w.getLastLoadData().data);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("数据加载失败", shadowOf(d).getTitle().toString());
			HomeNewActivityTest.press(d, DialogInterface.BUTTON_POSITIVE);
			// Retry reloads the failing address (url + "/1"), not the screen's start page.
			assertEquals(url + "/1", w.getLastLoadedUrl());

			w.getWebViewClient().onReceivedError(web(a), -2, "net::ERR_NAME_NOT_RESOLVED", url + "/2");
			// The negative button on the load-error dialog opens a second, cache-clearing dialog,
			// whose positive button clears the cache including disk files, reloads url + "/2" and
			// shows a toast.
			HomeNewActivityTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
			d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("清理缓存", shadowOf(d).getTitle().toString());
			HomeNewActivityTest.press(d, DialogInterface.BUTTON_POSITIVE);
			assertTrue(w.wasClearCacheCalled() && w.didClearCacheIncludeDiskFiles());
			assertEquals(url + "/2", w.getLastLoadedUrl());
			assertEquals("缓存清理成功！", ShadowToast.getTextOfLatestToast());
		}
	}
}
