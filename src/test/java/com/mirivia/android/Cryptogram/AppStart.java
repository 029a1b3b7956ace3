/*
 * Launches the activity the manifest marks as launcher, under the app's own application class, and
 * prints the visible text views of its window as an indented tree, one level of indent per nesting
 * depth.
 */
package com.mirivia.android.Cryptogram;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its manifest declares it (application class and launcher activity) under
 * Robolectric and prints what the launcher screen holds. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Limiting the query to this package keeps other apps' launcher entries out, and get(0)
        // takes the first match, so the manifest must declare one.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so the view tree
        // exists before it is printed.
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Launcher activity: " + type.getName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            // Buttons extend TextView, so they print with their label and a disabled mark when
            // they are off.
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText()
                    + "\"" + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
