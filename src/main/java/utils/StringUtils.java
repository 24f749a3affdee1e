package utils;

public abstract class StringUtils {

	/**
	 * Catalogue text comes with surrounding spaces; null stays null.
	 */
	public static String clean(String text) {
		return text == null ? null : text.trim();
	}
}
