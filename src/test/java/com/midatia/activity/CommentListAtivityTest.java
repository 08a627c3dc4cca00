/*
 * Drives CommentListAtivity through Robolectric against a StubServer. It checks the first page of
 * an item's comments, pull-down reload, pull-up paging to the end, the text shown when there are
 * no comments, and the login check before the write form opens. Each test starts a fresh stub
 * server and calls holdTasks before any screen opens. ReviewHelp's helpers wait on the UI and
 * script the stub. pullOnWorker is shared with DianpingActivityTest to check that lists loaded off
 * the main thread keep the ListView's count in step with its adapter.
 */
package com.midatia.activity;

import static com.midatia.activity.ReviewHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/** All comments of an item, page by page, and the way to write one. */
@RunWith(RobolectricTestRunner.class)
public class CommentListAtivityTest {

	private StubServer server;
	private CommentListAtivity comments;
	private ListView list;

	@Before
	public void up() {
		server = StubServer.start();
		holdTasks();
	}

	@After
	public void down() {
		server.stop();
	}

	/** Opens the list as DianpingXiangqingActivity's comment button does. */
	static CommentListAtivity open(String numIid) {
		// The extras are num_iid and shoptype "0", both as strings.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListAtivity.class)
				.putExtra("num_iid", numIid).putExtra("shoptype", "0");
		// setup takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(CommentListAtivity.class, intent).setup().get();
	}

	private void open(String numIid, int rows) throws Exception {
		comments = open(numIid);
		list = (ListView) comments.findViewById(R.id.comment_listview);
		// rows is given the row count the first page should show.
		rows(list, rows);
	}

	@Test
	public void showsTheItemsCommentsNewestFirst() throws Exception {
		open("1001", 10);
		assertEquals("杰克", row(list, 0, R.id.comment_user_nick));
		assertEquals("推荐购买", row(list, 0, R.id.comment_context));
		// The expected date is formatted from the same timestamp in the default time zone, so the
		// check holds in any zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1386801200000L)),
				row(list, 0, R.id.submit_time));
		assertEquals("1001", server.last("dplist").get("id"));
		assertEquals("0", server.last("dplist").get("shoptype"));
		// The first load is the "dplist" request for page 1.
		assertEquals("1", server.last("dplist").get("pageno"));
	}

	@Test
	public void pullsReloadAndAskForTheNextPage() throws Exception {
		open("1001", 10);
		// Adds a new comment at the stub, so the pull-down reload must show it as the top row.
		review(server, "1001", "tom", "又买了一件");
		pull(comments, list, true);
		waitFor("page 1 again", new Callable<Boolean>() {
			public Boolean call() {
				return row(list, 0, R.id.comment_context).equals("又买了一件");
			}
		});

		pull(comments, list, false);
		// Page 2 adds three rows to the first ten: 10 + 3 = 13.
		rows(list, 13);
		assertEquals("2", server.last("17").get("pageno"));
		assertEquals("1001", server.last("17").get("id"));
		// Later pages are read from the request recorded under "17", which carries the id and page
		// number but no key.
		assertNull(server.last("17").get("key"));
		assertEquals("面料很舒服", row(list, 12, R.id.comment_context));

		pull(comments, list, false);
		toast("没有更多了哦亲~");
		// A third pull-up asks for page 3, gets nothing, shows the toast and leaves 13 rows.
		assertEquals("3", server.last("17").get("pageno"));
		assertEquals(13, list.getAdapter().getCount());
	}

	/**
	 * Pulls with the screen's AsyncTasks run on a worker thread, and joins its load threads: when a
	 * load has ended and the main thread has not run on yet, the list still counts what its adapter counts.
	 */
	static void pullOnWorker(Activity a, final ListView list, boolean down) throws Exception {
		// Mismatches are collected so that all of them are reported by the single assertion at the
		// end.
		final List<String> odd = new ArrayList<String>();
		// Each task runs on a new thread that is joined at once, so execute returns only after the
		// background work, and the counts are compared right then.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				Thread t = new Thread(r);
				t.start();
				try {
					t.join();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				if (list.getCount() != list.getAdapter().getCount())
					odd.add("after a task: " + list.getCount() + " != " + list.getAdapter().getCount());
			}
		});
		// Scrolls to the top and waits there, so the pull starts from the first row.
		list.setSelection(0);
		waitFor("the first row", new Callable<Boolean>() {
			public Boolean call() {
				return list.getFirstVisiblePosition() == 0;
			}
		});
		// A snapshot of the live threads, used to find the threads the pull starts.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		pull(a, list, down);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Thread-"))
				t.join(15000);
		if (list.getCount() != list.getAdapter().getCount())
			odd.add("after a thread: " + list.getCount() + " != " + list.getAdapter().getCount());
		// Called before the assertion, so it runs even when the assertion fails.
		holdTasks();
		assertEquals("[]", odd.toString());
	}

	/** Issue 19: a page or a reload loaded off the main thread is swapped in on it. */
	@Test
	public void loadsSwapTheirRowsInOnTheMainThread() throws Exception {
		open("1001", 10);
		pullOnWorker(comments, list, false);
		// A pull-up adds two rows to the ten, and a pull-down goes back to ten.
		rows(list, 12);
		pullOnWorker(comments, list, true);
		rows(list, 10);
	}

	@Test
	public void noCommentsSaysSo() throws Exception {
		comments = open("1003");
		waitFor("the no-comment text", new Callable<Boolean>() {
			public Boolean call() {
				return text(comments, R.id.comment_null).equals("亲！还木有人对这个宝贝评论哦~赶紧抢个沙发吧~~~");
			}
		});
		// With no comments the list is given no adapter at all.
		assertNull(((ListView) comments.findViewById(R.id.comment_listview)).getAdapter());
	}

	@Test
	public void writeOpensTheFormOnlyWhenLoggedIn() throws Exception {
		open("1001", 10);
		comments.findViewById(R.id.comment_to_coemment).performClick();
		// While logged out, the answer to the login prompt starts the login screen.
		answer("亲，您还未登陆，是否登录？", DialogInterface.BUTTON_POSITIVE);
		assertEquals(LoginDailoActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

		login("tom", "123456");
		comments.findViewById(R.id.comment_to_coemment).performClick();
		// Once logged in, the form is started for a result with code 1 and gets the item's num_iid
		// and shoptype.
		ShadowActivity.IntentForResult write = shadowOf(comments).getNextStartedActivityForResult();
		assertEquals(SubmitCommentActivity.class.getName(), write.intent.getComponent().getClassName());
		assertEquals(1, write.requestCode);
		assertEquals("1001", write.intent.getStringExtra("num_iid"));
		assertEquals("0", write.intent.getStringExtra("shoptype"));
	}
}
