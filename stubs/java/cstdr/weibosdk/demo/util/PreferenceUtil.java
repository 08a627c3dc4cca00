/*
 * Stand-in for the Sina Weibo SDK demo helper cstdr.weibosdk.demo.util.PreferenceUtil:
 * the Weibo sign-in values (SINA_* keys) kept in SharedPreferences.
 */
package cstdr.weibosdk.demo.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

	private static final String NAME = "sina_weibo";
	private final SharedPreferences sp;

	private PreferenceUtil(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** A new wrapper each time, so it never holds an old context. */
	public static PreferenceUtil getInstance(Context context) {
		return new PreferenceUtil(context);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void putLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public void remove(String key) {
		sp.edit().remove(key).commit();
	}
}
