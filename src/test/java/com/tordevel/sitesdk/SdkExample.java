/*
 * Drives the SDK the way an app would. It sets the server address, the start-up page data and a
 * handback Handler, starts a MzSiteCore, and feeds it events and two user profiles. It then waits
 * and prints both event stores and the stored user profile, so the output shows what each step
 * left behind.
 */
package com.tordevel.sitesdk;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tordevel.sitesdk.analysis.EventManager;
import com.tordevel.sitesdk.analysis.MzSiteCore;
import com.tordevel.sitesdk.analysis.StoreManager;
import com.tordevel.sitesdk.api.MzSiteSDK;
import com.tordevel.sitesdk.conf.HttpConfig;
import com.tordevel.sitesdk.util.BaomaoUtil;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's part, under Robolectric; not in the normal test run and asserts nothing.
 * mvn -B -ntp test -Dtest=SdkExample [-Dserver=http://127.0.0.1:8080]
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The -Dserver property picks the address, and the default is a local port.
		HttpConfig.setServerURL(System.getProperty("server", "http://127.0.0.1:8080"));
		// Set before the core is constructed, since constructing it is what sends the start-up
		// report.
		MzSiteSDK.jsonObject = new JSONObject().put("mzc", "c1").put("mzs", "s1").put("sc", "1").put("dpl", "app://home");
		// Handback messages are handled on this thread's looper and printed with the event string
		// they carry.
		HandlerThread handback = new HandlerThread("handback");
		handback.start();
		BaomaoUtil.setHandler(new Handler(handback.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				System.out.println("handed back: " + msg.obj);
			}
		});

		// The site ID is all digits; EventSendingTest shows that a core whose site ID is letters
		// sends nothing.
		MzSiteCore core = new MzSiteCore(app, "12345", "example", false, new MzSiteSDK());
		core.startUpdates();
		// Each bundle carries the event name as t, its label as eventlabel and the type as
		// eventtype. The "not json" label below is never sent, as EventSendingTest's badlabel case
		// shows.
		core.addTackEvent(event("event", "{\"ec\":\"video\",\"ea\":\"play\",\"el\":\"intro\",\"ev\":\"1\"}", "4"));
		core.addTackEvent(event("custom", "{\"cd2\":\"blue\",\"cd1\":\"red\",\"cm1\":\"3\",\"caid\":\"a1\"}", "5"));
		core.addTackEvent(event("pageview", "{\"dt\":\"app://home/list\",\"mzc\":\"c2\"}", "0"));
		core.addTackEvent(event("event", "not json", "4"));
		// Both profiles share the id u1 but differ in city, and the profile printed at the end
		// shows what the second call left stored.
		core.addUserProfile(new JSONObject("{\"id\":\"u1\",\"name\":\"a\",\"city\":\"x\"}"));
		core.addUserProfile(new JSONObject("{\"id\":\"u1\",\"city\":\"y\"}"));

		// Sends happen apart from this thread, so the wait gives them time before the stores are
		// read.
		Thread.sleep(5000);
		EventManager events = EventManager.getInstance(app);
		for (EventManager.EventState state : EventManager.EventState.values()) {
			Map<String, String> stored = events.getAllEvents(state);
			System.out.println(state + " store: " + stored.size() + " event(s)");
			for (Map.Entry<String, String> item : stored.entrySet()) {
				System.out.println("  " + item.getKey() + "  [" + item.getValue() + "]");
			}
		}
		System.out.println("user profile: " + StoreManager.getInstance(app).getUserIdentifiers());
	}

	private static Bundle event(String name, String label, String type) {
		Bundle bundle = new Bundle();
		bundle.putString("t", name);
		bundle.putString("eventlabel", label);
		bundle.putString("eventtype", type);
		return bundle;
	}
}
