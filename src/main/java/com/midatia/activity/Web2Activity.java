/*
 * Shows a web page whose address and header text are read from the app's shared preferences, not
 * from the Intent, under a header whose background follows the saved theme. onCreate binds the
 * views, installs a WebBrowserClient, loads the stored address and sets the stored title. The
 * client shows a loading dialog from page start to finish. A failed load stores its address in
 * failUrl and opens httpDerror, which either reloads it or leads to dialog3 to clear the cache and
 * reload. The header back button and the Back key go back through history and close the activity
 * when there is none.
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

public class Web2Activity extends Activity{

	private WebBrowserClient webBrowserClient;
	private ProgressWebView2 webView;
	private ImageButton back;
	private ImageButton webViewExit;
	private ProgressDialog proDialog;
	private String failUrl;
	private DatabaseModel database=new DatabaseModel();
	private SharedPreferences share;
	/**
	 * Header view, reused for the theme background and the stored title.
	 */
	private TextView title;
	/**
	 * Both read once in onCreate and not reread later.
	 */
	private String Url;
	private String Timu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview22);
		share=Web2Activity.this.getSharedPreferences(database.returnTag(), Activity.MODE_PRIVATE);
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
		// With nothing saved, both default to the empty string, so loadUrl receives "".
		Url=share.getString(database.returnURL(), "");
		Timu=share.getString(database.returnTimu(), "");
		// Views are bound before setListener and web, which dereference them.
		findViewsById();
		setListener();
		web(Url);
		title.setText(Timu);

	}

	/**
	 * Builds a new WebBrowserClient, which enables JavaScript and registers the bridge object, and
	 * installs it; findWebView2 does the same.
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
	 * Closes the activity whatever the history.
	 */
	private View.OnClickListener exitList =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Web2Activity.this.finish();
			Web2Activity.this.onDestroy();
		}
	};
	/**
	 * Goes back one page when possible, otherwise closes the activity.
	 */
	private View.OnClickListener backList =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (webView.canGoBack()) {
				webView.goBack(); // goBack()表示返回WebView的上一页面
			}else {
				Web2Activity.this.finish();
				Web2Activity.this.onDestroy();
			}

		}
	};

	/**
	 * Ties page load events to the loading dialog and failures to the error dialog.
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
			// Dismisses a dialog still showing from an earlier start so dialogs do not stack.
			if (proDialog != null && proDialog.isShowing()) {  
				proDialog.dismiss(); 
			} 
			// Shown cancelable, so the user can close it while the page keeps loading.
			proDialog = ProgressDialog.show(Web2Activity.this,   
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
			// Saved first so the retry in httpDerror reloads the failed address, not the
			// placeholder loaded just after.
			failUrl = failingUrl;
			httpDerror();
			view.loadData("<br><br>Error", "text/html", "UTF-8");
			super.onReceivedError(view, errorCode, description, failingUrl); 
		} 

	}

	/**
	 * Retry loads the failed address again. "清理" opens the confirmation in dialog3.
	 */
	protected void httpDerror(){
		AlertDialog.Builder builder = new AlertDialog.Builder(Web2Activity.this);
		builder.setMessage("请检查你的网络连接或清理缓存后重试！");
		builder.setTitle("数据加载失败");
		builder.setPositiveButton(getText(R.string.chongshi), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Reloads through the current client, so another failure reopens this dialog.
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
				// Order: clear cache, rebuild client, reload failed address, rebuild client again;
				// the WebView is left with a fresh client.
				findWebView2();
				webView.loadUrl(failUrl);
				findWebView();
				Toast.makeText(Web2Activity.this, "缓存清理成功！", Toast.LENGTH_SHORT).show();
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
		// Consumes Back in all cases; other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the loading dialog shows, Back only dismisses it; otherwise it walks history
			// and closes the activity once history runs out.
			if (proDialog != null && proDialog.isShowing()) {  
				proDialog.dismiss(); 
			} else {
				if (webView.canGoBack()) {
					webView.goBack(); // goBack()表示返回WebView的上一页面
				}else {
					Web2Activity.this.finish();
					Web2Activity.this.onDestroy();
				}

			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Registered with the WebView as "HtmlContentHolder"; it carries one field and no methods.
	 */
	private class HtmlContentHolder {
		String htmlContent;
	}
}
