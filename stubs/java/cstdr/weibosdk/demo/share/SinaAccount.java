/*
 * Stand-in for the Sina Weibo SDK sign-in used by the demo helpers in this package: no Weibo
 * server is reached; auth signs in a fixed local account whose token lasts 30 days. The stand-in
 * server (stubserver.StubServer) knows this account by its uid and token.
 */
package cstdr.weibosdk.demo.share;

import android.content.Context;
import android.text.TextUtils;

import cstdr.weibosdk.demo.util.PreferenceUtil;

public class SinaAccount {

	public static final String UID = "1900000001";
	static final String USER_NAME = "微博用户";
	public static final String ACCESS_TOKEN = "standin-token-" + UID;
	static final long EXPIRES_IN = 30L * 24 * 60 * 60;

	/** Stores the stand-in account under the SINA_* keys the screens read. */
	static void signIn(Context context) {
		PreferenceUtil pref = PreferenceUtil.getInstance(context);
		pref.putString("SINA_UID", UID);
		pref.putString("SINA_USER_NAME", USER_NAME);
		pref.putString("SINA_ACCESS_TOKEN", ACCESS_TOKEN);
		pref.putLong("SINA_EXPIRES_TIME", System.currentTimeMillis() + EXPIRES_IN * 1000);
		pref.putString("SINA_REMIND_IN", String.valueOf(EXPIRES_IN));
	}

	/** true when a token is stored and not expired */
	static boolean isValid(Context context) {
		PreferenceUtil pref = PreferenceUtil.getInstance(context);
		return !TextUtils.isEmpty(pref.getString("SINA_ACCESS_TOKEN", ""))
				&& pref.getLong("SINA_EXPIRES_TIME", 0) > System.currentTimeMillis();
	}

	static void clear(Context context) {
		PreferenceUtil pref = PreferenceUtil.getInstance(context);
		pref.remove("SINA_UID");
		pref.remove("SINA_USER_NAME");
		pref.remove("SINA_ACCESS_TOKEN");
		pref.remove("SINA_EXPIRES_TIME");
		pref.remove("SINA_REMIND_IN");
	}
}
