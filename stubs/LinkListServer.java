// Stand-in for the link-list server under /api/ and for the download servers of its links, which
// cannot be reached here. Written from the app's callers (HltvotrActivity, ResponseHandler,
// DownloadTask). It answers by the request's path whatever the host, so the JVM's http.proxyHost
// and http.proxyPort settings pointed at it serve every host the app names.
// Run by hand: java stubs/LinkListServer.java <port> <data folder> [<hh start> <hh end>]
// The data folder holds the files to download and a file "links" with one line per link,
// "<uid>;<password>;<url>;<id>" (or "<uid>;<password>" for an account without links).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LinkListServer {

	/** Every setstate request as its query string, oldest first. */
	public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;
	private final File dataFolder;
	private final int happyHourStart, happyHourEnd;
	private final Set<String> finished = Collections.synchronizedSet(new HashSet<String>());
	private final Map<String, Integer> queues = Collections.synchronizedMap(new HashMap<String, Integer>());
	private int listCount = 0;
	/** When set, Range headers are ignored and files are sent whole with 200, as servers without ranges do. */
	public volatile boolean ignoreRanges = false;

	public LinkListServer(int port, File dataFolder, int happyHourStart, int happyHourEnd) throws IOException {
		this.dataFolder = dataFolder;
		this.happyHourStart = happyHourStart;
		this.happyHourEnd = happyHourEnd;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The next count requests for the file at path are answered 503 with their queue position. */
	public void setQueue(String path, int count) {
		queues.put(path, count);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		try {
			if (path.equals("/api/")) {
				answerApi(exchange, query);
			} else {
				answerFile(exchange, path);
			}
		} finally {
			exchange.close();
		}
	}

	private void answerApi(HttpExchange exchange, Map<String, String> query) throws IOException {
		String action = String.valueOf(query.get("do"));
		if (action.equals("gethhtime")) {
			send(exchange, 200, "HHSTART=" + happyHourStart + ";HHEND=" + happyHourEnd);
		} else if (action.equals("getlinks")) {
			send(exchange, 200, linkList(query.get("uid"), query.get("password")));
		} else if (action.equals("setstate")) {
			String report = exchange.getRequestURI().getRawQuery();
			reports.add(report);
			System.out.println("setstate: " + report);
			if ("finished".equals(query.get("state"))) finished.add(query.get("id"));
			send(exchange, 200, "OK");
		} else {
			send(exchange, 404, "");
		}
	}

	private String linkList(String uid, String password) throws IOException {
		boolean known = false;
		StringBuilder links = new StringBuilder();
		File list = new File(dataFolder, "links");
		for (String line : list.exists() ? Files.readAllLines(list.toPath()) : new ArrayList<String>()) {
			String[] fields = line.split(";");
			if (fields.length < 2 || !fields[0].equals(uid) || !fields[1].equals(password)) continue;
			known = true;
			if (fields.length == 4 && !finished.contains(fields[3])) links.append(fields[2]).append(';').append(fields[3]).append('\n');
		}
		if (!known) return "WRONG_PASSWORD";
		synchronized (this) {
			listCount++;
		}
		return "INTERVAL=10;Linkliste von " + uid + ";LIST=" + listCount + "\n" + links;
	}

	private void answerFile(HttpExchange exchange, String path) throws IOException {
		synchronized (queues) {
			Integer position = queues.get(path);
			if (position != null && position > 0) {
				queues.put(path, position - 1);
				exchange.getResponseHeaders().add("X-OTR-Queueposition", String.valueOf(position));
				send(exchange, 503, "");
				return;
			}
		}
		File file = new File(dataFolder, path);
		if (!file.isFile()) {
			send(exchange, 404, "");
			return;
		}
		long offset = 0;
		String range = ignoreRanges ? null : exchange.getRequestHeaders().getFirst("Range");
		// Only the start of the range is read, so "bytes=100-199" still sends everything from byte
		// 100 to the end of the file, where an HTTP server would send only bytes 100 to 199.
		if (range != null && range.toLowerCase().startsWith("bytes=")) {
			offset = Long.parseLong(range.substring(6, range.indexOf('-')));
		}
		byte[] rest;
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			rest = new byte[(int) Math.max(0, in.length() - offset)];
			in.seek(offset);
			in.readFully(rest);
		}
		// This 206 has no Content-Range header, which HTTP requires on a partial response. Any
		// Range header, even one in another unit that a server would ignore with 200, gives 206
		// here, with the whole file.
		exchange.sendResponseHeaders(range != null ? 206 : 200, rest.length == 0 ? -1 : rest.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(rest);
		}
	}

	private static void send(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> result = new HashMap<String, String>();
		if (rawQuery == null) return result;
		for (String pair : rawQuery.split("&")) {
			int equals = pair.indexOf('=');
			String key = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return result;
	}

	public static void main(String[] args) throws IOException {
		int start = args.length > 3 ? Integer.parseInt(args[2]) : 0;
		int end = args.length > 3 ? Integer.parseInt(args[3]) : 24;
		new LinkListServer(Integer.parseInt(args[0]), new File(args[1]), start, end);
		System.out.println("LinkListServer on 127.0.0.1:" + args[0] + ", data in " + args[1]);
	}
}
