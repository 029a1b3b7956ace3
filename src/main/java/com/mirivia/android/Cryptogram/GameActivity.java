/*
 * Runs one cryptogram game: it picks a quote, scrambles the alphabet into a substitution table,
 * builds the on-screen letter keyboard and hands both to a CryptogramView, then runs a one-second
 * game clock, hints, lifelines, best-time recording and saved-game storage around that view. Hint
 * and lifeline counts and the interstitial pacing counters live in fields and are written to
 * private files encrypted with an AES key that is itself kept in another private file. onCreate
 * must fill the static preference keys and the shared alphabet before preferences are read or any
 * cipher is drawn. Dialog listeners call back into setQuote, revealHintLetter and
 * applyLifelineReveal. Between-game interstitials are shown based on a solved-game count and an
 * elapsed-time count.
 */
package com.mirivia.android.Cryptogram;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mirivia.android.AppUtils;
import com.mirivia.android.Cryptogram.ads.MoPubAdHelper;
import com.mirivia.android.Cryptogram.ads.ScreenStateListener;
import com.mirivia.android.Cryptogram.compat.CompatSettingsActivity;
import com.mirivia.android.Cryptogram.database.BestTimeDao;
import com.mirivia.android.Cryptogram.database.QuoteDao;
import com.mirivia.android.Cryptogram.database.SavedGameStore;
import com.mirivia.android.Cryptogram.dialog.AllQuotesSolvedListener;
import com.mirivia.android.Cryptogram.dialog.HintDialog;
import com.mirivia.android.Cryptogram.dialog.HintDialogListener;
import com.mirivia.android.Cryptogram.dialog.LifelineDialog;
import com.mirivia.android.Cryptogram.dialog.LifelineDialogListener;
import com.mirivia.android.Cryptogram.dialog.NewGameDialog;
import com.mirivia.android.Cryptogram.dialog.NewGameDialogListener;
import com.mirivia.android.Cryptogram.dialog.SolvedDialog;
import com.mirivia.android.Cryptogram.dialog.SolvedDialogListener;
import com.mirivia.android.Cryptogram.views.ActionType;
import com.mirivia.android.Cryptogram.views.CryptogramView;
import com.mirivia.android.Cryptogram.views.KeyboardLetterClickListener;
import com.mirivia.android.Cryptogram.views.LetterTile;
import com.mirivia.android.Cryptogram.model.Quote;
import com.mirivia.util.TimeFormatter;
import com.mirivia.util.billing.BillingHelper;
import com.mirivia.util.billing.ConnectionCallback;
import com.mirivia.util.billing.PurchaseCallback;
import com.mirivia.util.billing.PurchaseResult;
import com.mirivia.util.billing.RestoreCallback;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implements the screen-state, dialog and quote-selection listener interfaces, so the ad helper
 * and the game dialogs send their results back into this activity's methods.
 */
public class GameActivity extends AppCompatActivity implements ScreenStateListener, AllQuotesSolvedListener,
        HintDialogListener, LifelineDialogListener, NewGameDialogListener,
        SolvedDialogListener {

    /**
     * Ad helper obtained from the application object, so it outlives this activity; this activity
     * registers itself and two interstitial listeners with it and removes them in onDestroy.
     */
    private MoPubAdHelper adManager;
    /**
     * Set just before showAd shows an interstitial; onPostResume checks it to grant a lifeline
     * reveal and then clears it. It is also kept in the saved instance state, so the reward
     * survives recreation.
     */
    private boolean lastAdShown = false;

    private MoPubView bannerView;
    /**
     * Interstitial slot 0 of the ad helper, shown between games by showInterstitialIfReady and
     * used as the fallback in showAd.
     */
    private MoPubInterstitial betweenGameInterstitial;
    /**
     * Interstitial slot 1 of the ad helper, the first choice in showAd.
     */
    private MoPubInterstitial freeLifelineInterstitial;

    /**
     * Static, so all instances share it: the letters 'A' to 'Z' as boxed Characters, built once by
     * buildAlphabet. shuffleCipher takes it as input, and its index-to-letter mapping depends on
     * this exact order.
     */
    private static List alphabet;
    private FrameLayout adContainer;
    private GridLayout letterPickerGrid;
    /**
     * The 26 letter tiles, the blank tile and the four command tiles in creation order, as built
     * by createLetterButtons; every loadPuzzle replaces the list.
     */
    private List<LetterTile> letterButtons;
    /**
     * Seconds on the game clock for the current quote; resetTimer zeroes it, it is saved with the
     * game, and on a solve it is compared with the quote's best time.
     */
    int elapsedSeconds = 0;
    String timerText;
    Handler handler;
    Timer timer;
    BillingHelper billingHelper;

    /**
     * Preference keys read from string resources by loadPreferenceKeys; being static, they must be
     * filled before loadPreferences or applyFontSize read settings with them.
     */
    static String fontSizeKey;
    private static String fontSizeDefault;
    static String allowSameLetterKey;
    static String hideGenreKey;

    /**
     * Name of an interstitial to reload once the activity has resumed; onPostResume looks it up by
     * listener name and then sets it back to null.
     */
    String pendingInterstitialName = null;

    /**
     * Interstitial pacing counters: showInterstitialIfReady fires once either limit is reached and
     * then zeroes both. They are kept through saveDisplayState and the instance state.
     */
    int secondsSinceInterstitial = 0;
    /**
     * Starting allowance, used only when no saved hints file exists; otherwise loadHintsState
     * overwrites both counts from the encrypted file. lifelinesLeft is a byte because
     * saveHintsState stores it as one byte after the four-byte hint count.
     */
    int hintsLeft = 6;
    byte lifelinesLeft = 1;
    int consecutiveSolved = 0;

    int fontSize;
    boolean allowSameLetter;
    boolean hideGenre;

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    /**
     * Substitution table: cipher[k] is the scrambled letter shown for plain letter 'A'+k. For
     * example, cipher[2] == 'Q' means every plain C appears as Q in the puzzle.
     */
    private char[] cipher;
    Quote currentQuote;

    TextView titleView;
    TextView timerView;
    private FrameLayout quoteFrame;
    CryptogramView puzzleView;
    /**
     * Set by applyLifelineReveal so that the solve it triggers and the next setQuote skip the
     * between-game interstitial; setQuote clears it.
     */
    private boolean justUsedLifeline = false;

    Tracker tracker;

    PurchaseCallback purchaseListener =
            new InventoryQueryListener(this);

    RestoreCallback restoreListener =
            new PurchaseFinishedListener(this);

    ConnectionCallback connectionListener =
            new PurchaseConsumedListener(this);

    /**
     * Returns the AES key for the hint and display-state files. The first call creates a 256-bit
     * key and stores it in the private key file, and later calls read it back. On a generation or
     * I/O failure it returns whatever key it has so far, which is null if none was created or
     * read.
     */
    private SecretKey loadCryptoKey() {
        FileOutputStream out = null;
        FileInputStream in = null;
        SecretKey key = null;
        try {
            if (!hasFile("crypto_key")) {
                key = createAesKey();
                out = openFileOutput("crypto_key", Context.MODE_PRIVATE);
                byte[] encoded = key.getEncoded();
                out.write(encoded);
            } else {
                in = openFileInput("crypto_key");
                // Sizes the buffer to the whole file so the stored key bytes are read in one call;
                // a 256-bit key takes 32 bytes.
                byte[] encoded = new byte[(int) in.getChannel().size()];
                in.read(encoded);
                key = new SecretKeySpec(encoded, "AES");
            }
        } catch (NoSuchAlgorithmException e) {
            // Return whatever key we have so far
        } catch (IOException e) {
            // Return whatever key we have so far
        } finally {
            // Both streams are checked because only one of them is opened, depending on which
            // branch ran.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) { }
        }
        return key;
    }

    /**
     * Creates the billing helper from a value returned by the application object, turns off its
     * debug logging and starts setup. Completion of setup is reported to a BillingSetupListener
     * that holds this activity.
     */
    private void initBilling() {
        CryptogramApplication application = (CryptogramApplication) getApplication();
        String secret = application.decodeValue();
        billingHelper = new BillingHelper(this, secret);
        billingHelper.enableDebugLogging(false);

        // The listener is called once setup completes.
        billingHelper.startSetup(new BillingSetupListener(this));
    }

    /**
     * Formats elapsedSeconds into timerText and shows it. It changes a view, so it has to run on
     * the UI thread.
     */
    private void updateTimerText() {
        timerText = TimeFormatter.formatTime(elapsedSeconds);
        timerView.setText(timerText);
    }

    /**
     * After a solve, marks every letter tile as hinted; command tiles are skipped because their
     * action type is COMMAND_BUTTON.
     */
    private void markHintedLetters() {
        for (LetterTile button : letterButtons) {
            if (button.getActionType() == ActionType.LETTER_INPUT) {
                button.setHinted(true);
            }
        }
    }

    /**
     * Lists the hint packs from a string-array resource. A chosen item goes to
     * HintPackDialogListener and Cancel goes to HintPurchaseDeclinedListener. When an action bar
     * exists, its themed context is used so the dialog matches the toolbar theme.
     */
    private void showPurchaseHintDialog() {
        ActionBar ab = getSupportActionBar();
        Context context = ab != null ? ab.getThemedContext() : this;

        // set up and show the dialog
        new AlertDialog.Builder(context)
                .setTitle(R.string.purchase_hint_dlg_title)
                .setIcon(R.drawable.hint_light)
                .setItems(R.array.hint_pack_item_array,
                        new HintPackDialogListener(this))
                .setNeutralButton(android.R.string.cancel, new HintPurchaseDeclinedListener(this))
                .create()
                .show();
    }

    /**
     * Reveals one random unsolved letter: it picks a scrambled letter the player has not mapped,
     * finds the plain letter by searching cipher for it, moves to it and fills it in as a hint. It
     * does nothing when no hints remain or every letter is already mapped. Otherwise it spends one
     * hint and stores the new count.
     */
    private void revealHintLetter() {
        if (hintsLeft == 0) {
            // No hints left
            return;
        }
        // Retrieve the available letters from the view
        Set<Character> available = puzzleView.getUnmappedLetters();
        if (available.size() == 0) {
            return;
        }

        // Pick a random letter from the available
        Object[] avail = available.toArray();
        // toArray gives an indexable copy of the set, so a uniform random index can pick one
        // element.
        char puzzleIn = (Character) avail[new Random().nextInt(avail.length)];

        // Find the corresponding alphabet letter
        Character mapLetter = null;
        // Reverse lookup through the substitution table: the index of the scrambled letter is the
        // plain letter's offset from 'A'. For example, if cipher[4] == 'K' and 'K' was picked,
        // mapLetter becomes 'E'.
        for (int cipherLetter = 0; cipherLetter < cipher.length; cipherLetter++) {
            if (cipher[cipherLetter] == puzzleIn) {
                mapLetter = (char) (cipherLetter + 'A');
                break;
            }
        }
        // This should never be null.
        if (mapLetter == null) throw new Error("Couldn't determine decrypted char from cipher - " +
                "something is wrong.");

        // Move to the letter's position on the board
        int puzzlePosition = puzzleView.indexOfCryptedLetter(Character.valueOf(puzzleIn));
        // Moves the view to a cell holding the picked letter and marks that letter as hinted
        // before the plain letter is passed to applyLetterHint.
        puzzleView.setActiveIndex(puzzlePosition);
        puzzleView.setHinted(puzzleIn);
        puzzleView.applyLetterHint(mapLetter, true);

        // Writing the file at once keeps the stored count in step with the field, even if the
        // process ends before onPause.
        hintsLeft--;

        saveHintsState();
    }

    private void resetLetterButtons() {
        for (LetterTile letterTile : letterButtons) {
            letterTile.reset();
        }
    }

    /**
     * Clears both the keyboard tile state and the puzzle view's entries; the cipher and the quote
     * stay the same.
     */
    final void resetBoard() {
        resetLetterButtons();
        puzzleView.resetState();
    }

    /**
     * Builds the shared alphabet once per process. The list runs in order from 'A' to 'Z', which
     * shuffleCipher and the reverse lookups depend on.
     */
    private void buildAlphabet() {
        // Load up the letters
        if (alphabet == null) {
            alphabet = new ArrayList(26);
            for (int x = 0; x < 26; x++) {
                alphabet.add((char) ('A' + x));
            }
        }
    }

    /**
     * Starts a fresh one-second clock with no initial delay, and stops any running timer first so
     * two clocks never tick at once. A new GameClockTask and a new Timer are made each time
     * because a TimerTask can be scheduled only once and a cancelled Timer cannot be used again.
     */
    private void startTimer() {
        if (timer != null) stopTimer();
        GameClockTask clockTask = new GameClockTask(this);
        timer = new Timer();
        timer.scheduleAtFixedRate(clockTask, 0, 1000);
    }

    /**
     * Cancels the clock and drops the Timer; a second call, or a call with no timer running, does
     * nothing.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private void showInterstitialIfReady() {
        // Show after 240 seconds or three solved puzzles, whichever comes first
        if ((secondsSinceInterstitial >= 240 || consecutiveSolved >= 3)
                && betweenGameInterstitial.isReady()) {
            // Both counters are zeroed only when an ad is actually shown. If the interstitial is
            // not ready, the condition stays met and is checked again on the next call.
            secondsSinceInterstitial = 0;
            consecutiveSolved = 0;
            betweenGameInterstitial.show();
        }
    }

    /**
     * Stores the game in progress (quote ID, time, cipher, letter map and hinted letters) in the
     * saved-game store. Solved puzzles and puzzles with no mappings are skipped. A database error
     * drops the save, and the store is closed in every case.
     */
    private void saveGameProgress() {
        if (puzzleView.isSolved(false) || puzzleView.hasNoMappings()) return;
        SavedGameStore store = new SavedGameStore(this);
        try {
            store.open();
            store.saveGame(currentQuote.getId(), elapsedSeconds, cipher, puzzleView.getLetterHashmap(), puzzleView.getHintedCharHashset());
        } catch (SQLException ex) {
            return;
        } finally {
            store.close();
        }
    }

    /**
     * Picks the starting quote from the intent extras: the quote with the passed quoteID if it
     * still exists, otherwise a random one, which is also used when no ID is given. SQL errors are
     * rethrown to onCreate, which finishes the activity; the DAO is closed either way.
     */
    private Quote restoreQuote(Bundle bundle) {
        Quote quote = null;
        QuoteDao dao = new QuoteDao(this);
        try {
            dao.open();
            if (bundle != null && bundle.containsKey("quoteID")) {
                // Got a serialized quote
                quote = dao.findQuoteById(bundle.getLong("quoteID"));
                if (quote == null) {
                    // Quote not found. Get a new one.
                    quote = dao.findRandomQuote(false);
                }
            } else {
                quote = dao.findRandomQuote(false);
            }
        } catch (SQLException ex) {
            throw ex;
        } finally {
            dao.close();
        }
        return quote;
    }

    /**
     * Builds a command tile with the same size argument as the letter tiles. actionID is the value
     * findInputByAction matches, as onKeyDown does with IDs 1 and 2.
     */
    private LetterTile createCommandButton(char character, int actionID,
            View.OnClickListener letterListener) {

        LetterTile tile = new LetterTile(this, 36, character);
        tile.setOnClickListener(letterListener);
        tile.setActionType(ActionType.COMMAND_BUTTON);
        tile.setActionID(actionID);
        return tile;
    }

    /**
     * Fills the grid with 31 tiles in 11 columns, working out row and column from one running
     * index. Letters A to Z take indexes 0 to 25, so A to K fill row 0, L to V fill row 1, and W
     * to Z take row 2, columns 0 to 3. The blank tile lands at index 26 (row 2, column 4) and the
     * four command tiles at 27 to 30 (row 2, columns 5 to 8). The grid is emptied first so
     * repeated calls do not stack tiles.
     */
    private List<LetterTile> createLetterButtons(CryptogramView view,
            GridLayout parent) {

        List<LetterTile> letterButtons = new ArrayList<>();
        KeyboardLetterClickListener letterListener = view.getKeyboardLetterClickListener();

        parent.removeAllViews();
        // Push the letter buttons on screen
        int col = 0;
        for ( ; col < 26; col++) {
            LetterTile tile = new LetterTile(this, 36, (char) ('A' + col));
            tile.setOnClickListener(letterListener);
            letterButtons.add(tile);
            placeButton(parent, tile, col / 11, col % 11);
        }
        LetterTile tile = new LetterTile(this, 36, '_');
        tile.setOnClickListener(letterListener);
        letterButtons.add(tile);
        placeButton(parent, tile, col / 11, col % 11);

        // col is still 26 after the blank tile, so it is advanced before each command tile.
        col++;
        // Command IDs 1 to 4 match their images: letter back, letter forward, word back and word
        // forward. onKeyDown looks up IDs 1 and 2 for the D-pad.
        tile = createCommandButton('1', 1, letterListener);
        letterButtons.add(tile);
        tile.setTileImage(R.drawable.nav_letter_back_light);
        placeButton(parent, tile, col / 11, col % 11);

        col++;
        tile = createCommandButton('2', 2, letterListener);
        letterButtons.add(tile);
        tile.setTileImage(R.drawable.nav_letter_forward_light);
        placeButton(parent, tile, col / 11, col % 11);

        col++;
        tile = createCommandButton('3', 3, letterListener);
        letterButtons.add(tile);
        tile.setTileImage(R.drawable.nav_word_back_light);
        placeButton(parent, tile, col / 11, col % 11);

        col++;
        tile = createCommandButton('4', 4, letterListener);
        letterButtons.add(tile);
        tile.setTileImage(R.drawable.nav_word_forward_light);
        placeButton(parent, tile, col / 11, col % 11);

        return letterButtons;
    }

    /**
     * Puts one tile in a single centred grid cell with weight 1 on both axes, so rows and columns
     * share the grid's spare space evenly.
     */
    private void placeButton(GridLayout grid, LetterTile button, int row, int col) {
        GridLayout.Spec rowSpec = GridLayout.spec(row, 1,
                GridLayout.CENTER, 1.0f);
        GridLayout.Spec colSpec = GridLayout.spec(col, 1,
                GridLayout.CENTER, 1.0f);
        GridLayout.LayoutParams letterParams = new GridLayout.LayoutParams(
                rowSpec, colSpec);
        grid.addView(button, letterParams);
    }

    /**
     * Works by menu position, so it depends on the order of items in the inflated main menu; the
     * first three items are switched together.
     */
    private void setMenuItemsEnabled(Menu menu, boolean value) {
        menu.getItem(0).setEnabled(value);
        menu.getItem(1).setEnabled(value);
        menu.getItem(2).setEnabled(value);
    }

    /**
     * Takes the banner and both interstitials from the ad helper and attaches a named
     * InterstitialListener to each. Those names are what findInterstitialByName compares later.
     * Location awareness is set before any ad is obtained.
     */
    private void initAds(MoPubAdHelper helper) {
        configureLocationAwareness();

        helper.setScreenStateListener(this);

        adContainer = (FrameLayout) findViewById(R.id.mopub_adview);

        // The banner
        bannerView = helper.getBannerView();

        // The interstitials
        betweenGameInterstitial = helper.getInterstitial(0);
        helper.setAdListener(betweenGameInterstitial, new InterstitialListener(this, "Between-game Interstitial"));

        freeLifelineInterstitial = helper.getInterstitial(1);
        helper.setAdListener(freeLifelineInterstitial, new InterstitialListener(this, "Free Lifeline Interstitial"));
    }

    /**
     * Replaces the puzzle view for a quote: it releases the old view, builds a new CryptogramView
     * from the quote and the current cipher, and wires a new set of keyboard tiles to it. cipher
     * must already be set for this quote, because the view is built from it.
     */
    private void loadPuzzle(Quote quote, FrameLayout frame, GridLayout letterGrid) {
        frame.removeAllViews();

        showQuoteTitle(quote, titleView, hideGenre);

        if (puzzleView != null) puzzleView.release();
        puzzleView = new CryptogramView(this, null, quote, cipher);
        puzzleView.setFontSize(fontSize);
        letterButtons = createLetterButtons(puzzleView, letterGrid);
        puzzleView.setLetterInputs(letterButtons);
        frame.addView(puzzleView);
    }

    /**
     * Shows the title as number, author and genre, for example "#42: Author (Genre)". With
     * hideGenre set, the genre is replaced by a resource string.
     */
    void showQuoteTitle(Quote quote, TextView view, boolean hideGenre) {

        String genreName = quote.getGenre().getName();
        String genreShown = hideGenre ? this.getString(R.string.genre_hidden_string) : genreName;

        view.setText(String.format("#%d: %s (%s)",
                quote.getId(), quote.getAuthor().getName(), genreShown));
    }

    /**
     * Gets the font size setting and applies it.
     *
     * @param settings The SharedPreferences object for the app
     * @return true if the font size value differs from the current font size and was changed
     */
    boolean applyFontSize(SharedPreferences settings) {
        // The setting is stored as a string, so it is parsed here; a value that is not a number
        // makes Integer.valueOf throw NumberFormatException.
        int fontSizeTmp = Integer.valueOf(settings.getString(fontSizeKey, fontSizeDefault));
        if (fontSizeTmp < 0) {
            throw new IllegalArgumentException("Should have found default font size. Something is wrong!");
        }

        // Returns true only on a real change, for example from 16 to 18; the same size leaves the
        // field alone and returns false.
        if (fontSizeTmp != fontSize) {
            fontSize = fontSizeTmp;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Looks in the app's private files directory. A file that exists but cannot be read counts as
     * missing, which makes the load methods write it again.
     */
    private boolean hasFile(String name) {
        File file = getBaseContext().getFileStreamPath(name);
        return file.exists() && file.canRead();
    }

    /**
     * Builds a random substitution table over letters and also stores it in the cipher field. Each
     * step draws a random remaining letter and removes it, so every letter is used once. When
     * self-substitution is off and the draw equals plain letter 'A'+i, a neighbouring list entry
     * is used instead. At the last position only one letter remains, so it is swapped with a
     * random earlier slot.
     */
    private char[] shuffleCipher(List letters, boolean allowLetterToSelfSubstitution) {
        List shuffle = new ArrayList(letters);
        int shuffleLen = shuffle.size();
        cipher = new char[shuffleLen];

        Random rand = new Random();
        int i, rInt;

        if (allowLetterToSelfSubstitution) {
            for (i = 0; i < cipher.length; i++) {
                rInt = rand.nextInt(shuffle.size());
                cipher[i] = ((Character) shuffle.get(rInt));
                shuffle.remove(rInt);
            }
        } else {
            for (i = 0; i < cipher.length; i++) {
                rInt = rand.nextInt(shuffle.size());
                // Relies on letters being in alphabetical order, so that position i stands for
                // plain letter 'A'+i.
                if (((Character) shuffle.get(rInt)).equals((char) ('A' + i))) {
                    if (i == (cipher.length - 1)) {
                        // Last letter would map to itself.
                        // Let's swap with an earlier position
                        int swapPos = rand.nextInt(cipher.length - 1);
                        // swapPos is at most 24, and the earlier slot's letter was drawn before,
                        // so it is not Z. For example, if slot 25 would get Z and swapPos is 3
                        // holding 'M', slot 25 gets 'M' and slot 3 gets 'Z', and neither slot
                        // holds its own letter.
                        cipher[i] = cipher[swapPos];
                        cipher[swapPos] = (Character) shuffle.get(rInt);
                    } else {
                        // Use the next or previous items in the list
                        if (rInt == 0) rInt++;
                        else rInt--;
                        // Before the last position at least two letters remain, so index 1 exists
                        // when rInt is 0, and the neighbour is a different letter because the list
                        // has no duplicates. The shifted rInt is also the index removed below, so
                        // the letter actually used leaves the list.
                        cipher[i] = (Character) shuffle.get(rInt);
                    }
                } else {
                    cipher[i] = (Character) shuffle.get(rInt);
                }
                // remove it from the list
                shuffle.remove(rInt);
            }
        }
        return cipher;
    }

    /**
     * Compares a name with the listeners attached in initAds and returns the matching
     * interstitial, or null when neither name matches.
     */
    private MoPubInterstitial findInterstitialByName(String moPubName) {
        MoPubInterstitial interstitial;
        InterstitialListener listener = (InterstitialListener) adManager.getAdListener(betweenGameInterstitial);
        if (listener.getAdName().equals(moPubName)) {
            interstitial = betweenGameInterstitial;
        } else {
            listener = (InterstitialListener) adManager.getAdListener(freeLifelineInterstitial);
            if (listener.getAdName().equals(moPubName)) {
                interstitial = freeLifelineInterstitial;
            } else {
                interstitial = null;
            }
        }
        return interstitial;
    }

    /**
     * Shows the lifeline pack choices. Unless forceFreeOption is true, the last entry of the
     * resource array is left out; for example, with four entries and false, only the first three
     * are listed.
     */
    private void showLifelinePurchaseDialog(boolean forceFreeOption) {
        String[] dialogItems = getResources().getStringArray(R.array.lifeline_pack_item_array);
        String[] dialogItemsToShow;
        if (!forceFreeOption) {
            dialogItemsToShow = new String[dialogItems.length - 1];
            System.arraycopy(dialogItems, 0, dialogItemsToShow, 0, dialogItemsToShow.length);
        } else {
            dialogItemsToShow = dialogItems;
        }

        ActionBar ab = getSupportActionBar();
        Context context = ab != null ? ab.getThemedContext() : this;

        // set up dialog
        new AlertDialog.Builder(context)
                .setTitle(R.string.purchase_lifeline_dlg_title)
                .setIcon(R.drawable.lifeline_light)
                .setItems(dialogItemsToShow, new LifelinePackDialogListener(this))
                .setNeutralButton(android.R.string.cancel, new LifelinePurchaseDeclinedListener(this))
                .create()
                .show();
    }

    /**
     * Generates a new 256-bit AES key from a new SecureRandom; it throws if the platform has no
     * AES key generator.
     */
    public static SecretKey createAesKey() throws NoSuchAlgorithmException {
        SecureRandom random = new SecureRandom();
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        keyGen.init(256, random);
        return keyGen.generateKey();
    }

    private void configureLocationAwareness() {
        // Location awareness depends on granted permissions below API 23 only

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Either the fine or the coarse location permission alone is enough for normal
            // awareness.
            if (AppUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                MoPub.setLocationAwareness(MoPub.LocationAwareness.NORMAL);
            } else if (AppUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                MoPub.setLocationAwareness(MoPub.LocationAwareness.NORMAL);
            } else {
                MoPub.setLocationAwareness(MoPub.LocationAwareness.DISABLED);
            }
        } else {
            MoPub.setLocationAwareness(MoPub.LocationAwareness.DISABLED);
        }
    }

    /**
     * Reads the game settings and registers preferenceListener, so preferenceListener must exist
     * before this call, as it does in onCreate.
     */
    private void loadPreferences() {
        // Load stored preferences
        SharedPreferences settings =
                PreferenceManager.getDefaultSharedPreferences(this);

        settings.registerOnSharedPreferenceChangeListener(preferenceListener);

        allowSameLetter = settings.getBoolean(allowSameLetterKey, false);
        applyFontSize(settings);
        hideGenre = settings.getBoolean(hideGenreKey, false);
    }

    /**
     * Fills the static key fields from resources. It must run before loadPreferences and any
     * applyFontSize call, or those would look settings up with null keys.
     */
    private void loadPreferenceKeys() {

        fontSizeKey = getString(R.string.pref_font_size_key);
        fontSizeDefault = getString(R.string.pref_font_size_default_value);
        allowSameLetterKey = getString(R.string.pref_allow_same_letter_substitution_key);
        hideGenreKey = getString(R.string.pref_hide_genre_key);
    }

    /**
     * Restores hintsLeft and lifelinesLeft from the encrypted file. When the file is missing, the
     * current default values are written instead so later loads find it. A read or decryption
     * failure leaves both fields unchanged.
     */
    private void loadHintsState() {

        SecretKey key = loadCryptoKey();
        if (!hasFile("crypto_data")) { // Got no save - write the hints to the file
            saveHintsState();
            return;
        }
        FileInputStream in = null;
        try {
            in = openFileInput("crypto_data");
            byte[] fromFile = new byte[(int) in.getChannel().size()];
            in.read(fromFile, 0, fromFile.length);

            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] hintsAndStuff = cipher.doFinal(fromFile);

            ByteBuffer buf = ByteBuffer.wrap(hintsAndStuff);
            // Reads in the same order saveHintsState writes: a four-byte big-endian int, then one
            // byte.
            hintsLeft = buf.getInt();
            lifelinesLeft = buf.get();
        } catch (IOException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        } catch (InvalidKeyException e) {
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) { }
        }
    }

    /**
     * Uses the same scheme as loadHintsState for the interstitial pacing counters. When no file
     * exists, it writes the current values instead.
     */
    private void loadDisplayState() {
        SecretKey key = loadCryptoKey();
        if (!hasFile("crypt_display_data")) { // Got no save - write the display state to the file
            saveDisplayState();
            return;
        }
        FileInputStream in = null;
        try {
            in = openFileInput("crypt_display_data");
            byte[] fromFile = new byte[(int) in.getChannel().size()];
            in.read(fromFile, 0, fromFile.length);

            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] displayState = cipher.doFinal(fromFile);

            ByteBuffer buf = ByteBuffer.wrap(displayState);
            // The order must match saveDisplayState: consecutiveSolved first, then
            // secondsSinceInterstitial.
            consecutiveSolved = buf.getInt();
            secondsSinceInterstitial = buf.getInt();
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        } catch (InvalidKeyException e) {
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) { }
        }
    }

    /**
     * Saves the current game, then loads the requested quote, or the first quote when quoteID is
     * zero or negative. On a database error it logs the message and keeps the current quote,
     * because setQuote runs only when a quote was found.
     */
    @Override
    public void onQuoteRequested(long quoteID) {
        saveGameProgress();
        QuoteDao dao = new QuoteDao(this);
        Quote q = null;
        try {
            dao.open();
            if (quoteID > 0) {
                q = dao.findQuoteById(quoteID);
            } else {
                // Get first quote
                long initialID = dao.findFirstQuote();
                q = dao.findQuoteById(initialID);
            }
        } catch (SQLException ex) {
            AppUtils.logError(this, "GameActivity", "Cannot access quotes: " + ex.getMessage());
        } finally {
            dao.close();
        }
        if (q != null) setQuote(q);
    }

    @Override
    public void onUseHint(DialogFragment dialog) {
        revealHintLetter();
    }

    /**
     * Starts a new game on quote. It may show the between-game interstitial (skipped right after a
     * lifeline), clears the lifeline flag, zeroes the clock, draws a new cipher, rebuilds the
     * puzzle view and refreshes the menu. The cipher must be drawn before loadPuzzle, which builds
     * the view from it.
     */
    public void setQuote(Quote quote) {
        currentQuote = quote;

        if (!justUsedLifeline) {
            showInterstitialIfReady();
        }
        justUsedLifeline = false;
        // Reset the timer
        resetTimer();

        // Scramble the cipher
        cipher = shuffleCipher(alphabet, allowSameLetter);

        loadPuzzle(currentQuote, quoteFrame, letterPickerGrid);

        // Make sure options menu and UI reflects changes
        invalidateOptionsMenu();
    }

    boolean handlePurchase(PurchaseResult result) {
        result.getDeveloperPayload();
        return true;
    }

    /**
     * Pauses banner refresh and the game clock while the screen is off and resumes both when it is
     * back on; the clock restarts only for an unsolved puzzle.
     */
    @Override
    public void onScreenStateChanged(boolean value) {
        if (value) {
            if (bannerView != null) {
                bannerView.setAutorefreshEnabled(true);
            }
            if (!puzzleView.isSolved(true)) startTimer();
        } else {
            if (bannerView != null) {
                bannerView.setAutorefreshEnabled(false);
            }
            stopTimer();
        }
    }

    @Override
    public void onBuyMoreHints(DialogFragment dialog) {
        showPurchaseHintDialog();
    }

    /**
     * Saves the outgoing game's progress before the selected quote replaces it.
     */
    @Override
    public void onNewQuoteSelected(Quote quote) {
        saveGameProgress();
        setQuote(quote);
    }

    @Override
    public void onUseLifeline(DialogFragment dialog) {
        applyLifelineReveal();
    }

    /**
     * Opens the purchase list without its last entry.
     */
    @Override
    public void onPurchaseLifeline(DialogFragment dialog) {
        showLifelinePurchaseDialog(false);
    }

    /**
     * Encrypts the hint and lifeline counts into a five-byte record and overwrites the private
     * hints file, loading or creating the key on each call. Only an I/O failure shows the player a
     * message; errors from the crypto calls return silently before the file is opened.
     */
    void saveHintsState() {

        SecretKey key = loadCryptoKey();
        FileOutputStream out = null;

        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            // Five bytes: the int hint count in big-endian order, followed by the lifeline byte;
            // loadHintsState reads them back in this order.
            ByteBuffer buf = ByteBuffer.allocate(5);
            buf.putInt(hintsLeft);
            buf.put(lifelinesLeft);

            byte[] ciphertext = cipher.doFinal(buf.array());

            out = openFileOutput("crypto_data", Context.MODE_PRIVATE);
            out.write(ciphertext);

        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        } catch (InvalidKeyException e) {
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        } catch (IOException e) {
            AppUtils.showMessage(this,
                    "Cannot save hints and lifelines. Are you out of storage space?");
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) { }
        }
    }

    /**
     * Encrypts consecutiveSolved and secondsSinceInterstitial as two big-endian ints, eight bytes
     * in all, and overwrites the display-state file; failures are ignored.
     */
    void saveDisplayState() {
        SecretKey key = loadCryptoKey();
        FileOutputStream out = null;

        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            ByteBuffer buf = ByteBuffer.allocate(8);
            buf.putInt(consecutiveSolved);
            buf.putInt(secondsSinceInterstitial);
            byte[] ciphertext = cipher.doFinal(buf.array());

            out = openFileOutput("crypt_display_data", Context.MODE_PRIVATE);
            out.write(ciphertext);
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        } catch (InvalidKeyException e) {
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) { }
        }
    }

    /**
     * A single GameTextUpdater built with this activity, kept in a final field so the same
     * Runnable instance is used every time.
     */
    final Runnable tickRunnable = new GameTextUpdater(this);

    /**
     * Only zeroes the counter; the timer text is not refreshed here.
     */
    public void resetTimer() {
        this.elapsedSeconds = 0;
    }

    /**
     * Solves the puzzle at once. For each scrambled letter the view still needs, the table index
     * gives the plain letter; that pair goes into a map and the letter is marked as hinted. The
     * map is handed to the view, one lifeline is spent and saved, and onPuzzleSolved runs with
     * justUsedLifeline set so the between-game interstitial is skipped.
     */
    public void applyLifelineReveal() {
        // Maps crypted characters to their plain letters
        HashMap<Character, Character> letterMap = new HashMap<Character, Character>();
        // Get the characters still needed to solve from the view
        Set<Character> available = puzzleView.getNecessaryKeysForSolve();

        for (int k = 0; k < cipher.length; k++) {
            if (available.contains(cipher[k])) {
                // For example, if cipher[0] == 'X' and X is still needed, the map gets X -> A.
                letterMap.put(cipher[k], (char) (k + 'A'));
                puzzleView.setHinted(cipher[k]);
            }
        }

        puzzleView.setLetterHashmap(letterMap);
        lifelinesLeft--;
        saveHintsState();
        justUsedLifeline = true;
        onPuzzleSolved();
    }

    /**
     * Billing gets the first look at the result. The superclass sees it only when a billing helper
     * exists and reports the result as not its own.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by billing, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Setup order matters: preference keys before preferences, preferenceListener before
     * loadPreferences registers it, the ads before onResume moves the banner, and the alphabet
     * before any cipher is drawn. After recreation, game state comes from the saved bundle; on a
     * fresh start it comes from the intent extras, or else a new random cipher is drawn. A
     * database error finishes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);

        final CryptogramApplication application = (CryptogramApplication) getApplication();

        tracker = application.getTracker();
        loadPreferenceKeys();

        initBilling();

        adManager = application.getAdHelper();
        initAds(adManager);

        // Find and set up the toolbar
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayUseLogoEnabled(true);
            ab.setLogo(R.drawable.logo);
            ab.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.grey_gradient));
        }

        // Force overflow on devices with physical menu keys
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Sets this ViewConfiguration field through reflection so the action bar acts as if
            // the device has no menu key. Any failure, such as a missing field, is ignored and the
            // default behaviour remains.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }
        titleView = (TextView)findViewById(R.id.title);
        timerView = (TextView)findViewById(R.id.timer);
        quoteFrame = (FrameLayout)findViewById(R.id.quote_frame);
        letterPickerGrid = (GridLayout) findViewById(R.id.letter_picker_grid);

        int displayHeight;
        Display display = getWindowManager().getDefaultDisplay();
        // Display.getSize is used from API 13 on; older devices fall back to getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            displayHeight = size.y;
        } else {
            displayHeight = display.getHeight();  // deprecated
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // If a quarter of the screen height in pixels is below 144 dp converted to pixels, the
        // keyboard grid's layout weight is raised to 2. For example, a 480-pixel-tall screen at
        // density 1.5 gives 120 against 216, so the weight is raised.
        float minKeyboardHeight = 144f * metrics.density;
        if (displayHeight / 4 < minKeyboardHeight) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) letterPickerGrid.getLayoutParams();
            layoutParams.weight = 2;
            letterPickerGrid.setLayoutParams(layoutParams);
        }
        // The no-argument Handler binds to the thread running onCreate, the main thread, so
        // whatever it posts runs on the UI thread.
        handler = new Handler();

        preferenceListener = new GamePreferenceListener(this);
        loadPreferences();
        // The saved counts are loaded before any quote is set up; each load writes defaults if its
        // file is missing.
        loadHintsState();
        loadDisplayState();

        QuoteDao quoteDao = new QuoteDao(this);
        try {

            buildAlphabet();

            // Restored view state; it stays -1 or null when nothing was saved, and then the view
            // keeps its defaults.
            int keyboardFocusCell = -1;
            HashMap<Character, Character> letterSelectionMap = null;
            HashSet<Character> hintedCharSet = null;

            if (savedInstanceState != null) {

                // Recreation path; these keys mirror onSaveInstanceState. If the saved quote no
                // longer exists, a random quote is used, but the saved cipher and letter map are
                // still applied.
                cipher = savedInstanceState.getCharArray("cipher");
                quoteDao.open();
                currentQuote = quoteDao.findQuoteById(savedInstanceState.getLong("quoteID"));
                if (currentQuote == null) {
                    // Quote not found. Get a new one.
                    currentQuote = quoteDao.findRandomQuote(false);
                }
                elapsedSeconds = savedInstanceState.getInt("timeCount");
                updateTimerText();
                keyboardFocusCell = savedInstanceState.getInt("activeIndex");
                letterSelectionMap = (HashMap<Character, Character>)
                        savedInstanceState.getSerializable("letterSelectionMap");
                hintedCharSet = (HashSet<Character>) savedInstanceState.getSerializable("hintedCharSet");
                consecutiveSolved = savedInstanceState.getInt("consecutiveSolvedGames");
                secondsSinceInterstitial = savedInstanceState.getInt("secondsSinceLastInterstitial");
                justUsedLifeline = savedInstanceState.getBoolean("justUsedLifeline");
                lastAdShown = savedInstanceState.getBoolean("lastAdShown");
            } else {

                // Fresh start: the quote comes from the intent, and a saved game is resumed only
                // when the extras carry timeCount together with the cipher and letter data.
                Bundle bundle = getIntent().getExtras();
                currentQuote = restoreQuote(bundle);


                // Restore the game state passed with the intent, if any
                if (bundle != null && bundle.containsKey("timeCount")) {
                    elapsedSeconds = bundle.getInt("timeCount", 0);
                    cipher = bundle.getCharArray("cipher");
                    letterSelectionMap = (HashMap<Character, Character>)
                            bundle.getSerializable("letterSelectionMap");
                    hintedCharSet = (HashSet<Character>) bundle.getSerializable("hintedCharSet");
                } else {
                    cipher = shuffleCipher(alphabet, allowSameLetter);
                }
            }

            // When the application's active flag is set, no interstitial is tried on this creation
            // and the flag is cleared; creations with the flag already clear run the normal
            // interstitial check.
            if (application.isActive()) {
                application.setActive(false);
            } else {
                showInterstitialIfReady();
            }

            // The view must exist before the restored focus, letters and hints are applied to it.
            loadPuzzle(currentQuote, quoteFrame, letterPickerGrid);

            if (keyboardFocusCell >= 0) puzzleView.setActiveIndex(keyboardFocusCell);
            if (letterSelectionMap != null) puzzleView.setLetterHashmap(letterSelectionMap);
            if (hintedCharSet != null) puzzleView.setHintedChars(hintedCharSet);

        } catch (SQLException ex) {
            ex.printStackTrace();
            finish();
        } finally {
            quoteDao.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops the clock, unregisters the preference listener, disposes billing and detaches this
     * activity from the ad helper, whose listeners would otherwise still point at the destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        stopTimer();

        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(
                preferenceListener);

        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
        adManager.setScreenStateListener(null);
        adManager.removeAdListener(betweenGameInterstitial);
        adManager.removeAdListener(freeLifelineInterstitial);
        super.onDestroy();
    }

    /**
     * Maps hardware keys to puzzle actions. Left and right act like the letter back and letter
     * forward tiles (command IDs 1 and 2), and up and down call moveToNextOpenLetter with false
     * and true. Letter, space and delete keys edit the active cell. Once the puzzle is solved
     * those keys, like any key not listed here, go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean absorbed = true;

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Back letter option
            LetterTile btn = puzzleView.findInputByAction(ActionType.COMMAND_BUTTON, 1);
            puzzleView.applyInputLetter(btn, false);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Forward letter option
            LetterTile btn = puzzleView.findInputByAction(ActionType.COMMAND_BUTTON, 2);
            puzzleView.applyInputLetter(btn, false);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            puzzleView.moveToNextOpenLetter(false);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            puzzleView.moveToNextOpenLetter(true);
        } else {
            // No need to process letters if the puzzle's solved
            if (!puzzleView.isSolved(false)) {
                // Keys A to Z
                if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
                    // Key codes for A to Z are consecutive, so the offset gives the letter; for
                    // example, KEYCODE_D yields 'D'.
                    char puzzleLetter = (char) (keyCode - KeyEvent.KEYCODE_A + 'A');
                    puzzleView.applyLetterHint(puzzleLetter, false);
                } else if (keyCode == KeyEvent.KEYCODE_SPACE) {
                    // Space enters the tile placeholder character.
                    puzzleView.applyLetterHint(LetterTile.placeholderChar, false);
                } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                    puzzleView.clearActiveLetter();
                } else {
                    absorbed = super.onKeyDown(keyCode, event);
                }
            } else {
                absorbed = super.onKeyDown(keyCode, event);
            }
        }
        return absorbed;
    }

    /**
     * Handles menu actions; the hint and lifeline actions send an analytics event first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch(item.getItemId()) {
            case R.id.action_hint:
                tracker.send(
                        new HitBuilders.EventBuilder().setCategory("Menu Action")
                                .setAction("Hint").setLabel("Selected").build());
                // With hints left, the hint dialog receives the count; with none, the purchase
                // list is shown directly.
                if (hintsLeft > 0) {
                    DialogFragment dialog = new HintDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt("availableHints", hintsLeft);
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), "HintDialogFragment");
                } else {
                    showPurchaseHintDialog();
                }
                handled = true;
                break;
            case R.id.action_reset_game:
                // The clock stops while the reset dialog is open; confirming goes to
                // GameDialogConfirmListener.
                stopTimer();
                ActionBar ab = getSupportActionBar();
                Context context = ab != null ? ab.getThemedContext() : this;

                // set up dialog
                new AlertDialog.Builder(context)
                        .setTitle(R.string.reset_dlg_title)
                        .setMessage(R.string.reset_dlg_msg)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new GameDialogConfirmListener(this))
                        .setNegativeButton(android.R.string.no, null)
                        .show();
                handled = true;
                break;
            case R.id.action_lifeline:
                // The clock stops before the lifeline dialog opens. With no lifelines left, the
                // purchase list is shown including its last entry.
                stopTimer();
                tracker.send(
                        new HitBuilders.EventBuilder().setCategory("Menu Action")
                                .setAction("Lifeline").setLabel("Selected").build());
                if (lifelinesLeft > 0) {
                    DialogFragment dialog = new LifelineDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt("availableLifelines", lifelinesLeft);
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), "LifelineDialogFragment");
                } else {
                    showLifelinePurchaseDialog(true);
                }
                handled = true;
                break;
            case R.id.action_new_game:
                // The new-game dialog receives the current quote, genre and author IDs.
                Bundle bundle = new Bundle();
                bundle.putLong("currentQuoteID", currentQuote.getId());
                bundle.putLong("genreID", currentQuote.getGenre().getId());
                bundle.putLong("authorID", currentQuote.getAuthor().getId());

                NewGameDialog browser = new NewGameDialog();
                browser.setArguments(bundle);
                browser.show(getSupportFragmentManager(), "NewGameDialogFragment");
                handled = true;
                break;
            case R.id.action_best_times:
                // Start the activity
                Intent intent = new Intent(this, BestTimesActivity.class);
                startActivity(intent);

                handled = true;
                break;
            case R.id.action_settings:
                Intent settingsIntent;
                // Honeycomb and later get SettingsActivity; older versions use the compat
                // activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    settingsIntent = new Intent(this,
                            SettingsActivity.class);
                } else {
                    settingsIntent = new Intent(this,
                            CompatSettingsActivity.class);
                }
                if (settingsIntent != null) {
                    startActivity(settingsIntent);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Stops the clock, then stores the game and the pacing counters, so they are kept if the
     * process is killed in the background.
     */
    @Override
    protected void onPause() {
        stopTimer();
        saveGameProgress();
        saveDisplayState();
        super.onPause();
    }

    /**
     * Runs when the activity comes back, for example after an interstitial closes. The named
     * interstitial, if any, is reloaded. If showAd showed an ad, the player gets a lifeline
     * reveal: lifelinesLeft is raised first because applyLifelineReveal spends one, so the count
     * ends unchanged.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (pendingInterstitialName != null) {
            MoPubInterstitial interstitial = findInterstitialByName(pendingInterstitialName);
            adManager.reloadInterstitial(interstitial);
        }
        if (lastAdShown) {
            lastAdShown = false;
            // Give them their ad reward
            lifelinesLeft++;
            applyLifelineReveal();
        }
        pendingInterstitialName = null;
    }

    /**
     * Menu positions 0 to 2 are disabled once the puzzle is solved. Position 4 is enabled only
     * when at least one best time is stored, and a database error leaves it as it was.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (puzzleView.isSolved(true)) {
            setMenuItemsEnabled(menu, false);
        }

        BestTimeDao dao = new BestTimeDao(this);
        try {
            dao.open();
            long numRecords = dao.countBestTimes();

            MenuItem item = menu.getItem(4);
            item.setEnabled(numRecords > 0);
        } catch (SQLException ex) { }
        finally {
            dao.close();
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reports the screen view, then moves the banner into this activity's container. The banner is
     * first removed from any earlier parent, because a view can have only one parent.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Tracker stuff
        tracker.setScreenName("Game Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Reparent the bannerView to the adContainer
        // Detach parent first if exists
        ViewGroup parentViewGroup = (ViewGroup) bannerView.getParent();
        if (parentViewGroup != null) {
            parentViewGroup.removeView(bannerView);
        }
        adContainer.addView(bannerView);
    }

    /**
     * The keys written here are read back in onCreate's recreation branch, so both must stay in
     * step.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putCharArray("cipher", cipher);
        outState.putLong("quoteID", currentQuote.getId());
        outState.putInt("timeCount", elapsedSeconds);
        outState.putInt("activeIndex", puzzleView.getActiveIndex());
        outState.putSerializable("letterSelectionMap", puzzleView.getLetterHashmap());
        outState.putSerializable("hintedCharSet", puzzleView.getHintedCharHashset());
        outState.putInt("consecutiveSolvedGames", consecutiveSolved);
        outState.putInt("secondsSinceLastInterstitial", secondsSinceInterstitial);
        outState.putBoolean("justUsedLifeline", justUsedLifeline);
        outState.putBoolean("lastAdShown", lastAdShown);

        super.onSaveInstanceState(outState);
    }

    /**
     * The clock runs only while the window has focus, so time spent under other windows such as
     * dialogs is not counted; a solved puzzle never restarts it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (!puzzleView.isSolved(true)) startTimer();
        } else {
            stopTimer();
        }
    }

    /**
     * Shows the lifeline interstitial if it is loaded, otherwise the between-game one. lastAdShown
     * is set first so onPostResume grants the reward. If neither is ready, an alert asks the
     * player to try again later.
     */
    public void showAd() {
        if (freeLifelineInterstitial.isReady()) {
            lastAdShown = true;
            freeLifelineInterstitial.show();
        } else if (betweenGameInterstitial.isReady()) {
            // Fall back to the between-game ad
            lastAdShown = true;
            betweenGameInterstitial.show();
        } else {
            ActionBar ab = getSupportActionBar();
            Context context = ab != null ? ab.getThemedContext() : this;

            new AlertDialog.Builder(context)
                    .setTitle("Can't load ad")
                    .setMessage("Ad not yet loaded. Slow or no internet connection? Try again later.")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNeutralButton(android.R.string.ok, null)
                    .create()
                    .show();
        }
    }

    /**
     * Ends the game: stops the clock, counts the solve toward the interstitial limit and shows the
     * solved dialog with the quote and author. It then records a best time, removes the saved game
     * for this quote and refreshes the menu so the solved-state items are disabled.
     */
    public void onPuzzleSolved() {
        stopTimer();

        // Inc games solved
        consecutiveSolved++;

        Bundle bundle = new Bundle();
        bundle.putString("quote", currentQuote.getText());
        bundle.putString("authorName", currentQuote.getAuthor().getName());

        // Mark the letter inputs as hinted
        markHintedLetters();

        DialogFragment finishedDialog = new SolvedDialog();
        finishedDialog.setArguments(bundle);
        finishedDialog.show(getSupportFragmentManager(), "SolvedDialogFragment");

        // A stored solve time of 0 means none is recorded yet. For example, with 95 stored, an
        // elapsed time of 80 saves 80 and 120 keeps 95; database errors skip the update.
        BestTimeDao dao = new BestTimeDao(this);
        try {
            dao.open();
            // Save the time if none was saved yet or this one is lower
            if (currentQuote.getSolveTime() == 0 || elapsedSeconds < currentQuote.getSolveTime()) {
                // Add the new best time
                dao.saveSolveTime(currentQuote.getId(), elapsedSeconds);
            }
        } catch (SQLException ex) { }
        finally {
            dao.close();
        }

        SavedGameStore store = new SavedGameStore(this);
        try {
            store.open();
            // Removes any saved progress for the solved quote.
            store.deleteByQuoteId(currentQuote.getId());
        } catch (SQLException ex) {
        } finally {
            store.close();
        }
        invalidateOptionsMenu();
    }

    /**
     * Once the solved dialog closes, the between-game interstitial may show, except after a
     * lifeline solve; the next setQuote then clears that flag.
     */
    @Override
    public void onSolvedDialogClosed() {

        if (!justUsedLifeline) {
            showInterstitialIfReady();
        }
    }


}
