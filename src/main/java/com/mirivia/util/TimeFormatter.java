/*
 * Turns a second count into clock text by splitting it into hours, minutes within the hour and
 * seconds.
 */
package com.mirivia.util;

/**
 * Formats a count of seconds for the game clock and the best time lists.
 */
public class TimeFormatter {

    /**
     * "m:ss" under an hour, "h:mm:ss" from an hour on. Negative counts read as 0, so 0 gives
     * "0:00" and 3725 gives "1:02:05". Callers show "--:--" themselves where there is no time.
     */
    public static String formatTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        // The % 60 keeps minutes below an hour, so 3600 shows as "1:00:00" rather than "60:00".
        int minutes = (seconds / 60) % 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%d:%02d", minutes, secs);
    }
}
