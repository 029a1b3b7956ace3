/*
 * Timer tick for a running game: each run adds one to the elapsed and since-interstitial second
 * counters, formats elapsedSeconds into timerText, and posts tickRunnable to the activity's
 * handler when one exists.
 */
package com.mirivia.android.Cryptogram;

import com.mirivia.util.TimeFormatter;

import java.util.TimerTask;

class GameClockTask extends TimerTask {

	final GameActivity activity;
	
	GameClockTask(GameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {

		activity.elapsedSeconds++;
		activity.secondsSinceInterstitial++;
		
		activity.timerText = TimeFormatter.formatTime( activity.elapsedSeconds);
		// run executes on the Timer's thread, so further work is handed to the handler instead of
		// being done here.
		if (activity.handler != null) {
			activity.handler.post(activity.tickRunnable);
		}
	}
}
