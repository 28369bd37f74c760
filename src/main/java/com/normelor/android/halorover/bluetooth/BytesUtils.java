package com.normelor.android.halorover.bluetooth;

/**
 * Converts between bytes and the hex text that the vehicle's commands are written in.
 */
public class BytesUtils {

    /** The bytes as upper-case hex text, two digits each: {0xAA, 0x0F} gives "AA0F". */
    public static String BytesToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xff));
        }
        return builder.toString();
    }

    /** The bytes of hex text, two digits each: "AA0F" gives {0xAA, 0x0F}. */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
