package com.midatia.activity;

import static com.midatia.activity.ShareActivityTest.type;
import static com.midatia.activity.ShareActivityTest.waitToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store.Post;
import stubserver.StubServer;

/** Share2Activity (晒单), started by GetDingdanActivity with the tapped order. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareActivityTest.ShadowGpsStatusManager.class)
public class Share2ActivityTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
		// pickPhoto writes into getExternalStorageDirectory, and the storage state is set to
		// mounted here before any screen starts. The provider is registered under
		// MediaStore.AUTHORITY so the screen's media queries reach MediaStandIn.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(ShareActivityTest.MediaStandIn.class, MediaStore.AUTHORITY);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The screen as GetDingdanActivity opens it for tom's first order. */
	private Share2Activity open() throws Exception {
		// tom is logged in before the orders screen is built, so the list it loads is his.
		ShareActivityTest.login("tom", "123456");
		final GetDingdanActivity orders = Robolectric.buildActivity(GetDingdanActivity.class).setup().get();
		final ListView lv = (ListView) orders.findViewById(R.id.ping_mylist);
		Screens.waitUntil("the orders", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null;
			}
		});
		// Clicking position 0 with a null view picks the first order. The intent it starts is
		// passed as is to build Share2Activity, so the screen sees exactly the extras its caller
		// sends.
		lv.performItemClick(null, 0, 0);
		return Robolectric.buildActivity(Share2Activity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
	}

	/** Taps the gallery button and picks a picture. */
	private static void pickPhoto(Activity a) throws Exception {
		// img_01 starts ACTION_PICK. The result's uri is never inspected, because
		// MediaStandIn.query answers picked for any uri.
		a.findViewById(R.id.img_01).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File f = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
		// A 6 × 8 JPEG. showsFirstWithPicture later checks the width of 6.
		ShareActivityTest.jpeg(f, 6, 8);
		ShareActivityTest.MediaStandIn.picked = f.getPath();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
	}

	@Test
	public void publishesOrderShowThatShowsInTheList() throws Exception {
		Share2Activity a = open();
		// Title and price come from the order's extras: 碎花雪纺衫 短袖 at 59.
		assertEquals("碎花雪纺衫 短袖", ((TextView) a.findViewById(R.id.register_edt_username)).getText().toString());
		assertEquals("59", ((TextView) a.findViewById(R.id.register_edt_nickname)).getText().toString());
		ShareActivityTest.locate(a, 31.2, 121.5, "上海市");
		type(a, R.id.register_edt_centent, "穿着很凉快");
		((Spinner) a.findViewById(R.id.share_tag)).setSelection(3);
		pickPhoto(a);
		a.findViewById(R.id.btn_register_go).performClick();
		waitToast("发布成功！");

		Map<String, String> fb = server.last("saidanfb");
		// The saidanfb pic equals the picname of upload request 105, which ties the post to the
		// uploaded file.
		assertEquals(server.last("105").get("picname"), fb.get("pic"));
		// The three ids are joined with "|" so one assertion reports all of them: uid 1, num_iid
		// 1001 and order T1001.
		assertEquals("1|1001|T1001", fb.get("uid") + "|" + fb.get("num_iid") + "|" + fb.get("orderid"));
		Post p = server.posts(1).get(0);
		assertEquals("碎花雪纺衫 短袖|59|穿着很凉快|美食|上海市|汤姆", p.title + "|" + p.price + "|" + p.comment + "|"
				+ p.tag + "|" + p.address + "|" + p.user.nickname);
		// The server stores the upload under upload/1/ with the post's pic name, byte for byte the
		// picked file.
		assertArrayEquals(Files.readAllBytes(new File(ShareActivityTest.MediaStandIn.picked).toPath()),
				server.file("upload/1/" + p.pic));
		ShareActivityTest.showsFirstWithPicture(DianpingsaidanActivity.class, "穿着很凉快");
	}

	@Test
	public void eachCheckGivesItsMessageInTurn() throws Exception {
		Share2Activity a = open();
		View go = a.findViewById(R.id.btn_register_go);
		// Each press stops at the first missing item, in this order: content, then location, then
		// picture. No upload request is ever made.
		go.performClick();
		assertEquals("你还没填写点评内容哦！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.register_edt_centent, "不错");
		go.performClick();
		assertEquals("系统正在获取地理位置，请稍后！", ShadowToast.getTextOfLatestToast());
		ShareActivityTest.locate(a, 30.6, 104.1, "成都市");
		go.performClick();
		assertEquals("你还没选择要上传的图片哦！", ShadowToast.getTextOfLatestToast());
		assertNull(server.last("105"));
	}

	@Test
	public void cameraPhotoShows() throws Exception {
		Share2Activity a = open();
		ShareActivityTest.takePhoto(a);
		assertTrue(((ImageView) a.findViewById(R.id.ping_shaidan_pic)).getDrawable() instanceof BitmapDrawable);
	}

	/**
	 * Both GPS tests toggle providers on this application-wide LocationManager, the same one the
	 * screen gets.
	 */
	private static LocationManager lm() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	@Test
	public void gpsTurnedOnInTheSettingsGivesTheCity() throws Exception {
		// GPS is off while the screen starts and is turned on afterwards. A position delivered by
		// GPS then still yields the city.
		shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Share2Activity a = open();
		shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ShareActivityTest.locate(a, LocationManager.GPS_PROVIDER, 31.2, 121.5, "上海市");
	}

	@Test
	public void gpsAloneGivesTheCity() throws Exception {
		// With the network provider off before the screen starts, a GPS position alone fills in
		// the city.
		shadowOf(lm()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		ShareActivityTest.locate(open(), LocationManager.GPS_PROVIDER, 31.2, 121.5, "上海市");
	}

	@Test
	public void refusedPostKeepsTheScreenOpen() throws Exception {
		// an order the server doesn't know, by its caller's extras
		ShareActivityTest.login("tom", "123456");
		// X1 is an order the StubServer doesn't have. The post is refused, the failure toast
		// shows, the order-show list keeps its 3 posts and the screen stays open.
		Intent i = new Intent().putExtra("dealid", "X1").putExtra("title", "旧订单").putExtra("deal_price", "1");
		Share2Activity a = Robolectric.buildActivity(Share2Activity.class, i).setup().get();
		ShareActivityTest.locate(a, 23.1, 113.3, "广州市");
		type(a, R.id.register_edt_centent, "不错");
		pickPhoto(a);
		a.findViewById(R.id.btn_register_go).performClick();
		waitToast("发布失败！请重试！");
		assertEquals("X1", server.last("saidanfb").get("orderid"));
		assertEquals(3, server.posts(1).size());
		assertFalse(a.isFinishing());
	}
}
