/*
 * Drives ShareCommentActivity under Robolectric against a StubServer started fresh for each test.
 * The tests check the prefilled share text, the 120 counter, the text and picture recorded in
 * SentSinaWeiboUtil's static SENT and PICS lists, and the points the server credits. Those lists
 * are static, so up clears them before each test; otherwise posts from an earlier test would leak
 * into the equality checks.
 */
package com.midatia.activity;

import static com.midatia.activity.ReviewHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cstdr.weibosdk.demo.share.SentSinaWeiboUtil;
import stubserver.StubServer;

/** Sharing an item to Weibo for points, opened from the item's share button. */
@RunWith(RobolectricTestRunner.class)
public class ShareCommentActivityTest {

	/**
	 * Prefilled text the form is expected to show for the title extra that open passes. A post is
	 * this text plus a fixed suffix and the item URL.
	 */
	private static final String TEXT = "我在 #米达淘#分享了《碎花雪纺衫 短袖》，购物点评，还可以返积分哦~小伙伴们快来围观吧！";

	private StubServer server;
	private String url;
	private ShareCommentActivity share;

	@Before
	public void up() {
		server = StubServer.start();
		SentSinaWeiboUtil.SENT.clear();
		SentSinaWeiboUtil.PICS.clear();
		// Item page on the stub server. It is both the url extra and the tail of every expected
		// post, and the first test also fetches it over HTTP.
		url = server.root() + "shopping?from=app&num_iid=1001&cid=16";
	}

	@After
	public void down() {
		server.stop();
	}

	/** Opens the form as DianpingXiangqingActivity does once Weibo is signed in (username "sina" + uid). */
	private void open(String pic) {
		login("sina1900000001", "standin-token-1900000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareCommentActivity.class)
				.putExtra("username", "微博用户").putExtra("pic", pic).putExtra("title", "碎花雪纺衫 短袖").putExtra("url", url);
		// setup() takes the activity through create, start and resume, so the form is already
		// filled before the first assertion reads it.
		share = Robolectric.buildActivity(ShareCommentActivity.class, intent).setup().get();
	}

	private void send() {
		share.findViewById(R.id.comment_btn_submit).performClick();
	}

	@Test
	public void sharesWithThePictureAndEarnsPointsOnce() throws Exception {
		open(server.root() + "img/1001.jpg");
		assertEquals(TEXT, text(share, R.id.comment_edit_context));
		assertEquals("120 x", text(share, R.id.comment_text_count));
		send();
		toast("分享成功！");
		assertTrue(share.isFinishing());
		// Exactly one post, whose text is the edit content, then the suffix, then the url, in that
		// order.
		assertEquals(Arrays.asList(TEXT + "（分享自米达淘）" + url), SentSinaWeiboUtil.SENT);
		assertEquals(Arrays.asList(server.root() + "img/1001.jpg"), SentSinaWeiboUtil.PICS);
		assertEquals("sina1900000001", server.last("sinajifen").get("username"));
		// Five points are credited for the first share of this content.
		assertEquals(5, server.user("sina1900000001").points);

		InputStream page = new URL(url).openStream();
		// The \A delimiter makes Scanner return the whole page as one token, so contains checks
		// the full body.
		assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("碎花雪纺衫 短袖"));
		page.close();

		// A second form opens for the same item and the same signed-in user. The repeat is
		// refused, nothing new is posted (SENT stays at 1), the form stays open and the points
		// stay at 5.
		open(server.root() + "img/1001.jpg");
		send();
		toast("分享失败！同一条内容不能重复分享2次哦！");
		assertFalse(share.isFinishing());
		assertEquals(1, SentSinaWeiboUtil.SENT.size());
		assertEquals(5, server.user("sina1900000001").points);
	}

	@Test
	public void pictureRefusedSharesTheTextAlone() throws Exception {
		// The pic extra is the four-letter string "null", not a Java null. The post still goes
		// out, with no picture recorded.
		open("null");
		send();
		toast("分享成功！");
		assertEquals(Arrays.asList(TEXT + "（分享自米达淘）" + url), SentSinaWeiboUtil.SENT);
		assertEquals(Collections.emptyList(), SentSinaWeiboUtil.PICS);
		assertEquals(5, server.user("sina1900000001").points);
	}

	@Test
	public void textMustFit120AndAnUnlinkedAccountGetsNoPoints() throws Exception {
		open(server.root() + "img/1001.jpg");
		EditText edit = (EditText) share.findViewById(R.id.comment_edit_context);
		// A lone space counts as empty: the test expects a toast and nothing sent.
		edit.setText(" ");
		send();
		assertEquals("亲，你还木有填写内容哦~", ShadowToast.getTextOfLatestToast());
		assertTrue(SentSinaWeiboUtil.SENT.isEmpty());

		edit.setText(TEXT);
		// The cursor moves to the end so append adds after the prefilled text. Eighty more
		// characters push it past the limit, the counter reads 0, and the edit keeps only what the
		// limit let in.
		edit.setSelection(edit.length());
		edit.append(new String(new char[80]).replace('\0', '好'));
		assertEquals("亲，超出字数哦~", ShadowToast.getTextOfLatestToast());
		assertEquals("0 x", text(share, R.id.comment_text_count));
		// The sign-in is swapped just before sending, so the share itself succeeds but the points
		// step fails.
		login("ghost", "");	// an account the server does not know
		send();
		toast("分享成功！账号未关联！积分获取失败");
		assertTrue(share.isFinishing());
		// The expected post uses the edit's actual content, because how much of the appended run
		// was kept depends on the limit.
		assertEquals(edit.getText().toString() + "（分享自米达淘）" + url, SentSinaWeiboUtil.SENT.get(0));
	}
}
