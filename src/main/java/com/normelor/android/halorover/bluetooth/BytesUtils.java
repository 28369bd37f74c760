/*
 * Converts byte arrays to uppercase hex text and back, two hex digits per byte.
 */
package com.normelor.android.halorover.bluetooth;

public class BytesUtils {

    public static String BytesToString(byte[] bytes) {
        String hex = "";
        for (byte b : bytes) {
            hex += String.format("%02X", b);
        }
        return hex;
    }

    public static byte[] hexStringToBytes(String hex) {
        // An odd-length string drops its last digit, so "ABC" gives the single byte 0xAB.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
