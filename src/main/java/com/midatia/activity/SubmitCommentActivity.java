/*
 * Screen for writing a comment on an item: it posts the comment with type "dpcontext" and returns
 * it to the caller on success. onCreate starts a thread that fetches the signed-in user's avatar
 * URL and nickname. userHandler shows that profile on the main thread and DownLoadImage loads the
 * avatar. A TextWatcher limits the weighted length to 120 and keeps the remaining-count label
 * current. The submit button runs postComment on a worker thread; getResultHandler then reports
 * the outcome and, on success, returns the text, avatar, nickname and time via setResult.
 */
package com.midatia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantafen.bean.IsLikeConn;
import com.lantafen.bean.UserBean;
import com.lantafen.conn.FnuoConn;
import com.lantafen.conn.HttpConn;
import com.lantafen.model.DatabaseModel;
import com.lantafen.model.UserModel;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发表商品评论页面
 */
public class SubmitCommentActivity extends Activity {

	/**
	 * Opened from the preferences file named by database.returnTag(); the profile fetch and the
	 * comment post both take the username from it.
	 */
	private SharedPreferences share;
	// 数据库
	private DatabaseModel database = new DatabaseModel();

	private String num_iid;
	private String shoptype;
	private EditText comment_edit;
	private Button comment_submit;
	private RelativeLayout submit_parent;
	/**
	 * Set by the profile-fetch thread and read when a comment succeeds; still null if that fetch
	 * failed or is still running.
	 */
	private String user_nick;
	private String user_head;
	private TextView submit_user_nick;
	private TextView text_count;// 评论字数

	// 将回传给外部的值
	private String context = null;

	private ImageView submit_img_user;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_submit_comment);
		// Assigned before the fetch thread is started below, since that thread uses share
		// immediately.
		share = this.getSharedPreferences(database.returnTag(), MODE_PRIVATE);
		Thread getHead = new Thread(new getUrlHandler());
		getHead.start();
		// 获取ID
		Intent intent = this.getIntent();
		// Callers must start this screen with extras "num_iid" and "shoptype". getExtras returns
		// null when there are none, and the next line would then throw.
		Bundle data = intent.getExtras();
		num_iid = data.getString("num_iid");
		shoptype = data.getString("shoptype");

		findViewsById();

		// Initial counter equals the full allowance of 120 for the empty field.
		text_count.setText("120 x");
		submit_parent.setOnClickListener(submitBackListener);
		comment_submit.setOnClickListener(submitListener);
		comment_edit.addTextChangedListener(textWatcher);
		comment_edit.setSelection(comment_edit.length());
	}

	private void findViewsById() {
		submit_parent = (RelativeLayout) findViewById(R.id.submit_comment_parent);
		comment_edit = (EditText) findViewById(R.id.comment_edit_context);
		comment_submit = (Button) findViewById(R.id.comment_btn_submit);
		submit_user_nick = (TextView) findViewById(R.id.submit_user_nick);
		submit_img_user = (ImageView) findViewById(R.id.submit_comment_img);
		text_count = (TextView) findViewById(R.id.comment_text_count);
	}

	/**
	 * Selection captured at the start of afterTextChanged and stepped back one for each removed
	 * character.
	 */
	private int editStart;
	private int editEnd;

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = comment_edit.getSelectionStart();
			editEnd = comment_edit.getSelectionEnd();
			// Removed during trimming because each s.delete would otherwise fire afterTextChanged
			// again recursively; it is added back after the cursor is set.
			comment_edit.removeTextChangedListener(textWatcher);
			// Red once the weight exceeds 110, grey otherwise.
			if (calculateLength(s.toString()) > 110) {
				text_count.setTextColor(Color.parseColor("#ff0000"));
			} else {
				text_count.setTextColor(Color.parseColor("#a7a8a8"));
			}

			// Repeatedly deletes the character left of the cursor, with a toast each time, until
			// the weight drops to 120. For example, 120 weight plus one pasted CJK character gives
			// 121, which one deletion brings back to 120.
			while (calculateLength(s.toString()) > 120) {
				Toast.makeText(SubmitCommentActivity.this, "亲，超出字数哦~",
						Toast.LENGTH_SHORT).show();
				s.delete(editStart - 1, editEnd);
				editEnd--;
				editStart--;
			}

			// Restores the cursor to the trimmed position, or leaves it unchanged when nothing was
			// deleted.
			comment_edit.setSelection(editStart);
			comment_edit.addTextChangedListener(textWatcher);

			setLeftCount();
		}
	};

	// 返回
	private OnClickListener submitBackListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes the screen without calling setResult.
			SubmitCommentActivity.this.finish();
		}
	};
	private OnClickListener submitListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Blank or whitespace-only text is refused; otherwise the untrimmed text is used.
			if (comment_edit.getText().toString().trim().equals("")) {
				Toast.makeText(SubmitCommentActivity.this, "亲，你还木有填写内容哦~",
						Toast.LENGTH_SHORT).show();
			} else {
				// Stored in a field shared with postComment and getResultHandler so both use this
				// exact text.
				context = comment_edit.getText().toString();
				Thread commentThread = new Thread(new postComment());
				commentThread.start();
			}
		}
	};

	// 获取用户头像地址
	class getUrlHandler implements Runnable {

		/**
		 * Executes on the thread from onCreate, posting type "userimg" with the saved username, or
		 * an empty string if none is saved.
		 */
		public void run() {
			// 得到用户名
			UserBean userBean = new UserBean();
			FnuoConn conn = new FnuoConn();
			HttpConn http = new HttpConn();
			String userName = share.getString(database.returnUsername(), "");
			List<NameValuePair> list = new ArrayList<NameValuePair>();

			BasicNameValuePair key = new BasicNameValuePair("key",
					conn.returnKey());
			BasicNameValuePair type = new BasicNameValuePair("type", "userimg");
			BasicNameValuePair username = new BasicNameValuePair("username",
					userName);
			list.add(key);
			list.add(type);
			list.add(username);
			String http_feed = http.dopost(conn.returnURL(), list);
			// Nothing is stored or shown when the reply is null or point_out reports "errorToJson"
			// or "errorJson".
			if (http_feed != null) {
				UserModel userimg = userBean.userdate(http_feed);
				if (!userimg.getPoint_out().equals("errorToJson")
						&& !userimg.getPoint_out().equals("errorJson")) {
					user_head = userimg.getHead_img();
					user_nick = userimg.getNickname();

					Message userMsg = new Message();
					userMsg.obj = userimg;
					// Views are updated only in userHandler, which belongs to the main thread that
					// created the activity.
					userHandler.sendMessage(userMsg);
				}

			}
		}
	}

	private Handler userHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			UserModel user = (UserModel) msg.obj;
			String head_url = user.getHead_img();
			String nick = user.getNickname();
			// A missing avatar URL also skips showing the nickname.
			if (head_url != null) {
				submit_user_nick.setText(nick);
				new DownLoadImage(submit_img_user).execute(head_url);
			}
		}
	};

	/**
	 * Background bitmap download whose result is applied to the given ImageView on the main thread
	 * in onPostExecute.
	 */
	public class DownLoadImage extends AsyncTask<String, Void, Bitmap> {
		ImageView imageView = null;

		public DownLoadImage(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... arg0) {
			String url = arg0[0];
			Bitmap tmpBitmap = null;

			// 下载网络图片
			try {
				InputStream is = new URL(url).openStream();
				tmpBitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("test", String.valueOf(e.getMessage()));
			}

			return tmpBitmap;
		}

		protected void onPostExecute(Bitmap result) {
			imageView.setImageBitmap(result);
		}
	}

	// 发表评论
	class postComment implements Runnable {
		/**
		 * Posts type "dpcontext" with the comment, item id, shop type and username. The reply goes
		 * through IsLikeConn.getIsLike, and its string, possibly null, is sent to
		 * getResultHandler.
		 */
		@SuppressWarnings("deprecation")
		public void run() {
			// 得到用户名
			String userName = share.getString(database.returnUsername(), "");
			IsLikeConn islikeConn = new IsLikeConn();
			FnuoConn commentURL = new FnuoConn();

			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("key", commentURL.returnKey()));
			BasicNameValuePair type = new BasicNameValuePair("type", "dpcontext");
			BasicNameValuePair username = new BasicNameValuePair("username",
					userName);
			BasicNameValuePair shoptypeP = new BasicNameValuePair("shoptype",
					shoptype);
			BasicNameValuePair idP = new BasicNameValuePair("id", num_iid);
			list.add(new BasicNameValuePair("context", context));
			list.add(type);
			list.add(username);
			list.add(shoptypeP);
			list.add(idP);
			String validateUrl = commentURL.returnURL();
			HttpConn http = new HttpConn();
			String result = http.dopost(validateUrl, list);
			String comment_result = islikeConn.getIsLike(result);
			Message commentMsg = new Message();
			commentMsg.obj = comment_result;
			getResultHandler.sendMessage(commentMsg);
		}
	}

	/**
	 * 将评论内容、头像地址、昵称回传出去
	 */
	Handler getResultHandler = new Handler() {
		// "1" is success; "3" or null is reported as no server response, and anything else as
		// failure.
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			if (result != null) {
				if (result.equals("3")) {
					Log.i("result", result + "　：服务器无响应");
					Toast.makeText(SubmitCommentActivity.this, "服务器无响应",
							Toast.LENGTH_SHORT).show();
				} else if (result.equals("1")) {// 成功
					Log.i("result", result + "　：评论成功");
					Toast.makeText(SubmitCommentActivity.this, "评论成功！",
							Toast.LENGTH_SHORT).show();
					// Time in whole seconds since the epoch, e.g. 5678901 ms gives "5678".
					long date = (System.currentTimeMillis() / 1000);

					// The launching intent is reused as the result carrier, with context,
					// user_head, user_nick and date added to its extras.
					Intent intent = SubmitCommentActivity.this.getIntent();
					Bundle data = new Bundle();
					data.putString("context", context);
					data.putString("user_head", user_head);
					data.putString("user_nick", user_nick);
					data.putString("date", Long.toString(date));
					intent.putExtras(data);
					// Returns result code 100 to the caller before closing.
					SubmitCommentActivity.this.setResult(100, intent);
					SubmitCommentActivity.this.finish();
				} else {// 失败
					Log.i("result", result + "　：失败");
					Toast.makeText(SubmitCommentActivity.this, "评论失败！",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Log.i("result", result + "　：服务器无响应");
				Toast.makeText(SubmitCommentActivity.this, "服务器无响应",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 计算字数
	private long calculateLength(CharSequence c) {
		// Counts characters with codes 1 to 126 as half and all others as one, then rounds half
		// up. For example, "ab中" gives 2, "abc" gives 1.5 and rounds to 2, and "a" rounds to 1.
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	// 设置评论剩余字数
	private void setLeftCount() {
		// Remaining allowance is 120 minus the weight, e.g. ten CJK characters show "110 x"; the
		// trimming done beforehand keeps it at 0 or above.
		text_count.setText((String.valueOf(120 - getInputCount())) + " x");
	}

	private long getInputCount() {
		return calculateLength(comment_edit.getText().toString());
	}
}
