/*
 * Runs the review-posting screen: it shows an order's title and price, takes a comment of up to
 * 140 length units, a category tag, a picture from the camera or gallery, and a city name found
 * from the device location. The submit tap checks those inputs, then FileUploadTask sends the
 * picture as a multipart POST and, on a "success" reply, fabuFailureHandler posts the review
 * fields on a worker thread. Location callbacks store the coordinates and start CityLookupRunnable
 * threads, which hand the city name to GpsListHandler for display. The picture name ImageName, the
 * picture path picUrl and the city are shared between these steps, and submission stays blocked
 * until city and photo are set.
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
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.lantafen.model.OrderMedel;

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
 * 发布点评界面
 */
public class Share2Activity extends Activity
{
	/**
	 * ProgressDialog
	 */
	private ProgressDialog proDialog;
	/**
	 * Built in onCreate from the launching intent's extras; it supplies the displayed title and
	 * price and the uid, num_iid and dealid sent with the review.
	 */
	private OrderMedel order;//获得订单信息
	private TextView title, ping_pirce, ping_title, text_count, gps;
	private DatabaseModel database = new DatabaseModel();
	private SharedPreferences share;
	private EditText ping_commet;
	private Button returnback, entergo;
	private ImageButton back;
	private ImageButton button0, button1;
	private List<String> tagList = new ArrayList<String>();
	private Spinner mySpinner;
	private ArrayAdapter<String> adapter;
	/**
	 * city stays null until the first reverse-geocode lookup finishes, and photoSent refuses to
	 * submit while it is null; ping_tag_data starts as the first tag.
	 */
	private String city = null, ping_comment_data, ping_title_data, ping_pirce_data, ping_tag_data;
	/**
	 * 上传图片相关属性
	 */
	private ImageView headImageView;
	/**
	 * Non-null only after a pick whose file was found, so photoSent treats null as "no picture
	 * chosen".
	 */
	private Bitmap photo = null;
	/* 请求码 */
	private final static String TAG = "ShareActivity";
	/**
	 * Root of external storage plus "/"; the camera folder is this, then the R.string.sdcard text,
	 * then "/share/".
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/";
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * PHOTOHRAPH and PHOTOZOOM are values of photoType, not request codes; every pick uses
	 * PHOTORESOULT as its request code.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final int NONE = 0;
	/**
	 * Local path of the chosen picture; FileUploadTask reads and uploads the file at this path.
	 */
	private String picUrl;
	private int photoType;//拍照或是相册
	/**
	 * Timestamp name set on every pick tap; it names the camera file and is sent as picname in the
	 * upload URL and as pic in the review post, linking the two requests.
	 */
	private String ImageName;
	/*
	 * 设置地理位置
	 */
	private String longitude;//经度
	/**
	 * Both hold String.valueOf of the latest fix in degrees and are read by CityLookupRunnable to
	 * build its query.
	 */
	private String latitude;// 纬度
	private LocationManager lm;

	/*
	 * 上传图片头像
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 * 
	 * 此处是照片信息
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// NONE is 0, the same value as Activity.RESULT_CANCELED, so a cancelled camera, gallery or
		// settings screen ends handling here.
		if (resultCode == NONE)
			return;
		// A camera given an output file may answer with no data: the picture is in that file.
		if (data == null && photoType != PHOTOHRAPH)
		{
			return;
		}
		// Camera and gallery both return with this request code, so the branch below tells them
		// apart by photoType, which the tapped button set.
		if (requestCode == PHOTORESOULT)
		{
			Boolean typeGet = false;
			//拍照返回
			if(photoType == PHOTOHRAPH)
			{
				// Must match the EXTRA_OUTPUT file in photoCa exactly, since the camera writes the
				// picture there instead of returning it in data.
				File myCaptureFile = new File(ALBUM_PATH
						+ getText(R.string.sdcard) + "/share/", ImageName);
				if (myCaptureFile.exists())
				{
					photo = BitmapFactory.decodeFile(ALBUM_PATH
							+ getText(R.string.sdcard) + "/share/"+ ImageName);
					picUrl = ALBUM_PATH + getText(R.string.sdcard)
							+"/share/"+ ImageName;
					typeGet = true;
				}
			}
			//相册返回
			else if(photoType == PHOTOZOOM)
			{
				// Turns the gallery content Uri into a file path through the MediaStore DATA
				// column, taking the first row of the cursor.
				Uri uri = data.getData();
				final String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualimagecursor = managedQuery(uri, proj, null,
						null, null);
				int actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				String img_path = actualimagecursor
						.getString(actual_image_column_index);
				File file = new File(img_path);
				if (file.exists())
				{
					picUrl = img_path;
					photo = BitmapFactory.decodeFile(img_path);
					typeGet = true;
				}
			}
			// On a failed pick the preview is cleared and photo reset, so an earlier picture is
			// not submitted by mistake.
			if (typeGet)
			{
				headImageView.setImageBitmap(photo);
			}
			else
			{
				headImageView.setImageBitmap(null);
				photo = null;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 设置图片头像
	 */
	protected void upImgUser()
	{

		// Must run after setContentView; headImageView found here is later written by
		// onActivityResult.
		button0 = (ImageButton) findViewById(R.id.img_02);
		button0.setOnClickListener(photoCa);
		button1 = (ImageButton) findViewById(R.id.img_01);
		button1.setOnClickListener(photoBd);
		headImageView = (ImageView) findViewById(R.id.ping_shaidan_pic);

	}

	/**
	 * This class is used to upload files to server.
	 **/
	class FileUploadTask extends AsyncTask<Object, Integer, String>
	{

		private ProgressDialog dialog = null;
		HttpURLConnection connection = null;
		DataOutputStream outputStream = null;
		DataInputStream inputStream = null;
		/**
		 * Field initializers run when photoSent creates the task, so the user name, file path,
		 * file size and URL are fixed from picUrl and ImageName at that tap.
		 */
		FnuoConn conn = new FnuoConn();
		String userName = share.getString(database.returnUsername(), "");
		String pathToOurFile = picUrl;
		/**
		 * The server sees the picture name through picname here; the filename inside the multipart
		 * body is the full local path instead.
		 */
		String urlServer = conn.returnURL() + "&type=105&userName="
				+ userName + "&picname=" + ImageName;
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		/**
		 * The body uses "--" + boundary + CRLF to open the single part and "--" + boundary + "--"
		 * to close it.
		 */
		String boundary = "*****";
		File uploadFile = new File(pathToOurFile);
		long totalSize = uploadFile.length();

		protected void onPreExecute()
		{
			// Horizontal style so onProgressUpdate can show 0 to 100 percent as bytes are written.
			dialog = new ProgressDialog(Share2Activity.this);
			dialog.setMessage(Share2Activity.this
					.getText(R.string.up_user_img_entering));
			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setProgress(0);
			dialog.show();

		}

		protected String doInBackground(Object... args)
		{
			String returnStr;
			try
			{
				// Running total of bytes written, used for the progress percentage.
				long length = 0;
				FileInputStream fileInputStream = new FileInputStream(new File(
						pathToOurFile));
				URL url = new URL(urlServer);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Charset", "UTF-8");
				connection.setRequestProperty("type", "8");
				connection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);
				outputStream = new DataOutputStream(
						connection.getOutputStream());
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				outputStream
						.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""
								+ pathToOurFile + "\"" + lineEnd);
				outputStream.writeBytes(lineEnd);
				// The buffer is sized once from available() at the start, and each later read asks
				// for the bytes available at that moment.
				int bytesAvailable = fileInputStream.available();
				int bufferSize = bytesAvailable;
				byte[] buffer = new byte[bufferSize];
				int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				int progress;
				while (bytesRead > 0)
				{
					outputStream.write(buffer, 0, bytesRead);
					length += bytesRead;
					// Percent sent, computed in long to avoid overflow: 50,000 of 200,000 bytes
					// gives 5,000,000 / 200,000 = 25. An empty file makes the first read return 0,
					// so the loop body never runs.
					progress = (int) ((length * 100) / totalSize);
					publishProgress(progress);
					bytesAvailable = fileInputStream.available();
					bufferSize = bytesAvailable;
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + twoHyphens
						+ lineEnd);
				// 99 marks the body as fully written; what remains is waiting for the server
				// reply.
				publishProgress(99);
				fileInputStream.close();
			}
			catch (Exception ex)
			{
				// Any failure opening the file or writing the request returns null, which
				// onPostExecute shows as the network-error toast.
				return null;
			}

			// getInputStream completes the request and waits for the reply; its lines are joined
			// without separators, trimmed and passed through replaceBlank.
			try
			{
				// 读取服务器返回内容
				BufferedReader reader2 = new BufferedReader(
						new InputStreamReader(connection.getInputStream(),
								"utf-8"));
				String line = "";
				StringBuffer returnString = new StringBuffer();
				while ((line = reader2.readLine()) != null)
				{
					returnString.append(line);
				}
				reader2.close();
				returnStr = returnString.toString().trim();
				StringUtils utils = new StringUtils();
				returnStr = utils.replaceBlank(returnStr);
				outputStream.flush();
				outputStream.close();
				connection.disconnect();
			}
			catch (Exception ex)
			{
				// A read failure also yields null, so both phases report the same network error.
				return null;
			}
			return returnStr;
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			dialog.setProgress(progress[0]);
		}

		protected void onPostExecute(String info)
		{
			dialog.dismiss();
			// A null result means the upload itself failed; otherwise the reply text decides
			// between posting the review and an error toast.
			if (info != null)
			{
				try
				{
					StringUtils utils = new StringUtils();
					String backReturn = utils.replaceBlank(info);
					backReturn = backReturn.trim();
					// When StringT.bijiao matches the marker, the first character of the reply is
					// dropped before the exact comparisons below, so a leading extra character
					// before "success" or "false" is removed.
					StringT duibi = new StringT();
					// 判断如果包含有special情况，记录下来，截取有效内容。
					if (duibi.bijiao(backReturn, "success"))
						backReturn = backReturn.substring(1);
					else if (duibi.bijiao(backReturn, "false"))
						backReturn = backReturn.substring(1);
					// Only an exact "success" goes on to post the review; "false" means the server
					// refused the picture, and any other text is treated as a network error.
					if (backReturn.equals("success"))
					{
						proDialog = ProgressDialog.show(Share2Activity.this,
								"请稍后", "正在发布...", true, true);
						// proDialog is created just before this thread starts because
						// getResultHandler dismisses it when the post answers.
						Thread loginThread = new Thread(
								new fabuFailureHandler());
						loginThread.start();
						
						
					}
					else if (backReturn.equals("false"))
					{
						Toast.makeText(
								Share2Activity.this,
								Share2Activity.this
										.getText(R.string.up_user_img_entererror),
								Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(
								Share2Activity.this,
								Share2Activity.this
										.getText(R.string.up_user_img_httperror),
								Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception ex)
				{

				}

			}
			else
			{
				Toast.makeText(
						Share2Activity.this,
						Share2Activity.this
								.getText(R.string.up_user_img_httperror),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	private View.OnClickListener photoCa = new Button.OnClickListener()
	{
		public void onClick(View v)
		{
			// A fresh name per tap: the same second gives the same name, and a new tap overwrites
			// ImageName even if no picture is kept.
			ImageName = getStringToday() + ".jpg";
			photoType = PHOTOHRAPH;
			// The share folder must exist before the camera is asked to write into it.
			createSDCardDir();
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intentFromCapture.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(ALBUM_PATH
							+ getText(R.string.sdcard) + "/share/", ImageName)));
			// The result lands in onActivityResult, where photoType routes it to the camera
			// branch.
			startActivityForResult(intentFromCapture, PHOTORESOULT);
		}
	};

	/**
	 * Formats the current local time as 14 digits, year down to seconds, used as a picture file
	 * name.
	 */
	public static String getStringToday()
	{
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	private View.OnClickListener photoBd = new Button.OnClickListener()
	{
		public void onClick(View v)
		{
			ImageName = getStringToday() + ".jpg";
			photoType = PHOTOZOOM;
			// ACTION_PICK on the external images collection opens the gallery; the picked file
			// keeps its own path, while ImageName is a new timestamp used only on the server side.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
			startActivityForResult(intent, PHOTORESOULT);
		}
	};

	/**
	 * Creates the share folder only when external storage is mounted; otherwise nothing is created
	 * and the camera file may not be found afterwards.
	 */
	public void createSDCardDir()
	{

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()))
		{
			// 得到一个路径，内容是sdcard的文件夹路径和名字
			String path = ALBUM_PATH + getText(R.string.sdcard) + "/share";
			File path1 = new File(path);
			if (!path1.exists())
			{
				// 若不存在，创建目录
				path1.mkdirs();
			}
		}
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri)
	{
		// Asks a crop activity for a 3:4 crop scaled to 600 by 800 with the bitmap returned in the
		// result; it comes back with request code PHOTORESOULT and is routed by photoType like the
		// other picks.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// 裁剪宽高比例
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 4);
		// 裁剪图片质量
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 800);
		// 发送数据
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * 添加位置监听
	 */
	private LocationListener locationListener = new LocationListener()
	{

		// Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			// Status changes are only logged; they change no field.
			switch (status)
			{
			// GPS状态为可见时
			case LocationProvider.AVAILABLE:
				Log.i(TAG, "当前GPS状态为可见状态");
				break;
			// GPS状态为服务区外时
			case LocationProvider.OUT_OF_SERVICE:
				Log.i(TAG, "当前GPS状态为服务区外状态");
				break;
			// GPS状态为暂停服务时
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				Log.i(TAG, "当前GPS状态为暂停服务状态");
				break;
			}
		}

		// Provider被enable时触发此函数，比如GPS被打开
		@Override
		public void onProviderEnabled(String provider)
		{
			// When a provider is switched on, its last known fix, possibly null, refreshes the
			// coordinates right away.
			Location location = lm.getLastKnownLocation(provider);
			// 更新当前经纬度
			updateView(location);
		}

		// Provider被disable时触发此函数，比如GPS被关闭
		@Override
		public void onProviderDisabled(String provider)
		{
			// A provider turning off shows the "unknown location" text but leaves city as it was.
			updateView(null);
		}

		// 当坐标改变时触发此函数
		@Override
		public void onLocationChanged(Location location)
		{

			// Each new fix updates the coordinates and starts another city lookup thread.
			updateView(location);
			Log.i(TAG, "时间：" + location.getTime());
			Log.i(TAG, "经度：" + location.getLongitude());
			Log.i(TAG, "纬度：" + location.getLatitude());
			Log.i(TAG, "海拔：" + location.getAltitude());
		}
	};

	/**
	 * 监听GPS状态
	 */
	GpsStatus.Listener listener = new GpsStatus.Listener()
	{

		// GPS状态变化时的回调，如卫星数
		@Override
		public void onGpsStatusChanged(int event)
		{
			switch (event)
			{
			// 第一次定位
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				Log.i(TAG, "第一次定位");
				break;
			// 卫星状态改变
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				Log.i(TAG, "卫星状态改变");
				// 取当前状态
				GpsStatus status = lm.getGpsStatus(null);
				// 获取卫星颗数的默认最大值
				int maxSatellitesNum = status.getMaxSatellites();
				// 创建一个迭代器保存所有卫星
				Iterator<GpsSatellite> iters = status.getSatellites()
						.iterator();
				int count = 0;
				// Walks the satellite list until it ends or the count exceeds getMaxSatellites();
				// the count stays local to this case.
				while (iters.hasNext() && count <= maxSatellitesNum)
				{
					GpsSatellite gpsS = iters.next();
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
		}

	};

	@Override
	protected void onDestroy()
	{
		// Both listeners are registered on lm in findGps, so they are removed here to stop
		// callbacks into a finished activity.
		super.onDestroy();
		// 移除监听器
		lm.removeUpdates(locationListener);
		lm.removeGpsStatusListener(listener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share2);
		// title背景图片设置
		title = (TextView) findViewById(R.id.shopping_title);
		// The preference file named by database.returnTag() holds the theme choice and, later, the
		// user name for uploads.
		share = getSharedPreferences(database.returnTag(), MODE_PRIVATE);
		String head = share.getString(database.returnTheme(), "1");
		// Themes "1" to "4" pick a header drawable; any other value keeps the layout's own
		// background.
		if (head.equals("1"))
		{
			title.setBackgroundResource(R.drawable.head);
		}
		else if (head.equals("2"))
		{
			title.setBackgroundResource(R.drawable.head2);
		}
		else if (head.equals("3"))
		{
			title.setBackgroundResource(R.drawable.head3);
		}
		else if (head.equals("4"))
		{
			title.setBackgroundResource(R.drawable.head4);
		}
		// order must be filled before findViewsById, which writes its title and price into the
		// views.
		Intent intent = this.getIntent();
		order = new OrderMedel();
		order.setDealid(intent.getStringExtra("dealid"));
		order.setShopname(intent.getStringExtra("shopname"));
		order.setTitle(intent.getStringExtra("title"));
		order.setDeal_price(intent.getStringExtra("deal_price"));
		order.setUid(intent.getStringExtra("uid"));
		order.setNum_iid(intent.getStringExtra("num_iid"));
		findViewsById();
		setListener();
		/**
		 * 获取当前位置信息
		 */
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// lm must be assigned first, because findGps and the location callbacks all use it.
		findGps();
		/**
		 * 上传图片的后台处理
		 */
		upImgUser();
	}
	private void setListener()
	{
		back.setOnClickListener(backList);
		returnback.setOnClickListener(backList);
		entergo.setOnClickListener(photoSent);
		// The counter is shown only while the comment box has focus and is cleared when focus
		// leaves.
		ping_commet.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					// Shows remaining units, e.g. 10 ASCII letters count 5, so the counter reads
					// "135 x".
					text_count.setText(140 - calculateLength(ping_commet
							.getText().toString())
							+ " x");
					// Removed first, so focus gains never register the watcher twice.
					ping_commet.removeTextChangedListener(textWatcher);
					ping_commet.addTextChangedListener(textWatcher);
					ping_commet.setSelection(ping_commet.length());
				}
				else
				{
					text_count.setText(null);
				}
			}
		});
	}
	/**
	 * 计算输入的长度
	 * @param c
	 * @return
	 */
	private long calculateLength(CharSequence c)
	{
		// Characters with codes 1 to 126 count half a unit and all others one unit, rounded to the
		// nearest whole: "ab中" gives 0.5 + 0.5 + 1 = 2, and "abc" gives 1.5, which rounds to 2.
		double len = 0;
		for (int i = 0; i < c.length(); i++)
		{
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127)
			{
				len += 0.5;
			}
			else
			{
				len++;
			}
		}
		return Math.round(len);
	}
	TextWatcher textWatcher = new TextWatcher()
	{

		// Cursor bounds captured before trimming, used as the deletion point and the final cursor
		// position.
		private int editStart;
		private int editEnd;

		/*
		 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
		 * int, int, int)
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		/*
		 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence,
		 * int, int, int)
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{

			editStart = ping_commet.getSelectionStart();
			editEnd = ping_commet.getSelectionEnd();
			// The watcher is detached while it edits s, because the deletions below would
			// otherwise re-enter afterTextChanged.
			ping_commet.removeTextChangedListener(textWatcher);
			// Red above 130 units warns before the hard 140 limit is reached.
			if (calculateLength(s.toString()) > 130)
			{
				text_count.setTextColor(Color.parseColor("#ff0000"));
			}
			else
			{
				text_count.setTextColor(Color.parseColor("#a7a8a8"));
			}

			// Deletes the character before the cursor until the text fits: typing one CJK
			// character at 140 units gives 141, so one character is removed and the cursor moves
			// back one.
			while (calculateLength(s.toString()) > 140)
			{
				Toast.makeText(Share2Activity.this, "亲，超出字数哦~",
						Toast.LENGTH_SHORT).show();
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// The cursor goes to the adjusted start, then the watcher is attached again for the
			// next edit.
			ping_commet.setSelection(editStart);
			ping_commet.addTextChangedListener(textWatcher);
			setLeftCount();
		}

	};
	/**
	 * Remaining units as text, e.g. 140 - 2 = "138 x".
	 */
	private void setLeftCount()
	{
		text_count.setText(String.valueOf((140 - getInputCount())) + " x");
	}
	private long getInputCount()
	{
		return calculateLength(ping_commet.getText().toString());
	}
	/**
	 * Shared by the header back button and the cancel button; both just close the screen without
	 * posting.
	 */
	private OnClickListener backList = new OnClickListener()
	{
		public void onClick(View v)
		{
			Share2Activity.this.finish();
		}
	};
	/**
	 * Binds the form views and fills title and price from order, so order must already be set.
	 */
	private void findViewsById()
	{
		entergo = (Button) findViewById(R.id.btn_register_go);
		returnback = (Button) findViewById(R.id.btn_register_back);
		ping_title = (TextView) findViewById(R.id.register_edt_username);
		ping_pirce = (TextView) findViewById(R.id.register_edt_nickname);
		ping_title.setText(order.getTitle());
		ping_pirce.setText(order.getDeal_price());
		ping_commet = (EditText) findViewById(R.id.register_edt_centent);
		back = (ImageButton) findViewById(R.id.shopping_btn_back);
		text_count = (TextView) findViewById(R.id.comment_text_count);
		gps = (TextView) findViewById(R.id.register_edt_pwd);
		/**
		 * 适配器设置
		 */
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
		// The default tag is the first entry, so a review posted without touching the spinner
		// carries that tag.
		ping_tag_data = tagList.get(0);
		mySpinner = (Spinner) findViewById(R.id.share_tag);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, tagList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mySpinner.setAdapter(adapter);
		mySpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3)
			{
				// The adapter position maps directly to the tag text kept for the review post.
				Share2Activity.this.ping_tag_data = adapter.getItem(arg2);
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		
		mySpinner.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning false lets the spinner handle the touch normally.
				return false;
			}
		});
		mySpinner.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
			}
		});

	}
	private void findGps()

	{
		// 判断GPS是否正常启动

		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			// With GPS off, the user is sent to the location settings, and no network updates or
			// status listener are registered here.
			Toast.makeText(Share2Activity.this, "请开启GPS...", Toast.LENGTH_SHORT)
					.show();

			// 返回开启GPS导航设置界面
			Intent intent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// Its result comes back with request code 0, so onActivityResult never runs the
			// picture branch for it.
			startActivityForResult(intent, 0);

		}
		else
		{
			// 为获取地理位置信息时设置查询条件
			String bestProvider = lm.getBestProvider(getCriteria(), true);
			// 获取位置信息
			Location location = lm.getLastKnownLocation(bestProvider);
			// The last known fix of the best enabled provider for these criteria is shown at once,
			// before any live update arrives.
			updateView(location);
			// 监听状态
			lm.addGpsStatusListener(listener);
			// 绑定监听，有4个参数
			// 参数1，设备：有GPS_PROVIDER和NETWORK_PROVIDER两种
			// 参数2，位置信息更新周期，单位毫秒
			// 参数3，位置变化最小距离：当位置距离变化超过此值时，将更新位置信息
			// 参数4，监听

			// 1秒更新一次，或最小位移变化超过1米更新一次；
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000,
					1, locationListener);
		}
		// GPS fixes too, also when GPS is turned on only after this
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1,
				locationListener);

	}
	/**
	 * 实时更新文本内容
	 * 
	 * @param location
	 */
	private void updateView(Location location)
	{
		// Coordinates are stored as strings before the lookup thread starts, since the thread
		// reads them from the fields.
		if (location != null)
		{
			longitude = String.valueOf(location.getLongitude());
			latitude = String.valueOf(location.getLatitude());
			Thread cityThread = new Thread(new CityLookupRunnable());
			cityThread.start();
		}
		else
		{
			// A null fix only shows the placeholder text; longitude, latitude and city keep their
			// earlier values.
			gps.setText(R.string.dianping_lonweizhi);
		}
	}

	/**
	 * 返回查询条件
	 */
	private Criteria getCriteria()
	{
		// Criteria ask for fine accuracy at low power with no cost, speed, bearing or altitude,
		// and feed getBestProvider in findGps.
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

	/**
	 * Looks up a city name for the stored coordinates on a background thread and sends it, or the
	 * failure text, to GpsListHandler for display.
	 */
	class CityLookupRunnable implements Runnable
	{

		@Override
		public void run()
		{
			// 通过经纬度反查城市名称
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			NameValuePair param1 = new BasicNameValuePair("latlng", latitude
					+ "," + longitude);
			NameValuePair param2 = new BasicNameValuePair("language", "zh-CN");
			NameValuePair param3 = new BasicNameValuePair("sensor", "true");
			paramList.add(param1);
			paramList.add(param2);
			paramList.add(param3);
			Message tab = new Message();

			// The same latlng, language and sensor values go both in this query string and in the
			// POST parameters.
			String validateUrl = "http://maps.google.com/maps/api/geocode/json?latlng="
					+ latitude + "," + longitude + "&language=zh-CN&sensor=true";
			HttpConn http = new HttpConn();
			String data = http.dopost(validateUrl, paramList);
			if (data != null)
			{
				try
				{
					JSONObject arr = new JSONObject(data);
					JSONArray results = arr.getJSONArray("results");
					int resultsLength = results.length();
					// Takes the third result from the end, e.g. index 2 of 5 results, and then the
					// long_name of its first address component; with fewer than 3 results
					// getJSONObject throws and the failure text is used.
					JSONObject address_components = results.getJSONObject(resultsLength - 3);
					JSONArray address_componentsArray = address_components.getJSONArray("address_components");
					JSONObject cityObj = address_componentsArray.getJSONObject(0);
					city=cityObj.getString("long_name");
					tab.obj = city;
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					// The failure text is not null, so after a failed lookup photoSent lets the
					// review go out with it as the city.
					city = "获取失败";
					tab.obj = "获取失败";
				}
			}
			else
			{
				city = "获取失败";
				tab.obj = "获取失败";
			}
			// The UI is not touched from this thread; the message carries the name to
			// GpsListHandler.
			GpsListHandler.sendMessage(tab);
		}

	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may set the
	 * gps text view.
	 */
	Handler GpsListHandler = new Handler()
	{
		public void handleMessage(Message tabMsg)
		{
			String msgCity = (String) tabMsg.obj;
			gps.setText(msgCity);
		}
	};
	/**
	 * Checks the inputs in order (comment present, at most 140 units, city known, photo chosen)
	 * and starts the upload only when all pass.
	 */
	private OnClickListener photoSent = new OnClickListener()
	{
		public void onClick(View v)
		{
			ping_title_data = order.getTitle();
			ping_pirce_data = order.getDeal_price();
			ping_comment_data = ping_commet.getText().toString();
			// Title and price are taken from order and the comment from the box here, so
			// fabuFailureHandler later posts the values seen at this tap.
			if (ping_comment_data.equals("") || ping_comment_data == null)
			{
				Toast.makeText(Share2Activity.this, "你还没填写点评内容哦！",
						Toast.LENGTH_SHORT).show();
			}
			else if (calculateLength(ping_commet.getText().toString()) > 140)
			{
				Toast.makeText(Share2Activity.this, "点评内容超出字数了...",
						Toast.LENGTH_SHORT).show();
			}
			else if (city == null)
			{
				Toast.makeText(Share2Activity.this, "系统正在获取地理位置，请稍后！",
						Toast.LENGTH_SHORT).show();
			}
			else if (photo == null)
			{
				Toast.makeText(Share2Activity.this, "你还没选择要上传的图片哦！",
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				// A new task is needed for each tap, since an AsyncTask instance can be executed
				// only once.
				FileUploadTask fileuploadtask = new FileUploadTask();

				fileuploadtask.execute();
			}

		}
	};
	/**
	 * 上传点评信息
	 */
	class fabuFailureHandler implements Runnable
	{

		@Override
		public void run()
		{
			// Posts the review fields to FnuoConn.returnURL() with type saidanfb and passes the
			// outcome to getResultHandler.
			FnuoConn conn = new FnuoConn();
			HttpConn http = new HttpConn();
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			NameValuePair keyParam = new BasicNameValuePair("key",
					conn.returnKey());
			NameValuePair typeParam = new BasicNameValuePair("type", "saidanfb");
			NameValuePair titleParam = new BasicNameValuePair("title",
					ping_title_data);
			NameValuePair priceParam = new BasicNameValuePair("price",
					ping_pirce_data);
			NameValuePair commentParam = new BasicNameValuePair("comment",
					ping_comment_data);
			NameValuePair tagParam = new BasicNameValuePair("tag", ping_tag_data);
			NameValuePair cityParam = new BasicNameValuePair("city", city);
			// The same ImageName that went into the picture upload URL, so the server can join
			// review and picture.
			NameValuePair picParam = new BasicNameValuePair("pic", ImageName);
			NameValuePair uidParam = new BasicNameValuePair("uid", order.getUid());
			NameValuePair numIidParam = new BasicNameValuePair("num_iid",
					order.getNum_iid());
			NameValuePair orderidParam = new BasicNameValuePair("orderid",
					order.getDealid());

			paramList.add(priceParam);
			paramList.add(keyParam);
			paramList.add(typeParam);
			paramList.add(titleParam);
			paramList.add(commentParam);
			paramList.add(tagParam);
			paramList.add(cityParam);
			paramList.add(picParam);
			paramList.add(uidParam);
			paramList.add(numIidParam);
			paramList.add(orderidParam);
			String validateUrl = conn.returnURL();
			String data = http.dopost(validateUrl, paramList);
			Message loginMsg = new Message();
			IsLikeConn islikeConn = new IsLikeConn();
			// An empty or missing reply becomes "3", which getResultHandler reports as no server
			// response; otherwise IsLikeConn.getIsLike maps the reply to a flag.
			if (data == null || data.equals(""))
				loginMsg.obj = "3";
			else
			{
				String flag = islikeConn.getIsLike(data);
				loginMsg.obj = flag;
			}
			getResultHandler.sendMessage(loginMsg);
		}

	}

	Handler getResultHandler = new Handler()
	{
		public void handleMessage(Message commentMsg)
		{
			// proDialog was shown in onPostExecute before this thread started, so it exists when
			// the result arrives.
			proDialog.dismiss();
			String flag = (String) commentMsg.obj;
			// Flag "3" or null means no response, "1" means posted, and any other value means the
			// server refused.
			if (flag == null || flag.equals("3"))
			{
				Log.i("result", flag + "　：服务器无响应");
				Toast.makeText(Share2Activity.this, "服务器无响应！请重试！",
						Toast.LENGTH_SHORT).show();
			}
			else if (flag.equals("1"))
			{
				Log.i("result", flag + "　：成功");
				Toast.makeText(Share2Activity.this, "发布成功！", Toast.LENGTH_SHORT)
						.show();
				// Only a successful post closes the screen; failures leave the form filled for
				// another try.
				Share2Activity.this.finish();
			}
			else
			{
				Log.i("result", flag + "　：失败");
				Toast.makeText(Share2Activity.this, "发布失败！请重试！", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	/**
	 * 上传点评照片
	 */
	class photoHandler implements Runnable
	{

		@Override
		public void run()
		{
			// Posts type 104 with the stored user name and mobile "android"; the reply is not
			// read.
			FnuoConn loginURL = new FnuoConn();
			String userName = share.getString(database.returnUsername(), "");
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			NameValuePair param1 = new BasicNameValuePair("type", "104");
			NameValuePair param2 = new BasicNameValuePair("username", userName);
			NameValuePair param3 = new BasicNameValuePair("mobile", "android");
			paramList.add(param3);
			paramList.add(param1);
			paramList.add(param2);
			String validateUrl = loginURL.returnURL();
			HttpConn http = new HttpConn();
			http.dopost(validateUrl, paramList);

		}
	}
}
