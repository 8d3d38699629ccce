/*
 * Provides static byte helpers for framed packets: a checksum, 16-bit word reads and writes
 * (big-endian by default), and a byte mask.
 */
package com.beldero.hear.lib.bluetooth.mchp;

class MCHPUtils {

    private MCHPUtils() {
    }

    /**
     * Sums signed bytes, then takes (426 - sum) & 0xFF. For {0x01, 0x02} the sum is 3, and 423 =
     * 0x1A7 gives 0xA7. A 0xFF byte adds -1. A null or empty packet gives 0.
     */
    static byte calcChecksum(byte[] packet) {
        int temp = 0;
        if (packet != null && packet.length >= 1) {
            for (byte b : packet) {
                temp += b;
            }
        } else {
            return 0;
        }
        return (byte) ((426 - temp) & 0xFF);
    }

    /**
     * Reads the 16-bit big-endian length field; offset and offset + 1 must be in range.
     */
    static int getLen1(byte[] packet, int offset) {
        return getWord(packet, offset);
    }

    /**
     * For bytes 0x01 0x02, big-endian gives 258 and little-endian gives 513.
     */
    static int getWord(byte[] packet, int offset, boolean bigEndian) {
        int value;
        if (bigEndian) {
            value = ((packet[offset] & 0xFF) << 8) | (packet[offset + 1] & 0xFF);
        } else {
            value = ((packet[offset + 1] & 0xFF) << 8) | (packet[offset] & 0xFF);
        }
        return value;
    }

    static void putWord(byte[] packet, int offset, final int word) {
        putWord(packet, offset, word, true);
    }

    private static void putWord(byte[] packet, int offset, final int word, boolean bigEndian) {
        if (bigEndian) {
            packet[offset] = (byte) ((word >> 8) & 0xFF);
            packet[offset + 1] = (byte) (word & 0xFF);
        } else {
            packet[offset] = (byte) (word & 0xFF);
            packet[offset + 1] = (byte) ((word >> 8) & 0xFF);
        }
    }

    /**
     * The byte is sign-extended before the AND, so a 0xAA byte with mask 0xff gives 170 rather
     * than -86.
     */
    static int calcMask(byte data1, int val) {
        return data1 & val;
    }

    static int getWord(byte[] packet, int offset) {
        return getWord(packet, offset, true);
    }

}
