package utils;

public abstract class StringUtils {

	/**
	 * Catalogue text comes with surrounding spaces.
	 */
	public static String clean(String text) {
		return text.trim();
	}
}
