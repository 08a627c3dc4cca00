package com.midatia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The start: the licence stand-in refuses, so the cover ends at the authorisation-expired dialog. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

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
	public void refusedLicenceEndsAtExpiredDialog() throws Exception {
		final WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Screens.waitUntil("the licence dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("程序授权过期", shadowOf(dialog).getTitle().toString());
		assertEquals("抱歉！请联系我们反馈意见！", shadowOf(dialog).getMessage().toString());
		// one licence request, dn/secret empty (no key is made), and nothing after it
		assertEquals(1, server.licenceCount());
		assertEquals(1, server.requests().size());
		Map<String, String> r = server.requests().get(0);
		assertEquals("/licence", r.get("_path"));
		assertEquals("", r.get("dn"));
		assertEquals("2", r.get("type"));
		assertEquals("", r.get("secret"));
		assertEquals("app", r.get("plug"));
		assertNull(server.last("update"));
		assertNull(server.last("toptype"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("正在检查网络…", ((TextView) activity.findViewById(R.id.welcome_loading)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
