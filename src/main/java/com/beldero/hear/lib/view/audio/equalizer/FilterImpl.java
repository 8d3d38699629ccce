/*
 * Computes equalizer frequency responses one band at a time. computeCoefficients turns a type
 * code, frequency, gain and quality into normalized biquad coefficients held in fields.
 * calcFreqResponse runs an impulse through that single biquad and FFTs it into log10 magnitudes
 * per bin, multiplied by 20 when logScale is set. getBandResponse returns a freshly allocated
 * curve for one band, while getAccumulatedGains sums every band's curve in reused buffers and
 * records a negated mid-band average that clampGain bounds. Each response uses the coefficients
 * set just before it.
 */
package com.beldero.hear.lib.view.audio.equalizer;

import com.beldero.hear.lib.audio.IBand;

import java.util.ArrayList;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

final class FilterImpl {

    private int fftSize;
    /**
     * Coefficients of the one current filter, overwritten by each computeCoefficients call and
     * read by calcFreqResponse.
     */
    private double b0, b1, b2, a1, a2;
    private double sampleRate;
    /**
     * Negated average of the accumulated curve over the middle bins, set by computeGains; it is 0
     * until then.
     */
    private double averageGain;
    private boolean logScale;

    /**
     * fftSize-long buffers reused by the accumulating path; getBandResponse allocates its own
     * instead.
     */
    private double[] responseMagnitudes;
    private double[] accumulatedGains;
    private double[] fftReal;
    private double[] fftImag;
    /**
     * Bin frequencies for the first half of the FFT, i × sampleRate / fftSize.
     */
    private double[] frequencies;

    private boolean recycled;

    /**
     * Construct a new FilterImpl instance.
     *
     * @param sampleRate The sample rate.
     * @param fftSize    The FFT size.
     * @param logScale   Whether the magnitudes are scaled to dB (multiplied by 20).
     */
    FilterImpl(int sampleRate, int fftSize, boolean logScale) {
        this.logScale = logScale;
        this.fftSize = fftSize;
        this.sampleRate = sampleRate;

        this.averageGain = 0.0;
        // An odd size falls back to 2048; an even size is kept as given.
        if ((this.fftSize % 2) != 0) {
            this.fftSize = (int) Math.pow(2, 11);
        }
        // E.g. 48000 Hz and 2048 points give 1024 frequencies, 23.4375 Hz apart.
        int real_count = (this.fftSize / 2);
        logDebug("real count=" + real_count);
        this.fftImag = new double[this.fftSize];
        this.fftReal = new double[this.fftSize];
        this.responseMagnitudes = new double[this.fftSize];
        this.accumulatedGains = new double[this.fftSize];
        this.frequencies = new double[real_count];
        double deltaFreq = (this.sampleRate / (double) this.fftSize);
        for (int i = 0; i < this.frequencies.length; i++) {
            this.frequencies[i] = deltaFreq * (double) i;
        }
    }

    /**
     * Sets the filter coefficients.
     *
     * @param filterType    Filter type used.
     * @param sampleRate    The sample rate.
     * @param cutoffFreq    The cut off frequency.
     * @param gain          The gain or attenuation of the filter.
     * @param quality       The quality of the filter.
     */
    private void computeCoefficients(int filterType, double sampleRate, double cutoffFreq, double gain, double quality) {
        logDebug("setFilter: BEGIN");

        double a0;
        double a1;
        double a2;
        double b0;
        double b1;
        double b2;
        double dBgain = gain;
        double f = cutoffFreq;
        double q = quality;

        // E.g. 1 kHz at 48 kHz with quality 0.7 and +6 dB gives omega≈0.1309, alpha≈0.0932,
        // beta≈1.413.
        double omega = (2.0 * PI * f) / sampleRate;
        double alpha = sin(omega) / (2.0 * q);
        double beta = pow(10, (dBgain / 40.0));
        double alpha_gain = beta * (alpha);
        double alpha_low = (alpha / (beta));

        b0 = b1 = b2 = 0.0;
        a0 = a1 = a2 = 0.0;

        // Codes use the same formulas FilterExp applies by name: 5 low pass, 4 high pass, 3 band
        // pass, 7 notch, 6 all pass, 8 "EQ", 2 low shelf, 1 high shelf.
        if (5 == filterType) {
            b0 = (1. - cos(omega)) / 2.0;
            b1 = 1 - cos(omega);
            b2 = (1. - cos(omega)) / 2.0;
            a0 = 1.0 + alpha;
            a1 = -2.0 * cos(omega);
            a2 = 1.0 - alpha;
        }

        if (4 == filterType) {
            b0 = (cos(omega) + 1.) / 2.0;
            b1 = -(cos(omega) + 1.);
            b2 = (cos(omega) + 1.) / 2.0;
            a0 = 1.0 + alpha;
            a1 = -2.0 * cos(omega);
            a2 = 1.0 - alpha;
        }

        if (3 == filterType) {
            b0 = alpha;
            b1 = 0.;
            b2 = -alpha;
            a0 = 1 + alpha;
            a1 = -2 * cos(omega);
            a2 = 1 - alpha;
        }

        if (7 == filterType) {
            b0 = 1;
            b1 = -2.0 * cos(omega);
            b2 = 1;
            a0 = 1 + alpha;
            a1 = -2 * cos(omega);
            a2 = 1 - alpha;
        }

        if (6 == filterType) {
            b0 = 1 - alpha;
            b1 = -2.0 * cos(omega);
            b2 = 1 + alpha;
            a0 = 1 + alpha;
            a1 = -2 * cos(omega);
            a2 = 1 - alpha;
        }

        if (8 == filterType) {
            b0 = 1 + alpha_gain;
            b1 = -2.0 * cos(omega);
            b2 = 1 - alpha_gain;
            a0 = 1 + alpha_low;
            a1 = -2 * cos(omega);
            a2 = 1 - alpha_low;
        }

        if (2 == filterType) {
            b0 = beta * ((beta + 1) - (beta - 1) * Math.cos(omega) + 2 * Math.sqrt(beta) * alpha);
            b1 = beta * 2 * ((beta - 1) - (beta + 1) * Math.cos(omega));
            b2 = beta * ((beta + 1) - (beta - 1) * Math.cos(omega) - 2 * Math.sqrt(beta) * alpha);
            a0 = (beta + 1) + (beta - 1) * Math.cos(omega) + 2 * Math.sqrt(beta) * alpha;
            a1 = -2 * ((beta - 1) + (beta + 1) * Math.cos(omega));
            a2 = (beta + 1) + (beta - 1) * Math.cos(omega) - 2 * Math.sqrt(beta) * alpha;
        }

        if (1 == filterType) {
            b0 = beta * ((beta + 1) + (beta - 1) * Math.cos(omega) + 2 * Math.sqrt(beta) * alpha);
            b1 = -2 * beta * ((beta - 1) + (beta + 1) * Math.cos(omega));
            b2 = beta * ((beta + 1) + (beta - 1) * Math.cos(omega) - 2 * Math.sqrt(beta) * alpha);
            a0 = (beta + 1) - (beta - 1) * Math.cos(omega) + 2 * Math.sqrt(beta) * alpha;
            a1 = 2 * ((beta - 1) - (beta + 1) * Math.cos(omega));
            a2 = (beta + 1) - (beta - 1) * Math.cos(omega) - 2 * Math.sqrt(beta) * alpha;
        }

        // Normalizing by a0 lets the recurrence in calcFreqResponse drop the a0 term.
        this.b0 = b0 / a0;
        this.b1 = b1 / a0;
        this.b2 = b2 / a0;
        this.a1 = a1 / a0;
        this.a2 = a2 / a0;

        logDebug("setFilter: END");
    }

    /**
     * Has no body, so the debug strings built by callers are written nowhere.
     */
    private static void logDebug(String txt) {
    }

    /**
     * Calculate the frequency response.
     *
     * @param fft_size        The FFT size.
     * @param resuseBuffers   If true re use already allocated buffers (needs memset to 0)
     * @return The magnitudes array of the frequency response.
     */
    private double[] calcFreqResponse(int fft_size, boolean resuseBuffers) {
        logDebug("calcFreqResponse: samples=" + fft_size + " BEGIN");

        double[] magnitude, fftreal, fftimag;

        logDebug("calcFreqResponse: progress-1");
        // Clears the shared buffers up to this.fftSize and returns responseMagnitudes itself, so
        // the next reusing call overwrites an array the caller may still hold.
        if (resuseBuffers) {
            for (int i = 0; i < this.fftSize; i++) {
                this.responseMagnitudes[i] = 0.0;
                this.fftReal[i] = 0.0;
                this.fftImag[i] = 0.0;
            }
            magnitude = this.responseMagnitudes;
            fftreal = this.fftReal;
            fftimag = this.fftImag;
        } else {
            magnitude = new double[fft_size];
            fftreal = new double[fft_size];
            fftimag = new double[fft_size];
        }

        double inbuf[] = new double[4];
        double outbuf[] = new double[4];

        int stages;

        logDebug("calcFreqResponse: progress-2");
        // log2 of the size, rounded; 2048 gives 11 stages.
        stages = (int) Math.round(Math.log((double) fft_size) / Math.log(2.0));
        logDebug("calcFreqResponse: progress-3");
        // An impulse of height fft_size, undone by the division at the end.
        for (int i = 0; i < fft_size; i++) {
            fftreal[i] = 0.0;
            if (i == 0) {
                fftreal[i] = (double) fft_size;
            }
        }

        logDebug("calcFreqResponse: progress-4");
        // A single direct-form biquad over the impulse; slots 0..2 hold the two previous values
        // and the current one, and the freshly zeroed arrays start the filter at rest.
        for (int i = 0; i < fft_size; i++) {
            inbuf[0] = inbuf[1];
            inbuf[1] = inbuf[2];
            inbuf[2] = fftreal[i];

            outbuf[0] = outbuf[1];
            outbuf[1] = outbuf[2];

            outbuf[2] = (b0 * inbuf[2]
                            + b1 * inbuf[1]
                            + b2 * inbuf[0]
                            - a1 * outbuf[1]
                            - a2 * outbuf[0]);

            fftreal[i] = outbuf[2];
        }

        logDebug("calcFreqResponse: progress-5");
        for (int i = 0; i < fft_size; i++) {
            fftimag[i] = 0.0;
        }

        logDebug("calcFreqResponse: progress-6");
        {

            int n = fft_size;
            int m = (n >> 1);

            // reverse-binary reindexing
            int j = 0;
            double d, e;
            // j is the bit-reversed i; swapping only when i < j exchanges each pair once.
            for (int i = 0; i < n - 1; i++) {
                if (i < j) {
                    d = fftreal[i];
                    e = fftimag[i];
                    fftreal[i] = fftreal[j];
                    fftimag[i] = fftimag[j];
                    fftreal[j] = d;
                    fftimag[j] = e;
                }
                // Increments j in reversed bit order by clearing leading ones from bit m downward,
                // then setting the first zero.
                int k = m;
                while (k <= j) {
                    j -= k;
                    k >>= 1;
                }
                j += k;
            }
        }

        logDebug("calcFreqResponse: progress-7");
        double cc = -1.0; //real part of complex unity root
        double ss = 0.0;  //imag part of complex unity root

        // l2 is the half-span and l1 the span of this stage; c and s step through that span's
        // roots of unity by multiplying with (cc, ss).
        for (int l = 0, l1 = 1; l < stages; l++) {
            int l2 = l1;
            l1 <<= 1;
            double c = 1.0;  //now iterated unit root
            double s = 0.0;
            for (int k = 0; k < l2; k += 1) {
                for (int i = k; i < fft_size; i += l1) {
                    int j = i + l2;
                    //butterfly
                    double t1 = fftreal[j] * c - fftimag[j] * s;
                    double t2 = fftreal[j] * s + fftimag[j] * c;
                    fftreal[j] = fftreal[i] - t1;
                    fftimag[j] = fftimag[i] - t2;
                    fftreal[i] += t1;
                    fftimag[i] += t2;
                }
                double t1 = c * cc - s * ss;
                s = c * ss + s * cc;
                c = t1;
            }
            //unity root for the next stage
            ss = -sqrt((1.0 - cc) / 2.0);
            // cc changes only after ss has read it; the angle halves each stage: (-1,0), (0,-1),
            // (√½,-√½).
            cc = sqrt((1.0 + cc) / 2.0);
        }

        logDebug("calcFreqResponse: progress-8");
        for (int i = 0; i < fft_size; i++) {
            fftreal[i] = fftreal[i] / (double) fft_size;
            fftimag[i] = fftimag[i] / (double) fft_size;

            // log10|H| is 0 at unity gain; with logScale, |H|=2 gives 0.301 × 20 ≈ 6.02 dB.
            magnitude[i] = Math.log10(Math.sqrt(fftreal[i] * fftreal[i] + fftimag[i] * fftimag[i]));
            if (this.logScale) magnitude[i] *= 20; // dB
        }
        logDebug("calcFreqResponse: END");
        return magnitude;
    }

    /**
     * With accumulateAll, sums each non-null band's response bin by bin into the zeroed
     * accumulatedGains and returns that shared array. Otherwise it sums freshly allocated band
     * curves and returns null when no band yields one.
     */
    private double[] computeGains(ArrayList<IBand> bands, boolean accumulateAll) {
        logDebug("getIterateGains: BEGIN");
        if (accumulateAll) {
            for (int i = 0; i < this.accumulatedGains.length; i++) {
                this.accumulatedGains[i] = 0.0;
            }
            for (IBand band : bands) {
                if (null == band) continue;
                computeCoefficients(8, this.sampleRate, band.getFreq(), band.getGain(), band.getQuality());
                calcFreqResponse(this.fftSize, true);
                int N = frequencies.length;
                // Averages only bins from 15% to 85% of the half spectrum: for 2048 points N=1024,
                // lo=153, hi=870, which is 717 bins.
                int hi = (int) (N * 0.85);
                int lo = (int) (N * 0.15);
                double total = 0d;
                for (int i = 0; i < responseMagnitudes.length; i++) {
                    this.accumulatedGains[i] += responseMagnitudes[i];
                    if (i < N && i >= lo && i < hi) {
                        total += this.accumulatedGains[i];
                    }
                }
                // Rewritten after each band, so the final value covers every band; with no bands
                // the earlier value stays. NaN becomes 0, and the sign flips, so +3 is stored as
                // -3.
                double avg = (total / (hi - lo));
                if (Double.isNaN(avg)) avg = 0d;
                if (avg != 0d) {
                    avg *= -1d;
                }
                this.averageGain = avg;
            }
            logDebug("getIterateGains: END");
            return this.accumulatedGains;
        } else {
            double accumulated[] = null;
            for (IBand band : bands) {
                if (null == band) continue;
                double[] bandResponse = getBandResponse(band);
                if (null == bandResponse) continue;
                if (null == accumulated) accumulated = new double[bandResponse.length];
                for (int i = 0; i < bandResponse.length; i++) {
                    accumulated[i] += bandResponse[i];
                }
            }
            logDebug("getIterateGains: END");
            return accumulated;
        }
    }

    /**
     * Clamps the calculated averageGain into the supplied bounds.
     *
     * @param lowerBound the lower bound
     * @param upperBound the upper bound
     * @return the clamped gain
     */
    double clampGain(double lowerBound, double upperBound) {
        // E.g. averageGain -3 with bounds -2 and 2 gives -2.
        return Math.max(lowerBound, Math.min(upperBound, this.averageGain));
    }

    /**
     * Sets the sample rate.
     *
     * @param sampleRate The sample rate.
     */
    void setSampleRate(int sampleRate) {
        // Only the frequency table is rebuilt; coefficients and curves change only when the next
        // response is computed.
        this.sampleRate = (double) sampleRate;
        double deltaFreq = (this.sampleRate / (double) this.fftSize);
        for (int i = 0; i < this.frequencies.length; i++) {
            this.frequencies[i] = deltaFreq * (double) i;
        }
    }

    /**
     * Gets the frequencies.
     *
     * @return frequencies as a double array.
     */
    double[] getFrequencies() {
        // Returns the internal array, which setSampleRate rewrites in place.
        return frequencies;
    }

    double[] getBandResponse(IBand band) {
        // Uses fresh buffers, so the returned array belongs to the caller.
        computeCoefficients(8, this.sampleRate, band.getFreq(), band.getGain(), band.getQuality());
        return calcFreqResponse(this.fftSize, false);
    }

    double[] getAccumulatedGains(ArrayList<IBand> bands) {
        // Returns the shared accumulatedGains array, which the next call overwrites.
        return computeGains(bands, true);
    }

    void recycle() {
        // Later calls return at once; only the arrays are dropped, and scalar fields such as
        // averageGain keep their values.
        if (this.recycled) return;
        this.recycled = true;
        this.responseMagnitudes = null;
        this.accumulatedGains = null;
        this.fftReal = null;
        this.fftImag = null;
        this.frequencies = null;
    }
}
