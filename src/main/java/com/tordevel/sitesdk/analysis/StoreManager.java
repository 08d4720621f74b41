/*
 * Holds the SDK's persistent settings in one SharedPreferences file, with a getter and setter per
 * key over the mPreferences opened in the constructor. Writes use apply, so this process can read
 * a value at once while the file is written in the background.
 */
package com.tordevel.sitesdk.analysis;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储管理: the SDK's own state (site ID, first channel ID, active state, user profile) in one
 * SharedPreferences file.
 */
public class StoreManager {
	private static StoreManager sInstance = null;
	private final Context mContext;
	private final SharedPreferences mPreferences;

	public enum ActiveState {
		UNACTIVED,		//尚未激活
		ACTIVED			//已激活
	}

	private StoreManager(Context context) {
		mContext = context;
		mPreferences = context.getSharedPreferences("mzsite_store", Context.MODE_PRIVATE);
	}

	/**
	 * One instance for the application; a new application context gets its own.
	 */
	public static synchronized StoreManager getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != appContext) {
			sInstance = new StoreManager(appContext);
		}
		return sInstance;
	}

	public void setAppKey(String appkey) {
		mPreferences.edit().putString("appkey", appkey).apply();
	}

	/**
	 * Gives an empty string when no channel ID was ever stored.
	 */
	public String getChannelId() {
		return mPreferences.getString("channelid", "");
	}

	public void setChannelId(String channelId) {
		mPreferences.edit().putString("channelid", channelId).apply();
	}

	/**
	 * The state is stored by its constant name. With nothing stored the result is UNACTIVED, and a
	 * stored name that matches no constant makes valueOf throw.
	 */
	public ActiveState getActiveState() {
		return ActiveState.valueOf(mPreferences.getString("activestate", ActiveState.UNACTIVED.name()));
	}

	public void setActiveState(ActiveState state) {
		mPreferences.edit().putString("activestate", state.name()).apply();
	}

	/**
	 * Gives an empty string when nothing is stored or clearUserIdentifiers has removed it.
	 */
	public String getUserIdentifiers() {
		return mPreferences.getString("userprofile", "");
	}

	public void setUserIdentifiers(String userinfos) {
		mPreferences.edit().putString("userprofile", userinfos).apply();
	}

	public void clearUserIdentifiers() {
		mPreferences.edit().remove("userprofile").apply();
	}
}
