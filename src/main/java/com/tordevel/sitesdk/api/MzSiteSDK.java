package com.tordevel.sitesdk.api;

import org.json.JSONObject;

/**
 * 业务Sdk: the business SDK object handed to MzSiteCore.
 */
public class MzSiteSDK {
	/**
	 * 本次启动的页面数据(mzc, mzs, sc, dpl), set by the app; the start-up report takes it as its
	 * label when it holds exactly four keys. Null by default.
	 */
	public static JSONObject jsonObject = null;
}
