package com.midatia.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Test helper: the screens post from threads and AsyncTasks, so tests wait for what they show. */
public final class Screens {

	private Screens() {
	}

	/** Runs the main looper until the condition holds, for at most 15 s. */
	public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Unlike ReviewHelp.waitFor, this loop runs no held AsyncTasks; it only idles the
			// looper and sleeps, so the posting threads can progress.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}
}
