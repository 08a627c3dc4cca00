/*
 * Screen for posting a purchase review: the user enters a product name, price and comment, picks a
 * category, and takes or selects a photo, while location updates fill in a city name. The comment
 * is counted in weighted units and held to 140 by a text watcher. Each location fix stores the
 * coordinates and starts a background geocoding lookup, whose city reaches the UI through a
 * Handler. Sending first uploads the image in an AsyncTask as multipart data. Only when the server
 * answers success does a second background thread post the text fields, naming the same image
 * file, and its reply arrives through another Handler that closes the screen on success.
 */
package com.midatia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lantafen.bean.IsLikeConn;
import com.lantafen.bean.StringT;
import com.lantafen.bean.StringUtils;
import com.lantafen.conn.FnuoConn;
import com.lantafen.conn.HttpConn;
import com.lantafen.model.DatabaseModel;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields shared by UI callbacks, background threads and the upload task; for
 * example, city is written by the lookup thread and read by the send button.
 */
public class ShareActivity extends Activity {
	private static final String TAG = "ShareActivity";
	private DatabaseModel database = new DatabaseModel();
	private ProgressDialog proDialog;
	private TextView title;
	private SharedPreferences share;
	private Spinner mySpinner;
	private List<String> tagList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	/**
	 * Stays null until a lookup finishes, and send is refused while it is null. A failed lookup
	 * stores a failure text instead, which lets send go ahead.
	 */
	private String city = null;
	private String latitude;
	private String longitude;
	private ImageButton button0;
	private ImageButton button1;
	private ImageButton back;
	private ImageView headImageView;
	/**
	 * Absolute path of the chosen picture, read by FileUploadTask when the task object is built.
	 */
	private String picUrl;
	/**
	 * Set on each picture-button press. It names the camera output file, the picname in the upload
	 * URL and the pic field of the post, which ties the two server requests together.
	 */
	private String ImageName;
	
	/* 请求识别码 */
	public static final int NONE = 0;
	/**
	 * PHOTOHRAPH and PHOTOZOOM are stored in photoType, because both sources are launched with the
	 * same request code, PHOTORESOULT. NONE is compared with resultCode, where 0 is the cancelled
	 * result.
	 */
	public static final int PHOTOZOOM = 2;
	public static final int PHOTORESOULT = 3;
	public static final int PHOTOHRAPH = 1;
	
	/**
	 * Records which picture source was launched last, so onActivityResult knows whether to read
	 * the camera file or the returned URI.
	 */
	private int photoType;
	
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Evaluated once when the class loads: the storage root plus a slash. The share folder from
	 * R.string.sdcard is appended at each use.
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/";
	
	private EditText ping_title; // 标题text
	private EditText ping_pirce; // 价格text
	private EditText ping_commet; // 评论内容text
	private TextView gps;
	
	private TextView text_count;//计算输入字数
	private Button returnback;
	private Button entergo;
	
	private String ping_title_data;
	private String ping_pirce_data;
	private String ping_comment_data;
	private String ping_tag_data;
	
	
	/* 待上传的图片 */
	private Bitmap photo = null;
	private LocationManager lm;// 位置管理器
	/**
	 * Wires the camera and gallery buttons and the preview view; it needs setContentView to have
	 * run first.
	 */
	protected void upImgUser() {
		button0=(ImageButton)findViewById(R.id.img_02); 
		button0.setOnClickListener(photoCa);
		button1=(ImageButton)findViewById(R.id.img_01);
		button1.setOnClickListener(photoBd);
		headImageView = (ImageView)findViewById(R.id.ping_shaidan_pic);
	}
	/**
	 * The 14-digit timestamp only resolves to the second, so two presses in the same second give
	 * the same name and the camera overwrites the earlier file.
	 */
	public static String getStringToday() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}
	/**
	 * 调用照相机获取
	 */
	private OnClickListener photoCa = new OnClickListener() {
		// The directory is created before launching the camera so the output file can be written;
		// onActivityResult rebuilds the same path from ImageName to read it back.
		public void onClick(View v) {
			
			ImageName=getStringToday()+".jpg";
			photoType = PHOTOHRAPH;
			createSDCardDir();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 把文件地址转换成Uri格式
			intent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(ALBUM_PATH
								+ getText(R.string.sdcard) +"/share/", ImageName)));
			startActivityForResult(intent, PHOTORESOULT);
		}
	};
	
	/**
	 * 从相册选取
	 */
	private OnClickListener photoBd = new OnClickListener() {
		// ImageName is also set here even though no file is written under it; for gallery picks it
		// serves only as the picture name sent to the server.
		public void onClick(View v) {
			ImageName=getStringToday()+".jpg";
			photoType = PHOTOZOOM;
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, PHOTORESOULT);
		}
	};
	
	private OnClickListener photoSent = new OnClickListener() {
		public void onClick(View v) {
			
			ping_title_data=ping_title.getText().toString();
			ping_pirce_data=ping_pirce.getText().toString();
			ping_comment_data = ping_commet.getText().toString();//转换成字符串
			// Checks run in order and stop at the first failure: title, price, comment, comment
			// length, city, then photo. Each failure only shows a toast.
			if(ping_title_data.equals("")||ping_title_data==null){
				Toast.makeText(ShareActivity.this, "你还没填写商品名称哦！", Toast.LENGTH_SHORT).show();
			}else if(ping_pirce_data.equals("")||ping_pirce_data==null){
				Toast.makeText(ShareActivity.this, "你还没填写购买价格哦！", Toast.LENGTH_SHORT).show();
			}else if(ping_comment_data.equals("")||ping_comment_data==null){
				Toast.makeText(ShareActivity.this, "你还没填写点评内容哦！", Toast.LENGTH_SHORT).show();
			}else{
				// Uses the same weighted count as the counter, so 140 allows 280 ASCII characters
				// or 140 wide characters.
				if(calculateLength(ping_commet.getText().toString())>140){
					Toast.makeText(ShareActivity.this, "点评内容超出字数了...", Toast.LENGTH_SHORT).show();
				}else{
					if(city == null){
						Toast.makeText(ShareActivity.this, "系统正在获取地理位置，请稍后！",Toast.LENGTH_SHORT).show();
					}else{
						if(photo == null){
							Toast.makeText(ShareActivity.this, "你还没选择要上传的图片哦！", Toast.LENGTH_SHORT).show();
						}else{
							// Each press builds a new task, which captures picUrl and the file
							// size at construction.
							FileUploadTask fileuploadtask = new FileUploadTask();
							fileuploadtask.execute();
						}
					}
				}
			}
		}
	};
	private OnClickListener backList = new OnClickListener() {
		public void onClick(View v) {
			ShareActivity.this.finish();
		}
	};
	
	/**
	 * The settings screen opened by findGps uses request code 0. If cancelled it returns early;
	 * otherwise it fails the PHOTORESOULT check and only reaches super.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A camera given an output file may answer with no data: the picture is in that file.
		if (resultCode == NONE || data == null && photoType != PHOTOHRAPH)
			return;

		// 拍照或相册选取
		if (requestCode == PHOTORESOULT) {
			Boolean typeGet = false;
			// The camera path succeeds only if the camera actually wrote the file; otherwise the
			// preview and photo are cleared below.
			if (photoType == PHOTOHRAPH) {
				File myCaptureFile = new File(ALBUM_PATH
						+ getText(R.string.sdcard) +"/share/", ImageName);

				if (myCaptureFile.exists()) {
					photo = BitmapFactory.decodeFile(ALBUM_PATH
							+ getText(R.string.sdcard) +"/share/"
							+ ImageName);
					picUrl = ALBUM_PATH + getText(R.string.sdcard) +"/share/" + ImageName; 
					typeGet = true;
				}
			} else if (photoType == PHOTOZOOM) {
				// The gallery returns a content URI. The DATA column resolves it to a file path,
				// because the upload reads a path rather than a URI.
				Uri uri = data.getData();

				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualimagecursor = managedQuery(uri, proj, null, null,
						null);
				int actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				String img_path = actualimagecursor
						.getString(actual_image_column_index);
				File file = new File(img_path);
				if (file.exists()) {
					picUrl = img_path;
					photo = BitmapFactory.decodeFile(img_path);
					typeGet = true;
				}
			}
			// On any failure photo is set to null, so the send button keeps refusing until a
			// picture loads.
			if (typeGet) {
				headImageView.setImageBitmap(photo);
			}else{
				headImageView.setImageBitmap(null);
				photo=null;
			}
			
		}
		
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 建立目录
	 */
	public void createSDCardDir() {
		// Nothing is created when external storage is not mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File path = new File(ALBUM_PATH + getText(R.string.sdcard) +"/share");
			if (!path.exists()) {
				// 若不存在，创建目录，可以在应用启动的时候创建
				path.mkdirs();
			}
		}
	}
	/**
	 * 调用系统裁剪
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a 3:4 crop scaled to 600 by 800, with the bitmap returned in the result. It
		// reuses PHOTORESOULT, so onActivityResult treats the result by whatever photoType was
		// last set.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 4);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 800);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}
	
	 @Override 
	 protected void onDestroy() {
	      super.onDestroy();
	      // Both providers' updates were registered with locationListener, so one removeUpdates
	      // call stops them both; the GPS status listener is removed separately.
	      lm.removeUpdates(locationListener);
	      lm.removeGpsStatusListener(listener);
	  }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		
		title = (TextView) findViewById(R.id.shopping_title);
		// The preferences file and theme key come from DatabaseModel, with a default of "1". A
		// value outside 1 to 4 keeps the layout's own background.
		share = getSharedPreferences(database.returnTag(), MODE_PRIVATE);
		String head = share.getString(database.returnTheme(), "1");
		if(head.equals("1")){
			title.setBackgroundResource(R.drawable.head);
		}else if(head.equals("2")){
			title.setBackgroundResource(R.drawable.head2);
		}else if(head.equals("3")){
			title.setBackgroundResource(R.drawable.head3);
		}else if(head.equals("4")){
			title.setBackgroundResource(R.drawable.head4);
		}
		// Views must be looked up before setListener attaches handlers to them, and lm must be set
		// before findGps uses it.
		findViewsById();
		setListener();
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		findGps();
		upImgUser();
		
	}
	
	
	// 设置事件监听
		private void setListener() {
			
			back.setOnClickListener(backList);
			returnback.setOnClickListener(backList);
			entergo.setOnClickListener(photoSent);
			
			/*
			 * 监听焦点 当编辑评论文字框获得焦点时，最大字数为140，显示EditText中剩余的字符个数。 失去焦点时则不显示该信息
			 */
			ping_commet.setOnFocusChangeListener(new OnFocusChangeListener() {

				// On focus the counter shows 140 minus the weighted count. The watcher is removed
				// and added again so that repeated focus changes never register it twice.
				public void onFocusChange(android.view.View v, boolean hasFocus) {
					if (hasFocus) {
						text_count
								.setText(140
										- calculateLength(ping_commet.getText().toString()) + " x");
						ping_commet.removeTextChangedListener(textWatcher);
						ping_commet.addTextChangedListener(textWatcher);
						ping_commet.setSelection(ping_commet.length());
					} else {
						text_count.setText(null);
					}
				}
			});
		}
		

		// 计算字符个数
		private long calculateLength(CharSequence c) {
			// Characters with codes 1 to 126 count as half a unit and every other character counts
			// as one.
			double len = 0;
			for (int i = 0; i < c.length(); i++) {
				int tmp = (int) c.charAt(i);
				if (tmp > 0 && tmp < 127) {
					len += 0.5;
				} else {
					len++;
				}
			}
			// Rounds halves up: "abc" is 1.5, giving 2, and "ab中" is 2.0, giving 2.
			return Math.round(len);
		}

		// 实时显示剩余字数
		private void setLeftCount() {
			text_count.setText((String.valueOf((140 - getInputCount()))) + " x");
		}

		// 获取字符个数(一个汉字两个字符)
		private long getInputCount() {
			return calculateLength(ping_commet.getText().toString());
		}
		// 实现文本框字符长度监听
		TextWatcher textWatcher = new TextWatcher() {
			// Cursor range captured before trimming; it is moved back one position for each
			// deleted character.
			private int editStart;
			private int editEnd;

			public void afterTextChanged(Editable s) {
				editStart = ping_commet.getSelectionStart();
				editEnd = ping_commet.getSelectionEnd();
				// The watcher detaches itself before editing s, because s.delete would otherwise
				// call afterTextChanged again.
				ping_commet.removeTextChangedListener(textWatcher);

					// The counter turns red once fewer than 10 units remain.
					if (calculateLength(s.toString()) > 130) {
						text_count.setTextColor(Color.parseColor("#ff0000"));
					} else {
						text_count.setTextColor(Color.parseColor("#a7a8a8"));
					}
				// Deletes one character before the cursor per pass until the count is 140 or less.
				// For example, at 140 with the cursor at the end, typing "中" gives 141, and that
				// character is removed. A long paste is removed one character at a time, with a
				// toast each pass.
				while (calculateLength(s.toString()) > 140) {
					Toast.makeText(ShareActivity.this, "亲，超出字数哦~", Toast.LENGTH_SHORT).show();

					s.delete(editStart - 1, editEnd);
					editStart--;
					editEnd--;

				}
				// The cursor is restored and the watcher re-attached before the remaining count is
				// refreshed.
				ping_commet.setSelection(editStart);
				ping_commet.addTextChangedListener(textWatcher);

				setLeftCount();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		};
	
	private void findViewsById() {
		entergo = (Button) findViewById(R.id.btn_register_go);
		returnback = (Button) findViewById(R.id.btn_register_back);
		ping_title = (EditText) findViewById(R.id.register_edt_username);
		ping_pirce = (EditText) findViewById(R.id.register_edt_nickname);
		ping_commet = (EditText) findViewById(R.id.register_edt_centent);
		back=(ImageButton) findViewById(R.id.shopping_btn_back);
		text_count = (TextView) findViewById(R.id.comment_text_count);
		gps=(TextView) findViewById(R.id.register_edt_pwd);
		
		tagList.add("服装");
		tagList.add("饰品");
		tagList.add("美妆");
		tagList.add("美食");
		tagList.add("旅游");
		tagList.add("母婴");
		tagList.add("数码");
		tagList.add("汽车");
		tagList.add("居家");
		tagList.add("音像");
		tagList.add("书籍");
		// Defaults to the first label, so a post always carries a tag even if the spinner never
		// reports a selection.
		ping_tag_data = tagList.get(0);
		mySpinner = (Spinner) findViewById(R.id.share_tag);
		// 将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<String>(ShareActivity.this,
				android.R.layout.simple_spinner_item, tagList);
		// 设置下拉列表的风格
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		mySpinner.setAdapter(adapter);
		// 添加事件Spinner事件监听
		mySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Stores the label text itself, which is sent as the tag field.
				ping_tag_data = adapter.getItem(arg2);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		mySpinner.setOnTouchListener(new Spinner.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		mySpinner.setOnFocusChangeListener(new Spinner.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
	}

	/**
	 * 定位并把GPS信息显示到界面
	 */
	private void findGps() {
		// With GPS off, the settings screen opens with request code 0. No last known location is
		// read in that branch, so the location text keeps its layout value until an update
		// arrives.
		if (!lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {// 若未开启GPS
			Toast.makeText(this, "请开启GPS...", Toast.LENGTH_SHORT).show();// 提示信息
			// 转到手机设置界面，用户设置GPS
			Intent intent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS); // 设置intent
			startActivityForResult(intent, 0); // 设置请求码
		} else { // 已开启GPS
			// Only providers that are currently enabled and match the criteria are considered.
			String provider = lm.getBestProvider(getCriteria(), true); // 从满足Criteria的provider中获取一个 //
																		// true:只返回已开启的provider
			// 获取最近一次的位置
			Location location = lm.getLastKnownLocation(provider);

			updateView(location); // 更新界面信息
			// 设置每1秒获取一次网络定位信息
			lm.addGpsStatusListener(listener); // 状态监听
			// Network fixes are requested every 1000 ms or 1 m; this happens only in the branch
			// where GPS is already on.
			lm.requestLocationUpdates("network", 1000, 1, locationListener);
		}
		// GPS fixes too, also when GPS is turned on only after this
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, locationListener);
	}
	

	
	// 以下都是获取GPS所需经度，纬度，速度 以及判断GPS信号（星历表）时用到的参数
	private void updateView(Location location) {
		// Every non-null fix stores the coordinates and starts a new lookup thread. With 1-second
		// updates, lookups can overlap, and whichever finishes last sets city. A null fix only
		// shows the unknown-location text and leaves city unchanged.
		if (location != null) {
			 longitude = String.valueOf(location.getLongitude() );
			 latitude = String.valueOf(location.getLatitude());  

			//根据经纬度,查找位置信息
			Thread cityThread = new Thread(new CityLookupRunnable());
			cityThread.start();
		} else {
			gps.setText(R.string.dianping_lonweizhi);
		}
	}

	/**
	 * 返回查询条件
	 * 
	 * @return
	 */
	private Criteria getCriteria() {
		// Fine accuracy, low power and no cost. Speed, bearing and altitude are not required.
		Criteria criteria = new Criteria();
		// 设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// 设置是否要求速度
		criteria.setSpeedRequired(false);
		// 设置是否允许运营商收费
		criteria.setCostAllowed(false);
		// 设置是否需要方位信息
		criteria.setBearingRequired(false);
		// 设置是否需要海拔信息
		criteria.setAltitudeRequired(false);
		// 设置对电源的需求
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return criteria;
	}

	private LocationListener locationListener = new LocationListener() {

		// 位置发生改变后调用
		public void onLocationChanged(Location location) {
			updateView(location);
			Log.i(TAG, "时间：" + location.getTime());
			Log.i(TAG, "经度：" + location.getLongitude());
			Log.i(TAG, "纬度：" + location.getLatitude());
			Log.i(TAG, "海拔：" + location.getAltitude());
		}

		// provider 被用户关闭后调用
		public void onProviderDisabled(String provider) {
			// A disabled provider shows the unknown-location text; the stored coordinates and city
			// are kept.
			updateView(null);
		}

		// provider 被用户开启后调用
		public void onProviderEnabled(String provider) {
			// The last known fix may be null, in which case updateView shows the unknown-location
			// text.
			Location location=lm.getLastKnownLocation(provider);
			updateView(location);
		}

		// provider 状态变化时调用
		public void onStatusChanged(String provider, int status, Bundle extras) {

			switch (status) {
			case LocationProvider.AVAILABLE:
				Log.i(TAG, "当前GPS状态为可见状态");
				break;
			case LocationProvider.OUT_OF_SERVICE:
				Log.i(TAG, "当前GPS状态为服务区外状态");
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				Log.i(TAG, "当前GPS状态为暂停服务状态");
				break;
			}
		}
	};

	/**
	 * GPS状态变化时触发
	 */
	GpsStatus.Listener listener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			// Only logs events. The satellite branch walks the current satellite list, bounded by
			// the reported maximum.
			switch (event) {
			// 第一次定位
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				Log.i(TAG, "第一次定位");
				break;
			// 卫星状态改变
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				Log.i(TAG, "卫星状态改变");
				 // 获取当前状态  
                GpsStatus gpsStatus = lm.getGpsStatus(null);  
                // 获取卫星颗数的默认最大值  
                int maxSatellites = gpsStatus.getMaxSatellites();  
                // 创建一个迭代器保存所有卫星  
                Iterator<GpsSatellite> iters = gpsStatus.getSatellites()  
                        .iterator();  
                int count = 0;  
                while (iters.hasNext() && count <= maxSatellites) {  
                    iters.next();  
                    count++;  
                }  
                break;
			// 定位启动
			case GpsStatus.GPS_EVENT_STARTED:
				Log.i(TAG, "定位启动");
				break;
			// 定位结束
			case GpsStatus.GPS_EVENT_STOPPED:
				Log.i(TAG, "定位结束");
				break;
			}
		};
	};
	
	
	/**
	 * Runs on its own thread so the network call stays off the UI thread, and hands its result to
	 * GpsListHandler.
	 */
	class CityLookupRunnable implements Runnable {

		@Override
		public void run() {
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			BasicNameValuePair latlng = new BasicNameValuePair("latlng", latitude+","+longitude);
			BasicNameValuePair language = new BasicNameValuePair("language", "zh-CN");
			BasicNameValuePair sensor2 = new BasicNameValuePair("sensor", "true");
			paramList.add(latlng);
			paramList.add(language);
			paramList.add(sensor2);
			Message tab = new Message();
			// The coordinates are sent both in this query string and in the parameter list passed
			// to dopost.
			String validateURL ="http://maps.google.com/maps/api/geocode/json?latlng="+latitude+","+longitude+"&language=zh-CN&sensor=true";
			HttpConn http = new HttpConn();
			String callBack2  = http.dopost(validateURL,paramList);
			
			if (null != callBack2) {
				try {
					//获取json数据，取倒数第三个结果的第一个地址组件作为城市
					JSONObject arr = new JSONObject(callBack2);
					JSONArray results = arr.getJSONArray("results");
					int node = results.length();
					// Takes the third result from the end; with 6 results that is index 3. With
					// fewer than 3 results the index is negative, getJSONObject throws
					// JSONException, and the failure text is used.
					JSONObject cities =  results.getJSONObject(node-3);
					JSONArray formattedAddress = cities.getJSONArray("address_components");
					int num = formattedAddress.length();
					// The first address component's long_name is taken as the city.
					JSONObject cityObj = formattedAddress.getJSONObject(0);
					city = cityObj.getString("long_name");
					tab.obj=city;							
				} catch (JSONException e) {
					e.printStackTrace();
					// The failure text goes into city as well, so the send check for null city
					// passes and this text is posted as the city.
					city="获取失败";
					tab.obj="获取失败";	
				}
				
			}else{
				city="获取失败";
				tab.obj="获取失败";				
			}
			// The message carries the city or failure text to the main thread.
			GpsListHandler.sendMessage(tab);
		}
	}
	
	/**
	 * Created together with the activity on the main thread, so handleMessage runs there and may
	 * update views.
	 */
	Handler GpsListHandler = new Handler() {
        public void handleMessage(Message tabMsg) {
        	
        	String msgCity = (String) tabMsg.obj;
        	gps.setText(msgCity);
        	
        }
    };
	
	/**
	 * Second step of sending, started only after the image upload reports success. It runs on its
	 * own thread and reads the form values captured when send was pressed.
	 */
	class fabuFailureHandler implements Runnable {

		@Override
		public void run() {
			 //发布内容
			 String userName = share.getString(database.returnUsername(),"");
			 FnuoConn conn = new FnuoConn();
			 HttpConn http = new HttpConn();
			 List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			 // The key from FnuoConn and the type "jiepaifb" identify the request. pic carries
			 // ImageName, matching the picname given in the upload URL.
			 BasicNameValuePair key = new BasicNameValuePair("key", conn.returnKey());
			 BasicNameValuePair type = new BasicNameValuePair("type", "jiepaifb");
			 BasicNameValuePair title = new BasicNameValuePair("title", ping_title_data);
			 BasicNameValuePair price = new BasicNameValuePair("price", ping_pirce_data);
			 BasicNameValuePair comment = new BasicNameValuePair("comment", ping_comment_data);
			 BasicNameValuePair tag = new BasicNameValuePair("tag", ping_tag_data);
			 BasicNameValuePair cityin = new BasicNameValuePair("city", city);
			 BasicNameValuePair pic = new BasicNameValuePair("pic", ImageName);
			 BasicNameValuePair users = new BasicNameValuePair("username", userName);
			 paramList.add(price);
			 paramList.add(key);
			 paramList.add(type);
			 paramList.add(title);
			 paramList.add(comment);
			 paramList.add(tag);
			 paramList.add(cityin);
			 paramList.add(pic);
			 paramList.add(users);
			 String callBack2  = http.dopost(conn.returnURL(),paramList);
			 Message loginMsg = new Message();
			 IsLikeConn islikeConn = new IsLikeConn();
				// A null or empty reply becomes "3", which getResultHandler treats as no response;
				// otherwise getIsLike's result is passed on unchanged.
				if(null != callBack2 && !callBack2.equals("")){
					 String str = islikeConn.getIsLike(callBack2);
					 loginMsg.obj = str;
				 }else{
					 loginMsg.obj = "3"; //服务器无响应
				 }
			getResultHandler.sendMessage(loginMsg);
		}
	}
	
	
	/**
	 * onPreExecute shows a horizontal progress dialog on the UI thread, doInBackground streams the
	 * file and reads the reply, and onPostExecute decides whether the post step runs.
	 */
	class FileUploadTask extends AsyncTask<Object,Integer, String> {

		private ProgressDialog dialog = null;
		HttpURLConnection connection = null;  
        DataOutputStream outputStream = null;  
        DataInputStream inputStream = null;  
        FnuoConn conn = new FnuoConn();
        String userName = share.getString(database.returnUsername(),"");
        /**
         * Field initializers run when photoSent constructs the task, so the path, URL and size are
         * fixed then; changing the picture later does not affect a running upload.
         */
        String pathToOurFile = picUrl;
        /**
         * type 105, the user name and the picture name are appended to the base URL as query
         * parameters.
         */
        String urlServer = conn.returnURL()+"&type=105&userName="+userName+"&picname="+ImageName;  
        String lineEnd = "\r\n";   
        String twoHyphens = "--";   
        /**
         * The same boundary goes in the Content-Type header and in both delimiters; the closing
         * delimiter adds a trailing "--".
         */
        String boundary = "*****";   
        long totalSize = 0;
		
        File uploadFile = new File(pathToOurFile);
        { 
            totalSize = uploadFile.length(); // Get size of file, bytes  
        } 
        
		@Override
		protected void onPreExecute(){
			dialog = new ProgressDialog(ShareActivity.this);
			dialog.setMessage(getText(R.string.up_user_img_entering));  
			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setProgress(0);
			dialog.show();
			
		}
		
		@Override
		protected String doInBackground(Object... arg0) {  
			 int bytesRead, bytesAvailable, bufferSize;  
	         byte[] buffer;  
	         String message = null;
	        try {  
	        	
	            long current = 0;  
	            
	            FileInputStream fileInputStream = new FileInputStream(new File(  
	                    pathToOurFile));  
	            URL url = new URL(urlServer);  
	            connection = (HttpURLConnection) url.openConnection();  
	            // Allow Inputs & Outputs  
	            connection.setDoInput(true);  
	            connection.setDoOutput(true);  
	            connection.setUseCaches(false);  
	              
	            // Enable POST method  
	            connection.setRequestMethod("POST");  
	            connection.setRequestProperty("Connection", "Keep-Alive");  
	            connection.setRequestProperty("Charset", "UTF-8");  
	            // 请求类型    
	            connection.setRequestProperty("type", "8");   
	            connection.setRequestProperty("Content-Type",  
	                    "multipart/form-data;boundary=" + boundary);  
	            outputStream = new DataOutputStream(connection  
	                    .getOutputStream());  
	            outputStream.writeBytes(twoHyphens + boundary + lineEnd);  
	            // The filename field carries the full local path, not just ImageName.
	            outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""  
	                    + pathToOurFile + "\"" + lineEnd);    
	            outputStream.writeBytes(lineEnd);  
	            // The buffer is sized from available() before the first read.
	            bytesAvailable = fileInputStream.available();  
	            bufferSize = bytesAvailable;
	            buffer = new byte[bufferSize];  
	  
	            // Read file  
	            bytesRead = fileInputStream.read(buffer, 0, bufferSize);  
	            while (bytesRead > 0) {  
	                outputStream.write(buffer, 0, bytesRead);   
	                current += bytesRead;   //当前上传总大小
		            // Integer percentage: 50,000 of 200,000 bytes gives 25.
		            int progress =(int) (current * 100 / totalSize);  //计算当前进度百分比
	                publishProgress(progress); //发布进度
	                bytesAvailable = fileInputStream.available();  
	                bufferSize = bytesAvailable;

	                bytesRead = fileInputStream.read(buffer, 0, bufferSize);  
	            }  
	            outputStream.writeBytes(lineEnd);  
	            outputStream.writeBytes(twoHyphens + boundary + twoHyphens  
	                    + lineEnd);  
	            // Reports 99 once the body is written, while the server reply is still being read.
	            publishProgress(99);    
	            StringBuffer b = null;   
	            BufferedReader reader = new BufferedReader(new InputStreamReader(  
	                    connection.getInputStream(), "utf-8"));  
	            b = new StringBuffer();   
	            String line = null;    
	            while((line = reader.readLine())!=null){  
	                b.append(line);   
	            }   
	            reader.close();  
	            StringUtils ss=new  StringUtils();
	             // Reply lines are joined without line breaks and trimmed, then passed through
	             // StringUtils.replaceBlank.
	             message=b.toString().trim();
	            message=ss.replaceBlank(message);
	            outputStream.flush();  
	            outputStream.close();  
	            fileInputStream.close();  
	            connection.disconnect();  
	        }catch (Exception e) {    
	        	// Any exception yields null, which onPostExecute reports as a network error toast.
	        	message = null;
	        }
	        
	        return message; 
	       
		}
		@Override
		protected void onProgressUpdate(Integer... progress){  //更新进度
			//progress[0] 是当前进度
			dialog.setProgress(progress[0]); 
			
		}
		
		@Override
		protected void onPostExecute(String result){  
				dialog.dismiss();  
				if (null != result) {
					try {
						StringUtils sss=new StringUtils();
						String jiexi=sss.replaceBlank(result).trim();
						StringT duibi = new StringT();
						// When StringT.bijiao reports a match for "success" or "false", the first
						// character is dropped before the exact comparisons below. Only an exact
						// "success" starts the post.
						if (duibi.bijiao(jiexi, "success")){
							jiexi=jiexi.substring(1);
						}else if(duibi.bijiao(jiexi, "false")){
							jiexi=jiexi.substring(1);
						}
						if(jiexi.equals("success")){
							// proDialog is created before the thread starts, so getResultHandler
							// always finds it set when it dismisses it.
							proDialog = ProgressDialog.show(ShareActivity.this,"请稍后","正在发布...", true, true);
							Thread loginThread = new Thread(new fabuFailureHandler());
							loginThread.start();
						}else if(jiexi.equals("false")){
							Toast.makeText(ShareActivity.this, getText(R.string.up_user_img_entererror), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(ShareActivity.this, getText(R.string.up_user_img_httperror), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}
				}else{
					Toast.makeText(ShareActivity.this, getText(R.string.up_user_img_httperror), Toast.LENGTH_SHORT).show();
				}
			}  
	}	
	/**
	 * Runs on the main thread. "1" shows success and closes the screen, null or "3" means no
	 * response, and any other value is a failure that leaves the form open for retry.
	 */
	Handler getResultHandler = new Handler() {

        public void handleMessage(Message commentMsg) {
        	proDialog.dismiss();
        	String result = (String) commentMsg.obj;
        	if (null!=result&&!result.equals("3")) {
			  if(result.equals("1")){//发布成功
				  Log.i("result", result+"　：成功");
				  Toast.makeText(ShareActivity.this, "发布成功！", Toast.LENGTH_SHORT).show();
				  ShareActivity.this.finish();
			  }else{//发布失败
				  Log.i("result", result+"　：失败");
				  Toast.makeText(ShareActivity.this, "发布失败！请重试！", Toast.LENGTH_SHORT).show();
			  }
			}else{
				Log.i("result", result+"　：服务器无响应");
		        Toast.makeText(ShareActivity.this, "服务器无响应！请重试！", Toast.LENGTH_SHORT).show();
			}
        	
        }
    };
	/**
	 * Posts type 104 with the user name and a mobile marker to the base URL, on whichever thread
	 * runs it.
	 */
	class photoHandler implements Runnable {

		@Override
		public void run() {
			FnuoConn loginURL = new FnuoConn();
			String userName = share.getString(database.returnUsername(),"");
			
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			BasicNameValuePair type = new BasicNameValuePair("type", "104");
			BasicNameValuePair username = new BasicNameValuePair("username", userName);
			paramList.add(new BasicNameValuePair("mobile", "android"));
			paramList.add(type);
			paramList.add(username);
			
			String validateURL = loginURL.returnURL();
			HttpConn http = new HttpConn();

			String callBack2  = http.dopost(validateURL,paramList);
			
			
		}
		
	}

}
