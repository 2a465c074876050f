/*
 * Stores recent search queries for the search box under a fixed authority, in query-only mode.
 */
package uz.brand.muz_uz_last;

import android.content.SearchRecentSuggestionsProvider;

public class SuggestionProvider extends SearchRecentSuggestionsProvider
{
    public static final String AUTHORITY = "uz.brand.muz_uz_last.SuggestionProvider";
    public static final int MODE = DATABASE_MODE_QUERIES;

    public SuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
