/*
 * Sends the SDK's HTTP requests. performRequest posts a form body and reports success as a
 * boolean, and performGet reads a whole body as text. Both open their connection through open,
 * which sets the timeouts and, for HTTPS, an optional socket factory. Neither throws: failures are
 * logged and turned into false or null, and the connection is always disconnected in finally.
 */
package com.tordevel.sitesdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.tordevel.sitesdk.device.DeviceInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * 网络请求: the POST of an event to the tracking server and the GET of the remote config.
 */
public class HttpURLRequest {
	/**
	 * Ten seconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * POST 表单数据
	 * @return true on a 2xx answer, false on anything else or an exception
	 */
	public static boolean performRequest(String url, String data, SSLSocketFactory sslFactory) {
		HttpURLConnection connection = null;
		try {
			connection = open(url, sslFactory);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			out.close();
			// Only the status code is read, so 204 counts as sent while 304 or 500 count as
			// failed.
			int code = connection.getResponseCode();
			return code >= 200 && code < 300;
		} catch (Throwable e) {
			LOG.w("MzSiteSDK", "performRequest failed:" + e.getMessage());
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * GET
	 * @return 响应内容, or null on anything but a 2xx answer
	 */
	public static String performGet(String url) {
		HttpURLConnection connection = null;
		try {
			connection = open(url, null);
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream. With a 4096-byte buffer it never returns
			// 0, so n > 0 stops only at the end.
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Throwable e) {
			LOG.w("MzSiteSDK", "performGet failed:" + e.getMessage());
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url, SSLSocketFactory sslFactory) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// With a plain HTTP URL or a null factory the platform default is kept; performGet always
		// passes null.
		if (sslFactory != null && connection instanceof HttpsURLConnection) {
			((HttpsURLConnection) connection).setSSLSocketFactory(sslFactory);
		}
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection;
	}

	/**
	 * @return true when a network is connected
	 */
	public static boolean isNetWorkEnabled(Context context) {
		// True for any connected network, WIFI or mobile.
		return !TextUtils.isEmpty(DeviceInfoUtil.getCurrentNetType(context));
	}
}
