/*
 * Tests PingSearchActivity, opened with the same extras as the hub's search. open builds the
 * screen and blocks in rows until the list holds exactly the expected count. The StubServer
 * records each request, so last("dianpingsearch") gives the parameters of the newest search. The
 * tests cover a first page, pulls that reload and page via ReviewHelp.pullGoods, the not-found
 * row, a reload from a menu keyword and a row opening the item page.
 */
package com.midatia.activity;

import static com.midatia.activity.ReviewHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** 点评搜索: goods found by the keyword typed on the review hub. */
@RunWith(RobolectricTestRunner.class)
public class PingSearchActivityTest {

	private StubServer server;
	private PingSearchActivity search;
	private ListView list;

	@Before
	public void up() {
		server = StubServer.start();
		// holdTasks comes before any screen is built, so open's rows call is what runs the
		// screen's queued AsyncTasks.
		holdTasks();
	}

	@After
	public void down() {
		server.stop();
	}

	/** Opens the screen as NewPingActivity's search does. */
	private void open(String keyword, int rows) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PingSearchActivity.class)
				.putExtra("keyword", keyword).putExtra("name", "点评搜索").putExtra("shoptype", "0");
		search = Robolectric.buildActivity(PingSearchActivity.class, intent).setup().get();
		list = (ListView) search.findViewById(R.id.ping_mylist);
		// Fails after 15 s unless the adapter's count equals rows and the list has laid out at
		// least one child.
		rows(list, rows);
	}

	@Test
	public void searchShowsMatchingGoods() throws Exception {
		// 雪纺 gives a full first page of 10 rows. pullGoods below relies on 12 matches in all.
		open("雪纺", 10);
		assertEquals("点评搜索", text(search, R.id.ping_new_title));
		assertEquals("碎花雪纺衫 短袖", row(list, 0, R.id.ping_titile));
		assertEquals("￥59.00", row(list, 0, R.id.ping_num_price));
		assertEquals("雪纺", server.last("dianpingsearch").get("keyword"));
		assertEquals("0", server.last("dianpingsearch").get("shoptype"));
		// The first load asks for page 1, with the keyword and shoptype passed through from the
		// extras.
		assertEquals("1", server.last("dianpingsearch").get("pageno"));
	}

	@Test
	public void pullsReloadAndAppendPages() throws Exception {
		open("雪纺", 10);
		pullGoods(server, search, "dianpingsearch");
	}

	@Test
	public void noMatchShowsTheNotFoundRowThenACategoryReloads() throws Exception {
		// A keyword with no goods yields one row, the not-found row. It carries tv_item rather
		// than ping_titile.
		open("高跟鞋", 1);
		assertEquals("找不到商品哦亲~试试其它关键词吧！", row(list, 0, R.id.tv_item));
		// Taps category 5 of the menu, waits for grid cell 0 to read 太阳镜 and taps it, then joins
		// the load thread. The next waitFor runs the queued tasks until a goods row is laid out.
		keyword(search, 5, 0, "太阳镜");
		waitFor("the found row", new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewById(R.id.ping_titile) != null;
			}
		});
		assertEquals("偏光太阳镜", row(list, 0, R.id.ping_titile));
		assertEquals("太阳镜", server.last("dianpingsearch").get("keyword"));
	}

	/** Issue 19: the not-found row opens nothing; a pull-up then shows the goods of page 2. */
	@Test
	public void afterTheNotFoundRowAPullUpShowsNewGoods() throws Exception {
		open("高跟鞋", 1);
		// The not-found row starts nothing when tapped.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(shadowOf(search).getNextStartedActivity());
		// After DianpingActivityTest.goods is run for 高跟鞋 with 11, a pull-up leaves a single row,
		// 高跟鞋10. The not-found row is replaced rather than kept above the new goods.
		DianpingActivityTest.goods(server, "高跟鞋", 11);
		pull(search, list, false);
		waitFor("the goods row", new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewById(R.id.ping_titile) != null;
			}
		});
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("高跟鞋10", row(list, 0, R.id.ping_titile));
	}

	/** Issue 19: a page or a reload loaded off the main thread is swapped in on it. */
	@Test
	public void loadsSwapTheirRowsInOnTheMainThread() throws Exception {
		open("雪纺", 10);
		// CommentListAtivityTest.pullOnWorker is called for a pull-up and then a pull-down. The
		// list goes to 12 rows (page 2 appended) and back to 10 (page 1 reloaded).
		CommentListAtivityTest.pullOnWorker(search, list, false);
		rows(list, 12);
		CommentListAtivityTest.pullOnWorker(search, list, true);
		rows(list, 10);
	}

	@Test
	public void rowOpensTheItem() throws Exception {
		// 口红 matches one item. Its row opens the detail screen with num_iid, shop_type taken from
		// the shoptype extra, the title and the price without the ￥ sign, and no cid extra.
		open("口红", 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent item = shadowOf(search).getNextStartedActivity();
		assertEquals(DianpingXiangqingActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("1016", item.getStringExtra("num_iid"));
		assertEquals("0", item.getStringExtra("shop_type"));
		assertEquals("滋润口红", item.getStringExtra("title"));
		assertEquals("89.00", item.getStringExtra("promotion_price"));
		assertNull(item.getStringExtra("cid"));
	}
}
