/*
 * Searches a server for items matching a keyword and shop type, shows them in a pull-to-refresh
 * list that grows page by page, and hosts a slide-out side menu of category keywords that starts a
 * new search. Loading runs off the UI thread: LoadItemsRunnable sends page 1 or a merged array
 * through tabListHandler, and LoadMoreTask appends later pages in onPostExecute; both feed the
 * shared items, listSize and listType that GridAdapter reads. The side menu moves by changing
 * leftMargin on layout_left and layout_right together, by finger in doScrolling or in steps by
 * AsynMove, within the widths measured in getMAX_WIDTH. onCreate runs setTagData before InitView
 * so the keyword grid finds its map entries, and findViewsById before setListener.
 */
package com.midatia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.lantafen.bean.PingConn;
import com.lantafen.conn.FnuoConn;
import com.lantafen.conn.HttpConn;
import com.lantafen.model.DatabaseModel;
import com.lantafen.model.PingItemModel;
import com.lantafen.myview.MyLinearLayout;
import com.lantafen.myview.MyLinearLayout.OnScrollListener;
import com.lantafen.myview.PullToRefreshView;
import com.lantafen.myview.PullToRefreshView.OnFooterRefreshListener;
import com.lantafen.myview.PullToRefreshView.OnHeaderRefreshListener;
import com.lantafen.myview.TitleListViewItem;
import com.lantafen.myview.TitleListViewItem.onTitleItemListener;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @Description 点评搜索结果界面
 */

@SuppressLint("HandlerLeak")
public class PingSearchActivity extends Activity implements OnHeaderRefreshListener, OnFooterRefreshListener,OnTouchListener, OnGestureListener, OnItemClickListener{
	private ImageButton back;
	private ListView list;
	/**
	 * Reset to 0 in onDown and added to on every drag step, so it holds the total horizontal drag
	 * since the finger went down.
	 */
	private float mScrollX; 							 //当前手势累计的滑动距离
	/**
	 * Width of layout_right, the side menu; stays 0 until the first pre-draw pass in getMAX_WIDTH
	 * has run.
	 */
	private int  MAX_WIDTH=0;						//侧边栏宽度
	private boolean hasMeasured = false;
	/**
	 * Pixels moved per AsynMove step; the sign picks the direction, positive closing the menu and
	 * negative opening it.
	 */
	private static final int SPEED = 30;				//滑动速度
	/**
	 * Milliseconds AsynMove sleeps between steps.
	 */
	private static final int sleep_time = 5;   		//滑动时间
	private SharedPreferences share;
	private DatabaseModel database;
	/**
	 * Row count GridAdapter reports; 1 while the single "not found" row is shown.
	 */
	private int listSize;
	private int window_width;	//屏幕宽度
	/**
	 * True when items holds results, false when the placeholder row is shown; null until the first
	 * handler message, and the loaders treat null like false through Boolean.TRUE.equals.
	 */
	private Boolean listType;
	/**
	 * Replaced in onCreate from the intent and again by GridViewListener when a keyword is picked.
	 */
	String keyword="女雪纺衫";
	/**
	 * Page number sent with each request; 1 makes LoadItemsRunnable replace the list instead of
	 * appending.
	 */
	private int pageno;
	String pid;
	PullToRefreshView mPullToRefreshView;
	private String shoptype;
	int page;
	private ProgressDialog proDialog;
	/**
	 * Result rows shared by the loader threads, the handler and both adapters.
	 */
	private PingItemModel[] items;
	private GridAdapter adapter = new GridAdapter();
	
	/**
	 * Runs on the main thread; what 1 carries a full array to show, any other what switches to the
	 * single placeholder row. Setting the adapter again makes the list rebuild every row.
	 */
	Handler tabListHandler = new Handler() {
		public void handleMessage(Message tabMsg) {
			if (tabMsg.what == 1){
				// The loaded rows are swapped in here, on the UI thread.
				items = (PingItemModel[]) tabMsg.obj;
				listSize = items.length;
				listType = true;
			}else{
				listSize = 1;
				listType = false;
			}
			list.setAdapter(adapter);
		}
	};
	
	/**
	 * 返回
	 */
	private OnClickListener backList = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			onDestroy();
		}
	};
	
	/**
	 * 跳转至具体商品点评页面
	 */
	private OnItemClickListener listList = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Passes the clicked row's fields on to the detail screen; position indexes straight
			// into items, so it must be below listSize. The placeholder row stands for no item.
			if (!listType)
				return;
			// shop_type is taken from the search's shoptype, not from the clicked row.
			Intent intent = new Intent(PingSearchActivity.this,DianpingXiangqingActivity.class);
			Bundle item_data = new Bundle();
			item_data.putString("num_iid", items[position].getNum_iid());
			item_data.putString("shop_type", shoptype);
			item_data.putString("title", items[position].getTitle());
			item_data.putString("pic_url", items[position].getPic_url());
			item_data.putString("promotion_price", items[position].getPromotion_price());
			item_data.putString("like_num", items[position].getLike_num());
			item_data.putString("comment_num", items[position].getComment_num());
			item_data.putString("intro", items[position].getIntro());
			item_data.putString("comment", items[position].getComment());
			intent.putExtras(item_data);
			startActivity(intent);
		}
	};

	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// Waits 1000 ms, ends the footer animation, then raises pageno before starting the task so
		// the request asks for the next page.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				pageno = pageno+1;
				LoadMoreTask task=new LoadMoreTask();
				task.execute();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		// A header refresh always starts again from page 1, so LoadItemsRunnable takes its
		// replace branch rather than appending.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
				pageno=1;
				
				Thread loadThread = new Thread(new LoadItemsRunnable());
				loadThread.start();
			}
		}, 1000);
	}

/**
 * Loads the page in pageno, merges it behind the current rows in the background and publishes the
 * result on the UI thread. The result "1" marks success; null covers both no response and data
 * that did not parse, and leads to the toast.
 */
class LoadMoreTask extends AsyncTask<Object, Integer, String> {   													// 网络连接方法：需要参数，连接进度，返回结果
		private PingItemModel[] merged;
		
		protected String doInBackground(Object... params) {
			PingConn ppc=new PingConn();
			FnuoConn plc = new FnuoConn();
			PingItemModel[] newItems;
			PingItemModel[] oldItems;

			String result=null;
			String validateUrl;
			String data;
			
    		// Same five parameters as LoadItemsRunnable sends, with the key added last.
    		List<NameValuePair> param = new ArrayList<NameValuePair>();       //定义网络传递数据表
			BasicNameValuePair key = new BasicNameValuePair("key",plc.returnKey());
			BasicNameValuePair type = new BasicNameValuePair("type","dianpingsearch");
			BasicNameValuePair keyword1 = new BasicNameValuePair("keyword",keyword);
			BasicNameValuePair shoptype1 = new BasicNameValuePair("shoptype",shoptype);
			BasicNameValuePair pageno1 = new BasicNameValuePair("pageno",pageno+"");
	        param.add(type);
	        param.add(keyword1);
	        param.add(shoptype1);
	        param.add(pageno1);
			param.add(key);
			validateUrl= plc.returnURL(); 
			HttpConn hcon = new HttpConn();
			// dopost runs here on the background thread; a null return skips parsing and leaves
			// result null.
			data = hcon.dopost(validateUrl, param);
			
			if(data!=null){
				newItems = ppc.getItems(data);
				if(newItems!=null){
					// The placeholder row counts as no old row. onPostExecute swaps the merged
					// array in on the UI thread, where the adapter's getCount reads listSize.
					oldItems=items;
					int oldSize=Boolean.TRUE.equals(listType) ? oldItems.length : 0;
					merged=new PingItemModel[oldSize+newItems.length];
					
					// Appends the new page after the rows already held: indices below the old
					// count copy from the previous array, the rest come from the new page. For
					// example, with 10 rows held and a page of 5, indices 0 to 9 keep the old
					// rows and 10 to 14 take new rows 0 to 4.
					for(int i=0;i<merged.length;i++){
						if(i<oldSize){
							merged[i]=oldItems[i];
						}else{
							merged[i]=newItems[i-oldSize];
						}
					}
					result="1";
				}
			}
			return result;
		}
		/**
		 * Runs on the UI thread, so items, listSize and listType change only here for this path,
		 * and notifyDataSetChanged makes the list reread them.
		 */
		protected void onPostExecute(String result) {
			if(result!=null){
				items=merged;
				listSize=merged.length;
				listType=true;
				adapter.notifyDataSetChanged();
			}else{
				Toast.makeText(PingSearchActivity.this, "没有更多了哦亲~", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Runs on a plain thread and never touches views directly; every list change goes through
	 * tabListHandler. When dopost returns null no message is sent, so the list keeps what it
	 * showed before.
	 */
	class LoadItemsRunnable implements Runnable {													// 客户端线程：向服务器获取数据
		public void run() {
			PingConn  ppc= new PingConn();
			FnuoConn plc = new FnuoConn();
			PingItemModel[] newItems;
			PingItemModel[] oldItems;

			String data;
    		List<NameValuePair> param = new ArrayList<NameValuePair>();       //定义网络传递数据表
			BasicNameValuePair type = new BasicNameValuePair("type","dianpingsearch");
			BasicNameValuePair keyword1 = new BasicNameValuePair("keyword",keyword);
			BasicNameValuePair shoptype1= new BasicNameValuePair("shoptype",shoptype);
			BasicNameValuePair pageno1 = new BasicNameValuePair("pageno",pageno+"");
			BasicNameValuePair key = new BasicNameValuePair("key",plc.returnKey());
	        param.add(type);
	        param.add(keyword1);
	        param.add(shoptype1);
	        param.add(pageno1);
			param.add(key);
			Message tab = new Message();
			String  validateUrl= plc.returnURL(); 
			HttpConn hcon = new HttpConn();
			data = hcon.dopost(validateUrl, param);
			
			if(data!=null){
				newItems = ppc.getItems(data);
				if(newItems!=null){
					// Page 1 replaces the whole list and later pages are appended to it; either
					// array goes through the handler, which swaps it in, sets the list type and
					// attaches the adapter on the main thread.
					if(pageno==1){
						tab.obj = newItems;
						tab.what = 1;
	        			tabListHandler.sendMessage(tab);
					}else{
						oldItems=items;
						int oldSize=Boolean.TRUE.equals(listType) ? oldItems.length : 0;
						PingItemModel[] merged=new PingItemModel[oldSize+newItems.length];
						System.out.println("___________________________________"+merged.length);
						// Same append as in LoadMoreTask: old rows keep their indices and the
						// new page follows them, so existing positions stay valid for item clicks.
						for(int i=0;i<merged.length;i++){
							if(i<oldSize){
								merged[i]=oldItems[i];
							}else{
								merged[i]=newItems[i-oldSize];
							}
						}
						tab.obj = merged;
						tab.what = 1;
						tabListHandler.sendMessage(tab);
					}
				}else{
					// Data came back but yielded no rows: the handler shows the placeholder row.
					tab.what = 0;
					tabListHandler.sendMessage(tab);
				}
			}
			// Closes the dialog opened by whichever caller started this load; onHeaderRefresh
			// opens none, so after a pull it acts on the last dialog shown.
			proDialog.dismiss();
		}

	}
	
	/**
	 * Registers a pre-draw listener; on the first pass it reads the screen width and the menu
	 * width, stretches layout_left to the full screen, parks layout_right just past the right edge
	 * at leftMargin = window_width, and sizes mylaout to the menu width. hasMeasured makes later
	 * passes skip the work, though the listener stays registered, and returning true lets each
	 * draw proceed.
	 */
	void getMAX_WIDTH(){
		ViewTreeObserver viewTreeObserver = layout_left.getViewTreeObserver();
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				if (!hasMeasured) {
					window_width = getWindowManager().getDefaultDisplay().getWidth();
					MAX_WIDTH = layout_right.getWidth();
					LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();
					LayoutParams layoutParams_1 = (RelativeLayout.LayoutParams) layout_right.getLayoutParams();
					ViewGroup.LayoutParams layoutParams_2 = mylaout.getLayoutParams();

					layoutParams.width = window_width;
					layout_left.setLayoutParams(layoutParams);
					layoutParams_1.leftMargin = window_width;
					layout_right.setLayoutParams(layoutParams_1);
					layoutParams_2.width = MAX_WIDTH;
					mylaout.setLayoutParams(layoutParams_2);

					Log.v(TAG, "MAX_WIDTH=" + MAX_WIDTH + "width="+ window_width);
					hasMeasured = true;
				}
				return true;
			}
		});
	}

	/**
	 * 处理菜单栏位置大小
	 */
	class AsynMove extends AsyncTask<Integer, Integer, Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			int times;
			// Steps needed to cover the menu width, rounded up. Example: MAX_WIDTH 200 and step 30
			// gives 200 % 30 = 20, so 200 / 30 + 1 = 7 steps; the 210 pixels of travel overshoot
			// by 10, which onProgressUpdate clamps. The step must be nonzero; every caller passes
			// SPEED or -SPEED.
			if (MAX_WIDTH % Math.abs(params[0]) == 0) {
				times = MAX_WIDTH / Math.abs(params[0]); 	// 完全展开所需要的次数
			} else {
				times = MAX_WIDTH / Math.abs(params[0]) + 1; 
			}
			// Each step is published to onProgressUpdate on the UI thread, with a short sleep
			// between them to animate the slide.
			for (int i = 0; i < times; i++) {
				publishProgress(params[0]);
				try {
					Thread.sleep(sleep_time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left
					.getLayoutParams();
			LayoutParams layoutParams_1 = (RelativeLayout.LayoutParams) layout_right
					.getLayoutParams();
			// Both margins move by the same step so the menu stays attached to the right edge of
			// the main panel. Closing caps them at 0 and window_width; opening floors them at
			// -MAX_WIDTH and window_width - MAX_WIDTH.
			if (values[0] > 0) {
				layoutParams.leftMargin = Math.min(layoutParams.leftMargin
						+ values[0], 0);
				layoutParams_1.leftMargin = Math.min(
						layoutParams_1.leftMargin + values[0], window_width);
				Log.v(TAG, "layout_left右" + layoutParams.leftMargin
						+ ",layout_right右" + layoutParams_1.leftMargin);
			} else {
				layoutParams.leftMargin = Math.max(layoutParams.leftMargin
						+ values[0], -MAX_WIDTH);
				layoutParams_1.leftMargin = Math.max(layoutParams_1.leftMargin
						+ values[0], window_width - MAX_WIDTH);
				Log.v(TAG, "layout_left左" + layoutParams.leftMargin
						+ ",layout_right左" + layoutParams_1.leftMargin);
			}

			// Setting the params again is what makes the layout apply the new margins.
			layout_right.setLayoutParams(layoutParams_1); 	// 设置将参数设置为新移动的view的LP中
			layout_left.setLayoutParams(layoutParams);
		}
	}
	
	/**
	 * Builds result rows from items, or the single placeholder row when listType is false. Each
	 * getView call inflates a fresh view and starts its own image download.
	 */
	public class GridAdapter 
			extends BaseAdapter 
			{
				private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {
					public void onClick(View v) {
					}
				};
		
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
					View retval;
					if(listType){
						LayoutInflater li = LayoutInflater.from(parent.getContext());
						retval = li.inflate(R.layout.ping_list, null);
						
						TextView title = (TextView) retval.findViewById(R.id.ping_titile);
						TextView like = (TextView) retval.findViewById(R.id.ping_num_like);
						TextView ping = (TextView) retval.findViewById(R.id.ping_num_ping);
						TextView shoptype = (TextView) retval.findViewById(R.id.ping_comment);
						TextView intro = (TextView) retval.findViewById(R.id.ping_intro);
						TextView price = (TextView) retval.findViewById(R.id.ping_num_price);
						ImageView image = (ImageView) retval.findViewById(R.id.ping_img_item);
						title.setText(items[position].getTitle());
						like.setText(items[position].getLike_num());
						ping.setText(items[position].getComment_num());
						// The price is written only when it is not "0", empty or the text "null";
						// otherwise the layout's own text stays.
						if(!(items[position].getPromotion_price().equals("0")||items[position].getPromotion_price().equals("")||items[position].getPromotion_price().equals("null"))){
							price.setText("￥"+items[position].getPromotion_price());
						}
						// "B" and "C" map to the two store labels; any other code leaves the field
						// as inflated.
						if(items[position].getShop_type().equals("B")){
							shoptype.setText("商品来自：天猫");
						}else if(items[position].getShop_type().equals("C")){
							shoptype.setText("商品来自：淘宝");
						}
						// The intro is shown unless it trims to "null" or empty, or the row's
						// comment is null.
						if(!(items[position].getIntro().trim().equals("null")||items[position].getIntro().trim().equals("")||items[position].getComment()==null)){
							intro.setText(items[position].getIntro());
						}
						if(!(items[position].getPic_url()==null||items[position].getPic_url().equals("")||items[position].getPic_url().equals("null"))){
							// The "_300x300.jpg" suffix is appended to the stored picture URL; the
							// image is filled in when the download finishes.
							new DownLoadImage(image).execute(items[position].getPic_url()+"_300x300.jpg");
						}else{
							image.setBackgroundResource(R.drawable.error_items);
						}
					}else{
						LayoutInflater li = LayoutInflater.from(parent.getContext());
						retval = li.inflate(R.layout.item, null);
						TextView title = (TextView) retval.findViewById(R.id.tv_item);
						title.setText("找不到商品哦亲~试试其它关键词吧！");
					}
		
					return retval;
				}
			}

/**
 * One TitleListViewItem per main tag, pairing tag_arry and tag_image by index; both hold six
 * entries.
 */
private class ListAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return tag_arry.length;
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
			TitleListViewItem item = new TitleListViewItem(PingSearchActivity.this);
			item.setOnTitleItemListener(new TitleOnClickListener());
			item.setText(tag_arry[position]);
			item.setImage(tag_image[position]);
			return item;
		}
	}

/**
 * @Description 分页listview的用户点击时监听<br>
 * 实现TitleListViewItem.onTitleItemListener接口中的事件
 */
public class TitleOnClickListener implements onTitleItemListener {
		
		@Override
		public void onClick() {
			// Returns every child currently in tag_list to its default look.
			for (int i = 0; i < tag_list.getChildCount(); i++) {
				((TitleListViewItem) tag_list.getChildAt(i)).setDefault();
			}
		}

		@Override
		public void setTag(String t) {//当点击或者被选择时
			// Stores the selected tag, which GridAdapter2 uses as its map key, so the grid shows
			// that tag's keywords once freshGridview redraws it.
			tag = t;
		}

		@Override
		public void freshGridview() {
			gAsapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Counts and labels come from keyitems and images from imgitems under the current tag; the two
	 * arrays under each key have equal lengths (7, 6, 6, 5, 6 and 4), so getView's position is
	 * valid in both.
	 */
	public class GridAdapter2 extends BaseAdapter {
		private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {
			public void onClick(View v) {
			}
		};

		@Override
		public int getCount() {
			return keyitems.get(tag).length;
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
			LayoutInflater li = LayoutInflater.from(parent.getContext());
			View retval = li.inflate(R.layout.shop_grid__item, null);

			TextView title = (TextView) retval
					.findViewById(R.id.shop_keyword_text);
			ImageView image = (ImageView) retval
					.findViewById(R.id.shop_keyword_img);
			title.setText(keyitems.get(tag)[position]);
			image.setImageResource(imgitems.get(tag)[position]);
			return retval;
		}
	}
	
	private ListView tag_list;
	private GridView key_grid;
	private MyLinearLayout mylaout;
	private GridAdapter2 gAsapter = new GridAdapter2();
	private ListAdapter lAdapter = new ListAdapter();
	private LinearLayout layout_left, layout_right;		//左右两个分页面的布局
	private ImageButton iv_set;  				//设置按钮
	/**
	 * Last view touched, set in onTouch and read by onSingleTapUp to tell the menu button from the
	 * main panel.
	 */
	private View view = null;
	private String TAG = "jj";
	
	/**
	 * Finds the menu views, attaches the tag list and keyword grid adapters, routes mylaout drags
	 * into doScrolling, and schedules the width measurement.
	 */
	void InitView() {
		//初始化界面参数
		layout_left = (LinearLayout) findViewById(R.id.layout_left);
		layout_right = (LinearLayout) findViewById(R.id.layout_right);
		iv_set = (ImageButton) findViewById(R.id.iv_caidan);
		mylaout = (MyLinearLayout) findViewById(R.id.mylaout);
		
		tag_list = (ListView) findViewById(R.id.shop_tb_tag_list);
		tag_list.setAdapter(lAdapter);
		key_grid = (GridView) findViewById(R.id.shop_tb_key_grid);
		key_grid.setAdapter(gAsapter);
		key_grid.setOnItemClickListener(new GridViewListener());
		
		mylaout.setOnScrollListener(new OnScrollListener() {
			@Override
			public void doScroll(float distanceX) {
				doScrolling(distanceX);
			}
			@Override
			public void doLoosen() {
				LayoutParams layoutParams = (LayoutParams) layout_left.getLayoutParams();
				Log.e("jj", "layoutParams.leftMargin=" + layoutParams.leftMargin);
				// On release, a left panel pushed more than half a screen to the left finishes
				// opening, otherwise the menu closes. Example: window_width 480 and leftMargin
				// -250 is below -240, so it opens.
				if (layoutParams.leftMargin < -(window_width / 2)) {
					new AsynMove().execute(-SPEED); //滑过一半时继续展开侧边栏
				} else {
					new AsynMove().execute(SPEED); //否则收回侧边栏
				}
			}
		});
		iv_set.setBackgroundResource(R.drawable.login_btn_select_null);
		getMAX_WIDTH();
	}
	
	private GestureDetector mGestureDetector;  //动作监听
	/**
	 * 处理触摸 滑动动作
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On ACTION_UP after a drag that stopped between the bounds, snaps open or closed by the
		// same half-screen rule as doLoosen, then returns what mGestureDetector reports.
		view = v;
		if (MotionEvent.ACTION_UP == event.getAction() && isScrolling) {
			LayoutParams layoutParams = (LayoutParams) layout_left.getLayoutParams();
			if (layoutParams.leftMargin < -(window_width / 2)) {
				new AsynMove().execute(-SPEED);
			} else {
				new AsynMove().execute(SPEED);
			}
		}
		return mGestureDetector.onTouchEvent(event);
	}
	/**
	 * 侧边栏完全展开时，点击列表项收回侧边栏
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();
		// Closes the menu only when it is fully open, that is when leftMargin equals -MAX_WIDTH
		// exactly.
		if (layoutParams.leftMargin == -MAX_WIDTH) {
			new AsynMove().execute(SPEED); // 点击侧边栏，返回前页面
		}
	}
	
	/**
	 * Labels for the tag list and also the keys of keyitems and imgitems.
	 */
	private final String[] tag_arry = { "女人", "男人", "数码", "美妆", "零食", "其他" };// 分页的主标签
	private String tag = tag_arry[0];// 分页的默认容器的键值
	
	private final String[] women_key = { "雪纺衫", "连衣裙", "高跟鞋", "T恤   ", "半身裙", "开衫", "女包", }; // 女人分页的关键词标签
	private final String[] men_key = { "T恤", "衬衫", "裤子", "鞋子", "外套", "男包" };// 男人分页的关键词标签
	private final String[] digital_key = { "单反", "相机", "手机", "ipad", "笔记本", "电脑" };// 数码分页的关键词标签
	private final String[] toiletry_key = { "香水", "睫毛膏", "粉底", "口红", "保湿套装" };// 美妆分页的关键词标签
	private final String[] food_key = { "软糖", "坚果", "巧克力", "乳制品", "抹茶", " 蛋糕" };// 零食分页的关键词标签
	private final String[] other_key = { "太阳镜", "耳环", "项链", "腰带" };// 其他分页的关键词标签

	private final int[] tag_image = { R.drawable.women_logo, R.drawable.men_logo, R.drawable.digital_logo,
			R.drawable.toiletry_logo, R.drawable.food_logo, R.drawable.other_logo };// 分页的labels图片
	private final int[] women_image = { R.drawable.key_women1, R.drawable.key_women2, R.drawable.key_women3, R.drawable.key_women4,
			R.drawable.key_women5, R.drawable.key_women6, R.drawable.key_women7 }; // 女人分页的labels图片
	private final int[] men_image = { R.drawable.key_men1, R.drawable.key_men2, R.drawable.key_men3, R.drawable.key_men4,
			R.drawable.key_men5, R.drawable.key_men6 }; // 男人分页的labels图片
	private final int[] digital_image = { R.drawable.key_degital1, R.drawable.key_degital2, R.drawable.key_degital3,
			R.drawable.key_degital4, R.drawable.key_degital5, R.drawable.key_degital6 }; // 数码分页的labels图片
	private final int[] toiletry_image = { R.drawable.key_toiletry1, R.drawable.key_toiletry2, R.drawable.key_toiletry3,
			R.drawable.key_toiletry4, R.drawable.key_toiletry5 }; // 美妆分页的labels图片
	private final int[] food_image = { R.drawable.key_food1, R.drawable.key_food2, R.drawable.key_food3, R.drawable.key_food4,
			R.drawable.key_food5, R.drawable.key_food6 }; // 零食分页的labels图片
	private final int[] other_image = { R.drawable.key_other1, R.drawable.key_other2, R.drawable.key_other3,R.drawable.key_other4 };// 其他分页的labels图片
	private Map<String, String[]> keyitems = new HashMap<String, String[]>();// 存放关键词标签的容器
	private Map<String, int[]> imgitems = new HashMap<String, int[]>();// 存放关键词图片的容器
	
	/**
	 * @param distanceX 滑动过程
	 */
	void doScrolling(float distanceX) {
		isScrolling = true;
		mScrollX += distanceX;		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams_1 = (RelativeLayout.LayoutParams) layout_right.getLayoutParams();
		layoutParams.leftMargin = (int) (layoutParams.leftMargin - mScrollX);
		layoutParams_1.leftMargin = window_width + layoutParams.leftMargin;
		if (layoutParams.leftMargin >= 0) {
			isScrolling = false;
			layoutParams.leftMargin = 0;
			layoutParams_1.leftMargin = window_width;
		} else if (layoutParams.leftMargin <= -MAX_WIDTH) {
			isScrolling = false;
			layoutParams.leftMargin = -MAX_WIDTH;
			layoutParams_1.leftMargin = window_width - MAX_WIDTH;
		}
		Log.v(TAG, "layoutParams.leftMargin=" + layoutParams.leftMargin
				+ ",layoutParams_1.leftMargin =" + layoutParams_1.leftMargin);
		layout_left.setLayoutParams(layoutParams);
		layout_right.setLayoutParams(layoutParams_1);
	}
	/**
	 * Set by doScrolling and cleared in onDown or at a bound; onTouch snaps the menu on ACTION_UP
	 * only while it is true.
	 */
	boolean isScrolling = false;
	@Override
	public boolean onDown(MotionEvent e) {		
		// pointToPosition returns an adapter position, so the first visible position is subtracted
		// to get the child index within tag_list.
		int position = tag_list.pointToPosition((int) e.getX(), (int) e.getY());
		if (position != AdapterView.INVALID_POSITION) {
			View itemView = tag_list.getChildAt(position - tag_list.getFirstVisiblePosition());
			if (itemView != null) {
				itemView.setPressed(true);
			}
		}
		// A new touch starts a new drag total and a new scrolling state.
		mScrollX = 0;
		isScrolling = false;
		return true;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A tap on the menu button opens a closed menu (leftMargin at 0 or above) and scrolls the
		// tag list to its top, or closes an open one; a tap on the main panel only closes the
		// menu.
		if (view != null && view == iv_set) {
			LayoutParams layoutParams = (LayoutParams) layout_left.getLayoutParams();
			if (layoutParams.leftMargin >= 0) {
				new AsynMove().execute(-SPEED);
				tag_list.setSelection(0);
			} else {
				new AsynMove().execute(SPEED);
			}
		} else if (view != null && view == layout_left) {
			LayoutParams layoutParams = (LayoutParams) layout_left.getLayoutParams();
			if (layoutParams.leftMargin < 0) {
				new AsynMove().execute(SPEED);
			}
		}
		return true;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		// distanceX is the detector's horizontal move since its previous scroll event; returning
		// false leaves the event unconsumed.
		doScrolling(distanceX);
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {	
		return false;
	}
	
	class GridViewListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The first two tags get a gender prefix; for example tag 女人 and position 0 give
			// "女雪纺衫", other tags send the keyword as stored.
			keyword=keyitems.get(tag)[position];
			if (tag.equals(tag_arry[0])) {
				keyword = "女" + keyitems.get(tag)[position];
			}else if (tag.equals(tag_arry[1])) {
				keyword = "男"+ keyitems.get(tag)[position];
			}else{
				keyword = keyitems.get(tag)[position];
			}
			
			LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();
			if (layoutParams.leftMargin == -MAX_WIDTH) {
				new AsynMove().execute(SPEED); 	//如果在菜单栏，点击具体分类搜索，自动还原为主页面
			}
			// A keyword search always starts at page 1 with shoptype "0", so LoadItemsRunnable
			// replaces the list.
			pageno=1;
			shoptype="0";
			
			// Opened before the thread starts because LoadItemsRunnable dismisses it when done.
			proDialog = ProgressDialog.show(PingSearchActivity.this, "正在加载数据",
					"连接中..请稍后....", true, true);
			
			Thread loadThread = new Thread(new LoadItemsRunnable());
			loadThread.start();
			setListener();
			
		}

	}
	
	/**
	 * Pairs each main tag with its keyword array and its image array under the same key;
	 * GridAdapter2 and GridViewListener look both up by tag.
	 */
	private void setTagData() {
		keyitems.put(tag_arry[0], women_key); 																					// 存入女人
		keyitems.put(tag_arry[1], men_key); 																					// 存入男人
		keyitems.put(tag_arry[2], digital_key); 																				// 存入数码
		keyitems.put(tag_arry[3], toiletry_key); 																				// 存入美妆
		keyitems.put(tag_arry[4], food_key); 																					// 存入零食
		keyitems.put(tag_arry[5], other_key); 																					// 存入其他

		imgitems.put(tag_arry[0], women_image); 																				// 存入女人
		imgitems.put(tag_arry[1], men_image); 																					// 存入男人
		imgitems.put(tag_arry[2], digital_image); 																				// 存入数码
		imgitems.put(tag_arry[3], toiletry_image); 																				// 存入美妆
		imgitems.put(tag_arry[4], food_image); 																					// 存入零食
		imgitems.put(tag_arry[5], other_image); 																				// 存入其他

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_dianping);
		 database= new DatabaseModel();
		 share = getSharedPreferences(database.returnTag(), MODE_PRIVATE);
		 // Theme value from shared preferences, default "1"; "1" to "4" pick a header drawable for
		 // both titles, and any other value keeps the layout's background.
		 String head = share.getString(database.returnTheme(), "1");
		 TextView title = (TextView) findViewById(R.id.ping_new_title);
		 TextView title2 = (TextView) findViewById(R.id.shop_head);
		if(head.equals("1")){
			title.setBackgroundResource(R.drawable.head);
			title2.setBackgroundResource(R.drawable.head);
		}else if(head.equals("2")){
			title.setBackgroundResource(R.drawable.head2);
			title2.setBackgroundResource(R.drawable.head2);
		}else if(head.equals("3")){
			title.setBackgroundResource(R.drawable.head3);
			title2.setBackgroundResource(R.drawable.head3);
		}else if(head.equals("4")){
			title.setBackgroundResource(R.drawable.head4);
			title2.setBackgroundResource(R.drawable.head4);
		}
		setTagData();
		InitView();
		pageno=1;
		// The search terms and the title come from the launching intent extras "keyword",
		// "shoptype" and "name".
		keyword=getIntent().getStringExtra("keyword");
		shoptype=getIntent().getStringExtra("shoptype");
		String titleName = getIntent().getStringExtra("name");
		title.setText(titleName);
		
		findViewsById();
		
		proDialog = ProgressDialog.show(PingSearchActivity.this, "正在加载数据","连接中..请稍后....", true, true);
		Thread loadThread = new Thread(new LoadItemsRunnable());
		loadThread.start();
		setListener();
		
	}
	
	/**
	 * Must run before setListener and before any handler message, both of which use these views.
	 */
	private void findViewsById() {
		back = (ImageButton) findViewById(R.id.shopping_btn_back);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		list = (ListView) findViewById(R.id.ping_mylist);
	}

	/**
	 * 加载监听器
	 */
	private void setListener() {
		back.setOnClickListener(backList);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		list.setOnItemClickListener(listList);
	}
	
	/**
	 * Downloads one image per task and sets it on the given view on the UI thread.
	 */
	public class DownLoadImage extends AsyncTask<String, Void, Bitmap> {
		 
			ImageView imageView = null;
		 
			public DownLoadImage(ImageView imageView) {
				this.imageView = imageView;
			}
		 
			@Override
			protected Bitmap doInBackground(String... urls) {
				String url = urls[0];
				// Stays null on any failure, which onPostExecute treats as leaving the view
				// unchanged.
				Bitmap tmpBitmap = null;
				try
				{
					// 从网络地址读取图片流并解码为 Bitmap
                    InputStream is = new URL(url).openStream();  
                    tmpBitmap = BitmapFactory.decodeStream(is);
                    is.close();
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("test",String.valueOf(e.getMessage()));
				}
				return tmpBitmap;
			}
		 
			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null) {
					imageView.setImageBitmap(result);
				}
			}
		 
		}

}
