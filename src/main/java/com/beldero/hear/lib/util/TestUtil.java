package com.beldero.hear.lib.util;

import android.os.Bundle;
import android.util.SparseArray;

import com.beldero.hear.lib.audio.Band;
import com.beldero.hear.lib.audio.IBand;
import com.beldero.hear.lib.convert.Converter;

import java.util.ArrayList;

/**
 * 听力测试工具: turns a measured audiogram into the hearing aid's settings.
 */
public final class TestUtil {

    /** Hearing level, in dB HL, that the top volume level serves by the half-gain rule. */
    private static final double MAX_LOSS = 90;

    private TestUtil() {
    }

    /**
     * Track volume (0..1) that plays a tone at gain dB, where full scale plays at maxGain dB with
     * the DAC at dacGain dB.
     */
    public static float getVolume(double gain, double dacGain, double maxGain) {
        double volume = Math.pow(10, (gain - maxGain - dacGain) / 20);
        return (float) Math.max(0, Math.min(1, volume));
    }

    /**
     * The audiogram's thresholds at the given frequencies: linear on a log frequency scale between
     * the measured points, the nearest measured point beyond them.
     *
     * @param data  measured points, bundles with "freq" (Hz) and "gain" (dB HL)
     * @param freqs frequencies wanted
     * @return threshold per wanted frequency; empty when nothing was measured
     */
    public static SparseArray<Double> translate(ArrayList<Bundle> data, int[] freqs) {
        SparseArray<Double> measured = new SparseArray<>();
        if (data != null) {
            for (Bundle b : data) {
                if (b != null && b.getInt("freq") > 0) measured.put(b.getInt("freq"), b.getDouble("gain"));
            }
        }
        SparseArray<Double> out = new SparseArray<>();
        int n = measured.size();
        if (n == 0 || freqs == null) return out;

        for (int freq : freqs) {
            int i = 0;
            while (i < n && measured.keyAt(i) < freq) i++;
            double gain;
            if (i == 0) {
                gain = measured.valueAt(0);
            } else if (i == n) {
                gain = measured.valueAt(n - 1);
            } else {
                double f0 = Math.log(measured.keyAt(i - 1)), f1 = Math.log(measured.keyAt(i));
                double g0 = measured.valueAt(i - 1), g1 = measured.valueAt(i);
                gain = g0 + (g1 - g0) * (Math.log(freq) - f0) / (f1 - f0);
            }
            out.put(freq, gain);
        }
        return out;
    }

    /**
     * Fits one ear by the half-gain rule: half the mean threshold sets the volume level, what
     * the level steps leave over goes to the pre-gain, and the frequency shape around the mean
     * goes to the fine EQ. At the "makeUp" frequencies the shape only adds gain, never cuts it.
     *
     * @param args "freq" (coarse EQ frequencies), "levelCount", "makeUp", "data" (the audiogram)
     * @param converter coarse to fine EQ converter
     * @return "level", "preGain" (dB) and "fine" (the fine EQ bands)
     */
    public static Bundle parse(Bundle args, Converter converter) {
        int[] freqs = args.getIntArray("freq");
        int[] makeUp = args.getIntArray("makeUp");
        int levelCount = Math.max(1, args.getInt("levelCount", 1));
        ArrayList<Bundle> data = args.getParcelableArrayList("data");

        SparseArray<Double> hearing = translate(data, freqs);
        double mean = 0;
        for (int i = 0; i < hearing.size(); i++) mean += hearing.valueAt(i) / 2;
        if (hearing.size() > 0) mean /= hearing.size();

        double step = levelCount > 1 ? MAX_LOSS / 2 / (levelCount - 1) : 0;
        int level = step > 0 ? (int) Math.round(mean / step) : 0;
        level = Math.max(0, Math.min(levelCount - 1, level));

        ArrayList<IBand> coarse = new ArrayList<>();
        for (int i = 0; i < hearing.size(); i++) {
            int freq = hearing.keyAt(i);
            double shape = hearing.valueAt(i) / 2 - mean;
            if (shape < 0 && contains(makeUp, freq)) shape = 0;
            coarse.add(Band.create().setNumber(i).setFreq(freq).setGain(shape));
        }

        Bundle result = new Bundle();
        result.putInt("level", level);
        result.putDouble("preGain", mean - level * step);
        result.putParcelableArrayList("fine", converter == null ? null : converter.coarseToFine(coarse));
        return result;
    }

    private static boolean contains(int[] list, int value) {
        if (list == null) return false;
        for (int item : list) {
            if (item == value) return true;
        }
        return false;
    }
}
