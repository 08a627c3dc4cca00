package com.midatia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;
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
		ReviewHelp.holdTasks();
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
		ReviewHelp.rows(list, rows);
	}

	@Test
	public void searchShowsMatchingGoods() throws Exception {
		open("雪纺", 10);
		assertEquals("点评搜索", ReviewHelp.text(search, R.id.ping_new_title));
		assertEquals("碎花雪纺衫 短袖", ReviewHelp.row(list, 0, R.id.ping_titile));
		assertEquals("￥59.00", ReviewHelp.row(list, 0, R.id.ping_num_price));
		assertEquals("商品来自：天猫", ReviewHelp.row(list, 0, R.id.ping_comment));
		assertEquals("dianpingsearch", server.last("dianpingsearch").get("type"));
		assertEquals("雪纺", server.last("dianpingsearch").get("keyword"));
		assertEquals("0", server.last("dianpingsearch").get("shoptype"));
		assertEquals("1", server.last("dianpingsearch").get("pageno"));
	}

	@Test
	public void pullsReloadAndAppendPages() throws Exception {
		open("雪纺", 10);
		View pull = search.findViewById(R.id.main_pull_refresh_view);
		server.store().goods.get("1001").title = "碎花雪纺衫 新款";
		ReviewHelp.pull(pull, 400);
		ReviewHelp.waitFor("page 1 again", new Callable<Boolean>() {
			public Boolean call() {
				return ReviewHelp.row(list, 0, R.id.ping_titile).equals("碎花雪纺衫 新款");
			}
		});
		assertEquals("1", server.last("dianpingsearch").get("pageno"));

		ReviewHelp.scroll(list, true);
		ReviewHelp.pull(pull, -400);
		ReviewHelp.rows(list, 12);
		assertEquals("2", server.last("dianpingsearch").get("pageno"));
		assertEquals("雪纺衫 刺绣", ReviewHelp.row(list, 11, R.id.ping_titile));

		ReviewHelp.scroll(list, true);
		ReviewHelp.pull(pull, -400);
		ReviewHelp.toast("没有更多了哦亲~");
		assertEquals("3", server.last("dianpingsearch").get("pageno"));
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void noMatchShowsTheNotFoundRowThenACategoryReloads() throws Exception {
		open("高跟鞋", 1);
		assertEquals("找不到商品哦亲~试试其它关键词吧！", ReviewHelp.row(list, 0, R.id.tv_item));

		((ListView) search.findViewById(R.id.shop_tb_tag_list)).getChildAt(5).performClick();
		final GridView keys = (GridView) search.findViewById(R.id.shop_tb_key_grid);
		ReviewHelp.waitFor("the other keywords", new Callable<Boolean>() {
			public Boolean call() {
				View cell = keys.getChildAt(0);
				return cell != null && "太阳镜".equals(((TextView) cell.findViewById(R.id.shop_keyword_text)).getText().toString());
			}
		});
		Set<Thread> before = ReviewHelp.threads();
		keys.performItemClick(keys.getChildAt(0), 0, 0);
		ReviewHelp.join(before);
		ReviewHelp.waitFor("the found row", new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewById(R.id.ping_titile) != null;
			}
		});
		assertEquals("偏光太阳镜", ReviewHelp.row(list, 0, R.id.ping_titile));
		assertEquals("太阳镜", server.last("dianpingsearch").get("keyword"));
		assertEquals("0", server.last("dianpingsearch").get("shoptype"));
	}

	@Test
	public void rowOpensTheItem() throws Exception {
		open("口红", 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent item = shadowOf(search).getNextStartedActivity();
		assertEquals(DianpingXiangqingActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("1016", item.getStringExtra("num_iid"));
		assertEquals("0", item.getStringExtra("shop_type"));
		assertEquals("滋润口红", item.getStringExtra("title"));
		assertEquals("89.00", item.getStringExtra("promotion_price"));
		assertEquals("不易脱色", item.getStringExtra("intro"));
		assertNull(item.getStringExtra("cid"));
	}
}
