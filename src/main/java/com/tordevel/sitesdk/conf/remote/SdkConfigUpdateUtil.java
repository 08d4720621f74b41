/*
 * Loads the remote config. getSdk fetches the XML from HttpConfig.getConfigURL and parses it with
 * parseSDK; when parsing gives an SDK, it saves the XML in the mzsite_sdkconfig preferences. When
 * there is no URL, this URL was already requested in the process, or the fetch or parse gives
 * nothing, it parses the saved copy instead. The lock on getSdk keeps two threads from fetching at
 * once.
 */
package com.tordevel.sitesdk.conf.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Xml;

import com.tordevel.sitesdk.conf.HttpConfig;
import com.tordevel.sitesdk.conf.remote.bean.Argument;
import com.tordevel.sitesdk.conf.remote.bean.SDK;
import com.tordevel.sitesdk.util.HttpURLRequest;
import com.tordevel.sitesdk.util.LOG;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * 远程配置更新: fetches the config XML once per process and server address, keeps the last good
 * copy for offline starts, and parses it into the SDK bean.
 */
public class SdkConfigUpdateUtil {
	private static String sFetchedURL = null;			//本进程已请求过的配置地址

	/**
	 * @return 远程配置, or null when there is none
	 */
	public static synchronized SDK getSdk(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("mzsite_sdkconfig", Context.MODE_PRIVATE);
		String url = HttpConfig.getConfigURL();
		if (url != null && !url.equals(sFetchedURL)) {
			// The URL is marked before the request, so a failed fetch is not retried for it until
			// the process restarts or the address changes.
			sFetchedURL = url;
			String xml = HttpURLRequest.performGet(url);
			SDK sdk = parseSDK(xml);
			// Only XML that parses to an SDK replaces the saved copy, so a bad answer never
			// overwrites the last good config.
			if (sdk != null) {
				preferences.edit().putString("sdkconfig", xml).apply();
				return sdk;
			}
		}
		return parseSDK(preferences.getString("sdkconfig", null));
	}

	private static SDK parseSDK(String xml) {
		if (TextUtils.isEmpty(xml)) {
			return null;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			SDK sdk = null;
			// Each <sdk> start tag begins a fresh SDK and drops the arguments read so far.
			// Argument tags before the first <sdk> are skipped, and a document with no <sdk>
			// yields null.
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				if ("sdk".equals(parser.getName())) {
					sdk = new SDK();
				} else if ("argument".equals(parser.getName()) && sdk != null) {
					Argument argument = new Argument();
					argument.name = parser.getAttributeValue(null, "name");
					argument.value = parser.getAttributeValue(null, "value");
					// Any value but "false" counts as required, including a missing attribute, and
					// the case does not matter, so required="FALSE" gives false.
					argument.isRequired = !"false".equalsIgnoreCase(parser.getAttributeValue(null, "required"));
					sdk.arguments.add(argument);
				}
			}
			return sdk;
		} catch (Throwable e) {
			LOG.e("MzSiteSDK", "远程配置解析失败:" + e.getMessage());
			return null;
		}
	}
}
