/*
 * Keeps queued events in SharedPreferences, with one file per EventState, so NORMAL and FAILED
 * records never share keys. The event string is the key and its expire string is the value.
 * Callers save, read back and delete records by state. A key is unique, so saving an event that is
 * already stored replaces its expire.
 */
package com.tordevel.sitesdk.analysis;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件管理: one SharedPreferences file per queue, the event string as key and its expire string
 * (start#dayEnd#count) as value.
 */
public class EventManager {
	private static EventManager sInstance = null;
	private final Context mContext;

	public enum EventState {
		NORMAL,			//普通队列
		FAILED			//失败队列
	}

	private EventManager(Context context) {
		mContext = context;
	}

	/**
	 * One instance for the application; a new application context gets its own.
	 */
	public static synchronized EventManager getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != appContext) {
			sInstance = new EventManager(appContext);
		}
		return sInstance;
	}

	/**
	 * NORMAL maps to the file mzsite_event_normal, so renaming a constant moves its records to a
	 * new, empty file.
	 */
	private SharedPreferences getStore(EventState state) {
		return mContext.getSharedPreferences("mzsite_event_" + state.name().toLowerCase(), Context.MODE_PRIVATE);
	}

	public void saveEvent2Store(EventState state, String event, String expire) {
		getStore(state).edit().putString(event, expire).apply();
	}

	/**
	 * Returns a new map copied from the store, so editing the map does not change stored records.
	 */
	public Map<String, String> getAllEvents(EventState state) {
		Map<String, String> events = new HashMap<String, String>();
		for (Map.Entry<String, ?> item : getStore(state).getAll().entrySet()) {
			events.put(item.getKey(), String.valueOf(item.getValue()));
		}
		return events;
	}

	public void deleteEvent(EventState state, String event) {
		getStore(state).edit().remove(event).apply();
	}
}
