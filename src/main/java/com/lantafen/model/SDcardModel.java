/*
 * Downloads an image URL into a named file under external storage, and later decodes that file
 * back into a Bitmap under the same name.
 */
package com.lantafen.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 广告图片在SD卡上的保存与读取，文件放在 <外部储存>/midatia/advert/ 下
 */
public class SDcardModel {

	/**
	 * Both saveFile and getSdBitmap resolve names here, so a file saved under a name is found
	 * again by that name. A name with slashes lands in a subdirectory.
	 */
	private File getFile(String name) {
		return new File(Environment.getExternalStorageDirectory(), "midatia/advert/" + name);
	}

	/**
	 * 下载图片并保存为 name，成功返回true
	 */
	public boolean saveFile(String url, String name) {
		File file = getFile(name);
		try {
			// The result of mkdirs is ignored. If the directory cannot be made, opening the file
			// throws, and the method returns false.
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// The status is not checked directly; for an error status getInputStream throws, which
			// ends in the catch and returns false.
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			conn.disconnect();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 读取已保存的图片，没有或无法解码时返回null
	 */
	public Bitmap getSdBitmap(String name) {
		return BitmapFactory.decodeFile(getFile(name).getPath());
	}
}
