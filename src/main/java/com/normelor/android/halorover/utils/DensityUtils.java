package com.normelor.android.halorover.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.normelor.android.halorover.R;

/**
 * Window and dialog helpers shared by the screens.
 */
public class DensityUtils {

    /** Colours the status bar, where the system lets an app do so (Android 5.0 and later). */
    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorResId));
        }
    }

    /** Tells the rider that the vehicle is not connected. */
    public static void disconnectDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.disconnect)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
