/*
 * Checks how the core treats records that are already in the FAILED store when it starts. Each
 * seeded record names the expire pattern it must have after the first FAILED tick, or null when it
 * must be deleted, and unmatched compares the store against that map. An expire is
 * start#dayEnd#count with times in milliseconds. The cases cover the count going up, its cap, a
 * day that has ended, the record's age and malformed expires.
 */
package com.tordevel.sitesdk.analysis;

import static com.tordevel.sitesdk.analysis.TrackServer.await;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.tordevel.sitesdk.api.MzSiteSDK;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Records seeded in the FAILED store before start; the server is down, so each resend fails. */
@RunWith(RobolectricTestRunner.class)
public class RetryTest {
	private static final long DAY = 24L * 60 * 60 * 1000;
	private final Application app = RuntimeEnvironment.getApplication();
	private final EventManager events = EventManager.getInstance(app);
	private final long now = System.currentTimeMillis();
	private final long past = now - 1000;
	private final long future = now + DAY;
	/** event -> the pattern its stored expire must match after the first FAILED tick; null: deleted */
	private final Map<String, String> expected = new HashMap<String, String>();

	private void seed(String event, String expire, String pattern) {
		events.saveEvent2Store(EventManager.EventState.FAILED, event, expire);
		expected.put(event, pattern);
	}

	/** Null when the FAILED store is as expected, else the store. */
	private String unmatched() {
		Map<String, String> failed = events.getAllEvents(EventManager.EventState.FAILED);
		for (Map.Entry<String, String> item : expected.entrySet()) {
			String expire = failed.get(item.getKey());
			// A null pattern fails if the record is still there. Otherwise the record must exist
			// and its expire must match the whole pattern, as String.matches requires.
			if (item.getValue() == null ? expire != null : expire == null || !expire.matches(item.getValue())) {
				// Returning the store lets the final assertNull print it when a check fails.
				return failed.toString();
			}
		}
		return null;
	}

	@Test
	public void failedRetriesCountUpWaitForTheNextDayExpireAndMalformedRecordsAreRewrittenOrDeleted() throws Exception {
		new TrackServer().stop();
		// The day is not over and the count is 3, so the count becomes 4 while start and dayEnd
		// stay.
		seed("tid=dc-2001&t=c3", now + "#" + future + "#3", now + "#" + future + "#4");
		// The count is already 10 within the current day, so the record is kept unchanged.
		seed("tid=dc-2001&t=capped", now + "#" + future + "#10", now + "#" + future + "#10");
		// The day has ended with the count at 10, so start stays, dayEnd moves to a value other
		// than past, and the count restarts at 2.
		seed("tid=dc-2001&t=nextday", now + "#" + past + "#10", now + "#(?!" + past + ")\\d+#2");
		// A record two days old goes from count 0 to 1 with dayEnd unchanged.
		seed("tid=dc-2001&t=old2", (now - 2 * DAY) + "#" + past + "#0", (now - 2 * DAY) + "#" + past + "#1");
		// A record eight days old is deleted.
		seed("tid=dc-2001&t=old8", (now - 8 * DAY) + "#" + past + "#0", null);
		// A malformed expire under a plain event key is deleted.
		seed("tid=dc-2001&t=badexpire", "bad", null);
		// A JSON key with a malformed expire is deleted and rewritten under the next key, with an
		// errormsg field added and a fresh expire with count 1.
		seed("{\"k\":\"v\"}", "bad", null);
		expected.put("{\"k\":\"v\",\"errormsg\":\"judgeEventHasExpired expire legal format:bad\"}", "\\d+#\\d+#1");
		new MzSiteCore(app, "2001", "ch", false, new MzSiteSDK()).startUpdates();
		// The await result is ignored; the assertion below fails with the store contents if the
		// records never matched.
		await(() -> unmatched() == null);
		assertNull(unmatched());
	}

	@Test
	public void remoteMaxdayShortensTheLifetime() throws Exception {
		TrackServer server = new TrackServer();
		// With maxday 1, the two-day-old record that the first test keeps is deleted.
		server.config = "<sdk><argument name=\"maxday\" value=\"1\"/></sdk>";
		seed("tid=dc-2002&t=old2", (now - 2 * DAY) + "#" + past + "#0", null);
		MzSiteCore core = new MzSiteCore(app, "2002", "ch", false, new MzSiteSDK());
		// Waiting for the init hit makes sure the config was fetched before the server stops.
		assertNotNull(server.next("tid=dc-2002", "t=init"));
		server.stop();
		core.startUpdates();
		await(() -> unmatched() == null);
		assertNull(unmatched());
	}
}
