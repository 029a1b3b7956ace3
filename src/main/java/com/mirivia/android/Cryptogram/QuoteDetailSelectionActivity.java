/*
 * Shows the quotes of one genre or one author, chosen by a genreID or authorID extra, and opens
 * the game when one is tapped. onCreate reads the hide-genre preference first, so the adapter is
 * built with it. It then loads the quotes and the group name through three DAOs that are closed in
 * finally. QuoteDetailPreferenceListener updates hideGenre and the adapter later; it is registered
 * in onCreate and unregistered in onDestroy.
 */
package com.mirivia.android.Cryptogram;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.mirivia.android.Cryptogram.database.AuthorDao;
import com.mirivia.android.Cryptogram.database.GenreDao;
import com.mirivia.android.Cryptogram.database.QuoteDao;
import com.mirivia.android.Cryptogram.adapter.QuoteDetailAdapter;

import java.util.List;

public class QuoteDetailSelectionActivity extends Activity {

    /**
     * Written by QuoteDetailPreferenceListener as well as by initPreferences.
     */
    boolean hideGenre;
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    /**
     * Must run before the adapter is built, since hideGenre is applied to it at the end of
     * onCreate.
     */
    private void initPreferences() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The listener is kept in a field so that onDestroy can unregister the same instance.
        prefListener = new QuoteDetailPreferenceListener(
                QuoteDetailSelectionActivity.this);
        sp.registerOnSharedPreferenceChangeListener(prefListener);
        hideGenre = sp.getBoolean(getString(R.string.pref_hide_genre_key), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quote_group_detail_selection);

        initPreferences();

        QuoteDao quoteDao = new QuoteDao(this);
        GenreDao genreDao = new GenreDao(this);
        AuthorDao authorDao = new AuthorDao(this);
        try {

            quoteDao.open();
            genreDao.open();
            authorDao.open();

            ListView quoteList = (ListView) findViewById(R.id.list_quote_group_detail);
            quoteList.setOnItemClickListener(
                    new QuoteDetailItemClickListener(QuoteDetailSelectionActivity.this));

            // Missing extras throw here; the finally block still closes all three DAOs before the
            // exception leaves onCreate.
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                throw new IllegalArgumentException(
                        "Expecting bundle specifying genre or author id.");
            }

            QuoteDetailAdapter adapter = null;
            // genreID is tested first, so an intent carrying both ids shows the genre. Example: a
            // genre with 3 quotes gives the title "Genre: <name> (3 puzzles)".
            if (bundle.containsKey("genreID")) {
                long genreID = bundle.getLong("genreID");
                List list = quoteDao.listByGenre(genreID);
                adapter = new QuoteDetailAdapter(this, list, 2);
                String message = String.format("Genre: %s (%d puzzles)",
                        genreDao.findGenreById(genreID).getName(), list.size());
                setTitle(message);
            } else if (bundle.containsKey("authorID")) {
                long authorID = bundle.getLong("authorID");
                List list = quoteDao.listByAuthor(authorID);
                adapter = new QuoteDetailAdapter(this, list, 1);
                String message = String.format("Author: %s (%d puzzles)",
                        authorDao.findAuthorById(authorID).getName(), list.size());
                setTitle(message);
            } else {
                throw new IllegalArgumentException(
                        "Bundle doesn't contain expected genre or author id");
            }

            // adapter is non-null here because every other branch has thrown.
            adapter.setGenreHidden(hideGenre);
            quoteList.setAdapter(adapter);

        } catch (SQLException e) {
            // Leave the list empty when the database can't be read
            return;
        } finally {
            // Closed in reverse order of opening; this runs on the normal, return and exception
            // paths alike.
            authorDao.close();
            genreDao.close();
            quoteDao.close();
        }

    }

    /**
     * Override default behavior to remove the preference listener before the activity
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (prefListener != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            sp.unregisterOnSharedPreferenceChangeListener(prefListener);
        }
        super.onDestroy();
    }
}
