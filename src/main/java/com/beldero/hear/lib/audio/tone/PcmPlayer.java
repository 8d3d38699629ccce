/*
 * Plays 16-bit PCM through an AudioTrack on a single worker thread. The samples come either from a
 * ready array or from a tone built from frequency, gain, duration, ear and count. exec(4, data)
 * first stops and joins any earlier worker, then validates the request and starts a new one.
 * exec(3) stops by clearing the volatile playing flag, aborting the tone builder and joining. The
 * worker builds the samples, writes them in chunks and, when a period is set, waits for playback
 * to reach the end; it reports -5 after generation, -4 when done and -7 for each period.
 */
package com.beldero.hear.lib.audio.tone;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.util.Log;

import com.beldero.hear.lib.listener.OnEventListener;
import com.beldero.hear.lib.plan.IExec;
import com.beldero.hear.lib.plan.IRecycle;


class PcmPlayer
        implements IRecycle, IExec<Bundle, Bundle>
{
    /**
     * Makes recycle run its teardown only once.
     */
    private boolean  recycled;
    /**
     * Written by the calling thread in exec and read by the worker, so volatile lets a stop reach
     * the write and wait loops.
     */
    private volatile boolean   playing;
    private AudioTrack audioTrack;
    /**
     * The single worker thread, which exec(3) joins and then clears.
     */
    private Thread     thread;
    private OnEventListener callback;
    /**
     * chunkSize caps the number of shorts per AudioTrack.write call. periodic, when above 0, is
     * the position notification period in frames and also turns on the wait after writing.
     */
    private int        chunkSize,
                       periodic;
    private ToneBuilder toneBuilder;

    PcmPlayer()
    {
    }

    @Override
    public Bundle exec(int action)
    {
        // Shorthand with no data, used for stopping.
        return this.exec(action, null);
    }

    // action 4 starts playing the given data, action 3 stops and waits for the worker
    @Override
    public Bundle exec(int action, Bundle data)
    {
        if (action == 4)
        {
            // Stopping comes first, so an invalid request still ends the current sound.
            this.exec(3);
            if (!this.isValidRequest(data))
            {
                return null;
            }
            // playing is set before the thread starts so the worker's loop sees it as true.
            this.playing = true;
            this.startWorker(data);
            return null;
        }
        else if (action == 3)
        {
            this.playing = false;
            if (null != this.toneBuilder)
            {
                // The builder is aborted as well, because the worker may still be inside
                // generateSamples, which does not check playing.
                this.toneBuilder.abort();
            }
            if (null == this.thread)
            {
                return null;
            }
            try
            {
                this.println("exec: _thread.join() BEGIN");
                // Blocks the caller until the worker has left its loops and sent its done event.
                this.thread.join();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            finally
            {
                this.println("exec: _thread.join() END");
                // The thread is cleared even after an interrupt, so the next stop does not join
                // the old thread.
                this.thread = null;
            }
        }
        return null;
    }

    /**
     * A supplied data array is played as it is, ignoring every tone key including count. Otherwise
     * any missing or out-of-range key returns null, which the worker reports as done without
     * playing.
     */
    private short[] generateSamples(Bundle data)
    {
        if (null == data)
        {
            return null;
        }
        short[] buffer = data.getShortArray("data");
        if (null != buffer)
        {
            return buffer;
        }
        int    freq     = -1, duration = -1, ear = 0, type, count;
        double gain     = -1;
        count = data.getInt("count", 1);
        if (count < 1)
        {
            return null;
        }
        freq = data.getInt("freq", -1);
        if (freq < 1)
        {
            return null;
        }
        gain = data.getDouble("gain", -1);
        if (gain < 0)
        {
            return null;
        }
        duration = data.getInt("duration", -1);
        if (duration < 0)
        {
            return null;
        }
        ear = data.getInt("ear", ear);
        // Mono tracks get type 0 and any other channel configuration gets type 1. Tone requests
        // need both audioTrack and toneBuilder to be set.
        type = this.audioTrack.getChannelConfiguration() == AudioFormat.CHANNEL_OUT_MONO
               ? 0
               : 1;
        buffer = this.toneBuilder.setDuration(duration)
                                 .setType(type)
                                 .setGain(gain, Short.MAX_VALUE, 100.0)
                                 .setFreq(freq)
                                 .setEar(ear)
                                 .build();
        if (null == buffer)
        {
            return null;
        }
        if (count == 1)
        {
            return buffer;
        }
        // repeat the tone count times
        int i = 0, k = 0;
        // For example, a 4-sample tone with count 3 gives 12 samples, with i wrapping back to 0 at
        // k = 4 and k = 8.
        short[] _result = new short[buffer.length * count];
        while (k < _result.length)
        {
            if (i == buffer.length)
            {
                i = 0;
            }
            _result[k] = buffer[i];
            i++;
            k++;
        }
        return _result;
    }

    /**
     * Sent once the worker has finished building samples, even when that produced nothing.
     */
    private void notifyGenerated()
    {
        if (null == this.callback)
        {
            return;
        }
        this.callback.onEvent(this, -5, null, null);
    }

    private void notifyWorkDone()
    {
        if (null == this.callback)
        {
            return;
        }
        this.callback.onEvent(this, -4, null, null);
    }

    /**
     * Package-private so PositionListener can forward AudioTrack's periodic callback as event -7.
     */
    final void notifyPeriodic()
    {
        this.println("onPeriodic");
        if (null == this.callback)
        {
            return;
        }
        this.callback.onEvent(this, -7, null, null);
    }

    /**
     * The data key alone is enough for a valid request. Tone requests need count of at least 1 (1
     * when absent), freq of at least 1, gain of at least 0 and duration of at least 1.
     */
    private boolean isValidRequest(Bundle data)
    {
        if (null == data)
        {
            return false;
        }
        if (data.isEmpty())
        {
            return false;
        }
        if (data.containsKey("data"))
        {
            return true;
        }
        int count = data.getInt("count", 1);
        if (count < 1)
        {
            return false;
        }
        int    freq = data.getInt("freq", -1);
        if (freq < 1)
        {
            return false;
        }
        double gain = data.getDouble("gain", -1);
        if (gain < 0)
        {
            return false;
        }
        int duration = data.getInt("duration", -1);
        if (duration < 1)
        {
            return false;
        }
        return true;
    }

    private void startWorker(final Bundle data)
    {
        this.thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                short[] buffer = generateSamples(data);
                notifyGenerated();
                if (null == buffer)
                {
                    println("onWork: audioData==null");
                    notifyWorkDone();
                    return;
                }
                int oldPeriod = audioTrack.getPositionNotificationPeriod();
                // The period is changed only when a positive value differs from the track's
                // current one.
                if (oldPeriod != periodic && periodic > 0)
                {
                    int result = audioTrack.setPositionNotificationPeriod(periodic);
                    println("setPositionNotificationPeriod, oldPeriod=" + oldPeriod + ", newPeriod=" + periodic + ", result=" + result);
                }
                try
                {
                    try
                    {
                        int offset  = 0,
                            samples = 0;
                        // The head position before this request, so the wait below measures only
                        // frames from this write.
                        int startHead = audioTrack.getPlaybackHeadPosition();
                        audioTrack.play();
                        while (playing && offset != buffer.length)
                        {
                            // For example, 10000 shorts with chunkSize 4096 are written as 4096,
                            // 4096 and 1808. offset advances by what write reports, so a partial
                            // write is continued.
                            samples = (buffer.length - offset > chunkSize) ? chunkSize : (buffer.length - offset);
                            offset += audioTrack.write(buffer, offset, samples);
                        }
                        if (periodic > 0)
                        {
                            // wait until playback ends so periodic notifications keep coming
                            int playState = audioTrack.getPlayState();
                            if (playState == AudioTrack.PLAYSTATE_PLAYING)
                            {
                                println("onWork: while-loop BEGIN");
                                // offset counts shorts across all channels, so dividing by the
                                // channel count gives frames; for example, 8000 shorts in stereo
                                // end 4000 frames past startHead.
                                while (playing && playState == AudioTrack.PLAYSTATE_PLAYING
                                       && audioTrack.getPlaybackHeadPosition() - startHead
                                          < offset / audioTrack.getChannelCount())
                                {
                                    Thread.sleep(50);
                                    playState = audioTrack.getPlayState();
                                }
                                println("onWork: while-loop END");
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                finally
                {
                    // Sent whether writing ended normally, was stopped, or threw.
                    notifyWorkDone();
                }
            }
        });
        this.thread.start();
    }

    protected void println(String text)
    {
        Log.d(PcmPlayer.class.getSimpleName(), text);
    }

    @Override
    public void recycle()
    {
        if (this.recycled)
        {
            return;
        }
        this.recycled = true;
        // Stops and joins the worker before the track is released, so the worker is no longer
        // writing to it.
        this.exec(3);
        if (null != this.toneBuilder)
        {
            this.toneBuilder.abort();
            this.toneBuilder.recycle();
        }
        if (null != this.audioTrack)
        {
            this.audioTrack.stop();
            this.audioTrack.release();
        }
        this.callback = null;

        this.audioTrack = null;
        this.thread = null;
        this.toneBuilder = null;
    }

    public void setCallback(OnEventListener callback)
    {
        this.callback = callback;
    }

    public void setPeriodic(int periodic)
    {
        this.periodic = periodic;
    }

    /**
     * Each side is clamped to 0..1, so 1.5 plays as 1 and -0.2 as 0. Nothing happens when there is
     * no track.
     */
    public void setVolume(float left, float right)
    {
        if (null == this.audioTrack)
        {
            return;
        }
        this.audioTrack.setStereoVolume(Math.max(0, Math.min(1, left)),
                                        Math.max(0, Math.min(1, right)));
    }

    /**
     * Forwards periodic position callbacks to player, which must be set before the listener
     * receives any; marker callbacks are ignored.
     */
    static class PositionListener implements AudioTrack.OnPlaybackPositionUpdateListener
    {
        PcmPlayer player;

        @Override
        public void onMarkerReached(AudioTrack audioTrack)
        {
        }

        @Override
        public void onPeriodicNotification(AudioTrack audioTrack)
        {
            this.player.notifyPeriodic();
        }
    }
}
