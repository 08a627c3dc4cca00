package com.midatia.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.app.TabActivity;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test shadow: Robolectric's ActivityThread answers startActivityNow with null, so the tabs of a
 * TabActivity stay empty. This one builds each tab's activity with Robolectric, the host as its parent.
 * Robolectric's own TabHost, TabSpec and TabActivity shadows keep the real tabs from running (a bare list of
 * specs, a detached TabHost), so list the three below with it:
 * {@code @Config(shadows = { ShadowTabActivityManager.class, ShadowTabActivityManager.Host.class,
 * ShadowTabActivityManager.Spec.class, ShadowTabActivityManager.Tabs.class })}.
 */
@Implements(LocalActivityManager.class)
public class ShadowTabActivityManager {

	@RealObject
	private LocalActivityManager realManager;
	/**
	 * Controllers are kept by tab id in start order, so revisiting a tab resumes the same activity
	 * instead of building another.
	 */
	private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<String, ActivityController<? extends Activity>>();
	private String currentId;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> controller = started.get(id);
		// The shown tab is paused only when a different tab takes its place.
		if (currentId != null && !currentId.equals(id)) {
			started.get(currentId).pause();
		}
		if (controller == null) {
			// The intent must name a component; an intent without one throws a
			// NullPointerException here.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			controller = Robolectric.buildActivity(type, intent);
			Activity parent = ReflectionHelpers.getField(realManager, "mParent");
			// The parent is set before create, so the tab's activity sees the host from onCreate
			// on.
			ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", parent);
			// A new tab goes all the way to resumed, like the tab on screen.
			controller.create().start().postCreate(null).resume();
			started.put(id, controller);
		} else if (!id.equals(currentId)) {
			// Starting the current id again neither pauses nor resumes it.
			controller.resume();
		}
		currentId = id;
		// The returned window is what the TabHost places as the tab's content.
		return controller.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : started.get(currentId).get();
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> controller = started.get(id);
		return controller == null ? null : controller.get();
	}

	/** Runs the real TabHost. */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	/** Runs the real TabSpec. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/** Runs the real TabActivity (its getTabHost is the layout's). */
	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivityGroup {
	}
}
