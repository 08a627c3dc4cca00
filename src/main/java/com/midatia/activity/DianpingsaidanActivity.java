/*
 * Shows a paged list of shared-review posts of type "jiepai", fetched by POST from the server URL
 * that FnuoConn returns, with pull-down to reload page 1 and pull-up to append the next page.
 * LoadItemsRunnable runs on a plain thread and hands its result to tabListHandler, which stores
 * items, listSize and listType on the UI thread and re-sets the adapter. LoadMoreTask repeats the
 * same request in an AsyncTask and swaps the merged array in from onPostExecute. GridAdapter only
 * reads those three fields, so they must always describe the same data. The top-right button opens
 * the order page only when a username and password are stored.
 */
package com.midatia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

public class DianpingsaidanActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	
	//模型实例
	private DatabaseModel database;
	/**
	 * Preferences file named by database.returnTag(); read here for the theme, username and
	 * password keys.
	 */
	private SharedPreferences share;
	
	private ImageButton back,ping_go;// 返回按钮
	
	//下拉刷新上拉加载更多控件
	PullToRefreshView mPullToRefreshView; 
	
	//list框架
    private ListView list;
    /**
     * One adapter instance for the whole activity; the handler re-attaches it after each page-1
     * load instead of creating a new one.
     */
    private GridAdapter adapter = new GridAdapter(); // 数据适配器
    
    private ProgressDialog proDialog; // 加载数据对话框
    /**
     * Replaced as a whole by the handler or onPostExecute and never changed in place; its entries
     * are only real rows while listType is true.
     */
    private PingJiepaiModel[] items; // 晒单数据
    
  //分页参数
  	private int pageno;
  	
  	/**
  	 * Used only by GridAdapter to build the base URL for post pictures.
  	 */
  	private FnuoConn fnuo = new FnuoConn();
  	
  	/**
  	 * tag is set to the literal string "null" in onCreate and sent as the "tag" request field.
  	 */
  	private String tag,cid,shoptype;
    
    /**
     * Null until the first handler message, then true for real rows and false for the single
     * placeholder row; getView unboxes it.
     */
    private Boolean listType;
    /**
     * Row count the adapter reports: items.length for real data, 1 for the placeholder, and 0 (the
     * int default) if the first load failed with 404.
     */
    private int listSize;

    /**
     * Views are looked up before the load thread starts because tabListHandler uses list when the
     * result arrives.
     */
    @Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.activity_dianping_jiepai);
 		
 		//模型初始化
		database = new DatabaseModel();
		share = getSharedPreferences(database.returnTag(), MODE_PRIVATE);
		
		// A missing theme key defaults to "1"; any value other than "1" to "4" keeps the layout's
		// own title background.
		String head = share.getString(database.returnTheme(), "1");
		
		TextView title = (TextView)findViewById(R.id.login_title);
		if(head.equals("1")){
			title.setBackgroundResource(R.drawable.head);
		}else if(head.equals("2")){
			title.setBackgroundResource(R.drawable.head2);
		}else if(head.equals("3")){
			title.setBackgroundResource(R.drawable.head3);
		}else if(head.equals("4")){
			title.setBackgroundResource(R.drawable.head4);
		}
		
		// pageno is read by both loaders when they build the request, so it must be set before the
		// thread starts.
		pageno=1;//设置首次加载第一页
 		tag = "null";
 		title.setText("晒单评");
 		
 		findViewsById();//找到页面ID

 		// 首次加载，加载数据并绑定到adapter进行显示
		proDialog = ProgressDialog.show(this, "正在加载数据", "连接中..请稍后....", true,
				true);
		
 		// The thread dismisses proDialog itself once it has posted its result, whether or not the
 		// request succeeded.
 		Thread loadThread = new Thread(new LoadItemsRunnable());
 		loadThread.start();

 		setListener();
 	}
    
    //错误弹出框
 	protected void errorHttp(){
 		// Offers only a dismiss button, so the page stays open with its previous rows and the user
 		// can pull down to retry.
 		AlertDialog.Builder builder = new AlertDialog.Builder(this);
 		builder.setMessage(this.getText(R.string.errorHttp));
 		builder.setTitle(this.getText(R.string.point_out));
 		builder.setNegativeButton(this.getText(R.string.confirm),
 				new DialogInterface.OnClickListener() {
 					public void onClick(DialogInterface dialog, int which) {					}
 				});
 		builder.create().show();
 	}
 	
 	//没内容弹出框,并关闭当前页面
 	protected void upDialog2() {
 		
 		AlertDialog.Builder builder = new AlertDialog.Builder(this);
 		builder.setMessage("该栏目还没有数据！");
 		builder.setTitle("温馨提示");
 		builder.setNegativeButton("点击返回",
 				new DialogInterface.OnClickListener() {
 					public void onClick(DialogInterface dialog, int which) {
 						DianpingsaidanActivity.this.finish();
 		 	 			DianpingsaidanActivity.this.onDestroy();
 					}
 				});
 		builder.create().show();

 	}
 	
    //找页面
 	private void findViewsById() {
 		// The IDs come from the activity_dianping_jiepai layout set in onCreate.
 		back = (ImageButton) findViewById(R.id.register_btn_back);
 		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
 		list = (ListView) findViewById(R.id.ping_mylist);
 		ping_go = (ImageButton) findViewById(R.id.iv_dianping_go);
 	}
 	
 	//设置监听
 	private void setListener() {
 		// 返回按钮
 		back.setOnClickListener(backList);
 		ping_go.setOnClickListener(goList);
 		mPullToRefreshView.setOnHeaderRefreshListener(this);
 		mPullToRefreshView.setOnFooterRefreshListener(this);
 	}
    
    //定义一个handler，获取加载数据的返回状态，并给页面显示出来
  	Handler tabListHandler = new Handler() {
  		@Override
  		public void handleMessage(Message tabMsg) {
  			// Codes come from LoadItemsRunnable: 404 means no response, 1 carries an array, and 0
  			// means the parser returned null; e.g. code 0 sets listSize 1 and listType false, so
  			// the list shows one "no reviews yet" row.
  			if (tabMsg.what == 404) {
  				errorHttp();
  			} else if (tabMsg.what == 1) {
  				// The loaded rows are swapped in here, on the UI thread.
  				items = (PingJiepaiModel[]) tabMsg.obj;
  				listSize = items.length;
  				listType = true;//是否有数据
  			}else{
  				listSize=1;
  				listType = false;
  			}
  			// Setting the adapter again makes the list rebuild every row from the new listSize and
  			// listType.
  			list.setAdapter(adapter); // 显示

  		}
  	}; 
  	
  	//已登录则跳转到GetDingdanActivity，否则提示登录
    private View.OnClickListener goList = new View.OnClickListener() {
 		@Override
 		public void onClick(View v) {
 			
 			// Missing keys default to empty, so either credential being absent or empty counts as
 			// logged out.
 			String userName = share.getString(database.returnUsername(),"");
 			String password = share.getString(database.returnPwd(),"");
 			
 			if(userName.equals("") || password.equals("")){
 				showLogin();
 				
 			}else{
 				Intent intent = new Intent(DianpingsaidanActivity.this, GetDingdanActivity.class);
 				startActivity(intent);
 			}
 		}
 	};
 	
    //返回
 	private View.OnClickListener backList = new View.OnClickListener() {

 		@Override
 		public void onClick(View v) {
 			DianpingsaidanActivity.this.finish();
 			DianpingsaidanActivity.this.onDestroy();
 		}
 	};
 	
 	//列表点击
 	private AdapterView.OnItemClickListener listList = new AdapterView.OnItemClickListener() {

 		@Override
 		public void onItemClick(AdapterView<?> parent, View view,
 				int position, long id) {
 			// Copies all 18 fields of the tapped post into the extras, with hua and dan as ints
 			// and the rest as strings; these are the same keys the row buttons in GridAdapter
 			// send.
 			Intent intent = new Intent(DianpingsaidanActivity.this, DianpingJiepaiXqActivity.class);
 			Bundle item_data = new Bundle();
 			item_data.putString("id", items[position].getId());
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
 	
 	//弹出框确认，跳转到登录页面
 	private void showLogin() {

 		// This page is not finished when the login page opens, so the go button reads the stored
 		// credentials again after the user returns.
 		AlertDialog.Builder builder = new AlertDialog.Builder(this);
 		builder.setMessage("亲，您还未登陆，是否登录？");
 		builder.setTitle("提示");
 		builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int which) {
 				dialog.dismiss();
 				Intent intent = new Intent(DianpingsaidanActivity.this, LoginDailoActivity.class);
 				startActivity(intent);
 			}
 		});

 		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int which) {
 				dialog.dismiss();
 			}
 		});
 		builder.create().show();
 	}
 	
 	//上拉加载更多
 	@Override
 	public void onFooterRefresh(PullToRefreshView view) {
 		// 上拉加载更多操作
 		mPullToRefreshView.postDelayed(new Runnable() {
 			@Override
 			public void run() {
 				// The 1000 ms postDelayed delay passes before the footer is reset and the request
 				// starts.
 				mPullToRefreshView.onFooterRefreshComplete();
 				// pageno is raised before the task starts because doInBackground reads it to build
 				// the request.
 				pageno++;
 				LoadMoreTask task = new LoadMoreTask();
  				task.execute();

 			}
 		}, 1000);
 	}
    
 	//下拉刷新
 	@Override
 	public void onHeaderRefresh(PullToRefreshView view) {
 		// 下拉刷新操作
 		mPullToRefreshView.postDelayed(new Runnable() {
 			@Override
 			public void run() {
 				mPullToRefreshView.onHeaderRefreshComplete();
 				// Page 1 takes the replace branch in LoadItemsRunnable, so a refresh drops every
 				// appended page.
 				pageno = 1; // 设置首页加载
 				Thread thread = new Thread(new LoadItemsRunnable());
				thread.start();
 			}
 		}, 1000);
 	}
 	
 	// 在线程中加载数据,并更新主界面
 		class LoadItemsRunnable implements Runnable {

 			@Override
 			public void run() {
 				PingJiepaiConn pingConn = new PingJiepaiConn();
 				FnuoConn fnuoConn = new FnuoConn();
 				// Sends five POST fields: type "jiepai", tag, pageno, key from FnuoConn and idtype
 				// "1".
 				List<NameValuePair> params = new ArrayList<NameValuePair>(); 
 				BasicNameValuePair type = new BasicNameValuePair("type", "jiepai");
 				BasicNameValuePair tag1 = new BasicNameValuePair("tag", tag);
 				BasicNameValuePair idtype = new BasicNameValuePair("idtype", "1");
 				BasicNameValuePair pageno1 = new BasicNameValuePair("pageno", pageno+"");
 				BasicNameValuePair key = new BasicNameValuePair("key", fnuoConn.returnKey());
 				params.add(type);
 				params.add(tag1);
 				params.add(pageno1);
 				params.add(key);
 				params.add(idtype);
 				
 				Message tab = new Message();
 				String validateUrl = fnuoConn.returnURL();
 				HttpConn http = new HttpConn();
 				// A null reply is reported to the handler as code 404.
 				String data = http.dopost(validateUrl, params);
 				if (data != null) {
 					// A reply that parses to null is reported as code 0, which the handler shows
 					// as the placeholder row.
 					PingJiepaiModel[] newItems = pingConn.getItems(data);
 					if (newItems != null) {
 						// Pages after the first are merged into a new array, page 1 replaces
 						// items; either array goes with message 1 to tabListHandler, which
 						// swaps it in on the UI thread.
 						if(pageno!=1)
 						{
 							// 将新获取的数据追加到原有数据之后
 							PingJiepaiModel[] oldItems = items;
 							// The placeholder row, or no page at all, counts as no old rows.
 							int oldSize = Boolean.TRUE.equals(listType) ? oldItems.length : 0;
 							// Where listType is not true, oldSize is 0, so the merged array holds
 							// only the new page.
 							PingJiepaiModel[] merged = new PingJiepaiModel[oldSize + newItems.length];
 							// Prints the merged length to standard output.
 							System.out.println("___________________________________"+merged.length);
 							for (int i = 0; i < merged.length; i++) {
 								// Indices below the old count copy oldItems and the rest take
 								// newItems shifted by it; e.g. 10 old plus 5 new gives slots
 								// 10 to 14 newItems[0] to newItems[4].
 								if (i < oldSize)
 									merged[i] = oldItems[i];
 								else {
 									merged[i] = newItems[i - oldSize];
 								}
 							}
 							tab.obj = merged;
 							tab.what = 1;
 							tabListHandler.sendMessage(tab);
 						}
 						else{
 							// 返回数据
 							tab.obj = newItems;
 							tab.what = 1;
 							tabListHandler.sendMessage(tab);
 						}
 					} else {
 						tab.what = 0;
 						tabListHandler.sendMessage(tab);
 					}

 				} else {
 					tab.what = 404;
 					tabListHandler.sendMessage(tab);
 				}
 				// Called from the worker thread after the message is queued, so the dialog may
 				// close before the handler has shown the rows.
 				proDialog.dismiss(); // 最后取消进度框(不管成功失败)
 			}
 		}
 		
 		// 设置上拉后执行的操作，本处直接向items集合追加元素
 		// Android3.0以后在主线程中不能访问网络，所以通过AsyncTask在异步线程中加载数据
 		class LoadMoreTask extends AsyncTask<Object, Integer, String> {
 			/**
 			 * Written in doInBackground only when a page arrives, and read in onPostExecute only
 			 * when the result is non-null.
 			 */
 			private PingJiepaiModel[] merged;

 			@SuppressWarnings("unused")
 			@Override
 			protected String doInBackground(Object... msg) {
 				// Builds the same five fields as LoadItemsRunnable, using the pageno that
 				// onFooterRefresh has just raised.
 				PingJiepaiConn pingConn = new PingJiepaiConn();
 				FnuoConn fnuoConn = new FnuoConn();
 				List<NameValuePair> params = new ArrayList<NameValuePair>(); 
 				BasicNameValuePair key = new BasicNameValuePair("key", fnuoConn.returnKey());
 				BasicNameValuePair type = new BasicNameValuePair("type", "jiepai");
 				// The same listing as the first-page request: tag, no cid or shoptype.
 				BasicNameValuePair tag1 = new BasicNameValuePair("tag", tag);
 				BasicNameValuePair idtype = new BasicNameValuePair("idtype", "1");
 				BasicNameValuePair pageno1 = new BasicNameValuePair("pageno", pageno+"");
 				params.add(type);
 				params.add(tag1);
 				params.add(pageno1);
 				params.add(key);
 				params.add(idtype);
 				
 				String validateUrl = fnuoConn.returnURL();
 				HttpConn http = new HttpConn();
 				String data = http.dopost(validateUrl, params);
 				// A null reply and a reply that parses to null both return null, so a network
 				// failure also ends in the "no more" toast.
 				if (data != null) {
 					PingJiepaiModel[] newItems = pingConn.getItems(data);
 					if (newItems != null) {
 						// 将新获取的数据追加到原有数据之后, swapped in by onPostExecute
 						PingJiepaiModel[] oldItems = items;
 						// The placeholder row is not real data, so when listType is not true the
 						// old rows count as none and only the new page is kept.
 						int oldSize = Boolean.TRUE.equals(listType) ? oldItems.length : 0;
 						merged = new PingJiepaiModel[oldSize + newItems.length];
 						for (int i = 0; i < merged.length; i++) {
 							if (i < oldSize)
 								merged[i] = oldItems[i];
 							else {
 								merged[i] = newItems[i - oldSize];
 							}
 						}

 					} else
 						return null; // 返回null表示所有数据已经加载完了
 				} else
 					return null;
 				// Any non-null result tells onPostExecute that merged holds a complete array.
 				return "1"; // 返回字符串"1"表示正确返回了数据
 			}

 			@Override
 			protected void onPostExecute(String result) {
 				// On success the three shared fields are updated together; e.g. 10 old rows plus 5
 				// new gives listSize 15. notifyDataSetChanged then makes the list ask getCount and
 				// getView again, without re-setting the adapter.
 				if (result != null) {
 					items = merged;
 					listSize = merged.length;
 					listType = true;
 					adapter.notifyDataSetChanged(); // 更新视图
 				} else {
 					Toast.makeText(DianpingsaidanActivity.this,
 							"没有更多了哦亲~", Toast.LENGTH_SHORT).show();
 				}
 			}

 		}
 		
 		// 自定义数据适配器（实现ListAdapter接口最简单方式是继承BaseAdapter类来实现），用于在数据模型集(这里是items)和视图(view)之间创建连接。
 		public class GridAdapter extends BaseAdapter {

 			/**
 			 * No view in the shown code is given this listener.
 			 */
 			private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {
 				@Override
 				public void onClick(View v) {
 				}
 			};

 			// 重写数据总数getCount()
 			@Override
 			public int getCount() {
 				// Reports listSize rather than items.length, which is how the placeholder mode
 				// gets its single row with no items behind it.
 				return listSize;
 			}

 			// 重写getItem()，返回指定位置上的数据。
 			@Override
 			public Object getItem(int position) {
 				// Rows read items by position directly, so getItem and getItemId carry no data.
 				return null;
 			}

 			// 重写getItemId()，返回指定位置上数据的id
 			@Override
 			public long getItemId(int position) {
 				return 0;
 			}

 			// 重写getView()，返回一个View对象，作为列表框中的一个元素，position参数表示这个View对象所代表项在列表框中的位置(这里可以理解为就是这个对象在Items集合中的索引)
 			// convertView 如果convertView为空，那么就必须得创建一个convertView；
 			// 如果convertView不为空，那么就可以不创建convertView，直接使用这个convertView，这样可以极大的提高效率。
 			// parent参数表示position所代表项的父容器(这里是ListView)
 			@Override
 			public View getView(final int position, View convertView, ViewGroup parent) {
 				// Each call inflates a fresh row and does not reuse convertView.
 				View retval;
 				// true builds a post row from items[position]; false builds the one-line
 				// placeholder.
 				if(listType){
 					retval = LayoutInflater.from(parent.getContext()).inflate(
 						R.layout.ping_shaidanlist, null);

 				// 找到各个部件
 				ImageView image = (ImageView) retval.findViewById(R.id.ping_shaidan_pic);
 				ImageView userImg = (ImageView) retval.findViewById(R.id.ping_jiepai_head);
 				TextView title = (TextView) retval
 						.findViewById(R.id.ping_jiepai_username);
 				TextView neirong = (TextView) retval
 						.findViewById(R.id.ping_jiepai_neirong);
 				TextView hua = (TextView) retval.findViewById(R.id.ping_hua);
 				TextView dan = (TextView) retval.findViewById(R.id.ping_dan);
 				TextView time = (TextView) retval.findViewById(R.id.ping_jiepai_time);
 				// showDate parses the stored time as seconds since the epoch.
 				time.setText(showDate(items[position].getTime()));
 				final Button pinglun = (Button) retval.findViewById(R.id.btn_pinglun_go);
 				final Button more = (Button) retval.findViewById(R.id.btn_pinglun_more);
 				
 				// The comment-count string becomes the comment button's label.
 				pinglun.setText(items[position].getPingNum());
 				
 				
 				// One listener serves both buttons and tells them apart by reference; position is
 				// final, so each row's listener keeps its own index. Both buttons open the detail
 				// page with the same extras.
 				View.OnClickListener listener = new View.OnClickListener()
 				{
 					public void onClick(View v) 
 					{   
 						if(v==pinglun)
 						{
 							Intent intent = new Intent(DianpingsaidanActivity.this, DianpingJiepaiXqActivity.class);
 							Bundle item_data = new Bundle();
 				 			item_data.putString("id", items[position].getId());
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
 							Intent intent = new Intent(DianpingsaidanActivity.this, DianpingJiepaiXqActivity.class);
 							Bundle item_data = new Bundle();
 				 			item_data.putString("id", items[position].getId());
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
 				
 				pinglun.setOnClickListener(listener);
 				more.setOnClickListener(listener);
 				
 				
 				// A zero count leaves the layout's default text in place; dan is handled the same
 				// way below.
 				if (items[position].getHua() != 0) {
 					hua.setText(items[position].getHua() + "");
 				}

 				TextView dizhi = (TextView) retval
 						.findViewById(R.id.ping_jiepai_dizhi);
 				TextView dizhi2 = (TextView) retval
 						.findViewById(R.id.ping_jiepai_dizhi2);
 				// The literal string "null" is treated like a missing value here and for the
 				// content, picture and avatar fields.
 				if (items[position].getAddress() != null
 						&& !items[position].getAddress().equals("null")) {
 					dizhi.setText(items[position].getAddress());
 					// The same address is written into two separate views.
 					dizhi2.setText(items[position].getAddress());
 				}

 				if (items[position].getDan() != 0) {
 					dan.setText(items[position].getDan() + "");
 				}

 				if (items[position].getContent() != null
 						&& !items[position].getContent().equals("null")) {
 					neirong.setText(items[position].getContent());
 				}

 				// 根据items对象关联的图片文件，调用后台的图片下载服务，再赋值进View
 				if (items[position].getPic() != null
 						&& !items[position].getPic().equals("")
 						&& !items[position].getPic().equals("null")) {
 					// The picture URL is built as image base, then "/", the post's uid, "/" and
 					// the file name.
 					String url = fnuo.returnImageURL()+"/"+items[position].getUid()+"/" + items[position].getPic();
 					ImageDownAsyncTask imagedown = new ImageDownAsyncTask(url,
 							null, image);
 					imagedown.execute(); // 启动异步线程填充view
 				} else
 					image.setImageResource(R.drawable.error_items);

 				// The view IDs run in reverse: user1 fills ping_user_3 and user3 fills
 				// ping_user_1.
 				ImageView user1 = (ImageView) retval.findViewById(R.id.ping_user_3);
 				ImageView user2 = (ImageView) retval.findViewById(R.id.ping_user_2);
 				ImageView user3 = (ImageView) retval.findViewById(R.id.ping_user_1);

 				title.setText(items[position].getUsername());
 				if (items[position].getUser1() != null
 						&& !items[position].getUser1().equals("") && !items[position].getUser1().equals("null")) {
 					String url = items[position].getUser1();
 					ImageDownAsyncTask imagedown = new ImageDownAsyncTask(url, null, user1);
 					imagedown.execute(); // 启动异步线程填充view

 				}
 				if (items[position].getUser2() != null
 						&& !items[position].getUser2().equals("") && !items[position].getUser2().equals("null")) {
 					String url = items[position].getUser2();
 					ImageDownAsyncTask imagedown = new ImageDownAsyncTask(url, null, user2);
 					imagedown.execute(); // 启动异步线程填充view
 				}
 				if (items[position].getUser3() != null
 						&& !items[position].getUser3().equals("") && !items[position].getUser3().equals("null")) {
 					String url = items[position].getUser3();
 					ImageDownAsyncTask imagedown = new ImageDownAsyncTask(url, null, user3);
 					imagedown.execute(); // 启动异步线程填充view
 				}
 				// Only the poster's avatar has a fallback drawable; the three user images keep
 				// their layout default when empty.
 				if (items[position].getUserimg() != null
 						&& !items[position].getUserimg().equals("") && !items[position].getUserimg().equals("null")) {
 					String url = items[position].getUserimg();
 					ImageDownAsyncTask imagedown = new ImageDownAsyncTask(url, null, userImg);
 					imagedown.execute(); // 启动异步线程填充view
 				}else{
 					userImg.setImageResource(R.drawable.login_user_null);
 				}
 				// Looked up through the activity rather than the row, so it colours the
 				// ping_jiepai_xian view in the activity layout: pingxian for post rows, gray for
 				// the placeholder.
 				View xian = findViewById(R.id.ping_jiepai_xian);
 				xian.setBackgroundResource(R.color.pingxian);
 				}else{
 					// Placeholder row: the plain item layout with a fixed message in tv_item.
 					retval = LayoutInflater.from(parent.getContext()).inflate(
 	 						R.layout.item, null);
 					
 					TextView title = (TextView) retval
 	 						.findViewById(R.id.tv_item);
 					View xian = findViewById(R.id.ping_jiepai_xian);
 	 				xian.setBackgroundResource(R.color.gray);
 	 				title.setText("还没有人晒点评哦！赶快来抢第一把~");
 				}
 				return retval;
 			}

 		}
 		
 		//判断发布日期
 		public String showDate(String comment_time)
 		{
 			
 			// The newline in the pattern puts the year on one line and the month-day on the next.
 			SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy\nMM-dd");
 			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
 			SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
 			// A non-numeric time string makes Long.parseLong throw NumberFormatException; the
 			// value is multiplied by 1000 to get milliseconds.
 			long longtime = Long.parseLong(comment_time);
 			Date today=new Date(System.currentTimeMillis());
 			Date date = new Date(longtime*1000);
 			// Any earlier year, earlier month, or earlier day of the month falls to the
 			// year-and-date format; only the same day of the month reaches the relative texts below.
 			if(today.getYear()-date.getYear() >0)
 				return sdf0.format(date);
 			else if(today.getMonth()-date.getMonth() >0)
 				return sdf0.format(date);
 			else if(today.getDate()-date.getDate()>2)
 				return sdf0.format(date);
 			else if(today.getDate()-date.getDate()==2)
 				return sdf0.format(date);
 			else if(today.getDate()-date.getDate()==1)
 				return sdf0.format(date);
 			else if(today.getDate()-date.getDate()==0){
 				// Hour and minute differences compare the clock fields only; e.g. a post at 08:30
 				// seen at 10:15 gives 2 and "2小时前", a post at 09:59 seen at 10:01 gives "1小时前",
 				// and more than 19 hours gives the post's HH:mm. Within the same hour, a gap of 5
 				// minutes gives "5分钟前" and a gap of 0 or 1 gives "刚刚".
 				if(today.getHours()-date.getHours()>19){
 					return sdf1.format(date);
 				}else if(today.getHours()-date.getHours()>0){
 					return (today.getHours()-date.getHours())+"小时前";
 				}else if(today.getMinutes()-date.getMinutes()>1){
 					return (today.getMinutes()-date.getMinutes())+"分钟前";
 				}else{
 					return "刚刚";
 				}
 				
 			}else{
 				// Reached when the day difference is negative, such as a timestamp later in the
 				// current month, which also shows "刚刚".
 				return "刚刚";
 			}
 		}
}
