package com.lantafen.bean;

import static com.lantafen.bean.BeansTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lantafen.model.CommentModel;
import com.lantafen.model.PingItemModel;
import com.lantafen.model.PingItemTowModel;
import com.lantafen.model.PingJiepaiModel;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/** The num-keyed lists (ItemConn.getComment, PingCommetConn, PingConn, PingJiepaiConn), PingItemConn and IsLikeConn. */
@RunWith(RobolectricTestRunner.class)
public class ListConnsTest {

	// two comments announced, only "1" present
	private static final String GAP = "{\"flag\":\"1\",\"num\":\"2\",\"com\":{\"1\":{\"head_img\":\"h\","
			+ "\"nickname\":\"n\",\"time\":\"t\",\"comment\":\"c\",\"uid\":\"1\"}}}";

	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void itemComments() {
		ItemConn conn = new ItemConn();
		List<CommentModel> page1 = conn.getComment(post("type", "dplist", "id", "1001", "pageno", "1"));
		assertEquals(10, page1.size());
		Store.Cmt newest = server.reviews("1001").get(0);
		assertEquals(newest.text, page1.get(0).getContext());
		assertEquals(newest.user.nickname, page1.get(0).getUser_nick());
		assertEquals(String.valueOf(newest.time), page1.get(0).getDate());
		assertEquals(2, conn.getComment(post("type", "dplist", "id", "1001", "pageno", "2")).size());
		assertTrue(conn.getComment(post("type", "dplist", "id", "1001", "pageno", "3")).isEmpty());
		// a gap keeps what was read before it
		assertEquals(1, conn.getComment(GAP).size());
		assertTrue(conn.getComment("{\"flag\":\"1\",\"num\":\"0\"}").isEmpty());
		assertTrue(conn.getComment("nope").isEmpty());
		assertTrue(conn.getComment(null).isEmpty());
	}

	@Test
	public void postComments() {
		PingCommetConn conn = new PingCommetConn();
		CommentModel[] page1 = conn.getItems(post("type", "jpdplist", "pingid", "1", "pageno", "1"));
		assertEquals(10, page1.length);
		Store.Cmt newest = server.store().post(1).cmts.get(0);
		assertEquals(newest.text, page1[0].getContext());
		assertEquals(newest.user.nickname, page1[0].getUser_nick());
		assertEquals(1, conn.getItems(post("type", "jpdplist", "pingid", "1", "pageno", "2")).length);
		assertNull(conn.getItems(post("type", "jpdplist", "pingid", "99", "pageno", "1")));
		// a gap loses the whole page
		assertNull(conn.getItems(GAP));
		assertNull(conn.getItems("nope"));
		assertNull(conn.getItems(""));
	}

	@Test
	public void goods() {
		PingConn conn = new PingConn();
		PingItemModel[] page1 = conn.getItems(post("type", "dianpingsearch", "keyword", "雪纺", "pageno", "1"));
		assertEquals(10, page1.length);
		PingItemModel g = page1[0];
		assertEquals("碎花雪纺衫 短袖", g.getTitle());
		assertEquals("12", g.getComment_num());
		assertEquals("59.00", g.getPromotion_price());
		assertEquals("B", g.getShop_type());
		assertEquals(server.root() + "img/1001.jpg", g.getPic_url());
		assertEquals(2, conn.getItems(post("type", "dianpingsearch", "keyword", "雪纺", "pageno", "2")).length);
		assertNull(conn.getItems(post("type", "dianpingsearch", "keyword", "无此物", "pageno", "1")));
		assertNull(conn.getItems("{\"flag\":\"1\",\"num\":\"1\",\"goods\":{}}"));
		assertNull(conn.getItems(null));
	}

	@Test
	public void posts() {
		PingJiepaiConn conn = new PingJiepaiConn();
		assertEquals(10, conn.getItems(post("type", "jiepai", "idtype", "0", "pageno", "1")).length);
		// page 2 holds the oldest street snap, post 1, with its eleven comments
		PingJiepaiModel[] page2 = conn.getItems(post("type", "jiepai", "idtype", "0", "pageno", "2"));
		assertEquals(1, page2.length);
		PingJiepaiModel p = page2[0];
		assertEquals("1", p.getId());
		assertEquals("碎花雪纺衫", p.getTitle());
		assertEquals(5, p.getHua());
		assertEquals(1, p.getDan());
		assertEquals("11", p.getPingNum());
		assertEquals("汤姆", p.getUsername());
		assertEquals("1", p.getUid());
		assertEquals(server.root() + "avatar/2.jpg", p.getUser1());
		assertEquals(server.root() + "avatar/1.jpg", p.getUser2());
		assertEquals("", p.getUser3());
		assertNull(conn.getItems(post("type", "jiepai", "idtype", "0", "tag", "无此标签", "pageno", "1")));
		// dan must be a number
		String bad = post("type", "jiepai", "idtype", "0", "pageno", "2").replace("\"dan\":1", "\"dan\":\"x\"");
		assertNull(conn.getItems(bad));
		assertNull(conn.getItems(null));
	}

	@Test
	public void itemTopReviews() {
		PingItemConn conn = new PingItemConn();
		PingItemTowModel top = conn.getItems(post("type", "dpxq", "num_iid", "1001"));
		assertEquals("杰克", top.getName1());
		assertEquals("推荐购买", top.getPing1());
		assertEquals("null", top.getImg1());
		assertEquals(server.root() + "avatar/2.jpg", top.getImg2());
		assertEquals("夏天穿正好", top.getPing3());
		assertNull(conn.getItems(post("type", "dpxq", "num_iid", "9")).getName1());
		// a missing slot leaves the later ones unset
		PingItemTowModel part = conn.getItems("{\"flag\":\"1\",\"user_img_1\":\"a\"}");
		assertEquals("a", part.getImg1());
		assertNull(part.getImg2());
		assertNull(conn.getItems(""));
	}

	@Test
	public void isLike() {
		IsLikeConn conn = new IsLikeConn();
		assertEquals("1", conn.getIsLike(post("type", "songhua", "username", "tom", "typeping", "1", "pingid", "1")));
		assertEquals(6, server.store().post(1).hua);
		// lily has no points left to vote with
		assertEquals("0", conn.getIsLike(post("type", "songhua", "username", "lily", "typeping", "1", "pingid", "1")));
		assertEquals(6, server.store().post(1).hua);
		assertNull(conn.getIsLike("{}"));
		assertEquals("3", conn.getIsLike(null));
		assertEquals("3", conn.getIsLike(""));
	}
}
