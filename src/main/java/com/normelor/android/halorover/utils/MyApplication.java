/*
 * Holds app-wide statics: the private "halorover" preferences, opened when the application is
 * created, and the activities registered through addActivity, which exit finishes together before
 * emptying the list.
 */
package com.normelor.android.halorover.utils;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    /**
     * Null until Application.onCreate has run.
     */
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

    public static void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
