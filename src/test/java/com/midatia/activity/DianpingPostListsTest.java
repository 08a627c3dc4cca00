/*
 * Tests the four post-list screens (top, hot, street snaps and order shows) and holds static
 * helpers that the detail test also uses. Lists are read through the adapter of ping_mylist: row()
 * has the adapter draw a fresh row, so checks see current data without any scrolling. Pulls call
 * the screen's refresh listener directly and then advance the main looper by one second. Answers
 * are awaited with Screens.waitUntil polls on row counts, toasts or dialogs. Expected orders for
 * the ranked lists come from replaying the screen's own last request through the app's connection
 * classes, so the tests follow the server's ranking instead of hard-coding it.
 */
package com.midatia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantafen.bean.PingJiepaiConn;
import com.lantafen.conn.FnuoConn;
import com.lantafen.conn.HttpConn;
import com.lantafen.model.PingJiepaiModel;
import com.lantafen.myview.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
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
import stubserver.Store.Post;

/** The street-snap, order-show, top and hot lists (NewPingActivity starts them with no extras). */
@RunWith(RobolectricTestRunner.class)
public class DianpingPostListsTest {

	/**
	 * Set to null by the test that stops the server early, so tearDown skips it.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
	}

	@Test
	public void topListShowsTheServersOrderAndPagesOn() throws Exception {
		// Top and Hot run the same scenario and differ only in request type and title.
		showsTheServersOrderAndPagesOn(DianpingTopActivity.class, "topping", "星评Top");
	}

	@Test
	public void hotListShowsTheServersOrderAndPagesOn() throws Exception {
		showsTheServersOrderAndPagesOn(DianpingHotActivity.class, "hotping", "点评Hot");
	}

	/** The order shows as the server ranks them, a row's buttons open its post, a pull-up appends page 2. */
	private void showsTheServersOrderAndPagesOn(Class<? extends Activity> c, String type, String title) throws Exception {
		// Ten extra order shows make the ranked set longer than one page of 10.
		tenMoreShows();
		Activity a = open(c, 10);
		assertEquals(title, text(a.findViewById(R.id.login_title)));
		// The first request is sent with idtype "1".
		assertEquals("1", server.last(type).get("idtype"));
		PingJiepaiModel[] first = answered(type);
		showsInOrder(a, 0, first);
		// The comment button of a row shows that post's pingNum.
		assertEquals(first[0].getPingNum(), text(row(a, 0), R.id.btn_pinglun_go));
		// Only posts with a non-empty pic are checked for a fetched picture.
		for (int i = 0; i < first.length; i++)
			if (first[i].getPic().length() > 0)
				waitPicture(row(a, i), R.id.ping_shaidan_pic);
		opensPost(a, 1, first[1].getId());
		// 13 rows means page 2 added 3 posts after the first 10.
		pullUp(a, 13);
		assertEquals("2", server.last(type).get("pageno"));
		// tag is sent as the literal string "null", and cid is not sent at all.
		assertEquals("null", server.last(type).get("tag"));	//as the first page asks
		assertNull(server.last(type).get("cid"));
		showsInOrder(a, 10, answered(type));
		// Editing the stored text before the pull-down shows that page 1 is fetched again, not
		// reused.
		server.store().post(Integer.parseInt(first[0].getId())).comment = "改过的点评";
		pullDown(a, 10);
		assertEquals("改过的点评", text(row(a, 0), R.id.ping_jiepai_neirong));
	}

	/** The posts the server answers to the screen's last request of that type, asked again. */
	private PingJiepaiModel[] answered(String type) {
		// Rebuilds the form fields from the recorded request, leaving out the _path entry, and
		// posts them to FnuoConn's URL. The answer is parsed with PingJiepaiConn, as the screens
		// do.
		List<NameValuePair> sent = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : server.last(type).entrySet())
			if (!e.getKey().equals("_path"))
				sent.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		return new PingJiepaiConn().getItems(new HttpConn().dopost(new FnuoConn().returnURL(), sent));
	}

	/** The rows from that position show those posts, in their order. */
	private static void showsInOrder(Activity a, int from, PingJiepaiModel[] posts) {
		// Compares content, user name and both vote counts per row, starting at from, so a page 2
		// can be checked at offset 10.
		for (int i = 0; i < posts.length; i++) {
			View row = row(a, from + i);
			assertEquals(posts[i].getContent(), text(row, R.id.ping_jiepai_neirong));
			assertEquals(posts[i].getUsername(), text(row, R.id.ping_jiepai_username));
			assertEquals(String.valueOf(posts[i].getHua()), text(row, R.id.ping_hua));
			assertEquals(String.valueOf(posts[i].getDan()), text(row, R.id.ping_dan));
		}
	}

	@Test
	public void streetSnapsNewestFirstWithTheNextPageAppended() throws Exception {
		Activity a = open(DianpingJiepaiActivity.class, 10);
		assertEquals("街拍评", text(a.findViewById(R.id.login_title)));
		View row = row(a, 0);	//post 11
		assertEquals("莉莉", text(row, R.id.ping_jiepai_username));
		assertEquals("沙发上的新朋友", text(row, R.id.ping_jiepai_neirong));
		waitPicture(row, R.id.ping_shaidan_pic);
		opensPost(a, 0, "11");
		// Page 2 of the street snaps holds one post, giving 11 rows.
		pullUp(a, 11);
		Map<String, String> sent = server.last("jiepai");
		assertEquals("2", sent.get("pageno"));
		assertEquals("0", sent.get("idtype"));
		assertEquals("null", sent.get("tag"));
		assertNull(sent.get("cid"));
		assertEquals("今天的街拍，雪纺衫很清爽", text(row(a, 10), R.id.ping_jiepai_neirong));	//post 1
		assertEquals("5", text(row(a, 10), R.id.ping_hua));
		opensPost(a, 10, "1");
		// A new type-0 post is the newest, so after the pull-down it is row 0; page 1 still holds
		// 10 rows.
		Post p = server.store().addPost(server.user("jack"), 0);
		p.title = p.comment = "新的街拍";
		p.price = p.address = p.tag = p.pic = "";
		pullDown(a, 10);
		assertEquals("新的街拍", text(row(a, 0), R.id.ping_jiepai_neirong));
	}

	@Test
	public void orderShowsNewestFirstWithTheNextPageAppended() throws Exception {
		// With only the seeded posts, the order-show list has 3 rows.
		Activity a = open(DianpingsaidanActivity.class, 3);
		assertEquals("晒单评", text(a.findViewById(R.id.login_title)));
		View row = row(a, 0);	//post 14
		assertEquals("杰克", text(row, R.id.ping_jiepai_username));
		assertEquals("北京市", text(row, R.id.ping_jiepai_dizhi2));
		waitPicture(row, R.id.ping_shaidan_pic);
		opensPost(a, 2, "12");
		// Ten new shows followed by a pull-down refill page 1 with 10 rows; the pull-up then
		// appends the 3 seeded ones, so row 12 is the oldest.
		tenMoreShows();
		pullDown(a, 10);
		pullUp(a, 13);
		Map<String, String> sent = server.last("jiepai");
		assertEquals("2", sent.get("pageno"));
		assertEquals("1", sent.get("idtype"));
		assertEquals("null", sent.get("tag"));
		assertNull(sent.get("cid"));
		assertEquals("买到了，质量不错", text(row(a, 12), R.id.ping_jiepai_neirong));
	}

	/** Issue 20: after the placeholder row of an empty first page, a pull-up shows the next page's posts. */
	@Test
	@SuppressWarnings("unchecked")
	public void aPullUpAfterAnEmptyFirstPageShowsTheNewPosts() throws Exception {
		// Street snaps and order shows share the jiepai request, and only index 2 (street snaps)
		// adds type-0 posts. Each round clears the store, opens on the placeholder row, adds 12
		// posts and pulls up; page 2 holds the last 2 of the 12, so the placeholder goes and 2
		// rows remain.
		Class<?>[] screens = { DianpingTopActivity.class, DianpingHotActivity.class, DianpingJiepaiActivity.class,
				DianpingsaidanActivity.class };
		String[] types = { "topping", "hotping", "jiepai", "jiepai" };
		for (int s = 0; s < screens.length; s++) {
			server.store().posts.clear();
			Activity a = open((Class<? extends Activity>) screens[s], 1);
			for (int i = 0; i < 12; i++) {
				Post p = server.store().addPost(server.user("lily"), s == 2 ? 0 : 1);
				p.title = p.comment = "新帖" + i;
				p.price = p.address = p.tag = p.pic = "";
			}
			pullUp(a, 2);	//page 2 holds two
			showsInOrder(a, 0, answered(types[s]));
		}
	}

	/** Issue 20: a post from exactly a week ago shows its date, not a time of today. */
	@Test
	public void aPostFromAWeekAgoShowsItsDate() {
		long t = System.currentTimeMillis() / 1000 - 7 * 24 * 3600;
		// The lists format an older post as the year, a line break and then month-day.
		String date = new SimpleDateFormat("yyyy\nMM-dd").format(new Date(t * 1000));
		assertEquals(date, Robolectric.buildActivity(DianpingJiepaiActivity.class).get().showDate(String.valueOf(t)));
		assertEquals(date, Robolectric.buildActivity(DianpingsaidanActivity.class).get().showDate(String.valueOf(t)));
	}

	@Test
	public void aPullPastTheLastPageSaysThereIsNoMore() throws Exception {
		// ShadowToast.reset keeps a toast from the previous screen from satisfying the wait; the
		// row count stays at 3 after the extra pull.
		List<Class<? extends Activity>> screens = Arrays.<Class<? extends Activity>>asList(DianpingTopActivity.class, DianpingHotActivity.class, DianpingsaidanActivity.class);
		for (Class<? extends Activity> c : screens) {
			Activity a = open(c, 3);
			ShadowToast.reset();
			pull(a, false);
			Screens.waitUntil("the no-more toast", new Callable<Boolean>() {
				public Boolean call() {
					return "没有更多了哦亲~".equals(ShadowToast.getTextOfLatestToast());
				}
			});
			assertEquals(3, list(a).getAdapter().getCount());
		}
	}

	@Test
	public void emptyListsShowTheirPlaceholderRow() throws Exception {
		// The store is cleared before any screen opens, so every first page comes back empty.
		server.store().posts.clear();
		List<Class<? extends Activity>> screens = Arrays.<Class<? extends Activity>>asList(DianpingTopActivity.class, DianpingHotActivity.class, DianpingJiepaiActivity.class,
				DianpingsaidanActivity.class);
		for (Class<? extends Activity> c : screens) {
			Activity a = open(c, 1);
			assertEquals("还没有人晒点评哦！赶快来抢第一把~", text(row(a, 0), R.id.tv_item));
		}
	}

	@Test
	public void listsWithoutTheServerShowTheConnectionError() throws Exception {
		// The server stops before any screen opens. Resetting the dialogs after each screen keeps
		// the next wait from matching the previous dialog.
		server.stop();
		server = null;
		List<Class<? extends Activity>> screens = Arrays.<Class<? extends Activity>>asList(DianpingTopActivity.class, DianpingHotActivity.class, DianpingJiepaiActivity.class,
				DianpingsaidanActivity.class);
		for (Class<? extends Activity> c : screens) {
			final Activity a = Robolectric.buildActivity(c).setup().get();
			Screens.waitUntil("the error dialog", new Callable<Boolean>() {
				public Boolean call() {
					AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
					return d != null && shadowOf(d).getMessage() != null
							&& a.getString(R.string.errorHttp).equals(shadowOf(d).getMessage().toString());
				}
			});
			ShadowAlertDialog.reset();
		}
	}

	@Test
	public void goButtonOpensPublishingForALoggedInUser() throws Exception {
		// For a logged-in user, go opens ShareActivity from the street snaps and
		// GetDingdanActivity from the order shows.
		login("tom", "123456");
		Activity a = open(DianpingJiepaiActivity.class, 10);
		a.findViewById(R.id.iv_dianping_go).performClick();
		assertEquals(ShareActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a = open(DianpingsaidanActivity.class, 3);
		a.findViewById(R.id.iv_dianping_go).performClick();
		assertEquals(GetDingdanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void goButtonAsksAGuestToLogIn() throws Exception {
		// An empty password counts as a guest even though a username is stored.
		login("tom", "");
		Activity a = open(DianpingJiepaiActivity.class, 10);
		a.findViewById(R.id.iv_dianping_go).performClick();
		assertLoginPrompt(a);
		a = open(DianpingsaidanActivity.class, 3);
		a.findViewById(R.id.iv_dianping_go).performClick();
		assertLoginPrompt(a);
	}

	// --- helpers, shared with DianpingJiepaiXqActivityTest ---

	/** Stores the credentials as a login does. */
	static void login(String username, String pwd) {
		// commit writes synchronously, so a screen opened right after reads the new values.
		RuntimeEnvironment.getApplication().getSharedPreferences("midatia", Context.MODE_PRIVATE).edit()
				.putString("username", username).putString("pwd", pwd).commit();
	}

	/** The open dialog asks to log in, its 登录 button opens LoginDailoActivity. */
	static void assertLoginPrompt(Activity a) {
		// Presses 登录 and idles the main looper so the posted start runs. It then requires exactly
		// one started intent, for LoginDailoActivity.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲，您还未登陆，是否登录？", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginDailoActivity.class.getName(), next.getComponent().getClassName());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.ping_mylist);
	}

	/** Starts the screen and waits for its list to show that many rows. */
	static Activity open(Class<? extends Activity> c, int rows) throws Exception {
		// setup takes the screen through create, start and resume, which sends its first request.
		Activity a = Robolectric.buildActivity(c).setup().get();
		waitRows(a, rows);
		return a;
	}

	static void waitRows(final Activity a, final int rows) throws Exception {
		Screens.waitUntil(rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// The adapter may still be null before the first answer arrives. The count must
				// match exactly, so a list that skips past the expected count times out.
				return list(a).getAdapter() != null && list(a).getAdapter().getCount() == rows;
			}
		});
	}

	/** A row as the list draws it. */
	static View row(Activity a, int position) {
		// A null convertView makes the adapter inflate a new row each time, so every call reflects
		// the adapter's current data.
		return list(a).getAdapter().getView(position, null, list(a));
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static String text(View row, int id) {
		return text(row.findViewById(id));
	}

	/** The pull view's callback after its one-second delay. */
	static void pull(Activity a, boolean down) {
		// The screen itself must implement both refresh listener interfaces for these casts to
		// hold; idleFor then runs callbacks posted up to one second ahead.
		PullToRefreshView v = (PullToRefreshView) a.findViewById(R.id.main_pull_refresh_view);
		if (down)
			((PullToRefreshView.OnHeaderRefreshListener) a).onHeaderRefresh(v);
		else
			((PullToRefreshView.OnFooterRefreshListener) a).onFooterRefresh(v);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void pullUp(Activity a, int rows) throws Exception {
		pull(a, false);
		waitRows(a, rows);
	}

	static void pullDown(Activity a, int rows) throws Exception {
		pull(a, true);
		waitRows(a, rows);
	}

	/** The picture was fetched from the stand-in (a failed one gets error_items). */
	static void waitPicture(View row, int id) throws Exception {
		// Waits until any drawable is set, then requires that it was not created from error_items.
		final ImageView v = (ImageView) row.findViewById(id);
		Screens.waitUntil("the picture", new Callable<Boolean>() {
			public Boolean call() {
				return v.getDrawable() != null;
			}
		});
		assertNotEquals(R.drawable.error_items, shadowOf(v.getDrawable()).getCreatedFromResId());
	}

	/** Both of the row's buttons open the post's detail with its extras. */
	private void opensPost(Activity a, int position, String id) {
		// Each click is read with getNextStartedActivity, which consumes the intent, so both
		// buttons are checked separately. hua defaults to -1, so a missing int extra fails.
		Post p = server.store().post(Integer.parseInt(id));
		int[] buttons = { R.id.btn_pinglun_go, R.id.btn_pinglun_more };
		for (int b : buttons) {
			row(a, position).findViewById(b).performClick();
			Intent i = shadowOf(a).getNextStartedActivity();
			assertNotNull(i);
			assertEquals(DianpingJiepaiXqActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(id, i.getStringExtra("id"));
			assertEquals(p.title, i.getStringExtra("title"));
			assertEquals(p.pic, i.getStringExtra("pic"));
			assertEquals(p.hua, i.getIntExtra("hua", -1));
			assertEquals(String.valueOf(p.user.id), i.getStringExtra("uid"));
		}
	}

	/** Ten more order shows without votes, newer than the seeded ones. */
	private void tenMoreShows() {
		// Posts of type 1 with empty fields and no votes, added after the seeded ones.
		for (int i = 0; i < 10; i++) {
			Post p = server.store().addPost(server.user("lily"), 1);
			p.title = p.comment = "晒单" + i;
			p.price = p.address = p.tag = p.pic = "";
		}
	}
}
