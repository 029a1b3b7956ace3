/*
 * Translates screen broadcasts into ScreenStateListener calls: true once the screen is on and
 * unlocked, false when it turns off. The listener is read from the helper on every broadcast, so
 * one set later or cleared by destroy takes effect at once.
 */
package com.mirivia.android.Cryptogram.ads;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenStateReceiver extends BroadcastReceiver {
    final MoPubAdHelper helper;

    ScreenStateReceiver(MoPubAdHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onReceive( Context context, Intent intent ) {
        // Null intents and other actions are ignored.
        if ( intent != null ) {
            final String action = intent.getAction();

            if ( Intent.ACTION_SCREEN_ON.equals(action) ) {
                // Filter out intent that fires at the lock screen level
                KeyguardManager km = (KeyguardManager) this.helper.context.getSystemService(Context.KEYGUARD_SERVICE);

                // While the keyguard restricts input, this reports nothing; the USER_PRESENT
                // branch reports true after the unlock.
                if ( !km.inKeyguardRestrictedInputMode() && this.helper.screenStateListener != null ) {
                    this.helper.screenStateListener.onScreenStateChanged(true);
                }
            } else if ( Intent.ACTION_USER_PRESENT.equals(action) ) {
                if ( this.helper.screenStateListener != null ) {
                    this.helper.screenStateListener.onScreenStateChanged(true);
                }
            } else if ( Intent.ACTION_SCREEN_OFF.equals(action) ) {
                if ( this.helper.screenStateListener != null ) {
                    this.helper.screenStateListener.onScreenStateChanged(false);
                }
            }
        }
    }
}
