/*
 * Shows the page named by the "url" intent extra in an in-app WebView, with the "title" extra as
 * the header text. A theme code read from shared preferences picks the header background.
 * WebBrowserClient shows a cancellable progress dialog during each page load. On an error it
 * stores the failing address in failUrl, which the retry and clear-cache dialogs then reload. The
 * on-screen back button and the hardware back key both step back through WebView history and
 * finish the activity when there is no history left.
 */
package com.midatia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lantafen.model.DatabaseModel;
import com.lantafen.myview.ProgressWebView2;

public class AdvertActivity extends Activity {

	
	private ProgressDialog proDialog;
	private String failUrl;
	private WebBrowserClient webBrowserClient;
	private ProgressWebView2 webView;
	private ImageButton back,webViewExit;
	
	private DatabaseModel database=new DatabaseModel();
	
	private SharedPreferences share;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
		
        
        
        // A missing theme code defaults to "1". A stored value outside "1" to "4" leaves the title
        // with its layout background.
        share=getSharedPreferences(database.returnTag(), MODE_PRIVATE);
     	String head=share.getString(database.returnTheme(),"1");
     	
     	TextView title=(TextView) findViewById(R.id.webview_title);
        
     	if (head.equals("1")) {
			title.setBackgroundResource(R.drawable.head);
		}else if (head.equals("2")) {
			title.setBackgroundResource(R.drawable.head2);
		}else if (head.equals("3")) {
			title.setBackgroundResource(R.drawable.head3);
		}else if (head.equals("4")) {
			title.setBackgroundResource(R.drawable.head4);
		}
        
        
        // findViewsById assigns webView, and this must happen before setListener's handlers or
        // web() use it.
        findViewsById();
        setListener();
        
        String url=getIntent().getStringExtra("url");
        String titletxt=getIntent().getStringExtra("title");
        title.setText(titletxt);
		web(url);
	}
	
	
	
	/**
	 * Each call builds a new client, which enables JavaScript again and re-registers the holder,
	 * and attaches it so the previous client stops receiving callbacks.
	 */
	public void findWebView(){
		webView = (ProgressWebView2) findViewById(R.id.webview_web_browser);
        webBrowserClient = new WebBrowserClient(webView);
        webView.setWebViewClient(webBrowserClient);
        webView.requestFocus();
	}
	
	
	/**
	 * Performs the same steps as findWebView.
	 */
	public void findWebView2(){
		webView = (ProgressWebView2) findViewById(R.id.webview_web_browser);
        webBrowserClient = new WebBrowserClient(webView);
        webView.setWebViewClient(webBrowserClient);
        webView.requestFocus();
	}
	
	
	public void web(String url){
		webView.loadUrl(url);
	}
	
	private void findViewsById() {
		back = (ImageButton) findViewById(R.id.webview_btn_back);

		webViewExit = (ImageButton) findViewById(R.id.webview_botton_exit);
		
		findWebView();
		webBrowserClient = new WebBrowserClient(webView);
	}
	
	/**
	* Shows a progress dialog while pages load and reports load errors.
	*/ 
	private class WebBrowserClient extends WebViewClient {
	    private WebView view;
	    private final HtmlContentHolder htmlContentHolder = new HtmlContentHolder();

	    /**
	     * The holder is exposed to page scripts under the name "HtmlContentHolder" only on API 17
	     * and above.
	     */
	    @SuppressLint("SetJavaScriptEnabled") WebBrowserClient(WebView view) {
	        this.view = view;
	        view.getSettings().setJavaScriptEnabled(true);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	            view.addJavascriptInterface(htmlContentHolder, "HtmlContentHolder");
	        }
	    }
	    
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    	// Any earlier progress dialog is dismissed first, so only one stays on screen. The two
	    	// true arguments make the new dialog indeterminate and cancelable.
	    	if (proDialog!=null && proDialog.isShowing()) {
				proDialog.dismiss();
			}
	    	proDialog=ProgressDialog.show(AdvertActivity.this, "请稍后", "努力加载中...",true,true);
	        super.onPageStarted(view, url, favicon);
	    }
	    
	    @Override
	    public void onPageFinished(WebView view, String url) {
	    	if (proDialog!=null && proDialog.isShowing()) {
				proDialog.dismiss();
			}
	        super.onPageFinished(view, url);
	    }
	    
	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    	// The retry dialog appears before the error page replaces the content; Retry loads
	    	// the failed address again and Clean asks for confirmation before clearing the cache.
	    	failUrl = failingUrl;
	    	// The dialog is opened before the error markup is loaded, so the user sees it over the
	    	// replaced content.
	    	httpDerror();
	        view.loadData( "<br><br>Error", "text/html",  "UTF-8");
	        super.onReceivedError(view, errorCode, description, failingUrl);
	    }
	    
	}
	
	/**
	 * It declares no methods. On API 17 and above only annotated methods are reachable from
	 * scripts, so pages can call nothing on it.
	 */
	private class HtmlContentHolder {
	    String htmlContent;
	}
	
	/**
	 * Steps back one history entry when possible; otherwise it closes the activity.
	 */
	private View.OnClickListener backList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (webView.canGoBack()) {
				webView.goBack();
			}else{
				AdvertActivity.this.finish();
				AdvertActivity.this.onDestroy();
			}
			
		}
	};
	
	private View.OnClickListener exitList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AdvertActivity.this.finish();
			AdvertActivity.this.onDestroy();
			
		}
	};
	
	private void setListener() {
		back.setOnClickListener(backList);
		webViewExit.setOnClickListener(exitList);
	}

	/**
	 * A new dialog is built on every call, so repeated load errors can stack several dialogs.
	 * Retry reloads failUrl, and the negative button hands over to dialog3 for confirmation.
	 */
	protected void httpDerror() {
		AlertDialog.Builder builder=new AlertDialog.Builder(AdvertActivity.this);
		builder.setMessage("请检查你的网络连接或清理缓存后重试！");
		builder.setTitle("数据加载失败");
		builder.setPositiveButton(getText(R.string.chongshi), new android.content.DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				webView.loadUrl(failUrl);
			}
		});
		
		builder.setNegativeButton("清理", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog3();
			}
		});
		builder.create().show();
	}
	

	/**
	 * Confirmation dialog for clearing the cache. Cancel only closes it; confirm clears the cache,
	 * re-attaches clients, reloads failUrl and shows a toast.
	 */
	protected void dialog3() {
		AlertDialog.Builder builder=new AlertDialog.Builder(AdvertActivity.this);
		builder.setMessage("清理缓存后当前页面将会重新载入，确定要清理吗？");
		builder.setTitle("清理缓存");
		builder.setPositiveButton(getText(R.string.confirm), new android.content.DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Passing true also removes cached files on disk, not just the in-memory cache.
				webView.clearCache(true); 
				findWebView2();
	        	webView.loadUrl(failUrl);
	        	findWebView();
	        	Toast.makeText(AdvertActivity.this, "缓存清理成功！", Toast.LENGTH_SHORT).show();
			}
		});
		
		builder.setNegativeButton(getText(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) { // 表示按返回键
				webView.goBack(); // 后退
				// 此处宗旨是在按下返回键的同时,让进度条消失,否则用户点击了返回键,
				// 将会在重新加载跳转链接的时候,会出现卡顿现象,所以在此处对进度条进行的dismiss
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
				}
			} else {
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
				}
				AdvertActivity.this.finish();
				AdvertActivity.this.onDestroy();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
