/*
 * Stand-in for the Sina Weibo SDK demo helper cstdr.weibosdk.demo.share.SinaWeiboUtil, as
 * UCenterActivity uses it: auth signs in the local stand-in account (SinaAccount).
 */
package cstdr.weibosdk.demo.share;

import android.content.Context;
import android.content.Intent;

import com.midatia.activity.UCenterActivity.WeiboListener;

public class SinaWeiboUtil {

	private final Context context;

	private SinaWeiboUtil(Context context) {
		this.context = context;
	}

	public static SinaWeiboUtil getInstance(Context context) {
		return new SinaWeiboUtil(context);
	}

	/** Stores the account, then listener.onResult(). */
	public void auth(WeiboListener listener) {
		SinaAccount.signIn(context);
		listener.onResult();
	}

	/** listener.init(whether the stored token is present and unexpired) */
	public void initSinaWeibo(WeiboListener listener) {
		listener.init(SinaAccount.isValid(context));
	}

	/** Clears the account, then listener.onResult(). */
	public void logout(WeiboListener listener) {
		SinaAccount.clear(context);
		listener.onResult();
	}

	/** Nothing to do: no SSO activity is ever started. */
	public void authCallBack(int requestCode, int resultCode, Intent data) {
	}
}
