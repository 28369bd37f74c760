package com.normelor.android.halorover.utils;

public class Constants {
    public static final String PREFERENCES_BLUETOOTH_PASSWORD = "bluetooth_password";
    // Not final: tests point it at this machine.
    public static String PREFERENCES_UPDATE_URL = "https://play.google.com/store/apps/details?id=";
}
