/*
 * Drives UCenterActivity, the user tab, against a StubServer started for each test. It covers
 * automatic login from the username and pwd stored in the "midatia" SharedPreferences, the login
 * and register forms, Sina login, profile and password editing on the flipper's pages, avatar
 * pick, crop and upload, the theme picker and the options menu. Tests seed the preferences before
 * building the activity, then read them back to see what a login stored. Results that depend on a
 * server reply are awaited through Screens.waitUntil with a condition, while toasts raised by
 * local checks are asserted at once.
 */
package com.midatia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UCenterActivityTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
		// External storage is reported as mounted for each test; the gallery avatar test expects
		// the crop saved under the external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("midatia", Context.MODE_PRIVATE);
	}

	/** The tab with that name and password stored, once it shows the profile or has wired the form. */
	private static UCenterActivity open(String name, String pwd) throws Exception {
		// commit() writes before returning, so the stored login is in place before the activity is
		// built.
		prefs().edit().putString("username", name).putString("pwd", pwd).commit();
		final UCenterActivity a = Robolectric.buildActivity(UCenterActivity.class).setup().get();
		Screens.waitUntil("the profile or the form", new Callable<Boolean>() {
			public Boolean call() {
				// Ready when either the profile layout is up (its title view exists) or the login
				// button has a click listener. A button without a listener means the form is not
				// wired yet.
				return a.findViewById(R.id.ucenter_title) != null || a.findViewById(R.id.btn_login_go).hasOnClickListeners();
			}
		});
		return a;
	}

	static void waitText(final Activity a, final int id, final String text) throws Exception {
		Screens.waitUntil(text, new Callable<Boolean>() {
			public Boolean call() {
				TextView v = (TextView) a.findViewById(id);
				// Null check, because the view may not exist until the matching layout is shown.
				return v != null && text.equals(v.getText().toString());
			}
		});
	}

	static void waitToast(final String text) throws Exception {
		Screens.waitUntil("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void set(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String str(int id) {
		// Resolves a string resource so expected toast and dialog texts come from the app's own
		// resources.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static int page(Activity a) {
		// Shown child of the uc_advertisement flipper. The tests assert 0 for the profile, 1 for
		// the profile editor, 2 for password, 3 for avatar and 4 for theme.
		return ((ViewFlipper) a.findViewById(R.id.uc_advertisement)).getDisplayedChild();
	}

	private static AlertDialog dialog(final String message) throws Exception {
		Screens.waitUntil("dialog " + message, new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// String.valueOf turns a null message into "null", which simply fails contains
				// instead of throwing.
				return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(message);
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Runs work the click posted to the main thread before the test checks its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** true once a downloaded picture replaced the default avatar */
	static boolean downloaded(ImageView v) {
		Drawable d = v.getDrawable();
		// A BitmapDrawable not built from the empty-avatar or error resource is taken as a
		// downloaded picture.
		return d instanceof BitmapDrawable && resId(d) != R.drawable.login_user_null && resId(d) != R.drawable.error_items;
	}

	private static int resId(Drawable d) {
		// Robolectric's drawable shadow reports the resource id the drawable was created from.
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void autoLoginShowsProfile() throws Exception {
		UCenterActivity a = open("tom", "123456");
		assertEquals("汤姆", text(a, R.id.ucenter_title));
		assertEquals("爱逛街", text(a, R.id.ucenter_sign));
		assertEquals("2", text(a, R.id.ucenter_other));
		assertEquals("积分：10", text(a, R.id.ucenter_other2));
		assertEquals("汤姆", text(a, R.id.up_edt_nickname));
		assertEquals(str(R.string.up_name_null), ((TextView) a.findViewById(R.id.up_edt_name)).getHint().toString());
		// Auto-login sends the stored password unchanged.
		assertEquals("123456", server.last("user").get("pwd"));
		final ImageView avatar = (ImageView) a.findViewById(R.id.ucenter_img_user);
		Screens.waitUntil("the avatar", new Callable<Boolean>() {
			public Boolean call() {
				return downloaded(avatar);
			}
		});
	}

	@Test
	public void noOrWrongStoredLoginShowsForm() throws Exception {
		UCenterActivity a = open("", "");
		assertEquals("", text(a, R.id.login_edt_username));
		a = open("lily", "wrong1");
		// the stored name stays in the field and its nickname shows; no toast for the automatic try
		assertEquals("lily", text(a, R.id.login_edt_username));
		waitText(a, R.id.login_txt, "莉莉");
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginFormShowsNicknameThenLogsIn() throws Exception {
		UCenterActivity a = open("", "");
		set(a, R.id.login_edt_username, "lily");
		// Focus enters the name field and then moves to the password field. After that, lily's
		// nickname and avatar are expected to appear.
		a.findViewById(R.id.login_edt_username).requestFocus();
		a.findViewById(R.id.login_edt_pwd).requestFocus();
		waitText(a, R.id.login_txt, "莉莉");
		final ImageView avatar = (ImageView) a.findViewById(R.id.login_img_user);
		Screens.waitUntil("the avatar", new Callable<Boolean>() {
			public Boolean call() {
				return downloaded(avatar);
			}
		});
		set(a, R.id.login_edt_pwd, "654321");
		click(a, R.id.btn_login_go);
		waitText(a, R.id.ucenter_title, "莉莉");
		// A successful form login stores the entered name and password.
		assertEquals("lily", prefs().getString("username", null));
		assertEquals("654321", prefs().getString("pwd", null));
	}

	@Test
	public void loginWithNameFocusedShowsProfile() throws Exception {
		UCenterActivity a = open("", "");
		set(a, R.id.login_edt_pwd, "abcdef");
		set(a, R.id.login_edt_username, "jack");
		// The name field still holds focus when the button is clicked, so the profile must come up
		// without the focus change.
		a.findViewById(R.id.login_edt_username).requestFocus();
		click(a, R.id.btn_login_go);
		waitText(a, R.id.ucenter_title, "杰克");
		assertEquals("只买对的", text(a, R.id.ucenter_sign));
	}

	@Test
	public void wrongPasswordShowsLoginError() throws Exception {
		UCenterActivity a = open("", "");
		set(a, R.id.login_edt_username, "tom");
		set(a, R.id.login_edt_pwd, "654321");
		click(a, R.id.btn_login_go);
		waitToast(str(R.string.login_error));
		// The failed login leaves the empty name stored by open("", "") in place.
		assertEquals("", prefs().getString("username", null));
	}

	private static void register(Activity a, String name, String pwd, String pwd2, String nick, boolean agree) {
		set(a, R.id.register_edt_username, name);
		set(a, R.id.register_edt_pwd, pwd);
		set(a, R.id.register_edt_pwd2, pwd2);
		set(a, R.id.register_edt_nickname, nick);
		((CheckBox) a.findViewById(R.id.btn_btn_xieyi)).setChecked(agree);
		// Every field and the agreement box are set on each call, so one case's values never carry
		// into the next.
		click(a, R.id.btn_register_go);
	}

	@Test
	public void registerLogsTheNewUserIn() throws Exception {
		UCenterActivity a = open("", "");
		click(a, R.id.login_btn_register);
		assertEquals(str(R.string.title_register), text(a, R.id.login_title));
		// The register button flips the login flipper to its second page and retitles it.
		assertEquals(1, ((ViewFlipper) a.findViewById(R.id.uc_login_flipper)).getDisplayedChild());
		register(a, "newbie", "secret1", "secret1", "新人", true);
		waitText(a, R.id.ucenter_title, "新人");
		assertEquals("secret1", server.user("newbie").pwd);
		assertEquals("newbie", prefs().getString("username", null));
		assertEquals("secret1", prefs().getString("pwd", null));
	}

	@Test
	public void registerRulesInOrder() throws Exception {
		UCenterActivity a = open("", "");
		click(a, R.id.login_btn_register);
		// Each row expects the toast of the first rule its values break. agree is false for all
		// rows, so the last, otherwise valid row stops at the agreement rule. c[0] labels a
		// failing row.
		String[][] cases = {
				{ "", "secret1", "secret1", "新人", str(R.string.reg_hefa) },
				{ "_newbie", "secret1", "secret1", "新人", str(R.string.reg_hefa) },
				{ "new-bie", "secret1", "secret1", "新人", str(R.string.reg_hefa) },
				{ "new", "", "", "", str(R.string.register_1) },
				{ "newbie", "", "", "", str(R.string.register_2) },
				{ "newbie", "12345", "12345", "", str(R.string.register_3) },
				{ "newbie", "123456", "123465", "", str(R.string.register_4) },
				{ "newbie", "123456", "123456", "", str(R.string.register_5) },
				{ "newbie", "123456", "123456", "新人", str(R.string.register_6) + str(R.string.register_xieyi) + "!" } };
		for (String[] c : cases) {
			register(a, c[0], c[1], c[2], c[3], false);
			assertEquals(c[0], c[4], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused forms reached the server.
		assertNull(server.last("register"));
		// lily already exists, so the server refuses. The name field is cleared, and lily's stored
		// nickname and password stay as they were.
		register(a, "lily", "123456", "123456", "新人", true);
		waitToast(str(R.string.register_8));
		assertEquals("", text(a, R.id.register_edt_username));
		assertEquals("莉莉", server.user("lily").nickname);
		assertEquals("654321", server.user("lily").pwd);
	}

	@Test
	public void sinaLoginCreatesTheAccount() throws Exception {
		UCenterActivity a = open("", "");
		click(a, R.id.login_btn_weibo);
		waitText(a, R.id.ucenter_title, "微博用户");
		// The client sends the Weibo uid. The account is created as "sina" plus that uid, and the
		// tab stores that name with the token as its password.
		assertEquals("1900000001", server.last("sinaLogin").get("uid"));
		assertNotNull(server.user("sina1900000001"));
		assertEquals("sina1900000001", prefs().getString("username", null));
		String token = prefs().getString("pwd", null);
		assertEquals("standin-token-1900000001", token);
		// next time the tab logs in with the stored name and token
		a = open("sina1900000001", token);
		assertEquals("微博用户", text(a, R.id.ucenter_title));
	}

	@Test
	public void editProfileSavesAndRedraws() throws Exception {
		UCenterActivity a = open("tom", "123456");
		click(a, R.id.uc_005);
		// Page 1 is the profile editor; saving redraws the header and returns to page 0.
		assertEquals(1, page(a));
		set(a, R.id.up_edt_nickname, "汤姆猫");
		set(a, R.id.up_edt_sign, "只逛不买");
		set(a, R.id.up_edt_qq, "10001");
		click(a, R.id.btn_go);
		waitText(a, R.id.ucenter_title, "汤姆猫");
		assertEquals(str(R.string.up_success), ShadowToast.getTextOfLatestToast());
		assertEquals("只逛不买", text(a, R.id.ucenter_sign));
		assertEquals(0, page(a));
		assertEquals("汤姆猫", server.user("tom").nickname);
		assertEquals("10001", server.user("tom").qq);
	}

	@Test
	public void editProfileRefusesEmptyNickname() throws Exception {
		UCenterActivity a = open("tom", "123456");
		click(a, R.id.uc_005);
		set(a, R.id.up_edt_nickname, "");
		click(a, R.id.btn_go);
		assertEquals(str(R.string.up_null_nick), ShadowToast.getTextOfLatestToast());
		// The empty nickname is caught locally, so no update request is sent; btn_return then goes
		// back to page 0.
		assertNull(server.last("updateuser"));
		click(a, R.id.btn_return);
		assertEquals(0, page(a));
	}

	private static void pwd(Activity a, String old, String new1, String new2) {
		set(a, R.id.up_edt_pwd_old, old);
		set(a, R.id.up_edt_pwd_new1, new1);
		set(a, R.id.up_edt_pwd_new2, new2);
		click(a, R.id.btn_pwd_go);
	}

	@Test
	public void changePassword() throws Exception {
		UCenterActivity a = open("tom", "123456");
		click(a, R.id.uc_006);
		// Page 2 is the password form.
		assertEquals(2, page(a));
		pwd(a, "123456", "abc123", "abc123");
		waitToast(str(R.string.up_success));
		assertEquals(0, page(a));
		assertEquals("abc123", server.user("tom").pwd);
		assertEquals("abc123", server.last("uppwd").get("newpwd"));
		// The request carries both the old and the new password.
		assertEquals("123456", server.last("uppwd").get("oldpwd"));
	}

	@Test
	public void changePasswordRules() throws Exception {
		UCenterActivity a = open("tom", "123456");
		click(a, R.id.uc_006);
		// Rule cases checked locally in this order; none sends a request.
		String[][] cases = { { "", "", "", str(R.string.pwd_old_null) },
				{ "123456", "", "", str(R.string.pwd_new_null) },
				{ "123456", "abc123", "abc124", str(R.string.pwd_new_error) },
				{ "123456", "abc12", "abc12", str(R.string.pwd_new_error_num) } };
		for (String[] c : cases) {
			pwd(a, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		assertNull(server.last("uppwd"));
		// A wrong old password passes the local rules but is refused by the server. The stored
		// password is kept and the password page stays shown.
		pwd(a, "654321", "abc123", "abc123");
		waitToast(str(R.string.pwd_old_error_sever));
		assertEquals("123456", server.user("tom").pwd);
		assertEquals(2, page(a));
	}

	// NATIVE graphics: real JPEG bytes, so the avatar served back decodes at the crop's size
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarFromGalleryCroppedAndUploaded() throws Exception {
		final UCenterActivity a = open("tom", "123456");
		click(a, R.id.uc_004);
		assertEquals(3, page(a));
		click(a, R.id.img_01);
		// img_01 starts a gallery pick, and its result URI goes straight into a crop intent.
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals("content://media/external/images/media/7", crop.getData().toString());
		// The crop returns a 200 x 200 bitmap in the data extra. The tab saves it to
		// midatia/images/<username>.jpg under external storage.
		Bitmap face = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.RED);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", face));
		File saved = new File(Environment.getExternalStorageDirectory(), "midatia/images/tom.jpg");
		assertTrue(saved.exists());
		assertEquals(str(R.string.up_user_img_enter), text(a, R.id.upimg_txt));
		click(a, R.id.uc_newimg);
		Screens.waitUntil("the upload", new Callable<Boolean>() {
			public Boolean call() {
				// The upload counts as done once the server holds a file for the user's new
				// headImg and the flipper is back on page 0.
				return server.file("avatar/" + server.user("tom").headImg) != null && page(a) == 0;
			}
		});
		// The uploaded bytes equal the saved file exactly.
		assertArrayEquals(Files.readAllBytes(saved.toPath()), server.file("avatar/" + server.user("tom").headImg));
		// the re-login shows the new avatar, served back by the stand-in
		Screens.waitUntil("the new avatar", new Callable<Boolean>() {
			public Boolean call() {
				Drawable d = ((ImageView) a.findViewById(R.id.ucenter_img_user)).getDrawable();
				// A width of 200 tells the re-downloaded crop apart from any other avatar picture.
				return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 200;
			}
		});
	}

	@Test
	public void avatarFromCameraGoesToCrop() throws Exception {
		// Registers ShareActivityTest.MediaStandIn at the MediaStore authority; its scanned field
		// is the file the crop is expected to point at.
		Robolectric.setupContentProvider(ShareActivityTest.MediaStandIn.class, MediaStore.AUTHORITY);
		UCenterActivity a = open("tom", "123456");
		click(a, R.id.uc_004);
		click(a, R.id.img_02);
		Intent shot = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The camera result carries no data intent, so the crop works from the captured file
		// instead, asking for outputX 200.
		shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(ShareActivityTest.MediaStandIn.scanned), crop.getData());
		assertEquals(200, crop.getIntExtra("outputX", 0));
	}

	@Test
	public void themePickerStoresThemeAndRestartsTabHost() throws Exception {
		int[] heads = { R.id.head_1, R.id.head_2, R.id.head_3, R.id.head_4 };
		// A fresh activity is needed for each theme, since picking one finishes the tab and starts
		// MainTabUCActivity with maintype ucenter.
		for (int i = 0; i < 4; i++) {
			UCenterActivity a = open("tom", "123456");
			click(a, R.id.uc_003);
			assertEquals(4, page(a));
			click(a, heads[i]);
			// The theme is stored as a string, "1" to "4".
			assertEquals(String.valueOf(i + 1), prefs().getString("theme", null));
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(MainTabUCActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("ucenter", next.getStringExtra("maintype"));
			assertTrue(a.isFinishing());
		}
	}

	@Test
	@Config(shadows = { ShadowTabActivityManager.class, ShadowTabActivityManager.Host.class, ShadowTabActivityManager.Spec.class,
			ShadowTabActivityManager.Tabs.class })
	public void headerFollowsStoredTheme() throws Exception {
		// Theme 3 and a login are stored before the host starts, so the embedded tab reads both.
		prefs().edit().putString("theme", "3").putString("username", "tom").putString("pwd", "123456").commit();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainTabUCActivity.class).putExtra("maintype", "ucenter");
		final MainTabUCActivity host = Robolectric.buildActivity(MainTabUCActivity.class, i).setup().get();
		// maintype ucenter selects tab index 3, which hosts UCenterActivity.
		assertEquals(3, host.getTabHost().getCurrentTab());
		final Activity uc = host.getLocalActivityManager().getCurrentActivity();
		assertTrue(uc instanceof UCenterActivity);
		Screens.waitUntil("the profile", new Callable<Boolean>() {
			public Boolean call() {
				return uc.findViewById(R.id.ucenter_title) != null;
			}
		});
		// Theme 3 selects the third header background and the third banner.
		assertEquals(R.drawable.head3, resId(uc.findViewById(R.id.ucenter_title).getBackground()));
		assertEquals(R.drawable.relation_banner3, resId(((ImageView) uc.findViewById(R.id.uc_user_banner)).getDrawable()));
	}

	@Test
	public void ordersButtonOpensOrders() throws Exception {
		UCenterActivity a = open("tom", "123456");
		click(a, R.id.uc_002);
		assertEquals(GetDingdanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutClearsPasswordAndShowsForm() throws Exception {
		UCenterActivity a = open("tom", "123456");
		click(a, R.id.uc_001);
		press(dialog(str(R.string.login_out)), AlertDialog.BUTTON_POSITIVE);
		assertEquals("", prefs().getString("pwd", null));
		assertEquals("tom", text(a, R.id.login_edt_username));
		waitText(a, R.id.login_txt, "汤姆");
	}

	@Test
	public void menuUpdateChecksVersion() throws Exception {
		UCenterActivity a = open("tom", "123456");
		// Menu item 1 checks the version. With the server's default version, the no-update dialog
		// appears.
		shadowOf(a).clickMenuItem(1);
		press(dialog(str(R.string.update_no)), AlertDialog.BUTTON_NEGATIVE);
		// Raising the server version to 1.1 makes the next check offer the update. Confirming
		// opens versionUrl with ACTION_VIEW and finishes the tab.
		server.store().version = "1.1";
		shadowOf(a).clickMenuItem(1);
		press(dialog(server.store().versionText), AlertDialog.BUTTON_POSITIVE);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.store().versionUrl, view.getDataString());
		// The app reports its own version, 1.0, in the update request.
		assertEquals("1.0", server.last("update").get("version"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void menuAboutExitAndBack() throws Exception {
		UCenterActivity a = open("tom", "123456");
		// Item 2 is About, whose message includes the version. Item 3 and the back key both ask
		// before exiting, and only the positive button finishes.
		shadowOf(a).clickMenuItem(2);
		assertTrue(dialog(str(R.string.copyright)).isShowing());
		assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("1.0"));
		shadowOf(a).clickMenuItem(3);
		press(dialog(str(R.string.out_sys)), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(dialog(str(R.string.out_sys)), AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void serverDownShowsNetworkDialog() throws Exception {
		server.stop();
		prefs().edit().putString("username", "tom").putString("pwd", "123456").commit();
		// Built without open's wait, since the assertion below expects the login button never to
		// get a listener.
		UCenterActivity a = Robolectric.buildActivity(UCenterActivity.class).setup().get();
		// The stored login cannot reach the server, so an errorHttp dialog is expected.
		dialog(str(R.string.errorHttp));
		assertFalse(a.findViewById(R.id.btn_login_go).hasOnClickListeners());
	}
}
