/*
 * Main menu that routes to the other screens and starts games. onResume sends a screen view and
 * re-reads the stores. Resume is enabled only when a saved game exists, and Best Times only when a
 * best time exists; each check opens its own store, counts rows and closes the store in finally.
 * Play opens NewGameDialog, and both listener callbacks start GameActivity with the quote id in
 * the "quoteID" extra. FLAG_ACTIVITY_CLEAR_TOP clears any GameActivity already in the task, and
 * everything above it, instead of stacking another one.
 */
package com.mirivia.android.Cryptogram;

import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mirivia.android.AppUtils;
import com.mirivia.android.Cryptogram.database.BestTimeDao;
import com.mirivia.android.Cryptogram.database.QuoteDao;
import com.mirivia.android.Cryptogram.database.SavedGameStore;
import com.mirivia.android.Cryptogram.dialog.AllQuotesSolvedListener;
import com.mirivia.android.Cryptogram.dialog.NewGameDialog;
import com.mirivia.android.Cryptogram.dialog.NewGameDialogListener;
import com.mirivia.android.Cryptogram.model.Quote;

public class MainActivity extends FragmentActivity implements AllQuotesSolvedListener, NewGameDialogListener {
    private Tracker analyticsTracker;
    private String logTag;
    private Button resumeButton;
    private Button bestTimesButton;

    public MainActivity() {
        super();
        this.logTag = "MainActivity";
    }

    /**
     * Runs from onResume, so returning after saving a game or recording a time refreshes both
     * buttons. It needs the button references that onCreate looks up.
     */
    private void updateButtons() {
        if (this.hasSavedGame()) {
            this.resumeButton.setEnabled(true);
        }
        else {
            this.resumeButton.setEnabled(false);
        }
        if (this.hasBestTimes()) {
            this.bestTimesButton.setEnabled(true);
            return;
        }
        this.bestTimesButton.setEnabled(false);
    }

    /**
     * An SQLException from open or count lands in the catch with the count still 0, so a store
     * error reads as no saved game. close runs in every case.
     */
    private boolean hasSavedGame() {
        final SavedGameStore db = new SavedGameStore(this);
        long savedGameCount = 0L;
        try {
            db.open();
            savedGameCount = db.countSavedGames();
            return savedGameCount > 0L;
        }
        catch (SQLException exception) {
            return savedGameCount > 0L;
        }
        finally {
            db.close();
        }
    }

    /**
     * Same pattern as hasSavedGame: a failed open or count reports no best times.
     */
    private boolean hasBestTimes() {
        final BestTimeDao db = new BestTimeDao(this);
        long bestTimeCount = 0L;
        try {
            db.open();
            bestTimeCount = db.countBestTimes();
            return bestTimeCount > 0L;
        }
        catch (SQLException exception) {
            return bestTimeCount > 0L;
        }
        finally {
            db.close();
        }
    }

    @Override
    public void onQuoteRequested(final long quoteID) {
        final QuoteDao db = new QuoteDao(this);
        Quote quote = null;
        try {
            db.open();
            if (quoteID > 0L) {
                quote = db.findQuoteById(quoteID);
            }
            else {
                final long firstID = db.findFirstQuote();
                quote = db.findQuoteById(firstID);
            }
        }
        catch (SQLException exception) {
            AppUtils.logError(this, this.logTag, "Cannot access quotes: " + exception.getMessage());
        }
        finally {
            db.close();
        }
        // Launched after the store is closed in finally, only when the lookup found the quote.
        if (quote == null) {
            return;
        }
        final Intent intent = new Intent(this, GameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The id is read from the loaded quote, not from the argument, so the fallback case passes
        // the real first id rather than 0.
        intent.putExtra("quoteID", quote.getId());
        this.startActivity(intent);
    }

    @Override
    public void onNewQuoteSelected(final Quote quote) {
        final Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("quoteID", quote.getId());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    /**
     * Bound from the layout. The Play case shows a dialog and leaves i null. Unknown ids return
     * early. Any exception thrown by startActivity is caught, so a failed launch leaves the menu
     * as it was.
     */
    public void onClick(final View view) {
        Intent i = null;
        switch (view.getId()) {
            case R.id.button_play_game: {
                final NewGameDialog newGameDialog = new NewGameDialog();
                newGameDialog.show(this.getSupportFragmentManager(), "NewGameDialogFragment");
                break;
            }
            case R.id.button_resume_game: {
                i = new Intent(this, SelectSavedGameActivity.class);
                break;
            }
            case R.id.button_best_times: {
                i = new Intent(this, BestTimesActivity.class);
                break;
            }
            case R.id.button_how_to_play: {
                i = new Intent(this, InstructionsActivity.class);
                break;
            }
            case R.id.puzzle_packs: {
                i = new Intent(this, MorePuzzlesActivity.class);
                break;
            }
            case R.id.button_about_developer: {
                i = new Intent(this, AboutUsActivity.class);
                break;
            }
            default: {
                return;
            }
        }
        if (i != null) {
            try {
                this.startActivity(i);
            }
            catch (Exception ex) {}
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main);
        this.analyticsTracker = ((CryptogramApplication)this.getApplication()).getTracker();
        this.resumeButton = (Button)this.findViewById(R.id.button_resume_game);
        // Cached here because updateButtons, called from onResume after onCreate, uses them on
        // every resume.
        this.bestTimesButton = (Button)this.findViewById(R.id.button_best_times);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.analyticsTracker.setScreenName("Main Menu");
        this.analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        this.updateButtons();
    }
}
