/*
 * A manual launch check. It starts the stub server and WelcomeActivity, then waits until an alert
 * shows or the activity finishes. It prints the visible texts and the dialog's title and message,
 * and renders the screen with the dialog over it into a 480x800 PNG. NATIVE graphics mode makes
 * drawing produce real pixels. The finally block stops the server even when the wait, an assertion
 * or the file write fails.
 */
package com.midatia.activity;

import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * The start (mvn -q test -Dtest=Launch): the stand-in server and WelcomeActivity as the host starts it;
 * prints what the screen shows and saves target/launch.png. Kept out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		try {
			final WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			Screens.waitUntil("the welcome screen to settle", new Callable<Boolean>() {
				public Boolean call() {
					// The wait also ends if the activity finishes, but the assertNotNull below
					// still requires a dialog.
					return ShadowAlertDialog.getLatestAlertDialog() != null || activity.isFinishing();
				}
			});
			View screen = activity.getWindow().getDecorView();
			System.out.println("Screen: " + activity.getClass().getSimpleName());
			printTexts(screen);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull(dialog);
			System.out.println("Dialog: " + org.robolectric.Shadows.shadowOf(dialog).getTitle() + " - "
					+ org.robolectric.Shadows.shadowOf(dialog).getMessage());
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			draw(screen, canvas, 0, 0);
			View dialogView = dialog.getWindow().getDecorView();
			// The dialog is drawn 30 pixels in from each side and 300 pixels down, over the screen
			// already in the bitmap.
			draw(dialogView, canvas, 30, 300);
			FileOutputStream out = new FileOutputStream("target/launch.png");
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Saved target/launch.png");
		} finally {
			server.stop();
		}
	}

	private static void draw(View view, Canvas canvas, int left, int top) {
		// The width is exact and the height is capped: for the dialog, 480 - 60 = 420 wide and at
		// most 800 - 300 = 500 tall.
		view.measure(View.MeasureSpec.makeMeasureSpec(480 - 2 * left, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800 - top, View.MeasureSpec.AT_MOST));
		// The view is laid out at the origin, and the canvas translation places it.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// save and restore undo the translation, so the next draw starts again from the bitmap's
		// corner.
		canvas.save();
		canvas.translate(left, top);
		view.draw(canvas);
		canvas.restore();
	}

	private static void printTexts(View view) {
		// Anything not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
