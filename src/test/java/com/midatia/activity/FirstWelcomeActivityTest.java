/*
 * Robolectric tests for the first-run guide, run with the stub server up. setUp builds the
 * activity and drains the main looper so that posted startup work is finished before any view is
 * read. Each test pages the guide by clicking a dot or by sending a synthetic drag. assertCurrent
 * then checks both which dot is disabled and where the SwitchLayout has scrolled. Two more tests
 * check that Back is swallowed and that the last page's button opens the tab host and finishes the
 * guide.
 */
package com.midatia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lantafen.switchLayout.SwitchLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The first-run guide: pages by dots or drag, marks the current dot, keeps Back, starts the app. */
@RunWith(RobolectricTestRunner.class)
public class FirstWelcomeActivityTest {

	private StubServer server;
	private FirstWelcomeActivity guide;

	@Before
	public void setUp() {
		server = StubServer.start();
		guide = Robolectric.buildActivity(FirstWelcomeActivity.class).setup().get();
		// Without this idle, work posted during creation might not have run when the first
		// assertion reads the dots.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private SwitchLayout pages() {
		return (SwitchLayout) guide.findViewById(R.id.switchLayoutID);
	}

	/** Only the current page's dot is marked (disabled). */
	private void assertCurrent(int page) {
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.linerLayoutID);
		// The loop checks exactly four dots, so the guide is expected to have pages 0 to 3.
		for (int i = 0; i < 4; i++) {
			assertEquals("dot " + i, i != page, dots.getChildAt(i).isEnabled());
		}
		// Advancing the looper clock by two seconds lets any delayed paging work run before the
		// scroll offset is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Nothing draws in a unit test, so the scroller is stepped here by hand; without this call
		// scrollX could still be at its old value.
		pages().computeScroll();	// the draw pass's scroll step
		// The offset is page times width; for example, page 2 of a 480-pixel-wide layout should be
		// scrolled to 960.
		assertEquals(page * pages().getWidth(), pages().getScrollX());
	}

	private void dot(int page) {
		((LinearLayout) guide.findViewById(R.id.linerLayoutID)).getChildAt(page).performClick();
	}

	@Test
	public void dotsPageTheGuide() {
		assertCurrent(0);
		dot(2);
		assertCurrent(2);
	}

	@Test
	public void dragPagesTheGuide() {
		long t = SystemClock.uptimeMillis();
		// All three events share downTime t, so they form one gesture; the finger moves 200 pixels
		// left in total, from x 300 to x 100, which must advance exactly one page.
		pages().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		pages().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
		pages().dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 200, 0));
		assertCurrent(1);
	}

	@Test
	public void backIsConsumed() {
		// Both the down and the up event are sent, so the test holds whichever of the two the
		// activity handles.
		guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(guide.isFinishing());
	}

	@Test
	public void lastPageStartsTheTabHost() {
		dot(3);
		ViewGroup last = (ViewGroup) pages().getChildAt(3);
		// The start button is expected to be the second child of the fourth page.
		Button start = (Button) last.getChildAt(1);
		assertEquals(guide.getString(R.string.ok_go), start.getText().toString());
		start.performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainTabUCActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("home", next.getStringExtra("maintype"));
		assertTrue(guide.isFinishing());
	}
}
