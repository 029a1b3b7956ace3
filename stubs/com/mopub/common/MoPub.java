/*
 * Stand-in for the MoPub ads SDK: keeps the location setting the app chooses; nothing is sent anywhere.
 */
package com.mopub.common;

public class MoPub {
    public enum LocationAwareness { NORMAL, DISABLED }

    /** The last value passed to setLocationAwareness, or null before the first call. */
    public static LocationAwareness locationAwareness;

    public static void setLocationAwareness(LocationAwareness awareness) {
        locationAwareness = awareness;
    }
}
