/*
 * Exposes the config arguments that the core reads as static fields, and every field is rewritten
 * each time parseSDK runs.
 */
package com.tordevel.sitesdk.conf.remote.bean;

/**
 * 远程配置参数: the arguments that the core reads, set by name from the parsed config.
 */
public class SDKUtil {
	public static Argument imei_argument = null;		//IMEI是否上传
	public static Argument adid_argument = null;		//ADID是否上传
	public static Argument oaid_argument = null;		//OAID是否上传
	public static Argument maxday_argument = null;		//失败事件的最大保存天数
	public static Argument condition_argument = null;	//上报条件: wifi 仅WIFI

	/**
	 * @param sdk 解析后的配置; null or a missing argument resets it to null
	 */
	public static void parseSDK(SDK sdk) {
		// Arguments are collected in locals and assigned at the end. When a name appears twice the
		// later argument wins, and names not listed here are ignored.
		Argument imei = null, adid = null, oaid = null, maxday = null, condition = null;
		if (sdk != null) {
			for (Argument argument : sdk.arguments) {
				if ("imei".equals(argument.name)) {
					imei = argument;
				} else if ("adid".equals(argument.name)) {
					adid = argument;
				} else if ("oaid".equals(argument.name)) {
					oaid = argument;
				} else if ("maxday".equals(argument.name)) {
					maxday = argument;
				} else if ("condition".equals(argument.name)) {
					condition = argument;
				}
			}
		}
		imei_argument = imei;
		adid_argument = adid;
		oaid_argument = oaid;
		maxday_argument = maxday;
		condition_argument = condition;
	}
}
