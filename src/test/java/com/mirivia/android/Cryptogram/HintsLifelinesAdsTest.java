/*
 * Robolectric tests of hints, lifelines, pack purchases, the free-lifeline and between-game ads
 * and the screen-state clock, all driven through GameActivity's menu items and dialogs. A fresh
 * install starts with 6 hints and 1 lifeline, which are kept in files in the app's files
 * directory. When a count is zero, its menu item opens no dialog and goes straight to the pack
 * list, which is found as the latest dialog. Ads launch a separate activity by intent; the tests
 * build that activity with their own controller and then end it to stand for dismissal.
 */
package com.mirivia.android.Cryptogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirivia.android.Cryptogram.ads.MoPubAdHelper;
import com.mirivia.util.billing.BillingHelper;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.PlaceholderInterstitialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HintsLifelinesAdsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * No quoteID extra is given, so the activity picks the quote itself.
     */
    private static ActivityController<GameActivity> start() {
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
        idle();
        return c;
    }

    /** Picks the menu item and returns the dialog fragment it opened under tag, or null. */
    private static DialogFragment menu(GameActivity a, int id, String tag) {
        // clickMenuItem goes through the activity's options-item handling, as a real tap would.
        shadowOf(a).clickMenuItem(id);
        idle();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void click(DialogFragment d, int id) {
        d.getDialog().findViewById(id).performClick();
        idle();
    }

    private static AlertDialog packList() {
        // The pack list is whichever dialog was shown last, so this must be called right after the
        // step that opens it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(AlertDialog list, int item) {
        shadowOf(list.getListView()).performItemClick(item);
        idle();
    }

    /** Taps each coded letter and its right plain letter, then closes the solved dialog. */
    private static void solve(GameActivity a) {
        for (Object coded : a.puzzleView.getNecessaryKeysForSolve()) {
            // Focus goes to a cell of each coded letter the solve needs, then the keyboard tile of
            // that letter's plain letter is clicked.
            a.puzzleView.setActiveIndex(a.puzzleView.indexOfCryptedLetter((Character) coded));
            a.puzzleView.getInputLetter(a.puzzleView.getPlainLetter((Character) coded)).performClick();
        }
        idle();
        // The solved dialog must be open at this point; its neutral button closes it.
        DialogFragment solved = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SolvedDialogFragment");
        ((AlertDialog) solved.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
    }

    private Intent nextStarted() {
        // Activities started from the game, the ad screens among them, are recorded on the
        // application; the result is null once nothing more has been started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void hintRevealsOneLetterAndBuyMoreOpensHintPacks() {
        GameActivity a = start().get();
        DialogFragment d = menu(a, R.id.action_hint, "HintDialogFragment");
        // A fresh start holds 6 hints, and using one takes the count to 5.
        assertEquals("Hints available: 6", ((TextView) d.getDialog().findViewById(R.id.hints_available)).getText());
        click(d, R.id.button_use_hint);

        assertEquals(5, a.hintsLeft);
        assertEquals(1, a.puzzleView.getHintedCharHashset().size());
        // The hinted coded letter now maps to its true plain letter, and that is the only mapping.
        Character coded = (Character) a.puzzleView.getHintedCharHashset().iterator().next();
        Character plain = a.puzzleView.getPlainLetter(coded);
        assertEquals(plain, a.puzzleView.getMappedLetter(coded));
        assertEquals(1, a.puzzleView.getLetterHashmap().size());
        // The hinted keyboard letter can no longer be typed
        a.puzzleView.getInputLetter(plain).performClick();
        assertEquals(1, a.puzzleView.getLetterHashmap().size());

        // Buy more opens a list of three hint packs, the first of which is "6 hints".
        click(menu(a, R.id.action_hint, "HintDialogFragment"), R.id.button_buy_more);
        assertEquals(3, packList().getListView().getCount());
        assertEquals("6 hints", packList().getListView().getItemAtPosition(0));

        // With no hints left, the Hint item skips its dialog and opens the pack list directly.
        a.hintsLeft = 0;
        assertNull(menu(a, R.id.action_hint, "HintDialogFragment"));
        assertEquals(3, packList().getListView().getCount());
    }

    @Test
    public void lifelineSolvesTheQuoteAndPurchaseOffersPacksOnly() {
        GameActivity a = start().get();
        DialogFragment d = menu(a, R.id.action_lifeline, "LifelineDialogFragment");
        assertEquals("Lifelines available: 1", ((TextView) d.getDialog().findViewById(R.id.lifelines_available)).getText());
        // Purchase offers only the three lifeline packs; the free ad entry is missing while a
        // lifeline is left.
        click(d, R.id.button_purchase_lifeline);
        assertEquals(3, packList().getListView().getCount());

        click(menu(a, R.id.action_lifeline, "LifelineDialogFragment"), R.id.button_use_lifeline);
        // Using the lifeline solves the whole quote at once and opens the solved dialog.
        assertEquals(0, a.lifelinesLeft);
        assertTrue(a.puzzleView.isSolved(true));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("SolvedDialogFragment"));
    }

    @Test
    public void countsLiveInEncryptedFilesAndSurviveARestart() throws Exception {
        ActivityController<GameActivity> c = start();
        GameActivity a = c.get();
        assertEquals(6, a.hintsLeft);
        assertEquals(1, a.lifelinesLeft);
        click(menu(a, R.id.action_hint, "HintDialogFragment"), R.id.button_use_hint);
        click(menu(a, R.id.action_lifeline, "LifelineDialogFragment"), R.id.button_use_lifeline);
        // After both counts change, a key file exists and the data file holds exactly 16 bytes.
        assertTrue(new File(app.getFilesDir(), "crypto_key").exists());
        byte[] data = Files.readAllBytes(new File(app.getFilesDir(), "crypto_data").toPath());
        assertEquals(16, data.length);
        // After destroying and starting again, 5 hints and 0 lifelines must be read back from the
        // files.
        c.pause().stop().destroy();

        a = start().get();
        assertEquals(5, a.hintsLeft);
        assertEquals(0, a.lifelinesLeft);
        // With none left the Lifeline item opens the pack list, free ad included
        assertNull(menu(a, R.id.action_lifeline, "LifelineDialogFragment"));
        // With no lifelines left, the list gains a fourth entry: a free lifeline for watching an
        // ad.
        assertEquals(4, packList().getListView().getCount());
        assertEquals("1 free lifeline (watch an ad)", packList().getListView().getItemAtPosition(3));
    }

    @Test
    public void packPurchaseEndsUnpaidAndCancelIsTracked() {
        GameActivity a = start().get();
        click(menu(a, R.id.action_hint, "HintDialogFragment"), R.id.button_buy_more);
        // Item 1 of the hint list and item 2 of the lifeline list are bought; both purchases end
        // unpaid, so the counts stay 6 and 1 and the errors are logged.
        pick(packList(), 1);
        click(menu(a, R.id.action_lifeline, "LifelineDialogFragment"), R.id.button_purchase_lifeline);
        pick(packList(), 2);
        assertEquals(6, a.hintsLeft);
        assertEquals(1, a.lifelinesLeft);
        String log = ShadowLog.getLogsForTag("GameActivity").toString();
        assertTrue(log, log.contains("Error purchasing: BillingResult: Purchase of hint_pack_24 not paid."));
        assertTrue(log, log.contains("Purchase of lifeline_pack_9 not paid."));

        click(menu(a, R.id.action_hint, "HintDialogFragment"), R.id.button_buy_more);
        // Closing the pack list with its neutral button sends an analytics hit that marks the hint
        // purchase as declined.
        packList().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Map<String, String> hit = a.tracker.getSentHits().get(a.tracker.getSentHits().size() - 1);
        assertEquals("Hint", hit.get("action"));
        assertEquals("Purchase Declined", hit.get("label"));
    }

    @Test
    public void ownedPacksAreConsumedOneAtEachStartAndCredited() {
        BillingHelper.recordPurchaseForTest("lifeline_pack_4");
        BillingHelper.recordPurchaseForTest("hint_pack_54");
        // Hint packs go first, one pack per inventory query
        ActivityController<GameActivity> c = start();
        // The first start consumes only the 54-hint pack: 6 + 54 = 60 hints, lifelines stay at 1,
        // and a thank-you toast is shown.
        assertEquals(60, c.get().hintsLeft);
        assertEquals(1, c.get().lifelinesLeft);
        assertEquals("Thank you for your purchase!\nYou now own 60 hints.\n You now own 1 lifeline.",
                ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();

        // The second start consumes the 4-lifeline pack, giving 1 + 4 = 5, and nothing is logged
        // under the activity's tag.
        c = start();
        assertEquals(60, c.get().hintsLeft);
        assertEquals(5, c.get().lifelinesLeft);
        assertTrue(ShadowLog.getLogsForTag("GameActivity").isEmpty());
    }

    @Test
    public void freeLifelineAdGrantsAndAppliesOneLifeline() {
        ActivityController<GameActivity> c = start();
        GameActivity a = c.get();
        // No lifelines are left and 100 seconds have passed since the last between-game ad; a
        // later check shows that the free ad leaves that count alone.
        a.lifelinesLeft = 0;
        a.secondsSinceInterstitial = 100;
        menu(a, R.id.action_lifeline, null);
        // Item 3 is the free lifeline; the ad screen it starts is built here, and pausing then
        // resuming the game stands for coming back from the ad.
        pick(packList(), 3);
        ActivityController<PlaceholderInterstitialActivity> ad =
                Robolectric.buildActivity(PlaceholderInterstitialActivity.class, nextStarted()).setup();
        c.pause().resume();
        idle();
        // The earned lifeline is spent at once: the quote is solved, the count is back to 0 and
        // the solve streak is 1.
        assertTrue(a.puzzleView.isSolved(true));
        assertEquals(0, a.lifelinesLeft);
        assertEquals(1, a.consecutiveSolved);
        ad.pause().stop().destroy();
        // Only the between-game ad resets the counters
        assertEquals(100, a.secondsSinceInterstitial);
        c.pause().stop().destroy();

        // The free ad failed to load: the between-game ad stands in, and its dismissal resets
        MoPubAdHelper ads = ((CryptogramApplication) app).getAdHelper();
        // Index 1 is the free-lifeline interstitial; destroying it leaves only index 0 to show.
        ads.getInterstitial(1).destroy();
        c = start();
        a = c.get();
        menu(a, R.id.action_lifeline, null);
        pick(packList(), 3);
        ad = Robolectric.buildActivity(PlaceholderInterstitialActivity.class, nextStarted()).setup();
        c.pause().resume();
        idle();
        assertTrue(a.puzzleView.isSolved(true));
        // The streak counts on from the 1 reached on the previous game screen.
        assertEquals(2, a.consecutiveSolved);
        ad.pause().stop().destroy();
        assertEquals(0, a.consecutiveSolved);
        assertEquals(0, a.secondsSinceInterstitial);
        c.pause().stop().destroy();

        // With both interstitials destroyed, no activity starts, a "Can't load ad" message is
        // shown and the lifeline is not applied.
        ads.getInterstitial(0).destroy();
        a = start().get();
        menu(a, R.id.action_lifeline, null);
        pick(packList(), 3);
        assertNull(nextStarted());
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Can't load ad", ((TextView) message.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
        assertFalse(a.puzzleView.isSolved(true));
    }

    @Test
    public void betweenGameAdAfterThreeSolvesOr240SecondsAndScreenStateDrivesClock() {
        ActivityController<GameActivity> c = start();
        GameActivity a = c.get();
        // The banner view is the first child of the ad container.
        MoPubView banner = (MoPubView) ((ViewGroup) a.findViewById(R.id.mopub_adview)).getChildAt(0);
        assertNotNull(banner);

        // Screen on starts the clock and the banner's refresh again; screen off stops the clock
        banner.setAutorefreshEnabled(false);
        // Refresh was turned off first, so the unlock broadcast must be what turns it back on.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertNotNull(a.timer);
        assertTrue(banner.autorefreshEnabled);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(a.timer);

        // Two solves are already counted, so this third solve triggers the between-game ad and
        // resets the streak.
        a.consecutiveSolved = 2;
        solve(a);
        Intent shown = nextStarted();
        assertEquals(PlaceholderInterstitialActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(0, a.consecutiveSolved);
        // Back in the game the shown ad loads again
        ActivityController<PlaceholderInterstitialActivity> ad =
                Robolectric.buildActivity(PlaceholderInterstitialActivity.class, shown).setup();
        // Pausing and resuming the game while the ad screen exists stands for returning from the
        // ad.
        c.pause().resume();
        ad.pause().stop().destroy();

        // The 239 seconds must survive a full restart.
        a.secondsSinceInterstitial = 239;
        c.pause().stop().destroy();
        c = start();
        a = c.get();
        assertEquals(239, a.secondsSinceInterstitial);
        // One clock tick brings the count to 240, so the next solve shows the ad and resets the
        // count to 0.
        new GameClockTask(a).run();
        solve(a);
        assertNotNull(nextStarted());
        assertEquals(0, a.secondsSinceInterstitial);
    }
}
