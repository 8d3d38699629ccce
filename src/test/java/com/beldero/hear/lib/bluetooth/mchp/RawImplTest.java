/*
 * Robolectric tests of the equaliser maths and frames. One test sets a single peaking stage in
 * FilterCoeffWrap whose coefficients can be worked by hand, and checks the quantised words and the
 * global gain. The other builds a two-band EQ frame with RawImpl.serialEQ, checks its length and
 * checksum, and parses it back with extractEQ to the same bands and overall gain.
 */
package com.beldero.hear.lib.bluetooth.mchp;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.beldero.hear.lib.audio.Band;
import com.beldero.hear.lib.audio.IBand;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RawImplTest {

    @Test
    public void aPeakingBandHasTheBiquadCoefficients() {
        FilterCoeffWrap wrap = FilterCoeffWrap.getInstance();
        wrap.initFilterCoeffWrap();
        wrap.boost(0, 2, 11025, 1, 44100);
        wrap.FilterFixQuantize(0, 30);
        // At a quarter of the sample rate tan(w/2) = 1, and a gain of 2 with Q 1 gives
        // num 1, 0, 0 over den 1, 0, 1/3; the words run num[2], num[1], den[2], den[1].
        short[] c = wrap.IIR_Coeff_Buff;
        assertEquals(0, c[0]);
        assertEquals(0, c[2]);
        // Matches 1/3 quantised against 2^30: 2^30/3 = 357913941.33, which is 0x15555555, and its
        // top 16 bits are 0x1555; the zeros stay zero at any scale.
        assertEquals((short) 0x1555, c[4]);
        assertEquals(0, c[6]);
        // The stage's gain (4/3) goes to the global gain: 2^30 * 4/3 as an unsigned word pair.
        wrap.glbnormandfixed();
        // Joins the two shorts high word first; masking with 0xFFFF stops a negative low short
        // from sign-extending over the high half.
        long global = (c[40] & 0xFFFFL) << 16 | (c[41] & 0xFFFFL);
        // Scales 2^30 by the stage gain 4/3 and by m_GlobalGain taken as decibels, so the check
        // holds for any setting. At 0 dB it is 2^30 × 4/3 = 1431655765.33, rounded to 1431655765.
        assertEquals(Math.round(Math.pow(10, EqCoeffDlg.getInstance().m_GlobalGain / 20) * 4 / 3 * (1 << 30)), global);
    }

    @Test
    public void anEqFrameReadsBackAsTheBandsItWasBuiltFrom() {
        ArrayList<IBand> bands = new ArrayList<>();
        bands.add(Band.create().setFreq(250).setGain(6).setQuality(0.7));
        bands.add(Band.create().setFreq(4000).setGain(-4).setQuality(1.4));
        Bundle args = new Bundle();
        args.putParcelableArrayList("data", bands);
        args.putDouble("gain", -6);

        byte[] frame = RawImpl.serialEQ(2, args);
        assertEquals(90, frame.length);
        int sum = 0;
        // Adding signed bytes is harmless here because only the low eight bits are compared: the
        // bytes after the lead byte must sum to a multiple of 256.
        for (int i = 1; i < frame.length; i++) sum += frame[i];
        assertEquals(0, sum & 0xFF);

        // With offset 5 and 84 bytes, the parse covers indexes 5..88 of the 90-byte frame, so the
        // final checksum byte is left out.
        Bundle back = RawImpl.extractEQ(-2, frame, 5, 84);
        ArrayList<IBand> read = back.getParcelableArrayList("data");
        assertEquals(2, read.size());
        assertEquals(250, read.get(0).getFreq(), 1);
        // The tolerances allow for rounding in the values the frame stores: about 1 Hz, 0.05 dB
        // and 0.01 in Q.
        assertEquals(6, read.get(0).getGain(), 0.05);
        assertEquals(0.7, read.get(0).getQuality(), 0.01);
        assertEquals(4000, read.get(1).getFreq(), 1);
        assertEquals(-4, read.get(1).getGain(), 0.05);
        assertEquals(1.4, read.get(1).getQuality(), 0.01);
        assertEquals(-6, back.getDouble("gain"), 0.05);
    }
}
