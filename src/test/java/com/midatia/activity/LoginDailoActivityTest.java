/*
 * Tests for the login dialog activity, which setUp builds fresh with the stub server running. Text
 * entry, clicks and the waits for text, toasts and image downloads use helpers from
 * UCenterActivityTest, and stored credentials are read through prefs(). The tests cover looking up
 * a typed name, a password login, a wrong password, a Weibo login and a tap outside. waitClosed
 * polls until the activity finishes.
 */
package com.midatia.activity;

import static com.midatia.activity.UCenterActivityTest.click;
import static com.midatia.activity.UCenterActivityTest.downloaded;
import static com.midatia.activity.UCenterActivityTest.prefs;
import static com.midatia.activity.UCenterActivityTest.set;
import static com.midatia.activity.UCenterActivityTest.waitText;
import static com.midatia.activity.UCenterActivityTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginDailoActivityTest {

	private StubServer server;
	private LoginDailoActivity a;

	@Before
	public void setUp() {
		server = StubServer.start();
		a = Robolectric.buildActivity(LoginDailoActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void waitClosed() throws Exception {
		Screens.waitUntil("the dialog to close", new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	@Test
	public void nameShowsAvatarThenLoginStoresAndCloses() throws Exception {
		set(a, R.id.login_name, "lily");
		// Focus moves from the name field to the password field. The nickname and avatar are only
		// waited for after this move.
		a.findViewById(R.id.login_name).requestFocus();
		a.findViewById(R.id.login_pwd).requestFocus();
		waitText(a, R.id.submit_user_nick, "莉莉");
		Screens.waitUntil("the avatar", new Callable<Boolean>() {
			public Boolean call() {
				return downloaded((ImageView) a.findViewById(R.id.submit_comment_img));
			}
		});
		set(a, R.id.login_pwd, "654321");
		click(a, R.id.comment_btn_submit);
		Screens.waitUntil("the login", new Callable<Boolean>() {
			public Boolean call() {
				return "lily".equals(prefs().getString("username", null));
			}
		});
		assertEquals("654321", prefs().getString("pwd", null));
		// The delay is timed from the moment the username is stored, and the dialog must stay open
		// for more than 1.5 s after that.
		long at = System.currentTimeMillis();
		waitClosed();
		assertTrue(System.currentTimeMillis() - at > 1500);
	}

	@Test
	public void wrongPasswordShowsLoginError() throws Exception {
		set(a, R.id.login_name, "tom");
		set(a, R.id.login_pwd, "654321");
		click(a, R.id.comment_btn_submit);
		waitToast(RuntimeEnvironment.getApplication().getString(R.string.login_error));
		// A wrong password stores nothing and leaves the dialog open.
		assertNull(prefs().getString("username", null));
		assertFalse(a.isFinishing());
	}

	@Test
	public void sinaLoginStoresAccountAndCloses() throws Exception {
		click(a, R.id.login_btn_weibo);
		waitClosed();
		// The Weibo login stores the stub's account name and token as username and pwd.
		assertEquals("sina1900000001", prefs().getString("username", null));
		assertEquals("standin-token-1900000001", prefs().getString("pwd", null));
	}

	@Test
	public void tapOutsideCloses() {
		// This click closes the dialog at once, so no polling is needed.
		click(a, R.id.submit_comment_parent);
		assertTrue(a.isFinishing());
	}
}
