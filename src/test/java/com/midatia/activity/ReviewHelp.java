package com.midatia.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper of the review screens. Their lists change their row count off the main thread before
 * they tell the list, so a layout in between throws: the tests hold the AsyncTasks and run them
 * between layouts, and join the screens' own threads before the main looper runs on.
 */
final class ReviewHelp {

	private static final List<Runnable> TASKS = new ArrayList<Runnable>();

	private ReviewHelp() {
	}

	/** AsyncTasks wait until the next wait loop runs them on the test thread. */
	static void holdTasks() {
		synchronized (TASKS) {
			TASKS.clear();
		}
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				synchronized (TASKS) {
					TASKS.add(r);
				}
			}
		});
	}

	static void runTasks() {
		while (true) {
			Runnable r;
			synchronized (TASKS) {
				if (TASKS.isEmpty())
					return;
				r = TASKS.remove(0);
			}
			r.run();
		}
	}

	/** Runs held tasks and the main looper until the condition holds, for at most 15 s. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			runTasks();
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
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

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A text of the row the list shows at that position. */
	static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The app's preferences (DatabaseModel): username, pwd, sinakey, toppid, ... */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("midatia", 0);
	}

	static void login(String username, String pwd) {
		prefs().edit().putString("username", username).putString("pwd", pwd).commit();
	}

	static Set<Thread> threads() {
		return new HashSet<Thread>(Thread.getAllStackTraces().keySet());
	}

	/** Joins the screen threads started since the snapshot (their results are then queued). */
	static void join(Set<Thread> before) throws InterruptedException {
		for (Thread t : threads())
			if (!before.contains(t) && t.getName().startsWith("Thread-"))
				t.join(15000);
	}

	/** Waits until the list shows n rows (its adapter set and laid out). */
	static void rows(final ListView list, final int n) throws Exception {
		waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == n && list.getChildCount() > 0;
			}
		});
	}

	/** Scrolls the list to its first (or last) row. */
	static void scroll(final ListView list, boolean end) throws Exception {
		final int to = end ? list.getAdapter().getCount() - 1 : 0;
		list.setSelection(to);
		waitFor("row " + to + " in sight", new Callable<Boolean>() {
			public Boolean call() {
				return to == 0 ? list.getFirstVisiblePosition() == 0 : list.getLastVisiblePosition() == to;
			}
		});
	}

	/** A finger on the view: down at (x, y), four moves to (x + dx, y + dy), up. */
	static void drag(View v, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4 && (dx != 0 || dy != 0); i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** Pulls the PullToRefreshView down (dy > 0) or up and lets the screen's 1 s delay pass. */
	static void pull(View v, float dy) {
		drag(v, 100, dy > 0 ? 50 : 300, 0, dy);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
