package com.beldero.hear.lib.convert.old.v2;

/**
 * Utilities for converting EQ gains. <br>
 * <ul>
 *     <li>
 *         Plotting: given a set of 32 setting gains, compute a dense array of frequencies
 *         and the corresponding gains based on a model of the frequency response.
 *     </li>
 *     <li>
 *         Nearest neighbor adjustment: if a given band's gain is adjusted, then the gains of
 *         the nearest setting bands also need to be shifted somewhat.  This code determines
 *         the new gain settings of all bands, including side-effect bands.
 *     </li>
 * </ul>
 *
 */
public class EQUtils {

    // number of setting bands
    public static final int SETTING_BAND_NUM = 32;

    //returned plot frequency range and size.
    public static final float PLOT_FREQ_START = 100.0f;
    /**
     * setSampleRateAndBlockSize fills realFreqs with PLOT_POINT_NUM points from PLOT_FREQ_START to
     * PLOT_FREQ_END on a log scale.
     */
    public static final float PLOT_FREQ_END = 10000.0f;
    public static final int PLOT_POINT_NUM = 1000;

    // fit coefficients mapping knot positions to spline coefficients
    // (4 rows, each stores 6 polynomial coeffs for one of 4 interpolation knots).
    private double[][] fitCoeffs = null;

    // polynomial coefficients mapping knot gains to real gain.
    // Each row contains 4 coefficients for a cubic in the gain
    private double[][] realCoeffs = null;

    private int userBandCount;
    private double[] userFreqs;
    // index of the setting band each plot point is interpolated from (negative: mirrored knots)
    private int[] plotBandIndex;

    /**
     * For each plot point, the fit polynomials evaluated at its four knot distances;
     * settingGains2RealGains uses them as weights.
     */
    private double[][] plotCoeffs;

    // frequencies of the 32 setting bands
    private double[] bandFreqs;

    // which bands each user band gets split into.
    private int[][] bandBrackets;// each row contains 2 integers
    // weighting coefficients when combining band gains for each user-specified band
    // (linear interpolation between the 2 bracketing bands).
    private double[][] bandWeights;// each row contains 2 doubles

    // which setting bands each user band applies to.
    private int[][] bandRanges;
    // weighting coefficients (one per setting band) for each user band when adjusting interpolated gains
    private double[][] interpCoeffs;// each row contains bandRanges[i][1] - bandRanges[i][0] + 1 coeffs for user band i

    // Locally set sample rate and block size.
    private double sampleRate = 44100;
    /**
     * Setting bands are sampleRate / blockSize apart: 44100 / 128 = 344.53 Hz by default.
     */
    private int blockSize = 128;

    // Outputted frequencies of the plotted gains, computed at the sample rate/block size. Set in setSampleRateAndBlockSize().
    private double[] realFreqs;

    /**
     * <p>
     * Initialize coefficients and prepare to start producing plots/mappings. <br>
     * If the <code>user_band_freqs</code> argument is null, the
     * default bands will be used (i.e., {250, 1000, 2000, 4000, 6000}). <br>
     * These are used directly in Hz.
     * </p>
     *
     * @param user_band_freqs the user's band frequencies.
     */
    public EQUtils(double[] user_band_freqs) {
        //init fit coeffs
        fitCoeffs = new double[4][];
        realCoeffs = new double[4][];

        for (int i = 0; i < 4; i++) {
            fitCoeffs[i] = new double[6];
            realCoeffs[i] = new double[4];
        }

        // Row j holds the ascending-power coefficients of a degree-5 polynomial in the distance,
        // in bins, from a plot point to knot j.
        fitCoeffs[0][0] = 0.00018714501111032593;
        fitCoeffs[0][1] = -0.0005877923123276149;
        fitCoeffs[0][2] = 0.0008503209557621309;
        fitCoeffs[0][3] = -0.0006633372385157355;
        fitCoeffs[0][4] = 0.0002655922880411215;
        fitCoeffs[0][5] = -4.258184579341078e-05;
        fitCoeffs[1][0] = -0.6978916149964113;
        fitCoeffs[1][1] = -0.002190776773843512;
        fitCoeffs[1][2] = 0.9611844616996561;
        fitCoeffs[1][3] = -0.4038786462629913;
        fitCoeffs[1][4] = 0.20394668075052652;
        fitCoeffs[1][5] = -0.2971365640267614;
        fitCoeffs[2][0] = 6.741921885233466e-06;
        fitCoeffs[2][1] = -7.280824507224282e-07;
        fitCoeffs[2][2] = -6.115181534634779e-06;
        fitCoeffs[2][3] = -3.859139006544741e-06;
        fitCoeffs[2][4] = 8.814880664825511e-06;
        fitCoeffs[2][5] = -3.1516778274258784e-06;
        fitCoeffs[3][0] = 0.00013261020599563577;
        fitCoeffs[3][1] = -0.00023672064867881365;
        fitCoeffs[3][2] = 0.00015107684823483945;
        fitCoeffs[3][3] = -3.6380976253056653e-05;
        fitCoeffs[3][4] = -3.277122084061511e-09;
        fitCoeffs[3][5] = 8.632859477524163e-07;

        // Row j multiplies gain^(k+1) for k = 0..3, so there is no constant term and a zero gain
        // contributes nothing.
        realCoeffs[0][0] = 2032.1001143111575;
        realCoeffs[0][1] = 119.60062279464071;
        realCoeffs[0][2] = 5.544083533764125;
        realCoeffs[0][3] = 0.14888056163053298;
        realCoeffs[1][0] = -0.10639189218870204;
        realCoeffs[1][1] = -0.006203357408784974;
        realCoeffs[1][2] = -0.0002902392513432874;
        realCoeffs[1][3] = -7.99831002839076e-06;
        realCoeffs[2][0] = 11157.853792369458;
        realCoeffs[2][1] = 651.4719328344034;
        realCoeffs[2][2] = 30.44041436010991;
        realCoeffs[2][3] = 0.8357998358286163;
        realCoeffs[3][0] = 1896.5676052639044;
        realCoeffs[3][1] = 117.51380271155953;
        realCoeffs[3][2] = 5.184531763567269;
        realCoeffs[3][3] = 0.11915834617764241;

        // Allocated once; each setSampleRateAndBlockSize call overwrites them in place, so an
        // array from getRealFreqs() shows the new values.
        realFreqs = new double[PLOT_POINT_NUM];

        plotBandIndex = new int[PLOT_POINT_NUM];
        plotCoeffs = new double[PLOT_POINT_NUM][];
        for (int i = 0; i < PLOT_POINT_NUM; i++) {
            plotCoeffs[i] = new double[4];
        }

        // default band frequencies
        double[] default_user_freqs = {250, 1000, 2000, 4000, 6000};

        // User frequencies must be ascending, no higher than setting band 31, and at most one per
        // interval between adjacent setting bands, or a bandBrackets row stays null and the range
        // setup throws NullPointerException.
        if (user_band_freqs == null) {
            user_band_freqs = default_user_freqs;
        }

        userBandCount = user_band_freqs.length;
        userFreqs = new double[userBandCount];
        for (int i = 0; i < userBandCount; i++) {
            userFreqs[i] = user_band_freqs[i];
        }


        // Must come last: it reads userFreqs and userBandCount set above.
        setSampleRateAndBlockSize(sampleRate, blockSize);
    }

    //----------------------------------------------------------
    // DRAW THE FREQUENCY RESPONSE PLOT
    //----------------------------------------------------------

    /**
     * Get the block size.
     *
     * @return the block size.
     */
    public int getBlockSize() {
        return blockSize;
    }

    public double[] getRealFreqs() {
        return realFreqs;
    }

    public double getSampleRate() {
        return sampleRate;
    }

    /**
     * Set the block size, and recalculate.
     *
     * @param block_size the block size to set.
     */
    public void setBlockSize(int block_size) {
        setSampleRateAndBlockSize(sampleRate, block_size);
    }

    public void setSampleRate(double sample_rate) {
        setSampleRateAndBlockSize(sample_rate, blockSize);
    }

    /**
     * Set the plot parameters and compute the freq range, band brackets and
     * interpolation coefficients.
     *
     * @param sample_rate the target sample rate.
     * @param block_size  the block size.
     */
    public void setSampleRateAndBlockSize(double sample_rate, int block_size) {

        sampleRate = sample_rate;
        blockSize = block_size;

        // 1000 logarithmically spaced frequencies from the plot start {PLOT_FREQ_START} to the end {PLOT_FREQ_END}.
        for (int i = 0; i < PLOT_POINT_NUM; i++) {
            // realFreqs[i] = 100 * 100^(i/999): index 0 is 100 Hz, index 999 is 10000 Hz, and
            // neighbours differ by about 0.46 %.
            realFreqs[i] = (i * ((Math.log(PLOT_FREQ_END) - Math.log(PLOT_FREQ_START)) / (PLOT_POINT_NUM - 1)) + Math.log(PLOT_FREQ_START));
            realFreqs[i] = Math.exp(realFreqs[i]);
        }

        // compute band index and knot positions for each plot frequency;
        // a negative index means the knots are taken in mirrored order
        int bin = 0;
        // bin is not reset per point; it only moves upward because realFreqs is ascending.
        double[] Knots = new double[4];
        for (int i = 0; i < PLOT_POINT_NUM; i++) {
            // Finds bin*width <= f < (bin+1)*width, with width = sample_rate / block_size. 10000
            // Hz must land in bin 30 or lower (width above about 322.6 Hz), since
            // settingGains2RealGains reads padded index bin + 3 of a 34-entry array.
            while (realFreqs[i] < bin * (sample_rate / block_size) || realFreqs[i] >= (bin + 1) * (sample_rate / block_size)) {
                bin++;
            }
            // Fractional position inside the bin, in [0, 1): 250 Hz at 344.53 Hz spacing gives bin
            // 0 and delta 0.7256.
            double delta = (realFreqs[i] - bin * (sample_rate / block_size)) / (sample_rate / block_size);
            // Mirroring keeps Knots[1], the distance to the nearer setting band, within [0, 0.5],
            // so the fit only has to cover that span.
            if (delta >= 0.5) {
                Knots[1] = 1.0 - delta;
                // -(bin+2) is negative even for bin 0; its magnitude is the padded index of
                // setting band bin+1. 250 Hz gives -2 and Knots[1] = 0.2744.
                plotBandIndex[i] = -(bin + 1) - 1;
            } else {
                Knots[1] = delta;
                plotBandIndex[i] = bin + 1;
            }

            // Knots[j] is the distance in bins to the band whose gain fills DSP_gains[j]; for 250
            // Hz: 1.2744, 0.2744, 0.7256, 1.7256.
            Knots[0] = Knots[1] + 1.0;
            Knots[2] = 1.0 - Knots[1];
            Knots[3] = 2.0 - Knots[1];

            // evaluate the 5th order fit polynomial at each knot position
            for (int j = 0; j < 4; j++) {
                double coeffs_temp = 0;
                double knots_pow_j = 1;
                for (int k = 0; k < 6; k++) {
                    coeffs_temp += fitCoeffs[j][k] * knots_pow_j;
                    knots_pow_j *= Knots[j];
                }
                plotCoeffs[i][j] = coeffs_temp;
            }
        }

        //----------------------------------------------------------
        // NEAREST NEIGHBOR GAIN ADJUSTMENT
        //----------------------------------------------------------


        // frequencies of the setting bands
        bandFreqs = new double[SETTING_BAND_NUM];
        // Band i sits at i * sample_rate / block_size: band 0 is 0 Hz and band 31 is 10680.47 Hz
        // by default.
        for (int i = 0; i < SETTING_BAND_NUM; i++) {
            bandFreqs[i] = (double) i / block_size * sample_rate;
        }

        bandBrackets = new int[userBandCount][];
        bandWeights = new double[userBandCount][];

        // determine which bands each user band gets split into.
        double prev_band_freq = 0;
        int user_band_num = 0;
        // Bands are walked upward and user bands matched in order; each match moves on to the next
        // interval, so a second user frequency in the same interval is never matched.
        for (int i = 0; i < SETTING_BAND_NUM; i++) {
            // if user band freq >= prev band freq and <= current band freq,
            // create a bracket.
            if (userFreqs[user_band_num] >= prev_band_freq &&
                    userFreqs[user_band_num] <= bandFreqs[i]) {
                bandBrackets[user_band_num] = new int[2];
                bandBrackets[user_band_num][0] = i - 1;
                bandBrackets[user_band_num][1] = i;
                // linear weights of the two bracketing bands
                bandWeights[user_band_num] = new double[2];
                // Linear weights that sum to 1. Default 250 Hz between bands 0 and 1 gives 0.274
                // and 0.726; the defaults bracket [0,1], [2,3], [5,6], [11,12], [17,18].
                bandWeights[user_band_num][0] = (bandFreqs[i] - userFreqs[user_band_num])
                        / (bandFreqs[i] - prev_band_freq);
                bandWeights[user_band_num][1] = (userFreqs[user_band_num] - prev_band_freq)
                        / (bandFreqs[i] - prev_band_freq);
                user_band_num++;
                // we're done!
                if (user_band_num >= userBandCount) {
                    break;
                }
            }
            prev_band_freq = bandFreqs[i];
        }

        bandRanges = new int[userBandCount][];
        interpCoeffs = new double[userBandCount][];
        // loop over user band freqs and determine which setting bands each
        // will affect.
        for (int i = 0; i < userBandCount; i++) {
            // A user band affects bands from just above the previous user band's upper bracket to
            // just below the next one's lower bracket; neighbours may overlap. Defaults: [0,1],
            // [2,4], [4,10], [7,16], [13,31].
            bandRanges[i] = new int[2];
            if (i == 0) {
                bandRanges[i][0] = 0;
            } else {
                bandRanges[i][0] = bandBrackets[i - 1][1] + 1;
            }
            if (i == userBandCount - 1) {
                bandRanges[i][1] = SETTING_BAND_NUM - 1;
            } else {
                bandRanges[i][1] = bandBrackets[i + 1][0] - 1;
            }
            interpCoeffs[i] = new double[bandRanges[i][1] - bandRanges[i][0] + 1];
            // get weighting coefficients for both sides (linear interp on log scale)
            int numLow = bandBrackets[i][0] - bandRanges[i][0] + 1;
            // On a log-frequency scale, coefficients rise from near 0 above the previous user
            // band's upper bracket to 1 at this band's lower bracket.
            if (i != 0) {
                // BACKWARD BAND NORMALIZATION
                double backwardBoundsLog = Math.log(bandFreqs[bandBrackets[i - 1][1]]);
                double boundSizeLog = Math.log(bandFreqs[bandBrackets[i][0]]) - backwardBoundsLog;
                for (int j = 0; j < numLow; j++) {
                    interpCoeffs[i][j] = (Math.log(bandFreqs[bandRanges[i][0] + j]) - backwardBoundsLog
                    ) / boundSizeLog;
                }
            } else {
                // NO BACKWARD BAND. DO FLAT INTERP
                for (int j = 0; j < numLow; j++) {
                    interpCoeffs[i][j] = 1.0;
                }
            }

            int numHigh = bandRanges[i][1] - bandBrackets[i][1] + 1;
            // Coefficients fall from 1 at this band's upper bracket toward 0 at the next band's
            // lower bracket. Default 1000 Hz band: bands 2, 3, 4 get 1, 1, and log(0.8)/log(0.6) =
            // 0.437.
            if (i != userBandCount - 1) {
                // FORWARD BAND NORMALIZATION
                double frontBoundsLog = Math.log(bandFreqs[bandBrackets[i + 1][0]]);
                double boundSizeLog = Math.log(bandFreqs[bandBrackets[i][1]]) - frontBoundsLog;
                for (int j = 0; j < numHigh; j++) {
                    interpCoeffs[i][numLow + j] = (Math.log(bandFreqs[bandRanges[i][0] + numLow + j])
                            - frontBoundsLog) / boundSizeLog;
                }
            } else {
                // NO FORWARD BAND. DO FLAT INTERP
                for (int j = 0; j < numHigh; j++) {
                    interpCoeffs[i][numLow + j] = 1.0;
                }
            }
        }
    }

    //----------------------------------------------------------------
    // CONVERSIONS: COARSE GAINS <--> SETTING GAINS <--> REAL GAINS
    //----------------------------------------------------------------

    /**
     * Takes in 32 setting gains, and outputs the plotted gain values.
     * <ul>
     * <li>input: 32 setting gains
     * <li>output: gains (dB) at the 1000 plotted freqs between 100Hz and 10000Hz, spaced on a log scale
     * </ul>
     *
     * @param in_gains 32 setting gains
     * @return 1000 plotted gains in dB
     */
    public double[] settingGains2RealGains(int[] in_gains) {
        // in_gains needs at least 32 entries. All-zero setting gains give 0 dB at every point,
        // since each gain polynomial has no constant term and 20*log10(0+1) = 0.
        double[] real_gains = new double[PLOT_POINT_NUM];

        // padded copy of the setting gains for the knot lookups below
        int[] freq_gains = new int[SETTING_BAND_NUM + 2];
        // Padded index p holds setting band p-1; index 0 repeats band 1 so that knots below band 0
        // have a value.
        freq_gains[0] = in_gains[1];
        for (int j = 0; j < 32; j++) {
            freq_gains[j + 1] = in_gains[j];
        }
        freq_gains[SETTING_BAND_NUM + 1] = 0;

        double[] DSP_gains = new double[4];
        for (int i = 0; i < PLOT_POINT_NUM; i++) {
            // Non-negative index: bands bin-1 to bin+2 in order; negative: bands bin+2 down to
            // bin-1, matching the mirrored knots.
            if (plotBandIndex[i] >= 0) {
                DSP_gains[0] = freq_gains[plotBandIndex[i] - 1];
                DSP_gains[1] = freq_gains[plotBandIndex[i]];
                DSP_gains[2] = freq_gains[plotBandIndex[i] + 1];
                DSP_gains[3] = freq_gains[plotBandIndex[i] + 2];
            } else {
                DSP_gains[0] = freq_gains[-plotBandIndex[i] + 1];
                DSP_gains[1] = freq_gains[-plotBandIndex[i]];
                DSP_gains[2] = freq_gains[-plotBandIndex[i] - 1];
                DSP_gains[3] = freq_gains[-plotBandIndex[i] - 2];
            }

            real_gains[i] = 0;
            for (int j = 0; j < 4; j++) {
                double pl_temp = DSP_gains[j];
                double valTemp = 0;
                for (int k = 0; k < 4; k++) {
                    valTemp += pl_temp * realCoeffs[j][k];
                    pl_temp *= DSP_gains[j];
                }
                // Weighted sum, over the four knots, of each knot's cubic in its gain.
                real_gains[i] += plotCoeffs[i][j] * valTemp;
            }
            // convert to dB
            real_gains[i] = 20 * Math.log10(real_gains[i] + 1);
        }

        return real_gains;
    }

    /**
     * Gain Conversion:
     * <li> INPUT: [32] setting gains
     * <li> OUTPUT: coarse gains, one per user band, linearly interpolated
     * from the two bracketing setting bands
     *
     * @param in_gains setting gain vector
     * @return coarse gains
     */
    public double[] settingGains2CoarseGains(int[] in_gains) {
        // scale the gains from each block to the corresponding split user band.
        double[] coarse_gains = new double[userBandCount];
        // in_gains must reach every bracket index. Default 250 Hz with band 0 at 0 and band 1 at
        // 10 gives 0.274*0 + 0.726*10 = 7.26.
        for (int i = 0; i < userBandCount; i++)
            coarse_gains[i] = in_gains[bandBrackets[i][0]]
                    * bandWeights[i][0] + in_gains[bandBrackets[i][1]]
                    * bandWeights[i][1];

        return coarse_gains;
    }

    /**
     * Gain Conversion:
     * <li> INPUT: coarse gains, one per user band
     * <li> OUTPUT: [32] setting gains, obtained by applying each coarse gain
     * in turn, starting from all zero
     *
     * @param setting_gains coarse gains of the user bands
     * @return 32 setting gains
     */
    public int[] coarseGains2SettingGains(double[] setting_gains) {
        int[] userBandGains = new int[SETTING_BAND_NUM];

        // init at 0
        for (int i = 0; i < SETTING_BAND_NUM; i++) {
            userBandGains[i] = 0;
        }

        // Each value must lie in [-16, 15], or the IllegalArgumentException propagates;
        // setting_gains needs at least userBandCount entries.
        for (int i = 0; i < userBandCount; i++) {
            userBandGains = adjustCoarseGain(userBandGains, i, setting_gains[i]);
        }

        return userBandGains;
    }

    /**
     * Given the 32 (current) band gain settings and the user's targeted coarse
     * gain in a given frequency band, return the new 32 band gains.
     *
     * @param curGain      current 32 band gain.
     * @param bandIndex    index of band to adjust
     * @param targetCourse target coarse gain
     * @return new gains of all bands after the target coarse gain is implemented.
     * @throws IllegalArgumentException if target coarse gain is outside the range [-16, 15].
     */
    public int[] adjustCoarseGain(int[] curGain, int bandIndex,
                                  double targetCourse) {

        // The same [-16, 15] range that every setting gain is clamped to below.
        if (targetCourse > 15.0 || targetCourse < -16.0) {
            throw new IllegalArgumentException(
                    "target coarse gain is out of range");
        }

        //init gains.
        int[] output_gains = new int[SETTING_BAND_NUM];

        double[] tmp_course_gain;
        tmp_course_gain = settingGains2CoarseGains(curGain);
        double origCoarseGain = tmp_course_gain[bandIndex];

        // if the band already rounds to the user level, leave it be!
        if ((int) Math.round(origCoarseGain) == (int) Math.round(targetCourse)) {
            for (int i = 0; i < SETTING_BAND_NUM; i++) {
                output_gains[i] = curGain[i];
            }
            return output_gains;
        }

        // initialize search params
        double adjustAmount = targetCourse - origCoarseGain;

        // copy current gains outside affected range
        for (int i = 0; i < bandRanges[bandIndex][0]; i++) {
            output_gains[i] = curGain[i];
        }
        // shift the affected range by the interpolated adjustment, clamped to [-16, 15]
        for (int i = bandRanges[bandIndex][0]; i <= bandRanges[bandIndex][1]; i++) {
            // Only bandRanges[bandIndex] changes. All-zero gains, default 1000 Hz band, target 6:
            // bands 2 and 3 become 6, band 4 becomes round(2.62) = 3, and the coarse gain 6*0.0975
            // + 6*0.9025 = 6 skips the loop below.
            output_gains[i] = (int) Math.round(curGain[i] + adjustAmount * interpCoeffs[bandIndex][i - bandRanges[bandIndex][0]]);
            output_gains[i] = output_gains[i] > 15 ? 15 : (output_gains[i] < -16 ? -16 : output_gains[i]);
        }
        // copy current gains outside affected range
        for (int i = bandRanges[bandIndex][1] + 1; i < SETTING_BAND_NUM; i++) {
            output_gains[i] = curGain[i];
        }

        // iterate until the resulting coarse gain rounds to the target
        double deltaAdjust = adjustAmount;
        origCoarseGain = settingGains2CoarseGains(output_gains)[bandIndex];
        while ((int) Math.round(origCoarseGain) != (int) Math.round(targetCourse)) {
            // The remaining error is added to the total shift, which is always reapplied to
            // curGain, not to the last output. There is no iteration cap; the loop ends only when
            // the rounded values match.
            deltaAdjust = deltaAdjust + 1.0 * (targetCourse - origCoarseGain);

            for (int i = bandRanges[bandIndex][0]; i <= bandRanges[bandIndex][1]; i++) {
                output_gains[i] = (int) Math.round(curGain[i] + deltaAdjust * interpCoeffs[bandIndex][i - bandRanges[bandIndex][0]]);
                output_gains[i] = output_gains[i] > 15 ? 15 : (output_gains[i] < -16 ? -16 : output_gains[i]);
            }
            origCoarseGain = settingGains2CoarseGains(output_gains)[bandIndex];
        }

        return output_gains;
    }

}
