/*
 * Converts between three linked equalizer gain views: 32 setting bins spaced 250 Hz apart (0 to
 * 7750 Hz), a few coarse bands at chosen frequencies, and a 1000-point dB curve on a log frequency
 * axis from 100 Hz to 10 kHz. The constructor precomputes polynomial weights for each plot point,
 * then setCoarseFreqs builds the tables that tie each coarse band to a pair of setting bins and to
 * a range of bins it moves. The four adjust and set gain calls check the range [-16, 15], update
 * settingGains and recompute the real curve from it. Preview calls run the same steps on copies
 * and leave the committed arrays untouched.
 */
package com.beldero.hear.lib.convert.old.v3;

/**
 * 算法：
 * 所有的增益都按照 "setting"、"coarse"、"real" 的顺序由离散到连续增长。
 * "setting" 为直接输入值，32 档， [-16, 15]
 * "coarse"为按照音色选择值计算得到，M 档，[-16, 15]
 * "real"为浮点值，由各个绘图频点上的插值系数计算得到
 */

public class EQUtils {
    /**
     * Precomputes everything that depends only on the fixed grid: each plot point's frequency, bin
     * and four neighbour weights, then settingFreqs and the gain arrays, which must exist before
     * setCoarseFreqs reads settingFreqs and settingGains.
     */
    public EQUtils(double[] freqs) {
        // 多项式拟合系数
        fitCoeffA = new double[4][];
        fitCoeffB = new double[4][];
        for (int i = 0; i < 4; i++) {
            fitCoeffA[i] = new double[6];
            fitCoeffB[i] = new double[4];
        }

        // 插值系数关于 delta 的 5 次多项式系数
        fitCoeffA[0][0] = 0.00018714501111032593;
        fitCoeffA[0][1] = -0.0005877923123276149;
        fitCoeffA[0][2] = 0.0008503209557621309;
        fitCoeffA[0][3] = -0.0006633372385157355;
        fitCoeffA[0][4] = 0.0002655922880411215;
        fitCoeffA[0][5] = -4.258184579341078e-05;

        fitCoeffA[1][0] = -0.6978916149964113;
        fitCoeffA[1][1] = -0.002190776773843512;
        fitCoeffA[1][2] = 0.9611844616996561;
        fitCoeffA[1][3] = -0.4038786462629913;
        fitCoeffA[1][4] = 0.20394668075052652;
        fitCoeffA[1][5] = -0.2971365640267614;

        fitCoeffA[2][0] = 6.741921885233466e-06;
        fitCoeffA[2][1] = -7.280824507224282e-07;
        fitCoeffA[2][2] = -6.115181534634779e-06;
        fitCoeffA[2][3] = -3.859139006544741e-06;
        fitCoeffA[2][4] = 8.814880664825511e-06;
        fitCoeffA[2][5] = -3.1516778274258784e-06;

        fitCoeffA[3][0] = 0.00013261020599563577;
        fitCoeffA[3][1] = -0.00023672064867881365;
        fitCoeffA[3][2] = 0.00015107684823483945;
        fitCoeffA[3][3] = -3.6380976253056653e-05;
        fitCoeffA[3][4] = -3.277122084061511e-09;
        fitCoeffA[3][5] = 8.632859477524163e-07;

        // 增益映射关于 setting 增益的多项式系数
        fitCoeffB[0][0] = 2032.1001143111575;
        fitCoeffB[0][1] = 119.60062279464071;
        fitCoeffB[0][2] = 5.544083533764125;
        fitCoeffB[0][3] = 0.14888056163053298;

        fitCoeffB[1][0] = -0.10639189218870204;
        fitCoeffB[1][1] = -0.006203357408784974;
        fitCoeffB[1][2] = -0.0002902392513432874;
        fitCoeffB[1][3] = -7.99831002839076e-06;

        fitCoeffB[2][0] = 11157.853792369458;
        fitCoeffB[2][1] = 651.4719328344034;
        fitCoeffB[2][2] = 30.44041436010991;
        fitCoeffB[2][3] = 0.8357998358286163;

        fitCoeffB[3][0] = 1896.5676052639044;
        fitCoeffB[3][1] = 117.51380271155953;
        fitCoeffB[3][2] = 5.184531763567269;
        fitCoeffB[3][3] = 0.11915834617764241;

        realFreqs = new double[PLOT_POINT_NUM];
        pointBand = new int[PLOT_POINT_NUM];
        pointCoeffs = new double[PLOT_POINT_NUM][];
        for (int i = 0; i < PLOT_POINT_NUM; i++) {
            pointCoeffs[i] = new double[4];
        }

        // Log step between plot points is ln(10000/100)/999, so point i lies at 100·100^(i/999) Hz
        // and point 999 at 10000 Hz.
        double freqLog = Math.log(PLOT_FREQ_END);
        freqLog -= Math.log(PLOT_FREQ_START);
        freqLog /= (PLOT_POINT_NUM - 1);

        double[] deltas = new double[4];
        int band = 0;
        for (int i = 0; i < PLOT_POINT_NUM; ++i) {
            realFreqs[i] =
                    Math.exp(Math.log(PLOT_FREQ_START) + i * freqLog);
            // band only grows because realFreqs rises with i, so each search resumes from the
            // previous point's bin; each bin is 32000/128 = 250 Hz wide.
            while (realFreqs[i] < band * SAMPLE_RATE / BLOCK_SIZE
                    || realFreqs[i] >= (band + 1) * SAMPLE_RATE / BLOCK_SIZE) {
                band++;
            }
            deltas[1] = (realFreqs[i] - band * SAMPLE_RATE / BLOCK_SIZE) / (SAMPLE_RATE / BLOCK_SIZE);
            // Upper-half points are mirrored: the distance is measured from the next bin up and
            // pointBand is stored as -band-2, while lower-half points store band+1, offset for the
            // extra slot rg[0]; 100 Hz gives fraction 0.4 and pointBand 1, 200 Hz gives 0.8,
            // mirrored to 0.2, and pointBand -2.
            if (deltas[1] >= 0.5f) {
                deltas[1] = 1.0 - deltas[1];
                pointBand[i] = -band - 2;
            } else {
                pointBand[i] = band + 1;
            }
            // Distances to the four neighbour bins, ordered so slot 1 is always the nearest; for
            // 100 Hz they are 1.4, 0.4, 0.6, 1.6.
            deltas[0] = 1 + deltas[1];
            deltas[2] = 1 - deltas[1];
            deltas[3] = 2 - deltas[1];

            // Evaluates the degree-5 polynomial in fitCoeffA[j] at distance j to get that
            // neighbour's weight; these stay fixed and every computeRealGains call reuses them.
            for (int j = 0; j < 4; j++) {
                int k;
                double deltaTmp;

                pointCoeffs[i][j] = 0;
                deltaTmp = 1;
                for (k = 0; k < 6; k++) {
                    pointCoeffs[i][j] += fitCoeffA[j][k] * deltaTmp;
                    deltaTmp *= deltas[j];
                }
            }
        }

        settingFreqs = new double[SETTING_BAND_NUM];
        for (int i = 0; i < SETTING_BAND_NUM; i++) {
            // Setting bin i sits at i·250 Hz, so bin 0 is 0 Hz and bin 31 is 7750 Hz.
            settingFreqs[i] = i / (double) BLOCK_SIZE * SAMPLE_RATE;
        }
        roundedSettingGains = new int[SETTING_BAND_NUM];
        roundedPreviewGains = new int[SETTING_BAND_NUM];
        settingGains = new double[SETTING_BAND_NUM];
        previewSettingGainValues = new double[SETTING_BAND_NUM];

        // Runs last because it reads settingFreqs and the zeroed settingGains; null selects the
        // default coarse frequencies.
        setCoarseFreqs(freqs);
    }

    /**
     * 当coarseGains变化时，转换到settingGains。
     * @param cgains   最大值为15，最小值为-16
     * @return settingGains
     */
    private double[] toSettingGains(double[] cgains) {
        // Rebuilds from all zeros, applying bands in ascending order; since applyCoarseGain adds
        // to its input, a bin inside two overlapping ranges receives both bands' weighted offsets.
        double[] sgains = new double[SETTING_BAND_NUM];
        for (int i = 0; i < SETTING_BAND_NUM; i++) {
            sgains[i] = 0;
        }

        for (int i = 0; i < bandCount; i++) {
            sgains = applyCoarseGain(sgains, i, cgains[i]);
        }

        return sgains;
    }

    /**
     * 调节coarseGain 得到 settingGains.
     *
     * @param gainsIn     输入setting增益数组
     * @param band       粗增益段索引
     * @param target     最大值为15，最小值为-16
     * @return gainsOut    输出setting增益数组
     */
    private double[] applyCoarseGain(double[] gainsIn, int band, double target) {
        if (target > 15 || target < -16) {
            throw new IllegalArgumentException("target coarse gain is out of range");
        }

        double[] gainsOut = new double[SETTING_BAND_NUM];
        int step1 = 1;

        double[] _coarseGain = coarseGainsFromSettings(gainsIn);
        // Both sides are rounded, so a band already within the same integer as target is left
        // alone; 4.7 and 5.2 both round to 5.
        int rOld = (int) Math.round(_coarseGain[band]);
        int tgt = (int) Math.round(target);
        if (rOld == tgt) {
            for (int j = 0; j < SETTING_BAND_NUM; ++j) {
                gainsOut[j] = gainsIn[j];
            }
        } else {
            // The offset is spread by logInterpWeights and clamped to [-16, 15]; with defaults and
            // zero gains, band 1 to 5 gives bins 2 to 6 offsets 3.155, 5, 5, 3.006, 1.377, and the
            // coarse gain reads 5 on the first check.
            double total_dif = target - _coarseGain[band];
            for (int i = 0; i < bandRange[band][0]; ++i) {
                gainsOut[i] = gainsIn[i];
            }
            for (int i = bandRange[band][0]; i <= bandRange[band][1]; ++i) {
                gainsOut[i] = gainsIn[i] + logInterpWeights[band][i - bandRange[band][0]] * total_dif;
                gainsOut[i] = gainsOut[i] > 15 ? 15 : (gainsOut[i] < -16 ? -16 : gainsOut[i]);
            }
            for (int i = bandRange[band][1] + 1; i < SETTING_BAND_NUM; ++i) {
                gainsOut[i] = gainsIn[i];
            }

            // 累加剩余误差并重新计算，直到该段粗增益取整后等于目标值
            for (_coarseGain = coarseGainsFromSettings(gainsOut);
                    (int) Math.round(_coarseGain[band]) != tgt;
                    _coarseGain = coarseGainsFromSettings(gainsOut)) {
                // A shortfall arises when clamping or rounding leaves the band off target; each
                // pass adds it to total_dif and rebuilds from gainsIn rather than from the
                // previous pass.
                total_dif += (target - _coarseGain[band]) * step1;
                for (int i = bandRange[band][0]; i <= bandRange[band][1]; ++i) {
                    gainsOut[i] = gainsIn[i] + logInterpWeights[band][i - bandRange[band][0]] * total_dif;
                    gainsOut[i] = gainsOut[i] > 15 ? 15 : (gainsOut[i] < -16 ? -16 : gainsOut[i]);
                }
            }
        }

        return gainsOut;
    }

    // 由相邻2个setting频点的增益插值得到band的增益
    private double[] coarseGainsFromSettings(double[] sgains) {
        double[] cgains = new double[bandCount];
        for (int i = 0; i < bandCount; i++) {
            // The two weights sum to 1; for the default 1000 Hz band the pair is bins 3 and 4 with
            // weights 0 and 1, so it equals bin 4's gain.
            cgains[i] = sgains[coarseIndexPairs[i][0]] * coarseInterpWeights[i][0]
                    + sgains[coarseIndexPairs[i][1]] * coarseInterpWeights[i][1];
        }

        return cgains;
    }

    /**
     * Computes the dB curve at each plot point from the setting gains; the padded copy rg lets
     * every point read four neighbouring bins by index.
     */
    private double[] computeRealGains(double[] sgains) {
        int i;
        double[] delta_gains = new double[PLOT_POINT_NUM];

        // The extra slot before bin 0 holds bin 1's gain, mirroring the curve about 0 Hz so the
        // lowest points still have a neighbour below.
        // Slots above bin 31 stay zero, so plot points past 7750 Hz read zero gain there.
        int maxBand = 0;
        // Sizing from the largest |pointBand| keeps index maxBand+2, the farthest neighbour read,
        // in bounds for points near 10 kHz.
        for (i = 0; i < PLOT_POINT_NUM; i++) {
            maxBand = Math.max(maxBand, Math.abs(pointBand[i]));
        }
        double[] rg = new double[Math.max(SETTING_BAND_NUM + 2, maxBand + 3)];
        rg[0] = sgains[1];
        for (i = 0; i < SETTING_BAND_NUM; i++) {
            rg[i + 1] = sgains[i];
        }
        rg[SETTING_BAND_NUM + 1] = 0;

        double[] delta_g = new double[4];
        for (i = 0; i < PLOT_POINT_NUM; i++) {
            // A negative pointBand marks a mirrored point, so neighbours are read downward to line
            // up with the distance order in pointCoeffs.
            if (pointBand[i] >= 0) {
                delta_g[0] = rg[pointBand[i] - 1];
                delta_g[1] = rg[pointBand[i]];
                delta_g[2] = rg[pointBand[i] + 1];
                delta_g[3] = rg[pointBand[i] + 2];
            } else {
                delta_g[0] = rg[-pointBand[i] + 1];
                delta_g[1] = rg[-pointBand[i]];
                delta_g[2] = rg[-pointBand[i] - 1];
                delta_g[3] = rg[-pointBand[i] - 2];
            }

            delta_gains[i] = 0;
            // Each neighbour gain g goes through b0·g + b1·g² + b2·g³ + b3·g⁴ from fitCoeffB[j],
            // so a zero gain adds nothing, and is then weighted by that neighbour's coefficient.
            for (int j = 0; j < 4; j++) {
                double delta_tmp2 = delta_g[j];
                double utils = 0;
                for (int k = 0; k < 4; k++) {
                    utils += fitCoeffB[j][k] * delta_tmp2;
                    delta_tmp2 *= delta_g[j];
                }

                delta_gains[i] += pointCoeffs[i][j] * utils;
            }

            // With all setting gains zero the sum is 0 and every point reads 20·log10(1) = 0 dB.
            delta_gains[i] = Math.log10(1 + delta_gains[i]) * 20;
        }

        return delta_gains;
    }

    public static void main(String[] args) {
    }

    /**
     * 调节特定段的粗增益，得到最终的实时增益曲线。
     *
     * @param index 粗增益段索引
     * @param gain  最大值为15，最小值为-16
     * @return 增益超出范围时为 false
     */
    public boolean adjustCoarseGain(int index, double gain) {
        if (gain < -16. || gain > 15.) {
            return false;
        }

        // This store is replaced two lines below by values re-derived from the new settings, so
        // coarseGains[index] ends rounding to the same integer as gain; index is unchecked and an
        // out-of-range one throws here.
        coarseGains[index] = gain;
        settingGains = applyCoarseGain(settingGains, index, gain);
        coarseGains = coarseGainsFromSettings(settingGains);
        realGains = computeRealGains(settingGains);

        return true;
    }

    /**
     * 调节特定段的setting增益，得到最终的实时增益曲线。
     * 
     * @param index setting频点索引
     * @param gain  最大值为15，最小值为-16
     */
    public boolean adjustSettingGain(int index, int gain) {
        if (gain < -16 || gain > 15) {
            return false;
        }

        // Only this bin changes; nothing spreads to neighbours, and coarse bands whose pair
        // includes this bin follow through interpolation.
        settingGains[index] = gain;
        coarseGains = coarseGainsFromSettings(settingGains);
        realGains = computeRealGains(settingGains);

        return true;
    }

    public final double[] getCoarseFreqs() {
        return coarseFreqs;
    }

    /**
     * Returns the live field, not a copy; most set and adjust calls replace it with a new array,
     * but setCoarseGains writes into it in place.
     */
    public final double[] getCoarseGains() {
        return coarseGains;
    }

    public double[] getPreviewCoarseGains() {
        return previewCoarseGainValues;
    }

    /**
     * Null until the first previewCoarseGains or previewSettingGains call.
     */
    public double[] getPreviewRealGains() {
        return previewRealGains;
    }

    public int[] getPreviewSettingGains() {
        // Rounds into one reused buffer, so each call returns the same int[] and overwrites what
        // an earlier caller received.
        for (int i = 0; i < SETTING_BAND_NUM; i++) {
            roundedPreviewGains[i] = (int) Math.round(previewSettingGainValues[i]);
        }

        return roundedPreviewGains;
    }

    public final double[] getRealFreqs() {
        return realFreqs;
    }

    /**
     * Null until the first adjust or set gain call; the constructor does not compute the curve.
     */
    public final double[] getRealGains() {
        return realGains;
    }

    public final double[] getSettingFreqs() {
        return settingFreqs;
    }

    public final int[] getSettingGains() {
        // Same reused-buffer rule; stored values can be fractional after coarse edits, so 3.155
        // reads as 3.
        for (int i = 0; i < SETTING_BAND_NUM; i++) {
            roundedSettingGains[i] = (int) Math.round(settingGains[i]);
        }

        return roundedSettingGains;
    }

    /**
     * 试听 粗增益值
     * @param index 索引号
     * @param gain 粗增益值
     */
    public boolean previewCoarseGains(int index, double gain){
        if (gain < -16 || gain > 15) {
            return false;
        }
        // Copying the committed state first means previews never build on each other; this coarse
        // copy is replaced at the end by values re-derived from the preview settings.
        for (int i = 0; i < bandCount; i++) {
            previewCoarseGainValues[i] = coarseGains[i];
        }
        previewCoarseGainValues[index] = gain;

        for (int i = 0; i < SETTING_BAND_NUM; i++) {
            previewSettingGainValues[i] = settingGains[i];
        }

        previewSettingGainValues = applyCoarseGain(previewSettingGainValues, index, gain);
        previewCoarseGainValues = coarseGainsFromSettings(previewSettingGainValues);
        previewRealGains = computeRealGains(previewSettingGainValues);

        return true;
    }

    /**
     * 试听增益值
     * @param index 索引号
     * @param gain 增益值
     */
    public boolean previewSettingGains(int index, int gain){
        if (gain < -16 || gain > 15){
            return false;
        }
        // Starts from the committed settings, so only the latest preview edit is reflected.
        for (int i = 0; i < SETTING_BAND_NUM; i++) {
            previewSettingGainValues[i] = settingGains[i];
        }
        previewSettingGainValues[index] = gain;
        previewCoarseGainValues = coarseGainsFromSettings(previewSettingGainValues);
        previewRealGains = computeRealGains(previewSettingGainValues);
        return true;

    }
    /**
     * 设置coarse 频率
     * @param freqs　频率
     */
    public boolean setCoarseFreqs(double[] freqs) {
        //判断相邻频率是否落在同一频块
        if (freqs != null) {
            // Blocks are 250 Hz wide and truncated, so 1000 and 1200 Hz both give block 4; only
            // consecutive entries are compared, and rejection returns before any field changes.
            int block = (int)( freqs[0] * BLOCK_SIZE / SAMPLE_RATE);
            for (int i = 1; i < freqs.length; i++) {
                int block2 = (int)(freqs[i] * BLOCK_SIZE / SAMPLE_RATE);
                if(block2==block){
                    return false;
                }else {
                    block=block2;
                }
            }
        }

        double[] defaultFreqs = new double[] {250., 1000., 2000., 4000., 6000.};

        if (null == freqs) {
            bandCount = defaultFreqs.length;
            coarseFreqs = new double[bandCount];
            for (int i = 0; i < bandCount; i++) {
                coarseFreqs[i] = defaultFreqs[i];
            }
        } else {
            bandCount = freqs.length;
            coarseFreqs = new double[bandCount];
            for (int i = 0; i < bandCount; i++) {
                coarseFreqs[i] = freqs[i];
            }
        }

        coarseIndexPairs = new int[bandCount][];
        coarseInterpWeights = new double[bandCount][];

        // Matches each coarse frequency in order to the first interval [f(i-1), f(i)] containing
        // it, so frequencies must ascend; one on a bin matches the interval ending there, giving
        // 1000 Hz the pair (3, 4).
        for (int i = 0, j = 0; i < SETTING_BAND_NUM; i++) {
            double setting0 = (i > 0) ? settingFreqs[i - 1] : 0.;
            if (!(coarseFreqs[j] >= setting0 && coarseFreqs[j] <= settingFreqs[i])) {
                continue;
            }

            coarseIndexPairs[j] = new int[2];
            coarseIndexPairs[j][0] = i - 1;
            coarseIndexPairs[j][1] = i;

            coarseInterpWeights[j] = new double[2];
            // For 1000 Hz these are (1000−1000)/250 = 0 and (1000−750)/250 = 1.
            coarseInterpWeights[j][0] = (settingFreqs[i] - coarseFreqs[j]) / (settingFreqs[i] - setting0);
            coarseInterpWeights[j][1] = (coarseFreqs[j] - setting0) / (settingFreqs[i] - setting0);

            j++;
            if (j >= bandCount) {
                break;
            }
        }

        bandRange = new int[bandCount][];
        logInterpWeights = new double[bandCount][];
        for (int i = 0; i < bandCount; i++) {
            int leftLen, rightLen;

            bandRange[i] = new int[2];
            // Ranges run from just above the previous band's upper pair bin to just below the next
            // band's lower pair bin, widened to include the own pair; defaults give [0,2], [2,6],
            // [5,14], [9,22], [17,31], so neighbours overlap.
            if (0 == i) {
                bandRange[i][0] = 0;
            } else {
                bandRange[i][0] = coarseIndexPairs[i - 1][1] + 1;
                if (bandRange[i][0] > coarseIndexPairs[i][0]) {
                    bandRange[i][0] = coarseIndexPairs[i][0];
                }
            }
            if (bandCount - 1 == i) {
                bandRange[i][1] = SETTING_BAND_NUM - 1;
            } else {
                bandRange[i][1] = coarseIndexPairs[i + 1][0] - 1;
                if (bandRange[i][1] < coarseIndexPairs[i][1]) {
                    bandRange[i][1] = coarseIndexPairs[i][1];
                }
            }

            logInterpWeights[i] = new double[bandRange[i][1] - bandRange[i][0] + 1];
            leftLen = coarseIndexPairs[i][0] - bandRange[i][0] + 1;
            if (0 == i) {
                for (int j = 0; j < leftLen; j++) {
                    logInterpWeights[i][j] = 1;
                }
            } else {
                // Left weights rise with log frequency toward 1 at this band's lower pair bin;
                // default band 1 gives bin 2 (500 Hz) ln(500/250)/ln(750/250) ≈ 0.631.
                double left_log = Math.log(settingFreqs[coarseIndexPairs[i - 1][1]]);
                double left_span = Math.log(settingFreqs[coarseIndexPairs[i][0]]) - left_log;
                for (int j = 0; j < leftLen; j++) {
                    logInterpWeights[i][j] = (Math.log(settingFreqs[bandRange[i][0] + j]) - left_log) / left_span;
                    // When this band's lower pair bin is the previous band's upper one, the span
                    // is zero and 0/0 gives NaN, replaced by 1.
                    if (Double.isNaN(logInterpWeights[i][j])) {
                        logInterpWeights[i][j] = 1;
                    }
                }
            }

            rightLen = bandRange[i][1] - coarseIndexPairs[i][1] + 1;
            if (bandCount - 1 == i) {
                for (int j = 0; j < rightLen; j++) {
                    logInterpWeights[i][leftLen + j] = 1;
                }
            } else {
                // Right weights fall from 1 at this band's upper pair bin toward the next band;
                // default band 1 gives bins 4, 5, 6 weights 1, 0.601, 0.275.
                double right_log = Math.log(settingFreqs[coarseIndexPairs[i + 1][0]]);
                double right_span = Math.log(settingFreqs[coarseIndexPairs[i][1]]) - right_log;
                for (int j = 0; j < rightLen; j++) {
                    logInterpWeights[i][leftLen + j] = (Math.log(settingFreqs[bandRange[i][0] + leftLen + j]) - right_log) / right_span;
                    if (Double.isNaN(logInterpWeights[i][leftLen + j])) {
                        logInterpWeights[i][leftLen + j] = 1;
                    }
                }
            }
        }
        // Coarse gains are re-read from unchanged settings at the new frequencies; settingGains
        // and realGains are not touched here.
        coarseGains = coarseGainsFromSettings(settingGains);
        previewCoarseGainValues = coarseGainsFromSettings(previewSettingGainValues);

        return true;
    }

    /**
     * 设置coarse 增益值
     * @param gains 增益值
     * @return 有增益超出范围时为 false
     */
    public boolean setCoarseGains(double[] gains) {
        // All entries are checked before any is stored, so a rejected array changes nothing.
        for (int i = 0; i < bandCount; i++) {
            if (gains[i] < -16 || gains[i] > 15){
                return false;
            }
        }
        for (int i = 0; i < bandCount; i++) {
            coarseGains[i] = gains[i];
        }

        // Settings are rebuilt from zero, discarding earlier per-bin edits; coarseGains keeps the
        // given values rather than re-derived ones.
        settingGains = toSettingGains(coarseGains);
        realGains = computeRealGains(settingGains);

        return true;
    }

    /**
     * 设置settingGain值
     * @param gains 32个setting频点的增益值
     * @return 有增益超出范围时为 false
     */
    public boolean setSettingGains(int[] gains){
        // Reads 32 entries; all are checked before any is stored.
        for (int i = 0; i < SETTING_BAND_NUM; i++) {
            if (gains[i] < -16 || gains[i] > 15){
                return false;
            }
        }

        for (int i = 0; i < SETTING_BAND_NUM; i++) {
            settingGains[i] = gains[i];
        }

        coarseGains = coarseGainsFromSettings(settingGains);
        realGains = computeRealGains(settingGains);

        return true;
    }

    public static final int SETTING_BAND_NUM = 32; // setting 频点个数

    public static final float SAMPLE_RATE = 32000.f;

    public static final int BLOCK_SIZE = 128;

    public static final int PLOT_POINT_NUM = 1000;  // 绘图点数

    public static final float PLOT_FREQ_START = 100.f;

    public static final float PLOT_FREQ_END = 10000.f;

    /**
     * Row j serves neighbour slot j: degree-5 weights in distance here, and gain polynomials
     * without a constant term in fitCoeffB.
     */
    private double[][] fitCoeffA = null;

    private double[][] fitCoeffB = null ;

    private int[][] coarseIndexPairs;   // settingFreqs数组中相邻两个频点，使coarseFreqs[i] 位于它们之间

    /**
     * Per coarse band, the weights for its two coarseIndexPairs bins, summing to 1.
     */
    private double[][] coarseInterpWeights;

    private int bandCount;      // 波段数

    /**
     * Inclusive first and last setting-bin indices each band moves.
     */
    private int[][] bandRange;  // 频段内频点范围

    private double[][] logInterpWeights;    // 各频点之间的对数插值权重，用于coarseGains --> settingGains

    private double[] realFreqs;

    /**
     * Per plot point: band+1 for lower-half points, -band-2 for mirrored upper-half ones.
     */
    private int[] pointBand;
	
    /**
     * Four neighbour weights per plot point, fixed after construction.
     */
    private double[][] pointCoeffs;

	// 32个setting频点上的增益
    private double[] settingGains;

    private int[] roundedSettingGains;

    private double[] settingFreqs;

    private double[] coarseFreqs;

    private double[] coarseGains;

    private double[] realGains;

    // 预览时，设频点的粗增益
    private double[] previewCoarseGainValues;

    // 预览实时增益
    private double[] previewRealGains;

    // 预览32个频点增益
    private double[] previewSettingGainValues;

    private int[] roundedPreviewGains;

}
