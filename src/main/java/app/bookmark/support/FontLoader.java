package app.bookmark.support;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads each font asset once and hands out the cached typeface afterwards.
 */
public abstract class FontLoader {

	private static final HashMap<String, Typeface> typefaces = new HashMap<>();

	public static Typeface load(Context context, String assetName) {
		Typeface typeface = typefaces.get(assetName);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), assetName);
			typefaces.put(assetName, typeface);
		}
		return typeface;
	}
}
