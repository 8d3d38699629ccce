package com.beldero.hear.lib.bluetooth.mchp;

import static org.junit.Assert.assertArrayEquals;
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

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Transport transport = new Transport(new ByteArrayInputStream(new byte[0]), out);

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void levelSetIsFramedWithChecksum() {
        Bundle levels = new Bundle();
        levels.putInt("levelLeft", 3);
        levels.putInt("levelRight", 5);

        assertTrue(transport.transmit(41, levels));
        // AA, length word, HA command 36 00, payload size, action 0x0009, two level words, and
        // the byte that makes bytes 1..end sum to 0.
        assertArrayEquals(bytes(0xAA, 0x00, 0x09, 0x36, 0x00, 0x06, 0x00, 0x09, 0x00, 0x03, 0x00, 0x05, 0xAA),
                out.toByteArray());
    }
}
