/*
 * Robolectric tests of TestUtil's hearing fit. translate resamples an audiogram onto requested
 * frequencies. parse turns an audiogram into a level, a pre-gain and a 32-band fine EQ, and it is
 * checked on a flat loss and on losses that rise and fall with frequency.
 */
package com.beldero.hear.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.SparseArray;

import com.beldero.hear.lib.audio.IBand;
import com.beldero.hear.lib.convert.Converter;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TestUtilTest {

    /**
     * Given to both parse and the Converter; the audiogram itself uses the seven points listed in
     * audiogram.
     */
    private static final int[] COARSE = {250, 1000, 2000, 4000, 6000};

    private static ArrayList<Bundle> audiogram(int... db) {
        // dB values pair with these frequencies in order, so fewer than seven values give a
        // shorter list starting at 250 Hz.
        int[] hz = {250, 500, 1000, 2000, 4000, 6000, 8000};
        ArrayList<Bundle> list = new ArrayList<>();
        for (int i = 0; i < db.length; i++) {
            Bundle b = new Bundle();
            b.putInt("freq", hz[i]);
            b.putDouble("gain", db[i]);
            list.add(b);
        }
        return list;
    }

    private static Bundle fit(ArrayList<Bundle> data) {
        Bundle args = new Bundle();
        args.putIntArray("freq", COARSE);
        args.putInt("levelCount", 15);
        args.putIntArray("makeUp", new int[]{4000, 6000, 8000});
        args.putParcelableArrayList("data", data);
        Bundle converterArgs = new Bundle();
        converterArgs.putInt("sampleRate", 32000);
        converterArgs.putIntArray("freq", COARSE);
        return TestUtil.parse(args, new Converter(converterArgs));
    }

    @Test
    public void translateInterpolatesOnALogScaleAndHoldsTheEnds() {
        SparseArray<Double> out = TestUtil.translate(audiogram(20, 30, 40), new int[]{100, 707, 1000, 4000});
        assertEquals(20, out.get(100), 1e-9);
        // 707 Hz is close to √(500 × 1000) = 707.1, the midpoint of 500..1000 on a log scale, so
        // 30 and 40 dB average to 35. 100 Hz lies below the first point and 4000 above the last,
        // so they hold 20 and 40.
        assertEquals(35, out.get(707), 0.01);
        assertEquals(40, out.get(1000), 1e-9);
        assertEquals(40, out.get(4000), 1e-9);
        assertEquals(0, TestUtil.translate(new ArrayList<>(), COARSE).size());
    }

    @Test
    public void aFlatLossGoesToLevelAndPreGainWithAFlatEq() {
        Bundle r = fit(audiogram(40, 40, 40, 40, 40, 40, 40));
        // Half of 40 dB is 20 dB; the 15 levels span 0..45 dB in steps of 45/14.
        assertEquals(6, r.getInt("level"));
        assertEquals(20 - 6 * 45.0 / 14, r.getDouble("preGain"), 1e-9);
        ArrayList<IBand> fine = r.getParcelableArrayList("fine");
        // For these arguments the fine EQ has 32 bands; a flat loss must leave each within 0.5 dB
        // of 0.
        assertEquals(32, fine.size());
        for (IBand b : fine) assertEquals(0, b.getGain(), 0.5);
    }

    @Test
    public void aSlopingLossRaisesTheHighBandsAndNeverCutsTheMakeUpBands() {
        ArrayList<IBand> rising = fit(audiogram(20, 20, 30, 40, 60, 70, 80)).getParcelableArrayList("fine");
        // With the loss rising toward high frequencies, the last band must be raised and the
        // second cut, each by more than 5 dB.
        assertTrue(rising.get(31).getGain() > 5);
        assertTrue(rising.get(1).getGain() < -5);

        // A loss that falls with frequency would cut 4 and 6 kHz; there the EQ stays at 0 dB.
        ArrayList<IBand> falling = fit(audiogram(80, 80, 60, 40, 20, 20, 20)).getParcelableArrayList("fine");
        assertTrue(falling.get(1).getGain() > 5);
        assertEquals(0, falling.get(16).getGain(), 0.5);
        assertEquals(0, falling.get(24).getGain(), 0.5);
    }
}
