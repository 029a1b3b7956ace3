/*
 * Lists saved games, newest first, and lets the user resume one, delete one or delete them all.
 * onCreate loads the games from SavedGameStore into savedGames, wraps them in SavedGameAdapter and
 * attaches click handling. On older platforms deletion runs through a long-press context menu; on
 * newer ones it runs through multi-choice selection with SavedGameSelectionListener. Delete-all in
 * the options menu asks for confirmation through SavedGameDialogListener. Each deletion opens a
 * short-lived SavedGameStore, updates savedGames and notifies the adapter, and the activity
 * finishes once no games remain.
 */
package com.mirivia.android.Cryptogram;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mirivia.android.Cryptogram.database.SavedGameStore;
import com.mirivia.android.Cryptogram.adapter.SavedGameAdapter;
import com.mirivia.android.Cryptogram.model.PuzzleState;

import java.util.List;

/**
 * Allows the user to view all saved games and continue with whichever one
 * they are interested in.
 */
public class SelectSavedGameActivity extends AppCompatActivity {

    /**
     * The list handed to the adapter; deletions remove entries from it using the positions the
     * list view reports.
     */
    List<PuzzleState> savedGames;
    ListView savedGamesList;
    SavedGameAdapter savedGamesAdapter;
    /**
     * Set from preferences in initPreferences; HideGenreListener, registered at the same time,
     * receives later changes.
     */
    boolean hideGenre;
    private Tracker tracker;
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    private void initPreferences() {
        // Called only after savedGamesAdapter exists, because the stored hide-genre value is
        // applied to it straight away.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        prefListener = new HideGenreListener(SelectSavedGameActivity.this);
        sp.registerOnSharedPreferenceChangeListener(prefListener);
        hideGenre = sp.getBoolean(getString(R.string.pref_hide_genre_key), false);
        savedGamesAdapter.setGenreHidden(hideGenre);
    }

    /**
     * Clears the store, then the in-memory list and the adapter, and finishes because nothing is
     * left. If open or deleteAll throws SQLException, the list is left as it was and false is
     * returned; the store is closed either way.
     */
    final boolean deleteAll() {
        boolean success = true;
        SavedGameStore savedGameStore = new SavedGameStore(SelectSavedGameActivity.this);
        try {
            savedGameStore.open();
            savedGameStore.deleteAll();
            savedGames.clear();
            BaseAdapter adapter = (BaseAdapter)savedGamesList.getAdapter();
            adapter.notifyDataSetChanged();
            if (savedGames.size() == 0) {
                finish();
            }
        } catch (SQLException e) {
            success = false;
        } finally {
            savedGameStore.close();
        }
        return success;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean success = true;

        // What saved game are we working on?
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)
                item.getMenuInfo();
        // info.position is the long-pressed row, and it indexes savedGames directly.
        SavedGameStore savedGameStore = new SavedGameStore(this);
        BaseAdapter adapter = (BaseAdapter)savedGamesList.getAdapter();

        // Switch on the menu id
        switch (item.getItemId()) {
            case R.id.action_delete:
                try {
                    savedGameStore.open();
                    // The store row is deleted by puzzle id before the list entry is removed, so a
                    // failed delete leaves the list unchanged.
                    PuzzleState state = savedGames.get(info.position);
                    long puzzleId = state.getPuzzleId();
                    savedGameStore.deleteSavedGame(puzzleId);
                    savedGames.remove(info.position);
                } catch (SQLException e) {
                    success = false;
                } finally {
                    savedGameStore.close();
                }
                // The adapter is refreshed only after a successful delete, and the screen closes
                // once the last game is gone. Example: deleting the only saved game finishes the
                // activity.
                if (success) {
                    adapter.notifyDataSetChanged();
                    if (savedGames.size() == 0) {
                        finish();
                    }
                }
                break;

            case R.id.action_delete_all:
                // The same steps as deleteAll; a SQLException makes this method return false.
                try {
                    savedGameStore.open();
                    savedGameStore.deleteAll();
                    savedGames.clear();
                    adapter.notifyDataSetChanged();
                    if (savedGames.size() == 0) {
                        finish();
                    }
                } catch (SQLException e) {
                    success = false;
                } finally {
                    savedGameStore.close();
                }
                break;

            default:
                // Menu ids not handled here go to the default handling, and its result is
                // returned.
                success = super.onContextItemSelected(item);
                break;
        }

        return success;
    }

    /**
     * Loads the saved games and sets up the selectable list.
     *
     * @param savedInstanceState existing state for the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_saved_game);
        setTitle(R.string.resume_game);

        // Stash away an analytics tracker. We only need this for Google Analytics
        tracker = ((CryptogramApplication)getApplication()).getTracker();

        SavedGameStore savedGameStore = new SavedGameStore(this);
        try {
            // One store instance serves the whole setup and is closed in finally. Inside the try
            // the games are loaded, the adapter is built, initPreferences applies hideGenre to it,
            // and only then is it attached to the list.
            savedGameStore.open();
            // Initialize the selectable saved game list view
            savedGamesList = (ListView)findViewById(R.id.list_saved_games);
            // Load the saved games in date order
            savedGames = savedGameStore.listSavedGames("saved_game.saveDateTime desc");
            // Associate the saved games with our list
            savedGamesAdapter = new SavedGameAdapter(this, savedGames);
            // Load & register shared preferences
            initPreferences();
            // Assign the adapter so that we can draw the data
            savedGamesList.setAdapter(savedGamesAdapter);
            savedGamesList.setOnItemClickListener(new SavedGameClickListener(SelectSavedGameActivity.this));
            // Before Honeycomb a long-press opens the context menu handled by
            // onContextItemSelected. Later versions use multi-select mode with a selector drawable
            // and SavedGameSelectionListener.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                registerForContextMenu(savedGamesList);
            } else {
                savedGamesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
                savedGamesList.setSelector(R.drawable.list_item_selector);
                savedGamesList.setMultiChoiceModeListener(new SavedGameSelectionListener(SelectSavedGameActivity.this));
            }
        } catch (SQLException e) {
            // If the saved games cannot be read, the screen closes instead of showing an empty
            // list.
            finish();
        } finally {
            savedGameStore.close();
        }

    }

    /**
     * Called when a context menu for the {@code view} is about to be shown.
     * Caused when the user performs a "long click" on a list item.
     * Unlike {@link #onCreateOptionsMenu}, this will be called every
     * time the context menu is about to be shown and should be populated for the
     * view (or item inside the view for {@link AdapterView} subclasses, this
     * can be found in the {@code menuInfo}).
     *
     * @param menu the context menu that is being built
     * @param view the view for which the context menu is being built
     * @param menuInfo extra information about the item for which the
     *            context menu should be shown. This information will vary
     *            depending on the class of v.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // Items from this menu are handled in onContextItemSelected.
        inflater.inflate(R.menu.selection_menu_saved_game, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_saved_game, menu);

        // Tint the trash can icon dark red
        MenuItem menuItem = menu.findItem(R.id.action_delete_all);
        Drawable trashCan = menuItem.getIcon();
        int darkRed = ContextCompat.getColor(this, R.color.DarkRed);
        // mutate gives this icon its own state, so the dark red SRC_IN tint does not spread to
        // other users of the same drawable resource.
        trashCan.mutate().setColorFilter(darkRed, PorterDuff.Mode.SRC_IN);
        menuItem.setIcon(trashCan);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Unregister the preference listener
        if (prefListener != null) {
            // Unregisters the same listener instance that initPreferences registered.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            sp.unregisterOnSharedPreferenceChangeListener(prefListener);
        }
        super.onDestroy();
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     * The default implementation simply returns false to have the normal
     * processing happen (calling the item's Runnable or sending a message to
     * its Handler as appropriate). You can use this method for any items
     * for which you would like to do processing without those other
     * facilities.
     * <p>
     * Derived classes should call through to the base class for it to
     * perform the default menu handling.
     * </p>
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to
     *         proceed, true to consume it here.
     * @see #onCreateOptionsMenu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        switch (item.getItemId()) {
            case R.id.action_delete_all:
                ActionBar bar = getSupportActionBar();
                // The action bar's themed context makes the dialog match the bar's theme; without
                // a bar the activity itself is used.
                Context ctx = bar != null ? bar.getThemedContext() : this;
                AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                // Yes hands the deletion to SavedGameDialogListener; cancel has no listener, so it
                // only dismisses the dialog.
                alert.setTitle(R.string.delete_all).setIcon(android.R.drawable.ic_dialog_alert).setMessage(
                        R.string.delete_all_warning).setPositiveButton(android.R.string.yes, new SavedGameDialogListener(SelectSavedGameActivity.this)).setNegativeButton(android.R.string.cancel, null).create().show();
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    /**
     * Called when the activity is resumed. Here we record some stats to Google Analytics.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // tracker is assigned in onCreate before any database work, so it is set whenever this
        // runs.
        tracker.setScreenName("Resume Game");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
