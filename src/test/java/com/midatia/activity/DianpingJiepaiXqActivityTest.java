/*
 * Drives the post-detail screen and its comment form under Robolectric, against a stub HTTP server
 * started fresh for every test, and reuses the row, pull and wait helpers of
 * DianpingPostListsTest. Each test opens the detail with the extras a list row would send, built
 * from the server's stored post. It then checks what the screen draws and which parameters the
 * server last recorded. Login state lives in the "midatia" shared preferences, so a test that
 * needs a voter or commenter calls login before opening the screen. Tests that take the server
 * down also null the field, so tearDown does not stop it a second time.
 */
package com.midatia.activity;

import static com.midatia.activity.DianpingPostListsTest.assertLoginPrompt;
import static com.midatia.activity.DianpingPostListsTest.list;
import static com.midatia.activity.DianpingPostListsTest.login;
import static com.midatia.activity.DianpingPostListsTest.pull;
import static com.midatia.activity.DianpingPostListsTest.pullDown;
import static com.midatia.activity.DianpingPostListsTest.pullUp;
import static com.midatia.activity.DianpingPostListsTest.row;
import static com.midatia.activity.DianpingPostListsTest.text;
import static com.midatia.activity.DianpingPostListsTest.waitPicture;
import static com.midatia.activity.DianpingPostListsTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Store.Cmt;
import stubserver.Store.Post;

/** A post with its comments, flowers and eggs (DianpingJiepaiXqActivity), and commenting on it (SubmitComment2Activity). */
@RunWith(RobolectricTestRunner.class)
public class DianpingJiepaiXqActivityTest {

	/**
	 * Set to null by tests that stop the server early, which makes tearDown skip its stop.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		// Guard needed because several tests stop the server and clear this field themselves.
		if (server != null)
			server.stop();
	}

	@Test
	public void showsThePostAndPagesItsComments() throws Exception {
		Activity a = open(1, 11);	//header + the first 10 of 11 comments
		View head = row(a, 0);
		assertEquals("汤姆", text(head, R.id.ping_jiepai_username));
		assertEquals("今天的街拍，雪纺衫很清爽", text(head, R.id.ping_jiepai_comment));
		assertEquals("深圳市", text(head, R.id.ping_jiepai_address));
		assertEquals("￥59", text(head, R.id.ping_jiepai_price));
		// The flower and egg counts come from the int extras that open copies from the stored
		// post, not from the comment request.
		assertEquals("5", text(head, R.id.ping_hua));
		assertEquals("1", text(head, R.id.ping_dan));
		waitPicture(head, R.id.ping_shaidan_pic);
		assertEquals("同款", text(row(a, 1), R.id.ping_jiepai_comment));
		assertEquals("莉莉", text(row(a, 1), R.id.ping_jiepai_username));
		// Header plus 11 comments is 12 rows, so this wait passes only once page 2 has been
		// appended; the recorded pageno confirms which page was asked for.
		pullUp(a, 12);
		assertEquals("2", server.last("jpdplist").get("pageno"));
		assertEquals("好看", text(row(a, 11), R.id.ping_jiepai_comment));
		// All 11 comments are already shown, so this pull-up asks past the last page; the toast,
		// not a row count, shows the screen handled it.
		pull(a, false);	//past the last page
		Screens.waitUntil("the no-more toast", new Callable<Boolean>() {
			public Boolean call() {
				return "没有更多了哦亲~".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A pull-down reloads from page 1, so the list drops back to header plus the first 10
		// comments.
		pullDown(a, 11);
		assertEquals("1", server.last("jpdplist").get("pageno"));
	}

	@Test
	public void aPostWithoutCommentsShowsThePlaceholder() throws Exception {
		Activity a = open(2, 2);
		assertEquals("度假必备", text(row(a, 0), R.id.ping_jiepai_comment));
		// Row 1 uses the placeholder layout, read through tv_item rather than a comment field.
		assertEquals("还没有评论哦！赶快来抢沙发吧~", text(row(a, 1), R.id.tv_item));
	}

	/** Issue 20: after the placeholder row, a pull-up shows the next page's comments. */
	@Test
	public void aPullUpAfterNoCommentsShowsTheNewComments() throws Exception {
		Activity a = open(2, 2);
		// The comments are added after the screen has loaded, so only the next request sees them;
		// with 10 per page, page 2 of these 12 holds comments 10 and 11 and replaces the
		// placeholder, giving 3 rows.
		for (int i = 0; i < 12; i++) {
			Cmt c = new Cmt();
			c.user = server.user("lily");
			c.time = System.currentTimeMillis() / 1000;
			c.text = "评论" + i;
			server.store().post(2).cmts.add(c);
		}
		pullUp(a, 3);	//header + the two of page 2
		assertEquals("评论10", text(row(a, 1), R.id.ping_jiepai_comment));
		assertEquals("评论11", text(row(a, 2), R.id.ping_jiepai_comment));
	}

	/** Issue 20: a failed comment load says so and still shows the post. */
	@Test
	public void commentsWithoutTheServerShowTheConnectionError() throws Exception {
		// Takes the intent of a normally opened detail, so the second screen gets identical extras
		// but starts with no server listening.
		Intent i = open(1, 11).getIntent();
		server.stop();
		server = null;
		final Activity a = Robolectric.buildActivity(DianpingJiepaiXqActivity.class, i).setup().get();
		Screens.waitUntil("the error dialog", new Callable<Boolean>() {
			public Boolean call() {
				return a.getString(R.string.errorHttp).equals(message());
			}
		});
		// The single remaining row is the header, drawn from the extras alone.
		waitRows(a, 1);
		assertEquals("今天的街拍，雪纺衫很清爽", text(row(a, 0), R.id.ping_jiepai_comment));
	}

	/** Issue 20: a comment from exactly a week ago shows its date, not a time of today. */
	@Test
	public void aCommentFromAWeekAgoShowsItsDate() {
		// 7 * 24 * 3600 is 604800 seconds back; showDate takes seconds as a string, so only the
		// test's own Date is built from milliseconds.
		long t = System.currentTimeMillis() / 1000 - 7 * 24 * 3600;
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(t * 1000)),
				Robolectric.buildActivity(DianpingJiepaiXqActivity.class).get().showDate(String.valueOf(t)));
	}

	@Test
	public void flowersAndEggsSpendAPointAndRaiseTheCounts() throws Exception {
		// Credentials are stored before the screen opens, so the vote requests go out as a
		// logged-in user.
		login("tom", "123456");
		Activity a = open(1, 11);
		// vote checks the confirmation text, presses its positive button and waits for the success
		// toast.
		vote(a, R.id.ping_btn_hua, "送花将扣除一个点评豆，点评豆可以通过回复评论获得，是否继续？", "送花成功！");
		assertEquals("6", text(row(a, 0), R.id.ping_hua));
		vote(a, R.id.ping_btn_dan, "扔蛋将扣除一个点评豆，点评豆可以通过回复评论获得，是否继续？", "扔蛋成功！");
		assertEquals("2", text(row(a, 0), R.id.ping_dan));
		Post p = server.store().post(1);
		assertEquals(6, p.hua);
		assertEquals(2, p.dan);
		// 8 is the balance left after both votes, each of which costs one point.
		assertEquals(8, server.user("tom").points);
		// last returns the most recent songhua request, which is the egg vote made just above.
		Map<String, String> sent = server.last("songhua");
		assertEquals("0", sent.get("typeping"));
		assertEquals("tom", sent.get("username"));
		assertEquals("1", sent.get("pingid"));
	}

	@Test
	public void aVoterWithoutPointsIsRefused() throws Exception {
		login("lily", "654321");
		Activity a = open(1, 11);
		// Unlike vote, confirm does not check the dialog text; it only presses the positive
		// button.
		confirm(a, R.id.ping_btn_hua);
		Screens.waitUntil("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return "你的点评豆不足！快去评论获取点评豆吧！".equals(message());
			}
		});
		// A refusal leaves the stored count, the drawn count and the voter's balance unchanged.
		assertEquals(5, server.store().post(1).hua);
		assertEquals("5", text(row(a, 0), R.id.ping_hua));
		assertEquals(0, server.user("lily").points);
	}

	@Test
	public void aVoteWithoutTheServerSaysItDidNotAnswer() throws Exception {
		login("tom", "123456");
		Activity a = open(1, 11);
		// The server is stopped after the screen has loaded, so only the vote request fails.
		server.stop();
		server = null;
		confirm(a, R.id.ping_btn_dan);
		Screens.waitUntil("the no-answer toast", new Callable<Boolean>() {
			public Boolean call() {
				return "服务器无响应！请重试！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// With no answer, the egg count keeps its opened value.
		assertEquals("1", text(row(a, 0), R.id.ping_dan));
	}

	@Test
	public void aGuestIsAskedToLogInToVoteOrComment() throws Exception {
		Activity a = open(1, 11);
		// assertLoginPrompt also presses 登录 and takes the started intent, so each button starts
		// from an empty intent queue.
		int[] buttons = { R.id.ping_btn_hua, R.id.ping_btn_dan, R.id.ping_btn_ping };
		for (int b : buttons) {
			a.findViewById(b).performClick();
			assertLoginPrompt(a);
		}
		// Null means the server recorded no vote request from the guest.
		assertNull(server.last("songhua"));
	}

	@Test
	public void taoyixiaSearchesTaobaoForTheTitle() throws Exception {
		Activity a = open(1, 11);
		a.findViewById(R.id.ping_btn_tao).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(TaoyixiaActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("淘一下", i.getStringExtra("title"));
		// The search URL carries the keyword between key= and &, and ends with a pid built from
		// the toppid preference, with a default when none is stored.
		assertTrue(i.getStringExtra("url").contains("key=碎花雪纺衫&"));
		assertTrue(i.getStringExtra("url").endsWith("pid=mm_YOUR_TAOBAO_PID_0_0"));
		// Saving toppid between clicks shows the pid is read on each click: 13406079 becomes
		// mm_13406079_0_0.
		RuntimeEnvironment.getApplication().getSharedPreferences("midatia", Context.MODE_PRIVATE).edit()
				.putString("toppid", "13406079").commit();
		a.findViewById(R.id.ping_btn_tao).performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("url").endsWith("pid=mm_13406079_0_0"));
	}

	@Test
	public void aCommentIsPostedAndTheCommentsReload() throws Exception {
		login("tom", "123456");
		// Post 4 starts without comments, so the detail shows the header and the placeholder row.
		Activity a = open(4, 2);
		final SubmitComment2Activity c = comment(a);
		// The nickname fills in after the form starts, so the test waits for it before typing.
		Screens.waitUntil("the commenter's nickname", new Callable<Boolean>() {
			public Boolean call() {
				return "汤姆".equals(text(c.findViewById(R.id.submit_user_nick)));
			}
		});
		((EditText) c.findViewById(R.id.comment_edit_context)).setText("我也想吃");
		c.findViewById(R.id.comment_btn_submit).performClick();
		Screens.waitUntil("the comment to be posted", new Callable<Boolean>() {
			public Boolean call() {
				return c.isFinishing();
			}
		});
		// A successful post shows the toast, stores the text on the post and finishes the form
		// with result code 100.
		assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("我也想吃", server.store().post(4).cmts.get(0).text);
		assertEquals("0", server.last("jpcontext").get("shoptype"));
		ShadowActivity sc = shadowOf(c);
		assertEquals(100, sc.getResultCode());
		// comment() only peeked at the started intent, so it is still queued here; handing the
		// result back by hand triggers the detail's reload.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), sc.getResultCode(), sc.getResultIntent());
		// Waits for the reload, after which the new comment sits directly below the header.
		waitRows(a, 3);
		assertEquals("我也想吃", text(row(a, 1), R.id.ping_jiepai_comment));
	}

	@Test
	public void aCommentMustHaveTextAndFitItsLength() throws Exception {
		login("tom", "123456");
		SubmitComment2Activity c = comment(open(4, 2));
		EditText edit = (EditText) c.findViewById(R.id.comment_edit_context);
		// Text made only of spaces is rejected as empty, and no request is sent.
		edit.setText("   ");
		c.findViewById(R.id.comment_btn_submit).performClick();
		assertEquals("亲，你还木有填写内容哦~", ShadowToast.getTextOfLatestToast());
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 125; i++)
			b.append('好');
		edit.setText("");
		// Inserting 125 characters at the caret goes over the 120 limit: the field keeps 120 and
		// the over-length toast shows.
		edit.getText().insert(edit.getSelectionStart(), b);	//pasted at the caret
		assertEquals("亲，超出字数哦~", ShadowToast.getTextOfLatestToast());
		assertEquals(120, edit.length());
		assertEquals("0 x", text(c.findViewById(R.id.comment_text_count)));
		// Draining the main looper lets any queued submit reach the server, so the null below
		// proves none was sent.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(server.last("jpcontext"));
		// Tapping the form's outer parent view closes the form.
		c.findViewById(R.id.submit_comment_parent).performClick();
		assertTrue(c.isFinishing());
	}

	@Test
	public void aRefusedOrUnansweredCommentSaysSo() throws Exception {
		login("tom", "123456");
		final SubmitComment2Activity c = comment(open(4, 2));
		// Removing post 4 from the store makes the server answer with a refusal rather than not
		// answer at all.
		server.store().posts.remove(server.store().post(4));
		((EditText) c.findViewById(R.id.comment_edit_context)).setText("还在吗");
		c.findViewById(R.id.comment_btn_submit).performClick();
		Screens.waitUntil("the failure toast", new Callable<Boolean>() {
			public Boolean call() {
				return "评论失败！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The same submit with the server gone gets the no-answer toast; after both failures the
		// form stays open.
		server.stop();
		server = null;
		c.findViewById(R.id.comment_btn_submit).performClick();
		Screens.waitUntil("the no-answer toast", new Callable<Boolean>() {
			public Boolean call() {
				return "服务器无响应".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(c.isFinishing());
	}

	// --- helpers ---

	/** The detail as a list row's button starts it, with that many rows shown. */
	private Activity open(int id, int rows) throws Exception {
		// Every extra is a string except hua and dan. pingNum is the stored comment count, user1
		// to user3 are empty, and the avatar URL points under the server root.
		Post p = server.store().post(id);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DianpingJiepaiXqActivity.class);
		String[] keys = { "id", "uid", "title", "price", "address", "content", "tag", "pic", "time", "type", "username",
				"userimg", "pingNum", "user1", "user2", "user3" };
		String[] values = { String.valueOf(id), String.valueOf(p.user.id), p.title, p.price, p.address, p.comment, p.tag,
				p.pic, String.valueOf(p.time), String.valueOf(p.idtype), p.user.nickname,
				server.root() + "avatar/" + p.user.headImg, String.valueOf(p.cmts.size()), "", "", "" };
		for (int k = 0; k < keys.length; k++)
			i.putExtra(keys[k], values[k]);
		// hua and dan travel as int extras, matching what opensPost reads from the list rows with
		// getIntExtra.
		i.putExtra("hua", p.hua).putExtra("dan", p.dan);
		// setup runs the screen through create, start and resume, which starts the comment load;
		// waitRows then waits for the given row count.
		Activity a = Robolectric.buildActivity(DianpingJiepaiXqActivity.class, i).setup().get();
		waitRows(a, rows);
		return a;
	}

	/**
	 * Returns null when no dialog has shown or it has no message, so waitUntil polls can call it
	 * before any dialog exists.
	 */
	private static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || shadowOf(d).getMessage() == null ? null : shadowOf(d).getMessage().toString();
	}

	/** Clicks a vote button and confirms its dialog. */
	private static void confirm(Activity a, int button) {
		a.findViewById(button).performClick();
		// The latest dialog is taken to be the confirmation that the click just opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static void vote(Activity a, int button, String ask, final String done) throws Exception {
		a.findViewById(button).performClick();
		assertEquals(ask, message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.waitUntil(done, new Callable<Boolean>() {
			public Boolean call() {
				return done.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Clicks 评论 and starts SubmitComment2Activity with the intent the detail sent for result 1. */
	private static SubmitComment2Activity comment(Activity a) {
		// The detail must start the form for result with request code 1, shoptype "0" and the post
		// id as num_iid.
		a.findViewById(R.id.ping_btn_ping).performClick();
		ShadowActivity.IntentForResult sent = shadowOf(a).peekNextStartedActivityForResult();
		assertEquals(1, sent.requestCode);
		assertEquals("0", sent.intent.getStringExtra("shoptype"));
		assertEquals(a.getIntent().getStringExtra("id"), sent.intent.getStringExtra("num_iid"));
		// The form is built from the exact intent the detail queued, so it sees the same extras.
		return Robolectric.buildActivity(SubmitComment2Activity.class, sent.intent).setup().get();
	}
}
