package com.midatia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowAlertDialog;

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
		ReviewHelp.holdTasks();
	}

	@After
	public void down() {
		server.stop();
	}

	/** Opens the item as a row of DianpingActivity does, and waits for its reviews. */
	private void open(String numIid) throws Exception {
		Store.Good g = server.store().goods.get(numIid);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DianpingXiangqingActivity.class)
				.putExtra("num_iid", g.numIid).putExtra("shop_type", "0").putExtra("cid", g.cid)
				.putExtra("title", g.title).putExtra("pic_url", server.root() + "img/" + g.numIid + ".jpg")
				.putExtra("promotion_price", g.price).putExtra("like_num", String.valueOf(g.likeNum))
				.putExtra("comment_num", String.valueOf(g.reviews.size())).putExtra("intro", g.intro)
				.putExtra("comment", g.comment);
		item = Robolectric.buildActivity(DianpingXiangqingActivity.class, intent).setup().get();
		ReviewHelp.waitFor("the reviews", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf((View) item.findViewById(R.id.btn_register_go)).getOnClickListener() != null;
			}
		});
	}

	private AlertDialog dialog(String message) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		return d;
	}

	private Intent started(Class<?> screen) {
		Intent next = shadowOf(item).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void showsTheItemWithItsTopThreeReviews() throws Exception {
		open("1001");
		assertEquals("碎花雪纺衫 短袖", ReviewHelp.text(item, R.id.ping_titile));
		assertEquals("￥59.00", ReviewHelp.text(item, R.id.ping_num_price));
		assertEquals("面料轻薄，值得买", ReviewHelp.text(item, R.id.xiangqing_comment));
		assertEquals("夏季新款碎花", ReviewHelp.text(item, R.id.ping_intro));
		assertEquals("12", ReviewHelp.text(item, R.id.ping_num_ping));
		assertEquals("杰克", ReviewHelp.text(item, R.id.ping_name_1));
		assertEquals("推荐购买", ReviewHelp.text(item, R.id.ping_com_1));
		assertEquals("莉莉", ReviewHelp.text(item, R.id.ping_name_2));
		assertEquals("有点透，要穿打底", ReviewHelp.text(item, R.id.ping_com_2));
		assertEquals("汤姆", ReviewHelp.text(item, R.id.ping_name_3));
		assertEquals("夏天穿正好", ReviewHelp.text(item, R.id.ping_com_3));
		assertEquals("1001", server.last("dpxq").get("num_iid"));
		assertEquals("0", server.last("dpxq").get("shoptype"));
		ReviewHelp.waitFor("the picture", new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) item.findViewById(R.id.ping_img_item)).getDrawable() != null;
			}
		});
	}

	@Test
	public void buyOpensTheTaobaoSearchForTheItem() throws Exception {
		ReviewHelp.prefs().edit().putString("toppid", "13406079").commit();
		open("1001");
		item.findViewById(R.id.btn_register_go).performClick();
		Intent buy = started(AdvertActivity.class);
		assertEquals("http://r.m.taobao.com/s?p=mm_13406079_4062433_13260458&q=碎花雪纺衫 短袖", buy.getStringExtra("url"));
		assertEquals("商品详情", buy.getStringExtra("title"));
	}

	@Test
	public void commentsOpenTheListAndItsReturnReloads() throws Exception {
		open("1001");
		item.findViewById(R.id.btn_ping_go).performClick();
		ShadowActivity.IntentForResult more = shadowOf(item).getNextStartedActivityForResult();
		assertEquals(CommentListAtivity.class.getName(), more.intent.getComponent().getClassName());
		assertEquals(1, more.requestCode);
		assertEquals("1001", more.intent.getStringExtra("num_iid"));
		assertEquals("0", more.intent.getStringExtra("shoptype"));

		Store.Cmt c = new Store.Cmt();
		c.user = server.user("lily");
		c.text = "又回购了";
		c.time = System.currentTimeMillis() / 1000;
		server.store().goods.get("1001").reviews.add(0, c);
		CommentListAtivity list = Robolectric.buildActivity(CommentListAtivity.class, more.intent).setup().get();
		list.findViewById(R.id.comment_list_btn_back).performClick();
		shadowOf(item).receiveResult(more.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		ReviewHelp.waitFor("the new review", new Callable<Boolean>() {
			public Boolean call() {
				return ReviewHelp.text(item, R.id.ping_com_1).equals("又回购了");
			}
		});
		assertEquals("莉莉", ReviewHelp.text(item, R.id.ping_name_1));
		assertEquals("推荐购买", ReviewHelp.text(item, R.id.ping_com_2));
	}

	@Test
	public void shareSignsInToWeiboFirstThenOpensTheShareForm() throws Exception {
		ReviewHelp.prefs().edit().putString("sinakey", "1").commit();
		open("1001");
		item.findViewById(R.id.ping_share).performClick();
		dialog("是否现在去新浪微博授权？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent share = started(ShareCommentActivity.class);
		assertEquals("碎花雪纺衫 短袖", share.getStringExtra("title"));
		assertEquals(server.root() + "img/1001.jpg", share.getStringExtra("pic"));
		assertEquals(server.root() + "shopping?from=app&num_iid=1001&cid=16", share.getStringExtra("url"));
		assertEquals("sina1900000001", ReviewHelp.prefs().getString("username", ""));
		assertEquals("standin-token-1900000001", ReviewHelp.prefs().getString("pwd", ""));

		item.findViewById(R.id.ping_share).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		started(ShareCommentActivity.class);

		RuntimeEnvironment.getApplication().getSharedPreferences("sina_weibo", 0).edit().putLong("SINA_EXPIRES_TIME", 1).commit();
		item.findViewById(R.id.ping_share).performClick();
		dialog("新浪微博授权已过期！是否重新绑定？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		started(ShareCommentActivity.class);
	}

	@Test
	public void shareIsOffUnlessTheFlagIsOne() throws Exception {
		ReviewHelp.prefs().edit().putString("sinakey", "0").commit();
		open("1001");
		assertFalse(item.findViewById(R.id.ping_share).performClick());
		assertNull(shadowOf(item).getNextStartedActivity());
	}

	@Test
	public void missingOrUnreachableReviewsKeepThePlaceholders() throws Exception {
		open("1003");
		assertEquals("网友", ReviewHelp.text(item, R.id.ping_name_1));
		assertEquals("", ReviewHelp.text(item, R.id.ping_com_1));
		assertNotNull(server.last("dpxq"));

		server.stop();
		Intent intent = new Intent(item.getIntent());
		item = Robolectric.buildActivity(DianpingXiangqingActivity.class, intent).setup().get();
		ReviewHelp.toast("评论加载失败！请检查你的网络连接！");
		assertEquals("网友", ReviewHelp.text(item, R.id.ping_name_1));
	}
}
