/*
 * Tests the item review screen using the static helpers of ReviewHelp: holdTasks, waitFor, text,
 * prefs, answer, toast and review. Each test starts a stub server, opens the item with the extras
 * a DianpingActivity row sends, built from the server's stored good, and treats a click listener
 * on the buy button as the sign that the reviews have loaded. Buying, opening all comments and
 * sharing to Weibo are then checked through the intents the screen starts. Sharing depends on the
 * sinakey preference and on the expiry time saved in the "sina_weibo" preferences.
 */
package com.midatia.activity;

import static com.midatia.activity.ReviewHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Store;
import stubserver.StubServer;

/** The item with its top three reviews: buy, all comments, share to Weibo. */
@RunWith(RobolectricTestRunner.class)
public class DianpingXiangqingActivityTest {

	private StubServer server;
	private DianpingXiangqingActivity item;

	@Before
	public void up() {
		server = StubServer.start();
		holdTasks();
	}

	@After
	public void down() {
		server.stop();
	}

	/** Opens the item as a row of DianpingActivity does, and waits for its reviews. */
	private void open(String numIid) throws Exception {
		// comment_num carries the stored review count, and the picture URL points under the server
		// root.
		Store.Good g = server.store().goods.get(numIid);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DianpingXiangqingActivity.class)
				.putExtra("num_iid", g.numIid).putExtra("shop_type", "0").putExtra("cid", g.cid)
				.putExtra("title", g.title).putExtra("pic_url", server.root() + "img/" + g.numIid + ".jpg")
				.putExtra("promotion_price", g.price).putExtra("like_num", String.valueOf(g.likeNum))
				.putExtra("comment_num", String.valueOf(g.reviews.size())).putExtra("intro", g.intro)
				.putExtra("comment", g.comment);
		item = Robolectric.buildActivity(DianpingXiangqingActivity.class, intent).setup().get();
		waitFor("the reviews", new Callable<Boolean>() {
			public Boolean call() {
				// A non-null click listener on the buy button is taken as the sign that the
				// reviews have arrived.
				return shadowOf((View) item.findViewById(R.id.btn_register_go)).getOnClickListener() != null;
			}
		});
	}

	private Intent started(Class<?> screen) {
		// Consumes the next started intent and checks which screen it targets.
		Intent next = shadowOf(item).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void showsTheItemWithItsTopThreeReviews() throws Exception {
		open("1001");
		assertEquals("碎花雪纺衫 短袖", text(item, R.id.ping_titile));
		assertEquals("￥59.00", text(item, R.id.ping_num_price));
		assertEquals("12", text(item, R.id.ping_num_ping));
		assertEquals("杰克", text(item, R.id.ping_name_1));
		assertEquals("推荐购买", text(item, R.id.ping_com_1));
		assertEquals("有点透，要穿打底", text(item, R.id.ping_com_2));
		assertEquals("汤姆", text(item, R.id.ping_name_3));
		assertEquals("夏天穿正好", text(item, R.id.ping_com_3));
		assertEquals("1001", server.last("dpxq").get("num_iid"));
		assertEquals("0", server.last("dpxq").get("shoptype"));
		waitFor("the picture", new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) item.findViewById(R.id.ping_img_item)).getDrawable() != null;
			}
		});
	}

	@Test
	public void buyOpensTheTaobaoSearchForTheItem() throws Exception {
		// toppid is stored before the screen opens; the expected buy URL carries it in its p
		// parameter.
		prefs().edit().putString("toppid", "13406079").commit();
		open("1001");
		item.findViewById(R.id.btn_register_go).performClick();
		Intent buy = started(AdvertActivity.class);
		assertEquals("http://r.m.taobao.com/s?p=mm_13406079_4062433_13260458&q=%E7%A2%8E%E8%8A%B1%E9%9B%AA%E7%BA%BA%E8%A1%AB%20%E7%9F%AD%E8%A2%96", buy.getStringExtra("url"));
		assertEquals("商品详情", buy.getStringExtra("title"));
	}

	@Test
	public void commentsOpenTheListAndItsReturnReloads() throws Exception {
		open("1001");
		item.findViewById(R.id.btn_ping_go).performClick();
		// The comment list must be started for result with request code 1, the item's num_iid and
		// shoptype "0".
		ShadowActivity.IntentForResult more = shadowOf(item).getNextStartedActivityForResult();
		assertEquals(CommentListAtivity.class.getName(), more.intent.getComponent().getClassName());
		assertEquals(1, more.requestCode);
		assertEquals("1001", more.intent.getStringExtra("num_iid"));
		assertEquals("0", more.intent.getStringExtra("shoptype"));

		// The review is added on the server before the list opens. The back button sets the list's
		// result, which is handed to the item by hand so that it reloads: the new review becomes
		// first and the old first moves to second.
		review(server, "1001", "lily", "又回购了");
		CommentListAtivity list = Robolectric.buildActivity(CommentListAtivity.class, more.intent).setup().get();
		list.findViewById(R.id.comment_list_btn_back).performClick();
		shadowOf(item).receiveResult(more.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		waitFor("the new review", new Callable<Boolean>() {
			public Boolean call() {
				return text(item, R.id.ping_com_1).equals("又回购了");
			}
		});
		assertEquals("推荐购买", text(item, R.id.ping_com_2));
	}

	/** Taps share and, when a sign-in dialog shows, its OK; then the share form must open. */
	private Intent share(String dialog) throws Exception {
		item.findViewById(R.id.ping_share).performClick();
		// answer presses the given button of the dialog with that message; idling then runs the
		// posted start of the share form.
		if (dialog != null)
			answer(dialog, DialogInterface.BUTTON_POSITIVE);
		shadowOf(Looper.getMainLooper()).idle();
		return started(ShareCommentActivity.class);
	}

	@Test
	public void shareSignsInToWeiboWhenNeededThenOpensTheShareForm() throws Exception {
		// sinakey "1" turns sharing on. The first share asks for Weibo authorisation, and
		// afterwards the Weibo username and token are saved as the app's username and pwd.
		prefs().edit().putString("sinakey", "1").commit();
		open("1001");
		Intent form = share("是否现在去新浪微博授权？");
		assertEquals("碎花雪纺衫 短袖", form.getStringExtra("title"));
		assertEquals(server.root() + "img/1001.jpg", form.getStringExtra("pic"));
		assertEquals(server.root() + "shopping?from=app&num_iid=1001&cid=16", form.getStringExtra("url"));
		assertEquals("sina1900000001", prefs().getString("username", ""));
		assertEquals("standin-token-1900000001", prefs().getString("pwd", ""));

		// While the authorisation is held, a share opens the form with no dialog. An expiry time
		// of 1 lies in the past, so the next share asks to bind again.
		share(null);
		RuntimeEnvironment.getApplication().getSharedPreferences("sina_weibo", 0).edit().putLong("SINA_EXPIRES_TIME", 1).commit();
		share("新浪微博授权已过期！是否重新绑定？");
	}

	@Test
	public void shareIsOffUnlessTheFlagIsOne() throws Exception {
		prefs().edit().putString("sinakey", "0").commit();
		open("1001");
		// performClick returns false when no click listener is set, so with sinakey "0" the share
		// button has none.
		assertFalse(item.findViewById(R.id.ping_share).performClick());
		assertNull(shadowOf(item).getNextStartedActivity());
	}

	@Test
	public void missingOrUnreachableReviewsKeepThePlaceholders() throws Exception {
		// Item 1003 has no reviews, so the first slot keeps the placeholder name and an empty
		// comment.
		open("1003");
		assertEquals("网友", text(item, R.id.ping_name_1));
		assertEquals("", text(item, R.id.ping_com_1));

		server.stop();
		// Reopens the same intent with the server stopped; the failure toast shows and the
		// placeholders stay.
		item = Robolectric.buildActivity(DianpingXiangqingActivity.class, item.getIntent()).setup().get();
		toast("评论加载失败！请检查你的网络连接！");
		assertEquals("网友", text(item, R.id.ping_name_1));
	}
}
