/*
 * Shows one reviewed item's details passed in through Intent extras, downloads its picture, and
 * fetches up to three user comments on a background thread. onCreate copies the extras into the
 * item model, fills the views, shows a progress dialog and starts LoadItemsRunnable. The runnable
 * posts to the server and stores the parsed result in the shared field items001, then sends a
 * result code to pingHandler, which fills the comment views on the main thread. The share button
 * builds shareUrl and calls refreshView, which either asks the user to authorize or, once a stored
 * token proves valid, opens ShareCommentActivity. Authorization results come back through
 * ShareHandler, which calls refreshView again.
 */
package com.midatia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantafen.bean.PingItemConn;
import com.lantafen.conn.FnuoConn;
import com.lantafen.conn.HttpConn;
import com.lantafen.model.DatabaseModel;
import com.lantafen.model.PingItemModel;
import com.lantafen.model.PingItemTowModel;

import cstdr.weibosdk.demo.share.ShareSinaWeiboUtil;
import cstdr.weibosdk.demo.util.LOG;
import cstdr.weibosdk.demo.util.PreferenceUtil;
import cstdr.weibosdk.demo.util.Util;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 点评详情页
 */
public class DianpingXiangqingActivity  extends Activity {

	// 日志标记
	private static final String TAG = "DianpingXiangqingActivity";
	// 上下文
	private Context mContext = null;
	// 返回按钮
	private ImageButton back;
	// 标题栏
	private TextView title;
	// 点评内容
	private TextView comment;
	// 评论数
	private TextView comment_num;
	// 介绍
	private TextView intro;
	// 喜欢数
	private TextView like_num;
	// 价格
	private TextView price;
	// 分享按钮
	private ImageButton btn_share;
	// 图片url
	private ImageView pic_url;
	// 更多评论按钮
	private Button morego;
	// 分享地址
	private String shareUrl;
	//评论页面定义2
	private PingItemTowModel items001;
	
	/**
	 * Preferences file named by database.returnTag(); it holds the theme, the share flag, the
	 * stored code read by the buy button, and the username and password written after sharing.
	 */
	private SharedPreferences share;
	
	/**
	 * Supplies the key names used to read and write share, so both must agree on the same keys.
	 */
	private DatabaseModel database;
	
	private static Handler mHandler;
	// 进度框
	private ProgressDialog proDialog;
	
	// 店铺类型
	private String shopType;
	
	// 传过来的数据
	private PingItemModel item;
	
	/**
	 * 加载评论
	 */
	@SuppressLint("HandlerLeak")
	Handler pingHandler = new Handler() {
		// Runs on the main thread after LoadItemsRunnable finishes: 1 means items001 was parsed,
		// 2 means the POST returned null, any other value (0) means the response could not be
		// parsed.
		public void handleMessage(Message msg) {

			// Code 1 is sent only after LoadItemsRunnable has assigned a non-null items001, so
			// reading it here is ordered after the write; the buy button is wired only on this
			// path.
			if (msg.what == 1) {
				// 购买按钮
				Button goumai = (Button) findViewById(R.id.btn_register_go);
				goumai.setOnClickListener(goumaiList);
				// 三个图像
				ImageView user1 = (ImageView) findViewById(R.id.ping_user_1);
				ImageView user2 = (ImageView) findViewById(R.id.ping_user_2);
				ImageView user3 = (ImageView) findViewById(R.id.ping_user_3);
				// A slot whose value is the text "null" keeps its layout default; each getter is
				// called with equals, so the parsed model must supply a non-null string for every
				// slot.
				if (!items001.getImg1().equals("null")) {
					setImg(user1, items001.getImg1());
				}
				if (!items001.getImg2().equals("null")) {
					setImg(user2, items001.getImg2());
				}
				if (!items001.getImg3().equals("null")) {
					setImg(user3, items001.getImg3());
				}

				// 用户名
				TextView name1 = (TextView) findViewById(R.id.ping_name_1);
				TextView name2 = (TextView) findViewById(R.id.ping_name_2);
				TextView name3 = (TextView) findViewById(R.id.ping_name_3);

				// Names also skip empty text, unlike the images and comment bodies above and
				// below.
				if (!items001.getName1().equals("null")
						&& !items001.getName1().equals("")) {
					name1.setText(items001.getName1());
				}
				if (!items001.getName2().equals("null")
						&& !items001.getName2().equals("")) {
					name2.setText(items001.getName2());
				}
				if (!items001.getName3().equals("null")
						&& !items001.getName3().equals("")) {
					name3.setText(items001.getName3());
				}

				// 评论的内容
				TextView ping1 = (TextView) findViewById(R.id.ping_com_1);
				TextView ping2 = (TextView) findViewById(R.id.ping_com_2);
				TextView ping3 = (TextView) findViewById(R.id.ping_com_3);

				if (!items001.getPing1().equals("null")) {
					ping1.setText(items001.getPing1());
				}
				if (!items001.getPing2().equals("null")) {
					ping2.setText(items001.getPing2());
				}
				if (!items001.getPing3().equals("null")) {
					ping3.setText(items001.getPing3());
				}
			} else if (msg.what == 2){
				Toast.makeText(DianpingXiangqingActivity.this, "评论加载失败！请检查你的网络连接！",
						Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(DianpingXiangqingActivity.this, "评论加载失败！服务器异常...",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 跳转至关键字搜索页
	 */
	private OnClickListener goumaiList = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Reads the code stored under the key from returnTopPid(); an empty result means
			// nothing was saved, so a fixed default replaces it before the search URL is built.
			String regOauthCode = share.getString(database.returnTopPid(), "");

			if (regOauthCode.equals("")) {

				 regOauthCode = "YOUR_TAOBAO_PID";	// 如果没检测到授权码 加载默认的PID

			}
			
			Intent regAddIntent = new Intent();
			regAddIntent.setClass(DianpingXiangqingActivity.this, AdvertActivity.class);

			// item.getTitle() is URL-encoded into the query string.
			String url = "http://r.m.taobao.com/s?p=mm_" + regOauthCode
					+ "_4062433_13260458&q=" + Uri.encode(item.getTitle());

			
			regAddIntent.putExtra("url",url);
			regAddIntent.putExtra("title", "商品详情");

			startActivity(regAddIntent);
			
		}
	};

	/**
	 * 分享页面
	 */
	private OnClickListener shareList = new OnClickListener() {

		@Override
		public void onClick(View v) {

			FnuoConn fnuo = new FnuoConn();

			// shareUrl is kept in a field because the callback inside refreshView reads it later,
			// e.g. base + "&num_iid=123&cid=45" for item 123 in category 45.
			shareUrl = fnuo.returnShoppingURL()
					+ "&num_iid="
					+ item.getNum_iid()
					+ "&cid="
					+ item.getCid();

			System.out.println(">>>>>>" + shareUrl);
			System.out.println(">>>>>>" + item.getPic_url());
			
			// Either prompts for authorization or, with a valid token, goes straight on to the
			// share screen.
			refreshView();
		}
	};
	
	/**
	 * handler 消息传递机制
	 */
	Handler ShareHandler = new Handler() {
		// Receives the result code forwarded from sinaGo: 1 re-runs refreshView so the newly
		// stored token is found, 2 shows a cancel toast, and any other code is ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				refreshView();
				break;
			case 2:
				Toast.makeText(DianpingXiangqingActivity.this, "操作取消！",Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 返回页
	 */
	private OnClickListener backList = new OnClickListener() {

		@Override
		public void onClick(View v) {

			finish();
		}
	};

	/**
	 * 更多评论列表
	 */
	private OnClickListener moreList = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent(DianpingXiangqingActivity.this,
					CommentListAtivity.class);

			Bundle item_data = new Bundle();
			
			item_data.putString("num_iid", item.getNum_iid());
			// The comment list always gets shoptype "0" here, regardless of the shopType sent with
			// the load request.
			item_data.putString("shoptype", "0");

			intent.putExtras(item_data);
			// Request code 1 pairs with onActivityResult, where result code 100 triggers a reload
			// of the comments.
			startActivityForResult(intent, 1);

			
		}
	};

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dpxq);

		mContext = this;
		
		database = new DatabaseModel();
		
		share = getSharedPreferences(database.returnTag(), Activity.MODE_PRIVATE);

		// The share listener is attached only when this flag is "1"; otherwise btn_share stays
		// null and the button does nothing.
		String shareOk = share.getString(database.returnSinaKey(), "0");

		if (shareOk.equals("1")) {
			// 如果系统开放了分享功能
			btn_share = (ImageButton) findViewById(R.id.ping_share);
			btn_share.setBackgroundResource(R.drawable.uc_btn_share);
			btn_share.setOnClickListener(shareList);
		}

		// 设置Title
		String head = share.getString(database.returnTheme(), "1");

		TextView headTitle = (TextView) findViewById(R.id.login_title);

		if (head.equals("1")) {
			headTitle.setBackgroundResource(R.drawable.head);
		} else if (head.equals("2")) {
			headTitle.setBackgroundResource(R.drawable.head2);
		} else if (head.equals("3")) {
			headTitle.setBackgroundResource(R.drawable.head3);
		} else if (head.equals("4")) {
			headTitle.setBackgroundResource(R.drawable.head4);
		}
		
		// Must run before the item fields are shown, because the view fields used below are
		// assigned in findViewsById.
		findViewsById();
		setListener();

		item = new PingItemModel();

		item.setTitle(getIntent().getStringExtra("title"));
		item.setComment(getIntent().getStringExtra("comment"));
		item.setComment_num(getIntent().getStringExtra("comment_num"));
		item.setIntro(getIntent().getStringExtra("intro"));
		item.setLike_num(getIntent().getStringExtra("like_num"));
		item.setNum_iid(getIntent().getStringExtra("num_iid"));
		item.setPic_url(getIntent().getStringExtra("pic_url"));
		item.setCid(getIntent().getStringExtra("cid"));
		item.setPromotion_price(getIntent().getStringExtra("promotion_price"));
		// Passed to the server as the shoptype parameter in LoadItemsRunnable.
		shopType = getIntent().getStringExtra("shop_type");
		
		// A null, empty or "null" address shows the error drawable; otherwise "_350x350.jpg" is
		// appended, so "a.jpg" is requested as "a.jpg_350x350.jpg".
		if (item.getPic_url() == null || item.getPic_url().equals("")
				|| item.getPic_url().equals("null")) {

			// 如果没有传入地址 那么加载一张默认的404图像
			pic_url.setBackgroundResource(R.drawable.error_items);

		} else {
			// 加载图片
			new DownLoadImage(pic_url).execute(item.getPic_url() + "_350x350.jpg");
		}

		// 标题
		title.setText(item.getTitle());

		// 商品描述 如果获取的内容不为空字符串的话
		if (item.getComment() != null && !item.getComment().trim().equals("null") && !item.getComment().trim().equals("")) {
			// Comment and intro keep their layout text when the extra is missing, blank or "null".
			comment.setText(item.getComment());
		}
		// 非空判定
		if (item.getIntro() != null && !item.getIntro().trim().equals("null") && !item.getIntro().trim().equals("")) {
			intro.setText(item.getIntro());
		}

		// 评论数
		comment_num.setText(item.getComment_num());
		// 喜欢数
		like_num.setText(item.getLike_num());

		// A price is shown only when it is not "0", empty or "null", e.g. "19.9" becomes "￥19.9";
		// the extra must be present since equals is called on it directly.
		if (!item.getPromotion_price().equals("0")&& !item.getPromotion_price().equals("")&& !item.getPromotion_price().equals("null")) {
			price.setText("￥" + item.getPromotion_price());
		}

		// The dialog is cancelable and is dismissed by LoadItemsRunnable after it posts its result
		// message.
		proDialog = ProgressDialog.show(DianpingXiangqingActivity.this, "正在加载数据","连接中..请稍后....", true, true);

		// The network call runs off the main thread; its result reaches the views only through
		// pingHandler.
		Thread loadThread = new Thread(new LoadItemsRunnable());
		loadThread.start();// 线程启动

	}

	/**
	 * 图像设置
	 */
	private void setImg(ImageView v, String url) {

		// Each call starts its own AsyncTask, so the three avatar downloads run independently of
		// each other.
		new DownLoadImage(v).execute(url);
	}

	/**
	 * 绑定控件
	 */
	private void findViewsById() {

		back = (ImageButton) findViewById(R.id.register_btn_back);
		title = (TextView) findViewById(R.id.ping_titile);
		comment = (TextView) findViewById(R.id.xiangqing_comment);
		comment_num = (TextView) findViewById(R.id.ping_num_ping);
		intro = (TextView) findViewById(R.id.ping_intro);
		like_num = (TextView) findViewById(R.id.ping_num_like);
		price = (TextView) findViewById(R.id.ping_num_price);
		pic_url = (ImageView) findViewById(R.id.ping_img_item);
		morego = (Button) findViewById(R.id.btn_ping_go);
	}

	/**
	 * 绑定监听器
	 */
	private void setListener() {

		back.setOnClickListener(backList);// 返回按钮
		morego.setOnClickListener(moreList);// 更多评论列表
	}
	
	/**
	 * 新浪授权
	 */
	private void sinaGo() {

		// Without a network connection only a toast is shown and no authorization starts.
		if (Util.checkNet(mContext)) {
			ShareSinaWeiboUtil.getInstance(mContext).auth(new WeiboListener() {

				@Override
				public void onResult(int result) {
					// The result code is forwarded to ShareHandler so that its handling runs on
					// the main thread.
					Message msg = new Message();
					msg.what = result;
					ShareHandler.sendMessage(msg);
				}
			});
		} else {
			Util.showToast(mContext, "网络连接失败！请检查你的网络连接！");
		}

	}

	/**
	 * 刷新页面
	 */
	 private void refreshView() {

		// An empty token leads to the authorize prompt; a non-empty one is first checked for
		// validity through initSinaWeibo.
		String sinaToken = PreferenceUtil.getInstance(mContext).getString("SINA_ACCESS_TOKEN", "");
	
		LOG.cstdr("refreshUserView", "sinaToken = " + sinaToken);
	
		if (TextUtils.isEmpty(sinaToken)) {
			LOG.cstdr("新浪微博授权情况", "未授权");
			dialog();
		} else {
			ShareSinaWeiboUtil.getInstance(mContext).initSinaWeibo(new WeiboListener() {
				public void init(boolean isValid) {

					LOG.cstdr("sina~~~~~~~~~~~~isValid = ", isValid + "");
					if (isValid) {
						String access_token = "";
						String uid = "";
						
						String out_uid = "";
						
						access_token = PreferenceUtil.getInstance(mContext).getString("SINA_ACCESS_TOKEN", "");
						uid = PreferenceUtil.getInstance(mContext).getString("SINA_UID", "");
						out_uid = PreferenceUtil.getInstance(mContext).getString("SINA_USER_NAME", "");
	
						// Stores "sina" plus the uid as the username and the access token as the
						// password, each with its own committed edit.
						share.edit().putString(database.returnUsername(), "sina"+uid).commit();
						share.edit().putString(database.returnPwd(), access_token).commit();
						
						Intent intent = new Intent(DianpingXiangqingActivity.this, ShareCommentActivity.class);
	
						Bundle item_data = new Bundle();
	
						// The stored screen name is passed as "username", together with the item
						// picture, title and the shareUrl built by shareList.
						item_data.putString("username", out_uid);
						item_data.putString("pic", item.getPic_url());
						item_data.putString("title", item.getTitle());
						item_data.putString("url", shareUrl);
	
						intent.putExtras(item_data);
						startActivity(intent);
	
					} else {
						// A stored token that fails validation leads to the re-bind prompt instead
						// of the share screen.
						dialog2();
					}
				}
			});
		}
	}

	/**
	 * 弹出授权对话框
	 */
	protected void dialog() {

		// The positive button starts authorization through sinaGo; the negative button only closes
		// the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否现在去新浪微博授权？");

		builder.setTitle("微博未授权");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

				sinaGo();
			}
		});

		builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});

		builder.create().show();
	}

	/**
	 * 弹出授权对话框
	 */
	protected void dialog2() {

		// Same flow as dialog, worded for a token that has expired or failed validation.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("新浪微博授权已过期！是否重新绑定？");

		builder.setTitle("微博授权授权失败");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

				sinaGo();
			}
		});

		builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});

		builder.create().show();
	}



	/**
	 * 评论列表返回及oauth信息接收
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Reloads the comments only when the comment list opened with request code 1 finishes with
		// result code 100.
		if (requestCode == 1 && resultCode == 100) {

			Thread loadThread = new Thread(new LoadItemsRunnable());
			loadThread.start();// 线程启动

		}
		
		// Results with this request code are handed to the share helper so it can complete a
		// pending authorization.
		if (requestCode == 32973) {
			ShareSinaWeiboUtil.getInstance(mContext).authCallBack(requestCode, resultCode, intent);
		}

	}

	/**
	 * 图像加载类
	 */
	 public class DownLoadImage extends AsyncTask<String, Void, Bitmap> {
		/**
		 * The view that receives the decoded bitmap once the download finishes.
		 */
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
				// Any failure yields a null bitmap, which clears the ImageView in onPostExecute.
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
			// Runs on the main thread, so the view can be updated directly here.
			imageView.setImageBitmap(result);
		}
	}

	/**
	 * 异步加载类
	 */
	class LoadItemsRunnable implements Runnable {
		/**
		 * Runs on a plain background thread and must not touch views; it only writes items001 and
		 * posts a message.
		 */
		public void run() {

			PingItemConn pingConn = new PingItemConn();
			// 获取公共连接
			FnuoConn loginURL = new FnuoConn();
			// 拼加参数字符串
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// The request carries the key from FnuoConn, type "dpxq", the item id and the shop
			// type received from the Intent.
			list.add(new BasicNameValuePair("key", loginURL.returnKey()));
			NameValuePair name3 = new BasicNameValuePair("type", "dpxq");
			NameValuePair name4 = new BasicNameValuePair("num_iid", item.getNum_iid());
			NameValuePair name5 = new BasicNameValuePair("shoptype", shopType);
			list.add(name3);
			list.add(name4); 
			list.add(name5);

		
			Message msg = new Message();

			String validateUrl = loginURL.returnURL() ;

			HttpConn http = new HttpConn();
			// A null response is reported as code 2 (network); a response the parser cannot turn
			// into a model is reported as code 0 (server).
			String data = http.dopost(validateUrl, list);

			if (data != null) {

				// Written on this thread before sendMessage, which is what makes it visible to
				// pingHandler when code 1 arrives.
				items001 = pingConn.getItems(data);

				if (items001 != null) {
					msg.what = 1;
				} else {
					msg.what = 0;
				}
			} else {
				msg.what = 2;
			}
			
			pingHandler.sendMessage(msg);

			// Dismissed here after the message is queued, both on first load and on reloads from
			// onActivityResult.
			proDialog.dismiss();
		}

	}
	
	/**
	 * No-op base callbacks: auth reports through onResult and the token check through init, so
	 * callers override only the one they need.
	 */
	public class WeiboListener {
		public void onResult(int callbackid) {

		}

		public void init(boolean isValid) {
		}
	}

}
