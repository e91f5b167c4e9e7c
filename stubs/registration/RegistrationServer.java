/*
 * Stand-in for the registration server (https://registration.example/authenticate), a licence
 * server that can't be had here. It refuses every key: it never answers Success.
 * Run alone: java -cp target/classes registration.RegistrationServer <port>
 * and start the app with -Dregistration.url=http://127.0.0.1:<port>/authenticate
 */
package registration;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public final class RegistrationServer implements HttpHandler {
	private final HttpServer server;
	private volatile Map<String, String> lastForm;

	private RegistrationServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/authenticate", this);
		server.start();
	}

	/**
	 * Listens on 127.0.0.1 at the given port, or at a free one for 0.
	 */
	public static RegistrationServer start(int port) throws IOException {
		return new RegistrationServer(port);
	}

	public static void main(String[] args) throws IOException {
		RegistrationServer server = start(Integer.parseInt(args[0]));
		System.out.println("Refusing registrations at " + server.url());
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/authenticate";
	}

	/**
	 * The form fields of the last POST, or null before the first.
	 */
	public Map<String, String> lastForm() {
		return lastForm;
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> readForm(InputStream body) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		String text = new String(body.readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : text.split("&")) {
			if (!pair.isEmpty()) {
				int equals = pair.indexOf('=');
				String name = equals < 0 ? pair : pair.substring(0, equals);
				String value = equals < 0 ? "" : pair.substring(equals + 1);
				form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static String jsonString(String value) {
		StringBuilder json = new StringBuilder("\"");
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\') {
				json.append('\\').append(c);
			} else if (c < 0x20) {
				json.append(String.format("\\u%04x", (int) c));
			} else {
				json.append(c);
			}
		}
		return json.append('"').toString();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = readForm(exchange.getRequestBody());
		lastForm = form;
		String key = form.containsKey("unlock") ? form.get("unlock") : "";
		String reply = "{\"Success\":false,\"ErrorMessage\":"
				+ jsonString("The registration key \"" + key + "\" is not valid.") + "}";
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		String acceptEncoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		OutputStream out;
		if (acceptEncoding != null && acceptEncoding.contains("gzip")) {
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			exchange.sendResponseHeaders(200, 0);
			out = new GZIPOutputStream(exchange.getResponseBody());
		} else {
			exchange.sendResponseHeaders(200, body.length);
			out = exchange.getResponseBody();
		}
		out.write(body);
		out.close();
		exchange.close();
	}
}
