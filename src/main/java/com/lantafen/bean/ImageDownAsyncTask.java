/*
 * Downloads one image over HTTP on a background thread and shows it in up to two views, a
 * CircularImage and a plain ImageView, either of which may be null. doInBackground returns the
 * decoded Bitmap, or null on failure. onPostExecute, which AsyncTask runs on the UI thread, then
 * sets that bitmap on each non-null view, or the error_items drawable when it is null.
 */
package com.lantafen.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.lantafen.diary.widget.CircularImage;
import com.midatia.activity.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownAsyncTask extends AsyncTask<Void, Void, Bitmap> {
	private String imagePath;
	private CircularImage imageView;
	private ImageView image;

	/**
	 * 初始化此类，同时获取图片路径
	 * @param imagePath
	 * 		String--图片路径
	 */
	public ImageDownAsyncTask(String imagePath,CircularImage imageView,ImageView image) {
		this.imagePath = imagePath;		
		this.imageView = imageView;
		this.image=image;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// A sample size of 1 decodes the image at full resolution, with no downscaling.
		options.inSampleSize = 1;
		try {
			URL myFileUrl = new URL(imagePath);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is,null, options);
            is.close();
			Log.i("http", "image download finished." + imagePath);
		} catch (IOException e) {
			// A malformed URL or a network error is an IOException and leaves bitmap null, as does
			// data BitmapFactory cannot decode, so each case ends with the error drawable.
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		if (bitmap != null) {
			if(image!=null){
				image.setImageBitmap(bitmap);
			}
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		} else {
			if(image!=null){
				image.setImageResource(R.drawable.error_items);
			}
			if (imageView != null) {
				imageView.setImageResource(R.drawable.error_items);
			}
		}

	}

}
