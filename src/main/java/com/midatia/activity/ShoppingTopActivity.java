/*
 * Shows a shopping web page in a WebView and reloads it with a category tag and a keyword appended
 * as query parameters. One title-bar button opens a SelectDialog, whose setTag callback stores the
 * tag and whose selectTag callback puts its text in the title and reloads. The other button starts
 * ShopTabActivity for a result that carries the keyword. Both values are kept in fields, so each
 * reload sends the latest pair. The Back key asks before quitting, and a theme number saved in
 * preferences picks the title background.
 */
package com.midatia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lantafen.conn.FnuoConn;
import com.lantafen.model.DatabaseModel;
import com.lantafen.myview.ProgressWebView2;
import com.lantafen.myview.SelectDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 逛街页 (tab B): the shopping web page. The SelectDialog choice (逛淘宝/逛商城), which the title
 * shows, and the keyword picked in ShopTabActivity reload it with &tag=...&keyword=...
 */
public class ShoppingTopActivity extends Activity {

	private ProgressWebView2 webView;
	private DatabaseModel database = new DatabaseModel();
	private SharedPreferences share;
	private FnuoConn conn = new FnuoConn();
	// 当前选择的分类与关键字
	private String tag = "";
	private String keyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping);
		// The preferences file name and the theme key come from DatabaseModel; with nothing saved
		// the theme is "1".
		share = getSharedPreferences(database.returnTag(), Activity.MODE_PRIVATE);
		String head = share.getString(database.returnTheme(), "1");
		TextView title = (TextView) findViewById(R.id.shopping_title);
		// A value outside "1" to "4" keeps the layout's own background.
		if (head.equals("1")) {
			title.setBackgroundResource(R.drawable.head);
		} else if (head.equals("2")) {
			title.setBackgroundResource(R.drawable.head2);
		} else if (head.equals("3")) {
			title.setBackgroundResource(R.drawable.head3);
		} else if (head.equals("4")) {
			title.setBackgroundResource(R.drawable.head4);
		}
		ImageButton select = (ImageButton) findViewById(R.id.shopping_btn_back);
		select.setOnClickListener(selectList);
		ImageButton keyBtn = (ImageButton) findViewById(R.id.iv_caidan);
		keyBtn.setOnClickListener(keyList);
		webView = (ProgressWebView2) findViewById(R.id.shopping_web_browser);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient());
		webView.requestFocus();
		// The first load uses the base URL with no tag or keyword.
		webView.loadUrl(conn.returnShoppingURL());
	}

	/** 按当前分类与关键字重新载入 */
	private void reload() {
		try {
			// Both values are URL-encoded as UTF-8, so Chinese text and spaces survive in the
			// query.
			webView.loadUrl(conn.returnShoppingURL() + "&tag=" + URLEncoder.encode(tag, "UTF-8")
					+ "&keyword=" + URLEncoder.encode(keyword, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/** 选择逛淘宝或逛商城 */
	private View.OnClickListener selectList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SelectDialog dialog = new SelectDialog(ShoppingTopActivity.this);
			dialog.setOnDialogListener(new SelectDialog.onDialogListener() {
				@Override
				public void setTag(String t) {
					// The dialog reports the tag to send and the text to show separately, and only
					// selectTag triggers a reload.
					tag = t;
				}

				@Override
				public void selectTag(String t) {
					((TextView) findViewById(R.id.shopping_title)).setText(t);
					reload();
				}
			});
			dialog.showDialog(0, 0);
		}
	};

	/** 打开关键字选择 */
	private View.OnClickListener keyList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Request code 1 is the one onActivityResult matches.
			startActivityForResult(new Intent(ShoppingTopActivity.this, ShopTabActivity.class), 1);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ShopTabActivity answers result code 1 with extra "keyword"
		if (requestCode == 1 && resultCode == 1 && data != null && data.getStringExtra("keyword") != null) {
			keyword = data.getStringExtra("keyword");
			reload();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never walks the web history; it always asks to quit and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 弹出确认退出应用对话框 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.out_sys));
		builder.setTitle(getText(R.string.point_out));
		builder.setPositiveButton(getText(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming finishes only this activity.
				finish();
			}
		});
		builder.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
