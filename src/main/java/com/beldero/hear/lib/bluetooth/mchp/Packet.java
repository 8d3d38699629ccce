/*
 * Collects constants for the framed protocol: event codes, the 0xAA header, ack status, EQ switch
 * values, coefficient sizes and EQ limits. Static helpers clamp Q, gain and frequency into those
 * limits and pick the sample rate. A private constructor means no instance is ever made.
 */
package com.beldero.hear.lib.bluetooth.mchp;

import com.beldero.hear.lib.util.LogUtil;

final class Packet {

    // 事件代码分类
    static final int ACK_EVENT_MMI = 2;
    static final byte EVENT_WAKE_ECHO = 0xa;
    static final int ACK_EVENT_MAY_MODE_CHANGED = 0x3b00;
    static final int ACK_EVENT_SET_AUDIO_EQ_SWITCH = 28;
    static final int DATA_EVENT_GET_EQ = 0x2e03;
    static final int DATA_EVENT_HA_D2HR = 0x3B01;
    static final int DATA_EVENT_MAJOR_GET_EQ_SWITCH = 0x10;

    static final int ACK_EVENT_HA = 0x36;
    static final int ACK_EVENT_BTM_FW_VER = 0x1801;
    static final int ACK_EVENT_SET_CVSD_EQ_SWITCH = 0x37;
    static final int ACK_EVENT_SET_EQ = 48;

    static final int ITERATION = 20;
    static final int QUANTIZE_LSB = 30;
    static final int SIM_BIT_DROP = 0;

    static final int MAX_BANDS = 5;
    static final double MAX_EQ_Q = 1000;
    static final double MIN_EQ_Q = 1.0 / 10;
    static final double MAX_EQ_GAIN = 20;
    static final double MIN_EQ_GAIN = -100;
    /**
     * The float literal is widened to double, and -12.0 is exact in both types.
     */
    static final double GLOBAL_GAIN = -12.0f;

    static final int MIN_EQ_FREQ = 1;

    static final int SAMPLE_RATE_PHONE = 8000;
    static final int SAMPLE_RATE_MUSIC = 44100;
    private static final int MAX_MUSIC_EQ_FREQ = (SAMPLE_RATE_MUSIC / 2);

    static final int PACKET_FIXED_BYTES = 6;

    /**
     * The full coefficient block is 84 bytes, or 42 16-bit words. One set is 16 bytes, or 8 words.
     */
    static final int EQ_ALL_COEFF_BYTES = 6 * 14;
    static final int EQ_ALL_COEFF_WORDS = EQ_ALL_COEFF_BYTES / 2;
    static final int EQ_ONE_COEFF_BYTES = 8 * 2;
    static final int EQ_ONE_COEFF_WORDS = EQ_ONE_COEFF_BYTES / 2;


    /**
     * Compared against the first byte of each incoming frame after masking with 0xff.
     */
    static final int PACKET_HEADER = 0xaa;
    static final int ACK_STATUS_OK = 0;

    static final int SWITCH_EQ_OFF = 0;
    static final int SWITCH_AUDIO_EQ_ON = 10;
    static final int SWITCH_CVSD_EQ_ON = 11;


    private static void println(String s) {
        LogUtil.d("Packet", s);
    }

    private Packet() {
    }

    //format Q, NaN gives 0
    static double formatQ(double val) {
        // Clamps to [0.1, 1000], and the infinities land on those bounds. NaN returns 0.0
        // directly, without passing through the clamp.
        return Double.isNaN(val) ? 0.0 : Math.max(MIN_EQ_Q, Math.min(MAX_EQ_Q, val));
    }

    //format G
    static double formatGain(double val) {
        // NaN becomes 0 before the clamp. Negative infinity comes out as -100 and positive
        // infinity as 20.
        val = Double.isNaN(val) ? 0.0 : val; //for NaN
        return Math.max(MIN_EQ_GAIN, Math.min(MAX_EQ_GAIN, val));
    }

    //format F   电话取低于4000的上限（8000采样率）否则是22050
    static int formatFreq(double val, boolean is_telephone) {
        // The phone limit is 8000 / 2 - 100 = 3900 and the music limit is 22050. formatFreq(5000,
        // true) gives 3900, and formatFreq(0.5, false) gives 1. NaN passes through both Math calls
        // and casts to 0.
        int maxFreq = (is_telephone ? (SAMPLE_RATE_PHONE / 2 - 100) : MAX_MUSIC_EQ_FREQ);
        return (int) Math.max(MIN_EQ_FREQ, Math.min(maxFreq, val));
    }

    void testInfinity() {
        println("" + Double.NaN);
        println("" + Double.NEGATIVE_INFINITY);
        println("" + Double.POSITIVE_INFINITY);
        println("" + Math.max(-10, Math.min(10, Double.POSITIVE_INFINITY)));
        println("" + Math.max(-10, Math.min(10, Double.NaN)));
    }

    static int getSampleRate(boolean is_telephone) {
        return is_telephone ? SAMPLE_RATE_PHONE : SAMPLE_RATE_MUSIC;
    }
}
