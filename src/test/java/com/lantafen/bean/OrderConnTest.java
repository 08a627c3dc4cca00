package com.lantafen.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lantafen.model.OrderMedel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OrderConn: the three shop types' field names and status texts, and its null/empty answers. */
@RunWith(RobolectricTestRunner.class)
public class OrderConnTest {

	/** One order of the given shop type with the given extra fields. */
	private static List<OrderMedel> one(int shoptype, String fields) {
		// fields are appended after the common fields, so they must be JSON members with no
		// leading comma.
		return new OrderConn().getOrderList("{\"flag\":\"1\",\"ordernum\":1,\"shoptype\":" + shoptype
				+ ",\"orderlist\":[{\"id\":\"i\",\"number\":\"1\",\"price\":1,\"time\":\"t\",\"mall\":\"m\","
				+ "\"item_title\":\"x\",\"dealId\":\"d\",\"commNum\":\"1\",\"careAmount\":1,\"chargeTime\":\"t\","
				+ "\"shopName\":\"s\",\"commName\":\"c\"," + fields + "}]}");
	}

	@Test
	public void mallStatusCodes() {
		// another code keeps bargainState; "null" in either skips the mapping
		assertEquals("已发货", one(1, "\"bargainState\":\"已发货\",\"status\":\"2\"").get(0).getStatus());
		// A literal "null" is kept as the text "null".
		assertEquals("null", one(1, "\"bargainState\":\"null\",\"status\":\"x\"").get(0).getStatus());
		assertEquals("已发货", one(1, "\"bargainState\":\"已发货\",\"status\":\"null\"").get(0).getStatus());
	}

	@Test
	public void otherStatusCodes() {
		assertEquals("订单异常", one(2, "\"status\":\"0\"").get(0).getStatus());
		// For shop type 2, status 2 has no text.
		assertNull(one(2, "\"status\":\"2\"").get(0).getStatus());
		assertNull(one(2, "\"status\":\"null\"").get(0).getStatus());
	}

	@Test
	public void errors() {
		// refused login: flag "0", an empty list
		assertTrue(new OrderConn().getOrderList("{\"flag\":\"0\",\"ordernum\":0,\"shoptype\":0}").isEmpty());
		assertTrue(new OrderConn().getOrderList("{\"flag\":\"1\",\"ordernum\":0,\"shoptype\":0}").isEmpty());
		// An unknown shop type yields no orders, but not null.
		assertTrue(one(7, "\"status\":\"1\"").isEmpty());
		// a non-numeric status or a count past the list loses everything
		assertNull(one(2, "\"status\":\"x\""));
		// ordernum 2 with an empty list reads past its end.
		assertNull(new OrderConn().getOrderList("{\"flag\":\"1\",\"ordernum\":2,\"shoptype\":2,\"orderlist\":[]}"));
		assertNull(new OrderConn().getOrderList("{\"flag\":\"1\"}"));
		assertNull(new OrderConn().getOrderList("]"));
		assertNull(new OrderConn().getOrderList(""));
		assertNull(new OrderConn().getOrderList(null));
	}
}
