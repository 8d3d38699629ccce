/*
 * Maps each device function to the lowest MCU version that supports it.
 */
package com.beldero.hear.lib.bluetooth.uh1862;

public final class UH1862 {

    private UH1862() {
    }

    public static final int FUN_INR = 0x0001;
    public static final int FUN_PURE_TONE = 0x0002;
    public static final int FUN_DECIBEL_METER = 0x0003;
    public static final int FUN_DETECT_SILENCE = 0x0004;

    /**
     * FUN_DECIBEL_METER needs 15, so version 14 gives false and 15 gives true; an unknown fun
     * keeps Integer.MIN_VALUE and is enabled for every version.
     */
    public static boolean enable(int fun, int mcuVersion) {
        int baseline = Integer.MIN_VALUE;
        if (fun == FUN_DETECT_SILENCE) baseline = 0x0010; // MCU >= 16
        if (fun == FUN_DECIBEL_METER) baseline = 0x000F; // MCU >= 15
        if (fun == FUN_PURE_TONE) baseline = 0x0010; // MCU >= 16
        if (fun == FUN_INR) baseline = 0x0011; // MCU >= 17
        return mcuVersion >= baseline;
    }


}
