/*
 * Covers the game's "New game" menu, the all-solved dialog, and the browse screens grouped by
 * author, genre or no grouping. Solve times are written to BestTimeDao beforehand to decide which
 * quotes count as solved. Screens are built through Robolectric and the main looper is idled after
 * each step, so dialogs and toasts are current. Intents from one screen are read back and used to
 * start the next. The asserted numbers follow the bundled 20 quotes.
 */
package com.mirivia.android.Cryptogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mirivia.android.Cryptogram.database.BestTimeDao;
import com.mirivia.android.Cryptogram.database.SavedGameStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The new-game menu, the all-solved dialog and browsing by author and genre. */
@RunWith(RobolectricTestRunner.class)
// A phone-sized screen: at Robolectric's default size the game's letter tiles are laid out with a
// negative height and LetterTile.redraw throws.
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class NewGameBrowseTest {

    /**
     * Runs posted work such as dialog shows and menu handlers before the test reads the result.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every id gets 75 seconds, which the detail list shows as "1:15".
     */
    private static void solve(long... ids) {
        BestTimeDao dao = new BestTimeDao(RuntimeEnvironment.getApplication());
        dao.open();
        for (long id : ids) dao.saveSolveTime(id, 75);
        dao.close();
    }

    /**
     * commit, not apply, so the setting is stored before the next call reads it.
     */
    private static void hideGenre() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_hide_genre", true).commit();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static GameActivity game(long quoteId) {
        return start(GameActivity.class, new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("quoteID", quoteId));
    }

    /**
     * Also pops the intent, so the next call sees the following start.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Support dialogs in the game, framework ones on the main screen. */
    private static Dialog latest() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The game shows support-library dialogs and the main screen framework ones; the two types
     * share no class, hence the cast on each branch.
     */
    private static ListView items(Dialog dialog) {
        return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : ((android.app.AlertDialog) dialog).getListView();
    }

    private static Dialog click(Dialog dialog, int which) {
        // The third argument is the id handed to the click listener; here it is the same as the
        // position.
        items(dialog).performItemClick(null, which, which);
        return latest();
    }

    private static void button(Dialog dialog, int which) {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        idle();
    }

    /** Menu "New game", then its item at position which; returns the latest dialog after. */
    private static Dialog newGame(GameActivity game, int which) {
        shadowOf(game).clickMenuItem(R.id.action_new_game);
        return click(latest(), which);
    }

    private static ActivityController<QuoteGroupSelectionActivity> browse() {
        // Browse loads its lists through AsyncTask, so they run inline and are ready after setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<QuoteGroupSelectionActivity> browse =
                Robolectric.buildActivity(QuoteGroupSelectionActivity.class).setup();
        idle();
        return browse;
    }

    private static String row(ListView list, int position, int viewId) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    private static int star(ListView list, int position) {
        ImageView image = list.getAdapter().getView(position, null, list).findViewById(R.id.image_solved);
        // Reports which drawable resource the star was made from: gold_star when all of a group is
        // solved, gold_star_empty otherwise.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void newGameMenuSavesGameThenLoadsNextUnsolvedOrOpensBrowse() {
        // With 1 and 20 solved, the next unsolved after 19 is 2, skipping the solved 1.
        solve(20, 1);
        GameActivity game = game(19);
        ((ViewGroup) game.findViewById(R.id.letter_picker_grid)).getChildAt(0).performClick();

        shadowOf(game).clickMenuItem(R.id.action_new_game);
        Dialog dialog = latest();
        assertEquals(5, items(dialog).getAdapter().getCount());
        click(dialog, 0);
        // Item 0 moves on to the next unsolved quote, and the game in progress on 19 is saved on
        // the way.
        assertEquals(2, game.currentQuote.getId());
        SavedGameStore store = new SavedGameStore(game);
        store.open();
        assertEquals(19, store.findByQuoteId(19).getQuoteId());
        store.close();

        // Item 4 opens the browse screen in place of loading a quote.
        newGame(game, 4);
        next(game, QuoteGroupSelectionActivity.class);
    }

    @Test
    public void sameGenreAndSameAuthorTakeUnsolvedFirstWrapAroundAndToastWhenNoneLeft() {
        // Quote 8's author has only 7 unsolved once 5, 6 and 8 are solved, so item 2 picks 7. A
        // second request finds none left, shows the toast and lands on quote 1.
        solve(5, 6, 8, 12);
        GameActivity game = game(8);
        newGame(game, 2);
        assertEquals(7, game.currentQuote.getId());
        newGame(game, 2);
        assertEquals(1, game.currentQuote.getId());
        assertEquals(game.getString(R.string.author_no_unsolved), ShadowToast.getTextOfLatestToast());

        // Item 1 works the same way by genre: from 12, the only unsolved one in the genre is 9.
        game = game(12);
        newGame(game, 1);
        assertEquals(9, game.currentQuote.getId());
        newGame(game, 1);
        assertEquals(1, game.currentQuote.getId());
        assertEquals(game.getString(R.string.genre_no_unsolved), ShadowToast.getTextOfLatestToast());

        // Hide genre switched on while the dialog is open: the genre option is refused.
        shadowOf(game).clickMenuItem(R.id.action_new_game);
        Dialog dialog = latest();
        // The setting changes after the dialog is shown, so the check has to happen when the item
        // is tapped.
        hideGenre();
        click(dialog, 1);
        assertEquals("Genre is disabled via settings.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, game.currentQuote.getId());
    }

    @Test
    public void allSolvedDialogOffersMorePuzzlesOrLoadsTheOfferedQuote() {
        // Every quote but 13 is solved, so item 3 can only land on 13.
        solve(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 16, 17, 18, 19, 20);
        GameActivity game = game(20);
        newGame(game, 3);
        assertEquals(13, game.currentQuote.getId());
        solve(13);

        // Once 13 is solved too, item 0 shows the all-solved dialog and leaves the current quote
        // as it is.
        Dialog allSolved = newGame(game, 0);
        assertEquals(13, game.currentQuote.getId());
        // The positive button leads to the pack store.
        button(allSolved, DialogInterface.BUTTON_POSITIVE);
        next(game, MorePuzzlesActivity.class);

        allSolved = newGame(game, 1);
        // The negative button loads the quote the dialog offers; here it is 16.
        button(allSolved, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(16, game.currentQuote.getId());

        // From the main screen: Play, Random puzzle, Cancel starts the game on the offered quote.
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.button_play_game).performClick();
        allSolved = click(latest(), 0);
        button(allSolved, DialogInterface.BUTTON_NEGATIVE);
        // From the main screen the offered quote goes out as the new game's quoteID extra, so any
        // id above zero passes.
        assertTrue(next(main, GameActivity.class).getLongExtra("quoteID", 0) > 0);
    }

    @Test
    public void browseScreenListsAuthorsGenresAndPuzzlesWithCounts() {
        // Solving 1 to 5 gives Benjamin Franklin 4 of 4 and Mark Twain 1 of 4, which the titles
        // and stars below depend on.
        solve(1, 2, 3, 4, 5);
        ActivityController<QuoteGroupSelectionActivity> controller = browse();
        QuoteGroupSelectionActivity browse = controller.get();
        assertTrue(browse.findViewById(R.id.radio_genre).isEnabled());
        assertEquals("Browse Games (20 puzzles)", browse.getTitle().toString());
        // The ad container holds exactly one child view.
        assertEquals(1, ((ViewGroup) browse.findViewById(R.id.mopub_adview)).getChildCount());
        ListView list = browse.findViewById(R.id.list_quote_groups);
        assertSame(browse.authorAdapter, list.getAdapter());
        assertEquals("Benjamin Franklin (4/4)", row(list, 0, R.id.title));
        assertEquals(R.drawable.gold_star, star(list, 0));
        assertEquals("Mark Twain (1/4)", row(list, 1, R.id.title));
        assertEquals(R.drawable.gold_star_empty, star(list, 1));

        browse.findViewById(R.id.radio_genre).performClick();
        // A pause and resume re-checks the hide-genre setting; with it off, the genre choice is
        // kept.
        controller.pause().resume(); // genre is not hidden: the choice stays
        assertTrue(((RadioButton) browse.findViewById(R.id.radio_genre)).isChecked());
        // Humor holds 5 puzzles, of which quote 5 is the only one solved.
        assertEquals("Humor (1/5)", row(list, 0, R.id.title));
        browse.findViewById(R.id.radio_ungrouped).performClick();
        // Ungrouped rows read "id: author (genre)"; "Success" is quote 1's genre.
        assertEquals("1: Benjamin Franklin (Success)", row(list, 0, R.id.title));
    }

    @Test
    public void hiddenGenreSwitchesBrowseBackToAuthorAndHidesItInPuzzleTitles() {
        QuoteGroupSelectionActivity browse = browse().get();
        ListView list = browse.findViewById(R.id.list_quote_groups);
        browse.findViewById(R.id.radio_ungrouped).performClick();
        // Rows are rebuilt per getView, so the hidden-genre text shows at once, with no reload.
        hideGenre(); // while the screen is open
        assertEquals("1: Benjamin Franklin (*genre hidden*)", row(list, 0, R.id.title));
        browse.findViewById(R.id.radio_genre).performClick();
        // The genre tap is refused: a toast is shown, the author button is checked again and the
        // author adapter is put back.
        assertEquals("Genre is disabled via settings.", ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) browse.findViewById(R.id.radio_author)).isChecked());
        assertSame(browse.authorAdapter, list.getAdapter());
    }

    @Test
    public void tappingAuthorGenreOrPuzzleOpensItsListOrTheGame() {
        solve(5);
        ActivityController<QuoteGroupSelectionActivity> controller = browse();
        QuoteGroupSelectionActivity browse = controller.get();
        ListView groups = browse.findViewById(R.id.list_quote_groups);
        // Position 1 is Mark Twain; the detail screen lists his 4 puzzles with their genres.
        groups.performItemClick(null, 1, 1);
        QuoteDetailSelectionActivity detail = start(QuoteDetailSelectionActivity.class,
                next(browse, QuoteDetailSelectionActivity.class));
        assertEquals("Author: Mark Twain (4 puzzles)", detail.getTitle().toString());
        ListView puzzles = detail.findViewById(R.id.list_quote_group_detail);
        assertEquals("5: Humor", row(puzzles, 0, R.id.title));
        assertEquals("1:15", row(puzzles, 0, R.id.solve_time));
        // Unsolved puzzles show "--:--" in place of a time.
        assertEquals("--:--", row(puzzles, 1, R.id.solve_time));
        // The row id 6 passed here is the quote the game opens.
        puzzles.performItemClick(null, 1, 6);
        GameActivity game = start(GameActivity.class, next(detail, GameActivity.class));
        assertEquals(6, game.currentQuote.getId());

        browse.findViewById(R.id.radio_genre).performClick();
        groups.performItemClick(null, 0, 2);
        detail = start(QuoteDetailSelectionActivity.class, next(browse, QuoteDetailSelectionActivity.class));
        assertEquals("Genre: Humor (5 puzzles)", detail.getTitle().toString());
        assertEquals("5: Mark Twain", row((ListView) detail.findViewById(R.id.list_quote_group_detail), 0, R.id.title));
        // Back from the genre's list: still on genres, and no hide-genre toast.
        controller.pause().resume();
        assertTrue(((RadioButton) browse.findViewById(R.id.radio_genre)).isChecked());
        assertEquals(0, ShadowToast.shownToastCount());

        browse.findViewById(R.id.radio_ungrouped).performClick();
        // The ungrouped list is in id order, so position 2 is quote 3.
        groups.performItemClick(null, 2, 3);
        assertEquals(3, next(browse, GameActivity.class).getLongExtra("quoteID", 0));
    }
}
