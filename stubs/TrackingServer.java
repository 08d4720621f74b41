/*
 * Stand-in for the SDK's tracking server, which can't be had here: a small working replacement.
 * It accepts each event POSTed to /collect (answers 200) and prints one line per hit with its fields
 * URL-decoded, and serves the remote config XML at /sdkconfig.xml from the file named on its
 * command line, read afresh at each request (no file given: 404).
 *
 * Run: java stubs/TrackingServer.java PORT [config.xml]     (binds 127.0.0.1)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class TrackingServer {
	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		Path config = args.length > 1 ? Path.of(args[1]) : null;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/collect", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			StringBuilder line = new StringBuilder("hit:");
			for (String field : body.split("&")) {
				String[] pair = field.split("=", 2);
				line.append(' ').append(URLDecoder.decode(pair[0], StandardCharsets.UTF_8)).append('=')
						.append(pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
			}
			System.out.println(line);
			answer(exchange, 200, new byte[0]);
		});
		server.createContext("/sdkconfig.xml", exchange -> {
			if (config == null || !Files.isReadable(config)) {
				answer(exchange, 404, new byte[0]);
			} else {
				System.out.println("config: served " + config);
				answer(exchange, 200, Files.readAllBytes(config));
			}
		});
		server.start();
		System.out.println("tracking server on http://127.0.0.1:" + port + (config == null ? ", no config" : ", config " + config));
	}

	private static void answer(HttpExchange exchange, int code, byte[] body) throws java.io.IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
