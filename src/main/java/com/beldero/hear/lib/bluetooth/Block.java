/*
 * Wraps an input stream and an optional output stream for timed reads and flushed writes. read
 * polls until bytes are available or the timeout passes, then reads once. recycle drops both
 * streams, and later writes do nothing.
 */
package com.beldero.hear.lib.bluetooth;

import android.os.SystemClock;

import com.beldero.hear.lib.plan.IRecycle;
import com.beldero.hear.lib.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Block implements IRecycle {
    private boolean closed;
    private InputStream input;
    private OutputStream output;

    public Block(InputStream input) {
        this.input = input;
    }

    public Block(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
    }

    private void log(String msg) {
        LogUtil.d("Block", msg);
    }

    /**
     * Sleeps the calling thread; values below 1 return at once, and an interrupt only prints its
     * stack trace.
     */
    public void block(int timeoutMs) {
        if (timeoutMs < 1) {
            return;
        }
        try {
            Thread.sleep(timeoutMs);
        } catch (InterruptedException exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Returns null on timeout or on any exception (including the one raised after recycle, when
     * input is null); otherwise an array sized to available() and filled by one read call.
     */
    public byte[] read(int timeoutMs) {
        byte[] bytes = null;
        try {
            int available;
            // Busy-wait until data arrives or the timeout elapses.
            for (long ct = SystemClock.elapsedRealtime();;) {
                available = input.available();
                if (available > 0) {
                    log("read: available=" + available);
                    break;
                }
                if (SystemClock.elapsedRealtime() - ct > timeoutMs) {
                    log("read: timeout");
                    break;
                }
            }
            if (available > 0) {
                bytes = new byte[available];
                log("read: len=" + (input.read(bytes, 0, bytes.length)));
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return bytes;
    }

    @Override
    public void recycle() {
        if (closed) return;
        closed = true;
        input = null;
        output = null;
    }

    /**
     * Null or empty data, a missing output stream or a recycled block are ignored; I/O errors are
     * printed, not thrown.
     */
    public void write(final byte[] data) {
        if (closed) return;
        if (output == null) return;
        if (data == null) return;
        if (data.length == 0) return;
        try {
            output.write(data);
            output.flush();
        } catch (IOException exp) {
            exp.printStackTrace();
        }
    }
}
