/*
 * Tests ShareActivity, the street-snap posting screen, and holds helpers that Share2ActivityTest
 * reuses. ShadowGpsStatusManager lets the screen add GpsStatus listeners. MediaStandIn, registered
 * as the MediaStore authority, answers the camera's scan call with a content uri and gallery
 * queries with a path. locate feeds a position through the LocationManager shadow and waits until
 * the screen shows the geocoded city. Each test starts a StubServer, logs in tom and mounts
 * external storage. A publish is an upload recorded as "105" followed by a "jiepaifb" request
 * naming the uploaded picture, and posts(0) is the street-snap list.
 */
package com.midatia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store.Post;
import stubserver.StubServer;

/** ShareActivity (发布街拍), started by DianpingJiepaiActivity with no extras, logged in as tom. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareActivityTest.ShadowGpsStatusManager.class)
public class ShareActivityTest {

	/**
	 * Robolectric refuses GpsStatus listeners on every SDK above 30, while the platform refuses them only
	 * to apps targeting above 30 (BLOCK_GPS_STATUS_USAGE); this app targets 17, so the calls are accepted.
	 */
	@Implements(LocationManager.class)
	public static class ShadowGpsStatusManager extends ShadowLocationManager {
		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			// Answering true reports the listener as registered, where Robolectric's own shadow
			// would refuse it.
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		}
	}

	/**
	 * The device's media provider: scans the camera's file:// output (as Intent does for apps targeting
	 * below 30) to a content uri, remembering the file; a gallery pick's query answers PICKED.
	 */
	public static class MediaStandIn extends ContentProvider {
		/**
		 * The path a gallery query returns. pickPhoto sets it before delivering the pick result.
		 */
		static String picked;
		/**
		 * The file named by the last call. takePhoto writes its JPEG here after the camera click,
		 * so that click must reach call first; if scanned is still null, jpeg throws.
		 */
		static File scanned;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the method name. It records arg as the file and always answers the same content
		 * uri under EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = new File(arg);
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return b;
		}

		/**
		 * Ignores the uri, projection and selection, and returns one row whose DATA column is
		 * picked.
		 */
		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picked });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String sel, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String sel, String[] args) {
			return 0;
		}
	}

	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
		// Writes username and pwd to the "midatia" preferences, the same file ReviewHelp.prefs
		// reads.
		login("tom", "123456");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * commit writes synchronously, so a screen built right after reads these credentials.
	 */
	static void login(String name, String pwd) {
		RuntimeEnvironment.getApplication().getSharedPreferences("midatia", 0).edit()
				.putString("username", name).putString("pwd", pwd).commit();
	}

	static void locate(Activity a, double lat, double lng, String city) throws Exception {
		// With no provider given, the position comes from NETWORK_PROVIDER.
		locate(a, LocationManager.NETWORK_PROVIDER, lat, lng, city);
	}

	/** A fix from provider; waits until the screen shows the city the geocode answer gives. */
	static void locate(Activity a, String provider, double lat, double lng, final String city) throws Exception {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// simulateLocation hands the location to the listeners the screen registered with the
		// system LocationManager.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// The geocoded city appears in register_edt_pwd. waitUntil fails if it doesn't match
		// within 15 s.
		final TextView shown = (TextView) a.findViewById(R.id.register_edt_pwd);
		Screens.waitUntil("city " + city, new Callable<Boolean>() {
			public Boolean call() {
				return shown.getText().toString().equals(city);
			}
		});
	}

	/** A JPEG of w x h pixels at f. */
	static void jpeg(File f, int w, int h) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		// A blank ARGB_8888 bitmap of w × h saved as JPEG at quality 90. Its width survives the
		// upload and is checked in showsFirstWithPicture.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** Taps the camera button and answers as a camera given an output file does: the picture there, no data. */
	static void takePhoto(Activity a) throws Exception {
		a.findViewById(R.id.img_02).performClick();
		Intent cam = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		jpeg(MediaStandIn.scanned, 6, 8);
		// Null data is what a camera given an output file returns, so the screen must take the
		// picture from the scanned file.
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
	}

	static void waitToast(final String text) throws Exception {
		// Only the latest toast counts here, unlike ReviewHelp.toast, which accepts any toast
		// shown so far.
		Screens.waitUntil("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The post list screen's first row shows the comment and the 6 px wide uploaded picture. */
	static void showsFirstWithPicture(Class<? extends Activity> screen, String comment) throws Exception {
		// A fresh list screen is built. It waits for more than one row before reading row 0, then
		// waits again for that row's picture to load.
		Activity list = Robolectric.buildActivity(screen).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.ping_mylist);
		Screens.waitUntil("the list", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() > 1;
			}
		});
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(comment, ((TextView) row.findViewById(R.id.ping_jiepai_neirong)).getText().toString());
		final ImageView pic = (ImageView) row.findViewById(R.id.ping_shaidan_pic);
		Screens.waitUntil("the picture", new Callable<Boolean>() {
			public Boolean call() {
				return pic.getDrawable() instanceof BitmapDrawable;
			}
		});
		assertEquals(6, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
	}

	/**
	 * Sets the text directly, so no key events are sent, though text watchers still run.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Located at that city, the three fields typed and a photo taken. */
	private static void fill(ShareActivity a, double lat, double lng, String city) throws Exception {
		locate(a, lat, lng, city);
		type(a, R.id.register_edt_username, "帆布鞋");
		type(a, R.id.register_edt_nickname, "128");
		type(a, R.id.register_edt_centent, "很舒服");
		takePhoto(a);
	}

	private ShareActivity open() {
		return Robolectric.buildActivity(ShareActivity.class).setup().get();
	}

	@Test
	public void publishesStreetSnapThatShowsInTheList() throws Exception {
		final ShareActivity a = open();
		// fill locates the screen at 深圳市, types title, price and content, and takes a photo.
		fill(a, 22.54, 114.06, "深圳市");
		assertTrue(((ImageView) a.findViewById(R.id.ping_shaidan_pic)).getDrawable() instanceof BitmapDrawable);
		a.findViewById(R.id.btn_register_go).performClick();
		waitToast("发布成功！");
		// A successful publish finishes the screen.
		assertTrue(a.isFinishing());

		Map<String, String> up = server.last("105");
		Map<String, String> fb = server.last("jiepaifb");
		assertEquals("tom", up.get("userName"));
		assertEquals(up.get("picname"), fb.get("pic"));
		Post p = server.posts(0).get(0);
		// With the spinner left untouched, the post's tag is 服装. The nickname 汤姆 shows the post
		// belongs to tom.
		assertEquals("帆布鞋|128|很舒服|服装|深圳市|汤姆", p.title + "|" + p.price + "|" + p.comment + "|" + p.tag
				+ "|" + p.address + "|" + p.user.nickname);
		assertArrayEquals(Files.readAllBytes(MediaStandIn.scanned.toPath()), server.file("upload/1/" + p.pic));

		// the street-snap list shows it first, its picture fetched from the upload
		showsFirstWithPicture(DianpingJiepaiActivity.class, "很舒服");
	}

	@Test
	public void weiboLoginFromTheDialogThenPublishes() throws Exception {
		// Credentials are cleared, then the login dialog's login_btn_weibo button is used. The
		// post's author is the account that login produced, not tom.
		login("", "");
		final LoginDailoActivity d = Robolectric.buildActivity(LoginDailoActivity.class).setup().get();
		d.findViewById(R.id.login_btn_weibo).performClick();
		Screens.waitUntil("the dialog to close", new Callable<Boolean>() {
			public Boolean call() {
				return d.isFinishing();
			}
		});
		ShareActivity a = open();
		fill(a, 22.54, 114.06, "深圳市");
		a.findViewById(R.id.btn_register_go).performClick();
		waitToast("发布成功！");
		assertEquals("sina1900000001", server.posts(0).get(0).user.username);
	}

	@Test
	public void eachCheckGivesItsMessageInTurn() throws Exception {
		// Each press stops at the first missing item: title, price, content, location, then
		// picture.
		ShareActivity a = open();
		View go = a.findViewById(R.id.btn_register_go);
		go.performClick();
		assertEquals("你还没填写商品名称哦！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.register_edt_username, "帆布鞋");
		go.performClick();
		assertEquals("你还没填写购买价格哦！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.register_edt_nickname, "128");
		go.performClick();
		assertEquals("你还没填写点评内容哦！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.register_edt_centent, "很舒服");
		go.performClick();
		assertEquals("系统正在获取地理位置，请稍后！", ShadowToast.getTextOfLatestToast());
		locate(a, 39.9, 116.4, "北京市");
		go.performClick();
		assertEquals("你还没选择要上传的图片哦！", ShadowToast.getTextOfLatestToast());
		// a camera picture that never got written leaves no photo
		a.findViewById(R.id.img_02).performClick();
		Intent cam = shadowOf(a).getNextStartedActivity();
		// The camera's target file is deleted before the OK result with an empty intent, so there
		// is no picture to use and the picture check still fails.
		MediaStandIn.scanned.delete();
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, new Intent());
		go.performClick();
		assertEquals("你还没选择要上传的图片哦！", ShadowToast.getTextOfLatestToast());
		// None of the failed presses reached the upload.
		assertNull(server.last("105"));
	}

	@Test
	public void commentCounterStopsAt140() throws Exception {
		ShareActivity a = open();
		EditText comment = (EditText) a.findViewById(R.id.register_edt_centent);
		TextView count = (TextView) a.findViewById(R.id.comment_text_count);
		comment.requestFocus();
		// The counter counts down from 140. After "ab好" it reads 138, so a CJK character and a
		// Latin letter each count 1.
		assertEquals("140 x", count.getText().toString());
		comment.append("ab好");
		assertEquals("138 x", count.getText().toString());
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 140; i++)
			b.append('好');
		// Appending 140 more characters would make 143, but the field keeps 141. The counter stops
		// at 0, turns red (0xffff0000) and a toast warns.
		comment.append(b);
		assertEquals("亲，超出字数哦~", ShadowToast.getTextOfLatestToast());
		assertEquals("0 x", count.getText().toString());
		assertEquals(141, comment.length());
		assertEquals(0xffff0000, count.getCurrentTextColor());
	}

	@Test
	public void gpsOffOpensLocationSettingsAndNoCityBlocksPublishing() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS is off before the screen starts, so it asks for GPS and opens the location settings.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ShareActivity a = open();
		assertEquals("请开启GPS...", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		type(a, R.id.register_edt_username, "帆布鞋");
		type(a, R.id.register_edt_nickname, "128");
		type(a, R.id.register_edt_centent, "很舒服");
		takePhoto(a);
		// Everything else is filled, yet publishing is blocked for lack of a location and nothing
		// is uploaded.
		a.findViewById(R.id.btn_register_go).performClick();
		assertEquals("系统正在获取地理位置，请稍后！", ShadowToast.getTextOfLatestToast());
		assertNull(server.last("105"));
		// the user turns GPS on in the settings: its fix gives the city
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locate(a, LocationManager.GPS_PROVIDER, 22.54, 114.06, "深圳市");
	}

	@Test
	public void refusedOrFailedUploadPublishesNothing() throws Exception {
		// ghost is unknown to the server, so the upload is refused with the entererror toast.
		login("ghost", "x");
		ShareActivity a = open();
		fill(a, 30.27, 120.15, "杭州市");
		View go = a.findViewById(R.id.btn_register_go);
		go.performClick();
		waitToast(a.getString(R.string.up_user_img_entererror));
		// no server at all
		System.setProperty("fnuo.server", "http://127.0.0.1:1/");
		// With the server property pointing where nothing answers, the upload fails and the
		// httperror toast is shown.
		go.performClick();
		waitToast(a.getString(R.string.up_user_img_httperror));
		assertNull(server.last("jiepaifb"));
		// Neither attempt posted anything: the street-snap list still holds 11 posts and the
		// screen stays open.
		assertEquals(11, server.posts(0).size());
		assertTrue(!a.isFinishing());
	}
}
