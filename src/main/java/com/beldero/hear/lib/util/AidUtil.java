/*
 * Clamps setting values to the ranges declared below and converts them between app values and
 * encoded values. Several helpers shift or scale depending on encode.
 */
package com.beldero.hear.lib.util;

public final class AidUtil {
    public final static int INR_FREQ = 0x01;
    public final static int INR_LEVEL = 0x02;
    public final static int INR_SENSE = 0x03;
    public final static int MAX_BAND_COUNT = 0x20;
    public final static int MAX_EQ_GAIN = 0x0f;
    public final static int MAX_INR_FREQ = 0x07;
    public final static int MAX_INR_LEVEL = 0x03;
    public final static int MAX_INR_SENSE = 0x07;
    public final static int MAX_LOW_CUT_LEVEL = 0x07;
    public final static int MAX_MODE_COUNT = 0x04;
    public final static int MAX_NR_LEVEL = 0x07;
    public final static int MAX_USER_PRE_GAIN = 0x0f;
    public final static int MIN_EQ_GAIN = -0x10;
    public final static int MIN_INR_FREQ = 0x00;
    public final static int MIN_INR_LEVEL = 0x00;
    public final static int MIN_INR_SENSE = 0x00;
    public final static int MIN_LOW_CUT_LEVEL = 0x00;
    public final static int MIN_NR_LEVEL = 0x00;
    public final static int MIN_USER_PRE_GAIN = -0x10;
    public final static int BLOCK_SIZE = 1 << 7;
    public final static int MODE_1 = 0x00;
    public final static int MODE_2 = 0x01;
    public final static int MODE_3 = 0x02;
    public final static int MODE_4 = 0x03;
    public final static int OP_INR_FREQ = 0xfa;
    public final static int SILENCE_LEVEL = 0x1;
    public final static int SILENCE_DURATION = 0x2;
    /**
     * Same value as Integer.MIN_VALUE.
     */
    public final static int UNKNOWN = -0x80000000;

    private AidUtil() {
    }

    /**
     * Encoding clamps to [-16, 15] and adds 16, giving [0, 31]; decoding subtracts 16 and then
     * clamps. For example, encoding 20 gives 15 + 16 = 31, and decoding 31 gives 15.
     */
    public static int formatBandGain(int gain, boolean encode) {
        return encode ? Math.max(MIN_EQ_GAIN, Math.min(MAX_EQ_GAIN, gain)) + 16 : Math.max(MIN_EQ_GAIN, Math.min(MAX_EQ_GAIN, gain - 16));
    }

    /**
     * Clamps to [0, max] for the given INR cmd, so formatINR(9, INR_LEVEL) is 3; an unrecognised
     * cmd yields 0.
     */
    public static int formatINR(int number, int cmd) {
        switch (cmd) {
            case AidUtil.INR_FREQ:
                number = Math.min(AidUtil.MAX_INR_FREQ, number);
                break;
            case AidUtil.INR_LEVEL:
                number = Math.min(AidUtil.MAX_INR_LEVEL, number);
                break;
            case AidUtil.INR_SENSE:
                number = Math.min(AidUtil.MAX_INR_SENSE, number);
                break;
            default:
                return 0;
        }
        return Math.max(0, number);
    }

    /**
     * Gives the same result whatever encode is: a clamp to [0, 7].
     */
    public static int formatLowCut(int number, boolean encode) {
        return Math.max(AidUtil.MIN_LOW_CUT_LEVEL, Math.min(AidUtil.MAX_LOW_CUT_LEVEL, number));
    }

    public static int formatNrBgLevel(int number, boolean encode) {
        return Math.max(AidUtil.MIN_NR_LEVEL, Math.min(AidUtil.MAX_NR_LEVEL, number));
    }

    public static int formatNrVadLevel(int number, boolean encode) {
        return Math.max(AidUtil.MIN_NR_LEVEL, Math.min(AidUtil.MAX_NR_LEVEL, number));
    }

    /**
     * Encoding clamps to [-16, 15] and multiplies by 256, so 3 gives 768. Decoding divides by 256
     * with truncation toward zero before clamping, so 767 gives 2 and -300 gives -1.
     */
    public static int formatPreGain(int gain, boolean encode) {
        return encode ? Math.max(AidUtil.MIN_USER_PRE_GAIN, Math.min(AidUtil.MAX_USER_PRE_GAIN, gain)) * 256 : Math.max(AidUtil.MIN_USER_PRE_GAIN, Math.min(AidUtil.MAX_USER_PRE_GAIN, gain / 256));
    }

    /**
     * BitUtil.formatQ8 does the decoding; the result is limited to [0, 127].
     */
    public static double formatQ8Gain(final byte[] gain, int pos) {
        return Math.max(0d, Math.min(127d, BitUtil.formatQ8(gain, pos, true)));
    }

    public static int formatQ8Gain(double gain) {
        gain = Math.max(0d, Math.min(127d, gain));

        return BitUtil.formatQ8(gain);
    }

    public static int formatSilence(int duration, int cmd) {
        // For SILENCE_DURATION the value is divided by 0.002 and truncated, so 10 gives about
        // 5000. Every cmd then clamps to [0, 65535].
        if (SILENCE_DURATION == cmd) duration = (int) (duration / 0.002);

        return Math.max(0, Math.min(0xffff, duration));
    }

    public static int parseBandFreq(int basic, int fs) {
        // Bin width is fs / 128, and the result rounds half up. For example, fs 44100 and basic 1
        // give 344.53125, which becomes 345.
        float freq = fs / (BLOCK_SIZE * 1f) * basic;

        return (int) ((freq - (int) freq) >= 0.5f ? freq + 1f : freq);
    }
}
