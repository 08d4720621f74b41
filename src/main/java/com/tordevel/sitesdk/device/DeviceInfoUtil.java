/*
 * Gathers the device values that the core puts into each event, from Android system services,
 * Build constants and the app's preferences. Most getters read fresh on each call. The ADID is
 * cached in a static once it is non-empty, and the OAID is whatever the app last handed in. The
 * CID is made once and then read back from the mzsite_device preferences.
 */
package com.tordevel.sitesdk.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息: the device values that the core puts into each event.
 */
public class DeviceInfoUtil {
	private static String sAdid = null;		//ADID, read once and kept
	private static String sOaid = "";		//OAID, handed in by the app

	public static synchronized String getAdid(Context context) {
		// The value is read again while the cache is null or empty, so a lookup that found nothing
		// is retried on the next call; a null is returned as an empty string.
		if (TextUtils.isEmpty(sAdid)) {
			sAdid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return sAdid == null ? "" : sAdid;
	}

	/**
	 * @return true when the text is made of digits only
	 */
	public static boolean isNumeric(String text) {
		// Only ASCII digits count, so "0042" is true while "", "-1" and "1.5" are false.
		return !TextUtils.isEmpty(text) && text.matches("[0-9]+");
	}

	/**
	 * @return 屏幕分辨率 WIDTHxHEIGHT
	 */
	public static String getScreenPixels(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// A screen 1080 pixels wide and 1920 high gives "1080x1920".
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public static Locale getLocale() {
		return Locale.getDefault();
	}

	/**
	 * @return IMEI, empty when it is not permitted or there is none
	 */
	public static String getImei(Context context) {
		// Any exception, such as a SecurityException when READ_PHONE_STATE is not granted, gives
		// an empty string instead of reaching the caller.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Throwable e) {
			return "";
		}
	}

	/**
	 * Stock Android has no OAID service: the app hands the value in.
	 */
	public static void setOaid(String oaid) {
		sOaid = oaid == null ? "" : oaid;
	}

	/**
	 * The context is not read: the value comes only from setOaid and is empty until it is called.
	 */
	public static String getOaid(Context context) {
		return sOaid;
	}

	/**
	 * @return CID, a UUID made on the first call of the install and kept
	 */
	public static synchronized String generateCid(Context context) {
		// Synchronized so that two first calls cannot each make a UUID. apply updates the
		// in-memory preferences at once, so later calls read the same CID.
		SharedPreferences preferences = context.getSharedPreferences("mzsite_device", Context.MODE_PRIVATE);
		String cid = preferences.getString("cid", "");
		if (TextUtils.isEmpty(cid)) {
			cid = UUID.randomUUID().toString();
			preferences.edit().putString("cid", cid).apply();
		}
		return cid;
	}

	public static String getFactoryBrandName() {
		return Build.BRAND;
	}

	public static String getDevice() {
		return Build.MODEL;
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Throwable e) {
			return "";
		}
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * @return 网络类型 "wifi" or "mobile", empty when there is no connection
	 */
	public static String getCurrentNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		// Any connected type other than WIFI is reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}
}
