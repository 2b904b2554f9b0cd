/*
 * Registers a recent-search suggestions provider under a fixed authority, recording only the query
 * text, by calling setupSuggestions in the constructor.
 */
package com.obvavia.cventconnect.providers;

import android.content.SearchRecentSuggestionsProvider;

public class SeedSuggestionProvider extends SearchRecentSuggestionsProvider {
	
    public final static String AUTHORITY = "com.obvavia.cventconnect.providers.seedsuggestionprovider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SeedSuggestionProvider() {

        setupSuggestions(AUTHORITY, MODE);

    }

}
