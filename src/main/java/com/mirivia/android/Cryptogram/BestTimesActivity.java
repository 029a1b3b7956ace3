/*
 * Lists the player's best solve times, with two radio buttons that order them by fastest time or
 * by id. onCreate builds the adapter and pushes the stored hide-genre preference into it. It then
 * wires the list click and sort listeners, disables the sort buttons and starts BestTimesLoadTask
 * with this activity. The adapter, progress bar, sort buttons and comparators are package-visible,
 * so the helper classes built with this activity can reach them. The preference listener
 * registered in initPreferences is removed in onDestroy.
 */
package com.mirivia.android.Cryptogram;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mirivia.android.AppUtils;
import com.mirivia.android.Cryptogram.adapter.QuoteDetailAdapter;

import java.util.Comparator;

public class BestTimesActivity
  extends Activity
{
  /**
   * Static, so one instance of each ordering is shared by every instance of this screen.
   */
  static final Comparator fastestTimeComparator = new BestTimeRankComparator();
  static final Comparator idComparator = new BestTimeIdComparator();
  private Tracker analyticsTracker;
  /**
   * Created at field initialization, so both sort buttons share this single listener.
   */
  private View.OnClickListener clickListener = new SortOptionClickListener(this);
  boolean hideGenre;
  QuoteDetailAdapter mAdapter;
  ProgressBar mProgressBar;
  private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
  RadioButton[] sortButtons;
  
  /**
   * Must run after mAdapter exists, because it copies the stored flag into the adapter. When the
   * preference was never set, the default false leaves genres shown.
   */
  private void initPreferences()
  {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    // Kept in a field so that the same instance can be unregistered in onDestroy.
    this.prefListener = new BestTimesPreferenceListener(this);
    sharedPreferences.registerOnSharedPreferenceChangeListener(this.prefListener);
    this.hideGenre = sharedPreferences.getBoolean(getString(R.string.pref_hide_genre_key), false);
    this.mAdapter.setGenreHidden(this.hideGenre);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.best_times);
    this.analyticsTracker = ((CryptogramApplication)getApplication()).getTracker();
    ListView listView = (ListView)findViewById(R.id.best_time_list);
    this.mAdapter = new QuoteDetailAdapter(this, 0);
    listView.setAdapter(this.mAdapter);
    initPreferences();
    this.mProgressBar = ((ProgressBar)findViewById(R.id.progress_bar));
    listView.setOnItemClickListener(new BestTimeClickListener(this));
    // Array order is index 0 for fastest time and index 1 for id.
    this.sortButtons = new RadioButton[2];
    RadioButton fastestTimeButton = (RadioButton)findViewById(R.id.radio_sort_by_fastest_time);
    fastestTimeButton.setOnClickListener(this.clickListener);
    this.sortButtons[0] = fastestTimeButton;
    RadioButton idButton = (RadioButton)findViewById(R.id.radio_sort_by_id);
    idButton.setOnClickListener(this.clickListener);
    this.sortButtons[1] = idButton;
    // Both sort buttons are disabled before the load task is started.
    AppUtils.setButtonsEnabled(this.sortButtons, false);
    new BestTimesLoadTask(this).execute();
  }
  
  @Override
  protected void onDestroy()
  {
    // The null check covers an onCreate that failed before initPreferences assigned the listener.
    if (this.prefListener != null) {
      PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this.prefListener);
    }
    super.onDestroy();
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    this.analyticsTracker.setScreenName("Best Times");
    this.analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }
}
