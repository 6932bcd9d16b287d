/*
 * Stand-in for the game's server (not rebuilt here): a small JDK HTTP server that answers the
 * version check, serves the update APK, lists the pay items and takes orders, each answer
 * computed from the request and the data files beside this file (release.properties,
 * release.apk, paylist.txt). Orders stand in for billing: always unpaid, unless a test calls setPaid.
 * Run alone from the project root: java stubs/gameserver/GameServer.java 8086
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServer {
	private static final Path DATA = Paths.get("stubs", "gameserver");
	private final HttpServer server;
	private final AtomicInteger orders = new AtomicInteger();
	private volatile boolean paid;

	public GameServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/version", ex -> answer(ex, 200, version(form(ex), ex.getRequestHeaders().getFirst("Host"))));
		server.createContext("/download/", ex -> download(ex));
		server.createContext("/paylist", ex -> answer(ex, 200, payList(form(ex))));
		server.createContext("/order", ex -> order(ex, form(ex)));
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Billing stand-in: orders are unpaid unless a test's own call sets them paid. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	private static Properties release() throws IOException {
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(DATA.resolve("release.properties"), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		return p;
	}

	/** update: 1 forced below minvercode, 2 optional below vercode, 0 none. */
	private static String version(Map<String, String> form, String host) throws IOException {
		Properties p = release();
		int vercode = Integer.parseInt(form.getOrDefault("vercode", "0"));
		int update = vercode < Integer.parseInt(p.getProperty("minvercode")) ? 1
				: vercode < Integer.parseInt(p.getProperty("vercode")) ? 2 : 0;
		String apk = p.getProperty("apk");
		return "<version><title>" + p.getProperty("title") + "</title><update>" + update + "</update><des>"
				+ p.getProperty("des") + "</des><url>http://" + host + "/download/" + apk + "</url><md5>"
				+ md5(Files.readAllBytes(DATA.resolve(apk))) + "</md5></version>";
	}

	private static void download(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/download/".length());
		Path file = DATA.resolve(name);
		if (!name.equals(release().getProperty("apk")) || !Files.isRegularFile(file)) {
			answer(ex, 404, "not found");
			return;
		}
		ex.sendResponseHeaders(200, Files.size(file));
		try (OutputStream out = ex.getResponseBody()) {
			Files.copy(file, out);
		}
	}

	/** paylist.txt lines: gameid type itemid name price */
	private static List<String[]> items(Map<String, String> form) throws IOException {
		return Files.readAllLines(DATA.resolve("paylist.txt"), StandardCharsets.UTF_8).stream()
				.filter(l -> !l.isBlank() && !l.startsWith("#")).map(l -> l.trim().split("\\s+"))
				.filter(f -> f[0].equals(form.get("gameid")) && f[1].equals(form.get("type"))).toList();
	}

	private static String payList(Map<String, String> form) throws IOException {
		StringBuilder sb = new StringBuilder("<paylist>");
		for (String[] f : items(form)) {
			sb.append("<item id=\"").append(f[2]).append("\" name=\"").append(f[3]).append("\" price=\"").append(f[4]).append("\"/>");
		}
		return sb.append("</paylist>").toString();
	}

	private void order(HttpExchange ex, Map<String, String> form) throws IOException {
		for (String[] f : items(form)) {
			if (f[2].equals(form.get("itemid"))) {
				answer(ex, 200, "{\"order\":\"" + orders.incrementAndGet() + "\",\"uid\":\"" + form.get("id")
						+ "\",\"itemid\":\"" + f[2] + "\",\"price\":\"" + f[4] + "\",\"paid\":\"" + (paid ? 1 : 0) + "\"}");
				return;
			}
		}
		answer(ex, 404, "no such item");
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void answer(HttpExchange ex, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		GameServer s = new GameServer(Integer.parseInt(args[0]));
		System.out.println("game server stand-in on http://localhost:" + s.port() + "/");
	}
}
