package com.tordevel.sitesdk.analysis;

import com.sun.net.httpserver.HttpServer;
import com.tordevel.sitesdk.conf.HttpConfig;

import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Loopback tracking server for the tests: records each POSTed hit, serves {@link #config} as the config XML. */
class TrackServer {
	final LinkedBlockingQueue<String> hits = new LinkedBlockingQueue<String>();
	volatile String config = null;
	private final HttpServer server;

	TrackServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			byte[] answer = exchange.getRequestURI().getPath().endsWith(".xml") && config != null ? config.getBytes("UTF-8") : new byte[0];
			if ("POST".equals(exchange.getRequestMethod())) {
				hits.add(body);
			}
			exchange.sendResponseHeaders(answer.length > 0 || !body.isEmpty() ? 200 : 404, answer.length > 0 ? answer.length : -1);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		HttpConfig.setServerURL("http://127.0.0.1:" + server.getAddress().getPort());
	}

	void stop() {
		server.stop(0);
	}

	/** The next hit that contains every part, or null when none comes within the wait. */
	String next(long millis, String... parts) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		for (String hit; (hit = hits.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
			boolean all = true;
			for (String part : parts) {
				all &= ("&" + hit + "&").contains("&" + part + "&");
			}
			if (all) {
				return hit;
			}
		}
		return null;
	}

	/** Waits until the condition holds, at most ten seconds. */
	static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}
}
