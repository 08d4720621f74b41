/*
 * Checks the start-up report that constructing a MzSiteCore sends. The first launch sends inst=1
 * and marks the store ACTIVED. A later launch sends inst=0 with the first channel as pkid, even
 * when another channel is passed. A report that cannot be sent is kept in FAILED.
 */
package com.tordevel.sitesdk.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tordevel.sitesdk.api.MzSiteSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupReportTest {
	@Test
	public void firstLaunchReportsInstallLaterLaunchesKeepFirstChannelAndFailedReportIsKept() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StoreManager store = StoreManager.getInstance(app);
		TrackServer server = new TrackServer();

		new MzSiteCore(app, "12345", "ch", false, new MzSiteSDK());
		assertNotNull(server.next("tid=dc-12345", "t=init", "inst=1"));
		assertTrue(TrackServer.await(() -> store.getActiveState() == StoreManager.ActiveState.ACTIVED));

		new MzSiteCore(app, "12345", "other", false, new MzSiteSDK());
		// Channel "other" is passed, yet pkid stays ch from the first launch.
		assertNotNull(server.next("tid=dc-12345", "t=init", "inst=0", "pkid=ch"));

		server.stop();
		new MzSiteCore(app, "12345", "ch", false, new MzSiteSDK());
		EventManager events = EventManager.getInstance(app);
		assertTrue(TrackServer.await(() -> !events.getAllEvents(EventManager.EventState.FAILED).isEmpty()));
		String kept = events.getAllEvents(EventManager.EventState.FAILED).keySet().iterator().next();
		// The failed report is kept in FAILED under a key that starts with its tid, t and inst
		// fields, and NORMAL stays empty.
		assertTrue(kept, kept.startsWith("tid=dc-12345&t=init&inst=0&"));
		assertEquals(0, events.getAllEvents(EventManager.EventState.NORMAL).size());
	}
}
