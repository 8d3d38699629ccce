package com.beldero.hear.lib.util;

/**
 * 声压工具类
 */

public final class SplUtil {

    /**
     * 构造
     */
    private SplUtil() {
    }

    /**
     * 分贝缩放
     *
     * @param ref      参考 (声压)
     * @param baseFs   基准声压级 (dB)
     * @return 声压
     */
    private static double scaleByDecibels(double ref, double baseFs) {
        // Equals ref / 10^(baseFs/20); ref 1 with baseFs 20 gives 0.1. ref must be positive.
        return Math.pow(10, Math.log10(ref) - (baseFs / 20));
    }

    /**
     * 计算幅值
     * @param decibel 分贝
     * @param ref     参考 (声压)
     * @param baseFs  基准声压级 (dB)
     * @return 幅值
     */
    public static double calcAmp(double decibel, double ref, double baseFs) {
        // Inverse of calcDecibel: with ref 1 and baseFs 20, 20 dB gives amplitude 1.0.
        return Math.pow(10, decibel / 20 + Math.log10(scaleByDecibels(ref, baseFs)));
    }

    /**
     * 计算分贝
     * @param amp    幅值
     * @param ref    参考 (声压)
     * @param baseFs 基准声压级 (dB)
     * @return 分贝
     */
    public static double calcDecibel(double amp, double ref, double baseFs) {
        return 20 * Math.log10(amp / scaleByDecibels(ref, baseFs));
    }
}
