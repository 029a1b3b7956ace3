/*
 * When the attached dialog button is pressed, records an analytics event through the activity's
 * tracker with category "Menu Action", action "Lifeline" and label "Purchase Declined". The button
 * index is not checked.
 */
package com.mirivia.android.Cryptogram;

import android.content.DialogInterface;

import com.google.android.gms.analytics.HitBuilders;

class LifelinePurchaseDeclinedListener implements DialogInterface.OnClickListener {
	
	final GameActivity activity;
	
	LifelinePurchaseDeclinedListener(GameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.tracker.send(new HitBuilders.EventBuilder().setCategory("Menu Action")
                .setAction("Lifeline")
                .setLabel("Purchase Declined").build());
	}

}
