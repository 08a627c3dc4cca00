package com.lantafen.bean;

import static com.lantafen.bean.BeansTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lantafen.model.OrderMedel;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** OrderConn: the three shop types' field names and status texts, and its null/empty answers. */
@RunWith(RobolectricTestRunner.class)
public class OrderConnTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static List<OrderMedel> orders(String username, String pwd) {
		return new OrderConn().getOrderList(post("type", "selectorder", "username", username, "pwd", pwd));
	}

	/** One order of the given shop type with the given extra fields. */
	private static List<OrderMedel> one(int shoptype, String fields) {
		return new OrderConn().getOrderList("{\"flag\":\"1\",\"ordernum\":1,\"shoptype\":" + shoptype
				+ ",\"orderlist\":[{\"id\":\"i\",\"number\":\"1\",\"price\":1,\"time\":\"t\",\"mall\":\"m\","
				+ "\"item_title\":\"x\",\"dealId\":\"d\",\"commNum\":\"1\",\"careAmount\":1,\"chargeTime\":\"t\","
				+ "\"shopName\":\"s\",\"commName\":\"c\"," + fields + "}]}");
	}

	@Test
	public void taobaoOrders() {
		List<OrderMedel> l = orders("tom", "123456");
		assertEquals(2, l.size());
		OrderMedel o = l.get(0);
		assertEquals("T1001", o.getDealid());
		assertEquals("59", o.getDeal_price());
		assertEquals("雪纺小铺", o.getShopname());
		assertEquals("碎花雪纺衫 短袖", o.getTitle());
		assertEquals("交易成功", o.getStatus());
		assertEquals("1", o.getUid());
		assertEquals("1001", o.getNum_iid());
		assertEquals("1,234.5", l.get(1).getDeal_price());
		assertEquals("等待买家确认收货", l.get(1).getStatus());
	}

	@Test
	public void mallOrders() {
		List<OrderMedel> l = orders("lily", "654321");
		assertEquals(3, l.size());
		assertEquals("L2001", l.get(0).getDealid());
		assertEquals("3", l.get(1).getComm_num());
		assertEquals("174", l.get(1).getDeal_price());
		assertEquals("交易成功", l.get(0).getStatus());
		assertEquals("订单异常", l.get(1).getStatus());
		// another code keeps bargainState; "null" skips the mapping
		assertEquals("已发货", one(1, "\"bargainState\":\"已发货\",\"status\":\"2\"").get(0).getStatus());
		assertEquals("null", one(1, "\"bargainState\":\"null\",\"status\":\"x\"").get(0).getStatus());
	}

	@Test
	public void otherOrders() {
		List<OrderMedel> l = orders("jack", "abcdef");
		assertEquals(1, l.size());
		assertEquals("J3001", l.get(0).getDealid());
		assertEquals("眼镜店", l.get(0).getShopname());
		assertEquals("120", l.get(0).getDeal_price());
		assertEquals("订单无效", l.get(0).getStatus());
		assertEquals("订单异常", one(2, "\"status\":\"0\"").get(0).getStatus());
		assertNull(one(2, "\"status\":\"2\"").get(0).getStatus());
		assertNull(one(2, "\"status\":\"null\"").get(0).getStatus());
	}

	@Test
	public void errors() {
		// refused login: flag "0", an empty list
		assertTrue(orders("tom", "bad").isEmpty());
		assertTrue(new OrderConn().getOrderList("{\"flag\":\"1\",\"ordernum\":0,\"shoptype\":0}").isEmpty());
		assertTrue(one(7, "\"status\":\"1\"").isEmpty());
		// a non-numeric status or a count past the list loses everything
		assertNull(one(2, "\"status\":\"x\""));
		assertNull(new OrderConn().getOrderList("{\"flag\":\"1\",\"ordernum\":2,\"shoptype\":2,\"orderlist\":[]}"));
		assertNull(new OrderConn().getOrderList("{\"flag\":\"1\"}"));
		assertNull(new OrderConn().getOrderList("]"));
		assertNull(new OrderConn().getOrderList(""));
		assertNull(new OrderConn().getOrderList(null));
	}
}
