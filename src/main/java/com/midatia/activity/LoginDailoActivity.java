/*
 * Shows a login screen that signs the user in either with a typed name and password posted to a
 * server or through Sina Weibo authorization, and on success saves the login pair in private
 * SharedPreferences. Clicking the submit button shows a progress dialog and runs postComment on a
 * new thread, which posts the form, turns the parsed reply into a message code and sends it to
 * loginHandler; loginHandler dismisses the dialog and picks success, a failed-login toast or one
 * of three error alerts. When the name field loses focus, getUrlHandler fetches that user's avatar
 * URL and nickname the same way, and userHandler shows them and starts DownLoadImage. The Weibo
 * path runs through CopyOfSinaWeiboUtil and refreshView, which checks the stored token and, if it
 * is still valid, saves a "sina"-prefixed uid and the token as the login pair and closes the
 * screen.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantafen.bean.UserBean;
import com.lantafen.conn.FnuoConn;
import com.lantafen.conn.HttpConn;
import com.lantafen.model.DatabaseModel;
import com.lantafen.model.UserModel;

import cstdr.weibosdk.demo.share.CopyOfSinaWeiboUtil;
import cstdr.weibosdk.demo.util.LOG;
import cstdr.weibosdk.demo.util.PreferenceUtil;
import cstdr.weibosdk.demo.util.Util;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginDailoActivity extends Activity{
	private static final String TAG="LoginDailoActivity";
	/**
	 * Supplies the preference file name and the keys under which the username and password are
	 * saved.
	 */
	private DatabaseModel database=new DatabaseModel();
	private ProgressDialog proDialog;
	private SharedPreferences share;
	private RelativeLayout submit_parent;
	private Button comment_submit;
	private Context mContext = null;
	private EditText uname,pwd;
	private TextView submit_user_nick;
	private ImageView submit_img_user;
	/**
	 * Written by postComment on its worker thread only when the reply parses without an error
	 * marker, then read and persisted by loginSuccess after loginHandler gets the message.
	 */
	private String loginName, loginPwd;

	/**
	 * Attached to submit_parent in onCreate; clicking it closes the activity without logging in.
	 */
	private View.OnClickListener submitBackListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LoginDailoActivity.this.finish();
			LoginDailoActivity.this.onDestroy();
		}
	};

	private View.OnClickListener submitListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			// Indeterminate and cancelable (the two true arguments); it stays up until
			// loginHandler dismisses it when the result arrives.
			proDialog = ProgressDialog.show(LoginDailoActivity.this, 
					getText(R.string.dialog_login), 
					getText(R.string.dialog_connecting),
					true, true);

			// The HTTP post cannot run on the main thread, so it runs on its own thread and
			// reports back only through loginHandler.
			Thread postComment=new Thread(new postComment());
			postComment.start();
		}
	};

	/**
	 * Result codes come from postComment: 1 means the reply parsed, 404 means no reply, an empty
	 * reply or a null parse result, and 900 and 901 mean the "errorToJson" and "errorJson"
	 * markers. For example, dopost returning null gives 404, which shows the errorHttp alert. Any
	 * other code falls to the generic error alert.
	 */
	@SuppressLint("HandlerLeak")
	Handler loginHandler = new Handler(){
		@Override
		public void handleMessage(Message loginMsg) {
			// Dismissed first, so the progress dialog never stays over the toast or alert shown
			// next.
			proDialog.dismiss();
			boolean loginType=false;
			switch (loginMsg.what) {
			case 1:
				loginType=true;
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

			// Only code 1 carries a UserModel in obj. A flag of "1" means the server accepted the
			// login; any other flag shows the login_error toast.
			if(loginType==true){
				UserModel user=(UserModel) loginMsg.obj;
				if(user.getFlag().equals("1")){
					loginSuccess();
				}else{
					loginError();
				}
			}
		};
	};
	private Handler userHandler = new Handler() {  
		public void handleMessage(Message userMsg) {  
			UserModel user=(UserModel) userMsg.obj;
			String head_url = user.getHead_img();
			String nick = user.getNickname();
			// The nickname and avatar are shown only when a head image URL is present; without
			// one, the views keep their current contents even if a nickname came back.
			if(head_url!=null){
				submit_user_nick.setText(nick);
				new DownLoadImage(submit_img_user).execute(new String[]{head_url});
			}
			
		}  
	};  


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logindailo);
		mContext = this;
		// The same private preference file is written by loginSuccess and by the Weibo path in
		// refreshView.
		share=this.getSharedPreferences(database.returnTag(), MODE_PRIVATE);
		findViewsById();
		submit_parent.setOnClickListener(submitBackListener);
		comment_submit.setOnClickListener(submitListener);
		
		initBtnLogoutSina();
	}

	private void findViewsById() {
		submit_parent=(RelativeLayout) findViewById(R.id.submit_comment_parent);
		uname=(EditText) findViewById(R.id.login_name);
		pwd=(EditText) findViewById(R.id.login_pwd);
		comment_submit=(Button) findViewById(R.id.comment_btn_submit);
		submit_user_nick=(TextView) findViewById(R.id.submit_user_nick);
		submit_img_user=(ImageView) findViewById(R.id.submit_comment_img);
	
		
		
		// Each time the name field loses focus, an avatar lookup starts for whatever text it
		// holds, empty text included.
		uname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					v.setBackgroundResource(R.drawable.login_bk_on);
				}else {
					v.setBackgroundResource(R.drawable.login_bk_off);
					Thread imgGetHandler=new Thread(new getUrlHandler());
					imgGetHandler.start();
				}
			}
		});

		pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					v.setBackgroundResource(R.drawable.login_pwd_on);
				}else {
					v.setBackgroundResource(R.drawable.login_pwd_off);
				}
			}
		});
	}
	
	/**
	 * Callback type with empty default methods; callers override only the one they need, onResult
	 * for auth and init for initSinaWeibo.
	 */
	public class WeiboListener{
		public void onResult(){
			
		}
		public void init(boolean isValid){
			
		}
	}
		private TextView mBtnLogoutSina;
		
	
		private void initBtnLogoutSina() {
	
			mBtnLogoutSina = (TextView)findViewById(R.id.login_btn_weibo);
			mBtnLogoutSina.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Authorization starts only when Util.checkNet reports a connection; otherwise
					// the click does nothing.
					if (Util.checkNet(mContext))
						CopyOfSinaWeiboUtil.getInstance(mContext).auth(new WeiboListener() {
							
							public void onResult() {
								// refreshView runs as a Runnable posted to the shared static
								// handler from getHandler, not directly inside the callback.
								getHandler().post(new Runnable() {
									
										@Override
										public void run() {
											refreshView();
										}
									});
							}
					});
					
				}
			});
		}
		
		private void refreshView() {
			String sinaToken = PreferenceUtil.getInstance(mContext).getString("SINA_ACCESS_TOKEN", "");
			LOG.cstdr("refreshUserView", "sinaToken empty = " + TextUtils.isEmpty(sinaToken));
			// An empty stored token means Weibo was never authorized; that case is only logged and
			// nothing else changes.
			if (TextUtils.isEmpty(sinaToken)) {
				LOG.cstdr("新浪微博授权情况", "未授权");
			} else {
				// initSinaWeibo reports through init(boolean) whether the stored token is still
				// valid; the true and false branches below handle the two outcomes.
				CopyOfSinaWeiboUtil.getInstance(mContext).initSinaWeibo(new WeiboListener() {
					
					public void init(boolean isVail) {
						LOG.cstdr("sina~~~~~~~~~~~~isValid = ", isVail+"");
						if (isVail) {
							// Only the token and uid are used past the log line; the expiry time,
							// user name and remind-in values are read just for logging.
							final String token = PreferenceUtil.getInstance(mContext).getString("SINA_ACCESS_TOKEN", "");
							long expiresTime = PreferenceUtil.getInstance(mContext).getLong("SINA_EXPIRES_TIME", 0l);
							final String uid = PreferenceUtil.getInstance(mContext).getString("SINA_UID", "");
							String userName = PreferenceUtil.getInstance(mContext).getString("SINA_USER_NAME", "");
							String remindIn = PreferenceUtil.getInstance(mContext).getString("SINA_REMIND_IN", "");
							LOG.cstdr("授权情况", "access_token 仍在有效期内,无需再次登录: \n"
									+ "expiresTime：" + expiresTime + "\n"
									+ "uid:" + uid + "\n"
									+ "userName:" + userName + "\n"
									+ "remindIn:" + remindIn);
							
							getHandler().post(new Runnable() {

								@Override
								public void run() {
									Util.showToast(mContext, "新浪微博已授权");
									// The Weibo login reuses the normal login keys: uid 12345 is
									// saved as username "sina12345", and the access token is saved
									// as the password.
									share.edit().putString(database.returnUsername(), "sina"+uid).commit();
									share.edit().putString(database.returnPwd(), token).commit();
									
									LoginDailoActivity.this.finish();
									LoginDailoActivity.this.onDestroy();
								}
							});
							
							// This dialog is shown right after the finishing Runnable is queued,
							// so it appears while that Runnable is still pending.
							proDialog = ProgressDialog.show(LoginDailoActivity.this, 
									getText(R.string.dialog_login), 
									getText(R.string.dialog_connecting),
									true, true);
						} else {							
							// The expiry toast goes through UCenterActivity's handler rather than
							// this class's getHandler.
							UCenterActivity.getHandler().post(new Runnable() {
								@Override
								public void run() {
									Util.showToast(mContext, "新浪微博授权已过期，请重新绑定。");
								}

							});
						}
					}

				});
			}
		}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LOG.cstdr("LoginDailoActivity", "===================onActivityResult===========requestCode = " + requestCode);
		// request code of the Sina Weibo SSO authorization
		if (requestCode == 32973) {
			CopyOfSinaWeiboUtil.getInstance(mContext).authCallBack(requestCode, resultCode, data);
		}
		// super runs for every request code, whether or not the Weibo callback was forwarded.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A single static handler shared by all instances, created on the first getHandler call. A
	 * Handler built with no arguments binds to the Looper of the thread that creates it.
	 */
	private static Handler mHandler;
	public static Handler getHandler() {
		if (mHandler == null)
			mHandler = new Handler();
		return mHandler;
	}
	/**
	 * The lifecycle overrides below only call super and log the event under TAG.
	 */
	@Override  
	protected void onResume() {  
		super.onResume();  
		Log.i(TAG, "============onResume==================");
	};
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "============onRestart==================");
	}
	@Override  
	protected void onPause() {
		super.onPause();  
		Log.i(TAG, "============onPause==================");
	}

	@Override  
	protected void onStop() {  
		super.onStop();  
		Log.i(TAG, "============onStop==================");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "============onDestroy==================");
	}

	protected void loginError(){
		Toast.makeText(LoginDailoActivity.this, getText(R.string.login_error), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Saves the name and password that postComment captured, shows a cancelable progress dialog,
	 * and finishes the activity from a one-shot Timer 2000 ms later. The TimerTask runs on the
	 * Timer's own thread, and timer.cancel ends that thread once the task has run.
	 */
	protected void loginSuccess(){
		share.edit().putString(database.returnUsername(), loginName).commit();
		share.edit().putString(database.returnPwd(), loginPwd).commit();
		
		proDialog=ProgressDialog.show(LoginDailoActivity.this, "登陆成功", "2秒后跳转...", true, true);  
		final Timer timer = new Timer();   
		TimerTask task = new TimerTask(){  
			public void run() {
				proDialog.dismiss();
				LoginDailoActivity.this.finish();
				timer.cancel();
			}
		};  
		timer.schedule(task,2000);
	}

	/**
	 * errorHttp, errorConn and error build the same kind of alert with different title and message
	 * resources; the empty button listener lets the button just close the alert.
	 */
	protected void errorHttp(){
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginDailoActivity.this);  
		builder.setMessage(getText(R.string.errorHttp));  
		builder.setTitle(getText(R.string.point_out));  
		builder.setNegativeButton(getText(R.string.confirm), new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
			}
		});  
		builder.create().show(); 
	}

	protected void errorConn(){
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginDailoActivity.this);  
		builder.setMessage(getText(R.string.errorConn));  
		builder.setTitle(getText(R.string.sorry));  
		builder.setNegativeButton(getText(R.string.confirm), new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
			}
		});  
		builder.create().show(); 
	}

	protected void error(){
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginDailoActivity.this);  
		builder.setMessage(getText(R.string.error_txt));  
		builder.setTitle(getText(R.string.error));  
		builder.setNegativeButton(getText(R.string.confirm), new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
			}
		});  
		builder.create().show();
	}
	/**
	 * Posts key, type "userimg" and the typed username to the same server URL as the login. A null
	 * reply, or a parsed reply marked errorToJson or errorJson, sends nothing, so the nickname and
	 * avatar stay unchanged.
	 */
	class getUrlHandler implements Runnable{

		@Override
		public void run() {
			UserBean userBean=new UserBean();
			FnuoConn conn=new FnuoConn();
			HttpConn http=new HttpConn();
			UserModel usermodel;
			// The EditText is read on the worker thread when run starts, so the lookup uses the
			// text present at that moment.
			String userName=uname.getText().toString();
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			BasicNameValuePair key = new BasicNameValuePair("key", conn.returnKey());
			BasicNameValuePair type = new BasicNameValuePair("type", "userimg");
			BasicNameValuePair username = new BasicNameValuePair("username", userName);
			list.add(key);
			list.add(type);
			list.add(username);
			String data=http.dopost(conn.returnURL(), list);
			if(data!=null){
				usermodel=userBean.userdate(data);
				if(usermodel.getPoint_out().equals("errorToJson") || usermodel.getPoint_out().equals("errorJson")){			
				}else{
					Message msg = new Message();
					msg.obj = usermodel;
					userHandler.sendMessage(msg); 
				}
			}
		}
	}
	
	/**
	 * Sends the login form with the fields pwd, key, type "user" and username, in that order, and
	 * always ends by sending exactly one message to loginHandler.
	 */
	class postComment implements Runnable{
		@Override
		public void run() {
			UserBean userBean=new UserBean();
			FnuoConn conn=new FnuoConn();
			UserModel user=new UserModel();
			HttpConn http=new HttpConn();

			String userName=uname.getText().toString();
			String password=pwd.getText().toString();
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			BasicNameValuePair key = new BasicNameValuePair("key", conn.returnKey());
			BasicNameValuePair type = new BasicNameValuePair("type", "user");
			BasicNameValuePair username = new BasicNameValuePair("username", userName);
			BasicNameValuePair pwd = new BasicNameValuePair("pwd", password);
			list.add(pwd);
			list.add(key);
			list.add(type);
			list.add(username);

			String data=http.dopost(conn.returnURL(), list);

			Message loginMsg = new Message();

			// A null reply and an empty reply both map to 404, and so does a null result from
			// userdate.
			if(data !=null && !data.equals("")){
				user=userBean.userdate(data);
				if(user!=null){
					if(user.getPoint_out().equals("errorToJson")){
						loginMsg.what = 900;
					}else if(user.getPoint_out().equals("errorJson")){
						loginMsg.what = 901;
					}else{
						loginMsg.what = 1;
						loginMsg.obj=user;
						// The credentials are captured before loginHandler checks the flag, but
						// they are saved only when loginSuccess runs for flag "1".
						loginName=userName;
						loginPwd=password;
					}
				}else{
					loginMsg.what = 404;
				}
			}else{
				loginMsg.what = 404;
			}

			loginHandler.sendMessage(loginMsg); 
		}
	}
	
	 /**
	  * Loads a bitmap from the first URL given to execute and puts it into the ImageView passed to
	  * the constructor.
	  */
	 public class DownLoadImage extends AsyncTask<String, Void, Bitmap>{
			ImageView imageView;

			public DownLoadImage(ImageView img) {
				this.imageView = img;
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				
				Bitmap bm = null;
				try {
					String url=params[0];
					
					InputStream is = new URL(url).openStream();
					bm = BitmapFactory.decodeStream(is);
					is.close();
				} catch (Exception e) { 
					e.printStackTrace();
					Log.i("test", String.valueOf(e.getMessage()));
				} 

				return bm;

			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// Runs on the main thread; a null result sets a null bitmap, which clears the
				// ImageView.
				imageView.setImageBitmap(result);
			}

		}
		
}
