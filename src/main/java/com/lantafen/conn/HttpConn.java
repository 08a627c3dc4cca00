/*
 * Sends form-encoded POST requests and returns the response body decoded as UTF-8. Any exception,
 * or any status outside 2xx, gives null instead of a body.
 */
package com.lantafen.conn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * POST请求
 */
public class HttpConn {

	/**
	 * 以UTF-8表单编码提交参数，返回内容；连接失败或非2xx返回null。
	 * 值为null的参数以空值提交 (name=)。
	 */
	public String dopost(String url, List<NameValuePair> pairs) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			// Pairs are joined with '&' as name=value, and each side is URL-encoded on its own.
			// For example, (q, "a b") and (p, null) give q=a+b&p=.
			for (NameValuePair pair : pairs) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				form.append('=');
				if (pair.getValue() != null) {
					form.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
			// The whole body is built first so its exact byte count can go to
			// setFixedLengthStreamingMode, which then sends exactly that many bytes without
			// buffering the request.
			byte[] body = form.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Integer division keeps only the status class. So 200 to 299 go on to read the body,
			// while 404 or 500 return null without reading it.
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return new String(buf.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// This runs on every return path, including the early null for a non-2xx status and
			// the null from the catch.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
