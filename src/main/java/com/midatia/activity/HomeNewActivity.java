/*
 * Builds the home screen: a rotating banner, a search box, three column buttons and six category
 * buttons, each of which opens a web page for a chosen URL. onCreate binds the views, sizes them
 * from the screen width and wires the click listeners. It then starts a background thread that
 * posts an advert request, saves any changed banner images and sends a coded Message to
 * advertHandler, which calls setAdvert on the main thread. A second thread, started at launch when
 * a stored update flag is set or from the options menu, asks the server for a newer version and
 * reports back through updateHandler. The SharedPreferences instance share holds that flag, the
 * banner image timestamps, the theme, and the title and URL that every listener writes before it
 * starts the next screen.
 */
package com.midatia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lantafen.bean.AdvertBean;
import com.lantafen.bean.UpdateBean;
import com.lantafen.conn.FnuoConn;
import com.lantafen.conn.HttpConn;
import com.lantafen.model.AdvertModel;
import com.lantafen.model.DatabaseModel;
import com.lantafen.model.SDcardModel;
import com.lantafen.model.UpdateModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** 首页 */
public class HomeNewActivity extends Activity 
{
	/************************** 变量定义 **************************/
	
	// 通用变量
	private SharedPreferences share;                                                  // 本地储存SharedPreferences工具类
	/**
	 * Filled by setViewsWith through getMetrics; only its widthPixels is read.
	 */
	private DisplayMetrics dm = new DisplayMetrics();                                 // 窗口宽高类
	private DatabaseModel database = new DatabaseModel();                             // 本地储存数据库信息静态model类
	
	// 广告栏变量
	private ViewFlipper advertisement;                                                // 首页广告栏视图
	/**
	 * Index 0, 1 and 2 hold the link for banners 001, 002 and 003. setAdvert sets an entry only
	 * when the server text is neither empty nor "null", and only then attaches the listener that
	 * reads it, so a banner without a link is never clickable.
	 */
	private String[] advertUrl = new String[3];                                       // 广告栏点击链接
	/**
	 * Holds the last successful advert reply, set in advertHandler case 1 before setAdvert runs.
	 */
	private AdvertModel advert;                                                       // 广告栏model类
	/**
	 * Copied from dm.widthPixels in setViewsWith and used as the base for every computed size.
	 */
	int screenWidth;                                                                  // 窗口宽度
	/**
	 * Fade animations that MyCount.onFinish applies to the flipper before each showNext.
	 */
	private Animation inAnim, outAnim;                                                // 首页广告栏动画
	/**
	 * Runs 5000 ms with 1000 ms ticks. onTick is empty, so only onFinish matters, and it restarts
	 * the timer. setAdvert starts it only when at least two banners stay visible, and onDestroy
	 * cancels it.
	 */
	private MyCount mc = new MyCount(5000, 1000);                                     // 首页广告栏时间类
	private ImageView home_advertisement_001;                                         // 首页广告栏图片视图001
	private ImageView home_advertisement_002;                                         // 首页广告栏图片视图002
	private ImageView home_advertisement_003;                                         // 首页广告栏图片视图003
	/**
	 * One field shared by all three banner slots in setAdvert, overwritten by each getSdBitmap
	 * call in turn.
	 */
	Bitmap bitmap = null;                                                             // 从本地储存中获取到的bitmap图片
	
	// 界面搜索栏变量
	private EditText ping_search_edt;                                                 // 首页输入框
	/**
	 * Its click runs List_search, which reads the text in ping_search_edt.
	 */
	private ImageView ping_search;                                                    // 首页搜索框的搜索按钮
	
	// 分栏变量
	private View lanmu001;                                                            // 首页栏目菜单layout(竖着)
	private View lanmu002;                                                            // 首页栏目菜单layout(竖着)
	private View lanmu003;                                                            // 首页栏目菜单layout(竖着)	
	/**
	 * Wired in setListener to lanmuLis, lanmuLis2 and lanmuLis3, in that order.
	 */
	private ImageButton home_lanmu_01_btn, home_lanmu_02_btn, home_lanmu_03_btn;      // 首页栏目菜单按钮，用来跳转页面
	
	// 分类变量
	private ImageButton home_001,home_002,home_003,home_004,home_005,home_006;        // 主pager6个分类按钮
	
	// 进度条变量
	private ProgressDialog upProDialog;                                               // 检测更新的进度条
	
	/************************** 第一次打开应用 初始化函数 **************************/
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// findViewsById must run first: setViewsWith reads the layout params of advertisement and
		// lanmu001–003, and setListener dereferences the buttons, all of which would still be
		// null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newhome);
		findViewsById();                                     // 给控件赋予变量
		setViewsWith();                                      // 计算控件长宽
		setListener();                                       // 设置监听
		// The advert request runs off the main thread. Its result only reaches the UI through
		// advertHandler, so setAdvert is never called from this thread.
		Thread advertThread = new Thread(new advertThreadHandler());
		advertThread.start();                                // 开启线程，从服务端获取广告信息
	}

	/***
	 * 设置监听
	 */
	private void setListener() 
	{
		// Each column button has its own listener because each one stores a different title and
		// URL.
		home_lanmu_01_btn.setOnClickListener(lanmuLis);
		home_lanmu_02_btn.setOnClickListener(lanmuLis2);
		home_lanmu_03_btn.setOnClickListener(lanmuLis3);
		
		// The category buttons are not wired in numeric order: home_001–003 use homeLis4–6 and
		// home_004–006 use homeLis1–3. Check this mapping before editing a listener for a given
		// button.
		home_006.setOnClickListener(homeLis3);
		home_005.setOnClickListener(homeLis2);
		home_004.setOnClickListener(homeLis1);
		home_001.setOnClickListener(homeLis4);
		home_002.setOnClickListener(homeLis5);
		home_003.setOnClickListener(homeLis6);
		
		// The search icon, not the keyboard action, triggers the search.
		ping_search.setOnClickListener(List_search);
	}

	/***
	 * 设置布局的大小
	 */
	private void setViewsWith() 
	{
		// Fills dm with the current display size in pixels.
		getWindowManager().getDefaultDisplay().getMetrics(dm);                                                         // 获取窗口宽高类
		screenWidth = dm.widthPixels;                                                                                  // 得到屏幕宽度
		
		// 广告栏
				RelativeLayout.LayoutParams advertisement_lp = (RelativeLayout.LayoutParams) advertisement.getLayoutParams();
				// The banner is half as tall as the screen is wide; a 1080 px wide screen gives a
				// 540 px banner.
				advertisement_lp.height = screenWidth/2;
				
		// 栏目中间
				RelativeLayout.LayoutParams lanmu001_lp = (RelativeLayout.LayoutParams) lanmu001.getLayoutParams();
				// Each column is a third of the width minus a fiftieth as a gap. With integer math
				// at 1080 px this is 360 - 21 = 339 px.
				lanmu001_lp.width = (screenWidth/3 - screenWidth/50);
				// Dividing by 3 before multiplying by 4 truncates first. At 339 px wide this gives
				// 113 * 4 = 452 px, a roughly 3:4 box.
				lanmu001_lp.height = (screenWidth/3 - screenWidth/50) / 3 * 4;
				RelativeLayout.LayoutParams lanmu002_lp = (RelativeLayout.LayoutParams) lanmu002.getLayoutParams();
				lanmu002_lp.width = (screenWidth/3 - screenWidth/50);
				lanmu002_lp.height = (screenWidth/3 - screenWidth/50) / 3 * 4;
				RelativeLayout.LayoutParams lanmu003_lp = (RelativeLayout.LayoutParams) lanmu003.getLayoutParams();
				lanmu003_lp.width = (screenWidth/3 - screenWidth/50);
				lanmu003_lp.height = (screenWidth/3 - screenWidth/50) / 3 * 4;
	}
	
	/***
	 * 赋予变量
	 */
	private void findViewsById() 
	{
		// share is assigned here and later read by every click listener and the update dialog, so
		// it must be set before setListener runs.
		share = getSharedPreferences(database.returnTag(), MODE_PRIVATE);                                                                  // 根据储存工具类共享储存数据
		// A missing theme entry defaults to "1", the first header drawable.
		String head = share.getString(database.returnTheme(), "1");                                                              // 根据储存工具类获取出顶部背景信息
		TextView title = (TextView) findViewById(R.id.home_title);                                                               // 顶部视图
		// Only "1" to "4" pick a header drawable; any other stored value leaves the background set
		// by the layout.
		if(head.equals("1")){
			title.setBackgroundResource(R.drawable.head);
		}
		else if(head.equals("2")){
			title.setBackgroundResource(R.drawable.head2);
		}
		else if(head.equals("3")){
			title.setBackgroundResource(R.drawable.head3);
		}
		else if(head.equals("4")){
			title.setBackgroundResource(R.drawable.head4);
		}
		
		advertisement = (ViewFlipper) findViewById(R.id.home_advertisement);
		// Loaded once here and reused for every banner switch.
		inAnim = AnimationUtils.loadAnimation(this, R.anim.in_alpha);
		outAnim = AnimationUtils.loadAnimation(this, R.anim.out_alpha);
		
		home_advertisement_001 = (ImageView) findViewById(R.id.home_advertisement_001);
		home_advertisement_002 = (ImageView) findViewById(R.id.home_advertisement_002);
		home_advertisement_003 = (ImageView) findViewById(R.id.home_advertisement_003);
		
		home_lanmu_01_btn = (ImageButton) findViewById(R.id.home_lanmu_01_btn);
		home_lanmu_02_btn = (ImageButton) findViewById(R.id.home_lanmu_02_btn);
		home_lanmu_03_btn = (ImageButton) findViewById(R.id.home_lanmu_03_btn);
		
		lanmu001 = findViewById(R.id.home_lanmu_01);                                                                     // 首页菜单layout
		lanmu002 = findViewById(R.id.home_lanmu_02);
		lanmu003 = findViewById(R.id.home_lanmu_03);
		
		home_001 = (ImageButton) findViewById(R.id.home_001);
		home_002 = (ImageButton) findViewById(R.id.home_002);
		home_003 = (ImageButton) findViewById(R.id.home_003);
		home_004 = (ImageButton) findViewById(R.id.home_004);
		home_005 = (ImageButton) findViewById(R.id.home_005);
		home_006 = (ImageButton) findViewById(R.id.home_006);
		
		ping_search = (ImageView) findViewById(R.id.ping_search);                                                                // 首页顶部搜索框导航按钮
		ping_search_edt = (EditText) findViewById(R.id.ping_search_edt);
		
		// 判断是有更新过程
		Boolean updatetype=share.getBoolean(database.returnUpdate(), false);
		if(updatetype){
			// The dialog is created before the thread starts, so upProDialog is set by the time
			// updateHandler calls dismiss. The final true makes it cancelable by the user.
			upProDialog=ProgressDialog.show(HomeNewActivity.this, 
					getText(R.string.dialog_updating),getText(R.string.dialog_connecting), true,true);
			// 开始更新线程
			Thread upThread = new Thread(new UpdateFailureHandler());
			upThread.start();
		}
	}
	
	/***
	 * 设置广告栏图片与自动滚动
	 * @param advertObj 广告栏信息视图类
	 */
	private void setAdvert(AdvertModel advertObj)
	{
		// Reads the images that advertThreadHandler saved under the fixed names
		// advertisement_img_01 to 03. The type flags decide which flipper children stay, and
		// therefore what showNext cycles through.
		SDcardModel sdcard = new SDcardModel();
		
		// 判断广告栏显示个数
		if(advertObj.getAdvertisement_type_01().equals("1")){                                    // 如果广告栏01类型为1，即显示广告栏01
			bitmap = sdcard.getSdBitmap("advertisement_img_01");                                 //得到首页广告栏01的bitmap
			// A null bitmap, for example when no image has been saved yet, keeps the image from
			// the layout.
			if (bitmap != null) {
				home_advertisement_001.setImageBitmap(bitmap);                                   // 显示首页广告栏
			}
			// With banner 01 shown, rotation starts as soon as one more banner is shown; a single
			// banner never needs the timer.
			if(advertObj.getAdvertisement_type_02().equals("1")||advertObj.getAdvertisement_type_03().equals("1")){                      //如果显示了广告栏01，并且显示了广告栏02或者广告栏03中的某一个，则必须开启滚动
				mc.start();                                                                      // 开启广告栏滚动
			}
			// An empty link or the literal text "null" means no link, and the banner gets no click
			// listener.
			if(!advertObj.getAdvertisement_txt_01().equals("")&&(!advertObj.getAdvertisement_txt_01().equals("null"))){
				advertUrl[0] = advertObj.getAdvertisement_txt_01();
				home_advertisement_001.setOnClickListener(advertLis01);
			}
		}
		else{
			// Trace: with type01 "0", type02 "1" and type03 "0", view 001 is removed here, no
			// timer starts, and view 003 is removed below, leaving only 002. If no type is "1",
			// view 001 stays while 002 and 003 are removed.
			if(advertObj.getAdvertisement_type_02().equals("1")||advertObj.getAdvertisement_type_03().equals("1")){ 
				advertisement.removeView(home_advertisement_001);                                          // 如果广告栏01没有显示 并且显示了2、3中的一个，则移除控件
			}
			// Without banner 01, both 02 and 03 must be shown to give two views to rotate.
			if(advertObj.getAdvertisement_type_02().equals("1")&&advertObj.getAdvertisement_type_03().equals("1")){
				mc.start();                                                                      // 开启广告栏滚动
			}
		}
		// 02
		if(advertObj.getAdvertisement_type_02().equals("1")){                                    // 如果广告栏02类型为1，即显示广告栏02
			bitmap = sdcard.getSdBitmap("advertisement_img_02");                                 //得到首页广告栏02的bitmap
			if (bitmap != null) {
				home_advertisement_002.setImageBitmap(bitmap);                                   // 显示首页广告栏
			}
			if(!advertObj.getAdvertisement_txt_02().equals("")&&(!advertObj.getAdvertisement_txt_02().equals("null"))){
				advertUrl[1] = advertObj.getAdvertisement_txt_02();
				home_advertisement_002.setOnClickListener(advertLis02);
			}
		}
		else{
			// Removing the child shrinks the flipper, so showNext only cycles through the banners
			// that remain.
			advertisement.removeView(home_advertisement_002);                                          // 不显示广告栏02，移除控件
		}
		// 03
		if(advertObj.getAdvertisement_type_03().equals("1")){                                    // 如果广告栏03类型为1，即显示广告栏03
			bitmap = sdcard.getSdBitmap("advertisement_img_03");                                 //得到首页广告栏03的bitmap
			if (bitmap != null) {
				home_advertisement_003.setImageBitmap(bitmap);                                   // 显示首页广告栏
			}
			if(!advertObj.getAdvertisement_txt_03().equals("")&&(!advertObj.getAdvertisement_txt_03().equals("null"))){            // 有链接时设置点击监听
				advertUrl[2] = advertObj.getAdvertisement_txt_03();
				home_advertisement_003.setOnClickListener(advertLis03);
			}
		}
		else{
			advertisement.removeView(home_advertisement_003);                                          // 不显示广告栏03，移除控件
		}
	}
	
	/** 按下返回键触发，退出此应用 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean returnVal;
		// Back is consumed and only shows the exit dialog. Other keys fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			dialog();
			returnVal = true;
		} 
		else 
			returnVal = super.onKeyDown(keyCode, event);
		return returnVal;
	}
	
	/** 弹出确认退出应用对话框 */
	protected void dialog() 
	{
		// Exit confirmation, reached both from the back key and from menu item 3.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.out_sys));
		builder.setTitle(getText(R.string.point_out));
		builder.setPositiveButton(getText(R.string.confirm),
		new android.content.DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				finish();
				onDestroy();
			}
	     });
		builder.setNegativeButton(getText(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() 
				{
			       public void onClick(DialogInterface dialog, int which) 
		           {
			       	   dialog.dismiss();
		           }
	             });
		builder.create().show();
	}

	/** 获得当前版本号 */
	public String getVersion()
	{
		// Reads versionName for this package. It is sent with the update request and shown in the
		// update and about dialogs.
		String version;
		try 
		{
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
			
			return version;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			// On failure the result is null. String concatenation in the dialogs then prints it as
			// the text "null".
			return null;
		}
	}
	
	/** 无法从服务器获取到数据，提示网络问题对话框，给用户解决错误方案 */
	protected void errorHttp() 
	{
		// Shown for code 404, meaning the request returned nothing or the reply could not be
		// parsed into a model.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.errorHttp));
		builder.setTitle(getText(R.string.point_out));
		builder.setNegativeButton(getText(R.string.confirm),
                new android.content.DialogInterface.OnClickListener() 
				{
			       public void onClick(DialogInterface dialog, int which) 
		           {
			       	   dialog.dismiss();
		           }
	         });
		builder.create().show();
	}	
	
	protected void errorConn() 
	{
		// Shown for codes 900 and 901.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.errorConn));
		builder.setTitle(getText(R.string.sorry));
		builder.setNegativeButton(getText(R.string.confirm),
                new android.content.DialogInterface.OnClickListener() 
				{
			       public void onClick(DialogInterface dialog, int which) 
		           {
			       	   
		           }
	         });
		builder.create().show();
		
	}
		
	protected void error() 
	{
		// Fallback for any Message code that neither handler maps explicitly.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.error_txt));
		builder.setTitle(getText(R.string.error));
		builder.setNegativeButton(getText(R.string.confirm),
                new android.content.DialogInterface.OnClickListener() 
				{
			       public void onClick(DialogInterface dialog, int which) 
		           {
			       	    dialog.dismiss();
		           }
	         });
		builder.create().show();
	}
	
	/***
	 * 无更新弹出对话框
	 * 显示没有版本更新消息，提示用户当前版本已是最新
	 */
	protected void upDialog2() 
	{
		// Shown for code 0, when the server replies "noUpdate".
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.update_no));
		builder.setTitle(getText(R.string.update_title));
		builder.setNegativeButton(getText(R.string.confirm),
                new android.content.DialogInterface.OnClickListener() 
				{
			       public void onClick(DialogInterface dialog, int which) 
		           {
			       	    dialog.dismiss();
		           }
	         });
		builder.create().show();
	}
	
	/***
	 * 有更新弹出对话框
	 * 弹出对话框，给用户反馈新版本信息，引导用户打开下载地址
	 */
	protected void upDialog(final Uri upUrl, String version,String content) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user must choose update or later; there is no dismiss by back
		// press or outside tap.
		builder.setCancelable(false);
		// The message stacks the installed version, the new version and the release notes,
		// separated by the br_1 string.
		String dialog_Message = getText(R.string.now_version)+getVersion()+getText(R.string.br_1)+             // 当前版本信息
		                        getText(R.string.new_version)+version+getText(R.string.br_1)+                 // 最新版本信息
		                        getText(R.string.up_message)+getText(R.string.br_1)+content;                  // 最新版本信息内容
		builder.setMessage(dialog_Message);
		builder.setTitle(getText(R.string.update_title));
		builder.setPositiveButton(getText(R.string.update_go),
         new android.content.DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				// Hands upUrl to whatever app handles ACTION_VIEW for it, then closes this screen.
				Intent intent = new Intent(Intent.ACTION_VIEW,upUrl);
			    startActivity(intent);
				finish();
				onDestroy();
			 }
		});
		builder.setNegativeButton(getText(R.string.update_later),
         new android.content.DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
            {
				dialog.dismiss();
				// Clearing the flag stops the automatic check on the next launch. The menu can
				// still start a check.
				share.edit().putBoolean(database.returnUpdate(), false).commit();
			}
	    });
		builder.create().show();
	}
	
	/***
	 * 弹出复选框菜单按钮
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		// The item ids 1, 2 and 3 must match the cases in onOptionsItemSelected.
		menu.add(1, 1, 1, getText(R.string.menu_update));
		menu.add(1, 2, 2, getText(R.string.menu_about));
		menu.add(1, 3, 3, getText(R.string.menu_out));
	    return true;
	}

	/***
	 * 选择复选框某一类
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Ids 1 to 3 are the items added in onCreateOptionsMenu; anything else goes to the
		// superclass.
		switch (item.getItemId()) 
		{
			case 1:
				// Same sequence as the launch check in findViewsById: the progress dialog is shown
				// first so updateHandler can dismiss it.
				upProDialog=ProgressDialog.show(HomeNewActivity.this, 
				                                getText(R.string.dialog_updating),getText(R.string.dialog_connecting), true,true);
				// 开始更新线程
				Thread upThread = new Thread(new UpdateFailureHandler());
				upThread.start();
				break;
			case 2:
				dialog2();
				break;
			case 3:
				dialog();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/** 关于按钮，弹出对话框  */
	protected void dialog2() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.dialog_version)+getVersion()+getText(R.string.br_2)+
		           getText(R.string.copyright));
		builder.setTitle(getText(R.string.menu_about));
		builder.setNegativeButton(getText(R.string.confirm),
                new android.content.DialogInterface.OnClickListener() 
				{	
			       public void onClick(DialogInterface dialog, int which) 
		           {
			       	dialog.dismiss();
		           }
	         });
		builder.create().show();
	}
	
	/***
	 * 广告栏自动闪动类
	 * 广告栏5秒一动
	 * */
	class MyCount extends CountDownTimer
	{
		public MyCount(long millisInFuture, long countDownInterval)
		{
			// The two values come from the mc field: 5000 ms in total, ticking every 1000 ms.
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() 
		{
			// 计时结束后切换到下一张广告，并重新开始计时
			advertisement.setInAnimation(inAnim);
			advertisement.setOutAnimation(outAnim);
			// ViewFlipper wraps from the last child back to the first, so rotation never runs out.
			advertisement.showNext();
			// Restarting from onFinish makes the countdown repeat, so the banner advances every 5
			// s until onDestroy cancels it.
			this.start();
		}
		@Override
		public void onTick(long millisUntilFinished) 
		{
				
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Cancelling here stops the onFinish restart loop before the views go away.
		mc.cancel();
		super.onDestroy();
	}

	/**
	 * 检测是否有更新的线程
	 * 
	 * */
	class UpdateFailureHandler implements Runnable
	{
		public void run() 
		{
			// The request posts three pairs: key from FnuoConn, type "update" and the installed
			// version name.
			FnuoConn conn = new FnuoConn();
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			BasicNameValuePair key = new BasicNameValuePair("key", conn.returnKey());
			BasicNameValuePair type = new BasicNameValuePair("type", "update");
			BasicNameValuePair version = new BasicNameValuePair("version", getVersion());
			list.add(key);
			list.add(type);
			list.add(version);
			HttpConn http = new HttpConn();
			// A null or empty reply is treated the same as a model that fails to parse: both
			// become code 404.
			String data=http.dopost(conn.returnURL(), list);
			Message updateMsg = new Message();
			if(data!=null&&!data.equals(""))
			{
				UpdateBean update = new UpdateBean();
				UpdateModel result = update.update(data);
				if(result!=null)
				{
					// Maps point_out to codes: errorToJson becomes 900, errorJson becomes 901,
					// noUpdate becomes 0, and any other value means an update exists.
					if(result.getPoint_out().equals("errorToJson"))
					{
						updateMsg.what = 900;                                       // Json转码错误                                      
					} 
					else if(result.getPoint_out().equals("errorJson"))
					{
						updateMsg.what = 901;                                       // 系统错误
					} 
					else if(result.getPoint_out().equals("noUpdate"))
					{
						updateMsg.what = 0;                                         // 不需要更新
					} 
					else 
					{
						// Only this case sets obj; updateHandler casts it and reads the URL,
						// version and notes.
						updateMsg.what = 1;											// 需要更新
						updateMsg.obj = result;
					}
				}
				else
				{
					updateMsg.what = 404;
				}
			}
			else
			{
				updateMsg.what = 404;
			}
			// updateHandler is created on the main thread with the activity, so handleMessage runs
			// there and may touch views.
			updateHandler.sendMessage(updateMsg);
			
		}
		
	}
	
	@SuppressLint("HandlerLeak")
	Handler updateHandler = new Handler() 
	{
		public void handleMessage(android.os.Message updateMsg) 
		{
			// If the screen is closing when the reply arrives, the message is dropped and no
			// dialog is shown.
			if (isFinishing()) return;
            // obj is only filled for code 1; in every other case upObj is null and is not read.
            UpdateModel upObj = (UpdateModel) updateMsg.obj;
            switch (updateMsg.what) 
            {
				case 1: 
					// The URL from the reply becomes the target that the update button in upDialog
					// opens.
					Uri upUrl = Uri.parse(upObj.getUrl());
					upProDialog.dismiss();
					upDialog(upUrl, upObj.getVersion(),upObj.getContent());
					break;
				case 0:
					upProDialog.dismiss();
					upDialog2();
					break;
				case 404:
					upProDialog.dismiss();
					errorHttp();
					break;
				case 900:
					upProDialog.dismiss();
					errorConn();
					break;
				case 901:
					upProDialog.dismiss();
					errorConn();
					break;
				default:
					// Codes outside 0, 1, 404, 900 and 901 fall back to the generic error dialog.
					error();
					break;
               }
          }
     };
	
     /**
 	 * 检测广告栏是否发生更新
 	 * 
 	 * */
 	class advertThreadHandler implements Runnable
 	{
 		public void run()
 		{
 			// Unlike the update request, this one sends no version: just the key and type
 			// "advert".
 			FnuoConn conn = new FnuoConn();
 			List<NameValuePair> list = new ArrayList<NameValuePair>();
 			BasicNameValuePair key = new BasicNameValuePair("key", conn.returnKey());
 			BasicNameValuePair type = new BasicNameValuePair("type", "advert");
 			list.add(key);
 			list.add(type);
 			HttpConn http = new HttpConn();
 			String data=http.dopost(conn.returnURL(), list);
 			Message msg = new Message();
 			if(data!=null&&!data.equals(""))
 			{
 				AdvertBean advert = new AdvertBean();
 				AdvertModel result = advert.getAdvert(data);
 				if(result!=null)
 				{
 					// A point_out of "error" gets the same code 900 as errorToJson.
 					if(result.getPoint_out().equals("errorToJson"))
 					{
 						msg.what = 900;
 					}
 					else if(result.getPoint_out().equals("errorJson"))
 					{
 						msg.what = 901;
 					}
 					else if(result.getPoint_out().equals("error"))
 					{
 						msg.what = 900;
 					}
 					else
 					{
 						// The stored time for each slot is compared with the server's time to
 						// decide whether to download that image again.
 						share = getSharedPreferences(database.returnTag(), MODE_PRIVATE);
 						// The stored times default to "". On first run any non-empty server time
 						// differs, so every shown image is downloaded.
 						String time_01 = share.getString(database.returnTime01(), "");
 						String time_02 = share.getString(database.returnTime02(), "");
 						String time_03 = share.getString(database.returnTime03(), "");
 						SDcardModel sdcard = new SDcardModel();
 						// 广告栏01是否成功
 						if(!result.getAdvertisement_img_01().equals("")&&!result.getAdvertisement_img_01().equals("null"))
 						{
 							// The image is fetched again only when the server time differs from
 							// the one stored for this slot.
 							if(!time_01.equals(result.getAdvertisement_time_01()))
 							{
 								if(!result.getAdvertisement_img_01().equals("")&&!result.getAdvertisement_img_01().equals("null"))
 			 					{
 									// The image path is appended to the home URL and saved as
 									// advertisement_img_01. The time is stored only when saveFile
 									// returns true, so a failed download is retried on the next
 									// launch.
 									if(sdcard.saveFile(conn.returnHomeURL() + result.getAdvertisement_img_01(), "advertisement_img_01"))
 									{
 										// 将广告图片更新时间进行储存时间储存
 										share.edit().putString(database.returnTime01(), result.getAdvertisement_time_01()).commit();
 									}
 			 					}
 							}
 						}
 						
 						// 广告栏02是否成功
 						if(!result.getAdvertisement_img_02().equals("")&&!result.getAdvertisement_img_02().equals("null"))
 						{
 							if(!time_02.equals(result.getAdvertisement_time_02()))
 							{
 								if(!result.getAdvertisement_img_02().equals("")&&!result.getAdvertisement_img_02().equals("null"))
 			 					{
 									// Same download and timestamp rule as slot 01, saved as
 									// advertisement_img_02.
 									if(sdcard.saveFile(conn.returnHomeURL() + result.getAdvertisement_img_02(), "advertisement_img_02"))
 									{
 										// 将广告图片更新时间进行储存时间储存
 										share.edit().putString(database.returnTime02(), result.getAdvertisement_time_02()).commit();
 									}
 			 					}
 							}
 						}
 						
 						// 广告栏03是否成功
 						if(!result.getAdvertisement_img_03().equals("")&&!result.getAdvertisement_img_03().equals("null"))
 						{
 							if(!time_03.equals(result.getAdvertisement_time_03()))
 							{
 			 					if(!result.getAdvertisement_img_03().equals("")&&!result.getAdvertisement_img_03().equals("null"))
 			 					{
 			 						// Same download and timestamp rule, saved as
 			 						// advertisement_img_03, which setAdvert reads back.
 			 						if(sdcard.saveFile(conn.returnHomeURL() + result.getAdvertisement_img_03(), "advertisement_img_03"))
 			 						{
 			 							// 将广告图片更新时间进行储存时间储存
 			 							share.edit().putString(database.returnTime03(), result.getAdvertisement_time_03()).commit();
 			 						}
 			 					}
 							}
 						}
 						// 广告信息获取成功
 						msg.what = 1;
 						// Code 1 is sent even if some downloads failed; setAdvert then shows
 						// whatever files exist, or the layout images.
 						msg.obj = result;
 					}
 				}
 				else
 				{
 					msg.what = 404;
 				}
 			}
 			else
 			{
 				msg.what = 404;
 			}
 			// Delivered on the main thread, where advertHandler may change views.
 			advertHandler.sendMessage(msg);
 		}
 	}
     
    /**
	 * 开始更新广告栏中的广告
	 * */
    
    @SuppressLint("HandlerLeak")
 	Handler advertHandler = new Handler()
 	{
 		public void handleMessage(Message msg) 
 		{
 			// The user left before the reply: no dialog, no banner timer.
 			if (isFinishing()) return;
 			// Same error mapping as updateHandler, except that no progress dialog is open here.
 			switch(msg.what)
 			{
 				case 1:
 					// 如果广告更新成功，则重新设置广告
 					advert = (AdvertModel) msg.obj;
 					// Must run on the main thread because it changes flipper children and starts
 					// the CountDownTimer.
 					setAdvert(advert);
 					break;
 				case 404:
 					errorHttp();
 					break;
 				case 900:
 					errorConn();
 					break;
 				case 901:
 					errorConn();
 					break;
 				default:
 					error();
 					break;
 			}
 		}
 	};
 	
 	/***点击广告 监听***/
 	private OnClickListener advertLis01 = new OnClickListener() 
 	{
 		public void onClick(View v) 
 		{
 			// Opens AdvertActivity with the link saved for banner 01 and the app name as its
 			// title.
 			Intent Advert = new Intent();
 			Advert.setClass(HomeNewActivity.this, AdvertActivity.class);
 	 		Advert.putExtra("url", advertUrl[0]);
 	 		Advert.putExtra("title", getText(R.string.app_name));
 	 		startActivity(Advert);
 		}
 	};
 	
 	private OnClickListener advertLis02 = new OnClickListener() 
 	{
 		public void onClick(View v) 
 		{
 			Intent Advert = new Intent();
 			Advert.setClass(HomeNewActivity.this, AdvertActivity.class);
 	 		// Reads index 1, which setAdvert fills for banner 02.
 	 		Advert.putExtra("url", advertUrl[1]);
 	 		Advert.putExtra("title", getText(R.string.app_name));
 	 		startActivity(Advert);
 		}
 	};
 	
 	private OnClickListener advertLis03 = new OnClickListener()
 	{
 		public void onClick(View v) 
 		{
 			Intent Advert = new Intent();
 			Advert.setClass(HomeNewActivity.this, AdvertActivity.class);
 	 		// Reads index 2, which setAdvert fills for banner 03.
 	 		Advert.putExtra("url", advertUrl[2]);
 	 		Advert.putExtra("title", getText(R.string.app_name));
 	 		startActivity(Advert);
 		}
 	};
 	
	// ------------- 首页 搜索按钮框
	private OnClickListener List_search = new OnClickListener() 
	{
		public void onClick(View v) 
		{
			// Only an empty field is rejected; text made only of spaces is still searched.
			if(ping_search_edt.getText().toString().equals(""))
			{
				Toast.makeText(HomeNewActivity.this, getText(R.string.home_search_null), Toast.LENGTH_SHORT).show();
			}
			else
			{
				// A stored pid is used if present; otherwise the fixed fallback below is used.
				// Every listener in this file repeats this rule.
				String pid = share.getString(database.returnTopPid(), "");
    			if (pid.equals("")) {
    				pid = "13406079";
    			}
				// The title and URL are written to preferences before the activity starts.
				share.edit().putString(database.returnTimu(), 
						getText(R.string.search).toString()).commit();
				// Only the typed query goes through Uri.encode. The category label is built from
				// app_name plus search and is concatenated as it is.
				share.edit().putString(database.returnURL(), 
	    				"http://ai.m.taobao.com/list.htm?view_type=metro&key=" + Uri.encode(ping_search_edt.getText().toString()) + 
	    				"&cat_name=" + getText(R.string.app_name).toString() + getText(R.string.search).toString() + 
	    				"&pid=mm_" + pid + "_0_0").commit();			
				// The intent carries no extras, so the preference entries written just above are
				// the only place this search URL is kept.
				Intent shopping = new Intent();
				shopping.setClass(HomeNewActivity.this, Web2Activity.class);
				startActivity(shopping);
			}
		}
	};
	
	/*****首页栏目图标功能********/
	
	private OnClickListener lanmuLis = new OnClickListener() 
	{
		public void onClick(View v) 
		{
			// Each column and category listener follows the same steps: resolve the pid, store the
			// title and URL in preferences, then start AdvertActivity with the same URL and title
			// as extras. A URL change must be made in both copies.
			String pid = share.getString(database.returnTopPid(), "");
			if(pid.equals(""))
			{
				pid = "13406079";
			}
			
			// 保存标题与链接后跳转
			share.edit().putString(database.returnTimu(), 
					getText(R.string.home_chuxiao).toString()).commit();
			share.edit().putString(database.returnURL(), 
					"http://m.taobao.com/channel/chn/mobile/tejia_taoke.php?pid=mm_" + pid + "_0_0").commit();			
			
			Intent Advert = new Intent();
			Advert.setClass(HomeNewActivity.this, AdvertActivity.class);
	 		// Must match the URL stored in preferences just above.
	 		Advert.putExtra("url", "http://m.taobao.com/channel/chn/mobile/tejia_taoke.php?" +
	 				"pid=mm_" + pid + "_0_0");
	 		Advert.putExtra("title", getText(R.string.home_chuxiao).toString());
	 		startActivity(Advert);
		}
	};
	
	private OnClickListener lanmuLis2 = new OnClickListener() 
	{
		public void onClick(View v) 
		{
			// Same pid fallback as lanmuLis.
			String pid = share.getString(database.returnTopPid(), "");
			if(pid.equals(""))
			{
				pid = "13406079";
			}
			// 保存标题与链接后跳转
			share.edit().putString(database.returnTimu(), 
					getText(R.string.home_tuan).toString()).commit();
			// The pid appears twice in this URL, once inside the encoded part and once as the p
			// parameter.
			share.edit().putString(database.returnURL(), 
					"http://redirect.simba.taobao.com/rd?c=un&w=nonjs&f=http%3A%2F%2Fs.click.taobao.com%2Ft%3Fe%3Ds%253Dm5wf28PV%252BBBw4vFB6t2Z2iperVdZeJvioEMjVa6CPbsYX8TY%252BNEwdzCcUT%252FB1x6T8GQ1rgpBk3fDX0%252BHH2IEVT22mptMayFOtY4Qt2cZ1lWEoZg3CCauayG6hRgnAnWDgA2Dvh6cCJ4WAgXVKAaaPkHgXzhsEr2j%2526m%253D2%26pid%3Dmm_" 
					+ pid + "_0_0%26unid%3D&k=7ca9e08409870ccd&p=mm_" + pid + "_0_0").commit();			
			
			Intent Advert = new Intent();
			Advert.setClass(HomeNewActivity.this, AdvertActivity.class);
	 		// The same string as the stored one, repeated with both pid insertions.
	 		Advert.putExtra("url", 
	 				"http://redirect.simba.taobao.com/rd?c=un&w=nonjs&f=http%3A%2F%2Fs.click.taobao.com%2Ft%3Fe%3Ds%253Dm5wf28PV%252BBBw4vFB6t2Z2iperVdZeJvioEMjVa6CPbsYX8TY%252BNEwdzCcUT%252FB1x6T8GQ1rgpBk3fDX0%252BHH2IEVT22mptMayFOtY4Qt2cZ1lWEoZg3CCauayG6hRgnAnWDgA2Dvh6cCJ4WAgXVKAaaPkHgXzhsEr2j%2526m%253D2%26pid%3Dmm_" 
	 					+ pid + "_0_0%26unid%3D&k=7ca9e08409870ccd&p=mm_" + pid + "_0_0");
	 		Advert.putExtra("title", getText(R.string.home_tuan).toString());
	 		startActivity(Advert);
		}
	};
	
	private OnClickListener lanmuLis3 = new OnClickListener() 
	{
		public void onClick(View v) 
		{
			String pid = share.getString(database.returnTopPid(), "");
			if(pid.equals(""))
			{
				pid = "13406079";
			}
			// 保存标题与链接后跳转
			share.edit().putString(database.returnTimu(), 
					getText(R.string.home_youhuijuan).toString()).commit();
			// The pid is joined with fixed numeric suffixes that are carried over unchanged.
			share.edit().putString(database.returnURL(), 
					"http://r.m.taobao.com/m3?p=mm_" + pid + "_4062433_13256636&c=1562").commit();			
			
			Intent Advert = new Intent();
			Advert.setClass(HomeNewActivity.this, AdvertActivity.class);
	 		Advert.putExtra("url", "http://r.m.taobao.com/m3?p=mm_" + pid + "_4062433_13256636&c=1562");
	 		Advert.putExtra("title", getText(R.string.home_youhuijuan).toString());
	 		startActivity(Advert);
		}
	};
	
	/******** 下面是6个分类动态图标功能********/	
	private OnClickListener homeLis1 = new OnClickListener() 
	{
		public void onClick(View v) 
		{
			// Bound to home_004 in setListener.
			String pid = share.getString(database.returnTopPid(), "");
			if(pid.equals(""))
			{
				pid = "13406079";
			}
			// 保存标题与链接后跳转
			share.edit().putString(database.returnTimu(), 
					getText(R.string.home_pingpai).toString()).commit();
			// Here the pid is followed by a backHiddenFlag parameter, the same in the stored URL
			// and the extra.
			share.edit().putString(database.returnURL(), 
					"http://wvs.m.taobao.com?pid=mm_" + pid + "_0_0&backHiddenFlag=1").commit();			
			
			Intent Advert = new Intent();
			Advert.setClass(HomeNewActivity.this, AdvertActivity.class);
	 		Advert.putExtra("url", "http://wvs.m.taobao.com?pid=mm_" + pid + "_0_0&backHiddenFlag=1");
	 		Advert.putExtra("title", getText(R.string.home_pingpai).toString());
	 		startActivity(Advert);
		}
	};	
			
	private OnClickListener homeLis2 = new OnClickListener() 
	{
		public void onClick(View v) 
		{
			// Bound to home_005 in setListener.
			String pid = share.getString(database.returnTopPid(), "");
			if(pid.equals(""))
			{
				pid = "13406079";
			}
			// 保存标题与链接后跳转
			share.edit().putString(database.returnTimu(), 
					getText(R.string.home_daren).toString()).commit();
			// Like lanmuLis2, the pid is inserted twice into a prebuilt redirect URL.
			share.edit().putString(database.returnURL(), 
					"http://redirect.simba.taobao.com/rd?c=un&w=nonjs&f=http%3A%2F%2Fs.click.taobao.com%2Ft%3Fe%3Ds%253Dm59Qh6EOxSZw4vFB6t2Z2iperVdZeJvioEMjVa6CPbsYX8TY%252BNEwd5NiS1QGxTWQ7OAh7L92kxrDX0%252BHH2IEVdjBnF3dAw0qcj5d26O5JTnBV7GfGbfBR9rn5mpvEFPzpjmKbwFssAU%253D%2526m%253D2%26pid%3Dmm_" 
					+ pid + "_0_0%26unid%3D&k=7ca9e08409870ccd&p=mm_" + pid + "_0_0").commit();			
			
			Intent Advert = new Intent();
			Advert.setClass(HomeNewActivity.this, AdvertActivity.class);
	 		Advert.putExtra("url", "http://redirect.simba.taobao.com/rd?c=un&w=nonjs&f=http%3A%2F%2Fs.click.taobao.com%2Ft%3Fe%3Ds%253Dm59Qh6EOxSZw4vFB6t2Z2iperVdZeJvioEMjVa6CPbsYX8TY%252BNEwd5NiS1QGxTWQ7OAh7L92kxrDX0%252BHH2IEVdjBnF3dAw0qcj5d26O5JTnBV7GfGbfBR9rn5mpvEFPzpjmKbwFssAU%253D%2526m%253D2%26pid%3Dmm_" 
	 				+ pid + "_0_0%26unid%3D&k=7ca9e08409870ccd&p=mm_" + pid + "_0_0");
	 		Advert.putExtra("title", getText(R.string.home_daren).toString());
	 		startActivity(Advert);
		}
	};
	
	private OnClickListener homeLis3 = new OnClickListener() 
	{
		public void onClick(View v) 
		{
			// Bound to home_006 in setListener.
			String pid = share.getString(database.returnTopPid(), "");
			if(pid.equals(""))
			{
				pid = "13406079";
			}
			// 保存标题与链接后跳转
			share.edit().putString(database.returnTimu(), 
					getText(R.string.home_ping).toString()).commit();
			// Another redirect URL with two pid insertions; the extra below repeats it.
			share.edit().putString(database.returnURL(), 
					"http://redirect.simba.taobao.com/rd?c=un&w=nonjs&f=http%3A%2F%2Fs.click.taobao.com%2Ft%3Fe%3Ds%253D3NE1c%252Bf47zBw4vFB6t2Z2iperVdZeJviK7Vc7tFgwiFRAdhuF14FMe2BClHR%252F3KZKaFSJePRPq4GZ%252FstJHrpqO6uHX6yeJUMsGG0B%252BS3taM%253D%2526m%253D2%26pid%3Dmm_" 
					+ pid + "_0_0%26unid%3D&k=7ca9e08409870ccd&p=mm_" + pid + "_0_0").commit();			
			
			Intent Advert = new Intent();
			Advert.setClass(HomeNewActivity.this, AdvertActivity.class);
	 		Advert.putExtra("url", "http://redirect.simba.taobao.com/rd?c=un&w=nonjs&f=http%3A%2F%2Fs.click.taobao.com%2Ft%3Fe%3Ds%253D3NE1c%252Bf47zBw4vFB6t2Z2iperVdZeJviK7Vc7tFgwiFRAdhuF14FMe2BClHR%252F3KZKaFSJePRPq4GZ%252FstJHrpqO6uHX6yeJUMsGG0B%252BS3taM%253D%2526m%253D2%26pid%3Dmm_" 
	 				+ pid + "_0_0%26unid%3D&k=7ca9e08409870ccd&p=mm_" + pid + "_0_0");
	 		Advert.putExtra("title", getText(R.string.home_ping).toString());
	 		startActivity(Advert);
		}
	};
	
	private OnClickListener	homeLis4 = new OnClickListener() 
	{
		public void onClick(View v) 
		{
			// Bound to home_001 in setListener.
			String pid = share.getString(database.returnTopPid(), "");
			if(pid.equals(""))
			{
				pid = "13406079";
			}
			// 保存标题与链接后跳转
			share.edit().putString(database.returnTimu(), 
					getText(R.string.home_share).toString()).commit();
			// The pid is followed by fixed numeric suffixes; only the pid part varies.
			share.edit().putString(database.returnURL(), 
					"http://r.m.taobao.com/m3?p=mm_" + pid + "_4062433_13258474&c=1006").commit();			
			
			Intent Advert = new Intent();
			Advert.setClass(HomeNewActivity.this, AdvertActivity.class);
	 		Advert.putExtra("url", "http://r.m.taobao.com/m3?p=mm_" + pid + "_4062433_13258474&c=1006");
	 		Advert.putExtra("title", getText(R.string.home_share).toString());
	 		startActivity(Advert);
		}
	};
	
	private OnClickListener	homeLis5 = new OnClickListener() 
	{
		public void onClick(View v) 
		{
			// Bound to home_002 in setListener.
			String pid = share.getString(database.returnTopPid(), "");
			if(pid.equals(""))
			{
				pid = "13406079";
			}
			// 保存标题与链接后跳转
			share.edit().putString(database.returnTimu(), 
					getText(R.string.home_jifen).toString()).commit();
			// The stored URL and the extra below must stay identical.
			share.edit().putString(database.returnURL(), 
					"http://r.m.taobao.com/m3?p=mm_" + pid + "_4062433_13256630&c=1007").commit();			
			
			Intent Advert = new Intent();
			Advert.setClass(HomeNewActivity.this, AdvertActivity.class);
	 		Advert.putExtra("url", "http://r.m.taobao.com/m3?p=mm_" + pid + "_4062433_13256630&c=1007");
	 		Advert.putExtra("title", getText(R.string.home_jifen).toString());
	 		startActivity(Advert);
		}
	};
	
	private OnClickListener	homeLis6 = new OnClickListener() 
	{
		public void onClick(View v) 
		{
			// Bound to home_003 in setListener.
			String pid = share.getString(database.returnTopPid(), "");
			if(pid.equals(""))
			{
				pid = "13406079";
			}
			// 保存标题与链接后跳转
			share.edit().putString(database.returnTimu(), 
					getText(R.string.home_paipai).toString()).commit();
			// Same pattern as homeLis4 and homeLis5, with a different fixed suffix and c value.
			share.edit().putString(database.returnURL(), 
					"http://r.m.taobao.com/m3?p=mm_" + pid + "_4062433_13262292&c=1009").commit();			
			
			Intent Advert = new Intent();
			Advert.setClass(HomeNewActivity.this, AdvertActivity.class);
	 		Advert.putExtra("url", "http://r.m.taobao.com/m3?p=mm_" + pid + "_4062433_13262292&c=1009");
	 		Advert.putExtra("title", getText(R.string.home_paipai).toString());
	 		startActivity(Advert);
		}
	};
}
