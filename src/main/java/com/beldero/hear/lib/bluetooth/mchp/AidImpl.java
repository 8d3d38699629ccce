/*
 * Turns app requests, each an integer code plus a Bundle, into framed byte commands sent through
 * an ITransmit, and decodes framed device replies into Bundles passed to onReceive. Outbound,
 * transmit calls doH2D, which validates the bundle and packs words or 20-byte EQ blocks; doGet or
 * doSet then has newH2D add the header, the length and the checksum. Inbound, receive calls
 * doD2Hr, which checks the header, splits off the action code and decodes the data for that code.
 * Each reply bundle gets a "cmd" entry equal to the negative code that requests it, and
 * getDataSize holds the payload sizes that both directions check.
 */
package com.beldero.hear.lib.bluetooth.mchp;

import android.os.Bundle;

import com.beldero.hear.lib.audio.Band;
import com.beldero.hear.lib.audio.IBand;
import com.beldero.hear.lib.bluetooth.ParseInfo;
import com.beldero.hear.lib.plan.ITransmit;
import com.beldero.hear.lib.util.AidUtil;
import com.beldero.hear.lib.util.BaseUtil;
import com.beldero.hear.lib.util.LogUtil;

import java.util.ArrayList;

class AidImpl extends BaseImpl {
    AidImpl(Transport model) {
        super(model);
    }

    /**
     * Sent as a second transmit right after every get-request frame (see doSend), and on its own
     * for message -23.
     */
    private static final byte[] D2HS = newD2Hs();

    /**
     * Action codes go out as the first 16-bit word of a frame payload, and replies carry the same
     * word back; doD2Hr dispatches on the GET codes.
     */
    private static final int CMD_SET_MODE = 0x08;
    private static final int CMD_SET_PURE_TONE_OUTPUT = 0xA1;
    private static final int CMD_START_SOUND_LEVEL_METER = 0xA2;
    private static final int CMD_STOP_SOUND_LEVEL_METER = 0xA3;
    private static final int CMD_SET_LEVEL = 0x09;
    private static final int CMD_SET_RIGHT_EQ = 0x04;
    private static final int CMD_SET_USER_PRE_GAIN = 0x0B;
    private static final int CMD_SET_NR_BG_LEVEL = 0x0D;
    private static final int CMD_SET_INR_PARAMETERS = 0x27;
    private static final int CMD_SET_SILENCE_DETECT = 0x24;
    private static final int CMD_SET_CURRENT_STATUS = 0x06;
    private static final int CMD_SET_LEFT_EQ = 0x02;
    private static final int CMD_SET_USER_EQ_AND_PRE_GAIN = 0x0F;
    private static final int CMD_SET_DRC_COMPRESS_RATIO_MODE = 0x29;
    private static final int CMD_SET_SAVE_FILE = 0xF3;
    private static final int CMD_SET_LOW_CUT_GAIN = 0x16;
    private static final int CMD_GET_LEFT_EQ = 0x01;
    private static final int CMD_GET_RIGHT_EQ = 0x03;
    private static final int CMD_GET_USER_EQ_AND_PRE_GAIN = 0x0E;
    private static final int CMD_GET_CURRENT_STATUS = 0x05;
    private static final int CMD_GET_MODE_LEVEL_STATUS = 0x07;
    private static final int CMD_GET_SOUND_LEVEL = 0xA4;
    private static final int CMD_GET_LOW_CUT_GAIN = 0x15;
    private static final int CMD_GET_USER_PRE_GAIN = 0x0A;
    private static final int CMD_RESTORE_TO_DEFAULT = 0xF1;
    private static final int CMD_GET_NR_BG_LEVEL = 0x0C;
    private static final int CMD_GET_INR_PARAMETERS = 0x26;
    private static final int CMD_GET_IS_SILENCE = 0x25;
    private static final int CMD_GET_SAVE_FILE = 0xF2;
    private static final int CMD_GET_INFORMATION = 0xF0;

    /**
     * Size in bytes of one packed EQ block holding 32 band gains; serialEQ's output and
     * extractEQ's input must both be exactly this long.
     */
    private static final int BYTES_EQ = 20;

    /**
     * Debug logging through LogUtil.d with an empty tag; it records the action code, reply lengths
     * and position mismatches.
     */
    private static void println(String s) {
        LogUtil.d("", s);
    }

    /**
     * Packs a band list into one EQ block, returning null for a null or empty list or for more
     * than 32 bands. All 32 slots start at the encoded form of gain 0, so a list of 10 bands
     * leaves slots 10 to 31 at zero gain, and a null entry keeps its slot at zero. Each gain is
     * rounded half up before formatting, and a result that isn't exactly 20 bytes (getDataSize(1,
     * true)) also gives null.
     */
    private static byte[] serialEQ(ArrayList<IBand> bands) {
        if (bands == null) return null;
        if (bands.isEmpty()) return null;

        final int n = bands.size();
        if (n > 32) return null;

        final short[] shorts = new short[32];
        {
            for (int i=0; i<shorts.length; i++) shorts[i] = (short) AidUtil.formatBandGain(0, true);
        }

        for (int i=0; i<n; i++) {
            IBand band = bands.get(i);
            if (band != null) shorts[i] = (short) AidUtil.formatBandGain(BaseUtil.roundHalfUp(band.getGain()), true);
        }

        // Uses the same BitEncoder settings as extractEQ, so encoding and decoding agree on the
        // layout.
        final BitEncoder bitEncoder = new BitEncoder(38, 0, 5, shorts.length);
        byte[] buffer = bitEncoder.encode(shorts);
        if (buffer == null || buffer.length != getDataSize(1, true)) return null;

        return buffer;
    }

    /**
     * Inverse of serialEQ for one block. It accepts exactly BYTES_EQ bytes, decodes them to shorts
     * and builds one band per value, tagged with the ear code where (callers pass 1 for left, 2
     * for right) and with its gain converted back through formatBandGain(..., false). It returns
     * null on a null or wrongly sized buffer or a failed decode.
     */
    private static ArrayList<IBand> extractEQ(int where, byte[] buffer) {
        if (buffer == null) return null;

        {
            final int bytes = buffer.length;
            if (bytes != BYTES_EQ) return null;
        }

        final BitEncoder bitEncoder = new BitEncoder(38, 0, 5, 32);
        final short[] shorts = bitEncoder.decode(buffer);
        if (shorts == null) return null;

        ArrayList<IBand> bands = new ArrayList<>();
        {
            for (int i = 0; i < shorts.length; i++) {
                bands.add(Band.create().setEar(where).setGain(AidUtil.formatBandGain(shorts[i], false)));
            }
        }

        return bands;
    }

    private static byte[] newD2Hs() {
        return new byte[] {};
    }

    /**
     * Wraps a payload (action word plus data) in a frame. Byte 0 is the 0xAA start byte, bytes 1
     * and 2 hold the payload length plus 3 as a word, byte 3 is 0x36, byte 4 is 0 and byte 5 is
     * the payload length. The payload follows from byte 6, and one checksum byte ends the frame. A
     * 2-byte payload makes a 9-byte frame with a length word of 5.
     */
    private static byte[] newH2D(byte[] buffer) {
        int bytes = 0;

        if (buffer != null) bytes += buffer.length;

        // The 3 counts bytes 3 to 5. The array adds 4 more bytes for the start byte, the two
        // length bytes and the checksum, which matches the length1 + 4 check in doD2Hr.
        bytes += 3;
        final byte[] bytesH2D = new byte[bytes + 4];

        bytesH2D[0] = (byte) 0xAA;
        MCHPUtils.putWord(bytesH2D, 1, bytes);
        bytesH2D[3] = 0x36;
        bytesH2D[4] = 0;
        bytesH2D[5] = (byte) (buffer != null ? buffer.length : 0);

        // Summing signed bytes is fine because only the low 8 bits of the result are kept. Once
        // the checksum is added, every frame's bytes sum to 0xAA modulo 256.
        int mask = 0;
        for (int i=0; i<6; i++) {
            mask += bytesH2D[i];
        }

        if (buffer != null) {
            // Reads the action word back only to log it; newH2D(int, byte[]) always supplies at
            // least these 2 bytes.
            int word = MCHPUtils.getWord(buffer, 0);
            println("ActionCode=" + word);

            for (int i=0; i<buffer.length; i++) {
                mask += (int) buffer[i];
                bytesH2D[6+i] = buffer[i];
            }
        }

        // checksum: low byte of 0x1AA minus the sum of all preceding bytes
        bytesH2D[bytesH2D.length-1] = (byte) ((0x01AA - mask) & 0xFF);

        return bytesH2D;
    }

    /**
     * Builds the payload as the action code in the first two bytes, followed by any data, and then
     * frames it. A get request has null data, so its payload is just the 2-byte action.
     */
    private static byte[] newH2D(int action, byte[] data) {
        byte[] buffer;
        {
            int n = 2;
            if (data != null) n += data.length;
            buffer = new byte[n];
        }

        MCHPUtils.putWord(buffer, 0, action);
        if (data != null) System.arraycopy(data, 0, buffer, 2, data.length);

        return newH2D(buffer);
    }

    /**
     * Maps a message code to outgoing bytes. Negative codes mostly request a reading through
     * doGet. Positive codes that take parameters read them from the bundle and check them before
     * anything is sent. Returns false for a null transmit, Integer.MIN_VALUE, an unknown code,
     * missing or out-of-range parameters, or a failed transmit.
     */
    private static boolean doH2D(ITransmit transmit, int cmd, Bundle bundle) {
        if (transmit == null) return false;
        if (cmd == Integer.MIN_VALUE) return false;

        // For -25, a null bundle or a "data" of false sends a fresh newD2Hs() array instead of
        // asking for device information; a bundle without "data" defaults to true and asks.
        if (cmd == -23) return transmit.transmit(D2HS);
        else if (cmd == -25) return bundle != null && bundle.getBoolean("data", true) ?
                doGet(transmit, CMD_GET_INFORMATION) :
                transmit.transmit(newD2Hs());
        else if (cmd == -1) {
            boolean success = false;

            // The side comes from the bundle: 1 asks for the left EQ block and 2 for the right.
            // Any other value, or no value, sends nothing and returns false.
            if (bundle != null && bundle.containsKey("")) {
                final int where = bundle.getInt("", Integer.MIN_VALUE);
                if (where == 1) success = doGet(transmit, CMD_GET_LEFT_EQ);
                else if (where == 2) success = doGet(transmit, CMD_GET_RIGHT_EQ);
            }

            return success;
        } else if (cmd == -26) return doGet(transmit, CMD_GET_SAVE_FILE);
        else if (cmd == -28) return doGet(transmit, CMD_GET_INFORMATION);
        else if (cmd == -31) return doGet(transmit, CMD_GET_CURRENT_STATUS);
        else if (cmd == -32) return doGet(transmit, CMD_GET_MODE_LEVEL_STATUS);
        else if (cmd == -29) return doGet(transmit, CMD_GET_LOW_CUT_GAIN);
        else if (cmd == -30) return doGet(transmit, CMD_GET_USER_PRE_GAIN);
        else if (cmd == -27) return doGet(transmit, CMD_GET_NR_BG_LEVEL);
        else if (cmd == -33) return doGet(transmit, CMD_GET_USER_EQ_AND_PRE_GAIN);
        else if (cmd == -34) return doGet(transmit, CMD_GET_IS_SILENCE);
        else if (cmd == -35) return doGet(transmit, CMD_GET_SOUND_LEVEL);
        else if (cmd == -36) return doGet(transmit, CMD_GET_INR_PARAMETERS);

        else if (cmd == 48) {
            // Writes both EQ blocks, both user pre-gains and the mode flag in one 46-byte payload.
            // All five keys must be present, or nothing is sent.
            if (bundle == null || bundle.isEmpty()) return false;

            String[] keys = new String[] {
                    "eqLeft",
                    "eqRight",
                    "userPreGainLeft",
                    "userPreGainRight",
                    "mode",
            };
            for (String key : keys) {
                if (!bundle.containsKey(key)) return false;
            }

            final int size = getDataSize(cmd, true);
            final byte[] bytesEqPreGain = new byte[size];

            int at = 0;
            keys = new String[] {
                    "eqLeft",
                    "eqRight",
            };
            // The left block goes at bytes 0-19 and the right at 20-39; a band list that serialEQ
            // rejects aborts the whole write.
            for (String key : keys) {
                final ArrayList<IBand> bands = bundle.getParcelableArrayList(key);
                final byte[] buffer = serialEQ(bands);
                if (buffer == null) return false;
                System.arraycopy(buffer, 0, bytesEqPreGain, at, buffer.length);
                at += buffer.length;
            }

            keys = new String[] {
                    "userPreGainLeft",
                    "userPreGainRight",
            };
            // The pre-gains follow at bytes 40 and 42, each converted with formatPreGain(...,
            // true).
            for (String key : keys) {
                int pg = bundle.getInt(key);
                pg = AidUtil.formatPreGain(pg, true);
                MCHPUtils.putWord(bytesEqPreGain, at, pg);
                at += 2;
            }

            // Bytes 44-45 carry 0xFFFF for true and 0x0000 for false; the reply parser reads this
            // word back as "mode" with the same 0xFFFF test.
            final int mode = bundle.getBoolean("mode") ? 0xFFFF : 0x0000;
            MCHPUtils.putWord(bytesEqPreGain, at, mode);
            at += 2;

            // A mismatch is only logged, and the payload is still sent.
            if (at != bytesEqPreGain.length) println("doD2Hr: detect position error at SET_HA_USER_EQ_AND_PRE_GAIN");

            return doSet(transmit, CMD_SET_USER_EQ_AND_PRE_GAIN, bytesEqPreGain);
        } else if (cmd == 47) return doSet(transmit, CMD_RESTORE_TO_DEFAULT, null);
        else if (cmd == 42) {
            // Only a byte array of exactly 0xFA (250) bytes is sent as the save-file payload; any
            // other size returns false without transmitting.
            final byte[] bytes = bundle != null ? bundle.getByteArray("data") : null;
            return bytes != null && bytes.length == getDataSize(cmd, true) && doSet(transmit, CMD_SET_SAVE_FILE, bytes);
        } else if (cmd == 1) {
            // Writes one side's EQ: "data" holds the bands, and the side value picks
            // CMD_SET_LEFT_EQ for 1 or CMD_SET_RIGHT_EQ for 2.
            if (bundle == null || bundle.isEmpty()) return false;
            final ArrayList<IBand> bands = bundle.getParcelableArrayList("data");
            if (bands == null || bands.isEmpty()) return false;

            int action = Integer.MIN_VALUE;
            final int where = bundle.getInt("", Integer.MIN_VALUE);
            if (where == 1) action = CMD_SET_LEFT_EQ;
            else if (where == 2) action = CMD_SET_RIGHT_EQ;

            if (action == Integer.MIN_VALUE) return false;

            byte[] bits = serialEQ(bands);
            return bits != null && doSet(transmit, action, bits);
        } else if (cmd == 40) {
            // The mode must be 0 to 3; it goes out as a single word in a 2-byte payload.
            if (bundle == null || bundle.isEmpty()) return false;
            final int mode = bundle.getInt("data", Integer.MIN_VALUE);
            if (mode == Integer.MIN_VALUE) return false;
            if (mode < 0 || mode >= 4) return false;

            final byte[] data = new byte[getDataSize(cmd, true)];
            MCHPUtils.putWord(data, 0, mode);
            return doSet(transmit, CMD_SET_MODE, data);
        } else if (cmd == 41) {
            // Both levels are required. They are written unconverted as two words, left then
            // right, with no range check here.
            if (bundle == null || bundle.isEmpty()) return false;
            final int levelL = bundle.getInt("levelLeft", Integer.MIN_VALUE);
            if (levelL == Integer.MIN_VALUE) return false;
            final int levelR = bundle.getInt("levelRight", Integer.MIN_VALUE);
            if (levelR == Integer.MIN_VALUE) return false;

            final byte[] data = new byte[getDataSize(cmd, true)];
            MCHPUtils.putWord(data, 0, levelL);
            MCHPUtils.putWord(data, 2, levelR);
            return doSet(transmit, CMD_SET_LEVEL, data);
        } else if (cmd == 46) {
            // Missing boolean keys read as false, and a missing "nrVadLevel" reads as 0. The
            // payload is 12 bytes, or 14 when "inr" is present, matching the two lengths the
            // CMD_GET_CURRENT_STATUS reply parser accepts.
            if (bundle == null || bundle.isEmpty()) return false;

            final String[] keys = new String[] {"afc", "mfaLeft", "mfaRight", "lowCutLeft", "lowCutRight"};
            final boolean hasExtra = bundle.containsKey("inr");
            // With "inr" the size is (5 + 2) * 2 = 14; without it, (5 + 1) * 2 = 12. The extra
            // word holds the nrVadLevel value.
            final byte[] data = new byte[(keys.length + (hasExtra ? 2 : 1)) * 2];

            // one word per flag: high byte 0, low byte 0 or 1
            int at = 0;
            for (String key : keys) {
                data[at++] = 0;
                data[at++] = (byte) (bundle.getBoolean(key) ? 1 : 0);
            }

            // The level goes through formatNrVadLevel, and only its low byte is stored, in the
            // second byte of the sixth word.
            final int vad = AidUtil.formatNrVadLevel(bundle.getInt("nrVadLevel", 0), true);
            data[at++] = 0;
            data[at++] = (byte) vad;

            // The last byte uses data[at] without advancing, because it is the final byte of the
            // array.
            if (hasExtra) {
                data[at++] = 0;
                data[at] = (byte) (bundle.getBoolean("inr") ? 1 : 0);
            }

            return doSet(transmit, CMD_SET_CURRENT_STATUS, data);
        } else if (cmd == 44) {
            // Low-cut payload: each side must be an int array of exactly two entries. Every entry
            // is converted with formatLowCut(..., true) and written as one of four words, left
            // pair first, for 8 bytes in all, the same size the reply must carry.
            if (bundle == null || bundle.isEmpty()) return false;

            final int[] intsL = bundle.getIntArray("");
            if (intsL == null || intsL.length != 2) return false;
            final int[] intsR = bundle.getIntArray("");
            if (intsR == null || intsR.length != 2) return false;

            for (int i=0; i<2; i++) {
                intsL[i] = AidUtil.formatLowCut(intsL[i], true);
                intsR[i] = AidUtil.formatLowCut(intsR[i], true);
            }

            final byte[] data = new byte[(intsL.length + intsR.length) * 2];
            int at = 0;
            for (int value : intsL) {
                MCHPUtils.putWord(data, at, value);
                at += 2;
            }
            for (int value : intsR) {
                MCHPUtils.putWord(data, at, value);
                at += 2;
            }

            return doSet(transmit, CMD_SET_LOW_CUT_GAIN, data);
        } else if (cmd == 45) {
            // Both pre-gains are required. Each is converted with formatPreGain(..., true) and
            // written as a word, left at byte 0 and right at byte 2.
            if (bundle == null || bundle.isEmpty()) return false;
            final int pgL = bundle.getInt("userPreGainLeft", Integer.MIN_VALUE);
            if (pgL == Integer.MIN_VALUE) return false;
            final int pgR = bundle.getInt("userPreGainRight", Integer.MIN_VALUE);
            if (pgR == Integer.MIN_VALUE) return false;

            final int pgL2 = AidUtil.formatPreGain(pgL, true);
            final int pgR2 = AidUtil.formatPreGain(pgR, true);

            final byte[] data = new byte[getDataSize(cmd, true)];
            MCHPUtils.putWord(data, 0, pgL2);
            MCHPUtils.putWord(data, 2, pgR2);
            return doSet(transmit, CMD_SET_USER_PRE_GAIN, data);
        } else if (cmd == 43) {
            // One noise-reduction background level is required; it is converted with
            // formatNrBgLevel(..., true) into a 2-byte payload.
            if (bundle == null || bundle.isEmpty()) return false;
            final int level = bundle.getInt("", Integer.MIN_VALUE);
            if (level == Integer.MIN_VALUE) return false;

            final int value = AidUtil.formatNrBgLevel(level, true);

            final byte[] data = new byte[getDataSize(cmd, true)];
            MCHPUtils.putWord(data, 0, value);
            return doSet(transmit, CMD_SET_NR_BG_LEVEL, data);
        } else if (cmd == 50) {
            // Missing keys read as false or 0. Each numeric setting goes through formatINR with
            // its own selector (3 for sense, 2 for level, 1 for frequency), the same selectors the
            // reply parser uses. The payload is four words: on/off flag, sense, level and
            // frequency.
            if (bundle == null || bundle.isEmpty()) return false;

            final int inr = bundle.getBoolean("inr") ? 1 : 0;
            final int sq = AidUtil.formatINR(bundle.getInt("inrSense"), 3);
            final int sl = AidUtil.formatINR(bundle.getInt("inrLevel"), 2);
            final int dr = AidUtil.formatINR(bundle.getInt("inrFreq"), 1);

            final byte[] data = new byte[getDataSize(cmd, true)];
            MCHPUtils.putWord(data, 0, inr);
            MCHPUtils.putWord(data, 2, sq);
            MCHPUtils.putWord(data, 4, sl);
            MCHPUtils.putWord(data, 6, dr);
            return doSet(transmit, CMD_SET_INR_PARAMETERS, data);
        } else if (cmd == 49) {
            // Level and duration go through formatSilence with selectors 1 and 2; missing keys
            // read as 0.
            if (bundle == null || bundle.isEmpty()) return false;

            final int level = AidUtil.formatSilence(bundle.getInt("level"), 1);
            final int duration = AidUtil.formatSilence(bundle.getInt("durationInSeconds"), 2);

            final byte[] data = new byte[getDataSize(cmd, true)];
            MCHPUtils.putWord(data, 0, level);
            MCHPUtils.putWord(data, 2, duration);
            return doSet(transmit, CMD_SET_SILENCE_DETECT, data);
        } else if (cmd == 51) {
            // Pure-tone output needs non-empty "left" and "right" bundles. The 16-byte payload is
            // two 4-word blocks, left then right, each holding a zero word, the frequency, the
            // gain as formatQ8Gain returns it, and another zero word.
            if (bundle == null || bundle.isEmpty()) return false;
            final Bundle bundleL = bundle.getBundle("left");
            if (bundleL == null || bundleL.isEmpty()) return false;
            final Bundle bundleR = bundle.getBundle("right");
            if (bundleR == null || bundleR.isEmpty()) return false;

            int freqL = bundleL.getInt("freq");
            int freqR = bundleR.getInt("freq");
            // If either side's frequency is 0, both are sent as 0; for example, left 1000 with
            // right 0 sends 0 and 0.
            if (freqL == 0 || freqR == 0) {
                freqL = 0;
                freqR = 0;
            }

            final int gainL = AidUtil.formatQ8Gain(bundleL.getDouble("gain"));
            final int gainR = AidUtil.formatQ8Gain(bundleR.getDouble("gain"));

            final byte[] data = new byte[getDataSize(cmd, true)];
            MCHPUtils.putWord(data, 0, 0);
            MCHPUtils.putWord(data, 2, freqL);
            MCHPUtils.putWord(data, 4, gainL);
            MCHPUtils.putWord(data, 6, 0);
            MCHPUtils.putWord(data, 8, 0);
            MCHPUtils.putWord(data, 10, freqR);
            MCHPUtils.putWord(data, 12, gainR);
            MCHPUtils.putWord(data, 14, 0);
            return doSet(transmit, CMD_SET_PURE_TONE_OUTPUT, data);
        } else if (cmd == 52) {
            // A "data" of true starts the sound level meter; false, a missing key or a null bundle
            // stops it. Neither case sends data.
            return doSet(transmit,
                    bundle != null && bundle.getBoolean("data") ? CMD_START_SOUND_LEVEL_METER : CMD_STOP_SOUND_LEVEL_METER,
                    null);
        }
        else if (cmd == 7) {
            // Sends a fixed 7-byte frame directly rather than through newH2D: byte 3 is 0x02
            // instead of 0x36, there is no action word, and the selected code sits at byte 5. A
            // null bundle or a missing mode value means 0; modes 0, 1 and 2 pick 0x30, 0x7D and
            // 0x7F, and any other mode returns false.
            final int code;

            {
                int mode = 0;
                if (bundle != null) mode = bundle.getInt("", 0);
                if (mode == 0) code = 0x30;
                else if (mode == 1) code = 0x7D;
                else if (mode == 2) code = 0x7F;
                else code = Integer.MIN_VALUE;
            }

            if (code == Integer.MIN_VALUE) return false;

            final byte[] mode = new byte[] {
                    (byte) 0xAA,
                    (byte) 0x00,
                    (byte) 0x03,
                    (byte) 0x02,
                    (byte) 0x00,
                    (byte) code,
                    (byte) 0x00,
            };

            // Uses the same checksum rule as newH2D. For mode 0 the bytes AA 00 03 02 00 30 sum,
            // as signed bytes, to -33, and (0x1AA + 33) & 0xFF = 0xCB, so all seven bytes sum to
            // 0xAA modulo 256.
            int status = 0;
            {
                for (int i=0; i<mode.length-1; i++) status += (int) mode[i];
            }
            mode[mode.length-1] = (byte) ((0x01AA - status) & 0xFF);

            return transmit.transmit(mode);
        }
        else if (cmd == 8) {
            // Builds the same frame as message 7 with a different code table: modes 0, 1 and 2
            // pick 0x31, 0x7E and 0x80.
            final int code;

            {
                int mode = 0;
                if (bundle != null) mode = bundle.getInt("", 0);
                if (mode == 0) code = 0x31;
                else if (mode == 1) code = 0x7E;
                else if (mode == 2) code = 0x80;
                else code = Integer.MIN_VALUE;
            }

            if (code == Integer.MIN_VALUE) return false;

            final byte[] mode = new byte[] {
                    (byte) 0xAA,
                    (byte) 0x00,
                    (byte) 0x03,
                    (byte) 0x02,
                    (byte) 0x00,
                    (byte) code,
                    (byte) 0x00,
            };

            int status = 0;
            {
                for (int i=0; i<mode.length-1; i++) status += (int) mode[i];
            }
            mode[mode.length-1] = (byte) ((0x01AA - status) & 0xFF);

            return transmit.transmit(mode);
        }
        else if (cmd == 33) return transmit.transmit(new byte[] {});
        else if (cmd == 34) return transmit.transmit(new byte[] {});
        else if (cmd == 35) return transmit.transmit(new byte[] {});
        else if (cmd == 36) return transmit.transmit(new byte[] {});
        else if (cmd == 37) return transmit.transmit(new byte[] {});
        else if (cmd == 38) return transmit.transmit(new byte[] {});
        else if (cmd == 31) return transmit.transmit(new byte[] {});
        else if (cmd == 32) return transmit.transmit(new byte[] {});
        else if (cmd == 39)  {
            // Builds the same raw frame again, but "mode" has no default. Only modes 1, 2 and 3
            // (codes 0x6E, 0x6F, 0x71) are sent; a null bundle or a missing key returns false.
            final int code;

            {
                int mode = Integer.MIN_VALUE;
                if (bundle != null) mode = bundle.getInt("mode", Integer.MIN_VALUE);
                if (mode == 1) code = 0x6E;
                else if (mode == 2) code = 0x6F;
                else if (mode == 3) code = 0x71;
                else code = Integer.MIN_VALUE;
            }

            if (code == Integer.MIN_VALUE) return false;

            final byte[] mode = new byte[] {
                    (byte) 0xAA,
                    (byte) 0x00,
                    (byte) 0x03,
                    (byte) 0x02,
                    (byte) 0x00,
                    (byte) code,
                    (byte) 0x00,
            };

            int status = 0;
            {
                for (int i=0; i<mode.length-1; i++) status += (int) mode[i];
            }
            mode[mode.length-1] = (byte) ((0x01AA - status) & 0xFF);

            return transmit.transmit(mode);
        }

        return false;
    }

    /**
     * Parses one frame starting at offset. Byte 0 must be 0xAA, byte 5 is the payload length
     * (action word plus data), bytes 6-7 hold the action word, and data begins at byte 8. Nothing
     * is parsed when the transport has no callback, and any size or layout failure returns false.
     */
    private static boolean doD2Hr(Transport transport, byte[] buffer, int offset) {
        if (transport == null) return false;
        if (buffer == null || offset < 0) return false;
        if (transport.getCallback() == null) return false;

        final int mask = MCHPUtils.calcMask(buffer[offset], 0xFF);
        if (mask != 0xAA) return false;

        final int length;
        {
            // The length from bytes 1-2 must fit: the buffer needs length1 + 4 bytes past offset,
            // the same 4 extra bytes newH2D adds. After this check the value is only logged.
            int length1 = MCHPUtils.getLen1(buffer, offset + 1);
            if (length1 < 0) return false;
            if (buffer.length - offset < length1 + 4) return false;
            length = length1;
        }

        println("" + length);

        // Eight bytes cover the header up to and including the action word.
        if (buffer.length - offset < 8) return false;

        // cmd holds byte 5, the payload length. For example, 0x16 means a 2-byte action word plus
        // 20 data bytes.
        final int cmd = MCHPUtils.calcMask(buffer[5+offset], 0xFF);
        if (cmd < 0) return false;
        println("" + cmd);

        // cmd2 is the action word the device echoes, and every decode branch below keys on it.
        final int cmd2 = MCHPUtils.getWord(buffer, 6+offset);
        println("" + cmd2);

        // Subtracts the 2-byte action word to get the data length; that much data must be present
        // in full after byte 8.
        final int length2 = cmd - 2;
        if (length2 < 0) return false;
        if (buffer.length - offset - 8 < length2) return false;
        println("doD2Hr: data length=" + length2);

        final byte[] data = new byte[length2];
        System.arraycopy(buffer, 8+offset, data, 0, length2);

        // Combined reply: requires at least 46 data bytes and splits them into two 20-byte EQ
        // blocks (left then right), two pre-gain words and the mode word, mirroring message 48's
        // payload.
        if (cmd2 == CMD_GET_USER_EQ_AND_PRE_GAIN) do {
            if (length2 < getDataSize(cmd2, false)) return false;
            final Bundle bundle = new Bundle();

            final byte[] bytesEq = new byte[BYTES_EQ];
            int between = 0;
            int where = Integer.MIN_VALUE;

            {
                // Each pass copies the next 20 bytes, decodes them for side w and stores them
                // under "eqLeft" or "eqRight"; a block that won't decode drops the whole reply.
                for (int w : new int[]{1, 2}) {
                    where = w;
                    System.arraycopy(data, between, bytesEq, 0, bytesEq.length);

                    final ArrayList<IBand> bands = extractEQ(where, bytesEq);
                    if (bands == null || bands.isEmpty()) return false;

                    bundle.putParcelableArrayList(where == 1 ? "eqLeft" : "eqRight", bands);
                    between += bytesEq.length;
                }
            }

            {
                final String[] keys = new String[]{
                        "userPreGainLeft",
                        "userPreGainRight",
                };
                for (String key : keys) {
                    // The cast to short sign-extends the word, so 0xFFF6 becomes -10 before
                    // formatPreGain converts it back.
                    bundle.putInt(key, AidUtil.formatPreGain((short) MCHPUtils.getWord(data, between), false));
                    between += 2;
                }
            }

            {
                final boolean isAutomaticSwitch = MCHPUtils.getWord(data, between) == 0xFFFF;
                bundle.putBoolean("mode", isAutomaticSwitch);
            }

            // The mode word sits at 44 and ends at 46, so a payload of any other length is
            // rejected here; 46 is both the minimum and the only accepted size.
            if (between + 2 != data.length) {
                println("doD2Hr: detect position error at GET_HA_USER_EQ_AND_PRE_GAIN");
                return false;
            }

            // -33 is the request code that asks for this reply, so the receiver can pair the two.
            bundle.putInt("cmd", -33);
            onReceive(transport, bundle);
        } while (false);

        // Single-side EQ reply: the side comes from the action code (1 for left, 2 for right) and
        // is stored next to the bands. extractEQ takes exactly 20 bytes, so data of any other
        // length returns false.
        if (cmd2 == CMD_GET_LEFT_EQ || cmd2 == CMD_GET_RIGHT_EQ) {
            if (length2 < getDataSize(cmd2, false)) return false;
            final int where = cmd2 == CMD_GET_LEFT_EQ ? 1 : 2;
            ArrayList<IBand> bands = extractEQ(where, data);
            if (bands == null || bands.isEmpty()) return false;

            final Bundle bundle = new Bundle();
            bundle.putInt("", where);
            bundle.putInt("cmd", -1);
            bundle.putParcelableArrayList("data", bands);

            onReceive(transport, bundle);
            return true;
        }

        if (cmd2 == CMD_GET_INFORMATION) {
            // ParseInfo.getInfo parses the data starting at index 2; a null result drops the
            // reply.
            final Bundle bundle = ParseInfo.getInfo(data, 2);
            if (bundle == null) return false;
            bundle.putInt("cmd", -28);

            onReceive(transport, bundle);
        } else if (cmd2 == CMD_GET_CURRENT_STATUS) {
            // Mirrors message 46: five flag words where only 0x01 counts as true, the nrVadLevel
            // word at byte 10, and the optional "inr" word only when 14 or more bytes arrived.
            if (length2 < getDataSize(cmd2, false)) return false;
            final Bundle bundle = new Bundle();

            bundle.putBoolean("afc", 0x01 == MCHPUtils.getWord(data, 0));
            bundle.putBoolean("mfaLeft", 0x01 == MCHPUtils.getWord(data, 2));
            bundle.putBoolean("mfaRight", 0x01 == MCHPUtils.getWord(data, 4));
            bundle.putBoolean("lowCutLeft", 0x01 == MCHPUtils.getWord(data, 6));
            bundle.putBoolean("lowCutRight", 0x01 == MCHPUtils.getWord(data, 8));
            bundle.putInt("nrVadLevel", AidUtil.formatNrVadLevel(MCHPUtils.getWord(data, 10), false));
            if (length2 >= 14) bundle.putBoolean("inr", 0x01 == MCHPUtils.getWord(data, 12));

            bundle.putInt("cmd", -31);

            onReceive(transport, bundle);
        } else if (cmd2 == CMD_GET_MODE_LEVEL_STATUS) {
            // Needs at least 22 bytes. Mode entries start at byte 0, the mode count is at byte 8,
            // the current mode index at 10, the level offset at 12, the level count at 14, the
            // left and right levels at 16 and 18, and afc at 20. Optional words follow when the
            // payload is long enough.
            if (length2 < getDataSize(cmd2, false)) return false;

            final int mode = MCHPUtils.getWord(data, 10);
            final int mLength = MCHPUtils.getWord(data, 8);
            // The long cast keeps mLength * 2 + 2 from overflowing int; the entry count must fit
            // inside the received data.
            if (mLength < 0 || (long) mLength * 2 + 2 > data.length) return false;

            final ArrayList<Bundle> bundleModes = new ArrayList<>();

            for (int i=0, j=0; i<mLength; i++, j+=2) {
                // Each entry keeps its low 7 bits: bits 0-3 are mfaLeft, mfaRight, lowCutLeft and
                // lowCutRight, and bits 4-6 are the raw nrVadLevel. For m = 0x2B (binary 0101011),
                // mfaLeft and mfaRight are true, lowCutLeft is false, lowCutRight is true, and the
                // raw level is 2.
                int m = MCHPUtils.getWord(data, j) & 0x7F;

                final Bundle bundleMode = new Bundle();
                bundleMode.putBoolean("mfaLeft", (m & 1) == 1);
                bundleMode.putBoolean("mfaRight", (m & 2) == 2);
                bundleMode.putBoolean("lowCutLeft", (m & 4) == 4);
                bundleMode.putBoolean("lowCutRight", (m & 8) == 8);
                bundleMode.putInt("nrVadLevel", AidUtil.formatNrVadLevel(((m & 0x70) >> 4), false));
                bundleModes.add(bundleMode);
            }

            final Bundle bundle = new Bundle();

            bundle.putInt("modeIndex", mode);
            bundle.putInt("modeCount", mLength);
            bundle.putParcelableArrayList("mode", bundleModes);

            final int lLength = MCHPUtils.getWord(data, 14);
            final int lOffset = MCHPUtils.getWord(data, 12);

            bundle.putInt("levelOffset", lOffset);
            bundle.putInt("levelCount", lLength);
            // Each level is clamped into 0..levelCount, so with a count of 10 a raw 12 gives 10
            // and a negative value gives 0.
            bundle.putInt("levelLeft", Math.max(0, Math.min(lLength, MCHPUtils.getWord(data, 16))));
            bundle.putInt("levelRight", Math.max(0, Math.min(lLength, MCHPUtils.getWord(data, 18))));

            bundle.putBoolean("afc", MCHPUtils.getWord(data, 20) == 0x01);

            // Shorter replies omit these keys: "inr" needs 24 bytes, and the two afcExtra values,
            // decoded by formatQ8Gain from bytes 24 and 26, need 28.
            if (length2 >= 24) bundle.putBoolean("inr", MCHPUtils.getWord(data, 22) == 0x01);
            if (length2 >= 28) {
                bundle.putDouble("afcExtraLeft", AidUtil.formatQ8Gain(data, 24));
                bundle.putDouble("afcExtraRight", AidUtil.formatQ8Gain(data, 26));
            }
            if (length2 >= 32) {
                bundle.putBoolean("", MCHPUtils.getWord(data, 28) != 0x00);
                bundle.putBoolean("", MCHPUtils.getWord(data, 30) != 0x00);
            }

            bundle.putInt("cmd", -32);

            onReceive(transport, bundle);
        } else if (cmd2 == CMD_GET_LOW_CUT_GAIN) {
            if (length2 < getDataSize(cmd2, false)) return false;

            // Four words: the left pair at bytes 0 and 2 and the right pair at 4 and 6, each
            // converted with formatLowCut(..., false), in the same order message 44 writes them.
            final int[] intsL = new int[] {
                    MCHPUtils.getWord(data, 0),
                    MCHPUtils.getWord(data, 2),
            };
            final int[] intsR = new int[] {
                    MCHPUtils.getWord(data, 4),
                    MCHPUtils.getWord(data, 6),
            };

            for (int i=0; i<intsL.length; i++) {
                intsL[i] = AidUtil.formatLowCut(intsL[i], false);
                intsR[i] = AidUtil.formatLowCut(intsR[i], false);
            }

            final Bundle bundle = new Bundle();
            bundle.putIntArray("", intsR);
            bundle.putIntArray("", intsL);
            bundle.putInt("cmd", -29);

            onReceive(transport, bundle);
        } else if (cmd2 == CMD_GET_USER_PRE_GAIN) {
            if (length2 < getDataSize(cmd2, false)) return false;
            final Bundle bundle = new Bundle();

            int at = 0;
            final String[] keys = new String[] {
                    "userPreGainLeft",
                    "userPreGainRight",
            };
            for (String key : keys) {
                // Uses the same sign-extending read and conversion as the pre-gain words in the
                // combined reply, with left at byte 0 and right at byte 2.
                bundle.putInt(key, AidUtil.formatPreGain((short) MCHPUtils.getWord(data, at), false));
                at += 2;
            }

            bundle.putInt("cmd", -30);
            onReceive(transport, bundle);
        } else if (cmd2 == CMD_GET_NR_BG_LEVEL) {
            if (length2 < getDataSize(cmd2, false)) return false;

            // One word is converted back with formatNrBgLevel(..., false) and sent with request
            // code -27.
            int value = AidUtil.formatNrBgLevel(MCHPUtils.getWord(data, 0), false);

            final Bundle bundle = new Bundle();
            bundle.putInt("", value);
            bundle.putInt("cmd", -27);
            onReceive(transport, bundle);
        } else if (cmd2 == CMD_GET_IS_SILENCE) {
            if (length2 < getDataSize(cmd2, false)) return false;

            final Bundle bundle = new Bundle();
            bundle.putInt("cmd", -34);
            // Only a word of exactly 0x01 reports silence as true.
            bundle.putBoolean("state", MCHPUtils.getWord(data, 0) == 0x01);

            onReceive(transport, bundle);
        }
        else if (cmd2 == CMD_GET_SOUND_LEVEL) {
            if (length2 < getDataSize(cmd2, false)) return false;

            final Bundle bundle = new Bundle();
            bundle.putInt("cmd", -35);
            // formatQ8Gain decodes the first two data bytes into a double reading.
            bundle.putDouble("data", AidUtil.formatQ8Gain(data, 0));

            onReceive(transport, bundle);
        } else if (cmd2 == CMD_GET_INR_PARAMETERS) {
            if (length2 < getDataSize(cmd2, false)) return false;

            // The words come in message 50's order (flag, sense, level, frequency), and each
            // numeric value is converted with the same formatINR selector used when writing it.
            final boolean inr = MCHPUtils.getWord(data, 0) == 0x01;

            final int sq = MCHPUtils.getWord(data, 2);
            final int sl = MCHPUtils.getWord(data, 4);
            final int dr = MCHPUtils.getWord(data, 6);

            final int dr2 = AidUtil.formatINR(dr, 1);
            final int sq2 = AidUtil.formatINR(sq, 3);
            final int sl2 = AidUtil.formatINR(sl, 2);

            final Bundle bundle = new Bundle();
            bundle.putBoolean("inr", inr);
            bundle.putInt("inrFreq", dr2);
            bundle.putInt("inrSense", sq2);
            bundle.putInt("inrLevel", sl2);

            bundle.putInt("cmd", -36);
            onReceive(transport, bundle);
        } else return false;

        return true;
    }

    /**
     * Read request: sends the bare action frame, then D2HS as a follow-up transmit.
     */
    private static boolean doGet(ITransmit model, int cmd) {
        return doSend(model, cmd, null, true);
    }

    /**
     * Write request: sends the action and its data in one frame, with nothing after.
     */
    private static boolean doSet(ITransmit model, int cmd, byte[] data) {
        return doSend(model, cmd, data, false);
    }

    /**
     * Returns false for a null model or a failed first transmit, in which case the D2HS follow-up
     * is skipped; with echo set, the result reflects both transmits.
     */
    private static boolean doSend(ITransmit model, int cmd, byte[] data, boolean echo) {
        if (model == null) return false;

        final byte[] getInfo = newH2D(cmd, data);
        boolean success = model.transmit(getInfo);
        if (success && echo) success = model.transmit(D2HS);

        return success;
    }

    /**
     * Parses from offset to the end of value; the array's own length bounds the parse, not the
     * length argument, and the parse result is discarded.
     */
    @Override
    public Void receive(byte[] value, int offset, int length) {
        doD2Hr(_model, value, offset);
        return null;
    }

    /**
     * Forwards the message code and bundle to doH2D with this instance's transport.
     */
    @Override
    public boolean transmit(int msg, Bundle data) {
        return doH2D(_model, msg, data);
    }

    private static void test() {
        final byte[] buffer = new byte[]{};

        final ArrayList<IBand> bands;
        {
            final Bundle bundle = readEQ(buffer, 0, buffer.length);
            bands = bundle.getParcelableArrayList("data");
        }

        if (bands != null) {
            {
                for (int i=0; i<bands.size(); i++) {
                    final IBand band = bands.get(i);
                    if (band != null) println("elem_" + i + "" + band.getFreq() + "" + band.getGain() + "" + band.getQuality());
                }
            }
        }

        final short[] shorts = new short[32];
        {
            for (int i=0; i<shorts.length; i++) shorts[i] = (short) (i);
        }

        {
            final BitEncoder bitEncoder = new BitEncoder(38, 0, 5, 32);
            byte[] buffer_;
            {
                buffer_ = bitEncoder.encode(shorts);
            }
            if (buffer_ != null) {
                println("" + 1);
            }
            final short[] decoded = bitEncoder.decode(buffer_);
            for (short s : decoded) {
                println("short=" + s);
            }
        }
    }

    private static Bundle readEQ(byte[] buffer, int offset, int bytes) {
        if (buffer == null) return null;
        if (offset < 0) return null;
        if (bytes != BYTES_EQ) return null;
        if (buffer.length < offset + bytes) return null;

        final ArrayList<IBand> list = new ArrayList<>();

        {
            final BitEncoder bitEncoder = new BitEncoder(38, 0, 5, 32);
            final short[] shorts = bitEncoder.decode(buffer);
            for (int i=0; i<shorts.length; i++) {
                final int g = AidUtil.formatBandGain(shorts[i], false);
                list.add(Band.create().setGain(g));
            }
        }

        final Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data", list);
        return bundle;
    }

    private static ArrayList<IBand> implExtractBands(byte[] buffer) {
        final ArrayList<IBand> ret = new ArrayList<>();

        for (int i=0; i<2; i++) {
            {
                final int gain = buffer[1+10*i] & 0x1F;
                ret.add(Band.create().setGain(gain));
            }
            {
                final int gain = ((buffer[0+10*i] & 0x3) << 3) | ((buffer[1+10*i] >> 5) & 0x7);
                ret.add(Band.create().setGain(gain));
            }

            {
                final int gain = (buffer[0+10*i] >> 2) & 0x1F;
                ret.add(Band.create().setGain(gain));
            }

            {
                final int gain = ((buffer[3+10*i] & 0xF) << 1) | (buffer[0+10*i] >> 7) & 0x1;
                ret.add(Band.create().setGain(gain));
            }

            {
                final int gain = ((buffer[2+10*i] & 0x1) << 4) | (buffer[3+10*i] >> 4) & 0xF;
                ret.add(Band.create().setGain(gain));
            }

            {
                final int gain = (buffer[2+10*i] >> 1) & 0x1F;
                ret.add(Band.create().setGain(gain));
            }

            {
                final int gain = ((buffer[5+10*i] & 0x7) << 2) | (buffer[2+10*i] >> 6) & 0x3;
                ret.add(Band.create().setGain(gain));
            }

            {
                final int gain = (buffer[5+10*i] >> 3) & 0x1F;
                ret.add(Band.create().setGain(gain));
            }

            {
                final int gain = buffer[4+10*i] & 0x1F;
                ret.add(Band.create().setGain(gain));
            }
            {
                final int gain = ((buffer[7+10*i] & 0x3) << 3) | ((buffer[4+10*i] >> 5) & 0x7);
                ret.add(Band.create().setGain(gain));
            }

            {
                final int gain = (buffer[7+10*i] >> 2) & 0x1F;
                ret.add(Band.create().setGain(gain));
            }

            {
                final int gain = ((buffer[6+10*i] & 0xF) << 1) | (buffer[7+10*i] >> 7) & 0x1;
                ret.add(Band.create().setGain(gain));
            }

            {
                final int gain = ((buffer[9+10*i] & 0x1) << 4) | (buffer[6+10*i] >> 4) & 0xF;
                ret.add(Band.create().setGain(gain));
            }

            {
                final int gain = (buffer[9+10*i] >> 1) & 0x1F;
                ret.add(Band.create().setGain(gain));
            }

            {
                final int gain = ((buffer[8+10*i] & 0x7) << 2) | (buffer[9+10*i] >> 6) & 0x3;
                ret.add(Band.create().setGain(gain));
            }

            {
                final int gain = (buffer[8+10*i] >> 3) & 0x1F;
                ret.add(Band.create().setGain(gain));
            }
        }

        return ret;
    }

    private static ArrayList<IBand> testExtractBands(byte[] value, int offset, int length) {
        final ArrayList<IBand> ret = new ArrayList<>();

        for (int i=0; i<4; i++) {
            {
                final int gain = AidUtil.formatBandGain((value[0+5*i] >> 3) & 0x1F, false);
                ret.add(Band.create().setGain(gain));
            }

            {
                final int gain = AidUtil.formatBandGain(((value[0+5*i] & 0x1C) | ((value[1+5*i] >> 6) & 0x3)), false);
                ret.add(Band.create().setGain(gain));
            }

            {
                final int gain = AidUtil.formatBandGain((value[1+5*i] >> 1) & 0x1F, false);
                ret.add(Band.create().setGain(gain));
            }
            {
                final int gain = AidUtil.formatBandGain(((value[1+5*i] & 0x10) | ((value[2+5*i] >> 4) & 0xF)), false);
                ret.add(Band.create().setGain(gain));
            }

            {
                final int gain = AidUtil.formatBandGain(((value[2+5*i] & 0x1E) | ((value[3+5*i] >> 7) & 0x1)), false);
                ret.add(Band.create().setGain(gain));
            }

            {
                final int gain = AidUtil.formatBandGain((value[3+5*i] >> 2) & 0x1F, false);
                ret.add(Band.create().setGain(gain));
            }

            {
                final int gain = AidUtil.formatBandGain(((value[3+5*i] & 0x18) | ((value[4+5*i] >> 5) & 0x7)), false);
                ret.add(Band.create().setGain(gain));
            }

            {
                final int gain = AidUtil.formatBandGain((value[4+5*i] & 0x1F), false);
                ret.add(Band.create().setGain(gain));
            }
        }

        return ret;
    }

    /**
     * Expected payload sizes. With req true, msg is a doH2D message code and the result is the
     * size that write sends. With req false, msg is a device action code and the result is the
     * minimum data a reply must carry. Unlisted codes give Integer.MIN_VALUE, which would make new
     * byte[] throw; every caller passes a listed code.
     */
    private static int getDataSize(int msg, boolean req) {
        if (req) {
            if (msg == 1) return BYTES_EQ;
            // two EQ blocks, two pre-gain words and the mode word
            else if (msg == 48) return BYTES_EQ + BYTES_EQ + 2 + 2 + 2;
            else if (msg == 42) return 0xFA;
            else if (msg == 40) return 0x02;
            else if (msg == 41) return 0x04;
            else if (msg == 45) return 0x04;
            else if (msg == 43) return 0x02;
            else if (msg == 49) return 0x04;
            else if (msg == 50) return 0x08;
            else if (msg == 51) return 0x10;

            return Integer.MIN_VALUE;
        }

        final int cmd = msg;

        // Reply minimums: 12 bytes for current status (six words, with "inr" optional beyond), 22
        // for mode-level status, and 8, 4 and 2 for the low-cut, pre-gain and single-word replies.
        if (cmd == CMD_GET_LEFT_EQ || cmd == CMD_GET_RIGHT_EQ) return BYTES_EQ;
        else if (cmd == CMD_GET_USER_EQ_AND_PRE_GAIN) return BYTES_EQ + BYTES_EQ + 2 + 2 + 2;
        else if (cmd == CMD_GET_CURRENT_STATUS) return 12;
        else if (cmd == CMD_GET_MODE_LEVEL_STATUS) return 22;
        else if (cmd == CMD_GET_LOW_CUT_GAIN) return 8;
        else if (cmd == CMD_GET_USER_PRE_GAIN) return 4;
        else if (cmd == CMD_GET_NR_BG_LEVEL) return 2;
        else if (cmd == CMD_GET_INR_PARAMETERS) return 8;
        else if (cmd == CMD_GET_SOUND_LEVEL) return 2;
        else if (cmd == CMD_GET_IS_SILENCE) return 2;

        return Integer.MIN_VALUE;
    }
}
