/*
 * Static helpers for activities and listeners: a granted-permission check, a long toast, error
 * logging and enabling or disabling a group of buttons together. None of them hold state, so they
 * can be called in any order.
 */
package com.mirivia.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

/**
 * Small helpers shared by the activities and listeners.
 */
public class AppUtils {

    /**
     * True when this app (or the process calling it) holds the permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        // Compares the result with PERMISSION_GRANTED, so any other result, including a denied or
        // unknown permission, gives false.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the text to the player as a long toast.
     */
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void logError(Context context, String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Enables or disables every button in the array; null entries are skipped.
     */
    public static void setButtonsEnabled(Button[] buttons, boolean enabled) {
        for (Button button : buttons) {
            if (button != null) {
                button.setEnabled(enabled);
            }
        }
    }
}
