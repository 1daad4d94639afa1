/*
 * A content provider that keeps the text of recent search queries so they can be offered as
 * suggestions.
 */
package com.wellaren.provider;

import android.content.SearchRecentSuggestionsProvider;

/**
 * The recent search queries, under "<package>.suggestion.provider".
 */
public final class SuggestionProvider extends SearchRecentSuggestionsProvider {
	public SuggestionProvider() {
		// The authority is written out rather than built from the package, so it must match the
		// authority the manifest declares. DATABASE_MODE_QUERIES stores only the query text.
		setupSuggestions("com.daily.win.bettingtips.suggestion.provider", DATABASE_MODE_QUERIES);
	}
}
