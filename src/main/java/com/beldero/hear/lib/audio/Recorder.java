/*
 * Records stereo 16-bit PCM from the microphone on a background thread and hands it to a listener
 * in fixed-length chunks. Commands go through exec: 4 starts a session with a chunk length in
 * milliseconds, and 3 stops it and waits for the thread to end. The listener gets event -5 when
 * recording starts, -7 with a Bundle holding each chunk under "data", and -4 when the read loop
 * exits. The volatile recording flag is the only signal between the caller and the reader thread,
 * and recycle stops recording and releases the AudioRecord.
 */
package com.beldero.hear.lib.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;

import com.beldero.hear.lib.listener.OnEventListener;
import com.beldero.hear.lib.plan.IExec;
import com.beldero.hear.lib.plan.IRecycle;
import com.beldero.hear.lib.util.LogUtil;

public final class Recorder implements IExec<Integer, Void>, IRecycle {

    private int sampleRate;
    private AudioRecord audioRecord = null;
    private OnEventListener eventListener = null;
    private Thread recordThread = null;
    private short[] buffer = null;
    private boolean started = false;
    /**
     * Written by exec on the caller thread and read by the reader loop; volatile makes a stop
     * visible to that loop.
     */
    private volatile boolean recording = false;

    public Recorder(int sampleRate) {
        this.sampleRate = sampleRate;
        // The minimum size reported for this rate and format is also used as the AudioRecord's
        // internal buffer size.
        int bufferSize = AudioRecord.getMinBufferSize(
                this.sampleRate,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT
        );
        audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.MIC,
                this.sampleRate,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize
        );
    }

    private void notifyStarted() {
        if (eventListener == null) return;

        // recording started
        eventListener.onEvent(
                this,
                -5,
                null,
                null
        );
    }

    private void notifyData(short data[]) {
        if (eventListener == null) return;

        Bundle event_data = new Bundle();
        event_data.putShortArray("data", data);

        // recorded data available
        eventListener.onEvent(
                this,
                -7,
                event_data,
                null
        );
    }

    private void notifyStopped() {
        if (eventListener == null) return;

        // recording stopped
        eventListener.onEvent(
                this,
                -4,
                null,
                null
        );
    }

    @Override
    public Void exec(int what) {
        return exec(what, null);
    }

    @Override
    public Void exec(int what, Integer param) {
        // 4 begins recording, param is the chunk length in milliseconds
        if (what == 4) {
            /* begin new record action after force stop current record action */
            exec(3);

            if (param == null
                    || param < 1) return null;

            // Chunk length in shorts is frames for param milliseconds times channel count: at
            // 44100 and 20 ms with two channels, 44100 * 20 / 1000 = 882 frames, giving 1764
            // shorts.
            int length = (int) (sampleRate * param / 1_000f) * audioRecord.getChannelCount();

            if (length < 1) return null;

            // The buffer is reused when its length matches, and the same array goes to the
            // listener on every chunk before being overwritten by later reads, so a listener that
            // keeps data must copy it.
            if (buffer == null
                    || buffer.length != length)
                buffer = new short[length];

            recording = true;

            if (!started) {
                started = true;
                audioRecord.startRecording();
            }

            notifyStarted();

            recordThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int index = 0;

                    while (recording) {
                        // A read may fill only part of the buffer, so index tracks the filled
                        // length and each read asks only for the space left; a chunk is sent only
                        // once the buffer is full.
                        index += audioRecord.read(buffer, index, buffer.length - index);

                        if (index >= buffer.length) {
                            notifyData(buffer);
                            index = 0;
                        }
                    }

                    // Runs on the reader thread after recording turns false, so -4 and every -7
                    // event arrive on that thread rather than the caller's.
                    notifyStopped();
                }
            });

            recordThread.start();
        } else if (what == 3) {
            // 3 stops recording
            recording = false;

            // The AudioRecord is stopped before the join, and the caller then blocks until the
            // reader thread has sent its stop event.
            if (started) {
                audioRecord.stop();
                started = false;
            }

            if (recordThread == null) return null;

            try {
                LogUtil.d("Recorder", "_thread.join BEGIN");

                recordThread.join();

                LogUtil.d("Recorder", "_thread.join END");
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                recordThread = null;
            }
        }

        return null;
    }

    @Override
    public void recycle() {
        // exec(3) stops recording and joins the reader thread before the AudioRecord is stopped
        // and released.
        exec(3);

        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
        }
        audioRecord = null;

        buffer = null;

        eventListener = null;
    }

    public void setCallback(OnEventListener l) {
        eventListener = l;
    }
}
