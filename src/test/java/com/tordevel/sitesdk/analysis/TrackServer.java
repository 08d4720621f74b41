/*
 * Runs an HTTP server on a free loopback port and sets HttpConfig's server URL to it. POST bodies
 * are stored raw in hits, and other requests get config, or 404 while config is null. The handler
 * thread writes hits while tests read it through find, next and await, which is why hits is a
 * copy-on-write list and config is volatile.
 */
package com.tordevel.sitesdk.analysis;

import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.tordevel.sitesdk.conf.HttpConfig;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Loopback tracking server for the tests: records each POSTed hit, serves {@link #config} as the config XML. */
class TrackServer {
	final List<String> hits = new CopyOnWriteArrayList<String>();
	volatile String config = null;
	private final HttpServer server;

	TrackServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean post = "POST".equals(exchange.getRequestMethod());
			byte[] answer = !post && config != null ? config.getBytes("UTF-8") : new byte[0];
			if (post) {
				hits.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			}
			// Length -1 sends no body, so a POST gets 200 with nothing back, and an empty config
			// string gives 404.
			exchange.sendResponseHeaders(post || answer.length > 0 ? 200 : 404, answer.length > 0 ? answer.length : -1);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		HttpConfig.setServerURL("http://127.0.0.1:" + server.getAddress().getPort());
	}

	void stop() {
		server.stop(0);
	}

	/** A hit received so far that holds every field given (name=value), or null. */
	String find(String... fields) {
		for (String hit : hits) {
			boolean all = true;
			for (String field : fields) {
				// Padding with & matches whole fields only: field eventlabel=a is not found in hit
				// t=ev&eventlabel=ab.
				all &= ("&" + hit + "&").contains("&" + field + "&");
			}
			if (all) {
				return hit;
			}
		}
		return null;
	}

	/** Waits for a hit that holds every field given; null when none comes. */
	String next(String... fields) throws InterruptedException {
		await(() -> find(fields) != null);
		return find(fields);
	}

	static Bundle event(String name, String label, String type) {
		Bundle bundle = new Bundle();
		bundle.putString("t", name);
		bundle.putString("eventlabel", label);
		bundle.putString("eventtype", type);
		return bundle;
	}

	/** Waits until the condition holds, at most ten seconds. */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		// At most 100 checks 100 ms apart; the result comes from one final check after the loop.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}
}
