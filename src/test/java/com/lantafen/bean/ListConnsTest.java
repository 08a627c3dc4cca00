/*
 * Feeds hand-written bodies and stub-server answers to list parsers and checks how each handles a
 * count that promises more entries than the body holds, a non-numeric value, and null, empty or
 * non-JSON input. ItemConn.getComment keeps the entries read before a gap, the Ping list parsers
 * drop the whole page and return null, and PingItemConn stops filling at the first missing
 * reviewer slot. A StubServer is started before each test and stopped after it; the reviews test
 * reads its bodies from it.
 */
package com.lantafen.bean;

import static com.lantafen.bean.BeansTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lantafen.model.PingItemModel;
import com.lantafen.model.PingItemTowModel;
import com.lantafen.model.PingJiepaiModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The num-keyed lists (ItemConn.getComment, PingCommetConn, PingConn, PingJiepaiConn), PingItemConn, IsLikeConn and ItemConn.getItem. */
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
	public void itemCommentsKeepWhatCameBeforeAGap() {
		ItemConn conn = new ItemConn();
		// GAP announces two comments but holds only "1", so the one row read before the gap is
		// returned.
		assertEquals(1, conn.getComment(GAP).size());
		// A count of 0, a non-JSON body and null all give an empty list rather than null.
		assertTrue(conn.getComment("{\"flag\":\"1\",\"num\":\"0\"}").isEmpty());
		assertTrue(conn.getComment("nope").isEmpty());
		assertTrue(conn.getComment(null).isEmpty());
	}

	@Test
	public void postCommentsLoseThePageAtAGap() {
		PingCommetConn conn = new PingCommetConn();
		assertNull(conn.getItems(GAP));
		assertNull(conn.getItems("nope"));
		assertNull(conn.getItems(""));
	}

	@Test
	public void goodsLoseThePageAtAMissingEntry() {
		PingConn conn = new PingConn();
		// One good announced and none present is enough to lose the page.
		assertNull(conn.getItems("{\"flag\":\"1\",\"num\":\"1\",\"goods\":{}}"));
		assertNull(conn.getItems(null));
	}

	@Test
	public void postsNeedNumericVotes() {
		PingJiepaiConn conn = new PingJiepaiConn();
		// DAN is replaced below with a bare number or a quoted string; hua is a quoted "2" and
		// still reads as the int 2.
		String post = "{\"flag\":\"1\",\"num\":1,\"goods\":{\"1\":{\"id\":\"1\",\"address\":\"\",\"comment\":\"c\","
				+ "\"dan\":DAN,\"hua\":\"2\",\"pic\":\"\",\"price\":\"\",\"tag\":\"\",\"time\":\"\",\"title\":\"\","
				+ "\"type\":\"0\",\"uid\":\"1\",\"userimg\":\"\",\"username\":\"\",\"pingnum\":\"0\",\"user1\":\"\","
				+ "\"user2\":\"\",\"user3\":\"\"}}}";
		PingJiepaiModel p = conn.getItems(post.replace("DAN", "1"))[0];
		assertEquals(1, p.getDan());
		assertEquals(2, p.getHua());
		assertNull(conn.getItems(post.replace("DAN", "\"x\"")));
		assertNull(conn.getItems(null));
	}

	@Test
	public void itemTopReviews() {
		PingItemConn conn = new PingItemConn();
		PingItemTowModel top = conn.getItems(post("type", "dpxq", "num_iid", "1001"));
		assertEquals("杰克", top.getName1());
		assertEquals("推荐购买", top.getPing1());
		// The first reviewer has no image, which reads back as the four-letter text "null", not a
		// null reference.
		assertEquals("null", top.getImg1());
		assertEquals(server.root() + "avatar/2.jpg", top.getImg2());
		assertEquals("夏天穿正好", top.getPing3());
		// An unknown item gives a model with no names, not null.
		assertNull(conn.getItems(post("type", "dpxq", "num_iid", "9")).getName1());
		// a missing slot leaves the later ones unset
		PingItemTowModel part = conn.getItems("{\"flag\":\"1\",\"user_img_1\":\"a\"}");
		assertEquals("a", part.getImg1());
		assertNull(part.getImg2());
		assertNull(conn.getItems(""));
	}

	@Test
	public void isLikeWithoutAFlag() {
		IsLikeConn conn = new IsLikeConn();
		// JSON without a flag gives null, while null or empty input gives "3".
		assertNull(conn.getIsLike("{}"));
		assertEquals("3", conn.getIsLike(null));
		assertEquals("3", conn.getIsLike(""));
	}

	@Test
	public void bodiesThatAreNotJson() {
		assertNull(new IsLikeConn().getIsLike("<html>"));
		assertNull(new PingItemConn().getItems("<html>").getName1());
		// getItem still returns an object for a body that is not JSON.
		assertNotNull(new ItemConn().getItem("<html>"));
	}
}
