/*
 * Writes one error line to the log; type T, msg M, event E and expire X give "[T] M event:E
 * expire:X".
 */
package com.tordevel.sitesdk.util;

import android.content.Context;

public class PrintUtil {
	/**
	 * 错误记录: one error line to the log
	 */
	public static void printErrorRecord(Context context, String type, String msg, String event, String expire) {
		LOG.e("MzSiteSDK", "[" + type + "] " + msg + " event:" + event + " expire:" + expire);
	}
}
