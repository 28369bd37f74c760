/*
 * Checks a store page for a newer app version and offers to open it. checkUpdate downloads the
 * page on a new thread, takes the first version number after the softwareVersion marker and
 * compares it part by part with the installed versionName. Only if the page's version is greater
 * does it post a dialog to the UI thread, whose positive button opens the same url. Any failure,
 * from network to number parsing, is logged and ends the check.
 */
package com.normelor.android.halorover.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.normelor.android.halorover.R;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckAppUpdataUtils {

    public static void checkUpdate(final Activity activity, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The \A delimiter makes next() return the whole stream as one token.
                    String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
                    // Captures digits and dots, for example 1.10 from <b
                    // itemprop="softwareVersion">1.10</b>.
                    final Matcher latest = Pattern.compile("itemprop=\"softwareVersion\"[^>]*>\\s*([\\d.]+)").matcher(page);
                    String installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                    if (latest.find() && isNewer(latest.group(1).split("\\."), installed.split("\\."))) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(activity, url, latest.group(1));
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.w("CheckAppUpdataUtils", e);
                }
            }
        }).start();
    }

    // Part by part: 1.10 is newer than 1.9
    private static boolean isNewer(String[] latest, String[] installed) {
        // Installed parts beyond the page's count are ignored and missing ones count as 0: 1.0
        // against 1 gives 0 at each step, so false; 1.0.1 against 1.0 gives 1 at the third part,
        // so true.
        for (int i = 0; i < latest.length; i++) {
            int part = Integer.parseInt(latest[i]) - (i < installed.length ? Integer.parseInt(installed[i]) : 0);
            if (part != 0) {
                return part > 0;
            }
        }
        // Equal versions give false, so no dialog is shown.
        return false;
    }

    private static void showDialog(final Activity activity, final String url, String latest) {
        new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.update_message, latest))
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }
}
