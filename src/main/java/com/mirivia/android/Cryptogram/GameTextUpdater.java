/*
 * Copies timerText, which GameClockTask rewrites each tick, into timerView, and skips the update
 * when the view is null.
 */
package com.mirivia.android.Cryptogram;

class GameTextUpdater implements Runnable {

	final GameActivity activity;

	GameTextUpdater(GameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (activity.timerView != null) {
			activity.timerView.setText(activity.timerText);
		}
	}
}
