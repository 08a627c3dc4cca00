/*
 * Stand-in for the Sina Weibo SDK demo helper cstdr.weibosdk.demo.util.LOG: debug log over android.util.Log.
 */
package cstdr.weibosdk.demo.util;

import android.util.Log;

public class LOG {

	public static void cstdr(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
