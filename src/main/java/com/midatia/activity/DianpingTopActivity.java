/*
 * Shows a paged "top" review list fetched by HTTP POST, with pull-to-refresh: pulling the header
 * reloads page 1 and pulling the footer appends the next page. LoadItemsRunnable runs the request
 * on a plain thread, parses the reply into PingJiepaiModel rows and posts them to tabListHandler,
 * which stores them and re-attaches the adapter on the UI thread. LoadMoreTask does the same for
 * later pages and appends its rows in onPostExecute. GridAdapter draws rows from the shared fields
 * items, listSize and listType, and shows one placeholder row when the reply holds no items. The
 * row buttons open DianpingJiepaiXqActivity with the row's fields in a Bundle, and showDate turns
 * each row's timestamp into a short label.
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

public class DianpingTopActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener  {
		/**
		 * GridAdapter reads items, listSize and listType each time it binds, so these three must
		 * be set before setAdapter or notifyDataSetChanged is called.
		 */
		private GridAdapter adapter = new GridAdapter();							
		/**
		 * Supplies the image base URL that getView puts in front of each row picture.
		 */
		private FnuoConn fnuo = new FnuoConn();		
		private SharedPreferences share;								//key配置文件
		private DatabaseModel database;								//数据库帮助类
		/**
		 * Rows from the last successful load, indexed by list position. It is null until the first
		 * reply that holds items.
		 */
		private PingJiepaiModel[] items;
		
		private ImageButton back;							//地址返回键
		private ProgressDialog proDialog;
		/**
		 * A Boolean object, null until the handler or LoadMoreTask first sets it. The handler
		 * assigns it before calling setAdapter, so the unboxing in getView always sees a value.
		 * true means items holds real rows; false means one placeholder row.
		 */
		private Boolean listType ;						//控制是否有数据
		/**
		 * Starts at 1 in onCreate and on each header refresh. Each footer refresh raises it by one
		 * before LoadMoreTask reads it.
		 */
		private int pageno;
		private String cid;
		/**
		 * Sent as the "tag" request parameter. onCreate sets it to the four-letter string "null",
		 * not to a null reference.
		 */
		private String tag;		
		/**
		 * Row count returned by getCount. It starts at 0, so no row is drawn before the first
		 * reply, and it is 1 for the placeholder row.
		 */
		private int listSize;		
		private String shoptype;
		
		private ListView list;
		
		/**
		 * 获取列表数据并填充数据
		 */
		Handler tabListHandler = new Handler(){										
			// Message codes from LoadItemsRunnable: 404 means the request returned nothing, 1
			// means a first page was loaded, and any other code means the reply held no items.
			public void handleMessage(Message tabMsg){
				// The fields are left as they were, so the adapter reattached below redraws the
				// previous rows. On a first load that means none, because listSize is still 0.
				if(tabMsg.what==404){						//网络请求失败，弹出错误提示
					errorHttp();
				}else if(tabMsg.what==1){
					// The loaded rows are swapped in here, on the UI thread.
					items = (PingJiepaiModel[]) tabMsg.obj;
					listSize = items.length;
					listType = true;
				}else{
					// One row with listType false makes getView inflate the placeholder layout
					// instead of a review row.
					listSize = 1;
					listType = false;
				}
				// Reattaching the adapter makes the list rebind every row from the fields just
				// updated.
				list.setAdapter(adapter);
			}
		};
		
	
	/**
	 * Closes this screen when the title-bar back button is pressed.
	 */
	private View.OnClickListener backList=new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {		
						
			finish();
			onDestroy();
		}		
	};
	
	/**
	 * Copies every field of items[position] into the intent extras, under the same keys the row
	 * buttons in GridAdapter use.
	 */
	private AdapterView.OnItemClickListener listList = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent= new Intent(DianpingTopActivity.this,DianpingJiepaiXqActivity.class);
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
	
    /**
     * Wraps the list and reports header and footer pull gestures to this activity through the two
     * listener methods.
     */
    PullToRefreshView mPullToRefreshView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dianping_jiepai_no);
		
		database  = new DatabaseModel();
		// The preference file name and the theme key both come from DatabaseModel. A missing theme
		// value falls back to "1", values "1" to "4" pick a header background, and any other value
		// keeps the layout's default.
		share = getSharedPreferences(database.returnTag(),MODE_PRIVATE);
		String head = share.getString(database.returnTheme(),"1");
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
		// With page 1, LoadItemsRunnable replaces the rows instead of merging them.
		pageno = 1;
		tag = "null";
		title.setText("星评Top");
		findViewsById();
		
		// The dialog is cancelable. LoadItemsRunnable dismisses it once it has handled any
		// outcome.
		proDialog = ProgressDialog.show(DianpingTopActivity.this, "正在加载数据","连接中..请稍后....", true, true);		
		// The request must not run on the UI thread. Its result comes back only through
		// tabListHandler.
		Thread loadThread = new Thread(new LoadItemsRunnable()); 
		loadThread.start();
		
        // Runs after findViewsById because it uses the back and mPullToRefreshView views found
        // there.
        setListener();
	}
    
	/**
	 * Shows the network-error alert. Its only button just closes the alert and leaves the current
	 * list as it is.
	 */
	protected void errorHttp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.errorHttp));
		builder.setTitle(getText(R.string.point_out));	
		builder.setNegativeButton(getText(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {				
			}
		});		
		builder.create().show();		
	}
	
	/**
	 * Alert for an empty section; its button closes this activity.
	 */
	protected void upDialog2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("该栏目还没有数据！");
		builder.setTitle("温馨提示");	
		builder.setNegativeButton("点击返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {				
				finish();
				onDestroy();
			}
		});		
		builder.create().show();		
	}

    /**
     * Must run before setListener and before any handler message, because both use the views it
     * looks up.
     */
    private void findViewsById() {
        back = (ImageButton) findViewById(R.id.register_btn_back);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        list = (ListView) findViewById(R.id.ping_mylist);
    }
    
    private void setListener() {
        back.setOnClickListener(backList);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
    }
    
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
    	// Waits 1000 ms on the UI thread, ends the footer animation, then requests the next page.
    	// LoadMoreTask reads pageno after it has been raised.
    	mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onFooterRefreshComplete();
                pageno ++;
                LoadMoreTask task = new LoadMoreTask();
    			task.execute();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
    	// Waits 1000 ms, ends the header animation, then reloads from page 1 on a new background
    	// thread.
    	mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onHeaderRefreshComplete();
                // Resetting to page 1 makes LoadItemsRunnable replace the items instead of
                // appending to them.
                pageno = 1;
                Thread loadThread = new Thread(new LoadItemsRunnable()); 
        		loadThread.start();
            }
        }, 1000);
    }
	
    /**
     * 加载下一页数据并追加到列表
     */
    class LoadMoreTask extends AsyncTask<Object, Integer, String> {
		/**
		 * Built in doInBackground and read only in onPostExecute, after the work has finished.
		 */
		private PingJiepaiModel[] merged;

		@Override
		protected String doInBackground(Object... params) {		
			// Builds the POST body: type "topping", tag, the current pageno, the key from FnuoConn
			// and idtype "1". It is sent to the URL from returnURL.
			PingJiepaiConn pingConn = new PingJiepaiConn();
			FnuoConn loginURL = new FnuoConn();
	        List<NameValuePair> list = new ArrayList<NameValuePair>();
	        
	        BasicNameValuePair valuePair2 = new BasicNameValuePair("key", loginURL.returnKey());
			BasicNameValuePair valuePair3 = new BasicNameValuePair("type", "topping");
	        // The same listing as the first-page request: tag, no cid or shoptype.
	        BasicNameValuePair valuePair5 = new BasicNameValuePair("tag", tag);
	        BasicNameValuePair valuePair6 = new BasicNameValuePair("idtype", "1");
	        BasicNameValuePair valuePair4 = new BasicNameValuePair("pageno",pageno+"");		
	        list.add(valuePair3);
	        list.add(valuePair5);
	        list.add(valuePair4);
	        list.add(valuePair2);
	        list.add(valuePair6);
			String validateUrl = loginURL.returnURL();
			HttpConn http = new HttpConn();
			String data = http.dopost(validateUrl, list);
			// A null reply or a null parse result returns null, which makes onPostExecute show the
			// no-more toast and leave the rows unchanged.
			if (data !=null) {				
				PingJiepaiModel [] newItems = pingConn.getItems(data);
				if (newItems != null) {
					// The arrays are merged with the old items first. For example, with 10 old and
					// 5 new items: indexes 0 to 9 copy oldItems, and indexes 10 to 14 take
					// newItems[j - 10]. The placeholder row, or no page at all, counts as no old
					// rows. onPostExecute swaps the result in on the UI thread.
					PingJiepaiModel [] oldItems = items;
					int oldSize = Boolean.TRUE.equals(listType) ? oldItems.length : 0;
					merged = new PingJiepaiModel[oldSize + newItems.length];		
					for(int j=0;j<merged.length;j++){
						if(j<oldSize){
							merged[j] = oldItems[j];
						}else{
							merged[j] = newItems[j-oldSize];
						}
					}
					return "1";
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// result is "1" only when merged was built, so merged is never null in this branch.
			if(result != null){
				items = merged;
				listSize = merged.length;
				listType = true;
				adapter.notifyDataSetChanged();
			}else{
				Toast.makeText(DianpingTopActivity.this, "没有更多了哦亲~", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
/**
 * Row count comes from listSize. getItem returns null and getItemId returns 0, so every row lookup
 * indexes items by position.
 */
public class GridAdapter extends BaseAdapter{		

	@Override
	public int getCount() {
		return listSize;
	}
	
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Inflates a new view on every call and does not reuse convertView. listType picks either a
	 * full review row or the single placeholder row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		View view;
		if(listType){
			view =LayoutInflater.from(parent.getContext()).inflate(R.layout.ping_shaidanlist, null);

			ImageView image = (ImageView)view.findViewById(R.id.ping_shaidan_pic);
			ImageView userImage = (ImageView)view.findViewById(R.id.ping_jiepai_head);
			TextView title = (TextView)view.findViewById(R.id.ping_jiepai_username);
			TextView neirong = (TextView)view.findViewById(R.id.ping_jiepai_neirong);
			TextView hua = (TextView)view.findViewById(R.id.ping_hua);
			TextView dan = (TextView)view.findViewById(R.id.ping_dan);
			TextView time = (TextView)view.findViewById(R.id.ping_jiepai_time);
			// The row's time is a seconds timestamp string, turned into a short label by showDate.
			time.setText(showDate(items[position].getTime()));
			Button pinglun =(Button)view.findViewById(R.id.btn_pinglun_go);
			Button more = (Button)view.findViewById(R.id.btn_pinglun_more);
			pinglun.setText(items[position].getPingNum());
			
			// One listener serves both buttons and tells them apart by object identity. Each
			// button opens the detail screen with the same extras as a row tap.
			View.OnClickListener listener = new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					if(v == pinglun){
						
						Intent intent= new Intent(DianpingTopActivity.this,DianpingJiepaiXqActivity.class);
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
					if(v == more){	
						Intent intent= new Intent(DianpingTopActivity.this,DianpingJiepaiXqActivity.class);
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
			
			// A count of 0 leaves the layout's default text in place; the same rule applies to dan
			// below.
			if(items[position].getHua()!=0)
				hua.setText(items[position].getHua()+"");
			
			TextView dizhi = (TextView)view.findViewById(R.id.ping_jiepai_dizhi);
			TextView dizhi2 = (TextView)view.findViewById(R.id.ping_jiepai_dizhi2);
			// The literal string "null" is treated like a missing address. When an address is
			// present, it fills both address views.
			if(items[position].getAddress()!=null && !items[position].getAddress().equals("null")){
				dizhi.setText(items[position].getAddress());
				dizhi2.setText(items[position].getAddress());
			}
			if(items[position].getDan()!=0)						
				dan.setText(items[position].getDan()+"");
			
			if(items[position].getContent()!=null && !items[position].getContent().equals("null")){
				neirong.setText(items[position].getContent());
			}			
			// The picture URL is the image base, then "/" + uid + "/" + pic; for example, uid "7"
			// and pic "a.jpg" give base/7/a.jpg. An empty, null or "null" pic shows the
			// error_items drawable instead.
			if(items[position].getPic()!=null && !items[position].getPic().equals("") && !items[position].getPic().equals("null")){
				String picUrl = fnuo.returnImageURL()+"/"+items[position].getUid()+"/"+items[position].getPic();				
				new ImageDownAsyncTask(picUrl,null,image).execute();
			}else{
				image.setImageResource(R.drawable.error_items);
			}
			
			// The mapping runs in reverse: user1 fills ping_user_3 and user3 fills ping_user_1.
			ImageView user1 = (ImageView)view.findViewById(R.id.ping_user_3);
			ImageView user2 = (ImageView)view.findViewById(R.id.ping_user_2);
			ImageView user3 = (ImageView)view.findViewById(R.id.ping_user_1);
			title.setText(items[position].getUsername());
			// The three user avatars are used as full URLs without the image base. An empty, null
			// or "null" value leaves that view as it is.
			if(items[position].getUser1()!=null && !items[position].getUser1().equals("") && !items[position].getUser1().equals("null"))
				new ImageDownAsyncTask(items[position].getUser1(),null,user1).execute();
			
			if(items[position].getUser2()!=null && !items[position].getUser2().equals("") && !items[position].getUser2().equals("null"))	
				new ImageDownAsyncTask(items[position].getUser2(),null,user2).execute();
				
			if(items[position].getUser3()!=null && !items[position].getUser3().equals("") && !items[position].getUser3().equals("null")){									
				new ImageDownAsyncTask(items[position].getUser3(),null,user3).execute();
			}
			
			// An empty, null or "null" user image shows the login_user_null drawable.
			if(items[position].getUserimg()!=null && !items[position].getUserimg().equals("") && !items[position].getUserimg().equals("null")){
				String userimgurl = items[position].getUserimg();
				new ImageDownAsyncTask(userimgurl,null,userImage).execute();
			}else{
				userImage.setImageResource(R.drawable.login_user_null);
			}
			// The divider is looked up in the activity layout, not in the row. It gets the
			// pingxian colour when real rows exist and gray for the placeholder.
			View scr = findViewById(R.id.ping_jiepai_xian);
			scr.setBackgroundResource(R.color.pingxian);
		}else{
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, null);
			TextView title = (TextView)view.findViewById(R.id.tv_item);
			View scr = findViewById(R.id.ping_jiepai_xian);
			scr.setBackgroundResource(R.color.gray);
			title.setText("还没有人晒点评哦！赶快来抢第一把~");
		}
		
		return view;
			
	}	
	
	/**
	 * 按钮监听
	 */
	private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
		}			
	};	
}

/**
 * time is parsed as whole seconds since the epoch and multiplied by 1000 to get milliseconds; a
 * non-numeric string throws NumberFormatException. The calendar fields are compared in the
 * device's local time zone.
 */
public String showDate(String time){		
	SimpleDateFormat format1 = new SimpleDateFormat("yyyy\nMM-dd");
	SimpleDateFormat format2 = new SimpleDateFormat("MM-dd");
	SimpleDateFormat format3 = new SimpleDateFormat("HH:mm");
	String commend;
	long distime = Long.parseLong(time);
	Date date = new Date(System.currentTimeMillis());
	Date comment_date = new Date(distime*1000L);
	// A later year or month, or a day difference of 1 or more, gives format1: the year, a line
	// break, then MM-dd. For example, a post on 03-10 seen on 03-12 shows "2025\n03-10", with that
	// post's year.
	if(date.getYear()-comment_date.getYear()>0){
		commend = format1.format(comment_date);
	}else{
		if(date.getMonth()-comment_date.getMonth()>0){
			commend = format1.format(comment_date);
		}else{
			if((date.getDate()-comment_date.getDate())>2){
				commend = format1.format(comment_date);
			}else{
				if((date.getDate()-comment_date.getDate())==2){
					commend = format1.format(comment_date);
				}else{
					if((date.getDate()-comment_date.getDate())==1){
						commend = format1.format(comment_date);
					}else{
						// On the same day, an hour difference over 19 gives HH:mm. A difference of
						// 1 to 19 hours gives "N小时前", counted from the hour fields only. For
						// example, 13:55 seen at 15:40 gives "2小时前".
						if((date.getDate()-comment_date.getDate())==0){
							if((date.getHours()-comment_date.getHours())>19){
								commend = format3.format(comment_date);
							}else{
								if((date.getHours()-comment_date.getHours())>0){
									commend = (date.getHours()-comment_date.getHours())+"小时前";
								}else{
									// Within the same hour, a minute difference of 2 or more gives
									// "N分钟前", so 15:38 seen at 15:40 gives "2分钟前". A difference of
									// 0 or 1 minute gives "刚刚".
									if((date.getMinutes()-comment_date.getMinutes())>1){
										commend = (date.getMinutes()-comment_date.getMinutes())+"分钟前";
									}else{
										commend = "刚刚";
									}
								}
							}						
						}else{
							// A negative day difference also falls through to "刚刚", for example a
							// time later in the current month.
							commend = "刚刚";
						}
			}
				}
			}
		}
	} 
	return commend;
}

/**
 * Runs on its own thread. It reads pageno, tag, items and listType directly from the activity and
 * hands its result to tabListHandler, which applies it on the UI thread.
 */
class LoadItemsRunnable implements Runnable{
	@Override
	public void run(){
		PingJiepaiConn pingConn = new PingJiepaiConn();
		FnuoConn loginURL = new FnuoConn();
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // The same parameters and endpoint as LoadMoreTask, so page 1 here and later pages there
        // come from one listing.
        BasicNameValuePair valuePair1 = new BasicNameValuePair("type", "topping");
        BasicNameValuePair valuePair3 = new BasicNameValuePair("tag", tag);
        BasicNameValuePair valuePair5 = new BasicNameValuePair("idtype", "1");
        BasicNameValuePair valuePair4 = new BasicNameValuePair("pageno",pageno+"");
        BasicNameValuePair valuePair2 = new BasicNameValuePair("key", loginURL.returnKey());
        list.add(valuePair1);
        list.add(valuePair3);
        list.add(valuePair4);
        list.add(valuePair2);
        list.add(valuePair5);
		// what is set per outcome: 1 with an array in obj, 0 for a reply with no items, and 404
		// for no reply.
		Message msg = new Message();
		String validateUrl = loginURL.returnURL();
		HttpConn http = new HttpConn();
		String data = http.dopost(validateUrl, list);
	
		if (data !=null) {
			PingJiepaiModel [] newItems = pingConn.getItems(data);
			if (newItems != null) {
				// Later pages are merged as in LoadMoreTask; the handler swaps either array in
				// on the UI thread.
				if(pageno!=1){
					PingJiepaiModel [] oldItems = items;
					// Boolean.TRUE.equals also covers a null listType. For example, a placeholder
					// or no rows counts as 0 old rows, so 0 old and 4 new rows give an array of 4.
					int oldSize = Boolean.TRUE.equals(listType) ? oldItems.length : 0;
					PingJiepaiModel [] merged = new PingJiepaiModel[oldSize + newItems.length];		
					System.out.println("___________________________________"+merged.length);
					for(int j=0;j<merged.length;j++){
						if(j<oldSize){
							merged[j] = oldItems[j];
						}else{
							merged[j] = newItems[j-oldSize];
						}
					}
					msg.obj = merged;
					msg.what = 1;
					tabListHandler.sendMessage(msg);
				}else{
					// Page 1 replaces the whole array; the handler sets listSize to its length.
					msg.obj = newItems;
					msg.what = 1;
					tabListHandler.sendMessage(msg);
				}
			}else{
				// Code 0 falls into the handler's else branch and shows the placeholder row.
				msg.what = 0;
				tabListHandler.sendMessage(msg);
			}
		}else{
			// No reply from dopost is reported as 404, which makes the handler show the error
			// alert.
			msg.what = 404;						
			tabListHandler.sendMessage(msg);
		}
		proDialog.dismiss();
	}		
}
}
