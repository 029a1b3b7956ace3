/*
 * Keeps QuoteDetailSelectionActivity in step with the hide-genre preference. It writes the value
 * into the activity's hideGenre field and passes it to the list's adapter.
 */
package com.mirivia.android.Cryptogram;

import android.content.SharedPreferences;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mirivia.android.Cryptogram.adapter.QuoteDetailAdapter;

/**
 * Listens for preference changes in the QuoteDetailSelectionActivity. When the changes
 * occur, the shared preference is loaded into memory and the current adapter for the
 * activity is updated.
 */
class QuoteDetailPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final QuoteDetailSelectionActivity activity;

    QuoteDetailPreferenceListener(QuoteDetailSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        // Respond only to the "hide genre" preference key
        if (key.equals(activity.getString(R.string.pref_hide_genre_key))) {

            // Update the in-memory preference
            activity.hideGenre = prefs.getBoolean(key, false);

            // Update the adapter and redraw the list
            ListView listView = (ListView) activity.findViewById(R.id.list_quote_group_detail);
            // The list has no adapter when onCreate left it empty after a database error, so the
            // type check keeps this path from failing.
            ListAdapter adapter = listView.getAdapter();
            if (adapter != null && adapter instanceof QuoteDetailAdapter) {
                QuoteDetailAdapter detailAdapter = (QuoteDetailAdapter)adapter;
                detailAdapter.setGenreHidden(activity.hideGenre);
                // invalidate asks the list to redraw, so visible rows pick up the new genre
                // setting.
                listView.invalidate();
            }
        }
    }
}
