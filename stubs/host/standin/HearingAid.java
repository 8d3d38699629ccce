/*
 * Stand-in for the hearing aid (no device is here): the peer at the far end of the SPP socket
 * that the app's Bluetooth service opens. It speaks the mchp frames the library sends, answers
 * the firmware probe and the GETs, keeps what the SETs write, and reports its HA status four
 * times a second, which the library's link detector waits for. Attached by HearingAidShadow
 * when the service opens an RFCOMM socket to MAC.
 */
package standin;

import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class HearingAid {

    public static final String MAC = "00:11:22:33:44:55";
    public static final int LEVEL_COUNT = 15;
    public static final int PROD_NUM = 0x001A;

    private static volatile HearingAid current;

    /** Mode 0..3, and per mode its flag word: bit 0/1 MFA left/right, 2/3 low cut, 4..6 NR. */
    public volatile int mode;
    public final int[] modeFlags = {0x00, 0x2C, 0x4C, 0x6C};
    public volatile int levelLeft = 5, levelRight = 5;
    public volatile boolean afc = true, inr;
    public volatile int inrSense = 3, inrLevel = 1, inrFreq = 2;
    /** Fine EQ per ear, 32 gains in dB, and the user pre-gains. */
    public final int[] eqLeft = new int[32], eqRight = new int[32];
    public volatile int preGainLeft, preGainRight;
    /** The last pure tone: left frequency and Q8 gain, right frequency and Q8 gain. */
    public final int[] tone = new int[4];
    /** The 42 IIR words of the last music (0x13) and phone (0x15) EQ frames. */
    public volatile short[] musicEq, phoneEq;
    /** Every HA action code received, in order. */
    public final List<Integer> actions = new ArrayList<>();

    private final BluetoothSocket socket;
    private final OutputStream toApp;
    private final InputStream fromApp;
    private volatile boolean closed, handling;

    private HearingAid(BluetoothSocket socket, ShadowBluetoothSocket shadow) {
        this.socket = socket;
        this.toApp = shadow.getInputStreamFeeder();
        this.fromApp = shadow.getOutputStreamSink();
    }

    /** The device on the latest link, or null before the first. */
    public static HearingAid current() {
        return current;
    }

    /** Whether frames from the app are waiting or being handled. */
    public boolean busy() {
        try {
            return !closed && (handling || fromApp.available() > 0);
        } catch (IOException e) {
            return false;
        }
    }

    /** The aid goes out of range: its end of the link closes. */
    public void drop() throws IOException {
        closed = true;
        toApp.close();
    }

    static void attach(BluetoothSocket socket, ShadowBluetoothSocket shadow) {
        HearingAid old = current;
        if (old != null) old.closed = true;
        HearingAid aid = new HearingAid(socket, shadow);
        current = aid;
        Thread thread = new Thread(aid::run, "HearingAid");
        thread.setDaemon(true);
        thread.start();
    }

    private void run() {
        byte[] buffer = new byte[4096];
        int held = 0;
        long nextStatus = 0;
        while (!closed) {
            try {
                int n = fromApp.available();
                if (n > 0) {
                    handling = true;
                    held += fromApp.read(buffer, held, Math.min(n, buffer.length - held));
                    held = frames(buffer, held);
                    handling = false;
                } else if (System.currentTimeMillis() >= nextStatus) {
                    // HA status: the same frame as an HA command's OK ack.
                    send(ack(0x36, 0));
                    nextStatus = System.currentTimeMillis() + 250;
                } else {
                    Thread.sleep(10);
                }
            } catch (IOException e) {
                // A write end that has gone away only means the app's last writer thread ended.
                if (String.valueOf(e.getMessage()).contains("closed")) closed = true;
                sleep();
            } catch (InterruptedException e) {
                closed = true;
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException ignored) {
        }
    }

    /** Handles each whole frame at the start of buffer; returns how many bytes are left. */
    private int frames(byte[] b, int held) throws IOException {
        int at = 0;
        while (held - at >= 4) {
            if ((b[at] & 0xFF) != 0xAA) {
                at++;
                continue;
            }
            int length = word(b, at + 1) + 4;
            if (held - at < length) break;
            byte[] frame = new byte[length];
            System.arraycopy(b, at, frame, 0, length);
            handle(frame);
            at += length;
        }
        System.arraycopy(b, at, b, 0, held - at);
        return held - at;
    }

    private void handle(byte[] f) throws IOException {
        int command = f[3] & 0xFF;
        if (command == 0x08) {
            // Firmware version request: ack, then the version event.
            send(ack(0x08, 0));
            send(frame(0x18, 0x01, new byte[]{0x01, 0x02, 0x03}));
        } else if (command == 0x30) {
            short[] words = new short[42];
            for (int i = 0; i < 42; i++) words[i] = (short) word(f, 5 + 2 * i);
            if ((f[4] & 0xFF) == 0x15) phoneEq = words;
            else musicEq = words;
            send(ack(0x30, 0));
        } else if (command == 0x36) {
            int action = word(f, 6);
            byte[] data = new byte[(f[5] & 0xFF) - 2];
            System.arraycopy(f, 8, data, 0, data.length);
            synchronized (actions) {
                actions.add(action);
            }
            send(ack(0x36, 0));
            byte[] reply = onAction(action, data);
            if (reply != null) send(haData(action, reply));
        }
        // Event acks (0x14) and anything else need no answer.
    }

    /** Applies a SET; returns the data of a GET's reply. */
    private byte[] onAction(int action, byte[] d) {
        switch (action) {
            case 0x0006: // current status: afc, mfa L/R, low cut L/R, NR, [inr]
                afc = word(d, 0) == 1;
                int flags = (word(d, 2) == 1 ? 1 : 0) | (word(d, 4) == 1 ? 2 : 0)
                        | (word(d, 6) == 1 ? 4 : 0) | (word(d, 8) == 1 ? 8 : 0) | ((word(d, 10) & 0x7) << 4);
                modeFlags[mode] = flags;
                if (d.length >= 14) inr = word(d, 12) == 1;
                return null;
            case 0x0008:
                mode = word(d, 0);
                return null;
            case 0x0009:
                levelLeft = word(d, 0);
                levelRight = word(d, 2);
                return null;
            case 0x000F:
                unpack(d, 0, eqLeft);
                unpack(d, 20, eqRight);
                preGainLeft = (short) word(d, 40) / 256;
                preGainRight = (short) word(d, 42) / 256;
                return null;
            case 0x0027:
                inr = word(d, 0) == 1;
                inrSense = word(d, 2);
                inrLevel = word(d, 4);
                inrFreq = word(d, 6);
                return null;
            case 0x00A1:
                tone[0] = word(d, 2);
                tone[1] = word(d, 4);
                tone[2] = word(d, 10);
                tone[3] = word(d, 12);
                return null;
            case 0x0007: {
                byte[] r = new byte[32];
                for (int i = 0; i < 4; i++) put(r, 2 * i, modeFlags[i]);
                put(r, 8, 4);
                put(r, 10, mode);
                put(r, 12, 0);
                put(r, 14, LEVEL_COUNT);
                put(r, 16, levelLeft);
                put(r, 18, levelRight);
                put(r, 20, afc ? 1 : 0);
                put(r, 22, inr ? 1 : 0);
                return r;
            }
            case 0x000E: {
                byte[] r = new byte[46];
                pack(eqLeft, r, 0);
                pack(eqRight, r, 20);
                put(r, 40, preGainLeft * 256);
                put(r, 42, preGainRight * 256);
                put(r, 44, 0xFFFF);
                return r;
            }
            case 0x0026: {
                byte[] r = new byte[8];
                put(r, 0, inr ? 1 : 0);
                put(r, 2, inrSense);
                put(r, 4, inrLevel);
                put(r, 6, inrFreq);
                return r;
            }
            case 0x00F0: {
                byte[] r = new byte[20];
                put(r, 0, 16);
                put(r, 2, PROD_NUM);
                put(r, 4, 1);
                put(r, 6, 3);
                return r;
            }
            default:
                return null;
        }
    }

    /** 32 gains of -16..15 dB as 5-bit values (gain + 16), packed from bit 0 of big-endian words. */
    private static void pack(int[] gains, byte[] out, int at) {
        int[] words = new int[10];
        for (int i = 0; i < 32; i++) {
            int v = Math.max(0, Math.min(31, gains[i] + 16));
            for (int bit = 0; bit < 5; bit++) {
                int p = 5 * i + bit;
                if ((v >> bit & 1) == 1) words[p / 16] |= 1 << (p % 16);
            }
        }
        for (int w = 0; w < 10; w++) put(out, at + 2 * w, words[w]);
    }

    private static void unpack(byte[] in, int at, int[] gains) {
        for (int i = 0; i < 32; i++) {
            int v = 0;
            for (int bit = 0; bit < 5; bit++) {
                int p = 5 * i + bit;
                v |= (word(in, at + 2 * (p / 16)) >> (p % 16) & 1) << bit;
            }
            gains[i] = v - 16;
        }
    }

    private static int word(byte[] b, int at) {
        return (b[at] & 0xFF) << 8 | (b[at + 1] & 0xFF);
    }

    private static void put(byte[] b, int at, int value) {
        b[at] = (byte) (value >> 8);
        b[at + 1] = (byte) value;
    }

    private static byte[] ack(int command, int status) {
        return checksum(new byte[]{(byte) 0xAA, 0x00, 0x03, 0x00, (byte) command, (byte) status, 0});
    }

    private static byte[] haData(int action, byte[] data) {
        byte[] payload = new byte[3 + data.length];
        payload[0] = (byte) (data.length + 2);
        payload[1] = (byte) (action >> 8);
        payload[2] = (byte) action;
        System.arraycopy(data, 0, payload, 3, data.length);
        return frame(0x3B, 0x01, payload);
    }

    private static byte[] frame(int b3, int b4, byte[] payload) {
        byte[] f = new byte[6 + payload.length];
        f[0] = (byte) 0xAA;
        put(f, 1, f.length - 4);
        f[3] = (byte) b3;
        f[4] = (byte) b4;
        System.arraycopy(payload, 0, f, 5, payload.length);
        return checksum(f);
    }

    /** The last byte makes bytes 1..end sum to 0 modulo 256. */
    private static byte[] checksum(byte[] f) {
        int sum = 0;
        for (int i = 1; i < f.length - 1; i++) sum += f[i];
        f[f.length - 1] = (byte) -sum;
        return f;
    }

    /** Writes one frame once the app has read everything before it, so frames never merge or split. */
    private synchronized void send(byte[] f) throws IOException {
        InputStream appSide = socket.getInputStream();
        for (int i = 0; i < 200 && appSide.available() > 0 && !closed; i++) sleep();
        toApp.write(f);
        toApp.flush();
    }
}
