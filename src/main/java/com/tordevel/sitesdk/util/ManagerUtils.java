/*
 * Holds two helpers: an MD5 hex digest of a string, and a WIFI check built on
 * DeviceInfoUtil.getCurrentNetType.
 */
package com.tordevel.sitesdk.util;

import android.content.Context;

import com.tordevel.sitesdk.device.DeviceInfoUtil;

import java.security.MessageDigest;

public class ManagerUtils {
	/**
	 * @return MD5 of the UTF-8 text, in lower-case hex
	 */
	public static String string2MD5(String text) {
		try {
			// A null text hashes the four letters "null" from String.valueOf, and any exception
			// returns an empty string.
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking gives a value from 0 to 255, so byte -1 prints as "ff" and 10 as "0a",
				// and a 16-byte digest gives 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Throwable e) {
			return "";
		}
	}

	/**
	 * @return true when the active network is WIFI
	 */
	public static boolean isWifi(Context context) {
		return "wifi".equals(DeviceInfoUtil.getCurrentNetType(context));
	}
}
