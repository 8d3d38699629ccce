/*
 * Plays either a pure tone or caller-supplied 16-bit PCM through one streaming AudioTrack,
 * building and writing the samples on a worker thread. exec(4, extra) first stops any earlier
 * play, checks the Bundle, sets the playing flag and starts the thread. exec(3) clears that flag,
 * aborts the ToneBuilder and joins the thread. The thread builds the data, writes it in chunks
 * while the flag holds, can wait for the playback head to reach the end, and reports -5 (data
 * ready), -4 (ended) and -7 (each position notification) to the listener. recycle stops playback
 * before it releases the track.
 */
package com.beldero.hear.lib.audio.tone;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.util.Log;

import com.beldero.hear.lib.listener.OnEventListener;
import com.beldero.hear.lib.plan.IExec;
import com.beldero.hear.lib.plan.IRecycle;

/**
 * 纯音信号播放器；<br/>
 * 在独立线程中构造纯音 PCM 数据并播放
 */
public final class TonePlayer implements
        IRecycle,
        IExec<Bundle, Bundle> {
    /**
     * 渐强时间（单位ms）
     */
    public static final int GRADUAL_STRONG_DURATION = 100;
    /**
     * 渐弱时间（单位ms）
     */
    public static final int GRADUAL_WEAK_DURATION = 100;
    /**
     * exec writes this and the play thread's loops read it, so being volatile lets the running
     * thread see a stop without locking.
     */
    private volatile boolean playing;
    /**
     * Makes recycle run its release steps only once.
     */
    private boolean recycled;
    private AudioTrack audioTrack;
    private OnEventListener listener;
    private ToneBuilder toneBuilder;
    /**
     * Set from AudioTrack.getMinBufferSize in createTrack; the play thread uses it as the largest
     * chunk passed to one write call.
     */
    private int bufferSize;
    /**
     * 采样率
     */
    private int sampleRate;
    /**
     * Starts at 0, so the constructor's CHANNEL_OUT_STEREO call differs from it and creates the
     * first track.
     */
    private int channelConfig;
    /**
     * Kept so exec(3) can join it; it is cleared after the join.
     */
    private Thread playThread;
    /**
     * 周期通知频率（每收集多少个采样点通知）
     * 默认为0（不进行周期通知；取>0时，按该值大小每几个采样点进行通知）
     */
    private int periodicInterval;

    public TonePlayer() {
        this(44100);
    }

    public TonePlayer(int sampleRate) {
        this.periodicInterval = 0;
        this.playThread = null;
        this.audioTrack = null;
        this.listener = null;

        this.playing = false;
        this.recycled = false;
        this.sampleRate = sampleRate;
        this.toneBuilder = new ToneBuilder();
        // With a stereo track, buildAudioData asks the builder for interleaved left/right samples.
        this.createTrack(AudioFormat.CHANNEL_OUT_STEREO);
    }

    /**
     * 播放器回调
     */
    private void notifyPeriodic() {
        println("onPeriodic");
        // Called from the AudioTrack position listener, once per period set through setPeriodic.
        if (this.listener != null)
            this.listener.onEvent(this, -7, null, null);
    }

    /**
     * 创建播放器实例
     *
     * @param channelConfig AudioFormat.CHANNEL_OUT_MONO/AudioFormat.CHANNEL_OUT_STEREO
     */
    private void createTrack(int channelConfig) {
        // Asking again for the current config keeps the existing track and its listener.
        if (channelConfig == this.channelConfig) return;

        // Stops and releases the old track before a new one replaces it, freeing its native
        // resources.
        if (this.audioTrack != null) {
            this.audioTrack.stop();
            this.audioTrack.release();
            this.audioTrack = null;
        }

        this.channelConfig = channelConfig;
        int sampleRate = this.sampleRate;// 8000 11025 22050 44100 // 44100 is currently the only rate that is guaranteed to work on all devices, but other rates such as 22050, 16000, and 11025 may work on some devices.
        int minBufferSize =
                AudioTrack.getMinBufferSize(sampleRate, this.channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        this.bufferSize = minBufferSize;
        this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate,
                this.channelConfig,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize,
                AudioTrack.MODE_STREAM);
        // Only periodic notifications are used; the play thread sets their interval for each play.
        this.audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioTrack track) {

            }

            @Override
            public void onPeriodicNotification(AudioTrack track) {
                notifyPeriodic();
            }
        });
    }

    /**
     * 构造音频数据
     *
     * @return 音频PCM数据
     */
    private short[] buildAudioData(Bundle extra) {
        if (extra == null) return null;
        // please make sure if extra value is a proper one

        short[] arr_audio = extra.getShortArray("data");
        // Ready-made PCM skips the builder and the count key, so it plays once as given.
        if (arr_audio != null) return arr_audio;

        int tonePeriod = extra.getInt("count", 1);
        if (tonePeriod < 1) return null;

        int freq = extra.getInt("freq", -1);
        if (freq < 1) return null;

        double gain = extra.getDouble("gain", -1d);
        if (gain < 0d) return null;

        int duration = extra.getInt("duration", -1);
        // Zero passes here, but isValidParams rejects it before any thread is started.
        if (duration < 0) return null;

        int ear = extra.getInt("ear", 0x00);
        // ToneBuilder type: 0 mono, 1 stereo
        int type = audioTrack.getChannelConfiguration() == AudioFormat.CHANNEL_OUT_MONO ?
                0 :
                1;
        // The channel type follows the live track, so the builder's layout matches what the track
        // expects. The fade durations stay at the builder's 100 ms defaults and are added on top
        // of duration: 1000 ms stereo at the builder's 44100 Hz gives 88200 + 8820 + 8820 = 105840
        // shorts.
        toneBuilder.setEar(ear);
        toneBuilder.setType(type);
        toneBuilder.setFreq(freq);
        toneBuilder.setDuration(duration);
        toneBuilder.setGain(gain, 32767d, 100d);// db ref 100
        // Returns null when exec(3) has aborted the build.
        arr_audio = toneBuilder.build();

        if (arr_audio == null) return null;

        if (tonePeriod == 1) return arr_audio;

        // repeat the tone tonePeriod times
        short[] arr_ext = new short[arr_audio.length * tonePeriod];
        // src wraps to 0 at the end of the tone, so the copies follow back to back: a 4-short tone
        // with count 3 fills 12 shorts as 0..3, 0..3, 0..3.
        for (int src = 0, dst = 0; dst < arr_ext.length; dst++) {
            if (src == arr_audio.length) src = 0;
            arr_ext[dst] = arr_audio[src];
            src++;
        }

        return arr_ext;
    }

    /**
     * 播放器回调
     */
    private void notifyDataReady() {
        if (this.listener != null)
            this.listener.onEvent(this, -5, null, null);
    }

    /**
     * Whether %extra is VALID
     */
    private boolean isValidParams(Bundle extra) {
        // Repeats buildAudioData's checks so an unusable Bundle is rejected before a thread
        // starts. Any "data" key passes whatever its value, and duration must be strictly positive
        // here.
        if (extra == null) return false;
        if (extra.isEmpty()) return false;
        if (extra.containsKey("data")) return true;
        if (extra.getInt("count", 1) < 1) return false;
        if (extra.getInt("freq", -1) < 1) return false;
        if (extra.getDouble("gain", -1d) < 0d) return false;
        if (extra.getInt("duration", -1) <= 0) return false;

        return true;
    }

    /**
     * 播放器回调
     */
    private void notifyEnded() {
        if (this.listener != null)
            this.listener.onEvent(this, -4, null, null);
    }

    /**
     * 开一个线程作为播放线程
     */
    private void startPlayThread(final Bundle extra) {
        // One thread per play; exec(4) joins the earlier one before creating this one, so plays
        // don't overlap.
        this.playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                short[] arr_audio;
                int period;
                int offset;
                int newPeriod;
                int result;
                // Get track length by building a data with its extra data
                arr_audio = buildAudioData(extra);
                // Fires before the null check, so the listener gets -5 even when building failed,
                // followed by -4.
                notifyDataReady();

                if (arr_audio == null) {
                    println("onWork: audioData==null");
                    notifyEnded();
                    return;
                }

                // periodic
                // get old,and reset to new value
                period = audioTrack.getPositionNotificationPeriod();
                // Do the position marker notification period isn't default
                // and want so set MAKE PERIODIC CALL_BACK
                if (period != periodicInterval && periodicInterval > 0) {
                    newPeriod = periodicInterval;
                    // Only a positive interval that differs from the track's current one is
                    // applied; 0 leaves the earlier period on the track.
                    result = audioTrack.setPositionNotificationPeriod(periodicInterval);
                    println("setPositionNotificationPeriod, oldPeriod=" +
                            period +
                            ", newPeriod=" +
                            newPeriod +
                            ", result=" +
                            result);
                }

                offset = 0;
                try {
                    // Head position taken before play, so the wait loop counts only the frames of
                    // this play.
                    int startHead = audioTrack.getPlaybackHeadPosition();
                    audioTrack.play();

                    while (playing &&
                            offset != arr_audio.length) {
                        // Each write is capped at bufferSize. The loop ends early when playing
                        // turns false, which is how exec(3) cuts a tone short.
                        int wantToWriteBytes = arr_audio.length - offset > TonePlayer.this.bufferSize ?
                                TonePlayer.this.bufferSize :
                                arr_audio.length - offset;
                        int writeLength = audioTrack.write(arr_audio, offset, wantToWriteBytes);
                        // write may accept fewer than asked, so offset advances by the returned
                        // count.
                        offset += writeLength;
                    }

                    // wait for last data to end play
                    if (periodicInterval > 0) {
                        // Waits only when periodic callbacks are on, so they keep coming until the
                        // last frame plays. Otherwise -4 follows the last write while buffered
                        // audio may still sound.
                        int playState = audioTrack.getPlayState();
                        if (playState == AudioTrack.PLAYSTATE_PLAYING) {
                            println("onWork: while-loop BEGIN");
                            // offset counts shorts across all channels; dividing by the channel
                            // count gives frames, the unit of getPlaybackHeadPosition: 105840
                            // stereo shorts are 52920 frames.
                            int frames = offset / audioTrack.getChannelCount();

                            do {
                                // Polls every 50 ms until a stop, until the track leaves the
                                // playing state, or until the head has passed all written frames.
                                Thread.sleep(50);
                                playState = audioTrack.getPlayState();
                            }
                            while (playing &&
                                    playState == AudioTrack.PLAYSTATE_PLAYING &&
                                    audioTrack.getPlaybackHeadPosition() - startHead < frames);

                            println("onWork: while-loop END");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, exception or stop alike, so every started thread ends by
                    // sending -4.
                    notifyEnded();
                }
            }
        });
        this.playThread.start();
    }

    @Override
    public Bundle exec(int code) {
        return exec(code, null);
    }

    /**
     * @param code            4: 播放, 3: 停止
     * @param inOutExtra_data EXTRA_DATA keys: data, count, freq, gain, duration, ear
     */
    @Override
    public Bundle exec(int code, Bundle inOutExtra_data) {
        if (code == 4) {
            // Joins any earlier play thread first, so a new play replaces the running one.
            this.exec(3);

            if (!isValidParams(inOutExtra_data))// 无数据
                return null;

            // Set before the thread starts because its write loop runs only while this is true.
            this.playing = true;
            // 开始播放
            this.startPlayThread(inOutExtra_data);
            return null;
        }

        if (code == 3) {
            this.playing = false;
            // Aborting makes a build in progress stop early and return null, so the thread need
            // not finish a long tone before it sees the stop.
            if (this.toneBuilder != null)
                this.toneBuilder.abort();

            Thread thread = this.playThread;
            if (thread == null) return null;

            try {
                println("exec: _thread.join() BEGIN");
                // Blocks the caller until the play thread leaves run, including its final wait
                // loop, which checks playing every 50 ms.
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                println("exec: _thread.join() END");
                this.playThread = null;
            }
        }
        return null;
    }

    /**
     * Being protected, it can be overridden to redirect or silence the log output.
     */
    protected void println(String message) {
        Log.d(TonePlayer.class.getSimpleName(), message);
    }

    @Override
    public void recycle() {
        if (this.recycled) return;
        this.recycled = true;

        // Stopping and joining first ensures the play thread no longer uses the track when it is
        // released below.
        this.exec(3);

        if (this.toneBuilder != null) {
            this.toneBuilder.abort();
            this.toneBuilder.recycle();
        }

        if (this.audioTrack != null) {
            this.audioTrack.stop();
            this.audioTrack.release();
        }

        this.listener = null;
        this.audioTrack = null;
        this.playThread = null;
        this.toneBuilder = null;
    }

    /**
     * Set callback
     */
    public void setCallback(OnEventListener listener) {
        this.listener = listener;
    }

    /**
     * Set play periodic call back interval
     *
     * @param samplePeriods set sample periods
     */
    public void setPeriodic(int samplePeriods) {
        this.periodicInterval = samplePeriods;
    }

    /**
     * Set volume gain of left & right ear phone
     *
     * @param leftVolume  左扬声器声强 the volume scalar, clamped to [0.0, 1.0]
     * @param rightVolume 右扬声器声强 the volume scalar, clamped to [0.0, 1.0]
     */
    public void setVolume(float leftVolume, float rightVolume) {
        // Does nothing after recycle, when the track is null.
        if (audioTrack == null) return;
        float min = 0.0F;
        float max = 1.0F;
        leftVolume = Math.max(min, Math.min(max, leftVolume));
        rightVolume = Math.max(min, Math.min(max, rightVolume));
        audioTrack.setStereoVolume(leftVolume, rightVolume);
    }
}
