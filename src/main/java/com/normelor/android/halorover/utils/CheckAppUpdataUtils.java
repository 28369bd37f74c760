package com.normelor.android.halorover.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.normelor.android.halorover.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compares the installed version with the one that the store page names, and offers the update.
 */
public class CheckAppUpdataUtils {
    private static final String TAG = "CheckAppUpdataUtils";
    private static final Pattern SOFTWARE_VERSION =
            Pattern.compile("itemprop=\"softwareVersion\"[^>]*>([^<]*)<");

    /**
     * Reads the page off the main thread. When it names a newer version, a dialog offers to open
     * the page; otherwise nothing is shown and the cause is only logged.
     */
    public static void checkUpdate(final Activity activity, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Matcher matcher = SOFTWARE_VERSION.matcher(read(url));
                    if (!matcher.find()) {
                        Log.w(TAG, "No version on " + url);
                        return;
                    }
                    final String latest = matcher.group(1).trim();
                    String installed = activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0).versionName;
                    if (!isNewer(latest, installed)) {
                        Log.d(TAG, "Up to date: " + installed);
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(activity, url, latest);
                        }
                    });
                } catch (Exception e) {
                    Log.w(TAG, "Update check failed", e);
                }
            }
        }).start();
    }

    private static String read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** Compares dotted versions part by part as numbers: "1.10" is newer than "1.9". */
    private static boolean isNewer(String latest, String installed) {
        String[] a = latest.split("\\.");
        String[] b = installed.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static void showDialog(final Activity activity, final String url, String latest) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(activity.getString(R.string.update_message, latest))
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
