/*
 * Stand-in for the Sina Weibo SDK demo helper cstdr.weibosdk.demo.share.SentSinaWeiboUtil, as
 * ShareCommentActivity uses it: nothing is posted to Weibo; each text is recorded in SENT, its picture in PICS.
 */
package cstdr.weibosdk.demo.share;

import android.content.Context;

import com.midatia.activity.ShareCommentActivity.WeiboListener;

import java.util.ArrayList;
import java.util.List;

public class SentSinaWeiboUtil {

	/** Texts shared so far, in order (tests read and clear it). */
	public static final List<String> SENT = new ArrayList<String>();

	/** Pictures of the posts shared with one, in order. */
	public static final List<String> PICS = new ArrayList<String>();

	private SentSinaWeiboUtil(Context context) {
	}

	public static SentSinaWeiboUtil getInstance(Context context) {
		return new SentSinaWeiboUtil(context);
	}

	/** Text-only post: listener.onResult(1), or 2 for a text already shared. */
	public void update(String content, String lat, String lon, WeiboListener listener) {
		listener.onResult(record(content));
	}

	/** Post with a picture URL: 0 when it is no http address (Weibo can't fetch it), else as update. */
	public void update_url(String content, String lat, String lon, String picUrl, WeiboListener listener) {
		if (picUrl == null || !picUrl.startsWith("http")) {
			listener.onResult(0);
			return;
		}
		int result = record(content);
		if (result == 1) {
			synchronized (SENT) {
				PICS.add(picUrl);
			}
		}
		listener.onResult(result);
	}

	private static int record(String content) {
		synchronized (SENT) {
			if (SENT.contains(content)) {
				return 2;
			}
			SENT.add(content);
			return 1;
		}
	}
}
