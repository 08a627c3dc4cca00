/*
 * Exercises SubmitCommentActivity as reached from CommentListAtivity for item 1001. open signs in,
 * opens the list, clicks its write button and builds the form from the started-for-result intent.
 * It then waits until the server has served the user's image and the nickname is shown. The form's
 * result (code 100 with the user's head URL) is fed back to the list to check that the new comment
 * appears first. Other tests cover the 120 counter, refusal of blank text, a post the server
 * rejects and one that gets no answer.
 */
package com.midatia.activity;

import static com.midatia.activity.ReviewHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** Writing a comment on an item, opened from its comment list. */
@RunWith(RobolectricTestRunner.class)
public class SubmitCommentActivityTest {

	private StubServer server;
	private CommentListAtivity comments;
	/**
	 * The intent the list started the form with. It is kept so the form's result can be returned
	 * against the same request.
	 */
	private ShadowActivity.IntentForResult write;
	private SubmitCommentActivity submit;
	private EditText edit;

	@Before
	public void up() {
		server = StubServer.start();
		holdTasks();
	}

	@After
	public void down() {
		server.stop();
	}

	/** Logs in, opens the comment list of item 1001 and its write button, and waits for the user. */
	private void open(String username, String pwd, final String nick) throws Exception {
		login(username, pwd);
		comments = CommentListAtivityTest.open("1001");
		comments.findViewById(R.id.comment_to_coemment).performClick();
		write = shadowOf(comments).getNextStartedActivityForResult();
		submit = Robolectric.buildActivity(SubmitCommentActivity.class, write.intent).setup().get();
		edit = (EditText) submit.findViewById(R.id.comment_edit_context);
		// Waits for both the userimg request and the nickname so each test starts from a form that
		// already has its user.
		waitFor("the user", new Callable<Boolean>() {
			public Boolean call() {
				return server.last("userimg") != null && text(submit, R.id.submit_user_nick).equals(nick);
			}
		});
	}

	private void send(String text) {
		// Appends rather than replaces, so text already in the edit stays, and a second click
		// resends it.
		edit.append(text);
		submit.findViewById(R.id.comment_btn_submit).performClick();
	}

	@Test
	public void postsTheCommentAndTheListShowsItFirst() throws Exception {
		open("tom", "123456", "汤姆");
		send("质量很好");
		toast("评论成功！");
		assertTrue(submit.isFinishing());
		// The comment request carries shoptype 0.
		assertEquals("0", server.last("dpcontext").get("shoptype"));
		Store.Cmt held = server.reviews("1001").get(0);
		assertEquals("质量很好", held.text);
		assertEquals("tom", held.user.username);

		// Result code 100, with the poster's head URL as an extra, is what the list is given back.
		assertEquals(100, shadowOf(submit).getResultCode());
		Intent result = shadowOf(submit).getResultIntent();
		assertEquals(server.root() + "avatar/1.jpg", result.getStringExtra("user_head"));
		// Feeds that result to the list with the same request intent, as the system would when the
		// form finishes.
		shadowOf(comments).receiveResult(write.intent, 100, result);
		ListView list = (ListView) comments.findViewById(R.id.comment_listview);
		rows(list, 11);
		assertEquals("质量很好", row(list, 0, R.id.comment_context));
		assertEquals("汤姆", row(list, 0, R.id.comment_user_nick));
	}

	@Test
	public void counterShowsWhatIsLeftOf120() throws Exception {
		open("tom", "123456", "汤姆");
		TextView count = (TextView) submit.findViewById(R.id.comment_text_count);
		assertEquals("120 x", count.getText().toString());
		edit.append("好评abc");
		// Five characters typed leave 116, not 115, so the counter does not charge the ASCII
		// letters one each.
		assertEquals("116 x", count.getText().toString());
		edit.append(new String(new char[108]).replace('\0', '好'));
		assertEquals("8 x", count.getText().toString());
		// With 8 left, the counter text is red.
		assertEquals(Color.parseColor("#ff0000"), count.getCurrentTextColor());
		edit.append("很好很好很好很好很好很好");
		assertEquals("亲，超出字数哦~", ShadowToast.getTextOfLatestToast());
		assertEquals("0 x", count.getText().toString());
		// 5 + 108 + 8 = 121 characters remain: only 8 of the 12 appended characters got in, and
		// the counter drops to 0.
		assertEquals(5 + 108 + 8, edit.length());
	}

	@Test
	public void emptyTextIsRefused() throws Exception {
		open("tom", "123456", "汤姆");
		send("   ");
		assertEquals("亲，你还木有填写内容哦~", ShadowToast.getTextOfLatestToast());
		// A blank comment never reaches the server.
		assertNull(server.last("dpcontext"));
		// Tapping the form's background closes it.
		submit.findViewById(R.id.submit_comment_parent).performClick();
		assertTrue(submit.isFinishing());
	}

	@Test
	public void refusedOrUnansweredPostSaysSo() throws Exception {
		// ghost is unknown to the server, so the nickname the form waits for is empty.
		open("ghost", "x", "");
		send("不错");
		toast("评论失败！");
		assertEquals("ghost", server.last("dpcontext").get("username"));
		// The rejected post leaves the item's stored reviews at 12.
		assertEquals(12, server.reviews("1001").size());

		// With the server stopped, clicking again shows the no-response toast and keeps the form
		// open. The edit still holds the text, so the blank check does not stop it.
		server.stop();
		submit.findViewById(R.id.comment_btn_submit).performClick();
		toast("服务器无响应");
		assertFalse(submit.isFinishing());
	}
}
