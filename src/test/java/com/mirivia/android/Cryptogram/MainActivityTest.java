/*
 * Checks the main menu as it first appears on a fresh install, and that a quote request for an
 * unknown id starts no activity. Each test builds MainActivity through Robolectric and reads its
 * buttons or its started intents.
 */
package com.mirivia.android.Cryptogram;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void freshInstallShowsMainMenuWithOnlyPlayAvailable() {
        // The test application must be the app's own Application subclass, so that any setup that
        // subclass does has run before the menu is built.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CryptogramApplication);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertTrue(activity.findViewById(R.id.button_play_game).isEnabled());
        assertFalse(((Button) activity.findViewById(R.id.button_resume_game)).isEnabled());
        assertFalse(((Button) activity.findViewById(R.id.button_best_times)).isEnabled());
    }

    @Test
    public void requestingAQuoteThatIsNotThereStaysOnTheMenu() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // No quote has id 999 in the bundled data, so the request finds nothing.
        activity.onQuoteRequested(999);

        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
