/*
 * Robolectric tests of the start screen against StubServer. setUp builds WelcomeActivity and polls
 * until the server has counted one licence request and an alert dialog exists, so every test
 * starts at the refusal. passCheck then feeds a success message to shouquanHandler, waits until
 * the update check either stores "update" or shows a new dialog, and advances the main looper two
 * seconds. After that the tests read the stored preferences and the next started screen.
 * updateResult instead hands chosen what codes straight to updateHandler.
 */
package com.midatia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * The start: the licence stand-in refuses, so the cover ends at the authorisation-expired dialog. What
 * follows a passed check is tested by handing shouquanHandler the what == 1 a passed check would send.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private StubServer server;
	private WelcomeActivity welcome;
	private SharedPreferences share;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// Setup starts the licence check, so each test begins after exactly one /licence request.
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		share = welcome.getSharedPreferences("midatia", 0);
		Screens.waitUntil("the refused licence check", new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed: the request can reach the server before the refusal
				// dialog has been shown.
				return server.licenceCount() == 1 && ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Passes what a passed check sends, then waits for the update result to be handled. */
	private void passCheck() throws Exception {
		// Kept so the wait can tell a new error dialog apart from the refusal already on screen.
		final AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		Message passed = Message.obtain();
		passed.what = 1;
		// Called directly, the handler runs at once on the test thread instead of through the
		// message queue.
		welcome.shouquanHandler.handleMessage(passed);
		Screens.waitUntil("the update check", new Callable<Boolean>() {
			public Boolean call() {
				// Success stores "update"; failure, as with the unreachable server, shows a
				// different dialog. Either one ends the wait.
				return share.contains("update") || ShadowAlertDialog.getLatestAlertDialog() != refused;
			}
		});
		// Runs main-looper work due within two seconds, such as a delayed start of the next
		// screen; without it getNextStartedActivity would find nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private Intent assertStarted(Class<?> screen) {
		// Robolectric removes the intent it returns, so each call sees the next one.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		assertEquals(welcome.getString(R.string.doing),
				((TextView) welcome.findViewById(R.id.welcome_loading)).getText().toString());
		return next;
	}

	@Test
	public void refusedLicenceEndsAtExpiredDialog() throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("程序授权过期", shadowOf(dialog).getTitle().toString());
		assertEquals("抱歉！请联系我们反馈意见！", shadowOf(dialog).getMessage().toString());
		// one licence request, dn/secret empty (no key is made), and nothing after it
		assertEquals(1, server.requests().size());
		Map<String, String> r = server.requests().get(0);
		// Each recorded request is a parameter map with its path under "_path".
		assertEquals("/licence", r.get("_path"));
		assertEquals("", r.get("dn"));
		assertEquals("2", r.get("type"));
		assertEquals("", r.get("secret"));
		assertEquals("app", r.get("plug"));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertEquals("正在检查网络…", ((TextView) welcome.findViewById(R.id.welcome_loading)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Lets the click's queued work run before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void passedCheckStoresUpdateAndToptypeThenOpensTheGuide() throws Exception {
		passCheck();
		// The client sent version 1.0, equal to the store's default, so "update" is stored as
		// false.
		assertEquals("1.0", server.last("update").get("version"));
		assertFalse(share.getBoolean("update", true));
		assertEquals("1", share.getString("toptype", null));
		assertEquals("13406079", share.getString("toppid", null));
		assertEquals("1", share.getString("sinakey", null));
		assertStarted(FirstWelcomeActivity.class);
	}

	@Test
	public void newerVersionIsFlaggedAndASeenGuideGoesToTheTabHost() throws Exception {
		// With the server at 2.0 against the client's 1.0, "update" becomes true; with "first"
		// false, the tab host opens with maintype "home" instead of the guide.
		server.store().version = "2.0";
		share.edit().putBoolean("first", false).commit();
		passCheck();
		assertTrue(share.getBoolean("update", false));
		assertEquals("home", assertStarted(MainTabUCActivity.class).getStringExtra("maintype"));
	}

	@Test
	public void unreachableServerShowsTheErrorAndGoesNowhere() throws Exception {
		// Points requests at port 1 on the loopback address, so the update request fails with
		// errorHttp, stores nothing and starts no screen.
		System.setProperty("fnuo.server", "http://127.0.0.1:1/");
		passCheck();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(welcome.getString(R.string.errorHttp), shadowOf(error).getMessage().toString());
		assertFalse(share.contains("update"));
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	private void updateResult(int what) {
		Message m = Message.obtain();
		m.what = what;
		welcome.updateHandler.handleMessage(m);
	}

	@Test
	public void backBeforeTheNextScreenOpensStaysClosed() throws Exception {
		// Result 0, then Back before the two seconds pass: no screen is started.
		updateResult(0);
		welcome.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void failedCheckAfterBackShowsNoDialog() throws Exception {
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		welcome.onBackPressed();
		// A failure code after Back shows no dialog, so the latest dialog is still the refusal.
		updateResult(404);
		assertEquals(refused, ShadowAlertDialog.getLatestAlertDialog());
	}
}
