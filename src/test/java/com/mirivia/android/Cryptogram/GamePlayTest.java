/*
 * Robolectric tests that play the cryptogram through GameActivity's own views and handlers: they
 * open a quote by its quoteID extra, tap cipher cells and keyboard tiles, press hardware keys and
 * read back cell and key states, the clock, dialogs and stored data. Most UI effects are posted to
 * the main looper, so each action is followed by idle() before anything is asserted. cells() and
 * key() are the shared way of reading the screen, and bestTime() reads or writes the stored best
 * time.
 */
package com.mirivia.android.Cryptogram;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirivia.android.Cryptogram.database.BestTimeDao;
import com.mirivia.android.Cryptogram.database.SavedGameStore;
import com.mirivia.android.Cryptogram.model.Author;
import com.mirivia.android.Cryptogram.model.Genre;
import com.mirivia.android.Cryptogram.model.Quote;
import com.mirivia.android.Cryptogram.views.CipherCell;
import com.mirivia.android.Cryptogram.views.LetterTile;
import com.mirivia.util.TextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs all work queued on the main looper; without it, posted updates would not have landed by
     * the time the next line asserts.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private ActivityController<GameActivity> start(long quoteId) {
        // setup() runs create, start, resume and visible, then idle() flushes what those callbacks
        // posted.
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class,
                new Intent(app, GameActivity.class).putExtra("quoteID", quoteId)).setup();
        idle();
        return c;
    }

    /** The quote's cells in order; with onlyOpen, the letter cells that are not hinted. */
    private static List<CipherCell> cells(GameActivity a, boolean onlyOpen) {
        // Each child is one CipherCell in text order, and cells for spaces and punctuation are
        // included, which is why the navigation tests index cells by character position.
        ViewGroup grid = (ViewGroup) a.puzzleView.getChildAt(0);
        List<CipherCell> list = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            CipherCell cell = (CipherCell) grid.getChildAt(i);
            char c = cell.getCryptedLetter();
            // An open cell holds a coded letter A–Z that is not hinted, the only kind of cell a
            // guess can change.
            if (!onlyOpen || c >= 'A' && c <= 'Z' && !a.puzzleView.isHinted(c)) list.add(cell);
        }
        return list;
    }

    private static LetterTile key(GameActivity a, char c) {
        ViewGroup kb = a.findViewById(R.id.letter_picker_grid);
        // The scan has no bound, so the letter must be on the keyboard; past the last tile
        // getChildAt returns null and the call fails.
        for (int i = 0; ; i++) if (((LetterTile) kb.getChildAt(i)).getLetter() == c) return (LetterTile) kb.getChildAt(i);
    }

    private static CipherCell active(GameActivity a) { return a.puzzleView.getActiveLetterPairView(); }

    private static void tap(View... views) { for (View v : views) v.performClick(); }

    private static String state(CipherCell cell) { return cell.getActiveState() + "/" + cell.getState(); }

    /** Taps each open cell not coded skip, then the key of its true plain letter. */
    private static void solve(GameActivity a, char skip) {
        for (CipherCell cell : cells(a, true)) {
            // Once the puzzle reads solved, the remaining cells are left alone; passing ' ' as
            // skip taps every open cell, because open cells hold letters only.
            if (cell.getCryptedLetter() == skip || a.puzzleView.isSolved(false)) continue;
            // getPlainLetter gives the true plain letter for the cell's coded one, so every tap
            // here is a right guess.
            tap(cell, key(a, a.puzzleView.getPlainLetter(cell.getCryptedLetter())));
        }
        idle();
    }

    private static String encrypt(GameActivity a) {
        char[] out = a.currentQuote.getText().toCharArray();
        // Each plain character is replaced by the coded letter mapped to it; characters that no
        // coded letter maps to, such as spaces and the full stop, stay as they are.
        for (int i = 0; i < out.length; i++)
            for (char c = 'A'; c <= 'Z'; c++) if (a.currentQuote.getText().charAt(i) == a.puzzleView.getPlainLetter(c)) out[i] = c;
        return new String(out);
    }

    private static void press(GameActivity a, int keyCode) {
        assertTrue(a.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
    }

    /** Stores seconds as the quote's best time when seconds > 0; returns the stored time. */
    private int bestTime(long quoteId, int seconds) {
        BestTimeDao dao = new BestTimeDao(app);
        dao.open();
        // A count of 0 only reads, and the read that follows needs a stored row for the quote.
        if (seconds > 0) dao.saveSolveTime(quoteId, seconds);
        int t = dao.findByQuoteId(quoteId).getSolveTime();
        dao.close();
        return t;
    }

    @Test
    public void playOpensNewGameListWithRandomUnsolvedAndBrowse() {
        // Quotes 1–20 except 7 get a best time, so among them 7 is the only unsolved quote, and
        // the random pick is expected to choose it.
        for (long id = 1; id <= 20; id++) if (id != 7) bestTime(id, 30);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        main.findViewById(R.id.button_play_game).performClick();
        idle();
        // The play dialog offers two choices: item 0 starts a random unsolved game and item 1
        // opens browsing by group.
        assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent game = shadowOf(main).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(7L, game.getLongExtra("quoteID", 0));

        main.findViewById(R.id.button_play_game).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(QuoteGroupSelectionActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The 160dp width forces the quote onto more than one row.
     */
    @Test
    @Config(qualifiers = "w160dp")
    public void gameScreenShowsTitleClockWrappedCipherAndKeyboard() throws Exception {
        ActivityController<GameActivity> c = start(3);
        GameActivity a = c.get();
        assertEquals("#3: Benjamin Franklin (Wisdom)", a.titleView.getText().toString());
        // Window focus starts the clock; the loop waits up to about five seconds for the first
        // tick, and the text must then read one to three seconds.
        c.windowFocusChanged(true);
        for (int i = 0; i < 500 && a.elapsedSeconds == 0; i++) Thread.sleep(10);
        idle();
        assertTrue(a.timerView.getText().toString().matches("0:0[1-3]"));
        c.windowFocusChanged(false);

        List<String> rows = new ArrayList<>(); // the cells' letters, one row per top
        int top = -1;
        for (CipherCell cell : cells(a, false)) {
            // A cell whose top differs from the previous cell's starts a new row.
            if (cell.getTop() != top) rows.add("");
            top = cell.getTop();
            rows.set(rows.size() - 1, rows.get(rows.size() - 1) + cell.getCryptedLetter());
        }
        assertTrue(rows.size() > 1);
        // Joining the rows with one space must give the coded text, so each line break dropped
        // exactly one space, as TextWrapper does.
        assertEquals(encrypt(a), String.join(" ", rows));

        ViewGroup kb = a.findViewById(R.id.letter_picker_grid);
        String keys = "";
        for (int i = 0; i < kb.getChildCount(); i++) {
            View k = kb.getChildAt(i);
            keys += ((LetterTile) k).getLetter();
            // Tiles sit in 11 columns: tile i shares its left edge with tile i % 11 and its top
            // with tile i / 11 * 11, so tile 13 lines up with tile 2 and with tile 11.
            assertEquals(kb.getChildAt(i % 11).getLeft(), k.getLeft());
            assertEquals(kb.getChildAt(i / 11 * 11).getTop(), k.getTop());
        }
        // The keyboard has 26 letters, '_' to clear a guess, and '1'–'4' to move back or on by a
        // letter or by a word.
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ_1234", keys);
        assertTrue(kb.getChildAt(11).getTop() > kb.getChildAt(0).getTop());
        int[] images = {R.drawable.nav_letter_back_light, R.drawable.nav_letter_forward_light,
                R.drawable.nav_word_back_light, R.drawable.nav_word_forward_light};
        // Tiles 27–30, the four digits, show the back-letter, forward-letter, back-word and
        // forward-word images in that order.
        for (int i = 0; i < 4; i++)
            assertEquals(images[i], shadowOf(((LetterTile) kb.getChildAt(27 + i)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void guessesMapCodedLettersAndKeysNavigate() {
        GameActivity a = start(1).get(); // WELL DONE IS BETTER THAN WELL SAID.
        List<CipherCell> cells = cells(a, false);
        // With no wrapping, cell index equals character index: 0 is W, 1 E, 2 L, 3 L, 5 the D of
        // DONE, 8 the E of DONE, 28 the L of the second WELL and 33 the last D.
        CipherCell w = cells.get(0), e = cells.get(1), l = cells.get(2);

        // Activating a cell marks every other cell with the same coded letter as ACTIVE_SIBLING.
        l.performClick();
        assertEquals("ACTIVE/UNUSED", state(l));
        assertEquals("ACTIVE_SIBLING/UNUSED", state(cells.get(28)));
        // A guess fills every cell of that coded letter and moves focus on to the next cell.
        tap(key(a, 'X'));
        assertEquals(cells.get(3), active(a));
        assertEquals('X', (char) cells.get(28).getSelectedLetter());

        // E and L now both map to X, so the X key and the cells of both letters read DUPLICATED,
        // while focus has moved from E on to L.
        tap(e, key(a, 'X')); // X for two coded letters
        assertEquals("DUPLICATED", "" + key(a, 'X').getState());
        assertEquals("INACTIVE/DUPLICATED", state(cells.get(8)));
        assertEquals("ACTIVE/DUPLICATED", state(l));

        // '_' clears L's guess, leaving X used once, and moves focus on to cell 3.
        tap(key(a, '_'));
        assertEquals('_', (char) l.getSelectedLetter());
        assertEquals("USED", "" + key(a, 'X').getState());
        assertEquals("INACTIVE/USED", state(e));

        tap(key(a, '1')); // back a letter
        assertEquals(l, active(a));
        tap(key(a, '2')); // on a letter
        assertEquals(cells.get(3), active(a));
        tap(key(a, '4')); // next word: DONE
        assertEquals(cells.get(5), active(a));
        tap(key(a, '3')); // previous word: WELL
        assertEquals(w, active(a));

        // Hardware keys work like the tiles: Q guesses W and moves on to E, then space clears E
        // and moves on to L.
        press(a, KeyEvent.KEYCODE_Q);
        assertEquals('Q', (char) w.getSelectedLetter());
        press(a, KeyEvent.KEYCODE_SPACE); // on E, then to L
        assertEquals('_', (char) e.getSelectedLetter());
        // Left returns to E, and DEL from E goes back to W and clears its Q, the last guess left.
        press(a, KeyEvent.KEYCODE_DPAD_LEFT);
        press(a, KeyEvent.KEYCODE_DEL); // back to W, cleared
        assertEquals(w, active(a));
        assertTrue(a.puzzleView.hasNoMappings());
        press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(e, active(a));
        press(a, KeyEvent.KEYCODE_DPAD_DOWN); // a line down: here the last letter
        // Cell 33 is the final D; the full stop at 34 is not a letter, so it is never a move
        // target.
        assertEquals(cells.get(33), active(a));
        press(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(w, active(a));
    }

    @Test
    public void movesAtTheEndsOfTheTextLandOnOpenLetters() {
        GameActivity a = start(1).get();
        a.setQuote(new Quote(99, new Genre(1, "G"), new Author(1, "A"), "AB CD .", 0));
        idle();
        // The cells for "AB CD ." are 0 A, 1 B, 3 C, 4 D and 6 the full stop, so index 3 activates
        // C.
        List<CipherCell> cells = cells(a, false);
        a.puzzleView.setActiveIndex(3);
        tap(key(a, '4')); // no word after CD: stays on its last letter
        assertEquals(cells.get(4), active(a));

        a.setQuote(new Quote(99, new Genre(1, "G"), new Author(1, "A"), "AB C", 0));
        idle();
        cells = cells(a, false);
        // Both letters of AB are hinted, so from B at index 1 the only open letter is C at index
        // 3.
        a.puzzleView.setHinted(cells.get(0).getCryptedLetter());
        a.puzzleView.setHinted(cells.get(1).getCryptedLetter());
        a.puzzleView.setActiveIndex(1);
        press(a, KeyEvent.KEYCODE_DEL); // back from a hinted cell: wraps to the open last letter
        assertEquals(cells.get(3), active(a));
    }

    @Test
    public void fullCorrectMappingSolvesStopsClockAndRecords() {
        SavedGameStore store = new SavedGameStore(app);
        store.open();
        // A saved game is stored for quote 1 so that the test can check that solving removes it.
        store.saveGame(1, 40, "QWERTYUIOPASDFGHJKLZXCVBNM".toCharArray(), new HashMap<>(), new HashSet<>());
        ActivityController<GameActivity> c = start(1);
        GameActivity a = c.get();
        // Focus starts the clock, so a timer exists before the solve.
        c.windowFocusChanged(true);
        assertNotNull(a.timer);

        CipherCell last = cells(a, false).get(33); // every coded letter guessed, one wrongly
        // The last D gets the wrong guess W first and every other open letter is then guessed
        // right, so all letters are filled but the puzzle is still unsolved.
        tap(last, key(a, 'W'));
        solve(a, last.getCryptedLetter());
        assertFalse(a.puzzleView.isSolved(true));
        // Correcting D to its true letter completes the solve.
        tap(last, key(a, 'D'));
        idle();

        // Solving stops the clock, shows the solved dialog with the plain quote and the author in
        // the same script font, stores the elapsed time as the best time and deletes the saved
        // game.
        assertNull(a.timer);
        DialogFragment solved = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SolvedDialogFragment");
        TextView quote = solved.getDialog().findViewById(R.id.quote), author = solved.getDialog().findViewById(R.id.author);
        assertEquals("WELL DONE IS BETTER THAN WELL SAID.", quote.getText().toString());
        assertEquals("Benjamin Franklin", author.getText().toString());
        assertEquals("fonts/Caveat-Regular.ttf", shadowOf(quote.getTypeface()).getFontDescription().getFamilyName());
        assertEquals(quote.getTypeface(), author.getTypeface());
        assertEquals(a.elapsedSeconds, bestTime(1, 0));
        assertEquals(0, store.countSavedGames());
        store.close();
        Menu menu = shadowOf(a).getOptionsMenu();
        // After a solve the first three menu items are disabled and all later ones are enabled.
        for (int i = 0; i < menu.size(); i++) assertEquals(i > 2, menu.getItem(i).isEnabled());

        ((AlertDialog) solved.getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        // The neutral button closes the dialog but keeps the game screen open.
        assertFalse(solved.isAdded() || a.isFinishing());
    }

    @Test
    public void bestTimeIsReplacedOnlyByAFasterSolve() {
        bestTime(2, 30);
        GameActivity slow = start(2).get();
        // Setting elapsedSeconds fixes the time that the solve records.
        slow.elapsedSeconds = 45;
        solve(slow, ' ');
        assertTrue(slow.puzzleView.isSolved(false));
        // 45 is slower than the stored 30, so 30 stays; later 12 is faster and replaces it.
        assertEquals(30, bestTime(2, 0));

        GameActivity fast = start(2).get();
        fast.elapsedSeconds = 12;
        solve(fast, ' ');
        assertEquals(12, bestTime(2, 0));
    }

    @Test
    public void resetAfterConfirmationClearsGuessesAndKeepsHints() {
        GameActivity a = start(1).get();
        // onUseHint(null) reveals one letter, giving one mapping before the guess adds a second.
        a.onUseHint(null);
        HashMap<?, ?> hinted = new HashMap<>(a.puzzleView.getLetterHashmap());
        CipherCell open = cells(a, true).get(0);
        tap(open, key(a, 'Z'));

        a.onOptionsItemSelected(shadowOf(a).getOptionsMenu().findItem(R.id.action_reset_game));
        idle();
        // The guess stays until the reset is confirmed, so both mappings are still there.
        assertEquals(2, a.puzzleView.getLetterHashmap().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, hinted.size());
        // Only the hinted mapping survives the reset: the guessed cell reads '_' again and Z is
        // free.
        assertEquals(hinted, a.puzzleView.getLetterHashmap());
        assertEquals('_', (char) open.getSelectedLetter());
        assertEquals("UNUSED", "" + key(a, 'Z').getState());
    }

    @Test
    public void recreatingTheScreenRestoresTheGame() {
        ActivityController<GameActivity> c = start(1);
        GameActivity a = c.get();
        a.onUseHint(null);
        List<CipherCell> open = cells(a, true);
        tap(open.get(0), key(a, 'K'));
        open.get(open.size() - 1).performClick();
        a.elapsedSeconds = 75;
        // Recorded before recreating: the active index, the position of the guessed cell, the
        // coded text, the guesses and the hints.
        int active = a.puzzleView.getActiveIndex(), guessed = cells(a, false).indexOf(open.get(0));
        String coded = encrypt(a);
        HashMap<?, ?> guesses = new HashMap<>(a.puzzleView.getLetterHashmap());
        HashSet<?> hints = new HashSet<>(a.puzzleView.getHintedCharHashset());

        // recreate() destroys the activity and builds a new one from its saved state, so
        // everything checked below must come back from that state.
        GameActivity b = c.recreate().get();
        idle();
        assertEquals(coded, encrypt(b));
        assertEquals(guesses, b.puzzleView.getLetterHashmap());
        assertEquals(hints, b.puzzleView.getHintedCharHashset());
        // The tile for the hinted letter's plain letter must be flagged as hinted again.
        assertTrue(key(b, b.puzzleView.getPlainLetter((Character) hints.iterator().next())).isHinted());
        // 75 seconds shows as 1:15; the range allows up to two clock ticks while the screen is
        // rebuilt.
        assertTrue(b.timerView.getText().toString().matches("1:1[5-7]"));
        assertEquals(active, b.puzzleView.getActiveIndex());
        assertEquals('K', (char) cells(b, false).get(guessed).getSelectedLetter());
        c.pause();
    }

    private static boolean enciphersALetterToItself(GameActivity a) {
        for (char c = 'A'; c <= 'Z'; c++) if (a.puzzleView.getPlainLetter(c) == c) return true;
        return false;
    }

    @Test
    public void settingsReachTheRunningGame() {
        GameActivity a = start(1).get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        // The font size preference is stored as a string and is read back as a float.
        prefs.edit().putString(a.getString(R.string.pref_font_size_key), "22").commit();
        assertEquals(22f, a.puzzleView.getFontSize(), 0f);
        prefs.edit().putBoolean(a.getString(R.string.pref_hide_genre_key), true).commit();
        assertEquals("#1: Benjamin Franklin (*genre hidden*)", a.titleView.getText().toString());

        String sameLetter = a.getString(R.string.pref_allow_same_letter_substitution_key);
        prefs.edit().putBoolean(sameLetter, true).commit();
        boolean seen = false;
        for (int i = 0; i < 40; i++) {
            // Selecting the same quote again enciphers it anew, so 40 tries give many chances for
            // a letter to stand for itself.
            a.onNewQuoteSelected(a.currentQuote);
            seen |= enciphersALetterToItself(a);
        }
        assertTrue(seen);
        prefs.edit().putBoolean(sameLetter, false).commit();
        // With the option off, none of 200 fresh ciphers may map a letter to itself.
        for (int i = 0; i < 200; i++) {
            a.onNewQuoteSelected(a.currentQuote);
            assertFalse(enciphersALetterToItself(a));
        }
    }

    @Test
    public void wrappingFillsLinesAtSpacesAndRefusesOverlongWords() {
        // Each break falls at the last space that keeps the line within 8 characters, so "EARLY
        // TO" fills all 8.
        assertEquals(Arrays.asList("EARLY TO", "BED AND", "EARLY TO", "RISE."),
                TextWrapper.wrapWords("EARLY TO BED AND EARLY TO RISE.", 8));
        assertEquals(Arrays.asList("TO BE", "GREAT"), TextWrapper.wrapWords("TO BE GREAT", 5));
        // "BREVITY" has 7 letters, more than a 6-character line holds, so the result is null.
        assertNull(TextWrapper.wrapWords("BREVITY IS WIT", 6));
    }
}
