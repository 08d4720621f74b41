/*
 * Checks that the remote config controls what the core sends. The device is given an ANDROID_ID,
 * an IMEI with the permission to read it, and an OAID. The config marks all three as not required
 * and sets the WIFI condition. The start-up hit must then leave out imei, adid and oaid, and
 * events must wait until the active network is WIFI.
 */
package com.tordevel.sitesdk.analysis;

import static com.tordevel.sitesdk.analysis.TrackServer.event;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tordevel.sitesdk.api.MzSiteSDK;
import com.tordevel.sitesdk.device.DeviceInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
	@Test
	public void configKeepsIdentifiersOutAndWifiConditionHoldsEventsUntilWifi() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "adid1");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei1");
		DeviceInfoUtil.setOaid("oaid1");
		TrackServer server = new TrackServer();
		server.config = "<sdk><argument name=\"imei\" required=\"false\"/><argument name=\"adid\" required=\"false\"/>"
				+ "<argument name=\"oaid\" required=\"false\"/><argument name=\"condition\" value=\"wifi\"/></sdk>";

		MzSiteCore core = new MzSiteCore(app, "3001", "ch", false, new MzSiteSDK());
		// The init hit comes from the constructor alone, before startUpdates, and still carries
		// cid.
		String init = server.next("tid=dc-3001", "t=init");
		assertTrue(init, !init.contains("&imei=") && !init.contains("&adid=") && !init.contains("&oaid=") && init.contains("&cid="));

		core.startUpdates();
		core.addTackEvent(event("held", "{\"ec\":\"c\"}", "4"));
		// On Robolectric's default network, which is not WIFI, the event is held for at least 1.5
		// seconds.
		Thread.sleep(1500);
		assertNull(server.find("t=held"));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		core.addTackEvent(event("onwifi", "{\"ec\":\"c\"}", "4"));
		// Once on WIFI, the held event goes out with the net value from when it was added
		// (mobile), and the new one goes out with net=wifi.
		assertNotNull(server.next("tid=dc-3001", "t=held", "net=mobile"));
		assertNotNull(server.next("tid=dc-3001", "t=onwifi", "net=wifi"));
		// Resets the static OAID that was set at the start.
		DeviceInfoUtil.setOaid(null);
	}
}
