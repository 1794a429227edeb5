/*
 * Renders bytes as upper-case hex, two digits per byte, with no separator; the whole-array form
 * delegates to the length-limited one.
 */
package com.rscja.utility;

/**
 * Hex formatting of byte arrays: upper case, two digits a byte, no separator.
 */
public class StringUtility {

    public static String bytes2HexString(byte[] bytes) {
        return bytes2HexString2(bytes, bytes.length);
    }

    // Formats the first size bytes only.
    public static String bytes2HexString2(byte[] bytes, int size) {
        StringBuilder sb = new StringBuilder(size * 2);
        for (int i = 0; i < size; i++) {
            // Masking with 0xff turns byte -1 into 255, so it prints FF instead of a sign-extended
            // value.
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
