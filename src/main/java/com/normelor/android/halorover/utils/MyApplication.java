package com.normelor.android.halorover.utils;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app's preferences and every screen that is opened, so that exit() can close them all.
 */
public class MyApplication extends Application {
    public static SharedPreferences preferences;
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("halorover", MODE_PRIVATE);
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Finishes every added screen; the process itself is left to Android. */
    public static void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
