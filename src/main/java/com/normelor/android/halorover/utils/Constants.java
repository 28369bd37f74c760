package com.normelor.android.halorover.utils;

/**
 * Preference keys and addresses shared by the screens.
 */
public class Constants {
    /** Key of the Bluetooth password in MyApplication.preferences. */
    public static final String PREFERENCES_BLUETOOTH_PASSWORD = "bluetooth_password";
    /** The store's details page; the package name is appended to it. Not final, so that a test can
     *  point it at a server on this machine. */
    public static String PREFERENCES_UPDATE_URL = "https://play.google.com/store/apps/details?id=";
}
