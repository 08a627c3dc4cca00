/*
 * Lets the user edit and post a share message carrying a title, link and image that arrive as
 * intent extras, then asks the site server for share points. A text watcher keeps a weighted
 * character count capped at 120 and updates the remaining-count label. On submit the image share
 * runs first and its result code goes to ShareHandler2. A result of 1 starts the points request;
 * any other result retries as a text-only share whose code goes to ShareHandler. The points thread
 * also reports back to ShareHandler, with 881 when the server returned data and 880 when it did
 * not.
 */
package com.midatia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantafen.conn.FnuoConn;
import com.lantafen.conn.HttpConn;
import com.lantafen.model.DatabaseModel;

import cstdr.weibosdk.demo.share.SentSinaWeiboUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShareCommentActivity extends Activity {

	/**
	 * Supplies the preferences file name and the key under which the username is stored.
	 */
	private DatabaseModel database=new DatabaseModel();
	private RelativeLayout submit_parent;
	private EditText comment_edit;
	private TextView text_count;
	private Button comment_submit;
	private String url;
	private String pic;
	private String title;
	private Context mContext=null;
	private ProgressDialog proDialog;
	private SharedPreferences share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share_comment);
		mContext=this;
		// The same preferences file is read later by JifenFailureHandler for the username sent
		// with the points request.
		share = getSharedPreferences(database.returnTag(), MODE_PRIVATE);
		Intent intent=getIntent();
		// The title is only used in the default message, the url is appended to every posted text,
		// and pic is passed only to the image share.
		pic=intent.getStringExtra("pic");
		title=intent.getStringExtra("title");
		url=intent.getStringExtra("url");
		findViewsById();
		System.out.println("------"+pic+"------"+url);
	}

	/**
	 * 加载布局中的各个控件
	 */
	private void findViewsById(){
		submit_parent=(RelativeLayout)findViewById(R.id.submit_comment_parent);
		comment_edit=(EditText)findViewById(R.id.comment_edit_context);
		comment_submit=(Button)findViewById(R.id.comment_btn_submit);
		text_count=(TextView)findViewById(R.id.comment_text_count);
		text_count.setText("120 x");
		// The watcher is attached after this default text is set, so setting it does not run the
		// length check.
		comment_edit.setText("我在 #"+this.getText(R.string.app_sina_name).toString()+ "#分享了《"+ this.title+"》，购物点评，还可以返积分哦~小伙伴们快来围观吧！");
		submit_parent.setOnClickListener(submitBackListener);
		comment_submit.setOnClickListener(submitListener);
		comment_edit.addTextChangedListener(textWatcher);
		// Puts the cursor after the default text.
		comment_edit.setSelection(comment_edit.length());
	}


	/**
	 * The watcher removes itself while editing s, because s.delete would otherwise call
	 * afterTextChanged again from inside itself.
	 */
	TextWatcher textWatcher=new TextWatcher() {   	     
		private int editStart ;//光标开始位置   
		private int editEnd ;       
		@Override
		public void afterTextChanged(Editable s) {
			editStart = comment_edit.getSelectionStart();   
			editEnd = comment_edit.getSelectionEnd();   
			comment_edit.removeTextChangedListener(textWatcher);//移除监听   
			// The label turns red past 110 weighted characters and grey again at 110 or below.
			if (calculateLength(s.toString()) > 110) {
				text_count.setTextColor(Color.parseColor("#ff0000"));
			} else {
				text_count.setTextColor(Color.parseColor("#a7a8a8"));
			}
			// Deletes the character just before the cursor until the length is at most 120, moving
			// the cursor back each time. For example, a paste that reaches 122 loses characters
			// before the cursor until the count drops to 120.
			while (calculateLength(s.toString()) > 120) {
				Toast.makeText(ShareCommentActivity.this, "亲，超出字数哦~",
						Toast.LENGTH_SHORT).show();
				s.delete(editStart-1, editEnd);   
				editStart--;
				editEnd--;   
			}   
			comment_edit.setSelection(editStart);   
			comment_edit.addTextChangedListener(textWatcher);//添加监听
			setLeftCount();   
		}   

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}   
	};  


	/**
	 * 计算分享微博内容的时候，剩余的字数
	 */
	private void setLeftCount() { 
		// Shows 120 minus the weighted length. For example, "ab中" weighs 2, so the label reads
		// "118 x".
		text_count.setText(String.valueOf((120 - getInputCount()))+" x");   
	}

	/**
	 * 分享微博内容的时候，计算字数
	 */
	private long getInputCount() {
		return calculateLength(comment_edit.getText().toString());   
	}

	/**
	 * 计算分享内容的实际长度，，一个汉字=两个英文字符长度
	 */
	private long calculateLength(CharSequence c) {
		// Characters with codes 1 to 126 count half and all others count one. For example, "ab中"
		// gives 0.5 + 0.5 + 1 = 2.
		double len = 0;   
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);   
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}   
		}   
		// Rounds half up, so "abc" (1.5) counts as 2.
		return Math.round(len);   
	}

	/**退出View
	 * 
	 */
	private OnClickListener submitBackListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * 发送评论数据
	 */
	private OnClickListener submitListener=new OnClickListener() {		
		@Override
		public void onClick(View v) {
			
			// Trimming makes whitespace-only text count as empty.
			if(comment_edit.getText().toString().trim().equals("")){
				Toast.makeText(ShareCommentActivity.this, "亲，你还木有填写内容哦~", Toast.LENGTH_SHORT).show();
			}else{
				// The dialog is indeterminate and cancelable. It stays open until ShareHandler
				// receives a code.
				proDialog= ProgressDialog.show(ShareCommentActivity.this, "请稍后", "正在发布...", true, true);
				// The posted text is the trimmed input, then the app_sina string, then the url.
				// The listener only forwards the result code to ShareHandler2.
				SentSinaWeiboUtil.getInstance(mContext).update_url(comment_edit.getText().toString()
						.trim()+getString(R.string.app_sina)+url, null, null,pic,new WeiboListener() {
					@Override
					public void onResult(int i) {
						Message m = new Message();
						m.what = i;
						ShareHandler2.sendMessage(m);
					}
				});
			}
			

		}
	};

	/**
	 * 处理带图分享的结果，结果不为1时改用不带图的方式分享
	 */
	Handler ShareHandler2 = new Handler() {
		public void handleMessage(Message tab) {
			int i = tab.what;

			// Code 1 skips the retry and starts the points request straight away.
			if (i == 1) {
				Thread jfThread = new Thread(new JifenFailureHandler());
				jfThread.start();
			} else {
				// Any other code retries with the same text but without the image. Its result goes
				// to ShareHandler, not back here, so there is at most one retry.
				SentSinaWeiboUtil.getInstance(mContext)
				.update(comment_edit.getText().toString().trim()+getString(R.string.app_sina)+url,
					null, null, new WeiboListener() {
						@Override
						public void onResult(int i) {
							Message m = new Message();
							m.what = i;
							ShareHandler.sendMessage(m);
						}
					});
			}
		}

	};


	/**
	 * 分享微博内容是否成功 
	 * 
	 */
	Handler ShareHandler = new Handler() {
		public void handleMessage(Message tab) {
			int i = tab.what;
			// Every code dismisses the dialog before it is handled.
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
			}
			// A successful share leaves the activity open until the points thread posts 880 or 881
			// back to this handler.
			if (i == 1) {
				Thread jfThread = new Thread(new JifenFailureHandler());
				jfThread.start();
			} else if(i == 2){
				Toast.makeText(ShareCommentActivity.this, "分享失败！同一条内容不能重复分享2次哦！",Toast.LENGTH_SHORT).show();
			} else if(i == 0){
				Toast.makeText(ShareCommentActivity.this, "分享失败！请检查网络连接！",Toast.LENGTH_SHORT).show();
			} else if(i == 880 ){
				Toast.makeText(ShareCommentActivity.this, "分享成功！账号未关联！积分获取失败",Toast.LENGTH_SHORT).show();
				finish();
			} else if(i == 881 ){
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
				}
				Toast.makeText(ShareCommentActivity.this, "分享成功！",Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// Codes other than 0, 1, 2, 880 and 881 land here and leave the activity open.
				Toast.makeText(ShareCommentActivity.this,"程序发生未知错误！请重试！", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * 向网站服务器提交分享积分请求
	 */
	class JifenFailureHandler implements Runnable {
		@Override
		public void run() {
			// Runs on its own thread because dopost makes a network call; the result reaches the
			// UI only through ShareHandler.
			FnuoConn conn = new FnuoConn();
			HttpConn http = new HttpConn();
			// The username defaults to "" if none is stored.
			String userName = share.getString(database.returnUsername(), "");
			List<NameValuePair> list = new ArrayList<NameValuePair>();// 请求参数列表
			NameValuePair item = new BasicNameValuePair("key",conn.returnKey());
			NameValuePair type = new BasicNameValuePair("type", "sinajifen");
			NameValuePair username = new BasicNameValuePair("username", userName);

			System.out.println("===================" + userName);

			list.add(item);
			list.add(type);
			list.add(username);
			String data = http.dopost(conn.returnURL(), list);
			Message loginMsg = new Message();
			// The response body is not parsed. Any non-empty response counts as success (881), and
			// null or empty counts as failure (880).
			if (data != null && !data.equals("")) {
				System.out.println(data);
				loginMsg.what = 881;
			} else {
				loginMsg.what = 880;
			}
			ShareHandler.sendMessage(loginMsg);
		}
	}

	
	/**
	 * The share callback type. The anonymous subclasses above override onResult to turn the result
	 * code into a Message.
	 */
	public class WeiboListener {
		public void onResult(int i) {
		}
	}
	

}
