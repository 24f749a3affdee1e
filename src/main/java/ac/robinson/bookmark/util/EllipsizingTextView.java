/*
 * Cuts the text to the line limit at a word boundary and ends it with "...", doing the work at
 * draw time. onTextChanged keeps the untruncated text in fullText and flags a redo, as does
 * setMaxLines; onDraw then clears platform ellipsizing and calls ellipsizeText, which measures
 * with StaticLayout using the view's paint, width and line spacing. isSettingText stops the
 * shortened text written back by ellipsizeText from replacing fullText.
 */
package ac.robinson.bookmark.util;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.bookmark.support.ListenerDispatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EllipsizingTextView extends AppCompatTextView {

	private final List ellipsizeListeners = new ArrayList<>();

	private boolean isSettingText;
	private boolean needsEllipsize;
	private boolean ellipsized;
	/**
	 * -1 means no line limit, and ellipsizeText then leaves the text whole. Read back from the
	 * superclass, as its constructor's setMaxLines runs before this initialiser.
	 */
	private int maxLines = super.getMaxLines();
	/**
	 * Copies of the values passed to setLineSpacing, so createLayout breaks lines the same way the
	 * view draws them.
	 */
	private float lineSpacingMultiplier = 1.0f;
	private float lineSpacingExtra = 0.0f;
	private String fullText;

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Layout createLayout(String text) {
		// Width is the view width minus left and right padding, so measurement only matches the
		// screen once the view has been laid out.
		return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(),
				Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
	}

	private void ellipsizeText() {

		int maxLines = getMaxLines();
		String text = fullText;
		boolean ellipsized = false;

		if (maxLines != -1) {
			Layout layout = createLayout(text);
			if (layout.getLineCount() > maxLines) {
				// drop whole words until the text plus ellipsis fits in maxLines
				text = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
				while (createLayout(text + "...").getLineCount() > maxLines) {
					// Each pass drops the last word; text with no space is kept as it is even if
					// it still overflows with the ellipsis.
					int lastSpace = text.lastIndexOf(' ');
					if (lastSpace == -1) {
						break;
					}
					text = text.substring(0, lastSpace);
				}
				text += "...";
				ellipsized = true;
			}
		}
		// Skipping setText when nothing changed avoids a text change and relayout on every draw.
		if (!text.contentEquals(getText())) {
			isSettingText = true;
			try {
				setText(text);
			} finally {
				isSettingText = false;
			}
		}

		needsEllipsize = false;
		// Listeners are reached only when the ellipsized state flips, not on each redraw.
		if (ellipsized != this.ellipsized) {
			this.ellipsized = ellipsized;
			Iterator it = ellipsizeListeners.iterator();
			if (it.hasNext()) {
				// the listener type is not kept, so any registered listener ends here
				ListenerDispatcher.dispatch(it.next());
				throw null;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (needsEllipsize) {
			// Calls the superclass directly because this class's setEllipsize ignores all calls,
			// so the platform does not truncate on its own.
			super.setEllipsize(null);
			ellipsizeText();
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		if (!isSettingText) {
			fullText = text.toString();
			needsEllipsize = true;
		}
	}

	@Override
	public void setEllipsize(TextUtils.TruncateAt where) {

	}

	@Override
	public void setLineSpacing(float add, float mult) {
		this.lineSpacingExtra = add;
		this.lineSpacingMultiplier = mult;
		super.setLineSpacing(add, mult);
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		// Stored here because getMaxLines is overridden to return this copy.
		this.maxLines = maxLines;
		needsEllipsize = true;
	}

	@Override
	public int getMaxLines() {
		return maxLines;
	}

}
