/*
 * Robolectric tests of Transport's hearing-aid frames, with requests captured in a byte buffer and
 * replies handed in directly. A level-set request must produce one exact frame including its
 * checksum. A status reply must be parsed into a Bundle under the key names its readers use. The
 * current-status and inr sets must place their named values in fixed payload words.
 */
package com.beldero.hear.lib.bluetooth.mchp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AidImplTest {

    /**
     * Collects every byte Transport writes, so a test reads whole frames; the third test resets it
     * between two sends.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The input stream is empty, so the only replies are the frames a test passes to receive.
     */
    private final Transport transport = new Transport(new ByteArrayInputStream(new byte[0]), out);

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        // The cast keeps the low eight bits, so values 0x80..0xFF become the negative bytes Java
        // stores.
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void levelSetIsFramedWithChecksum() {
        Bundle levels = new Bundle();
        levels.putInt("levelLeft", 3);
        levels.putInt("levelRight", 5);

        // The length word 0x0009 counts the nine bytes from 36 up to the last level word. The
        // checksum works out as 0x09+0x36+0x06+0x09+0x03+0x05 = 0x56, and 0x56+0xAA = 0x100, which
        // is 0 in the low byte.
        assertTrue(transport.transmit(41, levels));
        // AA, length word, HA command 36 00, payload size, action 0x0009, two level words, and
        // the byte that makes bytes 1..end sum to 0.
        assertArrayEquals(bytes(0xAA, 0x00, 0x09, 0x36, 0x00, 0x06, 0x00, 0x09, 0x00, 0x03, 0x00, 0x05, 0xAA),
                out.toByteArray());
    }

    @Test
    public void statusReplyIsParsedUnderTheNamesItsReadersUse() {
        final Bundle[] got = new Bundle[1];
        transport.setCallback(-1, (sender, event, data, extra) -> {
            // Only the data tagged cmd -32 is kept; other events and null data are skipped. If it
            // never arrives, got[0] stays null and the asserts below throw.
            if (data != null && data.getInt("cmd") == -32) got[0] = data;
        });
        // 3B 01 data event for GET 0x0007: 4 mode words, mode count 4, mode 1, level offset 0,
        // 15 levels, left 4, right 6, afc on, inr on.
        byte[] frame = bytes(0xAA, 0x00, 0x1D, 0x3B, 0x01, 0x1A, 0x00, 0x07,
                0x00, 0x00, 0x00, 0x2D, 0x00, 0x4C, 0x00, 0x6C, 0x00, 0x04, 0x00, 0x01,
                0x00, 0x00, 0x00, 0x0F, 0x00, 0x04, 0x00, 0x06, 0x00, 0x01, 0x00, 0x01, 0x00);
        transport.receive(frame, 0, frame.length);

        assertEquals(1, got[0].getInt("modeIndex"));
        assertEquals(15, got[0].getInt("levelCount"));
        assertEquals(4, got[0].getInt("levelLeft"));
        assertEquals(6, got[0].getInt("levelRight"));
        assertTrue(got[0].getBoolean("afc"));
        assertTrue(got[0].getBoolean("inr"));
        // One Bundle per mode word, matching the mode count of 4 in the frame.
        assertEquals(4, got[0].<Bundle>getParcelableArrayList("mode").size());
        // Mode words are read as bit fields. Mode 1 is 0x002D, 101101 in binary: bit 0 gives
        // mfaLeft 1, bit 1 gives mfaRight 0, bits 2 and 3 give both low cuts 1, and bits 4-5 give
        // 10, which is nrVadLevel 2.
        Bundle mode = got[0].<Bundle>getParcelableArrayList("mode").get(1);
        assertTrue(mode.getBoolean("mfaLeft"));
        assertTrue(!mode.getBoolean("mfaRight"));
        assertTrue(mode.getBoolean("lowCutLeft") && mode.getBoolean("lowCutRight"));
        assertEquals(2, mode.getInt("nrVadLevel"));
    }

    @Test
    public void currentStatusAndInrSetsCarryTheNamedValues() {
        Bundle current = new Bundle();
        current.putBoolean("afc", true);
        current.putBoolean("mfaRight", true);
        current.putBoolean("lowCutLeft", true);
        current.putInt("nrVadLevel", 3);
        current.putBoolean("inr", true);
        assertTrue(transport.transmit(46, current));
        byte[] sent = out.toByteArray();
        // Bytes 0..5 are the lead byte, length word, command and payload size, so the copy starts
        // at the action word. Here each value has its own word, unlike the packed mode words of a
        // reply: afc 1, mfaLeft 0, mfaRight 1, lowCutLeft 1, lowCutRight 0, nrVadLevel 3, inr 1.
        // Keys left out of the Bundle go out as 0.
        assertArrayEquals(bytes(0x00, 0x06, 0, 1, 0, 0, 0, 1, 0, 1, 0, 0, 0, 3, 0, 1),
                java.util.Arrays.copyOfRange(sent, 6, 22));

        out.reset();
        Bundle inr = new Bundle();
        inr.putBoolean("inr", true);
        inr.putInt("inrSense", 2);
        inr.putInt("inrLevel", 1);
        inr.putInt("inrFreq", 5);
        assertTrue(transport.transmit(50, inr));
        // Same offset; after action 0x0027 come inr, inrSense, inrLevel and inrFreq, one word
        // each.
        assertArrayEquals(bytes(0x00, 0x27, 0, 1, 0, 2, 0, 1, 0, 5), java.util.Arrays.copyOfRange(out.toByteArray(), 6, 16));
    }
}
