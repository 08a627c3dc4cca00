package com.midatia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		ReviewHelp.holdTasks();
		ping = Robolectric.buildActivity(DianpingActivity.class).setup().get();
		list = (ListView) ping.findViewById(R.id.ping_mylist);
		ReviewHelp.rows(list, 10);
	}

	@After
	public void down() {
		server.stop();
	}

	private int margin(int id) {
		return ((RelativeLayout.LayoutParams) ping.findViewById(id).getLayoutParams()).leftMargin;
	}

	/** Waits until the menu panel is out of sight, or fully in with the content pushed aside by its width. */
	private void menu(final boolean open) throws Exception {
		final View menu = ping.findViewById(R.id.layout_right);
		final int screen = ping.findViewById(android.R.id.content).getWidth();
		ReviewHelp.waitFor(open ? "menu open" : "menu closed", new Callable<Boolean>() {
			public Boolean call() {
				if (!open)
					return margin(R.id.layout_left) == 0 && margin(R.id.layout_right) == screen;
				return menu.getWidth() > 0 && margin(R.id.layout_left) == -menu.getWidth()
						&& margin(R.id.layout_right) + menu.getWidth() == screen;
			}
		});
	}

	/** Opens the menu with its button, taps the category, then its keyword at that place once the grid shows it. */
	private void pick(int tag, final int key, final String word) throws Exception {
		ReviewHelp.drag(ping.findViewById(R.id.iv_caidan), 10, 10, 0, 0);
		menu(true);
		ListView tags = (ListView) ping.findViewById(R.id.shop_tb_tag_list);
		tags.getChildAt(tag).performClick();
		final GridView keys = (GridView) ping.findViewById(R.id.shop_tb_key_grid);
		ReviewHelp.waitFor("keyword " + word, new Callable<Boolean>() {
			public Boolean call() {
				View cell = keys.getChildAt(key);
				return cell != null && word.equals(((TextView) cell.findViewById(R.id.shop_keyword_text)).getText().toString());
			}
		});
		Set<Thread> before = ReviewHelp.threads();
		keys.performItemClick(keys.getChildAt(key), key, 0);
		ReviewHelp.join(before);
		menu(false);
	}

	@Test
	public void opensWithGoodsOfTheFirstKeyword() {
		assertEquals("淘点评", ReviewHelp.text(ping, R.id.ping_new_title));
		assertEquals("碎花雪纺衫 短袖", ReviewHelp.row(list, 0, R.id.ping_titile));
		assertEquals("￥59.00", ReviewHelp.row(list, 0, R.id.ping_num_price));
		assertEquals("商品来自：天猫", ReviewHelp.row(list, 0, R.id.ping_comment));
		assertEquals("12", ReviewHelp.row(list, 0, R.id.ping_num_like));
		assertEquals("12", ReviewHelp.row(list, 0, R.id.ping_num_ping));
		assertEquals("商品来自：淘宝", ReviewHelp.row(list, 1, R.id.ping_comment));
		assertEquals("女雪纺衫", server.last("dianping").get("keyword"));
		assertEquals("0", server.last("dianping").get("shoptype"));
		assertEquals("1", server.last("dianping").get("pageno"));
	}

	@Test
	public void pullsReloadAndAppendPages() throws Exception {
		View pull = ping.findViewById(R.id.main_pull_refresh_view);
		server.store().goods.get("1001").title = "碎花雪纺衫 新款";
		ReviewHelp.pull(pull, 400);
		ReviewHelp.waitFor("page 1 again", new Callable<Boolean>() {
			public Boolean call() {
				return ReviewHelp.row(list, 0, R.id.ping_titile).equals("碎花雪纺衫 新款");
			}
		});
		assertEquals("1", server.last("dianping").get("pageno"));

		ReviewHelp.scroll(list, true);
		ReviewHelp.pull(pull, -400);
		ReviewHelp.rows(list, 12);
		assertEquals("2", server.last("dianping").get("pageno"));
		assertEquals("雪纺衫 刺绣", ReviewHelp.row(list, 11, R.id.ping_titile));
		assertEquals("", ReviewHelp.row(list, 11, R.id.ping_num_price));

		ReviewHelp.scroll(list, true);
		ReviewHelp.pull(pull, -400);
		ReviewHelp.toast("没有更多了哦亲~");
		assertEquals("3", server.last("dianping").get("pageno"));
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void menuKeywordReloadsTheList() throws Exception {
		pick(1, 0, "T恤");
		ReviewHelp.rows(list, 1);
		assertEquals("纯棉T恤 圆领", ReviewHelp.row(list, 0, R.id.ping_titile));
		assertEquals("男T恤", server.last("dianping").get("keyword"));
		assertEquals("1", server.last("dianping").get("pageno"));

		ReviewHelp.drag(ping.findViewById(R.id.iv_caidan), 10, 10, 0, 0);
		menu(true);
		ReviewHelp.drag(ping.findViewById(R.id.mylaout), 20, 100, 90, 0);
		menu(false);
	}

	@Test
	public void keywordWithoutGoodsShowsTheNotFoundRow() throws Exception {
		pick(5, 1, "耳环");
		ReviewHelp.waitFor("the not-found row", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1 && list.findViewById(R.id.tv_item) != null;
			}
		});
		assertEquals("找不到商品哦亲~点击右上角选择其他分类试试吧！", ReviewHelp.row(list, 0, R.id.tv_item));
		assertEquals("耳环", server.last("dianping").get("keyword"));
	}

	@Test
	public void rowOpensTheItem() {
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent item = shadowOf(ping).getNextStartedActivity();
		assertEquals(DianpingXiangqingActivity.class.getName(), item.getComponent().getClassName());
		Bundle b = item.getExtras();
		assertEquals("1002", b.getString("num_iid"));
		assertEquals("0", b.getString("shop_type"));
		assertEquals("16", b.getString("cid"));
		assertEquals("白色雪纺衫 荷叶边", b.getString("title"));
		assertEquals(server.root() + "img/1002.jpg", b.getString("pic_url"));
		assertEquals("45.00", b.getString("promotion_price"));
		assertEquals("8", b.getString("like_num"));
		assertEquals("1", b.getString("comment_num"));
		assertEquals("通勤百搭", b.getString("intro"));
		assertEquals("做工不错", b.getString("comment"));
	}
}
