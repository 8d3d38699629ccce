/*
 * Draws an equalizer's combined frequency response each time the view is drawn. Eight default
 * bands are turned into "EQ" biquad coefficients stored at indices 1 to 8. An impulse is run
 * through every enabled band filter in series, and a radix-2 FFT of the result gives a log10
 * magnitude and a phase for each bin. drawGrid then paints a log-frequency grid with dB and phase
 * labels on the canvas captured by onDraw, and traces the magnitude curve, plus the phase curve
 * when displayMode is 1. The canvas field is set only inside onDraw, so the compute-and-draw chain
 * runs from there.
 */
package com.beldero.hear.lib.view.audio.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.beldero.hear.lib.audio.Band;
import com.beldero.hear.lib.plan.IRecycle;

import java.util.ArrayList;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

final class FilterExp extends View implements IRecycle {

    /**
     * computeResponse reads indices 1 to 8; a value of 1 adds that band's filter to the cascade,
     * and any other value skips it.
     */
    private int[] bandEnabled = new int[16];

    /**
     * Biquad coefficients per band index, each already divided by that band's a0 so the recurrence
     * needs no a0 term; computeBandFilters writes them from index 1 upward.
     */
    private double[] filterB0 = new double[32];
    private double[] filterB1 = new double[32];
    private double[] filterB2 = new double[32];
    private double[] filterA1 = new double[32];
    private double[] filterA2 = new double[32];

    private double sampleRate = 44100;
    /**
     * 2^11 = 2048 points; it must stay a power of two for the bit-reversal and butterfly stages,
     * and at 44100 Hz the bins are about 21.53 Hz apart.
     */
    private int fftSize = (int) Math.pow(2, 11);

    private int displayMode = 0;
    private ArrayList<Band> bands = null;

    /**
     * Log10 magnitude and phase in radians for each bin, both fftSize long and rewritten on every
     * draw.
     */
    private double[] magnitudes;
    private double[] phases;

    /**
     * Holds the canvas passed to onDraw so that drawGrid can paint on it.
     */
    private Canvas canvas = null;
    private Paint paint = null;

    private boolean recycled;

    public FilterExp(Context context) {
        super(context);
        init();
    }

    public FilterExp(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilterExp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Coefficients are rebuilt first because computeResponse reads the filter arrays that this
     * first step writes.
     */
    private void updateResponse(){
        computeBandFilters();
        computeResponse();
    }

    /**
     * Turns a type name, a quality, a frequency in Hz and a dB gain into biquad coefficients
     * stored at bandnum. omega is the normalized angular frequency and beta = 10^(dB/40); e.g.
     * f=1000, sampleRate=44100, q=1 and 6 dB give omega≈0.1425, alpha≈0.0710, beta≈1.413.
     */
    private void computeCoefficients(int bandnum, String s, double _q, double _f, double _dBgain){
        double a0;
        double a1;
        double a2;
        double b0;
        double b1;
        double b2;

        double dBgain = _dBgain;
        double f = _f;
        double q = _q;
        double omega = (6.2831853071795862 * f) / sampleRate;
        double alpha = sin(omega) / (q * 2.0);
        double beta = pow(10.0, (dBgain / 40.0));
        double alpha_gain = (alpha * beta);
        double alpha_low = (alpha / beta);
        b1 = b2 = b0 = a0 = a1 = a2 = 0.0;

        if ("Low Pass".equals(s)) {
            b0 = (1.0 - cos(omega)) / 2.0;
            b1 = 1 - cos(omega);
            b2 = (1. - cos(omega)) / 2.0;
            a0 = 1.0 + alpha;
            a1 = -2.0 * cos(omega);
            a2 = 1.0 - alpha;
        }

        if ("High Pass".equals(s)) {
            b0 = (cos(omega) + 1.) / 2.0;
            b1 = -(cos(omega) + 1.);
            b2 = (cos(omega) + 1.) / 2.0;
            a0 = 1.0 + alpha;
            a1 = -2.0 * cos(omega);
            a2 = 1.0 - alpha;
        }

        if ("Band Pass".equals(s)) {
            b0 = alpha;
            b1 = 0.;
            b2 = -alpha;
            a0 = 1 + alpha;
            a1 = -2 * cos(omega);
            a2 = 1 - alpha;
        }

        if ("Notch".equals(s)) {
            b0 = 1;
            b1 = -2.0 * cos(omega);
            b2 = 1;
            a0 = 1 + alpha;
            a1 = -2 * cos(omega);
            a2 = 1 - alpha;
        }

        if ("All Pass".equals(s)) {
            b0 = 1 - alpha;
            b1 = -2.0 * cos(omega);
            b2 = 1 + alpha;
            a0 = 1 + alpha;
            a1 = -2 * cos(omega);
            a2 = 1 - alpha;
        }

        if ("EQ".equals(s)) {
            b0 = 1 + alpha_gain;
            b1 = -2.0 * cos(omega);
            b2 = 1 - alpha_gain;
            a0 = 1 + alpha_low;
            a1 = -2 * cos(omega);
            a2 = 1 - alpha_low;
        }

        if ("Low Shelf".equals(s)) {
            b0 = beta * ( ( beta + 1 ) - ( beta - 1 ) * cos(omega ) + 2 * sqrt( beta ) * alpha );
            b1 = beta *2 * ( ( beta - 1 ) - ( beta + 1 ) * cos(omega ) );
            b2 = beta * ( ( beta + 1 ) - ( beta - 1 ) * cos(omega ) - 2 * sqrt( beta ) * alpha );
            a0 = ( beta + 1 ) + ( beta - 1 ) * cos(omega ) + 2 * sqrt( beta ) * alpha;
            a1 = -2 * ( ( beta - 1 ) + ( beta + 1 ) * cos(omega ) );
            a2 = ( beta + 1 ) + ( beta - 1 ) * cos(omega ) - 2 * sqrt( beta ) * alpha;
        }

        if ("High Shelf".equals(s)) {
            b0 = beta * ( ( beta + 1 ) + ( beta - 1 ) * cos(omega ) + 2 * sqrt( beta ) * alpha );
            b1 = -2 * beta * ( ( beta - 1 ) + ( beta + 1 ) * cos(omega ) );
            b2 = beta * ( ( beta + 1 ) + ( beta - 1 ) * cos(omega ) - 2 * sqrt( beta ) * alpha );
            a0 = ( beta + 1 ) - ( beta - 1 ) * cos(omega ) + 2 * sqrt( beta ) * alpha;
            a1 = 2 * ( ( beta - 1 ) - ( beta + 1 ) * cos(omega ) );
            a2 = ( beta + 1 ) - ( beta - 1 ) * cos(omega ) - 2 * sqrt( beta ) * alpha;

        }

        // Dividing by a0 normalizes the filter, so the difference equation in computeResponse
        // omits a0 and subtracts the stored A1 and A2.
        filterB0[bandnum] = b0 / a0;
        filterB1[bandnum] = b1 / a0;
        filterB2[bandnum] = b2 / a0;
        filterA1[bandnum] = a1 / a0;
        filterA2[bandnum] = a2 / a0;
    }
    /**
     * Logs under the class's simple name and skips null or empty text.
     */
    private void logDebug(String txt){
        if(!TextUtils.isEmpty(txt)){
            Log.d(FilterExp.class.getSimpleName(), txt);
        }
    }
    /**
     * The pre-increment puts the first band at index 1, which matches the 1-to-8 loop in
     * computeResponse; every band uses the "EQ" formula with its own quality, frequency and gain.
     */
    private void computeBandFilters(){
        int i = 0;
        for (Band b : bands) {
            computeCoefficients(++i, "EQ", b.getQuality(), b.getFreq(), b.getGain());
         }
    }

    private void computeResponse(){

        int i, j, stages;

        // Delay lines for each band: slots 0..2 hold x[n-2], x[n-1], x[n] and y[n-2], y[n-1], y[n]
        // of a direct-form biquad.
        double[][] inbuf = new double[32][4];
        double[][] outbuf = new double[32][4];

        double[] fftmag;
        double[] fftreal;
        double[] fftimag;

        // Counts log2(fftSize) by halving; 2048 gives 11 butterfly stages.
        stages = 0;
        j = fftSize;
        while(j > 1)
        {
            j >>= 1;
            stages++;
        }

        fftmag = new double[fftSize];
        fftreal = new double[fftSize];
        fftimag = new double[fftSize];

        for(i = 0; i < fftSize; i++)
            fftreal[i] = 0.0;
        // An impulse of height fftSize, so after filtering and the final division by fftSize each
        // bin holds the plain complex response.
        fftreal[0] = fftSize;

        // Filters fftreal in place band by band, so band j filters band j-1's output and the
        // spectrum is the product of all enabled band responses.
        for(j = 1 ; j <= 8 ; j++)
        {
            if( bandEnabled[j] == 1)
            for(i = 0; i < fftSize; i++)
            {
                inbuf[j][0] = inbuf[j][1];
                inbuf[j][1] = inbuf[j][2];
                inbuf[j][2] = fftreal[i];

                outbuf[j][0] = outbuf[j][1];
                outbuf[j][1] = outbuf[j][2];

                outbuf[j][2] = (double)(filterB0[j] * inbuf[j][2]
                                        + filterB1[j] * inbuf[j][1]
                                        + filterB2[j] * inbuf[j][0]
                                        - filterA1[j] * outbuf[j][1]
                                        - filterA2[j] * outbuf[j][0]);

                fftreal[i] = outbuf[j][2];
            }
        }

        for(i = 0; i < fftSize; i++)
            fftimag[i] = 0.0;

        // Half the size, which is the top bit used by the bit-reversal counter below.
        j = fftSize >> 1;
        {
            int k = 0;
            // k is the bit-reversed value of i; swapping only when i < k exchanges each pair once,
            // e.g. for 8 points i=1 swaps with 4 and i=3 with 6.
            for(i = 0; i < fftSize - 1; i++)
            {
                if( i < k )
                {
                    double d = fftreal[i];
                    double e = fftimag[i];
                    fftreal[i] = fftreal[k];
                    fftimag[i] = fftimag[k];
                    fftreal[k] = d;
                    fftimag[k] = e;
                }
                // Adds one to k in reversed bit order: it clears leading set bits from the top,
                // then sets the first clear one.
                int t = j;
                while( t <= k )
                {
                    k = k - t;
                    t = t >> 1;
                }
                k = t + k;
            }
        }

        // The first stage's root of unity is e^(-iπ) = -1.
        double cc = -1.0;
        double ss = 0.0;

        // Iterative butterflies: l2 is the half-span and l1 the span, while c and s step through
        // that span's roots of unity by complex multiplication with (cc, ss).
        for(int l = 0, l1 = 1; l < stages; l++)
        {
            int l2 = l1;
            l1 <<= 1;
            double c =  1.0;
            double s =  0.0;
            for(int k = 0; k < l2; k += 1)
            {
                for(int li = k; li < fftSize; li += l1)
                {
                    int m = li + l2;
                    double t1 = fftreal[m] * c - fftimag[m] * s;
                    double t2 = fftreal[m] * s + fftimag[m] * c;
                    fftreal[m] = fftreal[li] - t1;
                    fftimag[m] = fftimag[li] - t2;
                    fftreal[li] += t1;
                    fftimag[li] += t2;
                }
                double t1 = c * cc - s * ss;
                s = c * ss + s * cc;
                c = t1;
            }
            // Half-angle update: (-1,0) becomes (0,-1), then (√½,-√½); the negative sine makes
            // this a forward transform. ss must read cc before cc changes.
            ss = -sqrt((1.0 - cc) / 2.0);
            cc = sqrt((1.0 + cc) / 2.0);
        }

        // Calculate freqz
        for(i = 0; i < fftSize; i++)
        {
            // Undoes the impulse height; log10|H| is 0 at unity gain and about 0.15 at +3 dB.
            fftreal[i] = fftreal[i] / (double)fftSize;
            fftimag[i] = fftimag[i] / (double)fftSize;
            fftmag[i] =  Math.log10(Math.sqrt(fftreal[i] * fftreal[i] + fftimag[i] * fftimag[i]));

            magnitudes[i] = fftmag[i];

            phases[i] = atan2(fftimag[i], fftreal[i]);
        }

        drawGrid();
    }


    private void init() {
        // The layout editor preview gets no buffers, paint or bands; onDraw returns early in that
        // mode as well.
        if(isInEditMode()) return;
        magnitudes = new double[fftSize];
        phases = new double[fftSize];
        bands = new ArrayList<>();
        paint = new Paint();
        initDefaults();
    }

    /**
     * Enables indices 0 to 8 and adds eight bands with Band.create's values, which
     * computeBandFilters places at indices 1 to 8.
     */
    private void initDefaults(){
        this.displayMode = 0;
        for(int i=0;i<=8;i++)
            this.bandEnabled[i]= 1;
        for(int i=0; i<8; i++)
            bands.add(Band.create());
        paint.setTextSize(16);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
    }

    /**
     * Uses 195 px per decade from 10 Hz, so 20 kHz lands at 195·log10(2000)≈643, the right edge;
     * row 150 is both 0 dB and zero phase.
     */
    private void drawGrid(){

        double deltaFreq =(sampleRate / fftSize);

        logDebug("---- deltaFreq: "+deltaFreq);

        paint.setColor(Color.BLACK);
        // Top and bottom borders of the 300 px high plot, 643 px wide.
        this.canvas.drawLine(0,0,(int)(195*Math.log10(2000)),0,paint);
        this.canvas.drawLine(0,300,(int)(195*Math.log10(2000)),300,paint);

        double[] xpos= {10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000,
                        20000};  //the x position of the marks on the x axis

        int xpixel = 0;
        int ypixel2 = 0;

        String[] xlabel=  {"10Hz", "20Hz", "50Hz", "100Hz", "200Hz", "500Hz", "1kHz", "2kHz", "5kHz", "10kHz",""};

        String[] ylabel=  {"","9dB","6dB","3dB","0dB", "-3dB", "-6dB", "-9dB",""};
        String[] ylabel2 = {"","\u03C0/2","0","-\u03C0/2",""};


        //Draw the vertical and horizontal axis
        for(int i=0; i < 11; i++)
        {
            // E.g. 1 kHz gives 195·log10(100) = 390 px.
            xpixel =   (int)(195*Math.log10(xpos[i]/10.0));
            paint.setColor(Color.GRAY);

            this.canvas.drawLine(xpixel,1,xpixel,299,paint);

            paint.setColor(Color.BLACK);
            this.canvas.drawText(xlabel[i],xpixel+1,295,paint);
        }

        for(int i=1; i< 8 ; i++)
        {
            // Rows every 37.5 px, with 0 dB at i=4 (150 px); each step is 3 dB because 250 px per
            // log10 unit × 0.15 ≈ 37.5.
            ypixel2 = (int)(i*37.5);

            paint.setColor(Color.GRAY);
            this.canvas.drawLine(0,ypixel2,643,ypixel2,paint);

            paint.setColor(Color.BLUE);
            this.canvas.drawText(ylabel[i],647,ypixel2+5,paint);
        }

        paint.setColor(Color.GREEN);
        // Phase labels every 75 px: 47.771 px per radian puts π/2 at about 75 px above the 150 px
        // zero row.
        for(int i=0; i< 5 ; i++)
            this.canvas.drawText(ylabel2[i],678,i*75+5,paint);

        //draw response: magnitude (lastx/lasty) and phase (lastfx/lastfy)
        int lastx = -10;
        // Both traces start just left of the plot on row 150, so the first segment enters from
        // there.
        int lasty = -250+400;
        int lastfx= -10;
        int lastfy= -250+400;

        double val1 = 0.0;
        // val1 is the frequency of bin i (i × deltaFreq); only bins strictly between 10 Hz and 20
        // kHz are plotted, which at 44100 Hz excludes the whole upper half of the FFT.
        for(int i = 0; i < fftSize; i++)
        {
            if (val1 > 10.0 && val1 < 20000.0)
            {
                xpixel = (int) (195 * (Math.log10(val1/10.0)));


                // 150 - 250·log10|H|, so +3 dB rises about 37 px.
                ypixel2 = 150 - (int) (250 * magnitudes[i]);

                int phasePixel = 150 - (int) (phases[i] * 47.771);

                if(this.displayMode == 1)
                {
                    paint.setColor(Color.GREEN);
                    this.canvas.drawLine(lastfx, lastfy, xpixel, phasePixel, paint);
                }

                paint.setColor(Color.BLUE);
                this.canvas.drawLine(lastx, lasty, xpixel, ypixel2, paint);

                // Both traces share one x, and each segment joins the previously plotted bin to
                // this one.
                lastfx = xpixel;
                lastx = lastfx;

                lastfy = phasePixel;
                lasty = ypixel2;

            }
            val1 += deltaFreq;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(isInEditMode()) return;
        this.canvas = canvas;
        if(this.canvas == null) return;
        updateResponse();
    }

    /**
     * Idempotent
     */
    @Override
    public void recycle() {
        // Later calls return at once; after the first call the buffers, band list and paint are
        // all null.
        if (this.recycled) return;
        this.recycled = true;
        if (null != bands) {
            bands.clear();
            bands = null;
        }
        if (null != paint) {
            paint.reset();
            paint = null;
        }
        this.canvas = null;
        this.bandEnabled = null;
        this.magnitudes = null;
        this.phases = null;
        this.filterB0 = null;
        this.filterB1 = null;
        this.filterB2 = null;
        this.filterA1 = null;
        this.filterA2 = null;
    }
}
