package com.beldero.hear.lib.audio.tone;

import android.os.Bundle;

import com.beldero.hear.lib.plan.IRecycle;
import com.beldero.hear.lib.util.SplUtil;

/**
 * 播放信号纯音波形构造器
 * <p>
 * 构造一段纯音波形数据 PCM
 * </p>
 */
public final class ToneBuilder implements IRecycle {
    /**
     * Set by abort(), possibly from another thread, and polled once per sample so a long build can
     * stop early. build() clears it again.
     */
    private volatile boolean aborted = false;
    /** 渐强时长 ms */
    private int gradualStrong = TonePlayer.GRADUAL_STRONG_DURATION;
    /** 渐弱时长 ms */
    private int gradualWeak = TonePlayer.GRADUAL_WEAK_DURATION;
    /** 音频声道类型（0:单声道 其他:立体声） */
    private int type = 1;
    /** 采样率 */
    private int sampleRate = 44100;
    /** 耳部位置标记（0:双耳 1:左耳 2:右耳） */
    private int ear = 0x00;
    /** 最终声压（正弦幅值）峰值 */
    private double gain;
    /** 频率 */
    private int frequency;
    /** 时长 ms */
    private int duration;

    private static double sine(double theta) {
        return Math.sin(theta);
    }

    /**
     * Convert ms to second
     *
     * @param ms time unit
     * @return time unit seconds
     */
    private static double toSeconds(int ms) {
        return (ms / 1000.0d);
    }

    /**
     * 构造音频数据（单声道）
     * Construct audio tone
     *
     * @return arr_audio
     */
    private short[] generateMono() {
        if (aborted) return null;

        // Fades are added around the steady part, not taken from it. At 44100 Hz with 1000 ms and
        // two 100 ms fades: 44100 + 4410 + 4410 = 52920 samples.
        final int numSamples = (int) (sampleRate * toSeconds(duration));
        final int gwSamples = (int) (sampleRate * toSeconds(gradualWeak));
        final int gsSamples = (int) (sampleRate * toSeconds(gradualStrong));
        final short[] sample = new short[numSamples + gsSamples + gwSamples];

        // Index where the fade-out starts. With no fade-out it equals the length, so the fade-out
        // branch never runs and gwSamplesDouble is never divided by as zero.
        final int samples_left = sample.length - gwSamples;
        final double gwSamplesDouble = (double) gwSamples;
        // N samples per period
        // [ sample_rate / _frequency ]
        final double samplesPerPeriod = sampleRate / (double) frequency;

        for (int i = 0; i < sample.length; i++) {
            if (aborted) break;

            double t = (2 * Math.PI) * ((i % samplesPerPeriod) / samplesPerPeriod);
            // Get the height of the sine value
            double s = sine(t);
            // Zoom sin formula by _gain
            s = s * gain;
            // 在开头的n毫秒渐强，使波形不突兀
            // Gradually grow the volume within the first n ms
            if (i < gsSamples)
                s = s * (i / (double) gsSamples);

            // 在结尾的n毫秒渐弱，使波形不突兀；注意偶尔末尾波峰波谷为0即可
            // At the end n milliseconds gradually weakened,
            // so that the waveform is not abrupt (gradual progress,
            // and ensure the peak & gully is not zero as possible)
            if (i > samples_left) {
                // Here (length - i) is below gwSamples, so the factor falls from just under 1 to 1
                // / gwSamples and stays positive. It shrinks the sample toward zero.
                double s2 = s * ((sample.length - i) / gwSamplesDouble);
                s2 = s2 - 0;
                // Keeps the scaled value when its sign matches the unscaled one; otherwise the
                // sample becomes 0.
                if (!((s < 0 && s2 >= 0) || (s > 0 && s2 <= 0))) {// 符号未焕
                    s = s2;
                } else {// sign bit flipped
                    if (s2 > 0) {
                        s2 = s2 - 0;
                        s = s2 < 0 ? s2 : 0;
                    } else {
                        s2 = s2 - 0;
                        s = s2 > 0 ? s2 : 0;
                    }
                }
            }

            // Clamp before the narrowing cast, which would otherwise wrap large amplitudes into
            // the opposite sign.
            s = Math.max(Short.MIN_VALUE, s);
            s = Math.min(Short.MAX_VALUE, s);

            sample[i] = (short) s;
        }

        return sample;
    }

    /**
     * 构造音频数据（立体声）
     * Construct audio tone
     *
     * @return arr_audio
     */
    private short[] generateStereo(int ear) {
        if (aborted) return null;

        // Frames are truncated before doubling, so the interleaved length stays even and every
        // left slot i has a right slot ii.
        final int numSamples_s = (int) (sampleRate * toSeconds(duration));
        final int numSamples = numSamples_s * 2;

        final int gwSamples_s = (int) (sampleRate * toSeconds(gradualWeak));
        final int gsSamples_s = (int) (sampleRate * toSeconds(gradualStrong));

        final int gwSamples = gwSamples_s * 2;
        final int gsSamples = gsSamples_s * 2;

        final short[] sample = new short[numSamples + gsSamples + gwSamples];

        final int samples_left = sample.length - gwSamples;
        final double gwSamplesDouble = (double) gwSamples;
        // N samples per period
        // [ sample_rate / _frequency ]
        final double samplesPerPeriod = sampleRate / (double) frequency;

        // Interleaved frames: i is the left slot, ii the right. The phase uses the frame index i /
        // 2 so the pitch matches mono output; fade lengths are doubled to keep the same ratios.
        for (int i = 0, ii = 1; ii < sample.length; i += 2, ii += 2) {
            if (aborted) break;

            double t = (2 * Math.PI) * ((i / 2 % samplesPerPeriod) / samplesPerPeriod);
            // Get the height of the sine value
            double s = sine(t);
            // Zoom sin formula by _gain
            s = s * gain;
            // 在开头的n毫秒渐强，使波形不突兀
            // Gradually grow the volume within the first n ms
            if (i < gsSamples)
                s = s * (i / (double) gsSamples);

            // 在结尾的n毫秒渐弱，使波形不突兀；注意偶尔末尾波峰波谷为0即可
            // At the end n milliseconds gradually weakened,
            // so that the waveform is not abrupt (gradual progress,
            // and ensure the peak & gully is not zero as possible)
            if (ii > samples_left) {
                double s2 = s * ((sample.length - i) / gwSamplesDouble);
                s2 = s2 - 0;
                if (!((s < 0 && s2 >= 0) || (s > 0 && s2 <= 0))) {// 符号未焕
                    s = s2;
                } else {// sign bit flipped
                    if (s2 > 0) {
                        s2 = s2 - 0;
                        s = s2 < 0 ? s2 : 0;
                    } else {
                        s2 = s2 - 0;
                        s = s2 > 0 ? s2 : 0;
                    }
                }
            }

            s = Math.max(Short.MIN_VALUE, s);
            s = Math.min(Short.MAX_VALUE, s);

            // 1: left, 2: right, 0: both
            if (ear == 1) {
                // With ear 1 or 2 the other slot keeps the array's initial 0. Any ear value other
                // than 0, 1 or 2 leaves the whole frame silent.
                sample[i] = (short) s;
            } else if (ear == 2) {
                sample[ii] = (short) s;
            } else if (ear == 0) {
                sample[i] = sample[ii] = (short) s;
            }

        }

        return sample;
    }

    /**
     * Put tone data
     *
     * @param tonePcmData     the pcm data of this tone, filled in place
     * @param inOutExtra_data its extra data, must include freq(type:int) and gain(type:double)
     * @return success
     */
    public static boolean putData(short[] tonePcmData, Bundle inOutExtra_data) {
        // Fills an existing buffer in place with a steady tone, with no fades. Its length must
        // equal sampleRate × channels × seconds exactly, e.g. 44100 × 2 × 1 = 88200 for one second
        // of stereo.
        if (tonePcmData == null) return false;
        if (inOutExtra_data == null) return false;

        // A missing "freq" reads as 0 and is rejected.
        int freq = inOutExtra_data.getInt("freq");
        if (freq < 1) return false;

        int sampleRate = inOutExtra_data.getInt("sampleRate", 44100);
        if (sampleRate < 1) return false;

        // Only type 0 (mono) or 1 (stereo) is accepted here, unlike build(), which treats any
        // non-zero type as stereo.
        int type = inOutExtra_data.getInt("type", 1);
        int numChannels = 0;
        if (type == 0) {
            numChannels = 1;
        } else if (type == 1) {
            numChannels = 2;
        }
        if (numChannels < 1) return false;

        int duration = inOutExtra_data.getInt("duration", 1000);
        double durationSec = (double) duration;
        durationSec = ToneBuilder.toSeconds((int) durationSec);
        // Durations below 1000 ms give under one second and are rejected.
        if (durationSec < 1d) return false;

        int numSamples = (int) (sampleRate * numChannels * durationSec);
        if (numSamples != tonePcmData.length) return false;

        int ear = inOutExtra_data.getInt("ear", 0x00);

        double samplesPerPeriod = sampleRate / (double) freq;
        double amp = SplUtil.calcAmp(inOutExtra_data.getDouble("gain"), 32767d, 100d);

        if (numChannels == 1) {
            for (int i = 0; i < numSamples; i++) {
                tonePcmData[i] = 0;

                double t = (2 * Math.PI) * ((i % samplesPerPeriod) / samplesPerPeriod);
                // Get the height of the sine value
                double s = ToneBuilder.sine(t) * amp;

                s = Math.max(Short.MIN_VALUE, s);
                s = Math.min(Short.MAX_VALUE, s);

                tonePcmData[i] = (short) s;
            }
        }

        if (numChannels == 2) {
            for (int i = 0, ii = 1; ii < numSamples; i += numChannels, ii += numChannels) {
                // The buffer is reused, so both slots are cleared first; otherwise the ear that is
                // not written would keep its old data.
                tonePcmData[i] = 0;
                tonePcmData[ii] = 0;
                double t = (2 * Math.PI) * ((i / numChannels % samplesPerPeriod) / samplesPerPeriod);
                double s = ToneBuilder.sine(t) * amp;

                s = Math.max(Short.MIN_VALUE, s);
                s = Math.min(Short.MAX_VALUE, s);

                // 1: left, 2: right, 0: both
                if (ear == 1)
                    tonePcmData[i] = (short) s;
                else if (ear == 2)
                    tonePcmData[ii] = (short) s;
                else if (ear == 0)
                    tonePcmData[i] = tonePcmData[ii] = (short) s;
            }
        }


        return true;
    }

    /**
     * 中止构造
     * Abort
     */
    public void abort() {
        aborted = true;
    }

    /**
     * 构造
     * 之前需要通过#set系列方法，设定波形参数
     * Build a tone
     */
    public short[] build() {
        // Cleared here, so an abort() issued before build() has no effect. An abort during
        // generation makes build() return null instead of a partly filled array.
        aborted = false;
        short[] arrSound = (type == 0) ?
                generateMono() :
                generateStereo(ear);
        if (aborted) return null;
        return arrSound;
    }

    @Override
    public void recycle() {

    }

    /**
     * 设置时长（ms）
     * Set duration of the tone
     */
    public ToneBuilder setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /**
     * 设置左右耳标记
     * set ear identifier
     */
    public ToneBuilder setEar(int ear) {
        this.ear = ear;
        return this;
    }

    /**
     * 设置频率
     * set tone frequency
     */
    public ToneBuilder setFreq(int freq) {
        this.frequency = freq;
        return this;
    }

    /**
     * 设置峰值声压
     * set MAX gain
     */
    public ToneBuilder setGain(double gain) {
        return setGain(gain, 32767d, 100d);
    }

    /**
     * Stores the amplitude returned by SplUtil.calcAmp, not the level passed in. The one-argument
     * form uses 32767 and 100.
     */
    public ToneBuilder setGain(double gain, double macSpl, double rootSpl) {
        double amp = SplUtil.calcAmp(gain, macSpl, rootSpl);
        this.gain = amp;
        return this;
    }

    /**
     * 设置渐强时长
     * set gradual strong duration
     */
    public ToneBuilder setGradualStrong(int duration) {
        // Negative durations become 0, which turns that fade off.
        this.gradualStrong = duration < 0 ? 0 : duration;
        return this;
    }

    /**
     * 设置渐弱时长
     * set gradual weak duration
     */
    public ToneBuilder setGradualWeak(int duration) {
        this.gradualWeak = duration < 0 ? 0 : duration;
        return this;
    }

    /**
     * Set sample rate
     */
    public ToneBuilder setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    /**
     * Set channel type
     * <p/>
     * 0: mono, other values: stereo
     */
    public ToneBuilder setType(int type) {
        // build() treats 0 as mono and every other value as stereo.
        this.type = type;
        return this;
    }
}
