/*
 * Runs the user-center screen: at start it silently logs in with the saved account, then shows
 * either the signed-in profile layout or the login and registration layout. Each network request
 * (login, Weibo login, registration, profile update, password change, avatar lookup, update check)
 * runs in a Runnable on a plain Thread. The Runnable posts a key/type form through HttpConn, then
 * sends an integer code, sometimes with a parsed model in obj, to a matching Handler that
 * dismisses the progress dialog and updates the views. The threads share state through fields:
 * loginFistType picks where login reads credentials, user holds the last parsed UserModel, and
 * loginName/loginPwd go into SharedPreferences only after a successful login. After each
 * setContentView the views must be looked up again (findLogin or findUC) before listeners are
 * bound (lisLogin or lisUC). Changing the avatar runs camera or gallery, then crop, saves the JPEG
 * to external storage and uploads it with FileUploadTask.
 */
package com.midatia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lantafen.bean.ImageDownAsyncTask;
import com.lantafen.bean.StringT;
import com.lantafen.bean.StringUtils;
import com.lantafen.bean.UpdateBean;
import com.lantafen.bean.UserBean;
import com.lantafen.conn.FnuoConn;
import com.lantafen.conn.HttpConn;
import com.lantafen.diary.widget.CircularImage;
import com.lantafen.model.DatabaseModel;
import com.lantafen.model.UpdateModel;
import com.lantafen.model.UserModel;

import cstdr.weibosdk.demo.share.SinaWeiboUtil;
import cstdr.weibosdk.demo.util.LOG;
import cstdr.weibosdk.demo.util.PreferenceUtil;
import cstdr.weibosdk.demo.util.Util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UCenterActivity extends Activity {
	/**
	 * Log tag used by the lifecycle overrides below.
	 */
	private static final String TAG = "UCenterActivity";
    /**
     * Supplies the preferences file name and the keys for the saved username, password and theme;
     * every read and write of share goes through these keys.
     */
    private DatabaseModel database = new DatabaseModel();
    /**
     * The login button sets this to 1 and a successful registration resets it to 0; loginError
     * also checks it, so a refused startup auto-login (still 0) shows no failure toast.
     */
    private int loginFistType = 0;//登录方式：0 读取保存的账号，1 读取输入框
	 // 拍照按钮
    private ImageButton button0;
 // 相册选图
    private ImageButton button1;
 // 返回按钮
    private ImageButton img_03;
    
    /**
     * Menu buttons on the signed-in layout; lisUC binds uc_001 to logoff, uc_002 to
     * GetDingdanActivity, uc_003 to the theme page, uc_004 to the avatar page, uc_005 to the
     * profile page and uc_006 to the password page.
     */
    private ImageButton uc_001;
    private ImageButton uc_002;
    private ImageButton uc_003;
    private ImageButton uc_004;
    private ImageButton uc_005;
    private ImageButton uc_006;
    private Button up_back;
    /**
     * Theme choices on the signed-in layout; each click stores theme "1" to "4" and restarts
     * MainTabUCActivity.
     */
    private ImageView head_1;
    private ImageView head_2;
    private ImageView head_3;
    private ImageView head_4;
    
    private Button up_pwd_back;
    
    private Button up_pwd_go;
    
    private Button btn_head_return;
    
    private Button up_go;
    private Button reg_back;
    private Button reg_go;
 // 拍照所得的图像
    private Bitmap photo;     
    
    private CheckBox agree;
    private TextView regxieyi;
    
 
    /**
     * External storage root plus a trailing slash, computed once when the class loads; image paths
     * append the sdcard string resource and "/images/".
     */
    private  static final String  ALBUM_PATH = Environment.getExternalStorageDirectory()+"/";
    
    private EditText editUserName;
    private EditText editPwd;
    
    private EditText regUserName;
    private EditText regPwd1;
    private EditText regPwd2;
    private EditText regnick;
    private EditText edt_nickname;
    private EditText edt_email;
    private EditText edt_qq;
    
    private EditText edt_old_pwd;
    private EditText edt_new1_pwd;
    private EditText edt_new2_pwd;
    
    private EditText edt_sign;
    private EditText edt_name;
    private EditText edt_phone;
    
    /**
     * Registration inputs copied on the main thread by regGoListener before the registration
     * thread starts; the thread reads these fields, not the EditTexts.
     */
    private String nickVel;
    private String pwd1Vel;
    private String pwd2Vel;
    private String unameVel;
    
 
   
    private Button loginGo;

    private TextView regGo;
    private CircularImage userImage;
    private TextView nickName;
    
    private TextView title;
    
    private TextView sign;
    private TextView other;
    private TextView other2;
    
    ImageView headImageView;
    
    private TextView txt;
    
    /**
     * Credentials from the last login reply that parsed; they are set on the worker thread and
     * written to preferences by loginSuccess. For the Weibo path they hold "sina" plus the uid and
     * the token.
     */
    private String loginName;
    private String loginPwd;
    
    /**
     * Login layout flipper: child 0 is the login form, child 1 the registration form.
     */
    private ViewFlipper register;
    /**
     * Signed-in layout flipper: child 0 is the overview, 1 profile edit, 2 password change, 3
     * avatar change, 4 theme choice.
     */
    private ViewFlipper advertisement;
    
    private Animation inAnim;
	private Animation outAnim;
    
    /**
     * Shared by the login, registration, profile and password requests; each request assigns a new
     * dialog before starting its thread, and the matching Handler dismisses whatever this field
     * holds then.
     */
    private ProgressDialog proDialog;
    /**
     * Created only by the menu's update item and dismissed only by updateHandler.
     */
    private ProgressDialog upProDialog;
    private ImageView banner;
    
    /**
     * Holds the most recent avatar download; each new load replaces it.
     */
    private  ImageDownAsyncTask asyncTask = null; 
    private UserModel user;
    /**
     * Preferences holding the saved username, password and theme; opened in onCreate and again in
     * findLogin.
     */
    private SharedPreferences share;
    
    /**
     * Chosen as "/" plus a timestamp plus ".jpg" when the camera starts; onActivityResult appends
     * it to the storage root to find the captured photo.
     */
    private String ImageName;       
    
    private TextView mBtnLogoutSina;
    
    /**
     * Compared against resultCode in onActivityResult; 0 is Activity.RESULT_CANCELED, so a
     * cancelled camera, gallery or crop step stops the chain.
     */
    public static final int NONE = 0;  
	/**
	 * Request codes that route onActivityResult through camera, gallery pick and crop.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照  
	public static final int PHOTOZOOM = 2; // 缩放  
	public static final int PHOTORESOULT = 3;// 结果  
	public static final String IMAGE_UNSPECIFIED = "image/*";
	
	/**
	 * Set in onCreate and passed to the Weibo helpers and PreferenceUtil.
	 */
	private Context mContext = null;
	/**
	 * Copied from PreferenceUtil in refreshView once the stored token is reported valid, then read
	 * by LoginFailureHandler2.
	 */
	private String sina_Uid;
	private String sina_UserName;
	private String sina_Token;
	/**
	 * Password change request run on a worker thread: it reads the old and new password boxes and
	 * takes the username from preferences. It posts what=1 only when the JSON reply has flag "1";
	 * a null reply, unparsable JSON, a missing flag or any other flag value gives what=0.
	 */
	class upPwdHandler implements Runnable{

		@Override
		public void run() {
			FnuoConn conn = new FnuoConn();
			HttpConn http = new HttpConn();
			String oldPwd = edt_old_pwd.getText().toString();
			String newPwd = edt_new1_pwd.getText().toString();
			// The username is the one saved by loginSuccess, not text from any box on screen.
			String userName = share.getString(database.returnUsername(),"");
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			BasicNameValuePair key = new BasicNameValuePair("key", conn.returnKey());
			BasicNameValuePair type = new BasicNameValuePair("type", "uppwd");
			BasicNameValuePair username = new BasicNameValuePair("username", userName);
			BasicNameValuePair newPwds = new BasicNameValuePair("newpwd", newPwd);
			BasicNameValuePair oldPwds = new BasicNameValuePair("oldpwd", oldPwd);
			list.add(key);
			list.add(type);
			list.add(username);
			list.add(newPwds);
			list.add(oldPwds);
			String data = http.dopost(conn.returnURL(), list);
			// flag stays null when the reply is null or when the JSONException is swallowed, and
			// both cases fall to what=0 below.
			String flag = null;
			if(data!=null){
				 JSONObject jObj;
				try {
					jObj = new JSONObject(data);
					flag = jObj.getString("flag");
				} catch (JSONException e) {}
			}
			Message msg = new Message();
			if("1".equals(flag)){
				msg.what=1;
			}else{
				msg.what=0;
			}
			// In this expression the simple name upPwdHandler resolves to the Handler field, not
			// to this class, because Java prefers a variable over a type of the same name.
			upPwdHandler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Runs on the main thread: dismisses proDialog, then shows a failure toast or, on success, a
	 * success toast and a return to the overview (child 0).
	 */
	Handler upPwdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			proDialog.dismiss();
			switch (msg.what) {
			case 0://失败
				Toast.makeText(UCenterActivity.this, getText(R.string.pwd_old_error_sever), Toast.LENGTH_SHORT).show();
				break;
			case 1://正常
				Toast.makeText(UCenterActivity.this, getText(R.string.up_success), Toast.LENGTH_SHORT).show();
				advertisement.setInAnimation(inAnim);
				advertisement.setOutAnimation(outAnim);
				advertisement.setDisplayedChild(0);
				break;
			default://默认出错
				error();
			break;
			}
		}
		 
	};
	
	/**
	 * Looks up the avatar and nickname for the name currently in editUserName. It posts what=1
	 * with the parsed UserModel unless the reply is null or UserBean marks it "errorToJson" or
	 * "errorJson", which give what=0.
	 */
	class imgGetHandler implements Runnable{

		@Override
		public void run() {
			UserBean userBean = new UserBean();//JSON解析器
			FnuoConn conn = new FnuoConn();//链接服务器
			HttpConn http = new HttpConn();//HTTP POST发送器
			// The EditText is read on the worker thread, so the request uses the text present when
			// the thread runs.
			String userName = editUserName.getText().toString();
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			BasicNameValuePair key = new BasicNameValuePair("key", conn.returnKey());
			BasicNameValuePair type = new BasicNameValuePair("type", "userimg");
			BasicNameValuePair username = new BasicNameValuePair("username", userName);
			list.add(key);
			list.add(type);
			list.add(username);
			String data = http.dopost(conn.returnURL(), list);
			Message msg = new Message();
			if(data!=null){
				UserModel userimg = userBean.userdate(data);				
				if (!userimg.getPoint_out().equals("errorToJson")&&!userimg.getPoint_out().equals("errorJson")) {
					msg.what = 1;
					msg.obj = userimg;
				} else {
					msg.what = 0;
					
				}
			}else{
				msg.what = 0;
				
			}
			GetImgHandler.sendMessage(msg);//发送消息
		}
	}
	
	@SuppressLint("HandlerLeak") 
    Handler GetImgHandler = new Handler() {  
	      @Override  
	      public void handleMessage(Message imgMsg) {  
	         switch (imgMsg.what) { 
	             case 1:
	            	 UserModel userimg = (UserModel)imgMsg.obj;
	            	 if(!userimg.getHead_img().equals("")&&!userimg.getHead_img().equals("null")){
	            		 asyncTask = new ImageDownAsyncTask(userimg.getHead_img(),userImage,null);
	    				 asyncTask.execute();
	            	 }else{
	            		 userImage.setImageResource(R.drawable.login_user_null);
	            	 }
	            	 if(!userimg.getNickname().equals("")&&!userimg.getNickname().equals("null")){
	            		 nickName.setText(userimg.getNickname());	
	            	 }else{
	            		 nickName.setText(getText(R.string.login_txt));	
	            	 }
	            	 
	            	 
				 break; 
	                
	             default:
	            	 nickName.setText(getText(R.string.login_txt));	
	            	
	         } 
	      } 
     };
	
	/**
	 * Username and password login on a worker thread. Codes sent to loginHandler: 404 for a null
	 * or empty reply or a null model, 900 for "errorToJson", 901 for "errorJson", else 1 with the
	 * UserModel. Code 1 means only that the reply parsed; loginHandler still checks the flag to
	 * decide between success and failure.
	 */
	class LoginFailureHandler implements Runnable {

		@Override
		public void run() {
			UserBean userBean = new UserBean();//JSON解析器
			FnuoConn conn = new FnuoConn();//链接服务器
			// user is reset before the request and replaced below by the parsed reply, so during
			// the request it holds an empty model.
			user = new UserModel();
			HttpConn http = new HttpConn();//HTTP POST发送器
			String userName = "",passWord = "";
			// Mode 0 sends the saved account; mode 1 sends the login form's boxes. With mode 0 and
			// nothing saved, both values are empty strings.
			if(loginFistType==0){
		    	userName=share.getString(database.returnUsername(),"");
				passWord=share.getString(database.returnPwd(),"");
		      }else{
		    	userName = editUserName.getText().toString();
				passWord = editPwd.getText().toString();
		      }
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			BasicNameValuePair key = new BasicNameValuePair("key", conn.returnKey());
			BasicNameValuePair type = new BasicNameValuePair("type", "user");
			BasicNameValuePair username = new BasicNameValuePair("username", userName);
			BasicNameValuePair pwd = new BasicNameValuePair("pwd", passWord);
			list.add(pwd);
			list.add(key);
			list.add(type);
			list.add(username);
			String data = http.dopost(conn.returnURL(), list);
			Message loginMsg = new Message();
			if (data != null && !data.equals("")) {
				user = userBean.userdate(data);// 解析器解析
				if (user == null) {// 错误
					loginMsg.what = 404;
				} else if (user.getPoint_out().equals("errorToJson")) {
					loginMsg.what = 900;// 无网络连接错误	
				} else if(user.getPoint_out().equals("errorJson")){
					loginMsg.what = 901;// 连接异常
				} else{
					loginMsg.what = 1;// 正常
					loginMsg.obj = user;
					// Set only on code 1; loginSuccess writes them to preferences, so a reply with
					// a flag other than "1" leaves the saved account unchanged.
					loginName = userName;//用于判断是否登录过
					loginPwd = passWord;
				} 
			} else {
				loginMsg.what = 404;// 404错误
			}
			loginHandler.sendMessage(loginMsg);// 发送消息
		}
		 
	}


	@SuppressLint("HandlerLeak") 
	Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message loginMsg) {
			proDialog.dismiss();// 关闭turning的提示框
			boolean loginType = false;
			switch (loginMsg.what) {
			case 1://正常
				loginType = true;
				break;
			case 404:// 404错误
				errorHttp();
				break;
			case 900:// 网络错误
				errorConn();
				break;
			case 901:// 网络错误
				errorConn();
				break;
			default:
				error();
				break;
			}
			if(loginType){
				user = (UserModel) loginMsg.obj;
				if(user.getFlag().equals("1")){
					loginSuccess();
				}else{
					loginError();
				}
				
			}
		}
		 
	};

	/**
	 * Switches to the signed-in layout and saves the credentials. findUC must run before lisUC
	 * because lisUC binds the views findUC looks up, and findUC reads user, so user must already
	 * hold the parsed profile.
	 */
	protected void loginSuccess() {
		setContentView(R.layout.activity_ucenter);
		share.edit().putString(database.returnUsername(), loginName).commit();
		share.edit().putString(database.returnPwd(), loginPwd).commit();
		findUC();
		lisUC();
	}
	
	/**
	 * Registration request built from unameVel, pwd1Vel and nickVel. Codes: 1 when the JSON flag
	 * is "1", 0 when it parsed with another flag, 2 when the reply is null or the JSON or flag
	 * cannot be read. For example, {"flag":"0"} gives 0 (name rejected) and a null reply gives 2
	 * (connection error).
	 */
	class registerFailureHandler implements Runnable {

		@Override
		public void run() {
			FnuoConn conn = new FnuoConn();//链接服务器
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			BasicNameValuePair key = new BasicNameValuePair("key", conn.returnKey());
			BasicNameValuePair type = new BasicNameValuePair("type", "register");
			BasicNameValuePair username = new BasicNameValuePair("username", unameVel);
			BasicNameValuePair pwd = new BasicNameValuePair("pwd", pwd1Vel);
			BasicNameValuePair nickname = new BasicNameValuePair("nickname", nickVel);
			list.add(nickname);
			list.add(type);
			list.add(username);
			list.add(pwd);
			list.add(key);
			HttpConn http = new HttpConn();//HTTP POST发送器
			String data = http.dopost(conn.returnURL(), list);
			Message registerMsg = new Message();
			// The defaults let a null reply or a parse failure (parsed stays false) be told apart
			// from a refusal by the server (parsed true, flag not "1").
			String flag = "0";
			boolean parsed = false;
			if (data != null) {	
				JSONObject jObj;
				try {
					jObj = new JSONObject(data);
					flag = jObj.getString("flag");	
					parsed = true;
				} catch (JSONException e) {
				}
			}
			if (parsed) { 
				if(flag.equals("1")){
					registerMsg.what = 1;
				}else{
					registerMsg.what = 0;
				}
			} else {
				registerMsg.what = 2;
			}
			registerHandler.sendMessage(registerMsg);// 发送消息
		}
		 
	}
	@SuppressLint("HandlerLeak") 
	Handler updateUserHandler = new Handler() {
		@Override
		public void handleMessage(Message loginMsg) {
			
			proDialog.dismiss();
			switch (loginMsg.what) {
			case 0://失败
				Toast.makeText(UCenterActivity.this, getText(R.string.up_error), Toast.LENGTH_SHORT).show();
				break;
			case 1://正常
				Toast.makeText(UCenterActivity.this, getText(R.string.up_success), Toast.LENGTH_SHORT).show();
				advertisement.setInAnimation(inAnim);
				advertisement.setOutAnimation(outAnim);
				advertisement.setDisplayedChild(0);
				findUC();
				lisUC();
				break;
			default://默认出错
				error();
			break;
			}
		}
		 
	};
	/**
	 * Sends every profile box with the saved username. Success needs a reply that is not an
	 * UserBean error marker and that has flag "1"; then user becomes the returned model. On
	 * failure user keeps the empty model set at the start.
	 */
	class updateUser implements Runnable {

		@Override
		public void run() {
			UserBean userBean = new UserBean();//JSON解析器
			FnuoConn conn = new FnuoConn();//链接服务器
			user = new UserModel();
			HttpConn http = new HttpConn();//HTTP POST发送器
			String userName = share.getString(database.returnUsername(),"");
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			BasicNameValuePair key = new BasicNameValuePair("key", conn.returnKey());
			BasicNameValuePair type = new BasicNameValuePair("type", "updateuser");
			BasicNameValuePair username = new BasicNameValuePair("username", userName);
			BasicNameValuePair nickname = new BasicNameValuePair("nickname", edt_nickname.getText().toString());
			BasicNameValuePair sign = new BasicNameValuePair("sign", edt_sign.getText().toString());
			BasicNameValuePair email = new BasicNameValuePair("email", edt_email.getText().toString());
			BasicNameValuePair phone = new BasicNameValuePair("phone", edt_phone.getText().toString());
			BasicNameValuePair qq = new BasicNameValuePair("qq", edt_qq.getText().toString());
			BasicNameValuePair name = new BasicNameValuePair("name", edt_name.getText().toString());
			list.add(key);
			list.add(type);
			list.add(username);
			list.add(nickname);
			list.add(sign);
			list.add(email);
			list.add(phone);
			list.add(qq);
			list.add(name);
			String data = http.dopost(conn.returnURL(), list);
			Message msg = new Message();
			if(data!=null){
				UserModel userimg = userBean.userdate(data);				
				if (!userimg.getPoint_out().equals("errorToJson")&&!userimg.getPoint_out().equals("errorJson")) {
					if(userimg.getFlag().equals("1")){
						msg.obj = userimg;
						msg.what = 1;
						user = userimg;
					}else{
						msg.what = 0;
					}
				} else {
					msg.what = 0;
					
				}
			}else{
				msg.what = 0;
				
			}
			updateUserHandler.sendMessage(msg);//发送消息
		}
		 
	}
	@SuppressLint("HandlerLeak") 
	Handler registerHandler = new Handler() {  
        @Override  
        public void handleMessage(Message registerMsg) {  
            proDialog.dismiss();
 
            if (registerMsg.what == 2) {
	                errorConn();
            } else if(registerMsg.what==1){//注册成功的话直接登录
            	// Mode 0 makes LoginFailureHandler read the account from preferences, which is why
            	// the two writes below must finish before its thread starts.
            	loginFistType=0;
            	
            	share.edit().putString(database.returnUsername(),unameVel).commit();
    			share.edit().putString(database.returnPwd(), pwd1Vel).commit();
	        	 proDialog = ProgressDialog.show(UCenterActivity.this, getText(R.string.register_9),getText(R.string.register_10), true, true);
	             Thread loginThread = new Thread(new LoginFailureHandler());
	             loginThread.start();
	        }else{
	        	regUserName.setText("");
               	regUserName.setFocusable(true); 
                regUserName.setFocusableInTouchMode(true);
                regUserName.requestFocus();
	        	Toast.makeText(UCenterActivity.this, getText(R.string.register_8), Toast.LENGTH_SHORT).show();
	        }
           
        }};
    /**
     * Update check: sends the app versionName from getVersion. Codes: 404 for a null or empty
     * reply or a null model, 900 "errorToJson", 901 "errorJson", 0 "noUpdate", otherwise 1 with
     * the UpdateModel carrying url, version and content.
     */
    class UpdateFailureHandler implements Runnable {
    	@Override
		public void run() {
			FnuoConn conn = new FnuoConn();//链接服务器		
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			BasicNameValuePair key = new BasicNameValuePair("key", conn.returnKey());
			BasicNameValuePair type = new BasicNameValuePair("type", "update");
			BasicNameValuePair version = new BasicNameValuePair("version", getVersion());
			list.add(key);
			list.add(type);
			list.add(version);
			HttpConn http = new HttpConn();//HTTP POST发送器
			String data = http.dopost(conn.returnURL(), list);
			Message updateMsg = new Message();
			if(data!=null&&!data.equals("")){
				UpdateBean update = new UpdateBean();
				UpdateModel result = update.update(data);
				if(result!=null){
					if(result.getPoint_out().equals("errorToJson")){//网络错误
						updateMsg.what=900;
					}else if(result.getPoint_out().equals("errorJson")){//连接异常
						updateMsg.what=901;
					}else if(result.getPoint_out().equals("noUpdate")){//不用更新
						updateMsg.what=0;
					}else{
						updateMsg.what=1;//要更新
						updateMsg.obj = result;
					}
				}else{
					updateMsg.what=404;
				}
			}else{
				updateMsg.what=404;
			}
			updateHandler.sendMessage(updateMsg);
		}
    }
    @SuppressLint("HandlerLeak") 
    Handler updateHandler = new Handler() {  
		      @Override  
		      public void handleMessage(Message updateMsg) {  
		    	 UpdateModel upObj = (UpdateModel) updateMsg.obj;
		         switch (updateMsg.what) {  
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
		             case 0:
		            	 upProDialog.dismiss();
		            	 upDialog2();
		            	 break;
		             case 1:
		            	 Uri uri = Uri.parse(upObj.getUrl());
		            	 upProDialog.dismiss();
		                 upDialog(uri,upObj.getVersion(),upObj.getContent());
						 break;
		             default:
		            	 error();
		         } 
		      } 
     };
	
	/**
	 * Shows the login layout first so the title and banner exist while the startup login runs,
	 * then applies the theme and starts LoginFailureHandler with loginFistType still 0. The login
	 * form's listeners are not bound here; loginError binds them through findLogin and lisLogin if
	 * the login fails.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		    setContentView(R.layout.activity_ucenter_login);
		    title = (TextView) findViewById(R.id.login_title);		
		    share = getSharedPreferences(database.returnTag(), MODE_PRIVATE);	
		    // A missing theme key defaults to "1"; a value outside "1" to "4" keeps the layout's
		    // own title background and banner.
		    String head = share.getString(database.returnTheme(),"1");
		    if(head.equals("1")){
	        	  title.setBackgroundResource(R.drawable.head);
	        }else if(head.equals("2")){
	        	  title.setBackgroundResource(R.drawable.head2);
	        }else if(head.equals("3")){
	        	  title.setBackgroundResource(R.drawable.head3);
	        }else if(head.equals("4")){
	        	  title.setBackgroundResource(R.drawable.head4);
	        }
		    banner = (ImageView) findViewById(R.id.login_user_banner);
		    if(head.equals("1")){
		        	banner.setImageResource(R.drawable.relation_banner);
		    }else if(head.equals("2")){
		        	banner.setImageResource(R.drawable.relation_banner2);
		    }else if(head.equals("3")){
		        	banner.setImageResource(R.drawable.relation_banner3);
		    }else if(head.equals("4")){
		        	banner.setImageResource(R.drawable.relation_banner4);
		    }
		    proDialog = ProgressDialog.show(UCenterActivity.this, getText(R.string.dialog_login),getText(R.string.dialog_connecting), true, true);
		    // mContext must be set before any loginError path calls refreshView or
		    // initBtnLogoutSina.
		    mContext = this;
		    Thread loginThread = new Thread(new LoginFailureHandler());
	        loginThread.start(); 		
	    
	}
	/*==========login===========*/
	
	
	/*sina更新view*/
	private void refreshView() {
		/** 检测授权是否有效 **/
		String sinaToken = PreferenceUtil.getInstance(mContext).getString("SINA_ACCESS_TOKEN", "");
		// refreshView reads the stored Weibo token; an empty token ends the check with only this
		// log and the next line's log.
		LOG.cstdr("refreshUserView", "sinaToken = " + sinaToken);
		if(TextUtils.isEmpty(sinaToken)) {
			LOG.cstdr("新浪微博授权情况" , "未授权");
		} else {
			// SinaWeiboUtil validates the stored token and reports through init; only a valid
			// token leads to the Weibo login request.
			SinaWeiboUtil.getInstance(mContext).initSinaWeibo(new WeiboListener(){
				@Override
				public void init(boolean isValid) {
					LOG.cstdr("sina~~~~~~~~~~~~isValid = ", isValid + "");
					// 看accessToken 是否过期 根据init的核心校验算法判断
					if(isValid) {
						// Of the stored Weibo values only uid, user name and token are kept; the
						// expiry time and remindIn are only logged.
						String token = PreferenceUtil.getInstance(mContext).getString("SINA_ACCESS_TOKEN", "");
						long expiresTime = PreferenceUtil.getInstance(mContext).getLong("SINA_EXPIRES_TIME", 0);
						String uid  = PreferenceUtil.getInstance(mContext).getString("SINA_UID", "");
						String userName = PreferenceUtil.getInstance(mContext).getString("SINA_USER_NAME", "");
						String remindIn = PreferenceUtil.getInstance(mContext).getString("SINA_REMIND_IN", "");
						LOG.cstdr("授权情况", "access_token 仍在有效期内,无需再次登录: \n" +
								"access_token:" + token + "\n" +
								"expiresTime：" + expiresTime + "\n" +
								"uid:" + uid + "\n" +
								"userName:" + userName + "\n" +
								"remindIn:" + remindIn);
						 //用户模型和登录赋值
						sina_Uid = uid;
						// The sina fields are set before the thread starts, because
						// LoginFailureHandler2 reads them when it runs.
						sina_UserName = userName;
						sina_Token = token;
						// The toast goes through the static Handler, so it runs on the Looper that
						// getHandler first bound to.
						getHandler().post(new Runnable() {
							
							@Override
							public void run() {
								Util.showToast(mContext, "新浪微博已授权");	
								
							}
						});
						// This replaces proDialog with a new dialog; loginHandler dismisses it
						// when LoginFailureHandler2 posts its code.
						proDialog = ProgressDialog.show(UCenterActivity.this, getText(R.string.dialog_login),getText(R.string.dialog_connecting), true, true);				
						Thread sinaLoginThread = new Thread(new LoginFailureHandler2());
						sinaLoginThread.start();
						
					} else {
						// accessToken 已过期，需要重新授权
						
						getHandler().post(new Runnable() {
							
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

	
	
	/**
	 * Binds the login screen's Weibo button. With a network, as Util.checkNet reports, a click
	 * starts SinaWeiboUtil.auth; when auth calls onResult, refreshView is posted so the token
	 * check and Weibo login follow. Without a network the click does nothing.
	 */
	private void initBtnLogoutSina() {
		mBtnLogoutSina = (TextView) this.findViewById(R.id.login_btn_weibo);
		mBtnLogoutSina.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.checkNet(mContext)) {
					SinaWeiboUtil.getInstance(mContext).auth(new WeiboListener(){
						@Override
						public void onResult() {
							getHandler().post(new Runnable() {
								
								@Override
								public void run() {
									// 刷新UI
									refreshView();
								}
							});
							
						}
					});
					
				}
				
			}
		});
	}
	
	/**
	 * Static and created on first use: the first getHandler call builds a Handler on the calling
	 * thread's Looper, and later calls return that same Handler.
	 */
	private static Handler mHandler;
	public static Handler getHandler(){
		if(mHandler == null) {
			mHandler = new Handler();
		}
		return mHandler;
	}
	
	/**
	 * Callback with empty defaults; callers override init for the token check or onResult for auth
	 * and logout completion.
	 */
	public class WeiboListener {

		public void init(boolean isValid) {
		}

		public void onResult() {
		}
	}
	
	
	/**
	 * This and the next four lifecycle overrides only call super and log.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "============onResume==================");
	}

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
	
	/**
	 * Weibo login: posts type "sinaLogin" with the uid, token and nick captured by refreshView. It
	 * uses the same codes and loginHandler as LoginFailureHandler, so a reply with flag "1" goes
	 * through loginSuccess. The saved username becomes "sina" plus the uid; for example, uid 123
	 * is saved as "sina123", with the token as the password.
	 */
	class LoginFailureHandler2 implements Runnable {

		@Override
		public void run() {
			UserBean userBean = new UserBean();// JSON解析器
			FnuoConn conn = new FnuoConn();// 链接服务器
			user = new UserModel();
			HttpConn http = new HttpConn();// HTTP POST发送器
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			BasicNameValuePair key = new BasicNameValuePair("key",
					conn.returnKey());
			BasicNameValuePair type = new BasicNameValuePair("type", "sinaLogin");
			BasicNameValuePair accesstoken = new BasicNameValuePair(
					"accesstoken", sina_Token);
			BasicNameValuePair uid = new BasicNameValuePair("uid", sina_Uid);
			BasicNameValuePair nick = new BasicNameValuePair("nick",
					sina_UserName);
			list.add(uid);
			list.add(key);
			list.add(type);
			list.add(accesstoken);
			list.add(nick);
			String data = http.dopost(conn.returnURL(), list);
			Message loginMsg = new Message();
			if (data != null && !data.equals("")) {
				user = userBean.userdate(data);// 解析器解析
				if (user == null) {// 错误
					loginMsg.what = 404;
				} else if (user.getPoint_out().equals("errorToJson")) {
					loginMsg.what = 900;// 无网络连接错误
				} else if (user.getPoint_out().equals("errorJson")) {
					loginMsg.what = 901;// 连接异常
				} else {
					loginMsg.what = 1;// 正常
					loginMsg.obj = user;
					loginName = "sina"+sina_Uid;// 用于判断是否登录过
					loginPwd = sina_Token;
				}
			} else {
				loginMsg.what = 404;// 404错误
			}
			loginHandler.sendMessage(loginMsg);// 发送消息
		}

	}

	/**
	 * Must follow setContentView(activity_ucenter_login). It loads the fade animations, looks up
	 * the login and registration views, prefills the saved username, reapplies the theme and
	 * starts an avatar lookup for that username. lisLogin needs every view found here.
	 */
	protected void findLogin() {
		   inAnim = AnimationUtils.loadAnimation(this, R.anim.in_uc_alpha);
		   outAnim = AnimationUtils.loadAnimation(this,R.anim.out_uc_alpha);	   
		   
		   initBtnLogoutSina();
		   regUserName = (EditText) findViewById(R.id.register_edt_username);
		   regPwd1 = (EditText) findViewById(R.id.register_edt_pwd);
		   regPwd2 = (EditText) findViewById(R.id.register_edt_pwd2);
		   regnick = (EditText) findViewById(R.id.register_edt_nickname);
		   regxieyi = (TextView) findViewById(R.id.btn_xieyi_txt);
		   agree = (CheckBox) findViewById(R.id.btn_btn_xieyi);
		   userImage = (CircularImage) findViewById(R.id.login_img_user);
		   nickName = (TextView) findViewById(R.id.login_txt);
		  
		   loginGo = (Button) findViewById(R.id.btn_login_go);
		   regGo = (TextView) findViewById(R.id.login_btn_register);
		   editUserName = (EditText) findViewById(R.id.login_edt_username);
		   editPwd = (EditText) findViewById(R.id.login_edt_pwd);
		    String userName = share.getString(database.returnUsername(), "");
		    editUserName.setText(userName);
		    //banner
		    title = (TextView) findViewById(R.id.login_title);		
		    // Reopens the same preferences file that onCreate opened.
		    share = getSharedPreferences(database.returnTag(), MODE_PRIVATE);	
		    String head = share.getString(database.returnTheme(),"1");
		    if(head.equals("1")){
	        	  title.setBackgroundResource(R.drawable.head);
	        }else if(head.equals("2")){
	        	  title.setBackgroundResource(R.drawable.head2);
	        }else if(head.equals("3")){
	        	  title.setBackgroundResource(R.drawable.head3);
	        }else if(head.equals("4")){
	        	  title.setBackgroundResource(R.drawable.head4);
	        }
		    banner = (ImageView) findViewById(R.id.login_user_banner);
		    if(head.equals("1")){
		        	banner.setImageResource(R.drawable.relation_banner);
		    }else if(head.equals("2")){
		        	banner.setImageResource(R.drawable.relation_banner2);
		    }else if(head.equals("3")){
		        	banner.setImageResource(R.drawable.relation_banner3);
		    }else if(head.equals("4")){
		        	banner.setImageResource(R.drawable.relation_banner4);
		    }
		    //头像更新
		    Thread imgGetHandler = new Thread(new imgGetHandler());
			// The local Thread variable reuses the class name; the lookup uses the username just
			// placed in editUserName.
			imgGetHandler.start(); 
		    //注册页按钮
		    reg_back = (Button) findViewById(R.id.btn_register_back);
		    reg_go = (Button) findViewById(R.id.btn_register_go);
		    register = (ViewFlipper) findViewById(R.id.uc_login_flipper);
	}


	/**
	 * Binds listeners to the views findLogin found, so it must run after findLogin.
	 */
	protected void lisLogin() {
		regUserName.setOnFocusChangeListener(bg);
	    regPwd1.setOnFocusChangeListener(bg);
	    regPwd2.setOnFocusChangeListener(bg);
	    regnick.setOnFocusChangeListener(bg);
		loginGo.setOnClickListener(lgoinListener);
		regGo.setOnClickListener(regListener);
		reg_go.setOnClickListener(regGoListener);
	    reg_back.setOnClickListener(regBackListener);
		
	    editUserName.setOnFocusChangeListener(new OnFocusChangeListener() {
	        @Override  
	        public void onFocusChange(View v, boolean hasFocus) {  
	          if (hasFocus) {  
	            v.setBackgroundResource(R.drawable.login_bk_on);
	          } else {
	        	v.setBackgroundResource(R.drawable.login_bk_off);
	        	// Leaving the username box starts a new avatar lookup, so the header follows
	        	// whatever account name was typed.
	        	Thread imgGetHandler = new Thread(new imgGetHandler());
	        	imgGetHandler.start(); 
	          }  
	        }  
	      });
	    editPwd.setOnFocusChangeListener(new OnFocusChangeListener() {
	        @Override  
	        public void onFocusChange(View v, boolean hasFocus) {  
	          if (hasFocus) {  
	            v.setBackgroundResource(R.drawable.login_pwd_on);
	          } else {  
	        	v.setBackgroundResource(R.drawable.login_pwd_off);
	          }  
	        }  
	      });

	}

	/**
	 * Handles both a refused startup auto-login and a failed form login by rebuilding the login
	 * layout. The new form is refilled with the saved username, not the one just typed. The toast
	 * appears only in form mode, and refreshView then tries a Weibo login if a token is stored.
	 */
	protected void loginError() {
		setContentView(R.layout.activity_ucenter_login);
		findLogin();
		lisLogin();
		if(loginFistType==1){
			Toast.makeText(UCenterActivity.this, getText(R.string.login_error), Toast.LENGTH_SHORT).show();
		}
		refreshView();
	}
	
	/**
	 * Mode 1 is set before the thread starts so LoginFailureHandler reads the login form's boxes.
	 */
	private OnClickListener lgoinListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			proDialog = ProgressDialog.show(UCenterActivity.this, getText(R.string.dialog_login),getText(R.string.dialog_connecting), true, true);
			 loginFistType = 1;
             Thread loginThread = new Thread(new LoginFailureHandler());
             loginThread.start();
		}

	};
	
	/**
	 * Shows the registration form (child 1) and changes the title.
	 */
	private OnClickListener regListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			title.setText(getText(R.string.title_register));
			register.setInAnimation(inAnim);
			register.setOutAnimation(outAnim);
			register.setDisplayedChild(1);
		}

	};
	/**
	 * Returns to the login form (child 0) and restores the title.
	 */
	private OnClickListener regBackListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			title.setText(getText(R.string.title_login));
			register.setInAnimation(inAnim);
			register.setOutAnimation(outAnim);
			register.setDisplayedChild(0);
		}

	};

	/**
	 * Shared focus listener for the four registration boxes; it swaps their backgrounds on focus
	 * change.
	 */
	private OnFocusChangeListener bg = new OnFocusChangeListener(){
        @Override  
        public void onFocusChange(View v, boolean hasFocus) {  
          if (hasFocus) {  
            v.setBackgroundResource(R.drawable.edt_bg_on);
          } else {  
            v.setBackgroundResource(R.drawable.edt_bg_off);
          }  
        }  
      };
    
    



	/**
	 * Validates the registration form in order and stops at the first failure. The pattern allows
	 * only letters, digits and underscores and rejects a leading or trailing underscore. For
	 * example, "_abc" and "ab-c" get the reg_hefa toast, and "abc" passes the pattern but fails
	 * the length check. Then come: empty password, password under 6, mismatch, empty nickname,
	 * unchecked agreement.
	 */
	private OnClickListener regGoListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String regEx="^(?!_)(?!.*?_$)[a-zA-Z0-9_]+$";     
            Pattern pattern = Pattern.compile(regEx);    
            Matcher matcher=pattern.matcher(regUserName.getText().toString());
			// The pattern's + already rejects an empty name, so an empty box also gets the
			// reg_hefa toast.
			if(regUserName.getText().toString()!=null&&!"".equals(regUserName.getText().toString())&&matcher.matches()){
				unameVel=regUserName.getText().toString();
				pwd1Vel=regPwd1.getText().toString();
				pwd2Vel=regPwd2.getText().toString();
				nickVel=regnick.getText().toString();
				if(unameVel.length()<4){
					Toast.makeText(UCenterActivity.this, getText(R.string.register_1), Toast.LENGTH_SHORT).show();
				}else if(pwd1Vel.equals("")){//空
					Toast.makeText(UCenterActivity.this, getText(R.string.register_2), Toast.LENGTH_SHORT).show();
				}else if(pwd1Vel.length()<6){//6
					Toast.makeText(UCenterActivity.this, getText(R.string.register_3), Toast.LENGTH_SHORT).show();
				}else if(!pwd1Vel.equals(pwd2Vel)){//不一致
					Toast.makeText(UCenterActivity.this, getText(R.string.register_4), Toast.LENGTH_SHORT).show();
				}else if(nickVel.equals("")){//空
					Toast.makeText(UCenterActivity.this, getText(R.string.register_5), Toast.LENGTH_SHORT).show();
				}else if(!agree.isChecked()){//未同意协议
					Toast.makeText(UCenterActivity.this, getText(R.string.register_6)+getString(R.string.register_xieyi)+"!", Toast.LENGTH_SHORT).show();
				}
				else{//注册
					
					// The captured fields above are what registerFailureHandler sends; the dialog
					// is dismissed by registerHandler.
					proDialog = ProgressDialog.show(UCenterActivity.this, getText(R.string.register_7),getText(R.string.dialog_connecting), true, true);
					Thread registerThread = new Thread(new registerFailureHandler());
					registerThread.start();
				}
			}else{
				Toast.makeText(UCenterActivity.this, getText(R.string.reg_hefa), Toast.LENGTH_SHORT).show();
			}			
		}

	};
	/**
	 * Must follow setContentView(activity_ucenter) and needs user holding the parsed profile.
	 * Profile fields that are empty, or hold the literal text "null", get a hint instead of text.
	 */
	protected void findUC() {
		edt_nickname = (EditText) findViewById(R.id.up_edt_nickname);
		edt_sign = (EditText) findViewById(R.id.up_edt_sign);
		edt_name = (EditText) findViewById(R.id.up_edt_name);
		edt_email = (EditText) findViewById(R.id.up_edt_email);
		edt_phone = (EditText) findViewById(R.id.up_edt_phone);
		edt_qq = (EditText) findViewById(R.id.up_edt_qq);
		edt_nickname.setText(user.getNickname());
	    //head
		title = (TextView) findViewById(R.id.ucenter_title);
	    String head = share.getString(database.returnTheme(),"1");
	    if(head.equals("1")){
        	  title.setBackgroundResource(R.drawable.head);
        }else if(head.equals("2")){
        	  title.setBackgroundResource(R.drawable.head2);
        }else if(head.equals("3")){
        	  title.setBackgroundResource(R.drawable.head3);
        }else if(head.equals("4")){
        	  title.setBackgroundResource(R.drawable.head4);
        }
	    banner = (ImageView) findViewById(R.id.uc_user_banner);
	    if(head.equals("1")){
	        	banner.setImageResource(R.drawable.relation_banner);
	    }else if(head.equals("2")){
	        	banner.setImageResource(R.drawable.relation_banner2);
	    }else if(head.equals("3")){
	        	banner.setImageResource(R.drawable.relation_banner3);
	    }else if(head.equals("4")){
	        	banner.setImageResource(R.drawable.relation_banner4);
	    }
	    inAnim = AnimationUtils.loadAnimation(this, R.anim.in_uc_alpha);
		outAnim = AnimationUtils.loadAnimation(this,R.anim.out_uc_alpha);
		//显示
		if(!user.getSign().equals("null")&&!user.getSign().equals("")){//显示签名
			edt_sign.setText(user.getSign());
		}else{
			edt_sign.setHint(R.string.up_sign_null);
		}
		if(!user.getName().equals("null")&&!user.getName().equals("")){//显示姓名
			edt_name.setText(user.getName());
		}else{
			edt_name.setHint(R.string.up_name_null);
		}
		if(!user.getEmail().equals("null")&&!user.getEmail().equals("")){//显示邮箱
			edt_email.setText(user.getEmail());
		}else{
			edt_email.setHint(R.string.up_email_null);
		}
		if(!user.getPhone().equals("null")&&!user.getPhone().equals("")){//显示电话
			edt_phone.setText(user.getPhone());
		}else{
			edt_phone.setHint(R.string.up_phone_null);
		}
		if(!user.getQq().equals("null")&&!user.getQq().equals("")){//显示QQ
			edt_qq.setText(user.getQq());
		}else{
			edt_qq.setHint(R.string.up_qq_null);
		}
	    edt_old_pwd = (EditText) findViewById(R.id.up_edt_pwd_old);
	    edt_new1_pwd = (EditText) findViewById(R.id.up_edt_pwd_new1);
	    edt_new2_pwd = (EditText) findViewById(R.id.up_edt_pwd_new2);
	    img_03 = (ImageButton) findViewById(R.id.img_03);
	    advertisement = (ViewFlipper) findViewById(R.id.uc_advertisement);
	    sign = (TextView) findViewById(R.id.ucenter_sign);
	    userImage = (CircularImage) findViewById(R.id.ucenter_img_user);
	    other = (TextView) findViewById(R.id.ucenter_other);
	    other2 = (TextView) findViewById(R.id.ucenter_other2);
	    uc_001 = (ImageButton) findViewById(R.id.uc_001);
	    uc_002 = (ImageButton) findViewById(R.id.uc_002);
	    uc_003 = (ImageButton) findViewById(R.id.uc_003);
	    uc_004 = (ImageButton) findViewById(R.id.uc_004);
	    uc_005 = (ImageButton) findViewById(R.id.uc_005);
	    uc_006 = (ImageButton) findViewById(R.id.uc_006);
	    up_back = (Button) findViewById(R.id.btn_return);
	    head_1 = (ImageView) findViewById(R.id.head_1);
	    head_2 = (ImageView) findViewById(R.id.head_2);
	    head_3 = (ImageView) findViewById(R.id.head_3);
	    head_4 = (ImageView) findViewById(R.id.head_4);
	    up_pwd_back = (Button) findViewById(R.id.btn_pwd_return);
	    btn_head_return = (Button) findViewById(R.id.btn_head_return);
	    up_go = (Button) findViewById(R.id.btn_go);
	    up_pwd_go = (Button) findViewById(R.id.btn_pwd_go);
	    //文字
	    title.setText(user.getNickname());
	    // Starts a fresh avatar download each time findUC runs, including after a profile update.
	    asyncTask = new ImageDownAsyncTask(user.getHead_img(),userImage,null);
		asyncTask.execute();
	    if(user.getSign()!=null&&!user.getSign().equals("null")&&!user.getSign().equals("")){
	    	sign.setText(user.getSign());
	    }else{
	    	sign.setText(getText(R.string.uc_sing_null));
	    }
	    title.setText(user.getNickname());
	    // Points that are null, empty or the text "null" are shown as 0; any other value is shown
	    // unchanged.
	    String integral = user.getIntegral();
	    if(integral==null){
	    	integral = "0";
	    }else if(integral.equals("")||integral.equals("null")){
	    	integral = "0";
	    }
	    other.setText(user.getLevel());
	    other2.setText("积分："+integral);
	}
	
	/**
	 * img_03 and the three return buttons all share retrunListener, which goes back to the
	 * overview.
	 */
	protected void lisUC() {
		img_03.setOnClickListener(retrunListener);
		uc_001.setOnClickListener(outListener);
		head_1.setOnClickListener(head1Listener);
		head_2.setOnClickListener(head2Listener);
		head_3.setOnClickListener(head3Listener);
		head_4.setOnClickListener(head4Listener);
		uc_002.setOnClickListener(upDateListener);
		uc_003.setOnClickListener(themeListener);
		uc_004.setOnClickListener(upImgListener);
		uc_005.setOnClickListener(upListener);
		uc_006.setOnClickListener(upPwdListener);
		up_back.setOnClickListener(retrunListener);
		btn_head_return.setOnClickListener(retrunListener);
		up_go.setOnClickListener(upGoListener);
		up_pwd_back.setOnClickListener(retrunListener);
		up_pwd_go.setOnClickListener(upPwdGoListener);
	}
	/**
	 * Checks in order: old password empty, new password empty, the two new boxes differ, new
	 * password shorter than 6. For example, "abc" typed twice passes the match check and then
	 * fails the length check. The old password's length is not checked.
	 */
	private OnClickListener upPwdGoListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if(edt_old_pwd.getText().toString().equals("")){
				Toast.makeText(UCenterActivity.this, getText(R.string.pwd_old_null), Toast.LENGTH_SHORT).show();
			}else if(edt_new1_pwd.getText().toString().equals("")){
				Toast.makeText(UCenterActivity.this, getText(R.string.pwd_new_null), Toast.LENGTH_SHORT).show();
			}
			else if(!edt_new1_pwd.getText().toString().equals(edt_new2_pwd.getText().toString())){
				Toast.makeText(UCenterActivity.this, getText(R.string.pwd_new_error), Toast.LENGTH_SHORT).show();
			}
			else if(edt_new1_pwd.getText().toString().length()<6){
				Toast.makeText(UCenterActivity.this, getText(R.string.pwd_new_error_num), Toast.LENGTH_SHORT).show();
			}
			else{
				proDialog = ProgressDialog.show(UCenterActivity.this, getText(R.string.dialog_going),getText(R.string.dialog_connecting), true, true);
				Thread upPwdThread = new Thread(new upPwdHandler());
				upPwdThread.start();
			}
		}

	};

	/**
	 * Only the nickname is required; the other profile boxes are sent even when empty.
	 */
	private OnClickListener upGoListener = new OnClickListener() {

		@Override
		public void onClick(View v) {	
				 if(edt_nickname.getText().toString().equals("")||edt_nickname.getText()==null){
					 Toast.makeText(UCenterActivity.this, getText(R.string.up_null_nick), Toast.LENGTH_SHORT).show();
			      }else{
			    	 proDialog = ProgressDialog.show(UCenterActivity.this, getText(R.string.dialog_going),getText(R.string.dialog_connecting), true, true);
			    	 Thread upDataUser = new Thread(new updateUser());
			    	 upDataUser.start();
			      }		
		}

	};
	
	/**
	 * Saves theme "1" and relaunches MainTabUCActivity with maintype "ucenter", then finishes this
	 * screen; the next onCreate and findUC read the new theme. Unlike the other three, it shows a
	 * dialog and dismisses it in the same click.
	 */
	private OnClickListener head1Listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			proDialog = ProgressDialog.show(UCenterActivity.this, getText(R.string.point_out),getText(R.string.doing), true, true);
			share.edit().putString(database.returnTheme(), "1").commit();
			Intent shopping = new Intent();
			shopping.setClass(UCenterActivity.this, MainTabUCActivity.class);
			shopping.putExtra("maintype", "ucenter");
            startActivity(shopping);
            proDialog.dismiss();
			finish();		
			onDestroy();
		}

	};
	

	/**
	 * Same relaunch as head1Listener with theme "2" and no progress dialog.
	 */
	private OnClickListener head2Listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			share.edit().putString(database.returnTheme(), "2").commit();
			Intent shopping = new Intent();
			shopping.setClass(UCenterActivity.this, MainTabUCActivity.class);
			shopping.putExtra("maintype", "ucenter");
            startActivity(shopping);
			finish();		
			onDestroy();
		}

	};
	

	
	/**
	 * Same as head2Listener with theme "3".
	 */
	private OnClickListener head3Listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			share.edit().putString(database.returnTheme(), "3").commit();
			Intent shopping = new Intent();
			shopping.setClass(UCenterActivity.this, MainTabUCActivity.class);
			shopping.putExtra("maintype", "ucenter");
            startActivity(shopping);
			finish();		
			onDestroy();
		}

	};
	
	/**
	 * Same as head2Listener with theme "4".
	 */
	private OnClickListener head4Listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			share.edit().putString(database.returnTheme(), "4").commit();
			Intent shopping = new Intent();
			shopping.setClass(UCenterActivity.this, MainTabUCActivity.class);
			shopping.putExtra("maintype", "ucenter");
            startActivity(shopping);
			finish();		
			onDestroy();
		}

	};
	
	/**
	 * Returns the signed-in flipper to the overview.
	 */
	private OnClickListener retrunListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			advertisement.setInAnimation(inAnim);
			advertisement.setOutAnimation(outAnim);
			advertisement.setDisplayedChild(0);
		}

	};
	
	/**
	 * Asks for confirmation before logging off.
	 */
	private OnClickListener outListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			logoff();	
		}

	};
	/**
	 * Shows the theme page (child 4) and also binds the avatar-page buttons through upImgUser.
	 */
	private OnClickListener themeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			advertisement.setInAnimation(inAnim);
			advertisement.setOutAnimation(outAnim);
			advertisement.setDisplayedChild(4);
			upImgUser();
		}

	};
	/**
	 * Opens GetDingdanActivity on top of this screen.
	 */
	private OnClickListener upDateListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			 Intent intent = new Intent(UCenterActivity.this, GetDingdanActivity.class);
			 startActivity(intent);		
		}

	};
	
	/**
	 * Shows the avatar page (child 3). upImgUser binds the camera and gallery buttons and finds
	 * headImageView and txt, which onActivityResult uses after a crop.
	 */
	private OnClickListener upImgListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			advertisement.setInAnimation(inAnim);
			advertisement.setOutAnimation(outAnim);
			advertisement.setDisplayedChild(3);
			upImgUser();
		}

	};
	
	/**
	 * img_02 starts the camera and img_01 the gallery; the preview and text views found here
	 * receive the cropped image.
	 */
	protected void upImgUser() {
	    button0 = (ImageButton) findViewById(R.id.img_02);
	    button0.setOnClickListener(photoCa);
	    button1 = (ImageButton) findViewById(R.id.img_01);
	    button1.setOnClickListener(photoBd);
	    headImageView = (ImageView) findViewById(R.id.uc_newimg);
	    txt = (TextView) findViewById(R.id.upimg_txt);	    
	}
	
	/**
	 * Shows the profile edit page.
	 */
	private OnClickListener upListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			advertisement.setInAnimation(inAnim);
			advertisement.setOutAnimation(outAnim);
			advertisement.setDisplayedChild(1);
		}

	};
	
	/**
	 * Shows the password change page.
	 */
	private OnClickListener upPwdListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			advertisement.setInAnimation(inAnim);
			advertisement.setOutAnimation(outAnim);
			advertisement.setDisplayedChild(2);
		}

	};
	 //当前时间字符串
	 public static String getStringToday() {
	  // The yyyyMMddHHmmss pattern gives 14 digits with the year first, so names sort by time; two
	  // photos taken in the same second get the same name.
	  Date currentTime = new Date(); 
	  SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss"); 
	  String dateString = formatter.format(currentTime); 
	  return dateString;
	 }
	 //拍照
	 private OnClickListener photoCa = new OnClickListener(){
		    public void onClick(View v){
		        // The camera writes to the storage root plus ImageName, and the PHOTOHRAPH branch
		        // of onActivityResult rebuilds the same path.
		        ImageName = "/" + getStringToday() + ".jpg";
		        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), ImageName)));
		        startActivityForResult(intent, PHOTOHRAPH);  
		    }
		};
    private OnClickListener photoBd = new OnClickListener(){
        public void onClick(View v){
        	
            // Picks any image type from the gallery; the returned data URI is sent to the crop
            // step.
            Intent intent = new Intent(Intent.ACTION_PICK, null);  
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
			startActivityForResult(intent,PHOTOZOOM);  
        }
    };
    /**
     * Attached to headImageView after a crop, so tapping the preview starts the upload.
     */
    private OnClickListener photoSent = new OnClickListener(){
        public void onClick(View v){
        	FileUploadTask uploadTask = new FileUploadTask();
        	uploadTask.execute();//执行
        }
    };
    /**
     * Its fields are set when the task is built on the main thread. The path is storage root,
     * sdcard string, then /images/<username>.jpg, which is the same file onActivityResult writes.
     * The URL adds type=104 and the username as query parameters. totalSize is the file length at
     * construction.
     */
    class FileUploadTask extends AsyncTask<Object, Integer, String> {
		
		  private ProgressDialog dialog = null;
		  HttpURLConnection connection = null;
		  DataOutputStream outputStream = null;
		  DataInputStream inputStream = null;
		  FnuoConn conn = new FnuoConn();
		  String userName = share.getString(database.returnUsername(),"");
		  String pathToOurFile =Environment.getExternalStorageDirectory()+"/"+getText(R.string.sdcard) + "/images/"+userName+".jpg";//需要上传的图片地址
		  String urlServer = conn.returnURL()+"&type=104&userName="+userName;
		  String lineEnd = "\r\n";
		  String twoHyphens = "--";
		  String boundary = "*****";

		  int bytesRead, bytesAvailable, bufferSize;
		  byte[] buffer;
		  File uploadFile = new File(pathToOurFile);
		  long totalSize = uploadFile.length();



		  @Override
		  protected void onPreExecute() {//界面调取之前的样子
		   // Horizontal bar from 0 to 100, fed by publishProgress.
		   dialog = new ProgressDialog(UCenterActivity.this);
		   dialog.setMessage(getText(R.string.up_user_img_entering));
		   dialog.setIndeterminate(false);
		   dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		   dialog.setProgress(0);
		   dialog.show();
		  }

		  @Override
		  protected String doInBackground(Object... params) {
		   long total = 0;
		   try {
		    FileInputStream fileInputStream = new FileInputStream(new File(pathToOurFile));
		    URL url = new URL(urlServer);
		    connection = (HttpURLConnection) url.openConnection();
		    connection.setDoInput(true);
		    connection.setDoOutput(true);
		    connection.setUseCaches(false);
		    connection.setRequestMethod("POST");
		    connection.setRequestProperty("Connection", "Keep-Alive");
		    connection.setRequestProperty("Charset", "UTF-8");//设置编码
		    connection.setRequestProperty("type", "8");
		    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + this.boundary);

		    outputStream = new DataOutputStream(connection.getOutputStream());
		    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
		    outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""
		      + pathToOurFile + "\"" + lineEnd);
		    outputStream.writeBytes(lineEnd);

		    // Chunk size follows available(); once it returns 0, read with length 0 returns 0 and
		    // the loop ends.
		    bytesAvailable = fileInputStream.available();
		    bufferSize = bytesAvailable;
		    //等于上面的bytesAvailable , 限定buffer的大小
		    buffer = new byte[bufferSize];
		    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
		    while (bytesRead > 0) {
		     outputStream.write(buffer, 0, bufferSize);
		     total += bufferSize;
		     // Percent of totalSize sent so far; for example, 40000 of 80000 bytes gives 50.
		     int progress = (int) ((total*100) / totalSize);
		     publishProgress(progress);//上传进度

		     bytesAvailable = fileInputStream.available();

		     bufferSize = bytesAvailable;
		     bytesRead = fileInputStream.read(buffer, 0, bufferSize);
		    }
		    outputStream.writeBytes(lineEnd);
		    outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
		    
		    
		    // The bar shows 99 while the reply is read; onPostExecute dismisses the dialog.
		    publishProgress(99);
		    //服务器返回信息
		    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"utf-8")); 
		    StringBuffer buffer  = new StringBuffer(); 
		    String line = ""; 
		    while ((line = reader.readLine()) != null){ 
		      buffer.append(line);
		    } 
		    reader.close(); 
		    String s =  buffer.toString().trim();//trim()过滤前后空格
		    StringUtils stringUtils = new StringUtils();
			s = stringUtils.replaceBlank(s);
		    
		    
		    outputStream.flush();
		    outputStream.close();
		    fileInputStream.close();
		    connection.disconnect();
		    return s;
		   } catch(Exception e) {
		   }
		   return null;
		  }
		  @Override
		  protected void onProgressUpdate(Integer... progress) {
		   dialog.setProgress(progress[0]);
		  }

		  @Override
		  //在主线程中根据服务器返回结果更新界面
		  protected void onPostExecute(String result) {
			  try{
				  dialog.dismiss();
				    //我这里的result是服务器返回的result结果
				    System.out.println(">>>>>>" + result + "<<<");
				    StringUtils stringUtils = new StringUtils();
					String s = stringUtils.replaceBlank(result).trim();
					StringT duibi = new StringT();
					if(duibi.bijiao(s,"success")){
						s=s.substring(1);
					}else if(duibi.bijiao(s,"false")){
						s=s.substring(1);
					}
				    if(s.equals("success")){
				    	advertisement.setInAnimation(inAnim);
						advertisement.setOutAnimation(outAnim);
						advertisement.setDisplayedChild(0);
						// loginHandler rebuilds the signed-in layout through loginSuccess, which
						// reloads the avatar and profile.
						Thread loginThread = new Thread(new LoginFailureHandler());
                        loginThread.start();
				    }else if(s.equals("false")){
				    	//出错
				    	Toast.makeText(UCenterActivity.this, getText(R.string.up_user_img_entererror), Toast.LENGTH_SHORT).show();
				    }else{
				    	Toast.makeText(UCenterActivity.this, getText(R.string.up_user_img_httperror), Toast.LENGTH_SHORT).show();
				    }
			 
				  
		  
		  }catch(Exception e){
			  
		  }
		  
	}

	}
    //开始裁剪
    public void startPhotoZoom(Uri uri) {  
		// Asks for a 1:1 crop scaled to 200x200 with the bitmap returned in the "data" extra; the
		// result arrives under PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(uri, "image/*");  
		intent.putExtra("crop", "true");  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		intent.putExtra("outputX", 200);  
		intent.putExtra("outputY", 200);  
		intent.putExtra("return-data", true);  
		startActivityForResult(intent, PHOTORESOULT);		
	}
    //文件不存在创建文件夹
    public void createSDCardDir(){
	     // Runs only when storage is mounted; mkdirs also creates missing parent folders.
	     if(Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())){
	     //创建一个文件夹对象，赋值为外部存储器的目录
		 File path = new File(ALBUM_PATH+getText(R.string.sdcard)+"/images");
		 //如果不存在，那就建立这个文件夹
		 if(!path.exists()){
		 //创建文件夹
		   path.mkdirs();
		 }
	   }
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	LOG.cstdr("uc","===================onActivityResult===========requestCode = " + requestCode);
    	// Hands this request code to SinaWeiboUtil; execution continues into the photo checks
    	// below.
    	if(requestCode == 32973) {
    		SinaWeiboUtil.getInstance(mContext).authCallBack(requestCode, resultCode, data);
    		System.out.println("resultCode:" + resultCode +"----------------" + "data" + data);
    	}
        if (resultCode != NONE) { 
            if (requestCode == PHOTOHRAPH) { 
                // Rebuilds the path the camera was told to write: storage root plus the ImageName
                // chosen in photoCa.
                File picture = new File(Environment.getExternalStorageDirectory() + ImageName);
                startPhotoZoom(Uri.fromFile(picture));
            }
            if (data != null) { 
                if (requestCode == PHOTOZOOM) { 
                    startPhotoZoom(data.getData()); 
                } if (requestCode == PHOTORESOULT) { 
                    Bundle extras = data.getExtras(); 
                    if (extras != null) { 
                        photo = extras.getParcelable("data"); 
                        ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, stream); 
                        ByteArrayInputStream isBm = new ByteArrayInputStream(stream.toByteArray());
                        String userName = share.getString(database.returnUsername(),"");
                        try {  
			                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			                {  
			                	
			            	    createSDCardDir();
			            		
			            		// Same path FileUploadTask uploads; a later crop for the same
			            		// username overwrites it.
			            		File myCaptureFile = new File(ALBUM_PATH+getText(R.string.sdcard)+"/images/"+userName+".jpg");  
			                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			                    photo.compress(Bitmap.CompressFormat.JPEG, 100, bos); 
			                    bos.flush();  
			                    bos.close();    		              
			                }  
			            } catch(Exception e) {
			            	
			            }   
                        // Shows the crop, changes the hint text, and makes a tap on the preview
                        // start the upload.
                        headImageView.setImageBitmap(photo);
                        txt.setText(getText(R.string.up_user_img_enter));
                        headImageView.setOnClickListener(photoSent);
                        
                    } 
                }
                super.onActivityResult(requestCode, resultCode, data);
            }
        }  	
                   
	}
    
	/**
	 * Generic error dialog; its button only closes it.
	 */
	protected void error() {
		AlertDialog.Builder builder = new Builder(UCenterActivity.this);
		builder.setMessage(getText(R.string.error_txt));
		builder.setTitle(getText(R.string.error));
		builder.setNegativeButton(getText(R.string.confirm),
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create().show();
	}
	
	/**
	 * Connection error dialog, used for codes 900, 901 and for a registration reply that could not
	 * be read.
	 */
	protected void errorConn() {
		AlertDialog.Builder builder = new Builder(UCenterActivity.this);
		builder.setMessage(getText(R.string.errorConn));
		builder.setTitle(getText(R.string.sorry));
		builder.setNegativeButton(getText(R.string.confirm),
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create().show();
	}
	/**
	 * HTTP error dialog, used for code 404.
	 */
	protected void errorHttp() {
		AlertDialog.Builder builder = new Builder(UCenterActivity.this);
		builder.setMessage(getText(R.string.errorHttp));
		builder.setTitle(getText(R.string.point_out));
		builder.setNegativeButton(getText(R.string.confirm),
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						
					}

				});
		builder.create().show();
	}
	// 重写按键的监听事件,应用的退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key opens the exit confirmation and returns true, so the default back handling
		// does not run; other keys go to super.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	// 提示是否退出
	protected void dialog() {
		// Exit confirmation; confirming finishes this screen.
		AlertDialog.Builder builder = new Builder(UCenterActivity.this);
		builder.setMessage(getText(R.string.out_sys));
		builder.setTitle(getText(R.string.point_out));
		builder.setPositiveButton(getText(R.string.confirm),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
                        UCenterActivity.this.finish();
                        UCenterActivity.this.onDestroy();
					}
				});
		builder.setNegativeButton(getText(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	

	protected void logoff() {
		// Logoff confirmation. Confirming clears only the saved password, so the username stays
		// prefilled and the next startup login sends an empty password. It then rebuilds the login
		// layout and asks SinaWeiboUtil to log out, with refreshView called from onResult.
		// findLogin and lisLogin must follow the setContentView.
		AlertDialog.Builder builder = new Builder(UCenterActivity.this);
		builder.setMessage(getText(R.string.login_out));
		builder.setTitle(getText(R.string.point_out));
		builder.setPositiveButton(getText(R.string.confirm),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						share.edit().putString(database.returnPwd(), "").commit();
						setContentView(R.layout.activity_ucenter_login);
					 	SinaWeiboUtil.getInstance(UCenterActivity.this.mContext).logout(new WeiboListener(){

							@Override
							public void onResult() {
								refreshView();
							}
							});
						findLogin();
						lisLogin();
					}
				});
		builder.setNegativeButton(getText(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	// 获取当前应用的版本号
	public String getVersion() {

		try {

			// Returns the manifest versionName, or null when the package lookup throws; string
			// concatenation then shows null as "null".
			PackageManager manager = this.getPackageManager();

			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);

			String version = info.versionName;

			return version;

		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}

	}

	protected void upDialog2() {
		// Shown for code 0 (the reply said "noUpdate").
		AlertDialog.Builder builder = new Builder(UCenterActivity.this);
		builder.setMessage(getText(R.string.update_no));
		builder.setTitle(getText(R.string.update_title));
		builder.setNegativeButton(getText(R.string.confirm),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	protected void upDialog(final  Uri upUrl,final String version, final String content) {
		AlertDialog.Builder builder = new Builder(UCenterActivity.this);
		// The message joins the current version, the new version and the change notes, with the
		// br_1 resource between parts.
		String dialog_Message = getText(R.string.now_version)+ getVersion()
				                +getText(R.string.br_1)+
				                getText(R.string.new_version)+version+
				                getText(R.string.br_1)+
				                getText(R.string.up_message)+
				                getText(R.string.br_1)+content;

		builder.setMessage(dialog_Message);
		builder.setTitle(getText(R.string.update_title));
		builder.setPositiveButton(getText(R.string.update_go),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Opens the update URL with ACTION_VIEW and then finishes this screen.
						Intent intent = new Intent(Intent.ACTION_VIEW, upUrl);
						startActivity(intent);	
						UCenterActivity.this.finish();
                        UCenterActivity.this.onDestroy();
					}
				});
		builder.setNegativeButton(getText(R.string.update_later),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	// 菜单的创建
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 1, 2 and 3 are the ids onOptionsItemSelected switches on.
		menu.add(1, 1, 1, getText(R.string.menu_update));
		menu.add(1, 2, 2, getText(R.string.menu_about));
		menu.add(1, 3, 3, getText(R.string.menu_out));
		return true;
	}

	@Override
	// 菜单事件的处理
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean type = true;
		switch (item.getItemId()) {
		case 1:
			// The update check is started only here, which is why upProDialog exists only here.
			upProDialog = ProgressDialog.show(UCenterActivity.this, getText(R.string.dialog_updating),getText(R.string.dialog_connecting), true, true);
            Thread upThread = new Thread(new UpdateFailureHandler());
            upThread.start();
			break;
		case 2:// 关于我们
			dialog2();
			break;
		case 3:
			dialog();
			break;
		default:
			type = super.onOptionsItemSelected(item);
			break;
		}
		return type;
	}

	// 关于我们
	protected void dialog2() {
		AlertDialog.Builder builder = new Builder(UCenterActivity.this);
		builder.setMessage(getText(R.string.dialog_version)+getVersion()+getText(R.string.br_2)+getText(R.string.copyright));
		builder.setTitle(getText(R.string.menu_about));
		builder.setNegativeButton(getText(R.string.confirm),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
