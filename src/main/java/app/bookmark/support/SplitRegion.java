/*
 * Map region whose label text is split into lines at each literal backslash-n.
 */
package app.bookmark.support;

import android.graphics.Rect;

public class SplitRegion extends MapItem {

	public final String[] lines;

	public SplitRegion(final int type, final Rect rect, String lines) {
		super(type, rect, -1);
		this.lines = lines.split("\\\\n");
	}
}
