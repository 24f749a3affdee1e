/*
 * Link-handling movement method that turns any exception raised while processing a touch on a link
 * into a short toast instead of letting it propagate.
 */
package app.bookmark.support;

import app.resources.StringIds;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

public class SafeLinkMovementMethod extends LinkMovementMethod {

	private static SafeLinkMovementMethod instance;

	public static MovementMethod getInstance() {
		if (instance == null) {
			instance = new SafeLinkMovementMethod();
		}
		return instance;
	}

	@Override
	public boolean onTouchEvent(final TextView widget, final Spannable buffer, final MotionEvent event) {
		try {
			return super.onTouchEvent(widget, buffer, event);
		} catch (final Exception e) {
			Toast.makeText(widget.getContext(), StringIds.linkErrorMessage, Toast.LENGTH_SHORT).show();
		}
		// True marks the touch as consumed even after a failure.
		return true;
	}
}
