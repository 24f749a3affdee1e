// Stand-in for the library web service that the app calls at https://bookmark.example (bookmark2/*.php and
// projects/bookmark2/search.php), which can't be reached here. A small HTTP server on 127.0.0.1 (the JDK's
// com.sun.net.httpserver) that answers from its own data, stubs/server/catalogue.tsv on the class path: a
// catalogue of books and a bookcase table, held in memory and changed by the update and delete requests.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BookmarkServer implements HttpHandler {

	private static final String[] FIELDS = { "mmsid", "isbn", "barcode", "callnumber", "title", "author", "publisher",
			"year", "format", "available", "grouping" };
	private static final String OK = "{\"status\":\"ok\"}";
	private static final String FAIL = "{\"status\":\"fail\"}";

	private final HttpServer server;
	private final List<Map<String, String>> items = new ArrayList<>();
	private final Map<String, String[]> bookcases = new TreeMap<>(); // "floor-bookcase" -> { topleft, grouping }
	private final List<String> feedback = new ArrayList<>();
	private String version = "versionCode:1";

	private BookmarkServer(int port) throws IOException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				BookmarkServer.class.getResourceAsStream("catalogue.tsv"), StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null; ) {
				String[] cells = line.split("\t");
				if (cells[0].equals("bookcase")) {
					bookcases.put(cells[1], new String[]{ cells[2], cells[3] });
				} else if (cells[0].equals("item")) {
					Map<String, String> item = new HashMap<>();
					for (int i = 0; i < FIELDS.length; i++) {
						item.put(FIELDS[i], cells[i + 1]);
					}
					items.add(item);
				}
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	/**
	 * Starts the server on the given loopback port; 0 picks any free port.
	 */
	public static BookmarkServer start(int port) throws IOException {
		return new BookmarkServer(port);
	}

	/**
	 * For example http://127.0.0.1:8080, the value for the app's bookmark.server setting.
	 */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The feedback received so far, oldest first, each as "name=value".
	 */
	public synchronized List<String> feedback() {
		return new ArrayList<>(feedback);
	}

	/**
	 * The newest release that version.php announces, as "versionCode:<the version code>".
	 */
	public synchronized void setVersion(String version) {
		this.version = version;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new LinkedHashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] parts = pair.split("=", 2);
				query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
						parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
			}
		}

		int code = 200;
		String type = "application/json";
		String answer;
		switch (exchange.getRequestURI().getPath()) {
			case "/bookmark2/iteminfo.php":
				answer = itemInfo(query);
				break;
			case "/bookmark2/bookcaseinfo.php":
				answer = bookcaseInfo(query);
				break;
			case "/bookmark2/feedback.php":
				for (Map.Entry<String, String> pair : query.entrySet()) {
					if (!pair.getKey().equals("id")) {
						feedback.add(pair.getKey() + "=" + pair.getValue());
					}
				}
				answer = OK;
				break;
			case "/bookmark2/version.php":
				type = "text/plain";
				answer = version;
				break;
			case "/projects/bookmark2/search.php":
				type = "text/html";
				answer = search(query.getOrDefault("q", "").trim().toLowerCase());
				break;
			default:
				code = 404;
				type = "text/plain";
				answer = "Not found";
		}

		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String itemInfo(Map<String, String> query) {
		String field = "true".equals(query.get("onlycallnumberok")) ? "callnumber" : null;
		for (String name : new String[]{ "isbn", "mmsid", "barcode" }) {
			if (field == null && query.containsKey(name)) {
				field = name;
			}
		}
		for (Map<String, String> item : items) {
			if (field != null && item.get(field).equalsIgnoreCase(query.get(field))) {
				StringBuilder json = new StringBuilder("{\"status\":\"ok\"");
				for (String name : FIELDS) {
					String value = item.get(name);
					boolean number = name.equals("year") || name.equals("available") || name.equals("grouping");
					json.append(',').append(JSONObject.quote(name)).append(':')
							.append(number ? value : JSONObject.quote(value));
				}
				return json.append(",\"positions\":[").append(positions(item.get("callnumber"))).append("]}").toString();
			}
		}
		return FAIL;
	}

	/**
	 * The bookcases whose starting call number is the greatest one not after the given call number, as JSON
	 * pairs [floor,bookcase].
	 */
	private String positions(String callNumber) {
		String start = null;
		for (String[] row : bookcases.values()) {
			if (row[0].compareToIgnoreCase(callNumber) <= 0 && (start == null || row[0].compareToIgnoreCase(start) > 0)) {
				start = row[0];
			}
		}
		List<String> positions = new ArrayList<>();
		for (Map.Entry<String, String[]> row : bookcases.entrySet()) {
			if (row.getValue()[0].equalsIgnoreCase(start)) {
				positions.add("[" + row.getKey().replace('-', ',') + "]");
			}
		}
		return String.join(",", positions);
	}

	private String bookcaseInfo(Map<String, String> query) {
		if (query.containsKey("ordering")) {
			List<String> keys = new ArrayList<>(bookcases.keySet());
			keys.sort(new Comparator<String>() {
				@Override
				public int compare(String a, String b) {
					return bookcases.get(a)[0].compareToIgnoreCase(bookcases.get(b)[0]);
				}
			});
			List<String> quoted = new ArrayList<>();
			for (String key : keys) {
				quoted.add(JSONObject.quote(key));
			}
			return "{\"status\":\"ok\",\"ordering\":[" + String.join(",", quoted) + "]}";
		} else if (query.containsKey("update")) {
			bookcases.put(query.get("update"), new String[]{ query.get("topleft"),
					String.valueOf(Integer.parseInt(query.get("grouping"))) });
			return OK;
		} else if (query.containsKey("delete")) {
			return bookcases.remove(query.get("delete")) != null ? OK : FAIL;
		}
		String key = query.get("bookcase");
		String[] row = key != null ? bookcases.get(key) : null;
		if (row == null) {
			return FAIL;
		}
		return "{\"status\":\"ok\",\"bookcase\":" + JSONObject.quote(key) + ",\"topleft\":" + JSONObject.quote(row[0]) +
				",\"grouping\":" + row[1] + "}";
	}

	/**
	 * The catalogue items whose title, author or call number contain every word of the (lower-case) query.
	 */
	private String search(String q) {
		StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Search</title>" +
				"</head><body>\n<ul>\n");
		int found = 0;
		for (Map<String, String> item : items) {
			String text = (item.get("title") + " " + item.get("author") + " " + item.get("callnumber")).toLowerCase();
			boolean matches = !q.isEmpty();
			for (String word : q.split("\\s+")) {
				matches &= text.contains(word);
			}
			if (matches) {
				found++;
				html.append("<li><a href=\"bookmark://").append(item.get("mmsid")).append("\">")
						.append(escape(item.get("title"))).append("</a> ").append(escape(item.get("author")))
						.append(", ").append(escape(item.get("callnumber"))).append("</li>\n");
			}
		}
		html.append("</ul>\n");
		if (found == 0) {
			html.append("<p>No results</p>\n");
		}
		return html.append("</body></html>\n").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
