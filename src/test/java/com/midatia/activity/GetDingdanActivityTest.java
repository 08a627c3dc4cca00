/*
 * Tests for the order picker screen against the stub server. open logs in through
 * ShareActivityTest.login and builds the activity. It then polls until either a toast has appeared
 * or the list has an adapter, because the order reply arrives asynchronously and can end in either
 * state. row joins a row's seven texts with "|", so a whole row can be compared as one string.
 * Separate tests cover three users' data formats, a refused password and an unreachable server.
 */
package com.midatia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** GetDingdanActivity (请选择订单), started by DianpingsaidanActivity and UCenterActivity with no extras. */
@RunWith(RobolectricTestRunner.class)
public class GetDingdanActivityTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the screen as name/pwd and waits for the reply's list (or toast). */
	private GetDingdanActivity open(String name, String pwd) throws Exception {
		ShareActivityTest.login(name, pwd);
		final GetDingdanActivity a = Robolectric.buildActivity(GetDingdanActivity.class).setup().get();
		Screens.waitUntil("the orders", new Callable<Boolean>() {
			public Boolean call() {
				// Checking for a toast as well as the adapter lets the wait end on failure replies
				// too, which set no adapter or only a placeholder.
				return ShadowToast.shownToastCount() > 0 || list(a).getAdapter() != null;
			}
		});
		return a;
	}

	private static ListView list(GetDingdanActivity a) {
		return (ListView) a.findViewById(R.id.ping_mylist);
	}

	/** A row's texts: number, shop, title, price, count, date, state. */
	private static String row(GetDingdanActivity a, int i) {
		// Passing a null convertView makes the adapter inflate a new row instead of reusing one.
		View v = list(a).getAdapter().getView(i, null, list(a));
		int[] ids = { R.id.order_num, R.id.order_shop_name, R.id.order_item_title, R.id.order_item_price,
				R.id.order_deal_num, R.id.order_deal_date, R.id.order_state };
		StringBuilder b = new StringBuilder();
		for (int id : ids)
			b.append(b.length() > 0 ? "|" : "").append(((TextView) v.findViewById(id)).getText());
		return b.toString();
	}

	@Test
	public void listsOrdersAndOpensShowOffOfTheTappedOne() throws Exception {
		GetDingdanActivity a = open("tom", "123456");
		// The typed password reaches the server as the pwd parameter of the last selectorder
		// request.
		assertEquals("123456", server.last("selectorder").get("pwd"));
		assertEquals(2, list(a).getAdapter().getCount());
		assertEquals("  订单编号：T1002|数码旗舰店|智能手机 双卡|￥1,234.5|数量：2|2013-12-05 09:30|等待买家确认收货", row(a, 1));
		// The click goes to position 0 with a null view, so the handler must rely on the position
		// and not on the view.
		list(a).performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Share2Activity.class.getName(), next.getComponent().getClassName());
		// The extras are joined in a fixed order, so one comparison checks all eight of them.
		assertEquals("T1001|雪纺小铺|碎花雪纺衫 短袖|59|1|2013-12-01 12:00|1|1001",
				next.getStringExtra("dealid") + "|" + next.getStringExtra("shopname") + "|" + next.getStringExtra("title")
						+ "|" + next.getStringExtra("deal_price") + "|" + next.getStringExtra("comm_num") + "|"
						+ next.getStringExtra("deal_time") + "|" + next.getStringExtra("uid") + "|" + next.getStringExtra("num_iid"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void shopTypesOneAndTwoShowTheirOwnFieldsAndStates() throws Exception {
		// 1: status 1 and 0 name the state, any other keeps bargainState
		GetDingdanActivity a = open("lily", "654321");
		assertEquals("  订单编号：L2001|美妆专营店|滋润口红|￥89|数量：1|2013-12-02 15:20|交易成功", row(a, 0));
		assertTrue(row(a, 1).endsWith("|订单异常"));
		assertTrue(row(a, 2).endsWith("|卖家已发货"));
		// For shop type 1, the price extra comes out as 120 and num_iid is absent, unlike in tom's
		// orders.
		list(a).performItemClick(null, 2, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("L2003|120", next.getStringExtra("dealid") + "|" + next.getStringExtra("deal_price"));
		assertNull(next.getStringExtra("num_iid"));
		// 2: status 3 is 订单无效
		a = open("jack", "abcdef");
		assertEquals("  订单编号：J3001|眼镜店|偏光太阳镜|￥120|数量：1|2013-12-03 18:45|订单无效", row(a, 0));
	}

	@Test
	public void refusedUserSeesNoOrdersRow() throws Exception {
		GetDingdanActivity a = open("tom", "wrong");
		assertEquals("无订单存在", ShadowToast.getTextOfLatestToast());
		// A refused user still gets exactly one row, a placeholder message instead of an order.
		assertEquals(1, list(a).getAdapter().getCount());
		View v = list(a).getAdapter().getView(0, null, list(a));
		assertEquals("你没有可以晒单的商品，赶快去淘一下吧~", ((TextView) v.findViewById(R.id.tv_item)).getText().toString());
		// Tapping the placeholder row must start nothing and leave the screen open.
		list(a).performItemClick(v, 0, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	@Test
	public void noServerReplyIsToldAndListStaysEmpty() throws Exception {
		// Port 1 on loopback refuses connections, so the request gets no reply at all.
		System.setProperty("fnuo.server", "http://127.0.0.1:1/");
		GetDingdanActivity a = open("tom", "123456");
		assertEquals("服务器无返回，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertNull(list(a).getAdapter());
	}
}
