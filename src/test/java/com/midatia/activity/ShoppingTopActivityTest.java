/*
 * Checks which URLs ShoppingTopActivity loads into its WebView: the bare shopping page on start, a
 * tag parameter chosen in SelectDialog, and a keyword chosen in ShopTabActivity. The keyword comes
 * back as an activity result with code 1. ShopTabActivity is built from the intent the shopping
 * page started, or from an empty intent when only its own behaviour is checked. The main looper is
 * idled so its lists are laid out before rows are clicked. A StubServer is started per test so
 * that server.root() gives the page base.
 */
package com.midatia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantafen.myview.SelectDialog;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Tab B: the shopping page, SelectDialog's 逛淘宝/逛商城 and ShopTabActivity's keyword. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTopActivityTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The URL the web view last loaded. */
	private static String url(Activity shopping) {
		// Robolectric's WebView shadow records loadUrl calls, so this returns the URL string the
		// activity asked for.
		return shadowOf((WebView) shopping.findViewById(R.id.shopping_web_browser)).getLastLoadedUrl();
	}

	private String shoppingUrl(String tag, String keyword) throws Exception {
		// Builds the expected URL after a reload. Both parameters are URL-encoded as UTF-8, and an
		// empty value gives "&keyword=" with nothing after it.
		return server.root() + "shopping?from=app&tag=" + URLEncoder.encode(tag, "UTF-8") + "&keyword="
				+ URLEncoder.encode(keyword, "UTF-8");
	}

	private static SelectDialog select(Activity shopping, int button) {
		// The back button on the shopping page opens the dialog; the chosen button inside it then
		// picks the tag.
		shopping.findViewById(R.id.shopping_btn_back).performClick();
		SelectDialog dialog = (SelectDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(button).performClick();
		return dialog;
	}

	/** ShopTabActivity as the shopping page starts it, laid out. */
	private static ShopTabActivity shopTab(Intent intent) {
		ShopTabActivity tab = Robolectric.buildActivity(ShopTabActivity.class, intent).setup().get();
		// Runs posted main-thread work so the tag list has child views before tag() reads
		// getChildAt.
		shadowOf(Looper.getMainLooper()).idle();
		return tab;
	}

	/** Clicks a tag row; the keyword grid it shows. */
	private static GridView tag(ShopTabActivity tab, int tag) {
		((ListView) tab.findViewById(R.id.shop_tag_list)).getChildAt(tag).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (GridView) tab.findViewById(R.id.shop_key_grid);
	}

	/** Clicks a keyword; the keyword returned with result 1. */
	private static String key(ShopTabActivity tab, GridView keys, int key) {
		// Item click at the given position with id 0. The tab is expected to finish at once with
		// result code 1 and the keyword extra.
		keys.performItemClick(keys.getChildAt(key), key, 0);
		assertTrue(tab.isFinishing());
		assertEquals(1, shadowOf(tab).getResultCode());
		return shadowOf(tab).getResultIntent().getStringExtra("keyword");
	}

	private static Activity shopping() {
		return Robolectric.buildActivity(ShoppingTopActivity.class).setup().get();
	}

	@Test
	public void showsTheShoppingPage() throws Exception {
		assertEquals(server.root() + "shopping?from=app", url(shopping()));
	}

	@Test
	public void selectDialogReloadsForTmallOrTaobao() throws Exception {
		Activity shopping = shopping();
		// Picking a button also dismisses the dialog, and the title then follows the chosen tag.
		assertFalse(select(shopping, R.id.type_sc).isShowing());
		assertEquals(shoppingUrl("逛商城", ""), url(shopping));
		assertEquals("逛商城", ((TextView) shopping.findViewById(R.id.shopping_title)).getText().toString());
		select(shopping, R.id.type_tb);
		assertEquals(shoppingUrl("逛淘宝", ""), url(shopping));
	}

	@Test
	public void keywordFromShopTabReloadsThePage() throws Exception {
		Activity shopping = shopping();
		shopping.findViewById(R.id.iv_caidan).performClick();
		// The menu button starts ShopTabActivity for a result. Its intent is reused to build the
		// tab, and later to return the result.
		IntentForResult started = shadowOf(shopping).getNextStartedActivityForResult();
		assertEquals(ShopTabActivity.class.getName(), started.intent.getComponent().getClassName());
		ShopTabActivity tab = shopTab(started.intent);
		// 男人: the grid switches to the men's keywords
		GridView keys = tag(tab, 1);
		assertEquals(6, keys.getCount());
		assertEquals("T恤", ((TextView) keys.getChildAt(0).findViewById(R.id.shop_keyword_text)).getText().toString());
		// The grid shows "T恤", but the returned keyword carries the men's prefix.
		assertEquals("男T恤", key(tab, keys, 0));
		// Hands the tab's result intent back to the shopping page with code 1, as the system would
		// on finish. This triggers the reload with an empty tag and the keyword.
		shadowOf(shopping).receiveResult(started.intent, 1, shadowOf(tab).getResultIntent());
		assertEquals(shoppingUrl("", "男T恤"), url(shopping));
	}

	@Test
	public void onlyWomenAndMenKeywordsGetAPrefix() {
		ShopTabActivity women = shopTab(new Intent());
		// The women's row (0) prefixes its keyword, while row 2 returns the bare keyword.
		assertEquals("女连衣裙", key(women, tag(women, 0), 1));
		ShopTabActivity digital = shopTab(new Intent());
		assertEquals("手机", key(digital, tag(digital, 2), 2));
	}

	@Test
	public void backgroundOrBackButtonClosesWithoutKeyword() {
		// Both the background view and the back button must close the tab with RESULT_CANCELED.
		for (int id : new int[] { R.id.shopyab_view, R.id.shop_btn_back }) {
			ShopTabActivity tab = shopTab(new Intent());
			tab.findViewById(id).performClick();
			assertTrue(tab.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(tab).getResultCode());
		}
	}
}
