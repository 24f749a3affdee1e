package networking;

import android.net.Uri;

import request.Request;

/**
 * Builds a GET request from a URL template with {name} placeholders. After initialise(), a set system property
 * bookmark.server (for example http://127.0.0.1:8080) takes the place of https://bookmark.example at the start of
 * every URL built.
 */
public class RequestBuilder {

	private static final String DEFAULT_SERVER = "https://bookmark.example";
	private static String server;

	private String url;
	private final StringBuilder query = new StringBuilder();

	private RequestBuilder(String template) {
		url = template;
	}

	public static void initialise() {
		server = System.getProperty("bookmark.server");
	}

	public static RequestBuilder forUrl(String template) {
		return new RequestBuilder(template);
	}

	public RequestBuilder pathParameter(String name, String value) {
		url = url.replace("{" + name + "}", value);
		return this;
	}

	public RequestBuilder queryParameter(String name, String value) {
		query.append(query.length() == 0 ? '?' : '&')
				.append(Uri.encode(name))
				.append('=')
				.append(Uri.encode(value));
		return this;
	}

	public Request build() {
		String built = url + query;
		if (server != null && built.startsWith(DEFAULT_SERVER)) {
			built = server + built.substring(DEFAULT_SERVER.length());
		}
		return new Request(built);
	}
}
