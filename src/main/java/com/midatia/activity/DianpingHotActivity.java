/*
 * Shows a paged list of hot reviews fetched from a server, and opens a review's detail screen when
 * one of its row buttons is tapped. onCreate starts LoadItemsRunnable on a background thread,
 * which POSTs the request, parses the reply into PingJiepaiModel rows and posts a Message to
 * tabListHandler. On the UI thread the handler stores the rows in items, listSize and listType and
 * re-attaches GridAdapter. Pulling the header resets pageno to 1 and reruns that runnable, while
 * pulling the footer raises pageno and runs LoadMoreTask, which appends the next page. GridAdapter
 * reads the shared items, listSize and listType fields to draw either review rows or one
 * placeholder row.
 */
package com.midatia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantafen.bean.ImageDownAsyncTask;
import com.lantafen.bean.PingJiepaiConn;
import com.lantafen.conn.FnuoConn;
import com.lantafen.conn.HttpConn;
import com.lantafen.model.DatabaseModel;
import com.lantafen.model.PingJiepaiModel;
import com.lantafen.myview.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 热门点评列表页面
 */
public class DianpingHotActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private ImageButton back;
	/**
	 * The one adapter instance: the handler re-attaches it after every load and LoadMoreTask only
	 * notifies it, so both paths work through the same shared fields.
	 */
	private GridAdapter adapter = new GridAdapter();
	private ProgressDialog proDialog;
	private SharedPreferences share;
	private String tag;
	/**
	 * Row count reported by getCount: the length of items after a successful load, 1 for the
	 * placeholder row, and 0 until the first response arrives.
	 */
	private int listSize;
	private DatabaseModel database;
	private String shoptype;
	/**
	 * Stays null until the first handler message; true selects review rows and false the
	 * placeholder row.
	 */
	private Boolean listType;// 判断是否为晒图类型
	PullToRefreshView mPullToRefreshView;
	private ListView list;
	private FnuoConn fnuo=new FnuoConn();
	private String cid;
	/**
	 * Rows in display order; the adapter and the button listeners index it by list position, so it
	 * must hold at least listSize entries whenever listType is true.
	 */
	private PingJiepaiModel[] items;
	/**
	 * Page number sent with each request; starts at 1, is reset to 1 by a header pull and is
	 * raised by one per footer pull.
	 */
	private int pageno;

	// 加载
	Handler tabListHandler = new Handler() {
		// Runs on the UI thread for every load result: what 404 means no response came back, 1
		// carries a parsed array in obj, and any other code means the reply parsed to no rows.
		public void handleMessage(Message tabMsg) {
			if (tabMsg.what == 404) {
				// On a failed request the shown rows and counts are left as they were, and only
				// the dialog appears.
				errorHttp();
			} else {
				if (tabMsg.what == 1) {
					// The loaded rows are swapped in here, on the UI thread.
					items = (PingJiepaiModel[]) tabMsg.obj;
					listSize = items.length;
					listType = true;
				}else{
					// One placeholder row with listType false makes getView inflate the empty-list
					// layout instead of indexing items.
					listSize=1;
					listType = false;
				}
			}
			// Re-setting the adapter on every message, 404 included, makes the list rebuild from
			// listSize and listType; before the first message the list has no adapter at all.
			list.setAdapter(adapter);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dianping_jiepai_no);
		database = new DatabaseModel();
		// Theme lookup: a stored value from "1" to "4" picks one of four header backgrounds, "1"
		// is the default when nothing is stored, and any other value keeps the layout's own
		// background.
		share = getSharedPreferences(database.returnTag(), Context.MODE_PRIVATE);
		String head = share.getString(database.returnTheme(), "1");
		TextView title = (TextView) findViewById(R.id.login_title);
		if (head.equals("1")) {
			title.setBackgroundResource(R.drawable.head);
		} else if (head.equals("2")) {
			title.setBackgroundResource(R.drawable.head2);
		} else if (head.equals("3")) {
			title.setBackgroundResource(R.drawable.head3);
		} else if (head.equals("4")) {
			title.setBackgroundResource(R.drawable.head4);
		}
		pageno=1;
		// The literal string "null" is what each request sends as the tag parameter.
		tag="null";
		 title.setText("点评Hot");		
		// Views are looked up before the load thread starts, because its handler message calls
		// list.setAdapter.
		findViewsById();
		// Cancelable dialog that stays up until LoadItemsRunnable finishes, whatever its outcome.
		proDialog = ProgressDialog.show(DianpingHotActivity.this, "正在加载数据", "连接中..请稍后....", true, true);
		Thread loadThread = new Thread(new LoadItemsRunnable());
		loadThread.start();
		setListener();
	}

	// 如果出错的话提交对话框
	protected void errorHttp() {
		// Shows the errorHttp string with a single confirm button whose click only closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.errorHttp));
		builder.setTitle(getText(R.string.point_out));
		builder.setNegativeButton(getText(R.string.confirm),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
		builder.create().show();
	}
	
	// 栏目没有数据时的对话框
	protected void upDialog2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("该栏目还没有数据！");
		builder.setTitle("温馨提示");
		builder.setNegativeButton("点击返回",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
						onDestroy();

					}
				});
		builder.create().show();
	}


	/** 通过ID找到响应控件 */
	private void findViewsById() {
		back = (ImageButton) this.findViewById(R.id.register_btn_back);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		list = (ListView) this.findViewById(R.id.ping_mylist);
	}

	/** 对控件设置监听器 */
	private void setListener() {
		back.setOnClickListener(backList);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	/** 按钮相应程序 */
	private View.OnClickListener backList = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
			onDestroy();
		}
	};

	/** 列表项点击，进入点评详情 */
	private AdapterView.OnItemClickListener listList = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(DianpingHotActivity.this, DianpingJiepaiXqActivity.class);
			Bundle item_data = new Bundle();
			item_data.putString("id",items[position].getId());
			item_data.putString("uid", items[position].getUid());
			item_data.putString("title", items[position].getTitle());
			item_data.putString("price", items[position].getPrice());
			item_data.putString("address", items[position].getAddress());
			item_data.putString("content", items[position].getContent());
			item_data.putString("tag", items[position].getTag());
			item_data.putString("pic", items[position].getPic());
			item_data.putInt("hua", items[position].getHua());
			item_data.putInt("dan", items[position].getDan());
			item_data.putString("time", items[position].getTime());
			item_data.putString("type", items[position].getType());
			item_data.putString("username", items[position].getUsername());
			item_data.putString("userimg", items[position].getUserimg());
			item_data.putString("pingNum", items[position].getPingNum());
			item_data.putString("user1", items[position].getUser1());
			item_data.putString("user2", items[position].getUser2());
			item_data.putString("user3", items[position].getUser3());
			intent.putExtras(item_data);
			startActivity(intent);
		}
	};

	/**
	 * Loads one page on a background thread; apart from dismissing the progress dialog it hands
	 * every outcome to tabListHandler instead of touching views.
	 */
	class LoadItemsRunnable implements Runnable {
		public void run() {
			PingJiepaiConn pingConn= new PingJiepaiConn();
			FnuoConn loginURL = new FnuoConn();
			// Form fields are sent in this order: type=hotping, tag, pageno, key, idtype=1; the
			// first load, for example, posts pageno=1 with tag "null".
			List<NameValuePair> value = new ArrayList<NameValuePair>();
			NameValuePair type = new BasicNameValuePair("type","hotping");
			NameValuePair tagname = new BasicNameValuePair("tag", tag);
			NameValuePair idtype =new BasicNameValuePair("idtype", "1");
			NameValuePair pageNo =new BasicNameValuePair("pageno", pageno+"");
			NameValuePair key=new BasicNameValuePair("key", loginURL.returnKey());
			value.add(type);
			value.add(tagname);
			value.add(pageNo);
			value.add(key);
			value.add(idtype);
			Message tab = new Message();
			String validateUrl = loginURL.returnURL();
			HttpConn http = new HttpConn();
			// A null return from dopost is treated as a network failure and reported with what
			// 404.
			String data = http.dopost(validateUrl, value);
			if (data != null) {

				// A null from getItems means the reply held no rows, which is reported as what 0
				// so the placeholder row appears.
				PingJiepaiModel[] newItems = pingConn.getItems(data);
				if(newItems!=null){
					if (pageno != 1) {
						// On a page after the first, the new items are appended to the shown rows
						// in a new array, which tabListHandler swaps in on the UI thread.
						PingJiepaiModel[] oldItems = items;
						// The placeholder row, or no page at all, counts as no old rows.
						int oldSize = Boolean.TRUE.equals(listType) ? oldItems.length : 0;
						PingJiepaiModel[] merged = new PingJiepaiModel[oldSize + newItems.length];
						System.out.println("___________________________________" + merged.length);
						for (int i = 0; i < merged.length; i++) {
							if (i < oldSize) {
								merged[i] = oldItems[i];
							} else {
								// Copies old entries first, then appends the new page; with 10 old
								// and 5 new items, slots 10..14 take newItems[0..4].
								merged[i] = newItems[i - oldSize];
							}
						}
						tab.obj = merged;
						tab.what = 1;
						tabListHandler.sendMessage(tab);
					} else {
						// Page 1 replaces the whole list. The handler swaps it in and re-sets the
						// adapter on the UI thread with the rows switched to the review layout (what = 1).
						tab.obj = newItems;
						tab.what = 1;
						tabListHandler.sendMessage(tab);
					}
				}else{
					tab.what = 0;
					tabListHandler.sendMessage(tab);
				}
				
			} else {
				tab.what = 404;
				tabListHandler.sendMessage(tab);
			}
			// 消除对话框
			proDialog.dismiss();
		}
	}
	

	/** 对mPullToRefreshView上拉刷新相应程序 */
	public void onFooterRefresh(final PullToRefreshView view) {
		// Waits one second, ends the footer animation, then moves to the next page; pageno is
		// raised before the request and is not lowered when that page comes back empty, so the
		// next footer pull asks for the page after it.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				pageno = pageno + 1;
				LoadMoreTask task = new LoadMoreTask();
				task.execute();

			}
		}, 1000);
	}

	/** 对mPullToRefreshView刷新相应程序 */
	public void onHeaderRefresh(final PullToRefreshView view) {
		// Same one-second delay, then page 1 is reloaded through LoadItemsRunnable, whose page-1
		// branch replaces items instead of appending to them.
		mPullToRefreshView.postDelayed(new Runnable() {
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
				pageno = 1;
				Thread loadThread = new Thread(new LoadItemsRunnable());
				loadThread.start();
			}
		}, 1000);
	}

	/** 列表适配器 */
	public class GridAdapter extends BaseAdapter {

		private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			
			}
		};

		@Override
		public int getCount() {
			// listSize is always set together with items, by the handler or by LoadMoreTask, which
			// keeps every position inside the array.
			return listSize;
		}

		@Override
		public Object getItem(int position) {
			// Rows are never fetched through getItem; getView and the button listeners read items
			// by position directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Each call inflates a fresh row and ignores convertView, so every row's views and
			// image downloads are set up again each time the row is drawn.
			View retval = null;
			// Unboxes listType; on a failed first load listSize is still 0, so no row reaches this
			// check while listType is null.
			if (listType==true) {
				retval = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.ping_shaidanlist, null);
				ImageView image=(ImageView) retval.findViewById(R.id.ping_shaidan_pic);
				ImageView userImage=(ImageView) retval.findViewById(R.id.ping_jiepai_head);
				TextView title=(TextView) retval.findViewById(R.id.ping_jiepai_username);
				TextView neirong=((TextView) retval.findViewById(R.id.ping_jiepai_neirong));
				TextView hua = (TextView) retval.findViewById(R.id.ping_hua);
				TextView dan = (TextView) retval.findViewById(R.id.ping_dan);
				TextView time = (TextView) retval.findViewById(R.id.ping_jiepai_time);
				// The server sends the time as epoch seconds in a string, which showDate turns
				// into a short label.
				time.setText(showDate(items[position].getTime()));
				final Button pinglun = (Button) retval.findViewById(R.id.btn_pinglun_go);
				final Button more = (Button) retval.findViewById(R.id.btn_pinglun_more);
				// The comment button's text is the review's comment count.
				pinglun.setText(items[position].getPingNum());
				// Both buttons open DianpingJiepaiXqActivity with the same eighteen extras (hua
				// and dan as ints, the rest as strings); the final position parameter is captured,
				// so each row opens its own review.
				View.OnClickListener listener = new View.OnClickListener(){//创建监听对象   
		            public void onClick(View v) {   
		                if(v==pinglun)   
		                {
		                	Intent intent = new Intent(DianpingHotActivity.this, DianpingJiepaiXqActivity.class);
			    			Bundle item_data = new Bundle();
			    			item_data.putString("id",items[position].getId());
			    			item_data.putString("uid", items[position].getUid());
			    			item_data.putString("title", items[position].getTitle());
			    			item_data.putString("price", items[position].getPrice());
			    			item_data.putString("address", items[position].getAddress());
			    			item_data.putString("content", items[position].getContent());
			    			item_data.putString("tag", items[position].getTag());
			    			item_data.putString("pic", items[position].getPic());
			    			item_data.putInt("hua", items[position].getHua());
			    			item_data.putInt("dan", items[position].getDan());
			    			item_data.putString("time", items[position].getTime());
			    			item_data.putString("type", items[position].getType());
			    			item_data.putString("username", items[position].getUsername());
			    			item_data.putString("userimg", items[position].getUserimg());
			    			item_data.putString("pingNum", items[position].getPingNum());
			    			item_data.putString("user1", items[position].getUser1());
			    			item_data.putString("user2", items[position].getUser2());
			    			item_data.putString("user3", items[position].getUser3());
			    			intent.putExtras(item_data);
			    			startActivity(intent);
		                }   
		                if(v==more)   
		                {   
		                	Intent intent = new Intent(DianpingHotActivity.this, DianpingJiepaiXqActivity.class);
			    			Bundle item_data = new Bundle();
			    			item_data.putString("id",items[position].getId());
			    			item_data.putString("uid", items[position].getUid());
			    			item_data.putString("title", items[position].getTitle());
			    			item_data.putString("price", items[position].getPrice());
			    			item_data.putString("address", items[position].getAddress());
			    			item_data.putString("content", items[position].getContent());
			    			item_data.putString("tag", items[position].getTag());
			    			item_data.putString("pic", items[position].getPic());
			    			item_data.putInt("hua", items[position].getHua());
			    			item_data.putInt("dan", items[position].getDan());
			    			item_data.putString("time", items[position].getTime());
			    			item_data.putString("type", items[position].getType());
			    			item_data.putString("username", items[position].getUsername());
			    			item_data.putString("userimg", items[position].getUserimg());
			    			item_data.putString("pingNum", items[position].getPingNum());
			    			item_data.putString("user1", items[position].getUser1());
			    			item_data.putString("user2", items[position].getUser2());
			    			item_data.putString("user3", items[position].getUser3());
			    			intent.putExtras(item_data);
			    			startActivity(intent);
		                }   
		                
		            }   
		        };   
		        //给按钮添加监听对象   
		        pinglun.setOnClickListener(listener);   
		        more.setOnClickListener(listener);
				// A count of zero leaves the layout's default text in place; hua 3, for example,
				// shows "3".
				if (items[position].getHua()!=0) {
					hua.setText(items[position].getHua() + "");
				}
				TextView dizhi=((TextView)retval.findViewById(R.id.ping_jiepai_dizhi));
				TextView dizhi2=((TextView) retval.findViewById(R.id.ping_jiepai_dizhi2));
				// Address and content are skipped when null or the literal text "null"; the
				// address is written into both address views.
				if (items[position].getAddress() != null && !items[position].getAddress().equals("null")) {
					dizhi.setText(items[position].getAddress());
					dizhi2.setText(items[position].getAddress());
				}
				if (items[position].getDan()!=0) {
					dan.setText(items[position].getDan() + "");
				}
				if (items[position].getContent() != null && !items[position].getContent().equals("null")) {
					neirong.setText(items[position].getContent());
				}
				// An empty, null or "null" picture name shows the error_items drawable; otherwise
				// the URL is built as base/uid/pic, so uid "7" and pic "a.jpg" give
				// returnImageURL() + "/7/a.jpg", downloaded asynchronously into the image view.
				if (items[position].getPic() == null || items[position].getPic().equals("") || items[position].getPic().equals("null")) {
					image.setImageResource(R.drawable.error_items);
				} else {//如果不为空的话
					String picUrl = fnuo.returnImageURL()+"/" + items[position].getUid()+"/"+items[position].getPic();
					ImageDownAsyncTask imagetask = new ImageDownAsyncTask(picUrl, null, image);
					imagetask.execute();
				}
				// The three avatar fields fill the views in reverse order, user1 into ping_user_3
				// and user3 into ping_user_1; each value is used as an image URL as it stands and
				// is skipped when empty, null or "null".
				ImageView user1=(ImageView) retval.findViewById(R.id.ping_user_3);
				ImageView user2=(ImageView) retval.findViewById(R.id.ping_user_2);
				ImageView user3=(ImageView) retval.findViewById(R.id.ping_user_1);
				title.setText(items[position].getUsername());
				if (items[position].getUser1() != null && !items[position].getUser1().equals("")&& !items[position].getUser1().equals("null")) {
					ImageDownAsyncTask head1 = new ImageDownAsyncTask(items[position].getUser1(), null, user1);
					head1.execute();
				}
				if (items[position].getUser2() != null && !items[position].getUser2().equals("")&& !items[position].getUser2().equals("null")) {
					ImageDownAsyncTask head2 = new ImageDownAsyncTask(items[position].getUser2(), null, user2);
					head2.execute();
				}
				if (items[position].getUser3() != null && !items[position].getUser3().equals("")&& !items[position].getUser3().equals("null")) {
					ImageDownAsyncTask head3 = new ImageDownAsyncTask(items[position].getUser3(), null, user3);
					head3.execute();
				}
				// The poster's avatar is downloaded from userimg when it is set, otherwise the
				// login_user_null drawable is shown.
				if (items[position].getUserimg() != null && !items[position].getUserimg().equals("")&& !items[position].getUserimg().equals("null")) {
					String userimg = items[position].getUserimg();
					ImageDownAsyncTask imagetask = new ImageDownAsyncTask(userimg, null, userImage);
					imagetask.execute();
				}else{
					userImage.setImageResource(R.drawable.login_user_null);
				}
				findViewById(R.id.ping_jiepai_xian).setBackgroundResource(R.color.pingxian);
			}else{
				// Placeholder layout with one fixed message, used when the reply held no rows.
				retval = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item, null);
			TextView title = (TextView)retval.findViewById(R.id.tv_item);
			findViewById(R.id.ping_jiepai_xian).setBackgroundResource(R.color.gray);
			title.setText("还没有人晒点评哦！赶快来抢第一把~");
			}
			return retval;
		}
	}
	/**
	 * Fetches the next page in the background and appends it; merged is written in doInBackground
	 * and read in onPostExecute, which AsyncTask runs in that order, the second on the UI thread.
	 */
	class LoadMoreTask extends AsyncTask<Object, Integer, String> {
		private PingJiepaiModel[] merged;

		@Override
		protected String doInBackground(Object... params) {
			PingJiepaiConn pingConn= new PingJiepaiConn();
			FnuoConn loginURL = new FnuoConn();
			List<NameValuePair> value = new ArrayList<NameValuePair>();
			NameValuePair key=new BasicNameValuePair("key", loginURL.returnKey());
			NameValuePair type = new BasicNameValuePair("type","hotping");
			// The same listing as the first-page request: tag, no cid or shoptype.
			NameValuePair tagname = new BasicNameValuePair("tag", tag);
			NameValuePair idtype =new BasicNameValuePair("idtype", "1");
			NameValuePair pageNo =new BasicNameValuePair("pageno", pageno+"");
			value.add(type);
			value.add(tagname);
			value.add(pageNo);
			value.add(key);
			value.add(idtype);
			String validateUrl = loginURL.returnURL();
			HttpConn http = new HttpConn();
			String data = http.dopost(validateUrl, value);
			// A failed request and an empty page both return null, so onPostExecute cannot tell
			// them apart and shows the same toast.
			if (data != null) {
				PingJiepaiModel[] newItems = pingConn.getItems(data);
				if (newItems!=null) {
					// Same append rule as LoadItemsRunnable: old items keep their positions and
					// the new page fills the tail. The merged array is swapped in and the adapter
					// notified only in onPostExecute, on the UI thread.
					PingJiepaiModel[] oldItems = items;
					int oldSize = Boolean.TRUE.equals(listType) ? oldItems.length : 0;
					merged = new PingJiepaiModel[oldSize + newItems.length];
					for (int i = 0; i < merged.length; i++) {
						if (i < oldSize) {
							merged[i] = oldItems[i];
						} else {
							merged[i] = newItems[i - oldSize];
						}
					}
					return "1";
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// On null the toast appears and items stays unchanged; otherwise merged is swapped in
			// and the already attached adapter is only notified, not re-attached.
			if (result==null) {
				Toast.makeText(DianpingHotActivity.this, "没有更多了哦亲~",
						Toast.LENGTH_SHORT).show();
			} else {
				items = merged;
				listSize = merged.length;
				listType = true;
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Turns a server timestamp in seconds into a short label by comparing calendar fields of now
	 * and of the comment in the default time zone; a non-numeric time makes parseLong throw
	 * NumberFormatException.
	 */
	public String showDate(String time) {
		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy\nMM-dd");
		SimpleDateFormat formatter2 = new SimpleDateFormat("MM-dd");
		SimpleDateFormat formatter3 = new SimpleDateFormat("HH:mm");
		long times = Long.parseLong(time);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		// Seconds are scaled to the milliseconds Date expects, so 1000 becomes 1000000.
		Date comment_date = new Date(times * 1000);
		// 整年间隔
		if (curDate.getYear() - comment_date.getYear() > 0) {
			return formatter1.format(comment_date);
		}
		// 跨月
		if (curDate.getMonth() - comment_date.getMonth() > 0) {
			return formatter1.format(comment_date);
		}
		// Together these three day checks send every earlier day of the same month, whether one,
		// two or more days back, to the same two-line format of year, then month-day.
		if (curDate.getDate() - comment_date.getDate() > 2) {
			return formatter1.format(comment_date);
		}
		if (curDate.getDate() - comment_date.getDate() == 2) {
			return formatter1.format(comment_date);
		}
		if (curDate.getDate() - comment_date.getDate() == 1) {
			return formatter1.format(comment_date);
		}
		// 当天的加载
		if (curDate.getDate() - comment_date.getDate() == 0) {
			// Same day: a gap of more than 19 hours shows the clock time, so a comment at 01:00
			// seen at 21:30 gives 20 and shows "01:00"; a gap of 1 to 19 hours gives, for 11:10
			// seen at 14:30, "3小时前".
			if (curDate.getHours() - comment_date.getHours() > 19) {
				// 相差超过19小时，显示具体时间
				return formatter3.format(comment_date);
			} else {
				if (curDate.getHours() - comment_date.getHours() > 0) {
					// 返回 XXX小时前
					return (curDate.getHours() - comment_date.getHours()) + "小时前";
				} else {
					// When the hour difference is zero or less, a gap of more than one minute is
					// shown in minutes, so 14:25 seen at 14:30 gives "5分钟前"; a gap of 0 or 1
					// minute gives "刚刚".
					if (curDate.getMinutes() - comment_date.getMinutes() > 1) {
						// 返回 XXX分钟前
						return (curDate.getMinutes() - comment_date
								.getMinutes()) + "分钟前";
					} else {// 小于2分钟，返回刚刚
						return "刚刚";
					}
				}
			}
		}
		// Reached only when no check matched, such as a comment whose day of month is later than
		// today's in the same month and year; it also returns "刚刚".
		return "刚刚";
	}

}
