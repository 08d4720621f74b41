/*
 * Checks how MzSiteCore stores user profiles. A second profile with the same id updates the stored
 * one field by field and leaves out empty values, while a profile with another id replaces it
 * entirely.
 */
package com.tordevel.sitesdk.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tordevel.sitesdk.api.MzSiteSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
	@Test
	public void sameIdMergesNonEmptyValuesAndOtherIdReplaces() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StoreManager store = StoreManager.getInstance(app);
		// Created for its side effect of setting the server URL to a local loopback server.
		new TrackServer();
		MzSiteCore core = new MzSiteCore(app, "1003", "ch", false, new MzSiteSDK());
		core.startUpdates();

		core.addUserProfile(new JSONObject("{\"id\":\"u1\",\"name\":\"a\",\"city\":\"x\"}"));
		core.addUserProfile(new JSONObject("{\"id\":\"u1\",\"city\":\"y\",\"age\":\"\"}"));
		// Polls up to ten seconds for city y to appear before reading the merged profile.
		assertTrue(TrackServer.await(() -> store.getUserIdentifiers().contains("\"y\"")));
		JSONObject merged = new JSONObject(store.getUserIdentifiers());
		assertEquals("a", merged.getString("name"));
		assertFalse(merged.has("age"));

		core.addUserProfile(new JSONObject("{\"id\":\"u2\",\"name\":\"b\"}"));
		assertTrue(TrackServer.await(() -> store.getUserIdentifiers().contains("u2")));
		// Exact string match: nothing of u1 remains.
		assertEquals("{\"id\":\"u2\",\"name\":\"b\"}", store.getUserIdentifiers());
	}
}
