package app.bookmark.support;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

/**
 * Asks an installed barcode reader to decode a code: the request is a broadcast carrying a pending
 * result of the activity, which the reader sends back with the decoded text.
 */
public class ZbarHelper {

	public static final String ACTION_DECODE = "ac.robinson.bookmark.DECODE";
	public static final String EXTRA_REPLY = "reply"; // the PendingIntent to answer through
	public static final String EXTRA_TEXT = "text"; // the decoded text, in the answer

	private static PendingIntent pendingResult;

	public static void requestDecode(Activity activity, int requestCode) {
		// mutable, so that the reader's fill-in intent can add the decoded text
		pendingResult = activity.createPendingResult(requestCode, new Intent(),
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
		Intent request = new Intent(ACTION_DECODE);
		request.putExtra(EXTRA_REPLY, pendingResult);
		activity.sendBroadcast(request);
	}

	public static void cancelDecode(Activity activity) {
		// createPendingResult may give null (it does under Robolectric)
		if (pendingResult != null) {
			pendingResult.cancel();
			pendingResult = null;
		}
	}

	public static String parseResult(Intent result) {
		return result == null ? null : result.getStringExtra(EXTRA_TEXT);
	}
}
