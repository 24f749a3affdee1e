package request;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import callback.JsonCallback;
import callback.ResponseCallback;
import callback.StringCallback;
import error.ApiError;
import response.Response;

/**
 * An HTTP GET, run on a background thread; its callback runs on the main thread.
 */
public class Request {

	private final String url;

	public Request(String url) {
		this.url = url;
	}

	/**
	 * Hands any answer to onResponse, whatever its status; a failed connection goes to onError.
	 */
	public void send(final ResponseCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Response response = get();
					post(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(response);
						}
					});
				} catch (final IOException e) {
					post(new Runnable() {
						@Override
						public void run() {
							callback.onError(new ApiError(e));
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Hands a 2xx body that parses as a JSON object to onSuccess; anything else goes to onFailure, with code -1
	 * when there was no answer.
	 */
	public void enqueue(final JsonCallback callback) {
		send(new ResponseCallback() {
			@Override
			public void onResponse(Response response) {
				try {
					if (response.isSuccessful()) {
						callback.onSuccess(new JSONObject(response.body));
						return;
					}
				} catch (JSONException ignored) {
				}
				callback.onFailure(response);
			}

			@Override
			public void onError(ApiError error) {
				callback.onFailure(new Response(-1, null));
			}
		});
	}

	/**
	 * Hands a 2xx body to onSuccess as text; anything else goes to onFailure, with code -1 when there was no answer.
	 */
	public void enqueueString(final StringCallback callback) {
		send(new ResponseCallback() {
			@Override
			public void onResponse(Response response) {
				if (response.isSuccessful()) {
					callback.onSuccess(response.body);
				} else {
					callback.onFailure(response);
				}
			}

			@Override
			public void onError(ApiError error) {
				callback.onFailure(new Response(-1, null));
			}
		});
	}

	private Response get() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) {
				return new Response(code, null);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, read);
			}
			return new Response(code, new String(body.toByteArray(), StandardCharsets.UTF_8));
		} finally {
			connection.disconnect();
		}
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
