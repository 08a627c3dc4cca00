package com.midatia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Test helper of the review screens. Their lists change their row count off the main thread before
 * they tell the list, so a layout in between throws: the tests hold the AsyncTasks and run them
 * between layouts, and join the screens' own threads before the main looper runs on.
 */
final class ReviewHelp {

	/**
	 * This list is static and shared by every test; holdTasks clears it, so tasks left over from
	 * an earlier test never run.
	 */
	private static final List<Runnable> TASKS = new ArrayList<Runnable>();

	private ReviewHelp() {
	}

	/** AsyncTasks wait until the next wait loop runs them on the test thread. */
	static void holdTasks() {
		TASKS.clear();
		// This executor only queues tasks. None runs until waitFor takes it off the list on the
		// test thread.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				TASKS.add(r);
			}
		});
	}

	/** Runs held tasks and the main looper until the condition holds, for at most 15 s. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// The list is drained until empty, so a task queued by another task also runs in the
			// same pass.
			while (!TASKS.isEmpty())
				TASKS.remove(0).run();
			// Idling after the tasks runs what they and the screens' threads posted to the main
			// looper.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			// The sleep gives the screens' own threads time to answer before the next pass.
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	static void toast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Waits for the dialog saying that message, then presses its button. */
	static void answer(final String message, int button) throws Exception {
		waitFor("dialog " + message, new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// The dialog must still be showing, so an earlier dismissed dialog with the same
				// message is not pressed.
				return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString());
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling lets the button's handler finish before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A text of the row the list shows at that position. */
	static String row(ListView list, int position, int id) {
		// A null convertView makes the adapter build a new row, so this works for positions the
		// list has not laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The app's preferences (DatabaseModel): username, pwd, sinakey, toppid, ... */
	static SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("midatia", 0);
	}

	static void login(String username, String pwd) {
		prefs().edit().putString("username", username).putString("pwd", pwd).commit();
	}

	/** Someone's new review of the item, now, at the stand-in. */
	static void review(StubServer server, String numIid, String username, String text) {
		Store.Cmt c = new Store.Cmt();
		c.user = server.user(username);
		c.text = text;
		// The time is in seconds, not milliseconds.
		c.time = System.currentTimeMillis() / 1000;
		// The review goes in at index 0, so it is the item's newest.
		server.store().goods.get(numIid).reviews.add(0, c);
	}

	/** Waits until the list shows n rows (its adapter set and laid out). */
	static void rows(final ListView list, final int n) throws Exception {
		waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// A child count above 0 shows the list has laid out since its adapter changed.
				return list.getAdapter() != null && list.getAdapter().getCount() == n && list.getChildCount() > 0;
			}
		});
	}

	/** Taps the menu category, then its keyword at that place once the grid shows it; joins the load. */
	static void keyword(Activity a, int tag, final int key, final String word) throws Exception {
		((ListView) a.findViewById(R.id.shop_tb_tag_list)).getChildAt(tag).performClick();
		final AdapterView<?> keys = (AdapterView<?>) a.findViewById(R.id.shop_tb_key_grid);
		waitFor("keyword " + word, new Callable<Boolean>() {
			public Boolean call() {
				View cell = keys.getChildAt(key);
				return cell != null && word.equals(((TextView) cell.findViewById(R.id.shop_keyword_text)).getText().toString());
			}
		});
		// Only threads started by the keyword tap are joined, each for up to 15 s, so its load has
		// posted before the caller runs the looper.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		keys.performItemClick(keys.getChildAt(key), key, 0);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Thread-"))
				t.join(15000);
	}

	/** A finger on the view: down at (x, y), four moves to (x + dx, y + dy), up. */
	static void drag(View v, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// When dx and dy are both 0 there are no moves, only a tap. Otherwise moves go in quarter
		// steps: from y 300 with dy -400 they reach 200, 100, 0 and -100.
		for (int i = 1; i <= 4 && (dx != 0 || dy != 0); i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** Pulls the list down at its top, or up once scrolled to its end, and lets the screen's 1 s delay pass. */
	static void pull(Activity a, final ListView list, boolean down) throws Exception {
		// A pull-up only counts at the end of the list, so the last index must be visible first.
		final int end = list.getAdapter().getCount() - 1;
		if (!down) {
			list.setSelection(end);
			waitFor("the last row", new Callable<Boolean>() {
				public Boolean call() {
					return list.getLastVisiblePosition() == end;
				}
			});
		}
		// A pull-down drags from y 50 to 450; a pull-up drags from y 300 to -100.
		drag(a.findViewById(R.id.main_pull_refresh_view), 100, down ? 50 : 300, 0, down ? 400 : -400);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * The goods lists (雪纺 goods shown, 12 in all): pull down reloads page 1, pull up at the end
	 * appends page 2, then says there is no more.
	 */
	static void pullGoods(StubServer server, Activity a, String type) throws Exception {
		final ListView list = (ListView) a.findViewById(R.id.ping_mylist);
		// The title is changed at the server, so the reload shows up in row 0 as the new title.
		server.store().goods.get("1001").title = "碎花雪纺衫 新款";
		pull(a, list, true);
		waitFor("page 1 again", new Callable<Boolean>() {
			public Boolean call() {
				return row(list, 0, R.id.ping_titile).equals("碎花雪纺衫 新款");
			}
		});
		assertEquals("1", server.last(type).get("pageno"));
		pull(a, list, false);
		rows(list, 12);
		assertEquals("2", server.last(type).get("pageno"));
		assertEquals("雪纺衫 刺绣", row(list, 11, R.id.ping_titile));
		// The twelfth row, from page 2, shows an empty price.
		assertEquals("", row(list, 11, R.id.ping_num_price));
		pull(a, list, false);
		toast("没有更多了哦亲~");
		// The third pull still asks for page 3; with nothing to add, the count stays at 12.
		assertEquals("3", server.last(type).get("pageno"));
		assertEquals(12, list.getAdapter().getCount());
	}
}
