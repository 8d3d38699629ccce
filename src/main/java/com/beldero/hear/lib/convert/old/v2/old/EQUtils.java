/*
 * Builds lookup tables that convert between three views of an equalizer: integer gains on evenly
 * spaced setting bins, a few coarse bands placed at chosen frequencies, and a smooth dB curve
 * sampled at log-spaced plot frequencies. The constructor fills every table once, and all later
 * calls only read them. `settingGains2CoarseGains` and `settingGains2RealGains` map setting gains
 * to the other two views. `adjustCoarseGain` goes the other way by editing a block of bins until
 * the measured coarse gain rounds to the target. `coarseGains2SettingGains` applies that edit to
 * each band in turn.
 */
package com.beldero.hear.lib.convert.old.v2.old;

final class EQUtils {
    public static final int SETTING_BAND_NUM = 32;
    public static final int PLOT_POINT_NUM = 1000;
    /**
     * With the default sample rate, bins and interpolation intervals are 32000 / 128 = 250 Hz
     * apart.
     */
    public static final int BLOCK_SIZE = 128;
    public static final float SAMPLE_RATE = 32000.f;
    public static final float	PLOT_FREQ_START	= 100.f;	 // 100Hz
    public static final float PLOT_FREQ_END = 10000.f;   // 10000Hz 10kHz

    /**
     * Four rows of six coefficients: row j is a degree-5 polynomial evaluated at the distance from
     * a plot point to its j-th neighbouring bin.
     */
    private double [][] fitCoeffsA = null;
    /**
     * Four rows of four coefficients: row k is a polynomial in the k-th neighbour's gain with
     * powers 1 to 4 and no constant term, so a zero gain contributes nothing.
     */
    private double [][] fitCoeffsB = null;

    private float sampleRate = SAMPLE_RATE;
    private int settingBandNum = SETTING_BAND_NUM;

    private double [] realFreqs;
    private double [][] freqFitCoeffs;
    private int [] freqSettingIndices;
    /**
     * Setting bin frequencies, bin i at i * 250 Hz by default, so 0 to 7750 Hz.
     */
    private double [] binFreqs;
    private double [] coarseFreqs;
    private int coarseBandNum;
    /**
     * For each coarse band, the two adjacent bins whose frequencies bracket the band's frequency.
     */
    private int[][] bandBinIndices;
    /**
     * Linear weights for those two bins; each pair sums to 1.
     */
    private double[][] bandBinWeights;
    /**
     * Inclusive range of bins that a change to this coarse band edits.
     */
    private int[][] bandRanges;
    /**
     * Per bin in that range, the fraction of a coarse change it receives; indexed from the range
     * start.
     */
    private double [][] binWeights;

    /**
     * Uses the default sample rate and bin count; a null array selects the default coarse
     * frequencies.
     */
    public EQUtils(double [] coarse_freqs)
    {
        initialize(coarse_freqs, SAMPLE_RATE, SETTING_BAND_NUM);
    }

    public EQUtils(double [] coarse_freqs, final float sample_rate, final int setting_band_num) {
        initialize(coarse_freqs, sample_rate, setting_band_num);
    }

    /**
     * Order matters: the bracketing bins of all bands must exist before any band range is
     * computed, because each range is bounded by its neighbours' brackets.
     */
    private void initialize(double [] coarse_freqs, final float sample_rate, final int setting_band_num)
    {
        this.sampleRate = sample_rate;
        this.settingBandNum = setting_band_num;

        fitCoeffsA = new double[4][];
        fitCoeffsB = new double[4][];
        for(int i = 0; i < 4; ++i) {
            fitCoeffsA[i] = new double[6];
            fitCoeffsB[i] = new double[4];
        }

        fitCoeffsA[0][0] = 0.00018714501111032593;
        fitCoeffsA[0][1] = -0.0005877923123276149;
        fitCoeffsA[0][2] = 0.0008503209557621309;
        fitCoeffsA[0][3] = -0.0006633372385157355;
        fitCoeffsA[0][4] = 0.0002655922880411215;
        fitCoeffsA[0][5] = -4.258184579341078e-05;
        fitCoeffsA[1][0] = -0.6978916149964113;
        fitCoeffsA[1][1] = -0.002190776773843512;
        fitCoeffsA[1][2] = 0.9611844616996561;
        fitCoeffsA[1][3] = -0.4038786462629913;
        fitCoeffsA[1][4] = 0.20394668075052652;
        fitCoeffsA[1][5] = -0.2971365640267614;
        fitCoeffsA[2][0] = 6.741921885233466e-06;
        fitCoeffsA[2][1] = -7.280824507224282e-07;
        fitCoeffsA[2][2] = -6.115181534634779e-06;
        fitCoeffsA[2][3] = -3.859139006544741e-06;
        fitCoeffsA[2][4] = 8.814880664825511e-06;
        fitCoeffsA[2][5] = -3.1516778274258784e-06;
        fitCoeffsA[3][0] = 0.00013261020599563577;
        fitCoeffsA[3][1] = -0.00023672064867881365;
        fitCoeffsA[3][2] = 0.00015107684823483945;
        fitCoeffsA[3][3] = -3.6380976253056653e-05;
        fitCoeffsA[3][4] = -3.277122084061511e-09;
        fitCoeffsA[3][5] = 8.632859477524163e-07;

        fitCoeffsB[0][0] = 2032.1001143111575;
        fitCoeffsB[0][1] = 119.60062279464071;
        fitCoeffsB[0][2] = 5.544083533764125;
        fitCoeffsB[0][3] = 0.14888056163053298;
        fitCoeffsB[1][0] = -0.10639189218870204;
        fitCoeffsB[1][1] = -0.006203357408784974;
        fitCoeffsB[1][2] = -0.0002902392513432874;
        fitCoeffsB[1][3] = -7.99831002839076e-06;
        fitCoeffsB[2][0] = 11157.853792369458;
        fitCoeffsB[2][1] = 651.4719328344034;
        fitCoeffsB[2][2] = 30.44041436010991;
        fitCoeffsB[2][3] = 0.8357998358286163;
        fitCoeffsB[3][0] = 1896.5676052639044;
        fitCoeffsB[3][1] = 117.51380271155953;
        fitCoeffsB[3][2] = 5.184531763567269;
        fitCoeffsB[3][3] = 0.11915834617764241;

        //--------------------------------------------------------------
        // 画图用频点
        //--------------------------------------------------------------
        // A相关变量定义
        realFreqs = new double[PLOT_POINT_NUM]; // 画图用对数分布频点
        freqSettingIndices = new int[PLOT_POINT_NUM]; // 每个画图频点在设置频率表中的索引
        freqFitCoeffs = new double[PLOT_POINT_NUM][]; // Vandermonde矩阵中生成A时即将x^0, x^1, x^2, x^3, x^4, x^5预先与fitCoeffsA相乘以降低计算量
        for(int i = 0; i < PLOT_POINT_NUM; ++i) {
            freqFitCoeffs[i] = new double[4];
        }

        //Log Data
        double freq_step = (Math.log(PLOT_FREQ_END) - Math.log(PLOT_FREQ_START)) / (PLOT_POINT_NUM - 1);

        double freq_delta = sampleRate / (double) BLOCK_SIZE;
        // Kept across points; since plot frequencies rise, the search below only moves forward.
        int freq_inx = 0;
        double [] tmp = new double [4];
        int i ,j ,k;

        for (i=0; i<PLOT_POINT_NUM; i++ ) {
            //Log distribution of frequency
            realFreqs[i] = Math.exp(Math.log(PLOT_FREQ_START) + i * freq_step);

            // Finds the interval [freq_inx, freq_inx + 1) * 250 Hz that holds the point, e.g. 100
            // Hz gives 0.
            while ( realFreqs[i] < freq_inx * freq_delta || realFreqs[i] >= (freq_inx + 1)*freq_delta ) {
                freq_inx ++;
            }

            // Fractional position t in [0, 1) inside the interval.
            tmp[1] = (realFreqs[i] - freq_inx * freq_delta)/freq_delta;

            // A point in the upper half is mirrored: 200 Hz gives t = 0.8, stored index -2 and t =
            // 0.2, while 100 Hz gives t = 0.4 and index 1.
            if ( tmp[1] >= 0.5 ) {
                freqSettingIndices[i] = -freq_inx - 2; // negative index: neighbours are taken in reverse order
                tmp[1] = 1- tmp[1];
            }
            else {
                freqSettingIndices[i] = freq_inx + 1; // positive index: neighbours are taken in forward order
            }

            // Distances, in units of 250 Hz, from the point to the four bins read later: for 100
            // Hz, 1.4, 0.4, 0.6 and 1.6.
            tmp[0] = 1 + tmp[1];
            tmp[2] = 1 - tmp[1];
            tmp[3] = 2 - tmp[1];

            for (j=0; j<4; ++j) {
                //Vandermonde Matrix: V[i_freq][j]
                //Polynomials and Coefficients: fitCoeffsA[j]
                freqFitCoeffs[i][j] = 0.;
                // Holds tmp[j]^k so each term needs one multiply.
                double x0 = 1;
                for (k=0; k<6; ++k) {
                    freqFitCoeffs[i][j] += x0*fitCoeffsA[j][k];
                    //Calculate x^(n+1) in advance to eliminate a lot of calculations
                    //Then fitCoeffsA[j][k]*x^k can be calculated by a fast single multiply
                    x0 *= tmp[j];
                }
            }
        }
        //--------------------------------------------------------------
        //--------------------------------------------------------------

        //--------------------------------------------------------------
        // 小策略用频点
        //--------------------------------------------------------------
        //Setting band frequency vector.
        binFreqs = new double[settingBandNum];
        for(i=0; i<settingBandNum; ++i){
            binFreqs[i] =  i / (double)BLOCK_SIZE * sampleRate;
        }

        // Defaults to five bands at 250, 1000, 2000, 4000 and 6000 Hz.
        coarse_freqs = coarse_freqs != null ? coarse_freqs : new double [] {
                250.f, 1000.f, 2000.f, 4000.f, 6000.f
        };

        coarseBandNum = coarse_freqs.length;
        coarseFreqs = new double[coarseBandNum];
        for(i=0; i < coarseBandNum; ++i) {
            coarseFreqs[i] = coarse_freqs[i];
        }

        // coarse(1 index mapped to 1 band) to plot(2 plotr index mapped to 1 band) to setting(2 index mapped to 1 band)
        bandBinIndices = new int[coarseBandNum][];
        bandBinWeights = new double[coarseBandNum][];

        // Walks the bins once, matching coarse frequencies in order, at most one per bin step; a
        // frequency never matched leaves its rows null. With defaults the brackets are bins (0,1),
        // (3,4), (7,8), (15,16) and (23,24).
        int j_freq = 0;
        double freq_tmp = 0.;
        for (i = 0; i < settingBandNum; ++i) {
            if (coarseFreqs[j_freq] >= freq_tmp &&
                    coarseFreqs[j_freq] <= binFreqs[i]){
                bandBinIndices[j_freq] = new int[2];
                bandBinIndices[j_freq][0] = i-1; // Left indices
                bandBinIndices[j_freq][1] = i; // Right indices

                // Left and right weights
                bandBinWeights[j_freq] = new double[2];
                // Linear interpolation: 250 Hz lies exactly on bin 1, so the weights are 0 and 1
                // and that band's coarse gain equals bin 1's gain.
                bandBinWeights[j_freq][0] = (binFreqs[i] - coarse_freqs[j_freq]) / (binFreqs[i] - freq_tmp);
                bandBinWeights[j_freq][1] = (coarse_freqs[j_freq] - freq_tmp) / (binFreqs[i] - freq_tmp);
                ++j_freq;
                if ( j_freq >= coarseBandNum ) {
                    break;
                }
            }
            freq_tmp = binFreqs[i];
        }

        //Left and right bounds of coase gain level to setting frequency band.
        bandRanges = new int[coarseBandNum][];
        binWeights = new double[coarseBandNum][];

        // With defaults the ranges are [0,2], [2,6], [5,14], [9,22] and [17,31]; neighbours
        // overlap.
        for(i=0; i < coarseBandNum; ++i) {
            bandRanges[i] = new int[2];
            //Calculate plotr band ranges
            if ( i == 0 ) {
                bandRanges[i][0] = 0;
            }
            else {
                // Starts just after the previous band's right bracket, so that bracket bin is
                // never edited by this band.
                bandRanges[i][0] = bandBinIndices[i - 1][1] + 1;
            }

            if ( i == coarseBandNum - 1) {
                bandRanges[i][1] = settingBandNum-1;
            }
            else {
                // Ends just before the next band's left bracket.
                bandRanges[i][1] = bandBinIndices[i + 1][0] - 1;
            }

            //Calculate plotr band weights.
            binWeights[i] = new double[bandRanges[i][1] - bandRanges[i][0] + 1];

            int r_inx, t_inx;
            double d_freq_ratio, band_head, band_tail;

            // Number of bins from the range start up to and including this band's left bracket.
            r_inx = bandBinIndices[i][0] - bandRanges[i][0] + 1;
            // Rises on a log-frequency scale from 0 at the previous band's right bracket to 1 at
            // this band's left bracket; for band 1 (1000 Hz), bin 2 gets ln2/ln3 ≈ 0.631 and bin 3
            // gets 1.
            if(i != 0) {
                //Log interpolation
                band_head	= Math.log(binFreqs[bandBinIndices[i-1][1]]);  /* 起始频率 */
                band_tail	= Math.log(binFreqs[bandBinIndices[i][0]]);
                d_freq_ratio = band_tail - band_head;
                for(j=0; j<r_inx; ++j) {
                    binWeights[i][j] = (Math.log(binFreqs[bandRanges[i][0] + j]) - band_head) / d_freq_ratio;
                }
            }
            else {
                // The first band has no lower neighbour, so its lower bins take the full change;
                // the log of bin 0 at 0 Hz is never taken.
                for(j=0; j<r_inx; ++j) {
                    binWeights[i][j] = 1;
                }
            }

            // Number of bins from this band's right bracket to the range end.
            t_inx = bandRanges[i][1] - bandBinIndices[i][1] + 1;
            // Falls on a log scale from 1 at the right bracket toward 0 at the next band's left
            // bracket; for band 1, bins 4, 5 and 6 get 1, about 0.601 and about 0.275.
            if(i != coarseBandNum-1) {
                //Log interpolation
                band_head	= Math.log(binFreqs[bandBinIndices[i+1][0]]);
                band_tail	= Math.log(binFreqs[bandBinIndices[i][1]]);
                d_freq_ratio = band_tail - band_head;
                for (j = 0; j < t_inx; ++j) {
                    binWeights[i][j+r_inx] = (Math.log(binFreqs[bandRanges[i][0]+r_inx + j]) - band_head)/d_freq_ratio;
                }
            }
            else {
                // The last band gives full weight to every bin up to the top bin.
                for(j=0; j<t_inx; ++j) {
                    binWeights[i][j+r_inx] = 1;
                }
            }
        }

        //--------------------------------------------------------------
        //--------------------------------------------------------------

    }

    /**
     * Returns a new array and never writes `curr_setting_gains`. Bins outside the band's range are
     * copied unchanged, and bins inside are clamped to [-16, 15].
     */
    public int[] adjustCoarseGain(int[] curr_setting_gains, final int band, final double myGain_)
    {
        // The range is the same as the per-bin clamp.
        if ( myGain_ > 15.f || myGain_ < -16.f ) {
            throw new IllegalArgumentException("target coarse gain is out of range");
        }

        int[] setting_gains = new int[settingBandNum];

        int i;
        // Gain measured from the band's two bracketing bins.
        double my_gain = settingGains2CoarseGains(curr_setting_gains)[band];

        int int_my_gain = (int)Math.round(my_gain);
        int int_my_gain_ = (int)Math.round(myGain_);
        // Skip update setting gains if new coarse gain equals to current one
        if ( int_my_gain == int_my_gain_ ) {
            for(i=0; i<settingBandNum; ++i){
                setting_gains[i] = curr_setting_gains[i];
            }
            return setting_gains;
        }

        // Example: all gains 0, band 3 (4000 Hz), target 10 gives a diff of 10.
        double diff_coarse_gain = myGain_ - my_gain;

        // Bands outside the range of this coarse band keep their current gains
        for(i=0; i<bandRanges[band][0]; ++i){
            setting_gains[i] = curr_setting_gains[i];
        }

        // In that example bins 15 and 16 have weight 1 and both become 10, and bins 9 to 14 and 17
        // to 22 get rounded, log-scaled shares.
        for(i=bandRanges[band][0]; i<=bandRanges[band][1]; ++i) {
            setting_gains[i] = (int)Math.round(curr_setting_gains[i] + binWeights[band][i-bandRanges[band][0]] * diff_coarse_gain);

            //set the setting gain to the boundary if it is out of bounds.
            setting_gains[i] = setting_gains[i] > 15 ? 15 : setting_gains[i] < -16 ? -16 : setting_gains[i];
        }

        for(i=bandRanges[band][1] + 1; i<settingBandNum; ++i){
            setting_gains[i] = curr_setting_gains[i];
        }

        // Refine the offset until the resulting coarse gain rounds to the target
        for (double new_gain = settingGains2CoarseGains(setting_gains)[band];
             (int)Math.round(new_gain) != int_my_gain_;
             new_gain = settingGains2CoarseGains(setting_gains)[band]) {
            diff_coarse_gain += (myGain_ - new_gain) * 1.0;

            for(i=bandRanges[band][0]; i<=bandRanges[band][1]; ++i) {
                setting_gains[i] = (int)Math.round(curr_setting_gains[i] + binWeights[band][i-bandRanges[band][0]] * diff_coarse_gain);
                setting_gains[i] = setting_gains[i] > 15 ? 15 : setting_gains[i] < -16 ? -16 : setting_gains[i];
            }
        }
        return setting_gains;
    }

    /**
     * Expects at least one gain per coarse band, each in [-16, 15], or `adjustCoarseGain` throws.
     */
    public int[] coarseGains2SettingGains(double[] coarseGains){
        int [] setting_gains = new int [settingBandNum];

        int i;
        for (i=0; i < settingBandNum; ++i) {
            setting_gains[i] = 0;
        }
        // Applied band by band; no band's range contains another band's bracketing bins, so a
        // later band never shifts an earlier band's measured gain.
        for(i=0; i<coarseBandNum; ++i) {
            setting_gains = adjustCoarseGain(setting_gains, i, coarseGains[i]);
        }

        return setting_gains;
    }

    /**
     * Returns the internal array itself, so a caller's writes change this object's plot
     * frequencies.
     */
    public double[] getRealFreqs() {
        return realFreqs;
    }

    public float getSampleRate() {
        return sampleRate;
    }

    /**
     * With defaults and the ramp from `Example3`, bands read bins 1, 4, 8, 16 and 24, giving -15,
     * -12, -8, 0 and 8, because each left weight is 0.
     */
    public double[] settingGains2CoarseGains(int[] setting_gains){
        double[] coarse_gains = new double[coarseBandNum];
        for(int i = 0; i < coarseBandNum; ++i) {
            coarse_gains[i] = setting_gains[bandBinIndices[i][0]]*bandBinWeights[i][0]
                    + setting_gains[bandBinIndices[i][1]]*bandBinWeights[i][1];
        }
        return coarse_gains;
    }

    public double[] settingGains2RealGains(int[] setting_gains){
        int i, j, k;
        double[] real_gains = new double[PLOT_POINT_NUM];

        // The gains are stored one slot to the right, so a stored index n reads setting band n-1.
        // Band -1 does not exist, so band 1 is mirrored into slot 0. A point below 250 Hz in the
        // lower half of its interval (e.g. 100 Hz, index 1) reads slot 0 as its lower outer
        // neighbour.
        // Slots past the last band stay zero so plot points above the band span can read them.
        int cyclic_len = settingBandNum + 2;
        for(i = 0; i < PLOT_POINT_NUM; ++i) {
            // A stored index n reads up to slot |n| + 2, hence the +3; points near 10 kHz need
            // slots beyond the last band.
            cyclic_len = Math.max(cyclic_len, Math.abs(freqSettingIndices[i]) + 3);
        }
        int[] setting_gains_cyclic = new int[cyclic_len];
        double [] x0 = new double[4];

        //Copy the setting gains shifted by one, duplicating band 1 in front.
        setting_gains_cyclic[0] = setting_gains[1];
        for(j = 0; j < settingBandNum; ++j) {
            setting_gains_cyclic[j+1] = setting_gains[j];
        }
        // Java already zero-fills the array, so every slot past the copy is also 0.
        setting_gains_cyclic[settingBandNum+1] = 0;

        for(i = 0; i < PLOT_POINT_NUM; ++i) {
            //Check fitting regions and pick proper polynomial coefficients.
            if ( freqSettingIndices[i] >= 0 ) {
                x0[0] = setting_gains_cyclic[freqSettingIndices[i]-1];
                x0[1] = setting_gains_cyclic[freqSettingIndices[i]];
                x0[2] = setting_gains_cyclic[freqSettingIndices[i]+1];
                x0[3] = setting_gains_cyclic[freqSettingIndices[i]+2];
            }
            else {
                x0[0] = setting_gains_cyclic[-freqSettingIndices[i]+1];
                x0[1] = setting_gains_cyclic[-freqSettingIndices[i]];
                x0[2] = setting_gains_cyclic[-freqSettingIndices[i]-1];
                x0[3] = setting_gains_cyclic[-freqSettingIndices[i]-2];
            }

            //Fitting each plotting frequency into a continuous and smooth curve then transform them into
            //decibel (dB) values.
            //Polynomials and Coefficients: dot-matrix multiplication of fitCoeffsB pre-multiplied and freqFitCoeffs
            real_gains[i] = 0.f;
            //The index k from 0 to 3 indicates the order of the polynomials.
            for(k = 0; k < 4; ++k) {

                // Starts at the gain itself, so the powers run from 1 to 4.
                double x = x0[k];
                double fitB = 0.f;
                //The index j indicates the order of each polynomial.
                for(j = 0; j < 4; ++j) {
                    fitB += fitCoeffsB[k][j] * x;
                    x *= x0[k];
                }

                real_gains[i] += freqFitCoeffs[i][k] * fitB;
            }
            // Converts (1 + sum) to dB; with all gains 0 every fitB is 0 and the result is 0 dB.
            real_gains[i] = 20.f * Math.log10(1.f + real_gains[i]);
        }

        return real_gains;
    }

    /**
     * Console demos sharing one instance, which `main` must create before any example runs.
     */
    static class Example {

        private static EQUtils util;

        public static void Example1()
        {
            double[] plotFreqs = util.getRealFreqs();
            System.out.println("plotting freqs: ");
            for (int i = 0; i < PLOT_POINT_NUM; ++i) {
                System.out.println("["+i+"]: "+plotFreqs[i]);
            }
        }

        public static void Example2()
        {
            // Exactly one gain per default coarse band, all inside [-16, 15].
            double[] coarseGains = new double[]{
                    -15.f, -7.f, 0.f, 10.f, 15.f
            };
            int[] tmp = util.coarseGains2SettingGains(coarseGains);
            tmp = util.coarseGains2SettingGains(coarseGains);
            System.out.println("coarse gains: ");
            for (int i = 0; i < 5; ++i) {
                System.out.println("["+i+"]: "+coarseGains[i]);
            }

            System.out.println("setting gains: ");
            for (int i = 0; i < util.settingBandNum; ++i) {
                System.out.println("["+(i / (double)BLOCK_SIZE * util.sampleRate)+"]: "+tmp[i]);
            }
        }

        public static void Example3()
        {
            int[] tmp1 = new int[util.settingBandNum];
            for (int i = 0; i < util.settingBandNum; i++) {
                // A ramp over -16 to 14, with bin 31 wrapping back to -16.
                tmp1[i] = i%31 - 16;
            }
            double[] tmp2 = util.settingGains2CoarseGains(tmp1);
            System.out.println("setting gains: ");
            for (int i = 0; i < util.settingBandNum; ++i) {
                System.out.println("["+(i / (double)BLOCK_SIZE * util.sampleRate)+"]: "+tmp1[i]);
            }
            System.out.println("coarse gains: ");
            for (int i = 0; i < 5; ++i) {
                System.out.println("["+i+"]: "+tmp2[i]);
            }
        }

        public static void Example4()
        {
            int[] tmp1 = new int[util.settingBandNum];
            double[] plotFreqs = util.getRealFreqs();
            for (int i = 0; i < util.settingBandNum; i++) {
                tmp1[i] = i%31 - 16;
            }
            double[] tmp2 = util.settingGains2RealGains(tmp1);
            System.out.println("setting gains: ");
            for (int i = 0; i < util.settingBandNum; ++i) {
                System.out.println("["+(i / (double)BLOCK_SIZE * util.sampleRate)+"]: "+tmp1[i]);
            }
            System.out.println("real gains: ");
            for (int i = 0; i < PLOT_POINT_NUM; ++i) {
                System.out.println("["+plotFreqs[i]+"Hz]: "+tmp2[i]);
            }
        }

        public static void Example5()
        {
            int[] tmp1 = new int[util.settingBandNum];
            for (int i = 0; i < util.settingBandNum; i++) {
                tmp1[i] = i%31 - 16;
            }

            int[] tmp2 = null;
            try
            {
                // A target of 16 exceeds 15, so the exception is caught, tmp2 stays null and only
                // the message is printed.
                tmp2 = util.adjustCoarseGain(tmp1, 3, 16);
            }
            catch (IllegalArgumentException e)
            {
                System.out.println("invalid target_coarse_gain");
            }

            if ( tmp2 != null ) {
                System.out.println("old setting gains: ");
                for (int i = 0; i < util.settingBandNum; ++i) {
                    System.out.println("["+(i / (double)BLOCK_SIZE * util.sampleRate)+"]: "+tmp1[i]);
                }
                System.out.println("new setting gains: ");
                for (int i = 0; i < util.settingBandNum; ++i) {
                    System.out.println("["+(i / (double)BLOCK_SIZE * util.sampleRate)+"]: "+tmp2[i]);
                }
            }
        }

        public static void main(String [] args) {
            // Null selects the default coarse frequencies, which the examples' five-element loops
            // depend on.
            util = new EQUtils(null);

            Example1();
            Example2();
            Example3();
            Example4();
            Example5();
        }
    }
}
