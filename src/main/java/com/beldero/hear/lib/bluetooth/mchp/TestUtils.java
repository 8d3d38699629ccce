/*
 * Provides private helpers that log under the "TestUtil" tag and pass EQ serialization and
 * extraction straight to RawImpl's static methods.
 */
package com.beldero.hear.lib.bluetooth.mchp;

import android.os.Bundle;

import com.beldero.hear.lib.util.LogUtil;

class TestUtils {

    private TestUtils() {
    }

    private static void println(String s) {
        LogUtil.d("TestUtil", s);
    }

    private static void call(int arg) {
    }

    private static byte[] serialEQ(int mode,Bundle data) {
        return RawImpl.serialEQ(mode, data);
    }

    private static Bundle extractEQ(int major, byte[] raw, int major_flag, int timeout_flag) {
        return RawImpl.extractEQ(major, raw, major_flag, timeout_flag);
    }
}
