/*
 * Two screen helpers: one tints the status bar from a colour resource, the other shows the
 * disconnect message in a dialog with a single OK button.
 */
package com.normelor.android.halorover.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.normelor.android.halorover.R;

public class DensityUtils {

    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        // setStatusBarColor exists only from Lollipop, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorResId));
        }
    }

    public static void disconnectDialog(Context context) {
        new AlertDialog.Builder(context).setMessage(R.string.disconnect).setPositiveButton(R.string.ok, null).show();
    }
}
