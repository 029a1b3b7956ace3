/*
 * Lets the user browse puzzles grouped by author or by genre, or ungrouped, in one ListView whose
 * adapter three radio buttons swap; it also shows a banner ad. onCreate wires the ads, builds the
 * three adapters, applies the hide-genre preference, selects the author view, disables the radio
 * buttons and starts GroupLoadTask. While genre is hidden, switchOffGenreIfHidden moves a genre
 * selection to author; it runs from initPreferences, the genre button and onResume. The banner
 * view comes from the application's MoPubAdHelper and is moved into this screen's container on
 * each resume.
 */
package com.mirivia.android.Cryptogram;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubView;
import com.mirivia.android.AppUtils;
import com.mirivia.android.Cryptogram.ads.MoPubAdHelper;
import com.mirivia.android.Cryptogram.ads.ScreenStateListener;
import com.mirivia.android.Cryptogram.adapter.AggregateAdapter;
import com.mirivia.android.Cryptogram.adapter.QuoteDetailAdapter;

/**
 * Displays a list of genre or author groups, or of individual puzzles, depending
 * on which radio button the user has selected.
 */
public class QuoteGroupSelectionActivity extends Activity implements ScreenStateListener {

    /**
     * Shows whichever of the three adapters matches the checked radio button;
     * QuoteGroupItemClickListener compares against these fields to route taps.
     */
    ListView groupList;
    AggregateAdapter genreAdapter;
    AggregateAdapter authorAdapter;
    QuoteDetailAdapter ungroupedAdapter;
    ProgressBar progressBar;
    private FrameLayout adContainer;
    private MoPubView adView;
    /**
     * Order is author, genre, ungrouped; all three are disabled in onCreate.
     */
    RadioButton[] radioButtons;
    private MoPubAdHelper adHelper;
    /**
     * Updated by QuoteGroupPreferenceListener while the activity lives.
     */
    boolean hideGenre;
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    /**
     * Initializes the SharedPreferences associated with this Activity.
     */
    private void initPreferences() {
        // Needs groupList and the adapters to exist already, because it sets the flag on
        // ungroupedAdapter and may attach authorAdapter.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefListener = new QuoteGroupPreferenceListener(QuoteGroupSelectionActivity.this);
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        hideGenre = prefs.getBoolean(getString(R.string.pref_hide_genre_key), false);
        ungroupedAdapter.setGenreHidden(hideGenre);
        switchOffGenreIfHidden();
    }

    /**
     * Handles the case where the user had selected genre for the list and that
     * option is no longer available because the user has decided that the genre
     * preference should be "hidden". When that preference is set, we cannot permit
     * the user to view data based on genre.
     */
    private void switchOffGenreIfHidden() {
        RadioGroup group = (RadioGroup)findViewById(R.id.radio_group_list_type);
        // Acts only when genre is hidden and the genre button is checked; otherwise nothing
        // changes. Example: the user turns on hide genre in settings while genre is selected and
        // comes back; onResume switches the list to author and shows the toast.
        if (hideGenre && group.getCheckedRadioButtonId() == R.id.radio_genre) {
            group.check(R.id.radio_author);
            groupList.setAdapter(authorAdapter);
            Context ctx = QuoteGroupSelectionActivity.this;
            Toast.makeText(ctx, "Genre is disabled via settings.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Before Android M, location is shared with MoPub when either location permission
     * has been granted. From Android M on, location awareness is always disabled.
     */
    private void setLocationAwareness() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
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
     * Initializes the ad infrastructure for the activity.
     */
    private void setUpAds() {

        // Requires adHelper, which onCreate takes from the application just before calling this.
        setLocationAwareness();

        // Register this activity as the adHelper's screen state listener
        adHelper.setScreenStateListener(this);

        // Create an MoPubView context
        adContainer = (FrameLayout)findViewById(R.id.mopub_adview);
        // The banner is added to adContainer in onResume, not here.
        adView = adHelper.getBannerView();

    }

    /**
     * Called when the screen state for the device changes. This method is part of
     * the ScreenStateListener interface. Ad refreshes are re-enabled when the
     * screen becomes visible.
     * @param screenVisible a boolean indicating whether the device screen is visible
     *                      or not.
     */
    @Override
    public void onScreenStateChanged(boolean screenVisible) {
        // Autorefresh follows screen visibility; before adView is set, the call has no effect.
        if (screenVisible) {
            if (adView != null) {
                adView.setAutorefreshEnabled(true);
            }
        } else {
            if (adView != null) {
                adView.setAutorefreshEnabled(false);
            }
        }
    }

    /**
     * Called when the activity starts up. This method will be called on the main
     * thread.
     *
     * @param savedInstanceState existing state for the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quote_group_selection);

        // Obtain the shared tracker and ad helper
        CryptogramApplication app = (CryptogramApplication)getApplication();
        // Both come from the application object, so every activity that asks the application gets
        // the same instances.
        tracker = app.getTracker();
        adHelper = app.getAdHelper();

        setUpAds();

        // ListView in which to display puzzle families
        groupList = (ListView) findViewById(R.id.list_quote_groups);
        groupList.setOnItemClickListener(new QuoteGroupItemClickListener(QuoteGroupSelectionActivity.this));

        // Create adapters
        genreAdapter = new AggregateAdapter(this);
        authorAdapter = new AggregateAdapter(this);
        // Ungrouped puzzles use a QuoteDetailAdapter of Quote items, which lets a tap open the
        // game directly.
        ungroupedAdapter = new QuoteDetailAdapter(this, 0);

        // Load & register shared preferences
        initPreferences();

        // Set the selection to the default and the adapter to the author adapter
        RadioGroup group = (RadioGroup)findViewById(R.id.radio_group_list_type);
        // clearCheck followed by check fixes author as the selection, overriding anything
        // initPreferences changed; authorAdapter is attached to match.
        group.clearCheck();
        group.check(R.id.radio_author);
        groupList.setAdapter(authorAdapter);

        // Build the array of radio buttons
        radioButtons = new RadioButton[3];
        radioButtons[0] = (RadioButton)findViewById(R.id.radio_author);
        radioButtons[1] = (RadioButton)findViewById(R.id.radio_genre);
        radioButtons[2] = (RadioButton)findViewById(R.id.radio_ungrouped);
        // The buttons start disabled. GroupLoadTask, started below, is given this activity and so
        // can reach the buttons and adapters.
        AppUtils.setButtonsEnabled(radioButtons, false);

        // Create the progress bar and assign it a green color filter
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        Drawable progressDrawable = progressBar.getIndeterminateDrawable();
        progressDrawable.setColorFilter(0xFF00CC00, PorterDuff.Mode.MULTIPLY);

        // Start the background loading task
        new GroupLoadTask(QuoteGroupSelectionActivity.this).execute();

    }

    /**
     * Called when the activity is is ended so that we clean up references to
     * objects held wholly within the activity.
     */
    @Override
    protected void onDestroy() {
        // Unregister the preference listener
        if (prefListener != null) {
            // Unregisters the same listener instance that initPreferences registered.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            sp.unregisterOnSharedPreferenceChangeListener(prefListener);
        }
        // Clear the screen state listener from the ad helper
        if (adHelper != null) {
            // Clears the listener so that the application-wide helper stops calling this activity
            // once it is gone.
            adHelper.setScreenStateListener(null);
        }
        super.onDestroy();
    }

    /**
     * Called when one of the grouping radio buttons is clicked. Shows the adapter
     * that matches the selected button.
     * @param view the radio button that was clicked.
     */
    public void onQuoteGroupSelected(View view) {

        /*
        Figure out which radio button was selected
         */
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radio_author:
                if (checked) {
                    if (authorAdapter != null) {
                        groupList.setAdapter(authorAdapter);
                    }
                }
                break;
            case R.id.radio_genre:
                if (checked) {
                    // With genre hidden, genreAdapter is never shown; switchOffGenreIfHidden
                    // checks author again, attaches authorAdapter and shows a toast.
                    if (hideGenre) {
                        switchOffGenreIfHidden();
                    } else {
                        if (genreAdapter != null) {
                            groupList.setAdapter(genreAdapter);
                        }
                    }
                }
                break;
            case R.id.radio_ungrouped:
                if (checked) {
                    if (ungroupedAdapter != null) {
                        groupList.setAdapter(ungroupedAdapter);
                    }
                }
                break;
        }
    }

    /**
     * Invoked when the activity will start interacting with the user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        switchOffGenreIfHidden();
        // The banner view is shared through the application's helper, so it may still sit in
        // another container. A view can have only one parent, so it is removed before being added
        // here.
        ViewGroup viewParent = (ViewGroup)adView.getParent();
        if (viewParent != null) {
            viewParent.removeView(adView);
        }
        adContainer.addView(adView);
        tracker.setScreenName("Browse Games Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Assigned in onCreate from the application and used on every resume.
     */
    private Tracker tracker;

}
