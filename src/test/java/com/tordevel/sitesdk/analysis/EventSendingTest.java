/*
 * Checks event delivery end to end under Robolectric. Network state is switched through the
 * ConnectivityManager shadow, the TrackServer helper collects hits, and the NORMAL and FAILED
 * stores are read back through EventManager. The first test follows one core through offline
 * queueing, sending and handback, then holding while offline and moving to FAILED once the server
 * stops. The second checks which labels are sent and how their fields are written.
 */
package com.tordevel.sitesdk.analysis;

import static com.tordevel.sitesdk.analysis.TrackServer.await;
import static com.tordevel.sitesdk.analysis.TrackServer.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tordevel.sitesdk.api.MzSiteSDK;
import com.tordevel.sitesdk.util.BaomaoUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventSendingTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final EventManager events = EventManager.getInstance(app);

	private Map<String, String> stored(EventManager.EventState state) {
		return events.getAllEvents(state);
	}

	@Test
	public void eventIsSentAndHandedBackHeldWithoutNetworkAndMovedToFailedWhenServerIsDown() throws Exception {
		TrackServer server = new TrackServer();
		List<Object> handedBack = new CopyOnWriteArrayList<Object>();
		HandlerThread thread = new HandlerThread("handback");
		thread.start();
		BaomaoUtil.setHandler(new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handedBack.add(msg.obj);
			}
		});
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected network is kept so it can be restored after each offline stretch.
		NetworkInfo mobile = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		MzSiteCore core = new MzSiteCore(app, "1001", "ch", false, new MzSiteSDK());
		// Added while offline and before startUpdates; the await below shows it waiting as the one
		// NORMAL record.
		core.addTackEvent(event("early", "{\"ec\":\"c\"}", "4"));
		core.startUpdates();
		assertTrue(await(() -> stored(EventManager.EventState.NORMAL).size() == 1));
		Thread.sleep(300);
		shadowOf(cm).setActiveNetworkInfo(mobile);

		core.addTackEvent(event("event", "{\"ec\":\"c\",\"ea\":\"a\",\"el\":\"l\",\"ev\":\"7\"}", "4"));
		// This is the hit for this site and event name. It must carry ni=0 and the label's ec, ea,
		// el and ev fields in that order.
		String hit = server.next("tid=dc-1001", "t=event");
		assertTrue(hit, hit.contains("&ni=0&") && hit.contains("&ec=c&ea=a&el=l&ev=7&"));
		assertTrue(await(() -> stored(EventManager.EventState.NORMAL).isEmpty()));
		// The handback message carries the same string as the posted hit.
		assertTrue(await(() -> handedBack.contains(hit)));
		// Cleared so that no further handback reaches this Handler.
		BaomaoUtil.setHandler(null);
		// The early event went out once the network returned, and only once.
		assertEquals(1, server.hits.stream().filter(h -> h.contains("&t=early&")).count());

		shadowOf(cm).setActiveNetworkInfo(null);
		core.addTackEvent(event("held", "{\"ec\":\"c\"}", "4"));
		// Offline again: after 1.5 seconds the held event has not reached the server and is the
		// one record in NORMAL.
		Thread.sleep(1500);
		assertNull(server.find("t=held"));
		Map<String, String> normal = stored(EventManager.EventState.NORMAL);
		assertEquals(1, normal.size());

		shadowOf(cm).setActiveNetworkInfo(mobile);
		server.stop();
		core.addTackEvent(event("down", "{\"ec\":\"c\"}", "4"));
		// With the network back but the server stopped, both the held event and the new one end up
		// in FAILED.
		assertTrue(await(() -> stored(EventManager.EventState.FAILED).size() == 2));
		// The held record keeps its key and expire unchanged, and NORMAL is left empty.
		assertTrue(stored(EventManager.EventState.FAILED).entrySet().containsAll(normal.entrySet()));
		assertTrue(stored(EventManager.EventState.NORMAL).isEmpty());
	}

	@Test
	public void eventBuildingRules() throws Exception {
		TrackServer server = new TrackServer();
		MzSiteCore core = new MzSiteCore(app, "1002", "ch", false, new MzSiteSDK());
		core.startUpdates();

		// Type 5 with custom fields: the hit lists cd1, cd2, cm1 and then caid, whatever their
		// order in the label.
		core.addTackEvent(event("dims", "{\"cd2\":\"b\",\"cm1\":\"3\",\"cd1\":\"a\",\"caid\":\"x\"}", "5"));
		core.addTackEvent(event("nodims", "{\"caid\":\"x\"}", "5"));
		core.addTackEvent(event("badlabel", "not json", "4"));
		// A null label with an empty type is still sent, while "nodims" (caid only) and "not json"
		// are never sent.
		core.addTackEvent(event("nolabel", null, ""));
		// Type 9: dt and the four start-up keys pass into the hit, but ec does not.
		core.addTackEvent(event("pass", "{\"mzc\":\"c\",\"mzs\":\"s\",\"sc\":\"1\",\"dpl\":\"d\",\"dt\":\"p\",\"ec\":\"e\"}", "9"));
		String dims = server.next("tid=dc-1002", "t=dims");
		assertTrue(dims, dims.contains("&cd1=a&cd2=b&cm1=3&caid=x&"));
		String pass = server.next("tid=dc-1002", "t=pass");
		assertTrue(pass, pass.contains("&dt=p&") && pass.contains("&mzc=c") && pass.contains("&mzs=s")
				&& pass.contains("&sc=1") && pass.contains("&dpl=d") && !pass.contains("&ec="));
		assertTrue(server.next("tid=dc-1002", "t=nolabel") != null);
		assertNull(server.find("t=nodims"));
		assertNull(server.find("t=badlabel"));
		// Labels that were not sent are not left behind in NORMAL.
		assertTrue(await(() -> stored(EventManager.EventState.NORMAL).isEmpty()));

		// With a site ID of letters, nothing is sent under tid=dc-site and neither store keeps the
		// event.
		MzSiteCore named = new MzSiteCore(app, "site", "ch", false, new MzSiteSDK());
		named.startUpdates();
		named.addTackEvent(event("event", "{\"ec\":\"c\"}", "4"));
		Thread.sleep(1500);
		assertNull(server.find("tid=dc-site"));
		assertTrue(stored(EventManager.EventState.NORMAL).isEmpty() && stored(EventManager.EventState.FAILED).isEmpty());
	}
}
