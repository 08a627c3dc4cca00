/*
 * Shows a review hub screen: it themes the title bar from a saved preference, rotates two image
 * flippers every five seconds, and sends button taps and a search box to other screens. An options
 * menu offers an update check, an about box and exit. The update check runs UpdateFailureHandler
 * on a worker thread, which posts a coded Message to updateHandler on the main thread; the handler
 * then closes the progress dialog and picks the matching dialog. The anim02 timer is started in
 * invent and cancelled in onDestroy. upProDialog is shown before the worker starts because most
 * handler branches dismiss it.
 */
package com.midatia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lantafen.bean.UpdateBean;
import com.lantafen.conn.FnuoConn;
import com.lantafen.conn.HttpConn;
import com.lantafen.model.DatabaseModel;
import com.lantafen.model.UpdateModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewPingActivity extends Activity {
	/**
	 * Preferences file named by database.returnTag(); it is read once in invent for the theme key.
	 */
	private SharedPreferences share;
	private DatabaseModel database;
	/**
	 * ping_lanmu_03 is bound to the view with id ping_qunzi_img_05, not to an id matching its
	 * name.
	 */
	private ViewFlipper ping_lanmu_02, ping_lanmu_03;
	private ImageView ping_search;
	private EditText ping_search_edt;
	/**
	 * One pair of fade animations is shared by both flippers, and each flip sets them again before
	 * showNext.
	 */
	private Animation inAnim, outAnim;
	/**
	 * Assigned by the update menu item before the worker thread starts, then read and dismissed by
	 * updateHandler.
	 */
	private ProgressDialog upProDialog;
	private ImageButton ping_lanmu_02_btn,ping_lanmu_03_btn,ping_lanmu_04_btn,ping_lanmu_05_btn,ping_lanmu_06_btn;
	/**
	 * Five-second timer that flips both banners; it is created in invent, so onDestroy relies on
	 * invent having run.
	 */
	private CountDownTimer anim02;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before invent, since invent looks up every view by id.
		setContentView(R.layout.activity_newping);
		invent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the self-restarting timer so onFinish no longer flips views of a destroyed screen.
		anim02.cancel();
	}
	private void invent() {
		database = new DatabaseModel();
		share = this.getSharedPreferences(database.returnTag(), MODE_PRIVATE);
		// The theme defaults to "1" when unset; values other than "1" to "4" leave the layout's
		// own title background.
		String head = share.getString(database.returnTheme(), "1");
		TextView title = (TextView) findViewById(R.id.ping_title);
		if (head.equals("1")) {
			title.setBackgroundResource(R.drawable.head);
		} else if (head.equals("2")) {
			title.setBackgroundResource(R.drawable.head2);
		} else if (head.equals("3")) {
			title.setBackgroundResource(R.drawable.head3);
		} else if (head.equals("4")) {
			title.setBackgroundResource(R.drawable.head4);
		}
		
		ping_lanmu_02=(ViewFlipper)findViewById(R.id.ping_lanmu_02);
		ping_lanmu_03=(ViewFlipper)findViewById(R.id.ping_qunzi_img_05);
		
		ping_search = (ImageView) findViewById(R.id.ping_search);
		ping_search_edt = (EditText) findViewById(R.id.ping_search_edt);

		inAnim = AnimationUtils.loadAnimation(this, R.anim.in_alpha);
		outAnim = AnimationUtils.loadAnimation(this, R.anim.out_alpha);
		
		// The rotation keeps rescheduling itself until onDestroy cancels this timer.
		anim02 = new CountDownTimer(5000, 1000) {

			// Ticks arrive every second and do nothing; only the end of each five-second run
			// matters.
			@Override
			public void onTick(long millisUntilFinished) {
				
			}

			@Override
			public void onFinish() {
				ping_lanmu_02.setInAnimation(inAnim);
				ping_lanmu_02.setOutAnimation(outAnim);
				// showNext wraps from the last child back to the first, so the rotation cycles
				// with no index bookkeeping.
				ping_lanmu_02.showNext();
				
				ping_lanmu_03.setInAnimation(inAnim);
				ping_lanmu_03.setOutAnimation(outAnim);
				ping_lanmu_03.showNext();
				// restart so the flippers keep rotating every five seconds
				start();
			}
		};
		// The first flip happens five seconds after the screen is built.
		anim02.start();
		
		ping_lanmu_02_btn=(ImageButton)findViewById(R.id.ping_lanmu_02_btn);
		ping_lanmu_03_btn=(ImageButton)findViewById(R.id.ping_lanmu_03_btn);
		ping_lanmu_04_btn=(ImageButton)findViewById(R.id.ping_lanmu_04_btn);
		ping_lanmu_05_btn=(ImageButton)findViewById(R.id.ping_lanmu_05_btn);
		ping_lanmu_06_btn=(ImageButton)findViewById(R.id.ping_lanmu_06_btn);
		
		// Listener fields are initialized when the object is constructed, before onCreate, so they
		// already exist here.
		ping_lanmu_02_btn.setOnClickListener(List_top);
		ping_lanmu_03_btn.setOnClickListener(List_hot);

		ping_lanmu_04_btn.setOnClickListener(List_shaidan);
		ping_lanmu_05_btn.setOnClickListener(List_jiepai);
		ping_lanmu_06_btn.setOnClickListener(List_taoping);
		ping_search.setOnClickListener(List_search);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean exit = false;
		// Back is consumed by returning true and replaced by an exit confirmation, so it never
		// finishes the screen directly; other keys fall through to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog();
			exit = true;
		} else {
			exit = super.onKeyDown(keyCode, event);
		}
		return exit;
	}

	/**
	 * Confirmation dialog used by both the back key and the exit menu item; only the positive
	 * button closes the screen.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.out_sys));
		builder.setTitle(getText(R.string.point_out));
		builder.setPositiveButton(getText(R.string.confirm),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
						onDestroy();
					}
				});
		builder.setNegativeButton(getText(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public String getVersion() {
		// Returns null when the package lookup throws; the dialogs that concatenate it then render
		// the text "null".
		String local_version = null;
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			local_version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return local_version;
	}

	/**
	 * Shown for code 404, meaning no reply, an empty reply or no parsed model.
	 */
	protected void errorHttp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.errorHttp));
		builder.setTitle(getText(R.string.point_out));
		builder.setNegativeButton(getText(R.string.confirm),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Shown for codes 900 and 901. Its button listener is empty, but an AlertDialog closes itself
	 * on a button press anyway.
	 */
	protected void errorConn() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.errorConn));
		builder.setTitle(getText(R.string.sorry));
		builder.setNegativeButton(getText(R.string.confirm),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	/**
	 * Fallback for any message code that updateHandler does not list.
	 */
	protected void error() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.error_txt));
		builder.setTitle(getText(R.string.error));
		builder.setNegativeButton(getText(R.string.confirm),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Shown for code 0, when the server reports no update.
	 */
	protected void upDialog2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.update_no));
		builder.setTitle(getText(R.string.update_title));
		builder.setNegativeButton(getText(R.string.confirm),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	protected void upDialog(final Uri upUrl, String version, String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Parts are joined with the br_1 string, giving current version, new version, then the
		// update message and release notes.
		String dialog_Message = getText(R.string.now_version) + getVersion()
				+ getText(R.string.br_1) + getText(R.string.new_version)
				+ version + getText(R.string.br_1)
				+ getText(R.string.up_message) + getText(R.string.br_1)
				+ content;
		builder.setMessage(dialog_Message);
		builder.setTitle(getText(R.string.update_title));
		builder.setPositiveButton(getText(R.string.update_go),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The view intent hands the update link to whichever app resolves
						// ACTION_VIEW for it, and then this screen closes.
						Intent intent = new Intent(Intent.ACTION_VIEW, upUrl);
						startActivity(intent);
						finish();
						onDestroy();
					}
				});
		builder.setNegativeButton(getText(R.string.update_later),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids and order are Menu.FIRST (1), 2 and 3, which onOptionsItemSelected matches on;
		// for example, About has id Menu.FIRST + 1 = 2.
		int base = Menu.FIRST;
		menu.add(base, base, base, getText(R.string.menu_update));
		menu.add(base, base + 1, base + 1, getText(R.string.menu_about));
		menu.add(base, base + 2, base + 2, getText(R.string.menu_out));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true, and anything else defers to the superclass.
		boolean exit = true;
		switch (item.getItemId()) {
		case Menu.FIRST:
			// The last two arguments make the dialog indeterminate and cancelable. Cancelling it
			// does not stop upThread, whose reply is still handled unless the screen is finishing.
			upProDialog = ProgressDialog.show(NewPingActivity.this,
					getText(R.string.dialog_updating),
					getText(R.string.dialog_connecting), true, true);
			// The network call runs off the main thread, and its result returns only through
			// updateHandler.
			Thread upThread = new Thread(new UpdateFailureHandler());
			upThread.start();
			break;
		case Menu.FIRST + 1:
			dialog2();
			break;
		case Menu.FIRST + 2:
			dialog();
			break;
		default:
			exit = super.onOptionsItemSelected(item);
			break;
		}
		return exit;
	}

	protected void dialog2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.dialog_version) + getVersion()
				+ getText(R.string.br_2) + getText(R.string.copyright));
		builder.setTitle(getText(R.string.menu_about));
		builder.setNegativeButton(getText(R.string.confirm),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Worker-thread task for the update check. It posts key, type=update and the current version
	 * to the service URL and turns the reply into a Message code. It touches no views. Codes: 404
	 * for no reply or no model, 900 and 901 for the two point_out error markers, 0 for noUpdate,
	 * and 1 with the model in obj for anything else.
	 */
	class UpdateFailureHandler implements Runnable {
		@Override
		public void run() {
			FnuoConn conn = new FnuoConn();
			List<NameValuePair> par = new ArrayList<NameValuePair>();
			NameValuePair key = new BasicNameValuePair("key", conn.returnKey());
			NameValuePair type = new BasicNameValuePair("type", "update");
			NameValuePair version = new BasicNameValuePair("version",
					getVersion());
			par.add(key);
			par.add(type);
			par.add(version);
			HttpConn http = new HttpConn();
			String result = http.dopost(conn.returnURL(), par);
			Message updateMsg = new Message();
			// A null or empty reply skips parsing entirely and becomes 404.
			if (result != null && !result.equals("")) {
				UpdateBean update = new UpdateBean();
				UpdateModel upObj = update.update(result);
				if (upObj != null) {
					if (upObj.getPoint_out().equals("errorToJson")) {
						updateMsg.what = 900;
					} else if (upObj.getPoint_out().equals("errorJson")) {
						updateMsg.what = 901;
					} else if (upObj.getPoint_out().equals("noUpdate")) {
						updateMsg.what = 0;
					} else {
						// Any other point_out value counts as an available update; only this case
						// sets obj.
						updateMsg.what = 1;
						updateMsg.obj = upObj;
					}
				} else {
					updateMsg.what = 404;
				}
			} else {
				updateMsg.what = 404;
			}
			// sendMessage queues the message on the handler's thread, so the dialogs are built on
			// the main thread.
			updateHandler.sendMessage(updateMsg);
		}
	}

	/**
	 * Created during construction on the main thread, so it binds to the main looper and
	 * handleMessage runs on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message updateMsg) {
			// A reply after the user left shows no dialog.
			if (isFinishing()) return;
			// obj is null for every code except 1; casting null succeeds, and only case 1
			// dereferences upObj.
			UpdateModel upObj = (UpdateModel) updateMsg.obj;
			switch (updateMsg.what) {
			case 0:
				upProDialog.dismiss();
				upDialog2();
				break;
			case 1:
				Uri upUrl = Uri.parse(upObj.getUrl());
				upProDialog.dismiss();
				upDialog(upUrl, upObj.getVersion(), upObj.getContent());
				break;
			case 404:
				upProDialog.dismiss();
				errorHttp();
				break;
			// Codes 900 and 901 lead to the same connection-error dialog.
			case 900:
				upProDialog.dismiss();
				errorConn();
				break;
			case 901:
				upProDialog.dismiss();
				errorConn();
				break;
			default:
				error();
				break;
			}
		}
	};
	
	private View.OnClickListener List_search =new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Only an exactly empty field is rejected; whitespace-only text is passed on as a
			// keyword.
			if(ping_search_edt.getText().toString().equals("")){
				Toast.makeText(NewPingActivity.this,
						getText(R.string.home_search_null), Toast.LENGTH_SHORT)
						.show();
			}else{
				Intent ping = new Intent();
				ping.setClass(NewPingActivity.this, PingSearchActivity.class);
				// The search screen receives the raw keyword, a fixed display name, and shoptype
				// "0".
				ping.putExtra("keyword", ping_search_edt.getText().toString());
				ping.putExtra("name", "点评搜索");
				ping.putExtra("shoptype", "0");
				startActivity(ping);
			}
			
			
		}
		
	};
	/**
	 * Opens DianpingActivity with no extras; the other list buttons below follow the same pattern
	 * with their own target screen.
	 */
	private View.OnClickListener List_taoping =new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent ping = new Intent();
			ping.setClass(NewPingActivity.this, DianpingActivity.class);
			startActivity(ping);
			
		}
		
	};
	private View.OnClickListener List_hot =new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent ping = new Intent();
			ping.setClass(NewPingActivity.this, DianpingHotActivity.class);
			startActivity(ping);
			
		}
		
	};

	private View.OnClickListener List_top =new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent ping = new Intent();
			ping.setClass(NewPingActivity.this, DianpingTopActivity.class);
			startActivity(ping);
			
		}
		
	};
	private View.OnClickListener List_shaidan =new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent ping = new Intent();
			ping.setClass(NewPingActivity.this, DianpingsaidanActivity.class);
			startActivity(ping);
			
		}
		
	};

	/**
	 * Opens DianpingJiepaiActivity with no extras.
	 */
	private View.OnClickListener List_jiepai =new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent ping = new Intent();
			ping.setClass(NewPingActivity.this, DianpingJiepaiActivity.class);
			startActivity(ping);
			
		}
		
	};
}
