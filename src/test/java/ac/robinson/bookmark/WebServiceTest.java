/*
 * Exercises the BookmarkApi client and RequestBuilder against the test server: the daily update
 * check seen through the main screen's dialog, item lookups by code and by call number, and how
 * failures are delivered. Every request's result goes to a Sink, which keeps each callback result
 * and whether all of them arrived on the main thread. fetch uses enqueue and send uses send. The
 * server's version is reset in a finally block, and the server property is restored before the
 * failing request is sent, so later requests use the usual setup.
 */
package ac.robinson.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import ac.robinson.bookmark.util.BookRecord;
import ac.robinson.bookmark.util.BookmarkApi;
import app.resources.StringIds;
import callback.JsonCallback;
import callback.ResponseCallback;
import error.ApiError;
import networking.RequestBuilder;
import request.Request;
import response.Response;

/**
 * The web service client against the stand-in server: update check, item lookups and the failure paths.
 */
public class WebServiceTest extends AppTestCase {

	private static final String ID = "test-installation";

	/** Takes any callback's result on the main thread. */
	private static class Sink implements JsonCallback, ResponseCallback {
		private final List<Object> got = new ArrayList<>();
		/**
		 * Starts true and turns false for good once any callback runs off the main looper.
		 */
		private boolean onMain = true;

		private void add(Object result) {
			onMain &= Looper.myLooper() == Looper.getMainLooper();
			got.add(result);
		}

		public void onSuccess(JSONObject result) { add(result); }
		public void onFailure(Response response) { add(response); }
		public void onResponse(Response response) { add(response); }
		public void onError(ApiError error) { add(error); }

		/**
		 * Returns only the first result, so later ones are kept but not checked.
		 */
		Object await() throws InterruptedException {
			waitFor(() -> !got.isEmpty());
			assertTrue("callback off the main thread", onMain);
			return got.get(0);
		}
	}

	private static Object fetch(Request request) throws InterruptedException {
		Sink sink = new Sink();
		request.enqueue(sink);
		return sink.await();
	}

	private static Object send(Request request) throws InterruptedException {
		Sink sink = new Sink();
		request.send(sink);
		return sink.await();
	}

	private static String positions(Request request) throws InterruptedException {
		BookRecord record = BookRecord.fromJson((JSONObject) fetch(request));
		StringBuilder text = new StringBuilder();
		// Each position becomes "[floor,bookcase]" with no separator, so two positions read
		// "[3,7][3,8]".
		for (BookRecord.Position position : record.getPositions()) {
			text.append('[').append(position.floor).append(',').append(position.bookcaseId).append(']');
		}
		return text.toString();
	}

	private static Dialog startMainAndSettle() throws InterruptedException {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The expected outcome is often that no dialog appears, so the test polls for a fixed
		// second rather than waiting for a dialog. Each round of about 50 sleeps 20 ms and then
		// runs due main-thread work.
		long end = System.currentTimeMillis() + 1000; // time enough for an answer to arrive
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Gives null when no dialog has been shown.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void updateCheckShowsDialogOnlyForNewerVersionAndAtMostOnceADay() throws Exception {
		skipWelcome();
		SharedPreferences settings = context().getSharedPreferences("bookmark", Context.MODE_PRIVATE);
		String lastCheckKey = context().getString(StringIds.lastUpdateCheckKey);
		try {
			server.setVersion("versionCode:1"); // the same as the manifest's versionCode
			assertNull(startMainAndSettle());
			long lastCheck = settings.getLong(lastCheckKey, 0);
			assertTrue(System.currentTimeMillis() - lastCheck < 60000);

			server.setVersion("versionCode:2"); // newer, but checked already today
			assertNull(startMainAndSettle());
			// The stamp is unchanged, so the second start did not count as a new check.
			assertEquals(lastCheck, settings.getLong(lastCheckKey, 0));

			// Moving the stamp back by 25 × 60 × 60 × 1000 = 90,000,000 ms, which is 25 hours,
			// puts the last check more than a day ago. The next start then checks and shows the
			// update dialog for version 2.
			settings.edit().putLong(lastCheckKey, lastCheck - 25 * 60 * 60 * 1000L).commit();
			Robolectric.buildActivity(MainActivity.class).setup();
			waitFor(() -> ShadowDialog.getLatestDialog() != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(context().getString(StringIds.updateMessage),
					((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		} finally {
			server.setVersion("versionCode:1");
		}
	}

	@Test
	public void itemLookupsGivePositionsFromBookcaseTable() throws Exception {
		assertEquals("[3,7][3,8]", positions(BookmarkApi.itemInfoRequest(3, "9781711471044", ID)));
		assertEquals("[4,8]", positions(BookmarkApi.itemInfoRequest(4, "30114852808414", ID)));
		assertEquals("[4,2]", positions(BookmarkApi.itemInfoRequest(2, "99290943402417", ID)));
		assertEquals("[2,6]", positions(BookmarkApi.itemByCallNumberRequest("811.3 WHI", ID)));

		// An unknown code gives a FAIL status, and BookRecord.fromJson returns null for it.
		JSONObject unknown = (JSONObject) fetch(BookmarkApi.itemInfoRequest(3, "9780000000002", ID));
		assertEquals(BookmarkApi.ResponseStatus.FAIL, BookmarkApi.parseStatus(unknown));
		assertNull(BookRecord.fromJson(unknown));
	}

	@Test
	public void failuresGoToFailureCallbacks() throws Exception {
		// an answer that is not 2xx, and a 2xx body that is no JSON object
		assertEquals(404, ((Response) fetch(RequestBuilder.forUrl("https://bookmark.example/bookmark2/missing.php").build())).code);
		assertEquals(200, ((Response) fetch(BookmarkApi.versionRequest(ID))).code);

		// a server that is down
		int port;
		// Port 0 asks the system for a free port, and closing the socket at the end of the try
		// leaves nothing listening there.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty("bookmark.server", "http://127.0.0.1:" + port);
		// The request is built while the builder points at the closed port. The property is then
		// restored and the builder set up again, so later requests reach the test server, while
		// this request must still fail through onError with an ApiError.
		RequestBuilder.initialise();
		Request down = BookmarkApi.versionRequest(ID);
		System.setProperty("bookmark.server", server.url());
		RequestBuilder.initialise();
		assertTrue(send(down) instanceof ApiError);
	}
}
