/*
 * Tests NewPingActivity, the review hub, under Robolectric against a StubServer that is started
 * before each test and stopped after it. The hub's section buttons and search start other screens,
 * and the tests read those starts back as intents. Its menu and back key raise dialogs, which
 * ReviewHelp.answer waits for and presses. holdTasks is called before the activity is built, so
 * any AsyncTask the screen starts while it is created is queued and only runs inside the wait
 * loops of answer and waitFor. The main looper's clock is advanced by hand to drive the two
 * ViewFlippers.
 */
package com.midatia.activity;

import static com.midatia.activity.ReviewHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Tab C: the review hub. */
@RunWith(RobolectricTestRunner.class)
public class NewPingActivityTest {

	private StubServer server;
	private NewPingActivity ping;

	@Before
	public void up() {
		server = StubServer.start();
		holdTasks();
		ping = Robolectric.buildActivity(NewPingActivity.class).setup().get();
	}

	@After
	public void down() {
		server.stop();
	}

	/**
	 * Clicks the button and returns the class name of the activity it started.
	 * getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only the
	 * start from its own click. If the click starts nothing, the null intent throws a
	 * NullPointerException.
	 */
	private String opened(int button) {
		ping.findViewById(button).performClick();
		return shadowOf(ping).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void sectionButtonsOpenTheirLists() {
		assertEquals(DianpingTopActivity.class.getName(), opened(R.id.ping_lanmu_02_btn));
		assertEquals(DianpingHotActivity.class.getName(), opened(R.id.ping_lanmu_03_btn));
		assertEquals(DianpingsaidanActivity.class.getName(), opened(R.id.ping_lanmu_04_btn));
		assertEquals(DianpingJiepaiActivity.class.getName(), opened(R.id.ping_lanmu_05_btn));
		assertEquals(DianpingActivity.class.getName(), opened(R.id.ping_lanmu_06_btn));
	}

	@Test
	public void searchNeedsAKeyword() {
		// With the keyword field still empty, the search shows a toast and starts nothing.
		ping.findViewById(R.id.ping_search).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(ping).getNextStartedActivity());

		((EditText) ping.findViewById(R.id.ping_search_edt)).setText("雪纺");
		ping.findViewById(R.id.ping_search).performClick();
		// PingSearchActivityTest.open builds its intent with these same three extras.
		Intent search = shadowOf(ping).getNextStartedActivity();
		assertEquals(PingSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("雪纺", search.getStringExtra("keyword"));
		assertEquals("点评搜索", search.getStringExtra("name"));
		assertEquals("0", search.getStringExtra("shoptype"));
	}

	@Test
	public void flippersRotateEveryFiveSeconds() {
		ViewFlipper top = (ViewFlipper) ping.findViewById(R.id.ping_lanmu_02);
		ViewFlipper snap = (ViewFlipper) ping.findViewById(R.id.ping_qunzi_img_05);
		// idleFor moves the main looper's clock on by 5 s. Both flippers go from child 0 to child
		// 1, and at 10 s they are back at 0, so each one cycles through two children.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, top.getDisplayedChild());
		assertEquals(1, snap.getDisplayedChild());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0, top.getDisplayedChild());
		assertEquals(0, snap.getDisplayedChild());
	}

	@Test
	public void menuChecksUpdatesAndShowsAbout() throws Exception {
		// Menu item 1 checks for updates. The stub still reports version 1.0, so the answer is the
		// up-to-date dialog, and the request carries the app's version 1.0.
		shadowOf(ping).clickMenuItem(1);
		answer("当前已是最新版本。", DialogInterface.BUTTON_NEGATIVE);
		assertEquals("1.0", server.last("update").get("version"));

		shadowOf(ping).clickMenuItem(2);
		answer("当前版本：1.0\n\n" + ping.getText(R.string.copyright), DialogInterface.BUTTON_NEGATIVE);

		// Raising the stub's version makes the next check offer 1.0 → 2.0. Its positive button
		// views versionUrl and finishes the hub.
		server.store().version = "2.0";
		shadowOf(ping).clickMenuItem(1);
		answer("当前版本：1.0\n最新版本：2.0\n更新内容：\n" + server.store().versionText, DialogInterface.BUTTON_POSITIVE);
		Intent update = shadowOf(ping).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals(server.store().versionUrl, update.getData().toString());
		assertTrue(ping.isFinishing());
	}

	@Test
	public void backAndExitAskBeforeLeaving() throws Exception {
		// The back key and menu item 3 raise the same question. Negative keeps the screen, and
		// positive finishes it.
		ping.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer("确定要退出程序吗？", DialogInterface.BUTTON_NEGATIVE);
		shadowOf(ping).clickMenuItem(3);
		answer("确定要退出程序吗？", DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ping.isFinishing());
		ping.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer("确定要退出程序吗？", DialogInterface.BUTTON_POSITIVE);
		assertTrue(ping.isFinishing());
		// the flippers stop once the screen is gone
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// 6 s after finishing, the flipper still shows child 0, where a running one would have
		// moved to 1 at 5 s.
		assertEquals(0, ((ViewFlipper) ping.findViewById(R.id.ping_lanmu_02)).getDisplayedChild());
	}

	/** Issue 19: an update reply that comes after the user left shows no dialog. */
	@Test
	public void updateReplyAfterLeavingShowsNoDialog() throws Exception {
		// Threads alive before the click are recorded, so any new thread the update check starts
		// can be picked out and joined. "Thread-" is the default name of an unnamed
		// java.lang.Thread.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		shadowOf(ping).clickMenuItem(1);
		Dialog progress = ShadowDialog.getLatestDialog();
		// Cancelling the progress dialog and finishing the hub make the server's reply arrive
		// after the user has left.
		progress.cancel();
		ping.finish();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Thread-"))
				t.join(15000);
		// Running what the joined thread posted and then finding the progress dialog still the
		// latest one shows that no answer dialog was raised.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(progress, ShadowDialog.getLatestDialog());
	}
}
