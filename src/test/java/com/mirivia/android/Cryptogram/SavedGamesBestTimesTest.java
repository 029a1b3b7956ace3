/*
 * Tests saving games in progress, the resume list, and best times. Games are started from intents
 * carrying a quoteID and solved by tapping letter tiles in the right order. The cipher is read by
 * reflection for this. Rows are checked in SavedGameStore and BestTimeDao. The main menu is
 * checked to enable Resume only while saved games exist and Best Times only once something is
 * solved. The list screens are checked for sort order, row text under the hide-genre setting,
 * opening a game, and deleting.
 */
package com.mirivia.android.Cryptogram;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivia.android.Cryptogram.database.BestTimeDao;
import com.mirivia.android.Cryptogram.database.SavedGameStore;
import com.mirivia.android.Cryptogram.model.PuzzleState;
import com.mirivia.android.Cryptogram.model.Quote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedGamesBestTimesTest {

    // The game screen is started without a window: tiles are clicked, not laid out.
    private static ActivityController<GameActivity> game(Intent intent) {
        // No visible() step, so the activity has no window and its views are never measured.
        return Robolectric.buildActivity(GameActivity.class, intent).create().start().resume();
    }

    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    private static char[] cipher(GameActivity a) {
        // The cipher is kept in a private field; index k holds the coded letter for plain 'A' + k.
        return ReflectionHelpers.getField(a, "cipher");
    }

    /**
     * The picker grid holds one tile per letter in alphabetical order, so 'E' is child 4.
     */
    private static void type(GameActivity a, char plain) {
        ((ViewGroup) a.findViewById(R.id.letter_picker_grid)).getChildAt(plain - 'A').performClick();
    }

    // Taps each cell in turn and types the letter it stands for.
    private static void solve(GameActivity a) {
        for (int i = 0; i < a.currentQuote.getText().length(); i++) {
            a.puzzleView.setActiveIndex(i);
            // Finds the plain letter for the active cell by looking up its coded letter in the
            // cipher; characters that are not letters give -1 and are skipped.
            int k = new String(cipher(a)).indexOf(a.puzzleView.getActiveLetterPairView().getCryptedLetter());
            // Stops typing once solved, because further taps could change a finished puzzle.
            if (k >= 0 && !a.puzzleView.isSolved(false)) type(a, (char) ('A' + k));
        }
        assertTrue(a.puzzleView.isSolved(false));
    }

    private static List<PuzzleState> savedGames(Activity a) {
        SavedGameStore store = new SavedGameStore(a);
        store.open();
        try {
            return store.listSavedGames(null);
        } finally {
            store.close();
        }
    }

    @Test
    public void leavingAGameWithGuessesSavesItOnceAndNotWhenSolvedOrUntouched() {
        ActivityController<GameActivity> c = game(new Intent().putExtra("quoteID", 1L));
        GameActivity a = c.get();
        // No guesses yet, so pausing writes no row.
        c.pause();
        assertTrue("untouched game saved", savedGames(a).isEmpty());

        c.resume();
        type(a, 'E');
        // Set directly so the stored clock time has a known value.
        a.elapsedSeconds = 42;
        c.pause();
        List<PuzzleState> saved = savedGames(a);
        assertEquals(1, saved.size());
        assertEquals(42, saved.get(0).getClockTime());
        assertArrayEquals(cipher(a), saved.get(0).getCipherChars());
        assertEquals(a.puzzleView.getLetterHashmap(), saved.get(0).getMapping());

        c.resume();
        type(a, 'T');
        a.elapsedSeconds = 50;
        c.pause();
        saved = savedGames(a);
        // A second pause updates the quote's row in place and does not add a new one, and the
        // later guess raises the mapping to 2 letters.
        assertEquals("one row per quote", 1, saved.size());
        assertEquals(50, saved.get(0).getClockTime());
        assertEquals(2, saved.get(0).getMapping().size());

        c.resume();
        solve(a);
        c.pause();
        // Solving removes the saved row for that quote.
        assertTrue("solved game kept", savedGames(a).isEmpty());
    }

    @Test
    public void mainMenuEnablesResumeAndBestTimesOnEachReturn() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = main.get();
        assertFalse(m.findViewById(R.id.button_resume_game).isEnabled());
        assertFalse(m.findViewById(R.id.button_best_times).isEnabled());

        // Starts quote 2 the same way the menu would; the game is then built from the intent that
        // was sent.
        m.onQuoteRequested(2L);
        main.pause().stop();
        ActivityController<GameActivity> c = game(next(m));
        type(c.get(), 'A');
        c.pause();
        // The buttons are re-checked on each return, not only when the menu is created.
        main.restart().resume();
        assertTrue(m.findViewById(R.id.button_resume_game).isEnabled());
        assertFalse(m.findViewById(R.id.button_best_times).isEnabled());

        main.pause().stop();
        c.resume();
        solve(c.get());
        c.pause();
        main.restart().resume();
        // Solving deletes the only saved game and writes a best time, so the two buttons swap.
        assertFalse(m.findViewById(R.id.button_resume_game).isEnabled());
        assertTrue(m.findViewById(R.id.button_best_times).isEnabled());
    }

    @Test
    public void resumeListsNewestFirstOpensGamesAndDeletes() {
        Context app = RuntimeEnvironment.getApplication();
        SavedGameStore store = new SavedGameStore(app);
        store.open();
        // A known reversed alphabet as the key, so the restored cipher can be compared exactly.
        char[] key = "ZYXWVUTSRQPONMLKJIHGFEDCBA".toCharArray();
        HashMap<Character, Character> guesses = new HashMap<>();
        guesses.put('V', 'E');
        HashSet<Character> hints = new HashSet<>();
        hints.add('V');
        long[] quotes = {2, 5, 9}, dates = {1000, 3000, 2000};
        for (int i = 0; i < 3; i++) {
            PuzzleState p = store.saveGame(quotes[i], 61 + i, key, guesses, hints);
            // Overwrites the save time so the order is fixed: 5 at 3000, 9 at 2000, 2 at 1000,
            // newest first.
            p.setSaveTime(dates[i]);
            store.updateSavedGame(p);
        }
        store.close();
        String hideGenre = app.getString(R.string.pref_hide_genre_key);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean(hideGenre, true).commit();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.button_resume_game).performClick();
        ActivityController<SelectSavedGameActivity> sc =
                Robolectric.buildActivity(SelectSavedGameActivity.class, next(main.get())).setup();
        SelectSavedGameActivity s = sc.get();
        ListView list = s.findViewById(R.id.list_saved_games);
        assertEquals(3, list.getCount());
        assertEquals(5, ((PuzzleState) list.getItemAtPosition(0)).getQuoteId());
        assertEquals(9, ((PuzzleState) list.getItemAtPosition(1)).getQuoteId());
        // The list multiplies the stored time by 1000, so 3000 is shown as the date 3,000,000 ms
        // after the epoch.
        assertEquals(java.text.DateFormat.getDateTimeInstance().format(new java.util.Date(3000000L)),
                row(list, 0, R.id.solve_date));
        assertEquals("5: Mark Twain (*genre hidden*)", row(list, 0, R.id.title));
        prefs.edit().putBoolean(hideGenre, false).commit();
        // Rows are formatted per getView, so the genre comes back at once when the setting is
        // cleared.
        assertEquals("5: Mark Twain (Humor)", row(list, 0, R.id.title));

        shadowOf(list).performItemClick(0);
        GameActivity g = game(next(s)).get();
        assertEquals(5, g.currentQuote.getId());
        assertArrayEquals(key, cipher(g));
        assertEquals(guesses, g.puzzleView.getLetterHashmap());
        assertTrue(g.puzzleView.isHinted('V'));
        // Quote 5 was saved at index 1, so its clock is 61 + 1 = 62.
        assertEquals(62, g.elapsedSeconds);

        // Long-press selection: rows checked then unchecked stay in the array as false.
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        list.setItemChecked(2, true);
        list.setItemChecked(1, false);
        // The delete action is reached through the list's own action mode.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertTrue(mode.getMenu().performIdentifierAction(R.id.action_delete, 0));
        List<PuzzleState> left = savedGames(s);
        assertEquals(1, left.size());
        // Positions 0 and 2, quotes 5 and 2, were deleted, which leaves quote 9; the screen stays
        // open while rows remain.
        assertEquals(9, left.get(0).getQuoteId());
        assertEquals(1, list.getCount());
        assertFalse(s.isFinishing());

        shadowOf(s).clickMenuItem(R.id.action_delete_all);
        android.support.v7.app.AlertDialog dialog =
                (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(savedGames(s).isEmpty());
        // Confirming delete-all empties the store and closes the screen.
        assertTrue(s.isFinishing());
    }

    private static long idAt(ListView list, int i) {
        return ((Quote) list.getItemAtPosition(i)).getId();
    }

    private static String row(ListView list, int i, int view) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(view)).getText().toString();
    }

    @Test
    public void bestTimesListsSortsAndOpensSolvedQuotes() {
        ActivityController<GameActivity> c = game(new Intent().putExtra("quoteID", 1L));
        GameActivity g = c.get();
        Menu menu = new RoboMenu(g);
        g.onCreateOptionsMenu(menu);
        g.onPrepareOptionsMenu(menu);
        // Best Times stays disabled while BestTimeDao holds no solve times.
        assertFalse(menu.findItem(R.id.action_best_times).isEnabled());
        BestTimeDao dao = new BestTimeDao(g);
        dao.open();
        dao.saveSolveTime(3, 120);
        dao.saveSolveTime(7, 45);
        dao.saveSolveTime(12, 90);
        dao.close();
        // Prepared again after the times were written, so the enabled state is read fresh.
        g.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_best_times).isEnabled());
        shadowOf(g).clickMenuItem(R.id.action_best_times);
        assertEquals(BestTimesActivity.class.getName(), next(g).getComponent().getClassName());

        String hideGenre = g.getString(R.string.pref_hide_genre_key);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(g);
        prefs.edit().putBoolean(hideGenre, true).commit();
        List<Runnable> background = new ArrayList<>();
        // Holds AsyncTask bodies back so the screen can be checked before its data loads.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        m.findViewById(R.id.button_best_times).performClick();
        BestTimesActivity b = Robolectric.buildActivity(BestTimesActivity.class, next(m)).setup().get();
        View byId = b.findViewById(R.id.radio_sort_by_id), byTime = b.findViewById(R.id.radio_sort_by_fastest_time);
        // The sort buttons stay disabled until the loaded data comes back.
        assertFalse(byId.isEnabled());
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(byId.isEnabled() && byTime.isEnabled());
        assertEquals("Best Times (3 solved)", b.getTitle().toString());
        ListView list = b.findViewById(R.id.best_time_list);
        assertEquals("7: Mark Twain (*genre hidden*)", row(list, 0, R.id.title));
        assertEquals("0:45", row(list, 0, R.id.solve_time));
        // Fastest first by default: 7 (45 s), 12 (90 s), 3 (120 s).
        assertEquals(12, idAt(list, 1));

        byId.performClick();
        // Sort by id gives 3, 7, 12.
        assertEquals(3, idAt(list, 0));
        assertEquals(7, idAt(list, 1));
        byTime.performClick();
        assertEquals(7, idAt(list, 0));
        assertEquals(3, idAt(list, 2));

        prefs.edit().putBoolean(hideGenre, false).commit();
        assertEquals("7: Mark Twain (Wisdom)", row(list, 0, R.id.title));

        // Under the time sort, position 2 is quote 3, which goes out as the quoteID extra.
        shadowOf(list).performItemClick(2);
        Intent open = next(b);
        assertEquals(GameActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getLongExtra("quoteID", 0));
    }
}
