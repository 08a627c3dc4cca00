/*
 * Stand-in for the Sina Weibo SDK demo helper cstdr.weibosdk.demo.share.ShareSinaWeiboUtil, as
 * DianpingXiangqingActivity uses it: auth signs in the local stand-in account (SinaAccount).
 */
package cstdr.weibosdk.demo.share;

import android.content.Context;
import android.content.Intent;

import com.midatia.activity.DianpingXiangqingActivity.WeiboListener;

public class ShareSinaWeiboUtil {

	private final Context context;

	private ShareSinaWeiboUtil(Context context) {
		this.context = context;
	}

	public static ShareSinaWeiboUtil getInstance(Context context) {
		return new ShareSinaWeiboUtil(context);
	}

	/** Stores the account, then listener.onResult(1) (1 = signed in). */
	public void auth(WeiboListener listener) {
		SinaAccount.signIn(context);
		listener.onResult(1);
	}

	/** listener.init(whether the stored token is present and unexpired) */
	public void initSinaWeibo(WeiboListener listener) {
		listener.init(SinaAccount.isValid(context));
	}

	/** Nothing to do: no SSO activity is ever started. */
	public void authCallBack(int requestCode, int resultCode, Intent data) {
	}
}
