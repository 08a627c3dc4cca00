/*
 * Shows one web page in a WebView whose address and header text come from the launching Intent's
 * "url" and "title" extras, with the header background picked from a saved theme preference.
 * onCreate binds the views, installs a WebBrowserClient and loads the address. The client shows a
 * modal loading dialog from page start to page finish. A load error stores the failing address in
 * failUrl and opens httpDerror, which either reloads it or passes to dialog3 to clear the cache
 * and reload. The header back button and the Back key step back through history and close the
 * activity when there is none.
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

public class TaoyixiaActivity extends Activity{

	private WebBrowserClient webBrowserClient;
	private ProgressWebView2 webView;
	private ImageButton back;

	private ImageButton webViewExit;

	/**
	 * Shared by the page callbacks and onKeyDown; every page start replaces it with a new dialog,
	 * so it only ever holds the latest one.
	 */
	private ProgressDialog proDialog;
	/**
	 * Null until a load fails; set in onReceivedError and reloaded by both retry paths.
	 */
	private String failUrl;
	private DatabaseModel database=new DatabaseModel();
	private SharedPreferences share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview22);
		// File and key names come from DatabaseModel; an unset theme reads as "1", the first
		// header.
		share=TaoyixiaActivity.this.getSharedPreferences(database.returnTag(), Activity.MODE_PRIVATE);
		String head=share.getString(database.returnTheme(), "1");
		TextView top=(TextView)findViewById(R.id.webview_title);
		// Any value other than "1" to "4" keeps the layout's own background.
		if(head.equals("1")){
			top.setBackgroundResource(R.drawable.head);
		}else if (head.equals("2")) {
			top.setBackgroundResource(R.drawable.head2);
		}else if (head.equals("3")) {
			top.setBackgroundResource(R.drawable.head3);
		}else if (head.equals("4")) {
			top.setBackgroundResource(R.drawable.head4);
		}
		// Must run before setListener and web, which both use back, webViewExit and webView.
		findViewsById();
		setListener();
		String url=getIntent().getStringExtra("url");
		String title=getIntent().getStringExtra("title");
		top.setText(title);
		web(url);

	}

	/**
	 * Builds a fresh WebBrowserClient, which also turns on JavaScript and registers the bridge
	 * object, and installs it; findWebView2 runs the same steps.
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
		webViewExit = (ImageButton) this.findViewById(R.id.webview_botton_exit);
		findWebView();
		webBrowserClient = new WebBrowserClient(webView);

	}

	private void setListener() {
		back.setOnClickListener(backList);
		webViewExit.setOnClickListener(exitList);


	}
	/**
	 * One step back in history if there is one, otherwise closes the activity.
	 */
	private View.OnClickListener backList =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (webView.canGoBack()) {
				webView.goBack(); // goBack()表示返回WebView的上一页面
			}else {
				TaoyixiaActivity.this.finish();
				TaoyixiaActivity.this.onDestroy();
			}

		}
	};

	private View.OnClickListener exitList =new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			TaoyixiaActivity.this.finish();
			TaoyixiaActivity.this.onDestroy();

		}
	};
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
			// Closes a dialog left from an earlier start so a second start before a finish does
			// not stack dialogs.
			if (proDialog != null && proDialog.isShowing()) {  
				proDialog.dismiss(); 
			} 
			proDialog = ProgressDialog.show(TaoyixiaActivity.this,   
					"请稍后",   
					"努力加载中...", true, true);
			// Overrides the cancelable flag passed to show, so the user cannot dismiss it; only
			// the page callbacks or onKeyDown close it in code.
			proDialog.setCancelable(false); 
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
			// Stored before the dialog opens so its retry reloads the failed address, not the
			// placeholder loaded next.
			failUrl = failingUrl;
			httpDerror();
			view.loadData("<br><br>Error", "text/html", "UTF-8");
			super.onReceivedError(view, errorCode, description, failingUrl); 
		} 
	}
	/**
	 * Offers a retry, which loads the failed address again, or "清理", which leads to the cache-clearing
	 * confirmation in dialog3.
	 */
	protected void httpDerror(){
		AlertDialog.Builder builder = new AlertDialog.Builder(TaoyixiaActivity.this);
		builder.setMessage("请检查你的网络连接或清理缓存后重试！");
		builder.setTitle("数据加载失败");
		builder.setPositiveButton(getText(R.string.chongshi), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Goes through the same client, so a second failure opens this dialog again.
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
				// Cache cleared, client rebuilt, failed address reloaded, then client rebuilt
				// again, so the WebView ends with a fresh client installed.
				findWebView2();
				webView.loadUrl(failUrl);
				findWebView();
				Toast.makeText(TaoyixiaActivity.this, "缓存清理成功！", Toast.LENGTH_SHORT).show();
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
		// Back is always consumed here, so the system never finishes the activity on its own;
		// other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack(); // goBack()表示返回WebView的上一页面
			}else {
				if (proDialog != null && proDialog.isShowing()) {  
					proDialog.dismiss();
				}
				TaoyixiaActivity.this.finish();
				TaoyixiaActivity.this.onDestroy();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Registered with the WebView under the name "HtmlContentHolder"; it holds one field and no
	 * methods.
	 */
	private class HtmlContentHolder {
		String htmlContent;
	}
}
