/*
 * Wraps an EQ conversion helper built from a list of coarse band frequencies and a sample rate,
 * and translates between lists of IBand objects and the plain gain arrays that helper works with.
 * Coarse data has one entry per configured frequency, while fine data has 32 entries. Every gain
 * read from a band is first clamped to [-16, 15] dB, and a null band counts as 0 dB. Once
 * recycle() has run, the conversion methods return null or do nothing.
 */
package com.beldero.hear.lib.convert;

import android.os.Bundle;

import com.beldero.hear.lib.audio.Band;
import com.beldero.hear.lib.audio.IBand;
import com.beldero.hear.lib.convert.v31.EQUtils;
import com.beldero.hear.lib.plan.IRecycle;
import com.beldero.hear.lib.util.AidUtil;

import java.util.ArrayList;

/**
 * EQ调整工具类
 * <p>
 * 本类中的频率、增益需服从以下规定：
 * <ul>
 * <li>频率单位：Hz
 * <li>增益单位：dB
 * </ul>
 *
 */
public final class Converter implements IRecycle {

    /**
     * Set once by recycle(), and checked first by each conversion method.
     */
    private boolean recycled;

    private EQUtils eq;

    /**
     * Coarse band frequencies in Hz. Their count fixes how many bands fineToCoarse returns.
     */
    private int[] freqs;

    private int sampleRate;

    /**
     * 构造方法
     */
    public Converter(Bundle args) {
        // A missing "freq" entry falls back to the five default frequencies below.
        freqs = args.getIntArray("freq");
        if (freqs == null) {
            freqs = new int[]{250, 1000, 2000, 4000, 6000};
        }
        // Falls back to 44100 when the key is absent.
        sampleRate = args.getInt("sampleRate", 44100);
        // The helper takes frequencies as doubles, so the ints are copied over one by one.
        double[] f = new double[freqs.length];
        for (int i = 0; i < freqs.length; i++) {
            f[i] = freqs[i];
        }
        eq = new EQUtils(f);
        // The block size is fixed at 128 for every Converter.
        eq.setSampleRateAndBlockSize(sampleRate, 128);
    }

    /**
     * 将一个频点单独调整至目标增益
     *
     * @param bands 各频点调整信息（请按升序排列）
     * @param band  要调整的频点
     */
    public void adjust(ArrayList<IBand> bands, IBand band) {
        if (recycled) {
            return;
        }
        if (bands == null || bands.isEmpty() || band == null) {
            return;
        }
        // Fewer than 32 entries leaves every band untouched. Only the first 32 are read, and any
        // extra entries are ignored.
        if (bands.size() < 32) {
            return;
        }
        double[] g = new double[32];
        for (int i = 0; i < g.length; i++) {
            g[i] = clampGain(bands.get(i));
        }
        try {
            // The index comes from band.getNumber(). If the helper throws
            // IllegalArgumentException, g keeps the clamped input gains, so the loop below writes
            // those clamped values back into the bands.
            g = eq.adjustCoarseGain(g, band.getNumber(), clampGain(band));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (g == null || g.length < 32) {
            return;
        }
        for (int i = 0; i < 32; i++) {
            IBand b = bands.get(i);
            // Null entries keep no gain, but they were read as 0 dB above.
            if (b == null) {
                continue;
            }
            b.setGain(g[i]);
        }
    }

    /**
     * 将粗调数据转换为细调数据
     *
     * @param src 各频点粗调数据
     * @return 各频率点细调数据
     */
    public ArrayList<IBand> coarseToFine(ArrayList<IBand> src) {
        if (recycled) {
            return null;
        }
        if (src == null || src.isEmpty()) {
            return null;
        }
        // One coarse gain is collected per input band, whatever the list length.
        double[] g = new double[src.size()];
        int i = 0;
        for (IBand band : src) {
            g[i++] = clampGain(band);
        }
        double[] fine = eq.coarseGains2SettingGains(g);
        // A result shorter than 32 gains yields null rather than a partial list.
        if (fine == null || fine.length < 32) {
            return null;
        }
        final int sample_rate = sampleRate;
        ArrayList<IBand> bands = new ArrayList<>();
        for (i = 0; i < 32; i++) {
            // Each band's frequency is computed by AidUtil.parseBandFreq from its index i and the
            // sample rate.
            bands.add(Band.create()
                    .setGain(fine[i])
                    .setFreq(AidUtil.parseBandFreq(i, sample_rate)));
        }
        return bands;
    }

    /**
     * 将细调数据转换为真实增益
     *
     * @param src 各频率点的细调数据
     * @return 对应不同频率点的真实增益
     */
    public double[] fineGainsToRealGains(ArrayList<IBand> src) {
        if (recycled) {
            return null;
        }
        // Lists longer than 32 are accepted, and only their first 32 entries are used.
        if (src == null || src.isEmpty() || src.size() < 32) {
            return null;
        }
        double[] fine = new double[32];
        for (int i = 0; i < fine.length; i++) {
            fine[i] = clampGain(src.get(i));
        }
        return eq.settingGains2RealGains(fine);
    }

    /**
     * 将细调数据转换为粗调数据
     *
     * @param src 各频率点的细调数据
     * @return 各频率点粗调数据
     */
    public ArrayList<IBand> fineToCoarse(ArrayList<IBand> src) {
        if (recycled) {
            return null;
        }
        if (src == null || src.isEmpty()) {
            return null;
        }
        final int size = src.size();
        // Unlike fineGainsToRealGains, this needs exactly 32 entries.
        if (size != 32) {
            return null;
        }
        double[] f = new double[size];
        for (int i = 0; i < f.length; i++) {
            f[i] = clampGain(src.get(i));
        }
        double[] coarse = eq.settingGains2CoarseGains(f);
        // The result must pair one-to-one with freqs, otherwise the frequency and gain loop below
        // could not match them.
        if (coarse == null || coarse.length != freqs.length) {
            return null;
        }
        ArrayList<IBand> bands = new ArrayList<>();
        for (int i = 0; i < freqs.length; i++) {
            bands.add(Band.create()
                    .setFreq(freqs[i])
                    .setGain(coarse[i]));
        }
        return bands;
    }

    /**
     * 获取真实频率数组
     *
     * @return 实际频率点
     */
    public double[] getRealFreq() {
        return eq.getRealFreqs();
    }

    /**
     * 获取目标采样率
     *
     * @return 目标采样率
     */
    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Converter类的增益范围为[-16dB, 15dB]，超出这个范围的增益将被截断。
     */
    private double clampGain(IBand band) {
        // For example, 20 dB becomes 15, -20 dB becomes -16, and 3.5 dB stays 3.5.
        return band == null ? 0 : Math.max(-16.0, Math.min(15.0, band.getGain()));
    }

    @Override
    public void recycle() {
        if (recycled) {
            return;
        }
        // The flag is set before the fields are cleared, so a second call returns at the check
        // above.
        recycled = true;
        freqs = null;
        eq = null;
    }

}
