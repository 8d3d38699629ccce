/*
 * Thin wrapper over android.util.Base64 using DEFAULT flags, so encoded output carries line
 * breaks.
 */
package com.beldero.hear.lib.cipher;

public final class Base64 {

    public static byte[] decode(String base64) {
        return android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
    }

    public static String encode(byte[] input) {
        return android.util.Base64.encodeToString(input, android.util.Base64.DEFAULT);
    }

}
