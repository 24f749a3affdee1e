/*
 * Saves recent search queries as suggestions, using SearchRecentSuggestionsProvider with a fixed
 * authority in queries-only mode.
 */
package ac.robinson.bookmark.util;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
	public SearchSuggestionProvider() {
		setupSuggestions("com.example.bookmark.searchsuggestions", DATABASE_MODE_QUERIES);
	}
}
