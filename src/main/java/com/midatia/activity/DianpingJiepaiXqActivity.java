/*
 * Shows one review, passed in through intent extras, as a header row above a pull-to-refresh list
 * of its comments, which are fetched page by page from the server; a logged-in user can also send
 * a flower or an egg to the review. onCreate copies the extras into items, shows a progress dialog
 * and starts LoadCommentsRunnable, which posts the parsed page to tabListHandler so the comments
 * are swapped in and GridAdapter is attached on the main thread. Pulling the footer increments
 * pageno and runs LoadCommentsTask to append the next page. Pulling the header, a comment screen
 * returning result code 100, or a successful vote resets pageno to 1 and reruns
 * LoadCommentsRunnable. The fields pingList, listSize and listType must change together, because
 * getView reads pingList only when listType is true and getCount is listSize plus one header row.
 */
package com.midatia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantafen.bean.ImageDownAsyncTask;
import com.lantafen.bean.IsLikeConn;
import com.lantafen.bean.PingCommetConn;
import com.lantafen.conn.FnuoConn;
import com.lantafen.conn.HttpConn;
import com.lantafen.model.CommentModel;
import com.lantafen.model.DatabaseModel;
import com.lantafen.model.PingJiepaiModel;
import com.lantafen.myview.PullToRefreshView;
import com.lantafen.myview.PullToRefreshView.OnFooterRefreshListener;
import com.lantafen.myview.PullToRefreshView.OnHeaderRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implementing both pull listeners lets setListener register this activity itself for header and
 * footer refreshes.
 */
public class DianpingJiepaiXqActivity extends Activity implements
		OnHeaderRefreshListener, OnFooterRefreshListener {

	private ImageButton back;
	private Button ping_dan;
	private Button ping_hua;
	private Button ping_tao;
	private Button ping_ping;

	/**
	 * One adapter instance is reused, and tabListHandler calls setAdapter with it again on every
	 * load, which rebuilds every row from the current shared fields.
	 */
	private GridAdapter adapter = new GridAdapter();
	private FnuoConn fnuo = new FnuoConn();

	private String shoptype, cid, tag;

	/**
	 * Holds the comments shown below the header, in display order. It is read only while listType
	 * is true and is replaced on the main thread, either by tabListHandler or by
	 * LoadCommentsTask.onPostExecute.
	 */
	private CommentModel[] pingList;

	private PingJiepaiModel items;
	/**
	 * 1 means a flower and 0 means an egg. The click listeners set it before showDan, and the
	 * confirm dialog, VoteRunnable and getResultHandler all read it again, so it has to stay
	 * unchanged until the vote result is handled.
	 */
	private int huadan;

	private SharedPreferences share;
	private DatabaseModel database;
	private ProgressDialog proDialog;
	PullToRefreshView mPullToRefreshView;
	private ListView list;
	/**
	 * Number of rows below the header. getCount adds one for the header, so 5 comments give 6
	 * rows, and the placeholder mode sets it to 1, giving 2 rows.
	 */
	private int listSize;
	/**
	 * True once real comments are loaded. False selects the header plus the single "no comments"
	 * row in getView, and it makes the append code treat the old list as empty.
	 */
	private Boolean listType = false;
	/**
	 * Page number sent as "pageno" with every comment request. It is 1 for a fresh load, and each
	 * footer pull adds one before the next request reads it.
	 */
	private int pageno;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dianping_jiepai_xq);

		database = new DatabaseModel();
		share = getSharedPreferences(database.returnTag(), Context.MODE_PRIVATE);
		// The stored theme value defaults to "1". Values "1" to "4" pick a matching header
		// background, and any other value keeps the background from the layout.
		String head = share.getString(database.returnTheme(), "1");
		TextView title = (TextView) findViewById(R.id.login_title);
		if (head.equals("1"))
			title.setBackgroundResource(R.drawable.head);
		else if (head.equals("2"))
			title.setBackgroundResource(R.drawable.head2);
		else if (head.equals("3"))
			title.setBackgroundResource(R.drawable.head3);
		else if (head.equals("4"))
			title.setBackgroundResource(R.drawable.head4);
		// Set before the first load so the first request asks for page 1 and LoadCommentsRunnable
		// replaces the list instead of appending to it.
		pageno = 1;
		title.setText("点评详情");
		// 实例化部件
		findViewsById();
		// The header row is built entirely from this model, and its id is sent as "pingid" in
		// comment and vote requests, so it must be filled before any load thread starts.
		items = new PingJiepaiModel();
		// 接受界面传数
		items.setUid(getIntent().getStringExtra("uid"));
		items.setTitle(getIntent().getStringExtra("title"));
		items.setPrice(getIntent().getStringExtra("price"));
		items.setAddress(getIntent().getStringExtra("address"));
		items.setContent(getIntent().getStringExtra("content"));
		items.setTag(getIntent().getStringExtra("tag"));
		items.setPic(getIntent().getStringExtra("pic"));
		// A missing count defaults to 0, and getView writes a count into the header only when it
		// is non-zero, so 0 leaves the layout's own text.
		items.setHua(getIntent().getIntExtra("hua", 0));
		items.setDan(getIntent().getIntExtra("dan", 0));
		items.setTime(getIntent().getStringExtra("time"));
		items.setType(getIntent().getStringExtra("type"));
		items.setUsername(getIntent().getStringExtra("username"));
		items.setUserimg(getIntent().getStringExtra("userimg"));
		items.setPingNum(getIntent().getStringExtra("pingNum"));
		items.setUser1(getIntent().getStringExtra("user1"));
		items.setUser2(getIntent().getStringExtra("user2"));
		items.setUser3(getIntent().getStringExtra("user3"));
		items.setId(getIntent().getStringExtra("id"));
		// 显示线程框
		proDialog = ProgressDialog.show(DianpingJiepaiXqActivity.this, "正在加载数据",
				"连接中..请稍后....", true, true);
		// The load runs off the main thread because it does a blocking HTTP post. The runnable
		// dismisses proDialog when it finishes, and the handler attaches the adapter, so the list
		// stays empty until then.
		Thread loadThread = new Thread(
				new LoadCommentsRunnable());
		loadThread.start();
		// 活动监听注册
		setListener();
	}

	/**
	 * Shown by tabListHandler when a load gets no HTTP response. The button does nothing extra,
	 * because an AlertDialog button click closes the dialog by itself.
	 */
	protected void errorHttp() {
		Builder builder = new Builder(DianpingJiepaiXqActivity.this);
		builder.setMessage(getText(R.string.errorHttp));
		builder.setTitle(getText(R.string.point_out));
		builder.setNegativeButton(getText(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create().show();

	}

	protected void upDialog2() {
		Builder builder = new Builder(DianpingJiepaiXqActivity.this);
		builder.setMessage("该栏目还没有数据！");
		builder.setTitle("温馨提示");
		builder.setNegativeButton("点击返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DianpingJiepaiXqActivity.this.finish();
				DianpingJiepaiXqActivity.this.onDestroy();
			}
		});
		builder.create().show();
	}

	/**
	 * Shown by getResultHandler when the server answers a vote with a code other than "1" or "3".
	 */
	protected void nodoudou() {
		Builder builder = new Builder(DianpingJiepaiXqActivity.this);
		builder.setMessage("你的点评豆不足！快去评论获取点评豆吧！");
		builder.setTitle("温馨提示");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void findViewsById() {
		back = (ImageButton) findViewById(R.id.register_btn_back);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		list = (ListView) findViewById(R.id.ping_mylist);

		ping_dan = (Button) findViewById(R.id.ping_btn_dan);
		ping_hua = (Button) findViewById(R.id.ping_btn_hua);
		ping_ping = (Button) findViewById(R.id.ping_btn_ping);
		ping_tao = (Button) findViewById(R.id.ping_btn_tao);
	}

	/**
	 * Wires the four action buttons, the back button and both pull directions. It must run after
	 * findViewsById, since it uses the views that method fills.
	 */
	private void setListener() {
		ping_tao.setOnClickListener(tao);
		ping_ping.setOnClickListener(ping);
		ping_hua.setOnClickListener(hua);
		ping_dan.setOnClickListener(dan);
		back.setOnClickListener(backList);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	@SuppressLint("HandlerLeak")
	Handler tabListHandler = new Handler() {
		@Override
		public void handleMessage(Message tabMsg) {
			// This runs on the main thread. It records which layout mode getView should use and
			// then attaches the adapter. In mode 1 the rows come from the comments it swaps in.
			// On 0 listSize is forced to 1 for the single placeholder row.
			if (tabMsg.what == 404)
				errorHttp();
			else if (tabMsg.what == 1) {
				pingList = (CommentModel[]) tabMsg.obj;
				listSize = pingList.length;
				listType = true;
			} else {
				listSize = 1;
				listType = false;
			}
			list.setAdapter(adapter);
		}
	};

	private View.OnClickListener backList = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
			onDestroy();
		}
	};

	/**
	 * Posting a comment requires a stored username and password, and if either is empty the login
	 * prompt is shown instead. Request code 1 matches the check in onActivityResult, which reloads
	 * the comments after a successful post.
	 */
	private View.OnClickListener ping = new View.OnClickListener() {
		public void onClick(View v) {
			String username = share.getString(database.returnUsername(), "");
			String password = share.getString(database.returnPwd(), "");
			if (username.equals("") || password.equals("")) {
				showLogin();
			} else {
				Intent intent = new Intent(DianpingJiepaiXqActivity.this,
						SubmitComment2Activity.class);
				Bundle item_data = new Bundle();
				item_data.putString("num_iid", items.getId());
				item_data.putString("shoptype", "0");
				intent.putExtras(item_data);
				DianpingJiepaiXqActivity.this.startActivityForResult(intent, 1);
			}
		}
	};

	/**
	 * Opens an in-app search page for the review's title, with the stored pid placed in the "pid"
	 * parameter. The title is inserted into the query string as it is.
	 */
	private View.OnClickListener tao = new View.OnClickListener() {
		public void onClick(View v) {
			String pid = share.getString(database.returnTopPid(), "");
			// When no pid is stored, this fixed value is used instead.
			if (pid.equals(""))
				pid = "YOUR_TAOBAO_PID";
			Intent advert = new Intent();
			advert.setClass(DianpingJiepaiXqActivity.this,
					TaoyixiaActivity.class);
			advert.putExtra("url",
					"http://ai.m.taobao.com/list.htm?view_type=item&key="
							+ items.getTitle() + "&cat_name=淘一下&pid=mm_" + pid
							+ "_0_0");
			advert.putExtra("title", "淘一下");
			startActivity(advert);
		}
	};

	/**
	 * A flower and an egg share one confirm dialog and one request, so this listener sets huadan
	 * to 1 and the egg listener sets it to 0.
	 */
	private View.OnClickListener hua = new View.OnClickListener() {
		public void onClick(View v) {
			String username = share.getString(database.returnUsername(), "");
			String password = share.getString(database.returnPwd(), "");
			if (username.equals("") || password.equals("")) {
				showLogin();
			} else {

				huadan = 1;
				showDan();
			}
		}
	};

	private View.OnClickListener dan = new View.OnClickListener() {
		public void onClick(View v) {
			String username = share.getString(database.returnUsername(), "");
			String password = share.getString(database.returnPwd(), "");
			if (username.equals("") || password.equals("")) {
				showLogin();
			} else {

				huadan = 0;
				showDan();
			}
		}
	};

	/**
	 * Reacts only to the comment screen started with request code 1 and only to result code 100.
	 * The reload starts from page 1, so the list is replaced and the new comment can appear.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (requestCode == 1 && resultCode == 100) {// 用户发布评论成功后
			pageno = 1;
			Thread userthread = new Thread(new LoadCommentsRunnable());
			userthread.start();
		}
	}

	/**
	 * Both the message and, after confirmation, the progress text depend on huadan. The confirm
	 * button replaces proDialog, which VoteRunnable dismisses once it has posted the result.
	 */
	private void showDan() {
		Builder builder = new Builder(DianpingJiepaiXqActivity.this);
		if (huadan == 1)
			builder.setMessage("送花将扣除一个点评豆，点评豆可以通过回复评论获得，是否继续？");
		else
			builder.setMessage("扔蛋将扣除一个点评豆，点评豆可以通过回复评论获得，是否继续？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (huadan == 1)
					proDialog = ProgressDialog.show(
							DianpingJiepaiXqActivity.this, "O(∩_∩)O", "正在送花...",
							true, true);
				else
					proDialog = ProgressDialog.show(
							DianpingJiepaiXqActivity.this, "~~(>_<)~~ ", "正在扔蛋...",
							true, true);
				// The vote request is a blocking HTTP post, so it runs on its own thread and hands
				// its result to getResultHandler.
				Thread userthread = new Thread(new VoteRunnable());
				userthread.start();

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The login screen is started without waiting for a result, so coming back from it does not
	 * reload anything. The next click reads the stored credentials again.
	 */
	private void showLogin() {
		Builder builder = new Builder(DianpingJiepaiXqActivity.this);
		builder.setMessage("亲，您还未登陆，是否登录？");
		builder.setTitle("提示");
		builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(
						DianpingJiepaiXqActivity.this,
						LoginDailoActivity.class);
				DianpingJiepaiXqActivity.this.startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The one-second delay lets the footer animation show. Completion is signalled first, then
	 * pageno is incremented before the task reads it, so page 1 is followed by a request for page
	 * 2.
	 */
	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				pageno++;
				LoadCommentsTask loadTask = new LoadCommentsTask();
				loadTask.execute();
			}
		}, 1000);
	}

	/**
	 * 上拉加载更多数据
	 */
	class LoadCommentsTask extends AsyncTask<Object, Integer, String> {
		/**
		 * Built on the background thread and only published to pingList in onPostExecute, so the
		 * adapter never sees a half-filled array.
		 */
		private CommentModel[] merged;

		/**
		 * Sends the same request as LoadCommentsRunnable, with the current pageno. A missing
		 * response or a page that parses to null both return null, and onPostExecute reports that
		 * as the end of the list.
		 */
		@Override
		protected String doInBackground(Object... params) {
			PingCommetConn userconn = new PingCommetConn();
			FnuoConn util = new FnuoConn();
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			NameValuePair pair1 = new BasicNameValuePair("type", "jpdplist");
			NameValuePair pair2 = new BasicNameValuePair("pingid", items.getId());
			NameValuePair pair3 = new BasicNameValuePair("pageno",
					String.valueOf(pageno));
			NameValuePair pair4 = new BasicNameValuePair("key",
					util.returnKey());
			pairs.add(pair1);
			pairs.add(pair2);
			pairs.add(pair3);
			pairs.add(pair4);
			Message msg = new Message();
			String urlString = util.returnURL();
			HttpConn util2 = new HttpConn();
			String jsString = util2.dopost(urlString, pairs);
			if (jsString != null) {
				CommentModel[] newList = userconn.getItems(jsString);
				if (newList != null) {
					CommentModel[] oldList = pingList;
					// The placeholder row, or no page at all, counts as no old comments.
					int oldSize = listType ? oldList.length : 0;
					merged = new CommentModel[oldSize + newList.length];
					// Old entries keep their indexes and new ones are appended after them. For
					// example, 10 old and 5 new gives indexes 10..14 newList[0..4].
					// onPostExecute swaps the result in on the UI thread.
					for (int i = 0; i < merged.length; i++)
						if (i < oldSize)
							merged[i] = oldList[i];
						else
							merged[i] = newList[i - oldSize];
					return "1";
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread, so the shared fields can be replaced here and the attached
			// adapter told to redraw without being set again.
			if (result != null) {
				pingList = merged;
				listSize = merged.length;
				listType = true;
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(DianpingJiepaiXqActivity.this, "没有更多了哦亲~",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Pulling the header after one second resets to page 1 and reruns the full load, so
	 * tabListHandler replaces the list with the first page.
	 */
	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
				pageno = 1;
				Thread userthread = new Thread(new LoadCommentsRunnable());
				userthread.start();
			}
		}, 1000);
	}

	/**
	 * Loads one page of comments on a worker thread and reports through tabListHandler: what 1
	 * carries the comments to show, 0 means the page parsed to nothing, and 404 means no HTTP
	 * response.
	 */
	class LoadCommentsRunnable implements Runnable {

		@Override
		public void run() {
			PingCommetConn userconn = new PingCommetConn();
			FnuoConn util = new FnuoConn();
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			NameValuePair pair1 = new BasicNameValuePair("type", "jpdplist");
			NameValuePair pair2 = new BasicNameValuePair("pingid", items.getId());
			NameValuePair pair3 = new BasicNameValuePair("pageno",
					String.valueOf(pageno));
			NameValuePair pair4 = new BasicNameValuePair("key",
					util.returnKey());
			pairs.add(pair1);
			pairs.add(pair2);
			pairs.add(pair3);
			pairs.add(pair4);
			// A single message is built here and filled by exactly one of the branches below, so
			// each run sends one message to the handler.
			Message msg = new Message();
			String urlString = util.returnURL();
			HttpConn util2 = new HttpConn();
			String jsString = util2.dopost(urlString, pairs);
			if (jsString != null) {
				CommentModel[] newList = userconn.getItems(jsString);
				if (newList != null) {
					// Any page after the first is appended to the shown comments. Either list
					// goes through tabListHandler, so that it is swapped in and the adapter is
					// set on the main thread.
					if (pageno != 1) {
						CommentModel[] oldList = pingList;
						int oldSize = listType ? oldList.length : 0;
						CommentModel[] merged = new CommentModel[oldSize + newList.length];
						System.out.println("___________________________________"
								+ merged.length);
						// This is the same append as in LoadCommentsTask. Indexes below the old
						// size copy oldList, and the rest are shifted by it into newList.
						for (int i = 0; i < merged.length; i++) {

							if (i < oldSize) {
								merged[i] = oldList[i];
							} else {

								merged[i] = newList[i - oldSize];
							}
						}
						msg.obj = merged;
						msg.what = 1;
						tabListHandler.sendMessage(msg);
					} else {
						// The handler resets the count to the fresh page, so getCount is
						// newList.length + 1.
						msg.obj = newList;
						msg.what = 1;

						tabListHandler.sendMessage(msg);
					}
				} else {

					// A null page switches the adapter to the header plus the placeholder row,
					// even when comments were shown before.
					msg.what = 0;

					tabListHandler.sendMessage(msg);
				}
			} else {

				// With 404 the handler shows the error dialog and re-attaches the adapter with the
				// previous rows unchanged.
				msg.what = 404;
				tabListHandler.sendMessage(msg);
			}
			// The message is sent before the dismissal. Dismissing a dialog that is no longer
			// showing has no effect, which matters after a pull refresh, where no new dialog was
			// opened.
			proDialog.dismiss();
		}
	}

	/**
	 * Handles the vote result on the main thread, where Toasts and dialogs can be shown. huadan
	 * still holds the choice confirmed in showDan.
	 */
	@SuppressLint("HandlerLeak")
	Handler getResultHandler = new Handler() {

		@Override
		public void handleMessage(Message commentMsg) {
			String result = (String) commentMsg.obj;
			// "1" is success, null or "3" counts as no server response, and any other code means
			// the user has too few review beans.
			if (result != null && !result.equals("3")) {
				if (result.equals("1")) {
					if (huadan == 1) {
						Toast.makeText(DianpingJiepaiXqActivity.this, "送花成功！",
								Toast.LENGTH_SHORT).show();
						// The local count is raised by one, for example 4 flowers becoming 5. The
						// reload below re-attaches the adapter, so the header row is rebuilt with
						// the new value.
						int numberhua = items.getHua();
						numberhua = numberhua + 1;

						items.setHua(numberhua);
					} else {
						Toast.makeText(DianpingJiepaiXqActivity.this, "扔蛋成功！",
								Toast.LENGTH_SHORT).show();
						int numberdan = items.getDan();
						numberdan = numberdan + 1;

						items.setDan(numberdan);
					}
					pageno = 1;
					Thread userthread = new Thread(new LoadCommentsRunnable());
					userthread.start();
				} else {
					nodoudou();
				}
			} else {
				// Only null or "3" reaches this branch, so the log shows one of those two values.
				Log.i("result", result + "　：服务器无响应");

				Toast.makeText(DianpingJiepaiXqActivity.this, "服务器无响应！请重试！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Sends one flower or egg vote for this review under the stored username and passes the parsed
	 * result string to getResultHandler.
	 */
	class VoteRunnable implements Runnable {

		@Override
		public void run() {
			String username = share.getString(database.returnUsername(), "");
			IsLikeConn pingConn = new IsLikeConn();
			FnuoConn util = new FnuoConn();
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("key", util.returnKey()));
			NameValuePair pair1 = new BasicNameValuePair("type", "songhua");
			NameValuePair pair2 = new BasicNameValuePair("username", username);
			// The server learns whether this is a flower or an egg from huadan, sent as "1" or
			// "0".
			NameValuePair pair3 = new BasicNameValuePair("typeping",
					String.valueOf(huadan));
			NameValuePair pair4 = new BasicNameValuePair("pingid", items.getId());

			pairs.add(pair1);
			pairs.add(pair2);
			pairs.add(pair3);
			pairs.add(pair4);

			String urlString = util.returnURL();
			HttpConn util2 = new HttpConn();
			String jsString = util2.dopost(urlString, pairs);
			String result = pingConn.getIsLike(jsString);
			Message commentMsg = new Message();
			commentMsg.obj = result;

			// The result is posted before the dialog is dismissed, and the Toast or the no-beans
			// dialog is shown later by getResultHandler on the main thread.
			getResultHandler.sendMessage(commentMsg);
			proDialog.dismiss();
		}

	}

	/**
	 * Turns a server timestamp into a short label for the header and for each comment row. The
	 * Date getters used below work in the device's default time zone.
	 */
	public String showDate(String webDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd");
		SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm");

		// The string must be whole seconds since the epoch. Long.parseLong throws
		// NumberFormatException on null or non-numeric text, which would break the row being
		// drawn.
		long time = Long.parseLong(webDate);
		Date date1 = new Date(System.currentTimeMillis());
		// Seconds are scaled to the milliseconds that Date expects, so 1000 becomes 1000000 ms.
		Date date = new Date(time * 1000);
		// A different year or month gives "MM-dd HH:mm", and so does an earlier day of the month.
		// A later day (a time in the future) falls through to "刚刚".
		if (date1.getYear() - date.getYear() > 0) {
			return sdf.format(date);
		}
		else if (date1.getMonth() - date.getMonth() > 0) {
			return sdf.format(date);
		}
		else if (date1.getDate() - date.getDate() > 2) {
			// Any earlier day in the same month uses the full format. For example, a comment from
			// the 3rd viewed on the 5th gives a difference of 2, so it shows "MM-dd HH:mm".
			return sdf.format(date);
		} else if (date1.getDate() - date.getDate() == 2) {
			return sdf.format(date);
		} else if (date1.getDate() - date.getDate() == 1) {
			return sdf.format(date);
		} else if (date1.getDate() - date.getDate() == 0) {
			// On the same day, an hour gap above 19 shows only "HH:mm". Any smaller positive
			// gap shows "N小时前". More than one minute shows "N分钟前". Anything else shows "刚刚".
			if (date1.getHours() - date.getHours() > 19) {
				return sdf3.format(date);
			} else if (date1.getHours() - date.getHours() > 0) {
				// The difference uses clock hours only, so 15:30 against 10:05 gives 5 and shows
				// "5小时前", and 15:10 against 14:50 gives 1 even though only 20 minutes passed.
				return (date1.getHours() - date.getHours()) + "小时前";
			} else if (date1.getMinutes() - date.getMinutes() > 1) {
				// Minutes are compared only when the hours match, so 15:30 against 15:20 shows
				// "10分钟前", while a one-minute difference falls through to "刚刚".
				return (date1.getMinutes() - date.getMinutes()) + "分钟前";
			} else {
				return "刚刚";
			}
		} else {
			return "刚刚";
		}
	}

	/**
	 * Row 0 is always the review header. In comment mode, rows 1..listSize map to
	 * pingList[position - 1]. In placeholder mode, row 1 is the "no comments" row.
	 */
	public class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// The extra row is the header, so listSize 0 gives just the header, listSize 1 in
			// placeholder mode gives header plus placeholder, and 5 comments give 6 rows.
			return listSize + 1;
		}

		@Override
		public Object getItem(int position) {
			// The list is not queried for items, so no model is returned and every row reads the
			// shared fields directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// convertView is ignored, so each call inflates a fresh row and, for image rows,
			// starts a new download task for each avatar or picture.
			View mView = null;
			// listType true means pingList holds comments. False means only the header and, when
			// a load found no comments, a placeholder are shown.
			if (listType == true)
				if (position == 0) {
					LayoutInflater inflater2 = LayoutInflater.from(parent
							.getContext());
					// Inflating with a null parent means the row's own layout parameters from the
					// XML root are not applied by the list.
					mView = inflater2.inflate(R.layout.ping_shaidanxq, null);

					ImageView user = (ImageView) mView
							.findViewById(R.id.ping_jiepai_head);
					// An empty avatar value, or the literal text "null", shows the default user
					// image. Any other value is passed straight to the download task as a full
					// URL.
					if (items.getUserimg() == null || items.getUserimg().equals("") || items.getUserimg().equals("null")) {
						user.setImageResource(R.drawable.login_user_null);
					} else {
						String url1 = items.getUserimg();
						// 调用ImageDownAsyncTask方法.
						ImageDownAsyncTask image = new ImageDownAsyncTask(url1,
								null, user);
						image.execute();

					}

					TextView username = (TextView) mView
							.findViewById(R.id.ping_jiepai_username);
					username.setText(items.getUsername());

					TextView time = (TextView) mView
							.findViewById(R.id.ping_jiepai_time);
					// The header time goes through showDate, so items.getTime() must be numeric
					// seconds.
					time.setText(showDate(items.getTime()));
					if (items.getAddress() != null
							&& !items.getAddress().equals("null")) {
						TextView dizhi = (TextView) mView
								.findViewById(R.id.ping_jiepai_address);
						dizhi.setText(items.getAddress());
					}

					if (items.getContent() != null
							&& !items.getContent().equals("null")) {
						TextView neirong = (TextView) mView
								.findViewById(R.id.ping_jiepai_comment);
						neirong.setText(items.getContent());
					}

					ImageView image = (ImageView) mView
							.findViewById(R.id.ping_shaidan_pic);
					if (items.getPic() == null || items.getPic().equals("") || items.getPic().equals("null")) {
						image.setImageResource(R.drawable.error_items);
					} else {
						// The picture URL is the image base, then the poster's uid, then the file
						// name. For example, uid "12" with pic "a.jpg" gives base + "/12/a.jpg".
						String url = fnuo.returnImageURL() + "/"
								+ items.getUid() + "/" + items.getPic();
						// 调用ImageDownAsyncTask方法.
						ImageDownAsyncTask task = new ImageDownAsyncTask(url,
								null, image);
						task.execute();

					}

					if (items.getPrice() != null
							&& !items.getPrice().equals("null")) {
						TextView price = (TextView) mView
								.findViewById(R.id.ping_jiepai_price);
						price.setText("￥" + items.getPrice());
					}

					// The flower and egg counts are written only when non-zero, so after a vote
					// the incremented count from getResultHandler appears here on the next redraw.
					if (items.getDan() != 0) {
						TextView dan = (TextView) mView
								.findViewById(R.id.ping_dan);
						dan.setText(String.valueOf(items.getDan()));
					}
					if (items.getHua() != 0) {
						TextView hua = (TextView) mView
								.findViewById(R.id.ping_hua);
						hua.setText(String.valueOf(items.getHua()));
					}

				} else {
					LayoutInflater inflater2 = LayoutInflater.from(parent
							.getContext());
					// A comment row takes its avatar, time, nickname and text from the comment at
					// position - 1.
					mView = inflater2.inflate(R.layout.ping_list_pinglun, null);

					ImageView user = (ImageView) mView
							.findViewById(R.id.ping_jiepai_head);
					// The header takes position 0, so position 3 reads pingList[2], and the last
					// position, listSize, reads the last comment.
					if (pingList[position - 1].getUser_pic() == null || pingList[position - 1].getUser_pic().equals("") || pingList[position - 1].getUser_pic().equals("null")) {
						user.setImageResource(R.drawable.login_user_null);
					} else {
						String url1 = pingList[position - 1].getUser_pic();
						// 调用ImageDownAsyncTask方法.
						ImageDownAsyncTask image = new ImageDownAsyncTask(url1,
								null, user);
						image.execute();

					}

					TextView time = (TextView) mView
							.findViewById(R.id.ping_jiepai_time);
					time.setText(showDate(pingList[position - 1].getDate()));

					TextView username = (TextView) mView
							.findViewById(R.id.ping_jiepai_username);
					username.setText(pingList[position - 1].getUser_nick());

					TextView pinglun = (TextView) mView
							.findViewById(R.id.ping_jiepai_comment);
					pinglun.setText(pingList[position - 1].getContext());

				}
			else if (position == 0) {
				LayoutInflater inflater2 = LayoutInflater.from(parent
						.getContext());
				// In placeholder mode the header row is built from items in the same way as in
				// comment mode.
				mView = inflater2.inflate(R.layout.ping_shaidanxq, null);

				ImageView user = (ImageView) mView
						.findViewById(R.id.ping_jiepai_head);
				if (items.getUserimg() == null || items.getUserimg().equals("") || items.getUserimg().equals("null")) {
					user.setImageResource(R.drawable.login_user_null);
				} else {
					String url1 = items.getUserimg();
					// 调用ImageDownAsyncTask方法.
					ImageDownAsyncTask image = new ImageDownAsyncTask(url1,
							null, user);
					image.execute();

				}

				TextView username = (TextView) mView
						.findViewById(R.id.ping_jiepai_username);
				username.setText(items.getUsername());
				TextView time = (TextView) mView
						.findViewById(R.id.ping_jiepai_time);
				time.setText(showDate(items.getTime()));
				if (items.getAddress() != null
						&& !items.getAddress().equals("null")) {
					TextView dizhi = (TextView) mView
							.findViewById(R.id.ping_jiepai_address);
					dizhi.setText(items.getAddress());
				}

				if (items.getContent() != null
						&& !items.getContent().equals("null")) {
					TextView neirong = (TextView) mView
							.findViewById(R.id.ping_jiepai_comment);
					neirong.setText(items.getContent());
				}

				ImageView image = (ImageView) mView
						.findViewById(R.id.ping_shaidan_pic);
				if (items.getPic() == null || items.getPic().equals("") || items.getPic().equals("null")) {
					image.setImageResource(R.drawable.error_items);
				} else {
					String url = fnuo.returnImageURL() + "/" + items.getUid()
							+ "/" + items.getPic();
					// 调用ImageDownAsyncTask方法.
					ImageDownAsyncTask task = new ImageDownAsyncTask(url, null,
							image);
					task.execute();

				}

				if (items.getPrice() != null
						&& !items.getPrice().equals("null")) {
					TextView price = (TextView) mView
							.findViewById(R.id.ping_jiepai_price);
					price.setText("￥" + items.getPrice());
				}

				if (items.getDan() != 0) {
					TextView dan = (TextView) mView.findViewById(R.id.ping_dan);
					dan.setText(String.valueOf(items.getDan()));
				}
				if (items.getHua() != 0) {
					TextView hua = (TextView) mView.findViewById(R.id.ping_hua);
					hua.setText(String.valueOf(items.getHua()));
				}
			} else {
				LayoutInflater inflater2 = LayoutInflater.from(parent
						.getContext());
				// Reached only at position 1 in placeholder mode, because listSize is 1 there and
				// getCount is 2.
				mView = inflater2.inflate(R.layout.ping_list_null, null);

				TextView title = (TextView) mView.findViewById(R.id.tv_item);
				title.setText("还没有评论哦！赶快来抢沙发吧~");
				title.setBackgroundResource(R.color.ping_list_bg_hui);
			}

			return mView;
		}

		/* empty click listener for row buttons */
		private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {
			public void onClick(View v) {

			}
		};

	}

}
