/*
 * Shows a web page whose address and header text are read from the app's shared preferences, with
 * the header background following the saved theme. Unlike the other web screens it uses a layout
 * with only a back button, which moves back through history and never closes the screen. Leaving
 * goes through the Back key, which first dismisses any showing loading dialog and otherwise asks
 * for confirmation in dialog before finishing. A WebBrowserClient shows the loading dialog during
 * each page load. On a load error it stores the address in failUrl and opens httpDerror to retry
 * or clear the cache through dialog3.
 */
package com.midatia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lantafen.model.DatabaseModel;
import com.lantafen.myview.ProgressWebView2;

public class WebActivity extends Activity{

	private WebBrowserClient webBrowserClient;
	private ProgressWebView2 webView;
	private ImageButton back;
	private ProgressDialog proDialog;
	private String failUrl;
	private DatabaseModel database=new DatabaseModel();
	private SharedPreferences share;
	/**
	 * Header view, reused for the theme background and the stored title.
	 */
	private TextView title;
	private String Url;
	private String Timu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview2);
		share=WebActivity.this.getSharedPreferences(database.returnTag(), Activity.MODE_PRIVATE);
		// The theme defaults to "1" when unset; values outside "1" to "4" keep the layout's
		// background.
		String head=share.getString(database.returnTheme(), "1");
		title=(TextView)findViewById(R.id.webview_title);
		if(head.equals("1")){
			title.setBackgroundResource(R.drawable.head);
		}else if (head.equals("2")) {
			title.setBackgroundResource(R.drawable.head2);
		}else if (head.equals("3")) {
			title.setBackgroundResource(R.drawable.head3);
		}else if (head.equals("4")) {
			title.setBackgroundResource(R.drawable.head4);
		}
		// Both default to the empty string when nothing was saved, so loadUrl can receive "".
		Url=share.getString(database.returnURL(), "");
		Timu=share.getString(database.returnTimu(), "");
		// Must precede setListener and web, which dereference the bound views.
		findViewsById();
		setListener();
		web(Url);
		title.setText(Timu);

	}

	/**
	 * Builds a new WebBrowserClient, which turns on JavaScript and registers the bridge object,
	 * and installs it; findWebView2 repeats the same steps.
	 */
	public void findWebView() {
		webView = (ProgressWebView2) findViewById(R.id.webview_web_browser);
		webBrowserClient = new WebBrowserClient(webView);
		webView.setWebViewClient(webBrowserClient);
		webView.requestFocus();
	}
	public void findWebView2() {
		webView = (ProgressWebView2) findViewById(R.id.webview_web_browser);
		webBrowserClient = new WebBrowserClient(webView);
		webView.setWebViewClient(webBrowserClient);
		webView.requestFocus();
	}
	public void web(String url) {
		webView.loadUrl(url);
	}

	private void findViewsById() {
		back = (ImageButton) this.findViewById(R.id.webview_btn_back);
		findWebView();
		webBrowserClient = new WebBrowserClient(webView);

	}

	private void setListener() {
		back.setOnClickListener(backList);
	}
	/**
	 * Does nothing when there is no history; leaving the screen goes through the Back key instead.
	 */
	private View.OnClickListener backList =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (webView.canGoBack()) {
				webView.goBack(); // goBack()表示返回WebView的上一页面
			}

		}
	};

	/**
	 * Connects page load events to the loading dialog and failures to the error dialog.
	 */
	private class WebBrowserClient extends WebViewClient {
		private WebView view = null;

		private final HtmlContentHolder htmlContentHolder = new HtmlContentHolder();
		@SuppressLint("SetJavaScriptEnabled")
		WebBrowserClient(WebView view) {
			this.view = view;
			WebSettings webSettings = view.getSettings();
			webSettings.setJavaScriptEnabled(true);
			view.addJavascriptInterface(htmlContentHolder, "HtmlContentHolder");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Closes a dialog still showing from an earlier start so they do not stack.
			if (proDialog != null && proDialog.isShowing()) {  
				proDialog.dismiss(); 
			} 
			proDialog = ProgressDialog.show(WebActivity.this,   
					"请稍后",   
					"努力加载中...", true, true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			if (proDialog != null && proDialog.isShowing()) {  
				proDialog.dismiss(); 
			} 
			super.onPageFinished(view, url);
		}
	
		@Override 
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { 
			// Stored before the dialog opens so retry reloads the failed page rather than the
			// placeholder loaded next.
			failUrl = failingUrl;
			httpDerror();
			view.loadData("<br><br>Error", "text/html", "UTF-8");
			super.onReceivedError(view, errorCode, description, failingUrl); 
		} 

	}

	/**
	 * Retry loads the failed address again. "清理" moves to the cache-clear confirmation.
	 */
	protected void httpDerror(){
		AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);
		builder.setMessage("请检查你的网络连接或清理缓存后重试！");
		builder.setTitle("数据加载失败");
		builder.setPositiveButton(getText(R.string.chongshi), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Loads through the same client, so a second failure opens this dialog again.
				webView.loadUrl(failUrl);
			}
		});
		builder.setNegativeButton("清理", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog3();
			}
		});
		builder.create().show();
	}

	protected void dialog3(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("清理缓存后当前页面将会重新载入，确定要清理吗？");
		builder.setTitle("清理缓存");
		builder.setPositiveButton(getText(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				webView.clearCache(true);
				// Order: clear cache, rebuild client, reload failed address, rebuild client again,
				// leaving a fresh client installed.
				findWebView2();
				webView.loadUrl(failUrl);
				findWebView();
				Toast.makeText(WebActivity.this, "缓存清理成功！", Toast.LENGTH_SHORT).show();
			}
		});

		builder.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Exit confirmation with title and message from string resources; only confirm closes the
	 * activity, cancel just dismisses.
	 */
	protected void dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.out_sys));
		builder.setTitle(getText(R.string.point_out));
		builder.setPositiveButton(getText(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				WebActivity.this.finish();
				WebActivity.this.onDestroy();
			}
		});

		builder.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so the activity closes only through the confirm button in
		// dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the loading dialog shows, Back only dismisses it; the next press asks to exit.
			if (proDialog != null && proDialog.isShowing()) {  
				proDialog.dismiss(); 
			} else {
				dialog();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Registered with the WebView as "HtmlContentHolder"; holds a single field and no methods.
	 */
	private class HtmlContentHolder {
		String htmlContent;
	}
}
