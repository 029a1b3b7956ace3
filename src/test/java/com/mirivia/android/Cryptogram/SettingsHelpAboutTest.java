/*
 * Robolectric tests that open the settings, help and about screens from the menu and buttons that
 * lead to them, then check what each screen shows or sends. Each test clicks, takes the queued
 * intent with next() and builds the target activity from that intent. Settings changes go through
 * the default shared preferences while the game and the quote list stay open. idle() follows each
 * click whose effect is posted to the main looper.
 */
package com.mirivia.android.Cryptogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivia.android.Cryptogram.settings.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsHelpAboutTest {

    /**
     * Removes and returns the next queued started intent, so one call per click keeps each intent
     * paired with the click that sent it.
     */
    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * Runs the tasks posted to the main looper, such as fragment commits, dialog dismissals and
     * delivered broadcasts, so the checks that follow see their effects.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsFromGameMenuShowThePreferencesAndChangesReachTheGame() {
        // Not made visible: the game screen's own layout is not this test's concern.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).create().start().resume().get();
        // The game stays resumed and is never rebuilt, so the checks at the end pass only if the
        // settings changes reach this live instance.
        assertTrue(shadowOf(game).clickMenuItem(R.id.action_settings));
        Intent intent = next(game);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Lets the fragment transaction finish before SettingsFragment is looked up in
        // android.R.id.content.
        idle();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        assertTrue(fragment instanceof SettingsFragment);
        assertEquals(3, fragment.getPreferenceScreen().getPreferenceCount());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        assertEquals("18", prefs.getString(settings.getString(R.string.pref_font_size_key), null));
        // The true fallback makes an absent key fail, so hide genre must really be stored as false
        // by default.
        assertFalse(prefs.getBoolean(settings.getString(R.string.pref_hide_genre_key), true));
        assertEquals("Medium", fragment.getPreferenceScreen().getPreference(0).getSummary());

        // Font size: pick "Extra large" in its dialog; then tick same-letter and hide genre.
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // Rows follow the preference order: 0 is font size, 1 is same letter and 2 is hide genre;
        // clicking row 0 opens the size dialog.
        shadowOf(list).performItemClick(0);
        idle();
        AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
        // Index 3 is the fourth size, and the game checks below expect it to raise the font size
        // from 18 to 26.
        shadowOf(sizes).clickOnItem(3);
        idle();
        assertFalse(sizes.isShowing());
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(2);
        idle();

        assertEquals(26, game.fontSize);
        assertEquals(26f, game.puzzleView.getFontSize(), 0f);
        assertTrue(game.allowSameLetter);
        assertTrue(game.hideGenre);
        assertTrue(game.titleView.getText().toString().endsWith("(" + game.getString(R.string.genre_hidden_string) + ")"));
    }

    @Test
    public void hideGenreReachesAnOpenQuoteListBothWays() {
        Intent intent = new Intent().putExtra("authorID", 1L);
        QuoteDetailSelectionActivity activity =
                Robolectric.buildActivity(QuoteDetailSelectionActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_quote_group_detail);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String key = activity.getString(R.string.pref_hide_genre_key);

        // commit() writes at once, and getView with a null convertView inflates a fresh row, so
        // each check shows the setting is read when a row is bound.
        prefs.edit().putBoolean(key, true).commit();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1: " + activity.getString(R.string.genre_hidden_string), title(row));
        prefs.edit().putBoolean(key, false).commit();
        assertEquals("1: Success", title(list.getAdapter().getView(0, null, list)));
    }

    /**
     * Text of a row's R.id.title view, which holds the row number, a colon and either the genre or
     * the hidden-genre string.
     */
    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void howToPlayShowsTheBundledHelpPageWithTheBannerBelow() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.button_how_to_play).performClick();
        InstructionsActivity help = Robolectric.buildActivity(InstructionsActivity.class, next(main)).setup().get();

        WebView web = (WebView) help.findViewById(R.id.webview);
        assertEquals("file:///android_asset/help/instructions.html", shadowOf(web).getLastLoadedUrl());
        // Opening the asset throws IOException if the bundled page is absent, hence the throws
        // clause on the test.
        help.getAssets().open("help/instructions.html").close();
        LinearLayout column = (LinearLayout) web.getParent();
        // "Below" is checked as a later index in the web view's parent, and the ad view must be
        // the container's first child.
        assertTrue(column.indexOfChild(help.adContainer) > column.indexOfChild(web));
        assertSame(help.adView, help.adContainer.getChildAt(0));

        // Unlocking the screen turns the banner's refresh back on.
        help.adView.setAutorefreshEnabled(false);
        // The broadcast reaches the activity's receiver when the looper idles, and autorefresh
        // must then be back on.
        help.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertTrue(help.adView.autorefreshEnabled);
    }

    @Test
    public void aboutLinksSendTheirViewIntentsWithTheWebStoreWhenNoStoreAppAnswers() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.button_about_developer).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, next(main)).setup().get();
        String pkg = about.getPackageName();
        String store = "https://play.google.com/store/";
        int[] ids = {R.id.rate_us, R.id.our_products, R.id.facebook, R.id.twitter, R.id.gplus, R.id.youtube};
        String[] urls = {store + "apps/details?id=" + pkg, store + "search?q=pub:Example%20Studio",
                "https://www.facebook.com/", "https://twitter.com/", "https://plus.google.com/",
                "https://www.youtube.com/"};
        // No app answers market links yet, so both store links must fall back to their web URLs.
        for (int i = 0; i < ids.length; i++) {
            about.findViewById(ids[i]).performClick();
            Intent intent = next(about);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // startsWith allows extra query parameters after each URL, and the actual data string
            // serves as the failure message.
            assertTrue(intent.getDataString(), intent.getDataString().startsWith(urls[i]));
        }

        // With a store app installed, both store links (and their icons) open it.
        String[] market = {"market://details?id=" + pkg, "market://search?q=pub:Example%20Studio"};
        for (String url : market) {
            // Each entry is registered for the exact view intent of one market URL, so the about
            // screen's lookup finds an app for both store links.
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "store.app";
            info.activityInfo.name = "Store";
            shadowOf(about.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
        }
        // The icons beside the store links must now send the exact market URLs.
        about.findViewById(R.id.rate_us_img).performClick();
        assertEquals(market[0], next(about).getDataString());
        about.findViewById(R.id.our_products_img).performClick();
        assertEquals(market[1], next(about).getDataString());
    }
}
