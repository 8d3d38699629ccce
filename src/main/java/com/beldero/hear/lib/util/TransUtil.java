/*
 * Maps an okhttp Response to its status code or its body text, giving null when the body is absent
 * or cannot be read.
 */
package com.beldero.hear.lib.util;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads okhttp answers; a missing answer gives code -1 and no text.
 */
public final class TransUtil {

    private TransUtil() {
    }

    public static int getCode(Response response) {
        return response == null ? -1 : response.code();
    }

    public static String getString(Response response) {
        if (response == null) return null;
        ResponseBody body = response.body();
        if (body == null) return null;
        try {
            // string() consumes the body, so each response can be read this way only once.
            return body.string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
