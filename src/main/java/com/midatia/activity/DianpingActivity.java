/*
 * Shows a list of "dianping" items fetched from a server, alongside a slide-out right-hand menu of
 * categories and keywords. onCreate applies a saved title theme, fills the category maps and wires
 * the sliding panels. It then starts LoadItemsRunnable, which posts keyword, shoptype and pageno
 * and hands the parsed rows to tabListHandler; the handler sets items, listSize and listType and
 * rebinds the list adapter on the UI thread. Pulling up runs LoadMoreTask to append the next page,
 * and pulling down reloads page 1. The menu slides by shifting the leftMargin of layout_left and
 * layout_right: doScrolling handles drags, AsynMove animates in SPEED steps, and picking a keyword
 * in the grid reloads page 1.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantafen.bean.PingConn;
import com.lantafen.conn.FnuoConn;
import com.lantafen.conn.HttpConn;
import com.lantafen.model.DatabaseModel;
import com.lantafen.model.PingItemModel;
import com.lantafen.myview.MyLinearLayout;
import com.lantafen.myview.PullToRefreshView;
import com.lantafen.myview.TitleListViewItem;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("HandlerLeak")
public class DianpingActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener,View.OnTouchListener,
		GestureDetector.OnGestureListener ,AdapterView.OnItemClickListener {
	/**
	 * Pixel step for each AsynMove tick; the sign picks direction. Positive moves the content back
	 * toward margin 0 (menu hidden), negative moves it toward -MAX_WIDTH (menu shown).
	 */
	private static final int SPEED = 30;
	/**
	 * Milliseconds AsynMove sleeps between steps, so a slide of N steps takes roughly N times this
	 * long.
	 */
	private static final int sleep_time = 5;
	private DatabaseModel database;
	/**
	 * Running total of distanceX since the last onDown reset it to 0; doScrolling subtracts this
	 * whole total on every call, not just the latest delta.
	 */
	private  float mScrollX;
	private SharedPreferences share;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Rows currently shown; only read while listType is true, and replaced only on the UI thread,
	 * by tabListHandler or LoadMoreTask.onPostExecute.
	 */
	private PingItemModel items[] ;
	private ListView list;
	/**
	 * Row count that GridAdapter reports; it is 1 while the placeholder row is shown.
	 */
	private int listSize ;
	/**
	 * 1-based page sent to the server; reset to 1 on pull-down and keyword pick, incremented
	 * before each LoadMoreTask.
	 */
	private int pageno ;
	private String shoptype;
	/**
	 * True when items holds real rows, false when one placeholder row stands in; both adapters and
	 * the item click listener branch on it.
	 */
	private Boolean listType ;
	/**
	 * Adapter set on the item ListView; it reads items, listSize and listType directly.
	 */
	private GridAdapter adapter=new GridAdapter();
	private ProgressDialog proDialog ;
	private ImageButton back ; 
	private LinearLayout layout_left,layout_right;
	private ImageButton iv_set;
	private MyLinearLayout mylaout;
	/**
	 * Guards the pre-draw listener so the widths are measured and applied on the first frame only.
	 */
	private boolean hasMeasured = false;
	/**
	 * Also the full slide distance: the content margin ranges from -MAX_WIDTH (menu open) to 0
	 * (closed).
	 */
	private int MAX_WIDTH = 0;//layout_right的宽度
	private int window_width = 0;//屏幕的宽度
	/**
	 * True while a drag is moving the panels and has not hit either clamp; onTouch only snaps on
	 * release when it is still true.
	 */
	private boolean isScrolling = false;
	private GestureDetector mGestureDetector ;
	private String TAG = "jj";
	private View view = null; // 点击事件的View
	private GridView key_grid;
	private ListView tag_list;
	
	
	
	/**
	 * Category names, used as keys of keyitems and imgitems and as the labels of tag_list; their
	 * order must match tag_image.
	 */
	private final String[] tag_arry = { "女人", "男人", "数码", "美妆", "零食", "其他" };
	
	/**
	 * Each keyword array must have the same length as its image array (7, 6, 6, 5, 6 and 4
	 * entries), because GridAdapter2 indexes both by the same position.
	 */
	private final String[] women_key = { "雪纺衫", "连衣裙", "高跟鞋", "T恤   ", "半身裙", "开衫","女包" };
	private final String[] men_key = { "T恤", "衬衫", "裤子", "鞋子", "外套", "男包"};
	private final String[] digital_key = { "单反", "相机", "手机", "ipad", "笔记本", "电脑"};
	private final String[] toiletry_key = { "香水", "睫毛膏", "粉底", "口红", "保湿套装"};
	private final String[] food_key = { "软糖", "坚果", "巧克力", "乳制品", "抹茶" , " 蛋糕"};
	private final String[] other_key = { "太阳镜", "耳环", "项链", "腰带"};
	
	/**
	 * Category icons, parallel to tag_arry by index.
	 */
	private final int[] tag_image = {R.drawable.women_logo,R.drawable.men_logo,R.drawable.digital_logo,R.drawable.toiletry_logo,R.drawable.food_logo,R.drawable.other_logo};
	private final int[] women_image = {R.drawable.key_women1, R.drawable.key_women2, R.drawable.key_women3, R.drawable.key_women4, R.drawable.key_women5, R.drawable.key_women6, R.drawable.key_women7};
	private final int[] men_image = {R.drawable.key_men1, R.drawable.key_men2, R.drawable.key_men3, R.drawable.key_men4, R.drawable.key_men5, R.drawable.key_men6};
	private final int[] digital_image = {R.drawable.key_degital1, R.drawable.key_degital2, R.drawable.key_degital3, R.drawable.key_degital4, R.drawable.key_degital5, R.drawable.key_degital6};
	private final int[] toiletry_image = {R.drawable.key_toiletry1, R.drawable.key_toiletry2, R.drawable.key_toiletry3, R.drawable.key_toiletry4, R.drawable.key_toiletry5};
	private final int[] food_image= {R.drawable.key_food1, R.drawable.key_food2, R.drawable.key_food3, R.drawable.key_food4, R.drawable.key_food5, R.drawable.key_food6};
	private final int[] other_image = {R.drawable.key_other1, R.drawable.key_other2, R.drawable.key_other3, R.drawable.key_other4};
	
	/**
	 * Filled by setTagData; GridAdapter2 looks up both maps with the current tag.
	 */
	private Map<String, String[]> keyitems = new HashMap<String, String[]>();
	private Map<String, int[]> imgitems = new HashMap<String, int[]>();

	/**
	 * Selected category, starting at the first; TitleOnClickListener.setTag changes it, and the
	 * keyword grid follows it.
	 */
	private String tag = tag_arry[0];
	
	
	/**
	 * Must run before InitView attaches GridAdapter2, whose getCount dereferences
	 * keyitems.get(tag).
	 */
	private  void setTagData()
	{
		keyitems.put(tag_arry[0], women_key);
		keyitems.put(tag_arry[1], men_key);
		keyitems.put(tag_arry[2], digital_key);
		keyitems.put(tag_arry[3], toiletry_key);
		keyitems.put(tag_arry[4], food_key);
		keyitems.put(tag_arry[5], other_key);
		
		imgitems.put(tag_arry[0], women_image);
		imgitems.put(tag_arry[1], men_image);
		imgitems.put(tag_arry[2], digital_image);
		imgitems.put(tag_arry[3], toiletry_image);
		imgitems.put(tag_arry[4], food_image);
		imgitems.put(tag_arry[5], other_image);
		
		
	}
	

	private GridAdapter2 gAsapter = new GridAdapter2();//关键字Adapter
	private ListAdapter lAdapter = new ListAdapter();//列表Adapter
	/**
	 * Keyword used by the first load in onCreate until GridViewListener picks another.
	 */
	String keyword = "女雪纺衫";
	String pid;

	int page;
    //显示数据
	Handler tabListHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message tabMsg) {
			if (tabMsg.what == 1) {
				// The loaded rows are swapped in here, on the UI thread.
				items = (PingItemModel[]) tabMsg.obj;
				listSize = items.length;
				listType = true;
			} else {
				// One row, so GridAdapter renders the "no items" message.
				listSize=1;
				listType = false;
			}
			// Setting the adapter again, rather than notifying it, makes the ListView rebuild
			// every row from the new items and listSize.
			list.setAdapter(adapter);
		}
	};
	
    //返回键返回上一级
	private android.view.View.OnClickListener backList = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
			onDestroy();
		}
	};
	
	//列表的响应事件
	private AdapterView.OnItemClickListener listList = new AdapterView.OnItemClickListener() {
		
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The placeholder row stands for no item.
			if (!listType)
				return;
			// Opens the detail screen, passing the tapped row's fields as strings; position
			// indexes items directly, since this list has no header rows.
			Intent intent = new Intent(DianpingActivity.this,
					DianpingXiangqingActivity.class);
			Bundle item_data = new Bundle();
			item_data.putString("num_iid", items[position].getNum_iid());
			item_data.putString("shop_type", shoptype);
			item_data.putString("cid", items[position].getCid());
			item_data.putString("title", items[position].getTitle());
			item_data.putString("pic_url", items[position].getPic_url());
			item_data.putString("promotion_price",
					items[position].getPromotion_price());
			item_data.putString("like_num", items[position].getLike_num());
			item_data.putString("comment_num",
					items[position].getComment_num());
			item_data.putString("intro", items[position].getIntro());
			item_data.putString("comment", items[position].getComment());
			intent.putExtras(item_data);
			startActivity(intent);
		}
	};
	
	/**
	 * Shared by GestureDetector.onScroll and the MyLinearLayout callback. Dragging left gives a
	 * positive distanceX, which lowers the content margin and reveals the menu. The menu's margin
	 * is kept at window_width plus the content margin, so it stays glued to the content's right
	 * edge. Example: window_width 480, content margin -50 gives menu margin 430. Hitting either
	 * clamp clears isScrolling.
	 */
	void doScrolling(float distanceX)
	{
		isScrolling = true;
		
		mScrollX += distanceX;
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams_1 = (RelativeLayout.LayoutParams) layout_right.getLayoutParams();

		layoutParams.leftMargin = (int) (layoutParams.leftMargin - mScrollX);
		layoutParams_1.leftMargin = window_width + layoutParams.leftMargin;

		// Closed limit: content at 0, menu parked just past the screen's right edge.
		if (layoutParams.leftMargin >= 0) // 右边缘极限值
		{
			isScrolling = false; 

			layoutParams.leftMargin = 0;
			layoutParams_1.leftMargin = window_width;
		} 
		else if (layoutParams.leftMargin <= -MAX_WIDTH) // 左边缘极限值
		{
			// Open limit: content at -MAX_WIDTH and menu at window_width - MAX_WIDTH, so the
			// menu's right edge meets the screen edge.
			isScrolling = false;

			layoutParams.leftMargin = -MAX_WIDTH;
			layoutParams_1.leftMargin = window_width - MAX_WIDTH;
		}
		Log.v(TAG, "layoutParams.leftMargin=" + layoutParams.leftMargin + ",layoutParams_1.leftMargin =" + layoutParams_1.leftMargin);
		
		// Both panels must be updated together, or the menu separates from the content.
		layout_left.setLayoutParams(layoutParams);
		layout_right.setLayoutParams(layoutParams_1);
	}

	/**
	 * Must run after setContentView; the layout_left and layout_right casts assume their parent is
	 * a RelativeLayout.
	 */
	void InitView()
	{
		//组件自身初始化
		layout_left = (LinearLayout) findViewById(R.id.layout_left);
		layout_right = (LinearLayout) findViewById(R.id.layout_right);
		iv_set = (ImageButton) findViewById(R.id.iv_caidan);
		
		mylaout = (MyLinearLayout) findViewById(R.id.mylaout);
		

		tag_list = (ListView) findViewById(R.id.shop_tb_tag_list);
		tag_list.setAdapter(lAdapter);
		
		
		key_grid = (GridView)findViewById(R.id.shop_tb_key_grid);
		key_grid.setAdapter(gAsapter);
		key_grid.setOnItemClickListener(new GridViewListener());
		
		//组件属性设置
		mylaout.setOnScrollListener(new MyLinearLayout.OnScrollListener() {

			@Override
			public void doScroll(float distanceX) {
				// Drags inside the menu move the panels the same way as drags on the content.
				doScrolling(distanceX);
				
			}

			@Override
			public void doLoosen() {
				// On release inside the menu, snaps open if the content is more than half a screen
				// to the left, otherwise closes. Example: window_width 480 gives threshold -240,
				// so margin -250 opens and -100 closes.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();
				Log.e("jj", "layoutParams.leftMargin="+layoutParams.leftMargin);
				if (layoutParams.leftMargin < (-window_width / 2)) {
					new AsynMove().execute(-SPEED);
				} else {
					new AsynMove().execute(SPEED);
				}
			}
		});
		
		// Touches on both panels and on the menu button go to onTouch, which feeds the gesture
		// detector.
		layout_right.setOnTouchListener(this);
		layout_left.setOnTouchListener(this);
		iv_set.setOnTouchListener(this);
		
		// The activity is the listener. With long press off, a held finger that then moves still
		// produces onScroll calls.
		mGestureDetector = new GestureDetector(this);
        mGestureDetector.setIsLongpressEnabled(false);
        
        // Widths are 0 before layout, so measuring is deferred to a pre-draw callback.
        getMAX_WIDTH();
	}

	void getMAX_WIDTH() 
	{
		ViewTreeObserver viewTreeObserver = layout_left.getViewTreeObserver();
		// onPreDraw fires before every frame; hasMeasured limits the work to the first, and
		// returning true lets each draw go ahead.
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() 
			{
				if (!hasMeasured) 
				{
					window_width = getWindowManager().getDefaultDisplay()
							.getWidth();// 屏幕宽度
					// The menu's own measured width becomes the slide distance.
					MAX_WIDTH = layout_right.getWidth();

					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();
					RelativeLayout.LayoutParams layoutParams_1 = (RelativeLayout.LayoutParams) layout_right.getLayoutParams();
					ViewGroup.LayoutParams layoutParams_2 = mylaout.getLayoutParams();

					// Content is stretched to the full screen width, and the menu starts exactly
					// at the right edge, off screen.
					layoutParams.width = window_width;// 设置左面内容的宽度
					layout_left.setLayoutParams(layoutParams);

					layoutParams_1.leftMargin = window_width;// 设置右面菜单的起始位置
					layout_right.setLayoutParams(layoutParams_1);
					
					// The menu's touch layout is matched to the menu width.
					layoutParams_2.width = MAX_WIDTH;
					mylaout.setLayoutParams(layoutParams_2);
					Log.v(TAG, "MAX_WIDTH=" + MAX_WIDTH + "width=" + window_width);
					hasMeasured = true;
				}
				return true;
			}
		});

	}
	
	
	/**
	 * 点击事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Remembered so onSingleTapUp can tell which of the three registered views was tapped.
		view = v; // 传递点击事件对象
		// On release, the snap only starts if a drag was still in progress;
		// a drag that hit a clamp has already cleared isScrolling.
		if (MotionEvent.ACTION_UP == event.getAction() && isScrolling) 
		{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();

			if (layoutParams.leftMargin < -window_width / 2) 
			{
				new AsynMove().execute(-SPEED);
			} 
			else 
			{
				new AsynMove().execute(SPEED);
			}
		}
		// onDown returns true, so the detector claims the gesture and the view keeps receiving its
		// later events.
		return mGestureDetector.onTouchEvent(event); // 交给手势检测处理
	}
	
	
	/**
	 * 按下
	 */
	@Override
	public boolean onDown(MotionEvent e) 
	{
		// The event coordinates are passed to tag_list.pointToPosition to find a category row to
		// show as pressed.
		int x = (int) e.getX();
		int y = (int) e.getY();

		int position = tag_list.pointToPosition(x, y);//获取列表项的位置

		if (position != AdapterView.INVALID_POSITION)//该位置存在
		{
			// getChildAt takes an index among visible children, hence the subtraction. Example:
			// first visible 3, position 5 gives child 2.
			View child = tag_list.getChildAt(position - tag_list.getFirstVisiblePosition());//获取点击的位置的子项
			if(child!=null)
			{
				child.setPressed(true);//设置为点击状态
			}
		}
		// 手按下时，滑动距离应当为0
		mScrollX = 0;
		// A new press starts with no accumulated drag, so doScrolling measures only from here.
		isScrolling = false;
		return true;
	}

	/**
	 * 长按非触摸
	 */
	@Override
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * 伸开
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		// The menu button toggles: when closed (margin 0), it opens and scrolls the category list
		// to the top; otherwise it closes. A tap on the content closes the menu only if it is
		// open.
		if ((null != view) && (view == iv_set)) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left
					.getLayoutParams();

			if (layoutParams.leftMargin >= 0) {
				new AsynMove().execute(-SPEED);
				tag_list.setSelection(0);
			} else {
				new AsynMove().execute(SPEED);
			}
		} else if ((null != view) && (view == layout_left)) {

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left
					.getLayoutParams();

			if (layoutParams.leftMargin < 0) {
				new AsynMove().execute(SPEED);
			}
		}
		return true;
	}

	/**
	 * 滚动
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// Returning false leaves the event unconsumed; the panels have already moved inside
		// doScrolling.
		doScrolling(distanceX);

		return false;
	}

	/**
	 * 长按
	 */
	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * 用户按下滑动后松开
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Flings do nothing here; the snap on release comes from onTouch.
		return false;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Closes the menu only when it is fully open, i.e. the margin equals -MAX_WIDTH exactly.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();
		
		if(layoutParams.leftMargin == -MAX_WIDTH)
		{
			new AsynMove().execute(SPEED);
		}
		
		
	}

	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dianping);
		database = new DatabaseModel();
		share = getSharedPreferences(database.returnTag(), MODE_PRIVATE);
		// Theme code saved elsewhere; "1" by default. Codes "1" to "4" pick a header drawable, and
		// any other value leaves the layout's background.
		String head = share.getString(database.returnTheme(), "1");
		
		
		
		TextView title = (TextView) findViewById(R.id.ping_new_title);//标题信息
		TextView title2= (TextView) findViewById(R.id.shop_head);
		
		if (head.equals("1")){
			title.setBackgroundResource(R.drawable.head);
			title2.setBackgroundResource(R.drawable.head);
			}
		else if(head.equals("2")){
			title.setBackgroundResource(R.drawable.head2);
			title2.setBackgroundResource(R.drawable.head2);
		}
		else if(head.equals("3")){
			title.setBackgroundResource(R.drawable.head3);
			title2.setBackgroundResource(R.drawable.head3);
		}
		else if(head.equals("4")){
			title.setBackgroundResource(R.drawable.head4);
			title2.setBackgroundResource(R.drawable.head4);
		}
		
		setTagData();
		InitView(); //初始化页面组件

		pageno = 1;
		shoptype="0";
		title.setText("淘点评");//设置标题
		findViewsById();
		
		proDialog = ProgressDialog.show(this,
				"正在加载数据", "连接中..请稍后....", true, true);
		Thread loadThread = new Thread(
				this.new LoadItemsRunnable());
		loadThread.start();

		// Runs after findViewsById, since it registers on back, mPullToRefreshView and list.
		setListener();
	}

	private void findViewsById() {
		back = (ImageButton) findViewById(R.id.shopping_btn_back);//返回按钮
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);//更多的刷新
		list = (ListView) findViewById(R.id.ping_mylist);//列表内容
	}
	
	
	private void setListener() {
		back.setOnClickListener(backList);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		list.setOnItemClickListener(listList);
	}

	//上拉加载更多
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a 1 s delay on the UI thread, this ends the footer animation, advances pageno and
		// fetches that page.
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
	//更多实现
	 class LoadMoreTask extends AsyncTask<Object, Integer, String> {
			/**
			 * Built in doInBackground and read in onPostExecute only when the result is non-null.
			 */
			private PingItemModel[] merged;
		 
			@Override
			protected String doInBackground(Object... arg0) {
				PingConn pingConn =new PingConn();
				FnuoConn loginURL = new FnuoConn();
				List<NameValuePair> list=new ArrayList<NameValuePair>();
		        // Same parameters as LoadItemsRunnable, so paging continues the current keyword
		        // and shoptype.
		        BasicNameValuePair b= new BasicNameValuePair("key", loginURL.returnKey());
		        BasicNameValuePair b3= new BasicNameValuePair("type", "dianping");
		        BasicNameValuePair b4= new BasicNameValuePair("keyword", keyword);
		        BasicNameValuePair b5= new BasicNameValuePair("shoptype", shoptype);
		        BasicNameValuePair b6= new BasicNameValuePair("pageno",String.valueOf(pageno));
		        list.add(b3);list.add(b4);list.add(b5);list.add(b6);list.add(b);

		          PingItemModel[] newItems =null;
		          PingItemModel[] oldItems;
		         String validateUrl =loginURL.returnURL();
		          HttpConn http=new HttpConn();
		         
		              // Blocking request, run on the AsyncTask's worker thread; a null reply means
		              // nothing to append.
		              String data = http.dopost(validateUrl, list); 
		              if (data != null) {	           	  
		            	  newItems = pingConn.getItems(data);
		            	  if (newItems != null) {
		            		    // A merge. For example, with 10 old items and 5 new, indices 0 to 9
		            		    // copy the old array, and indices 10 to 14 take new[j - 10]. The
		            		    // placeholder row counts as no old item. onPostExecute swaps the
		            		    // result in on the UI thread.
		            		    oldItems=items;
		            		    int oldSize = Boolean.TRUE.equals(listType) ? oldItems.length : 0;
			                	merged = new PingItemModel[oldSize+newItems.length];
			                	for(int j=0; j<merged.length; j++){
			                		if(j<oldSize)
			                			merged[j] = oldItems[j];
			                		else
			                			merged[j] = newItems[j-oldSize];
			                	}
			                	// "1" marks success; a null return means no reply or no parsed
			                	// items, and onPostExecute shows the "no more" toast.
			                	return "1";
			                } 
			           }
		          return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if(result!=null) {
					items = merged;
					listSize = merged.length;
					listType = true;
					// Notifying is enough here, since the same adapter now reads the longer items
					// and listSize.
					adapter.notifyDataSetChanged();
				} else
					Toast.makeText(DianpingActivity.this, "没有更多了哦亲~", Toast.LENGTH_SHORT).show();
			}

		}
	 
	 
	/**
	 * One task per rendered row. It opens the URL stream and decodes a Bitmap; any exception is
	 * logged and yields null, which leaves the ImageView untouched.
	 */
	public class DownLoadImage extends AsyncTask<String, Void, Bitmap> {
		ImageView imageView;

		public DownLoadImage(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			String url = urls[0];
			Bitmap tmpBitmap = null;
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

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread, so setting the bitmap here is allowed.
			if (result != null) {
				imageView.setImageBitmap(result);
			}
		}
	}


	//下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After a 1 s delay this ends the header animation, resets to page 1 and reloads on a new
		// thread, replacing the list.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
				pageno = 1;
				Thread loadThread = new Thread(
						DianpingActivity.this.new LoadItemsRunnable());
				loadThread.start();
			}
		}, 1000);
	}

	/**
	 * Posts the current keyword, shoptype and pageno, then parses the reply. Page 1 replaces the
	 * list through tabListHandler, as do merged later pages. A parse result of null shows
	 * the placeholder. A null response changes nothing, and only the dialog is dismissed.
	 */
	class LoadItemsRunnable implements Runnable {

		@Override
		public void run() {
			PingConn pingConn =new PingConn();
			FnuoConn loginURL = new FnuoConn();
			List<NameValuePair> list=new ArrayList<NameValuePair>();
	        BasicNameValuePair b3= new BasicNameValuePair("type", "dianping");
	        BasicNameValuePair b4= new BasicNameValuePair("keyword", keyword);
	        BasicNameValuePair b5= new BasicNameValuePair("shoptype", shoptype);
	        BasicNameValuePair b6= new BasicNameValuePair("pageno", String.valueOf(pageno));
	        BasicNameValuePair b= new BasicNameValuePair("key", loginURL.returnKey());
	        list.add(b3);list.add(b4);list.add(b5);list.add(b6);list.add(b);
	        
	        // Filled only on the branches that send it; a null reply sends nothing.
	        Message tab = new Message();
	        String validateUrl =loginURL.returnURL();
	        HttpConn http=new HttpConn();
	        String data = http.dopost(validateUrl, list); 
	        PingItemModel[] newItems ;
	        PingItemModel[] oldItems;
	              if (data != null) {
	                  newItems = pingConn.getItems(data);
	                  if (newItems != null) {
	                	  // The same merge as in LoadMoreTask. Here the old items come first,
	                	  // and the new page starts at index oldSize. The handler swaps either
	                	  // array in on the main thread.
	                	  if (pageno!= 1) {
		            		    oldItems=items;
		            		    int oldSize = Boolean.TRUE.equals(listType) ? oldItems.length : 0;
			                	PingItemModel[] merged = new PingItemModel[oldSize+newItems.length];
			                	System.out.println("___________________________________"+merged.length);
			                	for(int j=0; j<merged.length; j++){
			                		if(j<oldSize)
			                			merged[j] = oldItems[j];
			                		else
			                			merged[j] = newItems[j-oldSize];
			                	}
			                	tab.obj = merged;
			                	tab.what = 1;
			                	// Sent rather than applied directly, because this runs on a worker
			                	// thread and views must change on the UI thread.
			                	tabListHandler.sendMessage(tab);
			                  } else {
			                	// The first page replaces the list outright, and the handler swaps
			                	// it and the adapter in on the main thread.
			                	tab.obj = newItems;
			                	tab.what = 1;	
			                	tabListHandler.sendMessage(tab);
			                }
	 		        	} else {
		 		        	// The reply parsed to null, so the handler shows the placeholder row.
		 		        	tab.what = 0;
		                	tabListHandler.sendMessage(tab);
		                }
	               } 
	                
	              // Reached after every branch above.
	              proDialog.dismiss();
	          
	    }

	}
	
	
	
	

	/**
	 * Reads items, listSize and listType from the activity. Every getView inflates a fresh row
	 * and, for real items, starts a new image download; in placeholder mode it renders a single
	 * message row.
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

		private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval;

			if (listType) {
				retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.ping_list, null);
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
				// The price is shown only when it is not "0", empty or the literal text "null".
				if (!(items[position].getPromotion_price().equals("0") || items[position].getPromotion_price().equals("") || items[position].getPromotion_price().equals("null")))
					price.setText("￥" + items[position].getPromotion_price());
				// Shop type "B" and "C" get different source labels; any other value leaves the
				// text blank.
				if (items[position].getShop_type().equals("B"))
					shoptype.setText("商品来自：天猫");
				else if (items[position].getShop_type().equals("C"))
					shoptype.setText("商品来自：淘宝");
				// The intro is shown only if, once trimmed, it is neither "null" nor empty, and
				// the item's comment is non-null.
				if(!(items[position].getIntro().trim().equals("null")) && !(items[position].getIntro().trim().equals("")) && items[position].getComment()!=null){
					intro.setText(items[position].getIntro());
				}
				if(items[position].getPic_url()!=null &&(!items[position].getPic_url().equals("")) && (!items[position].getPic_url().equals("null"))){
					DownLoadImage task = new DownLoadImage(image);
					// Each call appends the "_300x300.jpg" suffix to the stored picture URL;
					// missing URLs get the error drawable instead.
					task.execute(items[position].getPic_url()+"_300x300.jpg");
				} else 
					image.setBackgroundResource(R.drawable.error_items);

			} else {
				retval = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item, null);
				TextView title = (TextView) retval.findViewById(R.id.tv_item);
				title.setText("找不到商品哦亲~点击右上角选择其他分类试试吧！");
			}
			return retval;
		}

	}
	
	/**
	 * Keyword grid for the current tag: count, labels and icons all come from the maps under tag,
	 * so notifyDataSetChanged after a tag change shows the new category.
	 */
	public class GridAdapter2 extends BaseAdapter {

		@Override
		public int getCount() 
		{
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

		private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View retval = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.shop_grid__item, null);
			TextView title = (TextView) retval.findViewById(R.id.shop_keyword_text);
			ImageView image = (ImageView) retval.findViewById(R.id.shop_keyword_img);
			title.setText(keyitems.get(tag)[position]);
			image.setImageResource(imgitems.get(tag)[position]);
			
			
			return retval;
			
		}
	}
	

	//listview的Adapter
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
			// Each row is a fresh TitleListViewItem with its own TitleOnClickListener.
			TitleListViewItem item = new TitleListViewItem(DianpingActivity.this);
			item.setOnTitleItemListener(new TitleOnClickListener());
			item.setText(tag_arry[position]);
			item.setImage(tag_image[position]);

			return item;
		}

	}
	
	/**
	 * Callbacks from a category row: onClick resets the visible rows, setTag records the chosen
	 * category, and freshGridview redraws the keyword grid for it.
	 */
	public class TitleOnClickListener implements TitleListViewItem.onTitleItemListener	
	{

		@Override
		public void onClick() {
			// Only the currently visible children are reset, because getChildAt covers visible
			// rows only.
			for (int i = 0; i < tag_list.getChildCount(); i++) {
				(((TitleListViewItem) (tag_list.getChildAt(i)))).setDefault();
			}
		}

		@Override
		public void setTag(String t) {
			tag = t;
		}

		@Override
		public void freshGridview() {
			gAsapter.notifyDataSetChanged();//刷新GridView 显示相应的内容
		}

	
	}
	
	/**
	 * Builds the search keyword. The first two categories get a one-character prefix; for example,
	 * tag_arry[0] at position 1 gives "女连衣裙". It then closes a fully open menu, resets pageno and
	 * shoptype, and reloads page 1.
	 */
	class GridViewListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
		{
			keyword = keyitems.get(tag)[position];
			
			if(tag.equals(tag_arry[0]))
			{
				keyword = "女"+ keyitems.get(tag)[position];
			}
			else if(tag.equals(tag_arry[1]))
			{
				keyword = "男" + keyitems.get(tag)[position];
			}
			else
			{
				keyword = keyitems.get(tag)[position];
			}
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();
			
			if(layoutParams.leftMargin == -MAX_WIDTH)
			{
				new AsynMove().execute(SPEED);
			}
			
			pageno = 1;
			shoptype="0";
			// A new dialog is assigned before the thread starts, because LoadItemsRunnable.run
			// dismisses whatever proDialog holds.
			proDialog = ProgressDialog.show(DianpingActivity.this,"正在加载数据", "连接中..请稍后....", true, true);
			Thread loadThread = new Thread(DianpingActivity.this.new LoadItemsRunnable());
			loadThread.start();
			setListener();
			
		}
		
	}
	
	/**
	 * The worker loop paces the steps; each step's layout change happens in onProgressUpdate on
	 * the UI thread.
	 */
	class AsynMove extends AsyncTask<Integer, Integer, Void> 
	{

		@Override
		protected Void doInBackground(Integer... params) 
		{
			int times;
			// Step count is the ceiling of MAX_WIDTH over the step size. Example: MAX_WIDTH 200,
			// step 30 gives 200 % 30 = 20, so 6 + 1 = 7 steps (210 px), and the clamps absorb the
			// extra 10. A MAX_WIDTH of 0 gives no steps.
			if (MAX_WIDTH % Math.abs(params[0]) == 0)
				times = MAX_WIDTH / Math.abs(params[0]); 
			else
				times = MAX_WIDTH / Math.abs(params[0]) + 1; 
			
			for (int i = 0; i < times; i++) 
			{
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
		protected void onProgressUpdate(Integer... values) 
		{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();
			
			RelativeLayout.LayoutParams layoutParams_1 = (RelativeLayout.LayoutParams) layout_right.getLayoutParams();
			// Positive steps close, clamping the content at 0 and the menu at window_width;
			// negative steps open, clamping at -MAX_WIDTH and window_width - MAX_WIDTH.
			if(values[0] > 0)
			{
				layoutParams.leftMargin = Math.min(layoutParams.leftMargin + values[0], 0);
				
				layoutParams_1.leftMargin = Math.min(layoutParams_1.leftMargin + values[0], window_width);
				Log.v(TAG, "layout_left右" + layoutParams.leftMargin + ",layout_right右" + layoutParams_1.leftMargin);
			}
			else
			{
				layoutParams.leftMargin = Math.max(layoutParams.leftMargin + values[0], -MAX_WIDTH);
		
				layoutParams_1.leftMargin = Math.max(layoutParams_1.leftMargin + values[0], window_width - MAX_WIDTH);
				Log.v(TAG, "layout_left左" + layoutParams.leftMargin + ",layout_right左" + layoutParams_1.leftMargin);
			}
			
			// Both margins are applied on each step, so the panels move as one.
			layout_right.setLayoutParams(layoutParams_1);
			layout_left.setLayoutParams(layoutParams);
		}
	}
}
