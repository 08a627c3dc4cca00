/*
 * Stand-in for the Sina Weibo SDK demo helper cstdr.weibosdk.demo.share.CopyOfSinaWeiboUtil, as
 * LoginDailoActivity uses it: auth signs in the local stand-in account (SinaAccount).
 */
package cstdr.weibosdk.demo.share;

import android.content.Context;
import android.content.Intent;

import com.midatia.activity.LoginDailoActivity.WeiboListener;

public class CopyOfSinaWeiboUtil {

	private final Context context;

	private CopyOfSinaWeiboUtil(Context context) {
		this.context = context;
	}

	public static CopyOfSinaWeiboUtil getInstance(Context context) {
		return new CopyOfSinaWeiboUtil(context);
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

	/** Nothing to do: no SSO activity is ever started. */
	public void authCallBack(int requestCode, int resultCode, Intent data) {
	}
}
