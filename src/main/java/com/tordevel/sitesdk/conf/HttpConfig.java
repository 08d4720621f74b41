/*
 * Holds the SDK's network settings in static fields that any caller reads. Both request URLs are
 * built from the one server address. The send condition is read from SDKUtil on each call, so it
 * follows the latest parsed remote config.
 */
package com.tordevel.sitesdk.conf;

import com.tordevel.sitesdk.conf.remote.bean.SDKUtil;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * 网络配置: the tracking server's address (set by the app, no host built in), the channel ID sent
 * as pkid, and the send condition from the remote config.
 */
public class HttpConfig {
	private static String sChannelId = "";
	private static String sServerURL = null;

	public static void setChannelId(String channelId) {
		sChannelId = channelId;
	}

	public static String getChannelId() {
		return sChannelId;
	}

	/**
	 * @param serverURL 服务器地址, e.g. http://127.0.0.1:8080
	 */
	public static void setServerURL(String serverURL) {
		sServerURL = serverURL;
	}

	/**
	 * 事件上报地址; null while no server is set, and every send then fails.
	 */
	public static String getTrackServerURL() {
		return sServerURL == null ? null : sServerURL + "/collect";
	}

	/**
	 * 远程配置地址 (SdkConfigUpdateUtil).
	 */
	public static String getConfigURL() {
		return sServerURL == null ? null : sServerURL + "/sdkconfig.xml";
	}

	public static SSLSocketFactory getSSLSocketFactory() {
		return HttpsURLConnection.getDefaultSSLSocketFactory();
	}

	/**
	 * @return true when the remote config sends events over WIFI only
	 */
	public static boolean getEventSendCondition() {
		// The value WIFI in any case also counts. With no condition argument, or one with no
		// value, the result is false.
		return SDKUtil.condition_argument != null && "wifi".equalsIgnoreCase(SDKUtil.condition_argument.value);
	}
}
