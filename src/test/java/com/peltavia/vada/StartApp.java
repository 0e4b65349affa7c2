/*
 * Boots the app under Robolectric through a launcher intent and prints the screen it opens. start
 * asks the package manager which activity answers MAIN/LAUNCHER for this package, then fully sets
 * up that class with the same intent. It passes the content root to print, which writes each
 * view's class and resource name depth first.
 */
package com.peltavia.vada;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: resolves the launcher activity from the manifest as a phone's
 * launcher would, starts it, and prints what its screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // The manifest must declare a launcher activity for this package, or resolveActivity gives
        // null and this line throws.
        ActivityInfo info = context.getPackageManager().resolveActivity(launch, 0).activityInfo;
        // Naming the component makes the intent explicit, so the activity receives the intent it
        // would get from a launcher.
        launch.setClassName(info.packageName, info.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.name).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Started " + info.name);
        print(activity.findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        // Views without an id print only their class; others add the id's entry name, so a child
        // two levels down prints as "    FloatingActionButton play1".
        String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getSimpleName() + id);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
