/*
 * Shows a paged list of comments for one item, whose id and shop type arrive as Intent extras.
 * Each page is fetched by HTTP POST off the main thread and handed back to the UI thread. A
 * pull-down reloads page one through a plain thread and commentListHandler, which replaces
 * commentModels, while a pull-up bumps count and appends the next page through LoadMoreTask. The
 * count field and the commentModels list are shared by these paths, and the adapter reads
 * commentModels directly. A comment posted from SubmitCommentActivity comes back through
 * onActivityResult and is put at the top.
 */
package com.midatia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantafen.bean.ItemConn;
import com.lantafen.conn.FnuoConn;
import com.lantafen.conn.HttpConn;
import com.lantafen.model.CommentModel;
import com.lantafen.model.DatabaseModel;
import com.lantafen.myview.PullToRefreshView;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommentListAtivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	PullToRefreshView mPullToRefreshView;
	private ImageButton comment_list_back, comment_to_coemment;
	private String num_iid, shoptype;
	private ListView comment_list;
	/**
	 * Replaced wholesale by commentListHandler, appended to by LoadMoreTask and prepended to by
	 * onActivityResult, so any reference to it held elsewhere can go stale after a refresh.
	 */
	private ArrayList<CommentModel> commentModels = new ArrayList<CommentModel>();
	/**
	 * Reads the commentModels field on every call, not a captured list, so notifyDataSetChanged
	 * after an append or replacement shows the current contents.
	 */
	CommentListAdapter cl = new CommentListAdapter();
	/**
	 * One-based page number sent as pageno: it is reset to 1 by a header refresh and incremented
	 * before each load-more request.
	 */
	private int count = 1;
	private SharedPreferences share;
	private DatabaseModel database = new DatabaseModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acivity_comment_list);

		share = getSharedPreferences(database.returnTag(), MODE_PRIVATE);
		// The theme defaults to "1" when unset; any value other than 1 to 4 leaves the title
		// background as the layout defines it.
		String head = share.getString(database.returnTheme(), "1");
		TextView title2 = (TextView) this.findViewById(R.id.comment_list_title);
		if (head.equals("1")) {
			title2.setBackgroundResource(R.drawable.head);
		} else if (head.equals("2")) {
			title2.setBackgroundResource(R.drawable.head2);
		} else if (head.equals("3")) {
			title2.setBackgroundResource(R.drawable.head3);
		} else if (head.equals("4")) {
			title2.setBackgroundResource(R.drawable.head4);
		}
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// Both extras must be read before the first fetch starts, because getCommentsHandler sends
		// them as the id and shoptype parameters.
		num_iid = data.getString("num_iid");
		shoptype = data.getString("shoptype");
		findViewsById();
		// Network I/O must stay off the main thread, so the first page is fetched here and the
		// result returns through commentListHandler.
		Thread getComment = new Thread(new getCommentsHandler());
		getComment.start();
		comment_list_back.setOnClickListener(backList);
		comment_to_coemment.setOnClickListener(toComment);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	private void findViewsById() {
		comment_list_back = (ImageButton) findViewById(R.id.comment_list_btn_back);
		comment_to_coemment = (ImageButton) this
				.findViewById(R.id.comment_to_coemment);
		comment_list = (ListView) findViewById(R.id.comment_listview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled the same way as the on-screen back button, returning result code 100
		// with the launching Intent; returning true keeps the default back handling from also
		// running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			setResult(100, intent);
			finish();
			onDestroy();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener backList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = getIntent();
			setResult(100, intent);
			finish();
			onDestroy();
		}
	};
	private View.OnClickListener toComment = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String userName = share.getString(database.returnUsername(), "");
			String password = share.getString(database.returnPwd(), "");
			// Being logged in means only that both stored strings are non-empty; a missing key
			// reads as "" and counts as logged out.
			if (!userName.equals("") && !password.equals("")) {
				Intent intent = new Intent(CommentListAtivity.this,
						SubmitCommentActivity.class);
				Bundle item_data = new Bundle();
				item_data.putString("num_iid", num_iid);
				item_data.putString("shoptype", "0");
				intent.putExtras(item_data);
				// Request code 1 is the one onActivityResult checks for before accepting a new
				// comment.
				startActivityForResult(intent, 1);
			} else {
				showLogin();
			}
		}
	};

	private Handler commentListHandler = new Handler() {
		@Override
		public void handleMessage(Message commentsMsg) {
			// Runs on the main thread, so the list view and the commentModels it reads are
			// swapped here.
			ArrayList<CommentModel> comments = (ArrayList<CommentModel>) commentsMsg.obj;
			commentModels = comments;
			// A non-empty page gets a fresh adapter. An empty one notifies the existing adapter so
			// the rows clear, then fills the comment_null view with a placeholder message.
			if (comments.size() != 0) {
				cl = new CommentListAdapter();
				comment_list.setAdapter(cl);
			} else {
				cl.notifyDataSetChanged();
				TextView comment_null = (TextView) (findViewById(R.id.comment_null));
				comment_null.setText("亲！还木有人对这个宝贝评论哦~赶紧抢个沙发吧~~~");
			}
		}
	};

	/**
	 * Despite its name, this is a Runnable, started on a new thread for the first load and each
	 * header refresh.
	 */
	class getCommentsHandler implements Runnable {
		@Override
		public void run() {
			ItemConn itemConn = new ItemConn();
			FnuoConn getCommentURL = new FnuoConn();

			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("key", getCommentURL.returnKey()));
			BasicNameValuePair param_five = new BasicNameValuePair("type",
					"dplist");
			BasicNameValuePair param_one = new BasicNameValuePair("id", num_iid);
			BasicNameValuePair param_two = new BasicNameValuePair("shoptype",
					shoptype);
			// count is read when the thread runs; onHeaderRefresh sets it to 1 just before
			// starting this thread.
			list.add(new BasicNameValuePair("pageno", count + ""));
			list.add(param_five);
			list.add(param_one);
			list.add(param_two);
			String validateUrl = getCommentURL.returnURL();
			HttpConn http = new HttpConn();
			String data = http.dopost(validateUrl, list);
			System.out.println("comment_data-------------------------->" + data);
			// The handler replaces the whole list, so a pull-down refresh discards previously
			// appended pages.
			ArrayList<CommentModel> comments = itemConn.getComment(data);
			Message commentsMsg = new Message();
			commentsMsg.obj = comments;
			commentListHandler.sendMessage(commentsMsg);
		}
	}

	public class CommentListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commentModels.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a new row and starts its own avatar download; the ImageView is
			// filled once that task finishes.
			View retval = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.comment_items, null);
			TextView nickname = (TextView) retval
					.findViewById(R.id.comment_user_nick);
			ImageView user_image = (ImageView) retval
					.findViewById(R.id.comment_img_user);
			TextView context = (TextView) retval
					.findViewById(R.id.comment_context);
			TextView date = (TextView) retval.findViewById(R.id.submit_time);

			nickname.setText(commentModels.get(position).getUser_nick());
			new DownLoadImage(user_image).execute(commentModels.get(position)
					.getUser_pic());
			context.setText(commentModels.get(position).getContext());

			// The stored date string is parsed by showDate as Unix seconds.
			date.setText(showDate(commentModels.get(position).getDate()));
			return retval;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		// After a one-second delay the footer is hidden and count is incremented before the task
		// starts, so after the initial page 1 the first pull-up requests pageno 2.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				count++;
				LoadMoreTask task = new LoadMoreTask();
				task.execute();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
				count = 1;
				Thread getComment = new Thread(new getCommentsHandler());
				getComment.start();
			}
		}, 1000);
	}

	class LoadMoreTask extends AsyncTask<Object, Integer, String> {
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask runs these in that order and
		 * makes the background write visible to the UI thread.
		 */
		private ArrayList<CommentModel> newcomment;

		@Override
		protected String doInBackground(Object... arg0) {

			ItemConn itemConn = new ItemConn();
			FnuoConn getCommentURL = new FnuoConn();

			List<NameValuePair> upload_list = new ArrayList<NameValuePair>();

			BasicNameValuePair param_five = new BasicNameValuePair("type", "17");
			BasicNameValuePair param_one = new BasicNameValuePair("id", num_iid);
			BasicNameValuePair param_two = new BasicNameValuePair("shoptype",
					shoptype);
			upload_list.add(new BasicNameValuePair("pageno", count + ""));

			upload_list.add(param_five);
			upload_list.add(param_one);
			upload_list.add(param_two);

			String validateUrl = getCommentURL.returnURL();
			HttpConn http = new HttpConn();
			String data = http.dopost(validateUrl, upload_list);
			// A null response and an empty parsed page both end in a null result, which
			// onPostExecute treats as the end of the list.
			if (data != null) {
				newcomment = itemConn
						.getComment(data);
				int newcomment_size = newcomment.size();
				if (newcomment_size > 0) {
					// The "1" result is only a signal that at least one comment was found;
					// onPostExecute checks only for non-null and appends the new items after
					// the existing pages on the UI thread.
					return "1";
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				// Appending to the current list and notifying the existing adapter keeps the
				// earlier pages in place.
				commentModels.addAll(newcomment);
				cl.notifyDataSetChanged();
			} else {
				Toast.makeText(CommentListAtivity.this, "没有更多了哦亲~",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a result code of 100 from the request-1 launch is accepted. The new comment is
		// built from the returned extras without refetching, and its date must be numeric seconds
		// for showDate.
		if (requestCode == 1 && resultCode == 100) {
			Bundle data = intent.getExtras();
			CommentModel cm = new CommentModel();
			cm.setContext(data.getString("context"));
			cm.setDate(data.getString("date"));
			cm.setUser_nick(data.getString("user_nick"));
			cm.setUser_pic(data.getString("user_head"));
			// Index 0 puts the new comment first, and resetting the adapter redraws the list from
			// the top.
			commentModels.add(0, cm);
			comment_list.setAdapter(cl);
		}
	}

	// Turns a unix timestamp in seconds into a short relative time label
	public String showDate(String d) {
		SimpleDateFormat yearM = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat daySimple = new SimpleDateFormat("MM-dd");
		SimpleDateFormat minutetime = new SimpleDateFormat("HH:mm");
		// Long.parseLong throws NumberFormatException on null, empty or non-numeric input.
		long time = Long.parseLong(d);
		Date cutdate = new Date(System.currentTimeMillis());
		// Seconds are multiplied by 1000 because Date takes milliseconds.
		Date date = new Date(time * 1000);
		// The Date getters compare calendar fields in the default time zone, checking year, then
		// month, then day. For example, now 10 March and posted 28 January of the same year gives
		// a month difference of 2.
		if (cutdate.getYear() - date.getYear() > 0) {
			return yearM.format(date);
		} else if (cutdate.getMonth() - date.getMonth() > 0) {
			return (cutdate.getMonth() - date.getMonth()) + "月前";
		} else if (cutdate.getDate() - date.getDate() > 2) {
			return daySimple.format(date);
		} else if (cutdate.getDate() - date.getDate() == 2) {
			return "前天";
		} else if (cutdate.getDate() - date.getDate() == 1) {
			return "昨天";
		} else if (cutdate.getDate() - date.getDate() == 0) {
			// For the same day, 20 or more hours back shows HH:mm: now 21:05 and posted 01:30
			// gives 20 and so "01:30". Otherwise the hour difference is used, so 14:20 against
			// 11:05 gives 3.
			if (cutdate.getHours() - date.getHours() > 19) {
				return minutetime.format(date);
			} else if (cutdate.getHours() - date.getHours() > 0) {
				return (cutdate.getHours() - date.getHours()) + "小时前";
			} else if (cutdate.getMinutes() - date.getMinutes() > 1) {
				return (cutdate.getMinutes() - date.getMinutes()) + "分钟前";
			} else {
				return "刚刚";
			}
		}
		// Reached when the month is the same but the day difference is negative.
		return "刚刚";
	}

	public class DownLoadImage extends AsyncTask<String, Void, Bitmap> {
		ImageView imageView = null;

		public DownLoadImage(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			// Only the first URL passed to execute is used.
			String url = urls[0];
			Bitmap tmpBitmap = null;
			try {
				InputStream is = new URL(url).openStream();
				tmpBitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
			}
			return tmpBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread, and a null bitmap clears the avatar.
			imageView.setImageBitmap(result);
		}
	}

	/**
	 * The login screen is opened with startActivity, not for a result, so nothing here reacts when
	 * it closes.
	 */
	private void showLogin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				CommentListAtivity.this);
		builder.setMessage("亲，您还未登陆，是否登录？");
		builder.setTitle("提示");
		builder.setPositiveButton("登录",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(CommentListAtivity.this,
								LoginDailoActivity.class);
						startActivity(intent);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
