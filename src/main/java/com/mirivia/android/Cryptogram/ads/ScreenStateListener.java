/*
 * Receives true when the screen becomes usable, false when it turns off.
 */
package com.mirivia.android.Cryptogram.ads;

public interface ScreenStateListener {
    public void onScreenStateChanged(boolean screenOn);
}
