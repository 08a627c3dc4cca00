/*
 * Runs the splash screen, which checks authorization and then the app version before opening the
 * next screen. onCreate loads the preferences and starts a frame animation; if the API level is at
 * least 8, a background thread posts the authorization request and reports to shouquanHandler.
 * Success starts a second worker that posts an update query and a toptype query. That worker sends
 * the parsed toptype model to topHandler, which saves it, and a status code to updateHandler.
 * updateHandler records the update flag and, two seconds later, runs Loading to open the first-run
 * or main screen; every failure shows a dialog whose button finishes the activity.
 */
package com.midatia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.lantafen.bean.GetTopBean;
import com.lantafen.bean.UpdateBean;
import com.lantafen.conn.FnuoConn;
import com.lantafen.conn.HttpConn;
import com.lantafen.model.DatabaseModel;
import com.lantafen.model.GetTopPidModel;
import com.lantafen.model.UpdateModel;
import com.lantafen.myview.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 封面页，在这里检查授权和程序更新
 */
@SuppressLint("HandlerLeak")
public class WelcomeActivity extends Activity {

	private LoadingView main_imageview;
	private SharedPreferences share;
	/**
	 * Supplies the preference file name and every key this class reads or writes.
	 */
	private DatabaseModel database = new DatabaseModel();
	private TextView welcome_loading;
	private int sysVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// Must run before redirection, because Loading and the handlers read and write share.
		share = getSharedPreferences(database.returnTag(), Activity.MODE_PRIVATE);
		findViewsById();
		initializtion();
		redirection();
	}

	private void findViewsById() {
		main_imageview = (LoadingView) findViewById(R.id.main_imageview);
		welcome_loading = (TextView) findViewById(R.id.welcome_loading);
	}

	/**
	 * 界面初始化
	 */
	private void initializtion() {
		// Build.VERSION.SDK holds the API level as a string, so "8" becomes 8 for the check in
		// redirection.
		sysVersion = Integer.parseInt(Build.VERSION.SDK);
		// The frame ids are set here, before the animation thread starts.
		initLoadingImages();
		new Thread() {
			public void run() {
				main_imageview.startAnim();

			}
		}.start();
	}

	/**
	 * 检查系统版本，并开始授权验证
	 */
	private void redirection() {
		// Below API 8 no request is made; the dialog's button just ends the activity.
		if (sysVersion >= 8) {
			welcome_loading.setText(getText(R.string.chackWeb));
			// The network call runs off the main thread, and its result returns only through
			// shouquanHandler.
			Thread update = new Thread(new shouquanFailureHandler());
			update.start();
		} else {
			errorVersion();
		}
	}

	// 跳转方向判断（首次用户与普通用户）
	class Loading implements Runnable {
		@Override
		public void run() {
			// The user left during the wait: open nothing.
			if (isFinishing()) return;
			// The first-run flag defaults to true, so a missing key opens FirstWelcomeActivity;
			// this class never writes that flag.
			if (share.getBoolean(database.returnFirst(), true)) {
				startActivity(new Intent(getApplication(), FirstWelcomeActivity.class));
				finish();
				onDestroy();
			} else {
				startActivity(new Intent(getApplication(), MainTabUCActivity.class).putExtra("maintype", "home"));
				finish();
				onDestroy();
			}
		}
	}

	// 授权验证结果处理
	Handler shouquanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// what is 1 only when the authorization response was exactly "1".
			if (msg.what == 1) {
				Thread update = new Thread(new UpdateFailureHandler());
				update.start();
			} else {
				errorShouquan();
			}
		}
	};

	// 保存获得的TopPID信息
	@SuppressLint("HandlerLeak")
	Handler topHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The worker sets obj only in its noUpdate and update branches, so this cast always
			// receives a parsed model.
			GetTopPidModel getTopPidModel = (GetTopPidModel) msg.obj;
			share.edit().putString(database.returnTopType(), getTopPidModel.getFlag()).commit();
			share.edit().putString(database.returnTopPid(), getTopPidModel.getPid()).commit();
			share.edit().putString(database.returnSinaKey(), getTopPidModel.getSinakey()).commit();
		}
	};

	// 获得新版本信息
	@SuppressLint("HandlerLeak")
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A result that arrives after the user left shows and opens nothing.
			if (isFinishing()) return;
			// Created on the main thread, so the delays count from the arrival of the result: the
			// status text changes at 1 s and Loading runs at 2 s.
			Handler handler = new Handler();
			switch (msg.what) {
			// 404 means an empty response or a null parsed model; 900 and 901 come from error
			// markers in point_out.
			case 404:
				errorHttp();
				break;
			case 900:
				errorConn();
				break;
			case 901:
				errorConn();
				break;
			// Cases 1 and 0 differ only in the stored update flag; both continue to Loading.
			case 1:// 可以更新
				share.edit().putBoolean(database.returnUpdate(), true).commit();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						welcome_loading.setText(getText(R.string.doing));
					}
				}, 1000);
				handler.postDelayed(new Loading(), 2000);
				break;
			case 0:// 不可以更新
				share.edit().putBoolean(database.returnUpdate(), false).commit();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						welcome_loading.setText(getText(R.string.doing));
					}
				}, 1000);
				handler.postDelayed(new Loading(), 2000);
				break;
			// The worker only sends 404, 900, 901, 0 or 1, so this branch handles any other code.
			default:
				error();
				break;
			}
		}
	};

	/**
	 * 检测版本是否有更新
	 */
	class UpdateFailureHandler implements Runnable {
		@Override
		public void run() {
			UpdateBean updateBean = null;

			GetTopBean getTopBean = null;

			FnuoConn conn = new FnuoConn();
			HttpConn httpsconn = new HttpConn();
			List<NameValuePair> data = new ArrayList<NameValuePair>();

			NameValuePair key = new BasicNameValuePair("key", conn.returnKey());
			NameValuePair type = new BasicNameValuePair("type", "update");
			NameValuePair version = new BasicNameValuePair("version", getVersion());
			data.add(key);
			data.add(type);
			data.add(version);
			// The call blocks this worker thread; version is null if getVersion failed.
			String updateData = httpsconn.dopost(conn.returnURL(), data);
			Message updateMsg = new Message();

			List<NameValuePair> topData = new ArrayList<NameValuePair>();

			NameValuePair topType = new BasicNameValuePair("type", "toptype");

			topData.add(topType);
			// The same key pair is reused in both request lists.
			topData.add(key);
			String topTypeData = httpsconn.dopost(conn.returnURL(), topData);
			Message topMsg = new Message();
			// If either response is null or empty, the whole check reports 404 and no toptype
			// values are saved.
			if (updateData == null || updateData.equals("") || topTypeData == null || topTypeData.equals("")) {
				updateMsg.what = 404;
			} else {
				updateBean = new UpdateBean();
				UpdateModel updateModel = updateBean.update(updateData);
				
				getTopBean = new GetTopBean();
				GetTopPidModel getTopPidModel = getTopBean.getPid(topTypeData);

				if (updateModel == null || getTopPidModel == null) {
					updateMsg.what = 404;
				} else if (updateModel.getPoint_out().equals("errorToJson") || getTopPidModel.getPoint_out().equals("errorToJson")) {
					updateMsg.what = 900;
				} else if (updateModel.getPoint_out().equals("errorJson") || getTopPidModel.getPoint_out().equals("errorJson")) {
					updateMsg.what = 901;
				} else if (updateModel.getPoint_out().equals("noUpdate")) {
					updateMsg.what = 0;
					topMsg.obj = getTopPidModel;
					// topMsg goes out before updateMsg to handlers on the same looper, so the
					// toptype values are stored before Loading can run.
					topHandler.sendMessage(topMsg);
				} else {
					updateMsg.what = 1;
					topMsg.obj = getTopPidModel;
					topHandler.sendMessage(topMsg);
				}
			}

			updateHandler.sendMessage(updateMsg);

		}

	}

	/**
	 * 获取应用版本号
	 * 
	 * @return	返回当前应用的版本名称，获取失败时返回null
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			// NameNotFoundException or any other failure falls into the catch and yields null.
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void initLoadingImages() {
		// The array order is the order the frames are shown in.
		final int[] imageIds = { R.drawable.loader_frame_1, R.drawable.loader_frame_2, R.drawable.loader_frame_3, R.drawable.loader_frame_4, R.drawable.loader_frame_5, R.drawable.loader_frame_6 };
		main_imageview.setImageIds(imageIds);

	}

	/**
	 * Each error dialog has the same shape and differs only in its texts; confirming finishes the
	 * activity.
	 */
	protected void errorVersion() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.errorVersion));
		builder.setTitle(getText(R.string.point_out));
		builder.setNegativeButton(getText(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				onDestroy();
			}
		});
		builder.create().show();

	}

	protected void errorHttp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.errorHttp));
		builder.setTitle(getText(R.string.point_out));
		builder.setNegativeButton(getText(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				onDestroy();
			}
		});
		builder.create().show();
	}

	protected void errorConn() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.errorConn));
		builder.setTitle(getText(R.string.sorry));
		builder.setNegativeButton(getText(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				onDestroy();
			}
		});
		builder.create().show();
	}

	protected void error() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.error_txt));
		builder.setTitle(getText(R.string.error));
		builder.setNegativeButton(getText(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				onDestroy();
			}
		});
		builder.create().show();
	}

	/**
	 * 授权失败提示
	 */
	protected void errorShouquan() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("抱歉！请联系我们反馈意见！");
		builder.setTitle("程序授权过期");
		builder.setNegativeButton(getText(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				onDestroy();
			}
		});
		builder.create().show();
	}

	/**
	 * Posts the authorization request and reduces the reply to 1 or 0 for shouquanHandler.
	 */
	class shouquanFailureHandler implements Runnable {
		@Override
		public void run() {
			FnuoConn conn = new FnuoConn();
			HttpConn httpsconn = new HttpConn();
			Message shouquan = new Message();
			List<NameValuePair> data = new ArrayList<NameValuePair>();

			// The dn and secret values come from FnuoConn, and type and plug are fixed strings.
			NameValuePair dn = new BasicNameValuePair("dn", conn.returnShouquanDn());
			NameValuePair type = new BasicNameValuePair("type", "2");
			NameValuePair secret = new BasicNameValuePair("secret", conn.returnShouquanSecret());
			NameValuePair plug = new BasicNameValuePair("plug", "app");
			data.add(dn);
			data.add(type);
			data.add(secret);
			data.add(plug);
			String updateData = httpsconn.dopost(conn.returnShouquanURL(), data);
			// Comparing from the literal side keeps a null response from throwing; null or any
			// other text counts as failure.
			if ("1".equals(updateData)) {
				shouquan.what = 1;
			} else {
				shouquan.what = 0;
			}

			shouquanHandler.sendMessage(shouquan);

		}
	}
}
