package utils;

import java.util.List;

public abstract class ListUtils {

	public static String join(List<String> items, String separator) {
		return String.join(separator, items);
	}

	/**
	 * Shortens text longer than maxLength to its first maxLength characters plus "..."; null gives "".
	 */
	public static String truncate(String text, int maxLength) {
		if (text == null) {
			return "";
		}
		return text.length() > maxLength ? text.substring(0, maxLength) + "..." : text;
	}
}
