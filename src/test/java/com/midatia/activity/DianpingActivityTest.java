/*
 * Opens DianpingActivity against a StubServer and checks its goods list for the default keyword,
 * pull-down reload and pull-up paging, the slide-out category menu, the not-found row and opening
 * an item. The menu is followed through the RelativeLayout left margins of the content panel
 * (layout_left) and the menu panel (layout_right). Closed means the content sits at 0 and the menu
 * starts at the screen's right edge; open means both have moved left by the menu's width. goods
 * adds numbered goods to the stub's store, so paging can be tried on a keyword that had none.
 */
package com.midatia.activity;

import static com.midatia.activity.ReviewHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/** 淘点评: goods by keyword, page by page, with the slide-out category menu. */
@RunWith(RobolectricTestRunner.class)
public class DianpingActivityTest {

	private StubServer server;
	private DianpingActivity ping;
	private ListView list;

	@Before
	public void up() throws Exception {
		server = StubServer.start();
		holdTasks();
		// Every test starts on the first keyword's list, with ten rows loaded.
		ping = Robolectric.buildActivity(DianpingActivity.class).setup().get();
		list = (ListView) ping.findViewById(R.id.ping_mylist);
		rows(list, 10);
	}

	@After
	public void down() {
		server.stop();
	}

	private int margin(int id) {
		// The cast expects both panels to sit in a RelativeLayout.
		return ((RelativeLayout.LayoutParams) ping.findViewById(id).getLayoutParams()).leftMargin;
	}

	/** Waits until the menu panel is out of sight, or fully in with the content pushed aside by its width. */
	private void menu(final boolean open) throws Exception {
		final View menu = ping.findViewById(R.id.layout_right);
		final int screen = ping.findViewById(android.R.id.content).getWidth();
		waitFor(open ? "menu open" : "menu closed", new Callable<Boolean>() {
			public Boolean call() {
				if (!open)
					return margin(R.id.layout_left) == 0 && margin(R.id.layout_right) == screen;
				// With a 480 px screen and a 300 px menu, open means a content margin of -300 and
				// a menu margin of 180.
				return menu.getWidth() > 0 && margin(R.id.layout_left) == -menu.getWidth()
						&& margin(R.id.layout_right) + menu.getWidth() == screen;
			}
		});
	}

	/** Opens the menu with its button and picks a keyword, which closes it. */
	private void pick(int tag, int key, String word) throws Exception {
		// The menu button is worked through drag rather than performClick.
		drag(ping.findViewById(R.id.iv_caidan), 10, 10, 0, 0);
		menu(true);
		// Picking by category and key index also closes the menu, which the next wait checks.
		keyword(ping, tag, key, word);
		menu(false);
	}

	@Test
	public void opensWithGoodsOfTheFirstKeyword() {
		assertEquals("淘点评", text(ping, R.id.ping_new_title));
		assertEquals("碎花雪纺衫 短袖", row(list, 0, R.id.ping_titile));
		assertEquals("￥59.00", row(list, 0, R.id.ping_num_price));
		assertEquals("商品来自：天猫", row(list, 0, R.id.ping_comment));
		assertEquals("12", row(list, 0, R.id.ping_num_ping));
		assertEquals("商品来自：淘宝", row(list, 1, R.id.ping_comment));
		// The first load asks for the default keyword, shop type 0 and page 1.
		assertEquals("女雪纺衫", server.last("dianping").get("keyword"));
		assertEquals("0", server.last("dianping").get("shoptype"));
		assertEquals("1", server.last("dianping").get("pageno"));
	}

	@Test
	public void pullsReloadAndAppendPages() throws Exception {
		// pullGoods runs the shared reload and paging checks against the "dianping" requests.
		pullGoods(server, ping, "dianping");
	}

	@Test
	public void menuKeywordReloadsTheList() throws Exception {
		pick(1, 0, "T恤");
		rows(list, 1);
		assertEquals("纯棉T恤 圆领", row(list, 0, R.id.ping_titile));
		assertEquals("男T恤", server.last("dianping").get("keyword"));
		assertEquals("1", server.last("dianping").get("pageno"));

		drag(ping.findViewById(R.id.iv_caidan), 10, 10, 0, 0);
		menu(true);
		// A horizontal drag on the content area also closes the open menu.
		drag(ping.findViewById(R.id.mylaout), 20, 100, 90, 0);
		menu(false);
	}

	@Test
	public void keywordWithoutGoodsShowsTheNotFoundRow() throws Exception {
		pick(5, 1, "耳环");
		waitFor("the not-found row", new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewById(R.id.tv_item) != null;
			}
		});
		// The not-found row is the adapter's only item.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("找不到商品哦亲~点击右上角选择其他分类试试吧！", row(list, 0, R.id.tv_item));
		assertEquals("耳环", server.last("dianping").get("keyword"));
	}

	/** n goods called word0, word1, ... at the stand-in. */
	static void goods(StubServer server, String word, int n) {
		for (int i = 0; i < n; i++) {
			Store.Good g = new Store.Good();
			// numIids run "900", "901", and so on, so i = 10 gives "9010" and title word10.
			g.numIid = "90" + i;
			g.title = g.keywords = word + i;
			// The remaining fields are empty strings, not null.
			g.cid = g.shopType = g.price = g.intro = g.comment = "";
			server.store().goods.put(g.numIid, g);
		}
	}

	/** Issue 19: the not-found row opens nothing; a pull-up then shows the goods of page 2. */
	@Test
	public void afterTheNotFoundRowAPullUpShowsNewGoods() throws Exception {
		pick(5, 1, "耳环");
		waitFor("the not-found row", new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewById(R.id.tv_item) != null;
			}
		});
		// Clicking the not-found row starts no activity.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(shadowOf(ping).getNextStartedActivity());
		goods(server, "耳环", 11);
		pull(ping, list, false);
		waitFor("the goods row", new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewById(R.id.ping_titile) != null;
			}
		});
		// The first page showed ten rows, so of the 11 new goods page 2 holds only 耳环10, which
		// replaces the not-found row instead of being added to it.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("耳环10", row(list, 0, R.id.ping_titile));
	}

	/** Issue 19: a page or a reload loaded off the main thread is swapped in on it. */
	@Test
	public void loadsSwapTheirRowsInOnTheMainThread() throws Exception {
		CommentListAtivityTest.pullOnWorker(ping, list, false);
		// The same main-thread count check as in CommentListAtivityTest, run on this list.
		rows(list, 12);
		CommentListAtivityTest.pullOnWorker(ping, list, true);
		rows(list, 10);
	}

	@Test
	public void rowOpensTheItem() {
		// The second row is position 1; its intent carries that good's fields, with pic_url under
		// the stub's root.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent item = shadowOf(ping).getNextStartedActivity();
		assertEquals(DianpingXiangqingActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("1002", item.getStringExtra("num_iid"));
		assertEquals("0", item.getStringExtra("shop_type"));
		assertEquals("16", item.getStringExtra("cid"));
		assertEquals("白色雪纺衫 荷叶边", item.getStringExtra("title"));
		assertEquals(server.root() + "img/1002.jpg", item.getStringExtra("pic_url"));
		assertEquals("45.00", item.getStringExtra("promotion_price"));
		assertEquals("1", item.getStringExtra("comment_num"));
		assertEquals("做工不错", item.getStringExtra("comment"));
	}
}
