/*
 * URL-encodes form values as UTF-8, so "a b&c" becomes "a+b%26c"; any exception gives an empty
 * string.
 */
package com.tordevel.sitesdk.util;

import java.net.URLEncoder;

public class CommonUtil {
	/**
	 * URL编码 (UTF-8)
	 */
	public static String encodingUTF8(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (Throwable e) {
			return "";
		}
	}
}
