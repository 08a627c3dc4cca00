/*
 * Shows a paged list of "jiepai" posts fetched from a server, with pull-down to reload page 1 and
 * pull-up to append the next page. The first load and each pull-down run LoadItemsRunnable on a
 * plain thread, which posts its result to tabListHandler. Pull-up runs LoadMoreTask, whose
 * onPostExecute updates state itself. Both paths write the shared fields items, listSize and
 * listType on the UI thread, and GridAdapter reads them to draw either post rows or one
 * placeholder row. The title theme and the login check before sharing read values from
 * SharedPreferences.
 */
package com.midatia.activity;

import android.annotation.SuppressLint;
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

public class DianpingJiepaiActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
		private GridAdapter adapter = new GridAdapter();
		private FnuoConn fnuo=new FnuoConn();
		/**
		 * Rows currently shown; null until a load succeeds. It is replaced by tabListHandler on
		 * what=1 and by LoadMoreTask.onPostExecute on success, and both loaders read it as the old
		 * rows to merge onto.
		 */
		private PingJiepaiModel[] items;
		private ImageButton back,ping_go;//返回按钮、分享按钮
		private ProgressDialog proDialog;
		private DatabaseModel database;
		/**
		 * Boxed flag, null until tabListHandler first sets it: true when items holds real rows,
		 * false when the adapter must draw a single placeholder row. If the first load gets no
		 * response it stays null, but listSize is then still 0, so no row is requested and getView
		 * never unboxes it.
		 */
		private Boolean listType;
		/**
		 * pageno is sent with each request: 1 at start, incremented before each pull-up load,
		 * reset to 1 on pull-down. listSize is what getCount reports, items.length when listType
		 * is true and 1 for the placeholder.
		 */
		private int pageno,listSize;			//列表页数、总共数量
		/**
		 * tag is set to the string "null" in onCreate and sent as the tag form field by both
		 * loaders.
		 */
		private String cid,shoptype,tag;
		private ListView list;
		/**
		 * Opened under the name returned by DatabaseModel.returnTag(); the theme, username and
		 * password keys read from it also come from DatabaseModel.
		 */
		private SharedPreferences share;
		PullToRefreshView mPullToRefreshView;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_dianping_jiepai);
			
			//声明、读取本地缓存
			database=new DatabaseModel();
			// The preference file name and every key read below come from the same DatabaseModel
			// instance, so they must stay in step with the code that writes them.
			share = getSharedPreferences(database.returnTag(),MODE_PRIVATE);
			
			// An unset theme defaults to "1"; any value other than "1" to "4" leaves the title
			// background as the layout defines it.
			String head =share.getString(database.returnTheme(), "1");
			TextView title=(TextView)findViewById(R.id.login_title);
			if(head.equals("1")){
				title.setBackgroundResource(R.drawable.head);
			}else {
				if(head.equals("2")){
				title.setBackgroundResource(R.drawable.head2);
				}else{
					if(head.equals("3")){
						title.setBackgroundResource(R.drawable.head3);
					}else{
						if(head.equals("4")){
							title.setBackgroundResource(R.drawable.head4);
						}
					}
				}
			}//判断主题背景
			
			// Page state must be set before the load thread starts, because LoadItemsRunnable
			// reads pageno and tag when it runs.
			pageno=1;
			tag="null";
			title.setText("街拍评");
			findViewsById();

			// Indeterminate and cancelable (the two trailing true arguments); LoadItemsRunnable
			// dismisses it after its request finishes, whatever the outcome.
			proDialog = ProgressDialog.show(this,"正在加载数据", "连接中..请稍后....", true, true);
			
			// The request runs off the UI thread; its result returns only through tabListHandler,
			// which also attaches the adapter.
			Thread loadThread=new Thread(new LoadItemsRunnable());
			loadThread.start();
			
			//按钮监听
			setListener();			
		}
		
		//提示网络连接错误
			protected void errorHttp() {
				// Called by tabListHandler on what=404; the single button has an empty handler, so
				// tapping it only closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getText(R.string.errorHttp));
				builder.setTitle(getText(R.string.point_out));
				builder.setNegativeButton(getText(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							
							}
						});
				builder.create().show();
			}
			
		/**
		 * Empty-section dialog whose only button finishes the activity.
		 */
		protected void upDialog2() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("该栏目还没有数据！");
			builder.setTitle("温馨提示");
			builder.setNegativeButton("点击返回",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							onDestroy();
						}
					});
			builder.create().show();
		}
		// 初始化
		private void findViewsById() {
			// setListener uses these views, so onCreate calls this first, after setContentView has
			// inflated the layout.
			back = (ImageButton) findViewById(R.id.register_btn_back);
			ping_go = (ImageButton) findViewById(R.id.iv_dianping_go);
			mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
			list = (ListView) findViewById(R.id.ping_mylist);
		}
		
		// 设置按钮监听
		private void setListener() {
			back.setOnClickListener(backList);
			ping_go.setOnClickListener(goList);

			// The activity itself handles both pull gestures through onHeaderRefresh and
			// onFooterRefresh.
			mPullToRefreshView.setOnHeaderRefreshListener(this);
			mPullToRefreshView.setOnFooterRefreshListener(this);
		}
		
		// 返回按钮监听
		private View.OnClickListener backList = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				onDestroy();
			}
		};
		
		// 分享照片按钮监听
		private View.OnClickListener goList = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing needs stored credentials: if either the username or password is empty,
				// which is also the default when unset, the login prompt opens instead of
				// ShareActivity.
				String userName = share.getString(database.returnUsername(),
						"");
				String password = share.getString(database.returnPwd(), "");
				if (userName.equals("")||password.equals("")) {
					showLogin();
				} else {
					Intent intent = new Intent(DianpingJiepaiActivity.this,
							ShareActivity.class);
					startActivity(intent);
				}
			}
		};

		/**
		 * 提示用户登录
		 */
		private void showLogin() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("亲，您还未登陆，是否登录？");
			builder.setTitle("提示");
			// Login opens LoginDailoActivity without finishing this screen; Cancel only dismisses
			// the dialog.
			builder.setPositiveButton("登录",new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(
									DianpingJiepaiActivity.this,
									LoginDailoActivity.class);
							startActivity(intent);
						}
					});
			builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		
		/**
		 * Built with the no-argument Handler constructor while the activity is created on the main
		 * thread, so handleMessage runs on the UI thread and can touch views and the shared list
		 * fields.
		 */
		@SuppressLint("HandlerLeak")
		Handler tabListHandler=new Handler(){
			@Override
			public void handleMessage(Message tabMsg) {
				// In every case the adapter is set again, so the list redraws.
				if(tabMsg.what==404){
					//获取不成功，
					errorHttp();//提示通信错误
				}else{
					if(tabMsg.what==1){
						// The loaded rows are swapped in here, on the UI thread.
						items=(PingJiepaiModel[])tabMsg.obj;
						listSize=items.length;
						listType=true;
					}else{
						// On what=0 a single placeholder row is drawn; items keeps its old array,
						// but getView does not read it while listType is false.
						listSize=1;
						listType=false;
					}
				}
				list.setAdapter(adapter);
			}	
		};
		
		/**
		 * Loads page `pageno` of the "jiepai" listing on a background thread. The outcome reaches
		 * the UI only through tabListHandler: what=1 for a loaded page, 0 for no items, 404
		 * for no response.
		 */
		class LoadItemsRunnable implements Runnable{
			@Override
			public void run() {
				//读取bean方法
				PingJiepaiConn pingConn=new PingJiepaiConn();
				//获取服务器的访问路径，与接口连接
				FnuoConn loginURL=new FnuoConn();
				//向服务器提交的参数
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// Five form fields are posted: type, tag, pageno, key and idtype, with the key and
				// URL both supplied by FnuoConn.
				BasicNameValuePair typePair=new BasicNameValuePair("type","jiepai");			//分厅类型	
				BasicNameValuePair tagPair=new BasicNameValuePair("tag",tag);			//标签	
				BasicNameValuePair idtypePair=new BasicNameValuePair("idtype", "0");		//搜索类型
				BasicNameValuePair pagenoPair=new BasicNameValuePair("pageno",pageno+"");						//当前页数	
				BasicNameValuePair keyPair=new BasicNameValuePair("key",loginURL.returnKey());	//接口key
				list.add(typePair);
				list.add(tagPair);
				list.add(pagenoPair);
				list.add(keyPair);
				list.add(idtypePair);
				Message tab=new Message();
				String validateUrl = loginURL.returnURL();// 服务器接口地址
				HttpConn http = new HttpConn();
				// A null reply from dopost is treated as no response (what=404); a reply that
				// getItems turns into null is treated as an empty listing (what=0).
				String data = http.dopost(validateUrl, list);
				if(data!=null){	
					PingJiepaiModel[] newItems=pingConn.getItems(data);
					if(newItems!=null){
						// A later page appends to the shown items, while page 1 replaces them;
						// either way the new array goes with what=1 to the handler, which swaps
						// it in on the UI thread and attaches the adapter.
						if(pageno!=1){
						// Only reached on a later page; the first load and each pull-down set
						// pageno to 1 first and take the replace branch below.
						PingJiepaiModel[] oldItems=items;
						// The placeholder row, or no page at all, counts as no old rows.
						int oldSize=Boolean.TRUE.equals(listType)?oldItems.length:0;
						PingJiepaiModel[] merged=new PingJiepaiModel[oldSize+newItems.length];
						System.out.println("___________________________________"+merged.length);
						// Rebuilds the list as old items followed by new ones; with 10 old and 5
						// new, j 0..9 copy old and j 10..14 read new[0..4].
						for(int j=0;j<merged.length;j++){
							if(j<oldSize){
								merged[j]=oldItems[j];								
							}else{
								merged[j]=newItems[j-oldSize];
							}
						}
						tab.obj=merged;
						tab.what=1;
						tabListHandler.sendMessage(tab);
						}else{
						tab.obj=newItems;
						tab.what=1;
						tabListHandler.sendMessage(tab);
					}
				}else{
					tab.what=0;
					tabListHandler.sendMessage(tab);
				}
					
				}else{
					tab.what=404;
					tabListHandler.sendMessage(tab);
				}
				// Reached after each of the three outcomes, once its message has been queued to
				// the handler.
				proDialog.dismiss();
			}
		};
		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			// After a 1000 ms delay the footer spinner stops and pageno is raised on the UI thread
			// before the task starts, so doInBackground posts the new page number; e.g. after page
			// 1, the request asks for page 2.
			mPullToRefreshView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mPullToRefreshView.onFooterRefreshComplete();
					pageno++;
					LoadMoreTask task = new LoadMoreTask();
					task.execute();
					
				}
			}, 1000);

		}

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// Pull-down also waits 1000 ms, then resets to page 1 and reruns LoadItemsRunnable,
			// which replaces items instead of merging.
			mPullToRefreshView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mPullToRefreshView.onHeaderRefreshComplete();
						pageno = 1;
						Thread loadThread=new Thread(new LoadItemsRunnable());
						loadThread.start();
				}
			}, 1000);
		}
		/**
		 * Loads the next page for pull-up refresh, with the same parameters as the first-page
		 * request. A non-null result means items were merged; null
		 * means no response or nothing parsable, and the toast is shown.
		 */
		class LoadMoreTask extends AsyncTask<Object,Integer,String> {
			/**
			 * Passes the merged rows from doInBackground to onPostExecute; it holds a valid result
			 * only when doInBackground returned "1".
			 */
			private PingJiepaiModel[] merged;
			@Override
				protected String doInBackground(Object... params) {
					//读取bean方法
					PingJiepaiConn pingConn=new PingJiepaiConn();
					//获取服务器的访问路径，与接口连接
					FnuoConn loginURL=new FnuoConn();
					//向服务器提交的参数
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					BasicNameValuePair keyPair=new BasicNameValuePair("key",loginURL.returnKey());	//接口key
					BasicNameValuePair typePair=new BasicNameValuePair("type","jiepai");			//分厅类型
					BasicNameValuePair tagPair=new BasicNameValuePair("tag",tag);			//标签
					BasicNameValuePair idtypePair=new BasicNameValuePair("idtype", "0");			//搜索类型
					BasicNameValuePair pagenoPair=new BasicNameValuePair("pageno",pageno+"");		//当前页数	
					list.add(typePair);
					list.add(tagPair);
					list.add(pagenoPair);
					list.add(keyPair);
					list.add(idtypePair);
					String validateUrl = loginURL.returnURL(); // 服务器接口地址
					HttpConn http = new HttpConn();
					String data = http.dopost(validateUrl, list);
					if(data!=null){
						PingJiepaiModel[] newItems=pingConn.getItems(data);
						if(newItems!=null){
							// The merge follows the same old-then-new layout as the first-page
							// thread; onPostExecute swaps it in on the UI thread.
							PingJiepaiModel[] oldItems=items;
							// With real rows shown, 10 old and 10 new items give a merged array of
							// 20; from the placeholder state the old size is 0, so only the new
							// page remains.
							int oldSize=Boolean.TRUE.equals(listType)?oldItems.length:0;
							merged=new PingJiepaiModel[oldSize+newItems.length];
							for(int j=0;j<merged.length;j++){
								if(j<oldSize){
									merged[j]=oldItems[j];								
								}else{
									merged[j]=newItems[j-oldSize];
								}
							}
							return "1";
							}
					}
					// Null covers both no response and data that getItems cannot parse, so
					// onPostExecute shows the same toast for either.
					return null;
				}
				@Override
				protected void onPostExecute(String result) {
					if(result!=null){
						items=merged;
						listSize=merged.length;
						listType=true;
						// The adapter was already attached by tabListHandler, so notifying it
						// redraws with the new listSize.
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(DianpingJiepaiActivity.this, "没有更多了哦亲~", Toast.LENGTH_SHORT).show();				
					}

				}	
			};
		/**
		 * Row count comes from listSize and row content from items, with listType choosing between
		 * post rows and the placeholder; getItem returns null and getItemId 0 for every position.
		 */
		public class GridAdapter extends BaseAdapter {
			@Override
			public int getCount() {
						return listSize;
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
				View retval = null; 
				// A fresh row is inflated on every call; convertView is not reused.
				if (listType) { 
				LayoutInflater layoutInflater=LayoutInflater.from(parent.getContext());
				retval = layoutInflater.inflate(R.layout.ping_shaidanlist, null);
				ImageView image = (ImageView)retval.findViewById(R.id.ping_shaidan_pic);
				ImageView userImg = (ImageView)retval.findViewById(R.id.ping_jiepai_head);
				TextView title = (TextView)retval.findViewById(R.id.ping_jiepai_username);
				TextView neirong = (TextView)retval.findViewById(R.id.ping_jiepai_neirong);
				TextView hua = (TextView)retval.findViewById(R.id.ping_hua);
				TextView dan = (TextView)retval.findViewById(R.id.ping_dan);
				TextView time= (TextView)retval.findViewById(R.id.ping_jiepai_time);
				// showDate parses the time with Long.parseLong, so a time that is not a number
				// throws NumberFormatException while the row is built.
				time.setText(showDate(items[position].getTime()));
				Button pinglun = (Button)retval.findViewById(R.id.btn_pinglun_go);
				Button more = (Button)retval.findViewById(R.id.btn_pinglun_more);
				pinglun.setText(items[position].getPingNum());
				// One listener serves both buttons and picks its branch by comparing the clicked
				// view's reference; each branch opens DianpingJiepaiXqActivity with the same 18
				// extras, read from items at click time for the row's position.
				Button.OnClickListener listener = new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v==pinglun) {
							Intent intent = new Intent(DianpingJiepaiActivity.this,
									DianpingJiepaiXqActivity.class);
							Bundle item_data = new Bundle();
							item_data.putString("id",items[position].getId());
							item_data.putString("uid", items[position].getUid());
							item_data.putString("title", items[position].getTitle());
							item_data.putString("price",items[position].getPrice());
							item_data.putString("address", items[position].getAddress());
							item_data.putString("content",items[position].getContent());
							item_data.putString("tag", items[position].getTag());
							item_data.putString("pic",items[position].getPic());
							item_data.putInt("hua",items[position].getHua());
							item_data.putInt("dan",items[position].getDan());
							item_data.putString("time", items[position].getTime());
							item_data.putString("type", items[position].getType());
							item_data.putString("username",items[position].getUsername());
							item_data.putString("userimg", items[position].getUserimg());
							item_data.putString("pingNum", items[position].getPingNum());
							item_data.putString("user1",items[position].getUser1());
							item_data.putString("user2", items[position].getUser2());
							item_data.putString("user3", items[position].getUser3());
							intent.putExtras(item_data);
							startActivity(intent);
						}
						if(v==more){
							Intent intent = new Intent(DianpingJiepaiActivity.this,
									DianpingJiepaiXqActivity.class);
							Bundle item_data = new Bundle();
							item_data.putString("id",items[position].getId());
							item_data.putString("uid", items[position].getUid());
							item_data.putString("title", items[position].getTitle());
							item_data.putString("price",items[position].getPrice());
							item_data.putString("address", items[position].getAddress());
							item_data.putString("content",items[position].getContent());
							item_data.putString("tag", items[position].getTag());
							item_data.putString("pic",items[position].getPic());
							item_data.putInt("hua",items[position].getHua());
							item_data.putInt("dan",items[position].getDan());
							item_data.putString("time", items[position].getTime());
							item_data.putString("type", items[position].getType());
							item_data.putString("username",items[position].getUsername());
							item_data.putString("userimg", items[position].getUserimg());
							item_data.putString("pingNum", items[position].getPingNum());
							item_data.putString("user1",items[position].getUser1());
							item_data.putString("user2", items[position].getUser2());
							item_data.putString("user3", items[position].getUser3());
							intent.putExtras(item_data);
							startActivity(intent);
						}
					};
				};
				pinglun.setOnClickListener(listener);
				more.setOnClickListener(listener);
				// A zero count leaves the text the layout gives the view.
				if(items[position].getHua()!=0)
					hua.setText(items[position].getHua()+"");
				TextView dizhi = (TextView)retval.findViewById(R.id.ping_jiepai_dizhi);
				TextView dizhi2 = (TextView)retval.findViewById(R.id.ping_jiepai_dizhi2);
				// The literal string "null" is skipped like a real null, so neither address view
				// nor the content view is set from it.
				if(items[position].getAddress()!=null && !items[position].getAddress().equals("null")){
					dizhi.setText(items[position].getAddress());
					dizhi2.setText(items[position].getAddress());
				}
				if(items[position].getDan()!=0)
					dan.setText(items[position].getDan()+"");
				if(items[position].getContent() != null &&!items[position].getContent().equals("null")){
					neirong.setText(items[position].getContent());
				}
				if (items[position].getPic()!=null && !items[position].getPic().equals("")
						&& !items[position].getPic().equals("null")) {
					// The picture URL joins returnImageURL(), the post's uid and the file name
					// with slashes, e.g. uid 42 and pic a.jpg give base/42/a.jpg; an empty or
					// "null" pic shows the error image instead.
					String picUrl=fnuo.returnImageURL()+"/"+items[position].getUid()+"/"+items[position].getPic();
					new ImageDownAsyncTask(picUrl,null,image).execute();
				} else {
					image.setImageResource(R.drawable.error_items);
				}
				// user1 goes into ping_user_3 and user3 into ping_user_1, so the three avatars
				// fill the layout in reverse id order.
				ImageView user1 = (ImageView)retval.findViewById(R.id.ping_user_3);
				ImageView user2 = (ImageView)retval.findViewById(R.id.ping_user_2);
				ImageView user3 = (ImageView)retval.findViewById(R.id.ping_user_1);
				title.setText(items[position].getUsername());
				// These avatar values are used as full URLs as given, unlike the post picture,
				// which is built from the image base URL.
				if(items[position].getUser1()!=null && !items[position].getUser1().equals("")&&!items[position].getUser1().equals("null")){
					new ImageDownAsyncTask(items[position].getUser1(),null,user1).execute();
				}
				if(items[position].getUser2()!=null && !items[position].getUser2().equals("")&&!items[position].getUser2().equals("null")){
					new ImageDownAsyncTask(items[position].getUser2(),null,user2).execute();
				}
				if(items[position].getUser3()!=null && !items[position].getUser3().equals("")&&!items[position].getUser3().equals("null")){
					new ImageDownAsyncTask(items[position].getUser3(),null,user3).execute();
				}
				if (items[position].getUserimg()!=null && !items[position].getUserimg().equals("")
						&& !items[position].getUserimg().equals("null")) {
					String userimgurl=items[position].getUserimg();
					new ImageDownAsyncTask(userimgurl,null,userImg).execute();
				} else {
					userImg.setImageResource(R.drawable.login_user_null);
				}
				// The divider is looked up in the activity's own layout, not in the row, and is
				// set to pingxian while real rows are drawn.
				findViewById(R.id.ping_jiepai_xian).setBackgroundResource(R.color.pingxian);
			} else {
				// Placeholder row, drawn while listType is false after an empty listing; the same
				// activity divider is set to gray.
				LayoutInflater layoutInflater=LayoutInflater.from(parent.getContext());
				retval = layoutInflater.inflate(R.layout.item, null);
				TextView title = (TextView)retval.findViewById(R.id.tv_item);
				findViewById(R.id.ping_jiepai_xian).setBackgroundResource(R.color.gray);
				title.setText("还没有人晒点评哦！赶快来抢第一把~");
			}
			return retval;
			}
		};
		/**
		 * Opens the detail screen for the tapped row with the same 18 extras as the row buttons,
		 * read from items at the clicked position.
		 */
		private AdapterView.OnItemClickListener listList=new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(DianpingJiepaiActivity.this,
						DianpingJiepaiXqActivity.class);
				Bundle item_data = new Bundle();
				item_data.putString("id",items[position].getId());
				item_data.putString("uid", items[position].getUid());
				item_data.putString("title", items[position].getTitle());
				item_data.putString("price",items[position].getPrice());
				item_data.putString("address", items[position].getAddress());
				item_data.putString("content",items[position].getContent());
				item_data.putString("tag", items[position].getTag());
				item_data.putString("pic",items[position].getPic());
				item_data.putInt("hua",items[position].getHua());
				item_data.putInt("dan",items[position].getDan());
				item_data.putString("time", items[position].getTime());
				item_data.putString("type", items[position].getType());
				item_data.putString("username",items[position].getUsername());
				item_data.putString("userimg", items[position].getUserimg());
				item_data.putString("pingNum", items[position].getPingNum());
				item_data.putString("user1",items[position].getUser1());
				item_data.putString("user2", items[position].getUser2());
				item_data.putString("user3", items[position].getUser3());
				intent.putExtras(item_data);
				startActivity(intent);
				
			}
		};
		/**
		 * Formats a time given in epoch seconds for the list. Older than the current year, month
		 * or day it gives year and month-day on two lines. On the same day it gives hours ago
		 * (1 to 19), or HH:mm for more than 19 hours, or minutes ago for more than 1 minute, else
		 * "刚刚". The checks compare fields one at a time, so a post
		 * from 10:50 read at 11:05 yields "1小时前".
		 */
		public String showDate(String d){
		String backDate="";
		@SuppressWarnings("deprecation")
		//当天、当月的时间显示
		SimpleDateFormat sdf1=new SimpleDateFormat("yyyy"+"\n"+"MM-dd");
		SimpleDateFormat sdf2=new SimpleDateFormat("MM-dd");
		SimpleDateFormat sdf3=new SimpleDateFormat("HH:mm");
		// The time is in epoch seconds and Date needs milliseconds, so e.g. "1000" becomes a Date
		// 1,000,000 ms after the epoch.
		long times=Long.parseLong(d);
		Date date=new Date(System.currentTimeMillis());//获取当前时间
		Date days=new Date(times*1000);
		// The deprecated Date getters read fields in the default time zone, and each test only
		// compares one field, so a post from a later month of the same year fails this test and
		// falls through to the day checks.
		if(date.getYear()-days.getYear()>0){
			backDate=sdf1.format(days);
		}else{
			if(date.getMonth()-days.getMonth()>0){
				backDate=sdf1.format(days);
			}else{
				if(date.getDate()-days.getDate()>2){
					backDate=sdf1.format(days);
				}else{
					// Differences of exactly 2 and 1 days give the same two-line year and
					// month-day text as more than 2 days.
					if(date.getDate()-days.getDate()==2){
						backDate=sdf1.format(days);
					}else{
						if(date.getDate()-days.getDate()==1){
							backDate=sdf1.format(days);
						}else{
							if(date.getDate()-days.getDate()==0){
								// A post from 01:30 read at 21:10 has an hour difference of 20,
								// over 19, so it shows "01:30".
								if(date.getHours()-days.getHours()>19){
									backDate=sdf3.format(days);
								}else{
									if(date.getHours()-days.getHours()>0){
										backDate=(date.getHours()-days.getHours())+"小时前";
									}else{
										// Within the same hour, a post from 11:03 read at 11:05
										// gives "2分钟前", while one from 11:04 gives "刚刚".
										if(date.getMinutes()-days.getMinutes()>1){
											backDate=(date.getMinutes()-days.getMinutes())+"分钟前";
										}else{
										backDate="刚刚";
										}
								}
							}
							}else{
								// A negative day difference, meaning a later day of the month than
								// today, also gives "刚刚".
								backDate="刚刚";
							}
					}
				}
			}
		}
	}
		return backDate;
		}
}
