/*
 * Drives the puzzle-pack store screen against a local HTTPS pack server and the billing helper.
 * Each test starts the server and makes AsyncTask work run inline. It opens MorePuzzlesActivity,
 * then checks the pack grid rows, the latest dialog, the installed-SKU table and the quote count.
 * Teardown stops the server and consumes any owned packs, so every test starts with nothing
 * bought. The last test feeds pack answers straight to PuzzlePackParser, with no server.
 */
package com.mirivia.android.Cryptogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mirivia.android.Cryptogram.database.InstalledSkuDao;
import com.mirivia.android.Cryptogram.database.QuoteDao;
import com.mirivia.android.Cryptogram.model.OwnedProduct;
import com.mirivia.android.Cryptogram.model.Quote;
import com.mirivia.packserver.PackServer;
import com.mirivia.util.billing.BillingHelper;
import com.mirivia.util.billing.PurchaseResult;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MorePuzzlesTest {

    private HttpsServer server;

    @Before
    public void startPackServer() throws Exception {
        server = PackServer.start();
        // Runs every AsyncTask body at once on the calling thread, so the pack list and installs
        // are done before the test looks at the screen.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopPackServerAndConsumePurchases() throws Exception {
        server.stop(0);
        // Purchases outlive a single test, so each owned pack is consumed here. Otherwise a later
        // test would see it as owned and install it when the screen opens.
        BillingHelper store = new BillingHelper(RuntimeEnvironment.getApplication(), "");
        store.startSetup(result -> { });
        // Lets the setup callback, posted to the main looper, run before the inventory is queried.
        idle();
        for (String sku : new String[] {"puzzle_pack_1", "puzzle_pack_2"}) {
            PurchaseResult owned = store.queryInventory(false, null).getPurchase(sku);
            if (owned != null) {
                store.consumeAsync(owned, (purchase, result) -> { });
            }
        }
        // Drains the consume callbacks before the next test begins.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Goes through the real menu tap so that the intent MainActivity builds is the one under test;
     * the looper is idled so the pack list loaded on opening is already shown.
     */
    private static MorePuzzlesActivity openFromMainMenu() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.puzzle_packs).performClick();
        MorePuzzlesActivity activity = Robolectric.buildActivity(MorePuzzlesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    private static void assertPack(MorePuzzlesActivity activity, int position, String title,
            String description, int ownedMark) {
        // Builds a fresh row view from the adapter, so the check reads what the adapter binds and
        // does not depend on the grid being laid out.
        View row = activity.packGrid.getAdapter().getView(position, null, activity.packGrid);
        assertEquals(title, ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(description, ((TextView) row.findViewById(R.id.description)).getText().toString());
        assertEquals("$1.99", ((TextView) row.findViewById(R.id.price)).getText().toString());
        // VISIBLE marks an owned pack, INVISIBLE one not owned.
        assertEquals(ownedMark, row.findViewById(R.id.owned).getVisibility());
    }

    private static String latestDialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A ProgressDialog as the latest dialog counts as no titled result dialog, reported as
        // "none".
        return dialog instanceof ProgressDialog ? "none" : shadowOf(dialog).getTitle().toString();
    }

    private static int quoteCount() {
        QuoteDao quotes = new QuoteDao(RuntimeEnvironment.getApplication());
        quotes.open();
        int count = quotes.listAllQuotes().size();
        quotes.close();
        return count;
    }

    private static Set installedSkus() {
        InstalledSkuDao dao = new InstalledSkuDao(RuntimeEnvironment.getApplication());
        dao.open();
        // The set is left raw because only its emptiness is checked.
        Set skus = dao.getAllSkus();
        dao.close();
        return skus;
    }

    @Test
    public void morePuzzlesListsTheServersPacksThatTheStoreSells() {
        MorePuzzlesActivity activity = openFromMainMenu();

        assertEquals(2, activity.packGrid.getCount());
        assertPack(activity, 0, "Famous Firsts", "Quotes from people who did it first.", View.INVISIBLE);
        assertPack(activity, 1, "Words of Wisdom", "Sayings worth remembering.", View.INVISIBLE);
        assertTrue(activity.packGrid.isEnabled());
        assertEquals("none", latestDialogTitle());
    }

    @Test
    public void tappingAPackNotOwnedStartsItsPurchaseWhichEndsUnpaid() {
        MorePuzzlesActivity activity = openFromMainMenu();
        ShadowLog.clear();

        // Position 1 is "Words of Wisdom", puzzle_pack_2, which no test setup has bought, so the
        // tap starts a purchase.
        activity.packGrid.performItemClick(null, 1, 1);
        idle();

        // The store answers this purchase with response 1 and "not paid"; the screen logs that
        // under its class tag and changes nothing else.
        assertEquals("Error purchasing: BillingResult: Purchase of puzzle_pack_2 not paid. (response 1)",
                ShadowLog.getLogsForTag("MorePuzzlesActivity").get(0).msg);
        assertFalse(((OwnedProduct) activity.packGrid.getItemAtPosition(1)).getOwned());
        assertEquals("none", latestDialogTitle());
        assertTrue(installedSkus().isEmpty());
        // 20 is the size of the bundled quote set, so nothing was added.
        assertEquals(20, quoteCount());
    }

    @Test
    public void anOwnedPackIsInstalledOnceWhenTheScreenOpens() {
        // Marks pack 1 as bought before the screen opens, so opening it alone triggers the
        // install.
        BillingHelper.recordPurchaseForTest("puzzle_pack_1");
        MorePuzzlesActivity activity = openFromMainMenu();

        assertPack(activity, 0, "Famous Firsts", "Quotes from people who did it first.", View.VISIBLE);
        assertPack(activity, 1, "Words of Wisdom", "Sayings worth remembering.", View.INVISIBLE);
        assertEquals(activity.getString(R.string.puzzle_installation_success_title), latestDialogTitle());
        // 23 = the 20 bundled quotes plus the 3 the pack adds; quote 102 is one of them, and it
        // brings its author and genre along.
        assertEquals(23, quoteCount());
        QuoteDao quotes = new QuoteDao(activity);
        quotes.open();
        Quote bell = quotes.findQuoteById(102);
        quotes.close();
        assertEquals("MR. WATSON, COME HERE. I WANT TO SEE YOU.", bell.getText());
        assertEquals("Alexander Graham Bell", bell.getAuthor().getName());
        assertEquals("Famous Firsts", bell.getGenre().getName());

        // A second opening must see the SKU already installed. It then shows no success dialog and
        // adds no quote rows, so the count stays 23.
        openFromMainMenu();
        assertEquals("none", latestDialogTitle());
        assertEquals(23, quoteCount());
    }

    @Test
    public void badPackAnswersShowTheFailureDialogAndInstallNothing() {
        BillingHelper.recordPurchaseForTest("puzzle_pack_2");
        String good = PackServer.answer("puzzle_pack_2");
        // Another SKU, no status code (-1), a positive code, no data, a failing last statement
        // (one transaction), and a dropped connection.
        String[] answers = {
                good.replace("<sku>puzzle_pack_2", "<sku>puzzle_pack_1"),
                good.replace(" code=\"0\"", ""),
                good.replace("code=\"0\"", "code=\"2\" message=\"Withdrawn\""),
                "",
                good.replace("]]>", "\nINSERT INTO nowhere VALUES (1);]]>"),
                null};
        // Replaces the pack endpoint for each bad answer and removes it again after, because a
        // context path can be bound only once.
        server.removeContext("/getPuzzlePack.php");
        for (String answer : answers) {
            server.createContext("/getPuzzlePack.php", exchange -> {
                if (answer != null) {
                    byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                    // For HttpServer, a length of 0 means a chunked body and -1 means none, so the
                    // empty answer is sent with no body at all. For a null answer no headers are
                    // sent before close, so the client sees a dropped connection.
                    exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            });
            // Opening the screen alone must install the owned pack 2, which fetches from the
            // endpoint above.
            Robolectric.setupActivity(MorePuzzlesActivity.class);
            idle();
            server.removeContext("/getPuzzlePack.php");

            // The answer is the assertion message, so a failure names the answer that caused it.
            assertEquals(answer, RuntimeEnvironment.getApplication().getString(
                    R.string.puzzle_installation_failure_title), latestDialogTitle());
            assertTrue(installedSkus().isEmpty());
            // Every bad answer, the failing last statement included, must leave the quote count at
            // the bundled 20. Statements already run in that pack must not stay behind.
            assertEquals(20, quoteCount());
        }
    }

    @Test
    public void packDataIsReadAfterWhitespaceAndPlainTextDataGivesNone() throws Exception {
        String good = PackServer.answer("puzzle_pack_1");
        // Padding before the CDATA section and after it must not change the parsed content.
        String spaced = good.replace("<data>", "<data>\n  ").replace("]]>", "]]>\n");
        String plain = good.replaceAll("(?s)<data>.*</data>", "<data>plain text</data>");

        assertEquals(parse(good).content, parse(spaced).content);
        assertTrue(parse(good).content.startsWith("INSERT INTO genre"));
        // Text that is not CDATA gives empty content, while the SKU is still read.
        assertEquals("", parse(plain).content);
        assertEquals("puzzle_pack_1", parse(plain).sku);
    }

    private static PuzzlePackResponse parse(String answer) throws Exception {
        return new PuzzlePackParser().parse(new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8)));
    }
}
