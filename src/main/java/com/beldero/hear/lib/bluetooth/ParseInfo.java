/*
 * Decodes a device info reply of big-endian 16-bit words into a Bundle. An exactly 14-byte reply
 * starts with prodNum, fwVer and apiVer. A reply of 20 or more bytes starts with apiVer and adds
 * fwMajor, fwMinor, sn1 and sn2. Unless product is 1, fk1's bits become feature booleans, and from
 * apiVer 0x10 fk2's bits do too.
 */
package com.beldero.hear.lib.bluetooth;

import android.os.Bundle;

public class ParseInfo {
    private ParseInfo() {
    }

    private static int readU16(byte[] buff, int off) {
        return readU16(buff, off, true);
    }

    /**
     * Example: bytes 0x01, 0x02 give 0x0102 = 258 big-endian and 0x0201 = 513 little-endian. off +
     * 1 must be inside buff.
     */
    private static int readU16(byte[] buff, int off, boolean big) {
        int val = 0;
        if (big) {
            val |= ((0xff & buff[off]) << 8);
            val |= (0xff & buff[off + 1]);
        } else {
            val |= ((0xff & buff[off + 1]) << 8);
            val |= (0xff & buff[off]);
        }
        return val;
    }

    /**
     * Returns null for null input, fewer than 14 bytes, 15 to 19 bytes, or product 2 reporting
     * apiVer below 12.
     */
    public static Bundle getInfo(byte[] buff, int product) {
        if (buff == null || buff.length < 14)
            return null;
        int apiVer = Integer.MIN_VALUE;
        Bundle info = null;
        Bundle result = null;
        int fk1 = Integer.MIN_VALUE, fk2 = Integer.MIN_VALUE;
        if (buff.length == 14) {
            apiVer = readU16(buff, 4);
            info = new Bundle();
            info.putInt("prodNum", readU16(buff, 0));
            info.putInt("fwVer", readU16(buff, 2));
            info.putInt("apiVer", apiVer);
            info.putInt("e2promVer", readU16(buff, 6));
            fk1 = readU16(buff, 8);
            fk2 = readU16(buff, 10);
            // True only when the word is exactly 0x0100, that is, bytes 0x01 then 0x00.
            info.putBoolean("restoreRecord", readU16(buff, 12) == 0x0100);
        } else {
            apiVer = readU16(buff, 0);
            boolean verOk = true;
            if (product == 2 && apiVer < 12)
                verOk = false;
            if (verOk && buff.length >= 20) {
                info = new Bundle();
                info.putInt("apiVer", apiVer);
                info.putInt("prodNum", readU16(buff, 2));
                info.putInt("fwMajor", readU16(buff, 4));
                info.putInt("fwMinor", readU16(buff, 6));
                info.putInt("e2promVer", readU16(buff, 8));
                fk1 = readU16(buff, 10);
                fk2 = readU16(buff, 12);
                info.putInt("sn1", readU16(buff, 14));
                info.putInt("sn2", readU16(buff, 16));
                info.putBoolean("restoreRecord", readU16(buff, 18) == 0x0100);
            }
        }
        result = info;
        if (result == null)
            return null;
        result.putInt("fk1", fk1);
        result.putInt("fk2", fk2);
        // Product 1 gets only the raw fk1 and fk2 words.
        if (product == 1) {
            return result;
        }
        result.putBoolean("mfaEnabled", (fk1 & 0x1) == 0x1);
        result.putBoolean("mfaDualEnabled", (fk1 & 0x2) == 0x2);
        result.putBoolean("lowCutEnabled", (fk1 & 0x4) == 0x4);
        result.putBoolean("lowCutDualEnabled", (fk1 & 0x8) == 0x8);
        result.putBoolean("nrBg", (fk1 & 0x10) == 0x10);
        result.putBoolean("nrVad", (fk1 & 0x20) == 0x20);
        result.putBoolean("wnr", (fk1 & 0x40) == 0x40);
        result.putBoolean("hlc", (fk1 & 0x80) == 0x80);
        result.putBoolean("peakOutputControl", (fk1 & 0x100) == 0x100);
        result.putBoolean("haEq", (fk1 & 0x200) == 0x200);
        result.putBoolean("hfHaDifferentMic", (fk1 & 0x400) == 0x400);
        result.putBoolean("haI1o2", (fk1 & 0x800) == 0x800);
        result.putBoolean("afc", (fk1 & 0x1000) == 0x1000);
        result.putBoolean("phoneEq", (fk1 & 0x2000) == 0x2000);
        result.putBoolean("musicEq", (fk1 & 0x4000) == 0x4000);
        result.putBoolean("proMode", (fk1 & 0x8000) == 0x8000);
        if (apiVer >= 0x10) {
            result.putBoolean("m32Supported", (fk2 & 0x01) == 0x01);
            // Bit 0x02 selects 32000; when it is clear the value is 44100.
            result.putInt("sampleRate", (fk2 & 0x02) == 0x02 ? 32000 : 44100);
            result.putBoolean("ha2i2o", (fk2 & 0x08) == 0x08);
            result.putBoolean("inr", (fk2 & 0x10) == 0x10);
            result.putBoolean("soundLevelMeter", (fk2 & 0x20) == 0x20);
            result.putBoolean("silenceDetect", (fk2 & 0x40) == 0x40);
        }
        return result;
    }
}
