/*
 * Plays test tones by streaming PCM into one AudioTrack from a background "Track-Thread", steered
 * by exec commands sent from other threads. Callers write the requested tone into trackArgs under
 * trackLock; each loop pass copies them into its own Bundle, rebuilds the waveform only when
 * frequency or count changed, sets per-ear volume and writes the data. The volatile flags stopped,
 * skipping and blocked coordinate the two sides: skipping cuts a write short, blocked parks the
 * thread, and stopped ends it. CMD_TRACK_START must come before track commands take effect, and
 * recycle must come last. A looping MediaPlayer on a silent asset is started and paused
 * separately.
 */
package com.beldero.hear.lib.audio.test;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.SparseArray;

import com.beldero.hear.lib.audio.AudioFocus;
import com.beldero.hear.lib.audio.tone.ToneBuilder;
import com.beldero.hear.lib.util.BaseUtil;
import com.beldero.hear.lib.util.LogUtil;
import com.beldero.hear.lib.util.SplUtil;
import com.beldero.hear.lib.util.TestUtil;
import com.beldero.hear.lib.util.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * 音频播放器，负责内部的线程
 */
public class TestPlayer extends Executor {
    /**
     * In MODE_ADJUST, calcVolume uses TestUtil.getVolume with a per-frequency entry from
     * _adjustArgs; in MODE_DEFAULT it uses the SplUtil amplitude ratio against maxAmp.
     */
    public static final int MODE_ADJUST  = 1;
    public static final int MODE_DEFAULT = 2;

    /**
     * Each code has its own branch in exec; several branches send further codes to exec in turn.
     */
    public static final int CMD_SET_APPLY        = 101;
    public static final int CMD_SILENCE_START    = 103;
    public static final int CMD_SILENCE_PAUSE    = 104;
    public static final int CMD_TRACK_SKIP       = 201;
    public static final int CMD_TRACK_STOP       = 202;
    public static final int CMD_TRACK_START      = 203;
    public static final int CMD_TRACK_PAUSE      = 204;
    public static final int CMD_TRACK_RESUME     = 205;
    public static final int CMD_TRACK_UPDATE     = 206;
    public static final int CMD_TRACK_REPLAY     = 207;
    public static final int CMD_TRACK_SET_VOLUME = 208;
    public static final int CMD_TRACK_CALC_VOLUME = 209;

    /**
     * Sent through onEvent; the WRITE_* codes are also what writeTrack returns.
     */
    public static final int EVENT_TRACK_STOP           = 301;
    public static final int EVENT_TRACK_START          = 302;
    public static final int EVENT_TRACK_BLOCK          = 303;
    public static final int EVENT_TRACK_UNBLOCK        = 304;
    public static final int EVENT_TRACK_BUILD_RAW      = 305;
    public static final int EVENT_TRACK_PLAY_STOP      = 306;
    public static final int EVENT_TRACK_PLAY_START     = 307;
    public static final int EVENT_TRACK_WRITE_SKIP     = 308;
    public static final int EVENT_TRACK_WRITE_MISS     = 309;
    public static final int EVENT_TRACK_WRITE_ERROR    = 310;
    public static final int EVENT_TRACK_WRITE_COMPLETE = 311;

    /**
     * trackLock guards trackArgs, forceRedo, the gain fields and _adjustArgs between exec callers
     * and the track thread; blockLock only serves as the blocker object passed to
     * LockSupport.park.
     */
    private final Object trackLock = new Object();
    private final Object blockLock = new Object();

    private volatile boolean stopped;
    private volatile boolean skipping;
    private volatile boolean blocked;
    /**
     * Read and cleared only inside trackLock; forces the next updateTrackArgs to report a change
     * so the waveform is rebuilt after CMD_SET_APPLY.
     */
    private boolean forceRedo;
    /**
     * Recycle flag of this class; it is also checked by isStopped.
     */
    private boolean recycled2;
    private MediaPlayer mediaPlayer;

    private Thread trackThread;
    /**
     * Latest requested tone; it stays empty until CMD_SET_APPLY or CMD_TRACK_UPDATE fills it, and
     * the loop plays nothing until then.
     */
    private Bundle trackArgs;

    private float volume;
    private AudioTrack audioTrack;
    private ToneBuilder toneBuilder;

    private int mode = MODE_ADJUST;
    private boolean multiple;
    private double maxGain = 96D;
    private double extraGain = 0D;
    private double maxAmp = Short.MAX_VALUE;

    /**
     * Builds a 44100 Hz stereo 16-bit track and a focus helper, then prepares the looping silent
     * player; if loading the asset fails, the exception is printed and construction goes on, and
     * the descriptor is closed in every case.
     */
    public TestPlayer(Context context, Bundle args) {
        Context appCtx = context.getApplicationContext();
        trackArgs = new Bundle();
        toneBuilder = new ToneBuilder();
        audioTrack = BaseUtil.buildTrack(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        _af = new AudioFocus((AudioManager) appCtx.getSystemService(Context.AUDIO_SERVICE));

        AssetFileDescriptor afd = BaseUtil.getAsset(appCtx, "silence.mp3");

        if (afd != null) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                mediaPlayer.prepare();
                mediaPlayer.setLooping(true);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (args != null) {
            mode = args.getInt("mode", mode);
            multiple = args.getBoolean("isMultiple", multiple);
            // No default is given, so extraGain becomes 0 when the key is absent.
            extraGain = args.getDouble("extraGain");
            if (args.containsKey("adjustHearTestArgs")) {
                // Loads the per-frequency adjust table; the base exec does nothing for this code.
                exec(CMD_SET_ADJUST, args);
            }
        }

        log("extraGain=" + extraGain);

        // Computed the same way as in CMD_SET_APPLY, so both paths give the same amplitude for the
        // same gains.
        maxAmp = SplUtil.calcAmp(maxGain + extraGain, Short.MAX_VALUE, maxGain);

        log("_maxAmp=" + maxAmp);
    }

    // 获取【全频率】的最大输出增益
    private double getMaxGain(int freq) {
        // The frequency is ignored, so every frequency gets the same value.
        return maxGain;
    }

    /**
     * Writes in chunks of 128 shorts so that skipping is checked between chunks and a skip or stop
     * cuts a long tone short. Example: 300 shorts are written as 128, 128 and 44, leaving remain
     * at 0 and returning WRITE_COMPLETE. A short write lowers remain only by the count actually
     * written, and the next chunk starts at data.length - remain.
     */
    private int writeTrack(short[] data, AudioTrack track) {
        if (track == null || data == null || data.length == 0) {
            return EVENT_TRACK_WRITE_ERROR;
        }
        // 分段写入，单位：short
        int index = Integer.MIN_VALUE;
        int minSize = 128;
        int remain = data.length;
        int limit;
        while (remain > 0) {
            limit = Math.min(remain, minSize);
            index = track.write(data, data.length - remain, limit);
            if (skipping || index < 0) {
                // 无法拿到数据，或主动抛弃数据
                break;
            }
            // 返回值代表实际写入的数据
            remain -= index;
        }
        // A negative result is checked before skipping, so a track error wins over a pending skip.
        if (index < 0) {
            // audioTrack -> stop() || release()
            log("write: abnormal");
            return EVENT_TRACK_WRITE_ERROR;
        }
        if (skipping) {
            log("write: detect skip");
            // 强制静音，[幂等]
            track.setStereoVolume(0F, 0F);
            return EVENT_TRACK_WRITE_SKIP;
        }
        return remain == 0 ? EVENT_TRACK_WRITE_COMPLETE : EVENT_TRACK_WRITE_MISS;
    }

    /**
     * Uses the same keys that calcVolume reads back for a frequency.
     */
    private Bundle createAdjustArgs(double adjGainMax, double adjGainDac) {
        Bundle args = new Bundle();
        args.putDouble("adjustGainDac", adjGainDac);
        args.putDouble("adjustGainMax", adjGainMax);
        return args;
    }

    // 该方法只在内部使用
    private void blockIfPaused() {
        // Parks the track thread while blocked and sends BLOCK and UNBLOCK events around the wait.
        // An unpark that arrives before park leaves a permit, so park returns at once; if park
        // returns while still blocked, the next loop pass parks again.
        if (!blocked) {
            return;
        }
        // Help to stop the thread(logic important)
        if (isStopped()) {
            return;
        }
        onEvent(EVENT_TRACK_BLOCK);
        log("block: BEGIN");
        LockSupport.park(blockLock);
        log("block: END");
        onEvent(EVENT_TRACK_UNBLOCK);
    }

    private void log(String s) {
        LogUtil.d("TestPlayer", s);
    }

    private void joinThread(Thread t) {
        if (t == null) {
            return;
        }
        try {
            log("join: BEGIN");
            // A timeout of 0 waits until the thread ends; an interrupt is printed and the wait is
            // abandoned.
            t.join(0L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            log("join: END");
        }
    }

    /**
     * non-thread-safe
     *
     * true blocks the track thread before its next write,
     * false wakes it up again.
     */
    private void setBlocked(boolean how) {
        log("setBlock: how=" + how);
        blocked = how;
        if (!how) {
            // Gives the track thread a permit, so it wakes if parked or skips its next park.
            LockSupport.unpark(trackThread);
        }
    }

    /**
     * Copies the remote tone into local and returns true only when freq or count changed or
     * forceRedo was set, which means the waveform has to be rebuilt. Changes to ear, gain or
     * volume return false because the loop works out volume again on every pass. Example: on the
     * first pass local freq is Integer.MIN_VALUE and remote freq is 1000, so the result is true.
     * The caller must hold trackLock because forceRedo is cleared here.
     */
    private boolean updateTrackArgs(Bundle local, Bundle remote) {
        boolean fa;
        if (remote.containsKey("volume")) {
            local.putFloat("volume", remote.getFloat("volume"));
        } else {
            // Without an explicit volume, the loop falls back to calcVolume.
            local.remove("volume");
        }
        if (local.getInt("ear") != remote.getInt("ear")) {
            local.putInt("ear", remote.getInt("ear"));
        }
        if (local.getDouble("gain") != remote.getDouble("gain")) {
            local.putDouble("gain", remote.getDouble("gain"));
        }
        fa = false;
        if (local.getInt("freq") != remote.getInt("freq")) {
            local.putInt("freq", remote.getInt("freq"));
            fa = true;
        }
        // A missing remote count counts as 1, and the loop seeds local count with
        // Integer.MIN_VALUE, so the first pass always reports a change.
        if (local.getInt("count") != remote.getInt("count", 1)) {
            local.putInt("count", remote.getInt("count", 1));
            fa = true;
        }
        if (forceRedo) {
            log("update: detect force-redo !");
            forceRedo = false;
            fa = true;
        }
        return fa;
    }

    /**
     * Returns null once stopped, for null args, after the builder is recycled, or for a negative
     * frequency. The gain is only logged: the amplitude comes from maxAmp and getMaxGain, and
     * loudness is set later through the track volume.
     */
    private short[] buildRaw(Bundle args) {
        if (isStopped()) {
            return null;
        }
        if (args == null) {
            return null;
        }
        if (toneBuilder == null) {
            return null;
        }
        int freq = args.getInt("freq");
        int count = args.getInt("count", 1/* setDefault */);
        if (freq < 0) {
            return null;
        }
        short[] rawData = null;
        int ear = 0;
        int duration = 1000;
        int gradualWeak = 0;
        int gradualStrong = 0;

        double gain = args.getDouble("gain");
        double midAmp = maxAmp;
        double junGain = getMaxGain(freq);

        log("buildRaw: count=" + count + ", freq=" + freq + ", gain=" + gain +
                ", maxOutputGain=" + junGain);

        toneBuilder
                .setEar(ear)
                .setFreq(freq)
                .setDuration(duration)
                .setGradualWeak(gradualWeak)
                .setGradualStrong(gradualStrong)
                .setGain(junGain, midAmp, junGain);

        if (!multiple) {
            // outputGain! or gain!
            return toneBuilder.build();
        }

        // Multiple mode adds ramps of 100 at each end and then repeats the tone count times.
        gradualWeak = 100;
        gradualStrong = 100;

        rawData = toneBuilder
                .setGradualWeak(gradualWeak)
                .setGradualStrong(gradualStrong)
                .build();

        if (rawData == null) {
            return null;
        }
        if (count == 1) {
            return rawData;
        }

        // Example: with rawData length L and count 3, the array has length 3L and copies land at
        // 0, L and 2L; a count of 0 gives an empty array, which writeTrack reports as WRITE_ERROR.
        short[] mergeData = new short[rawData.length * count];
        for (int index = 0, step = rawData.length; index < mergeData.length; index += step) {
            System.arraycopy(rawData, 0, mergeData, index, step);
        }

        return mergeData;
    }

    /**
     * Returns a volume clamped to 0..1. In MODE_ADJUST it uses the frequency's entry from
     * _adjustArgs, or a dac gain of -20 and a max gain of 108 when there is none; otherwise it
     * uses the amplitude for the gain divided by maxAmp. The volume field keeps the unclamped
     * value and only drives the log line.
     */
    private float calcVolume(Bundle args) {
        if (args == null) {
            return 0F;
        }
        double gain = args.getDouble("gain");
        float tmp;
        if (mode == MODE_ADJUST) {
            double maxGain = 108D;
            double dacGain = -20D;
            int freq = args.getInt("freq");
            Bundle adjArgs = _adjustArgs.get(freq);
            if (adjArgs != null) {
                dacGain = adjArgs.getDouble("adjustGainDac", -20D);
                maxGain = adjArgs.getDouble("adjustGainMax", 108D);
            }
            tmp = TestUtil.getVolume(gain, dacGain, maxGain);
        } else {
            tmp = (float) (SplUtil.calcAmp(gain, maxAmp, maxGain) / maxAmp);
        }
        if (tmp != volume) {
            volume = tmp;
            log("calcVolume: _volume=" + volume);
        }
        return Math.max(0F, Math.min(1F, tmp));
    }

    private boolean isStopped() {
        // external control
        return stopped || recycled2;
    }

    /**
     * Each pass: park if paused, exit if stopped, copy the tone under trackLock, rebuild the
     * waveform if needed, apply per-ear volume, handle a pending skip, write, and in multiple mode
     * add silence. The track is started once and fed continuously.
     */
    private void runTrackLoop() {
        if (isStopped()) {
            return;
        }
        if (audioTrack == null) {
            return;
        }
        onEvent(EVENT_TRACK_START);
        try {
            log("track: start");
            Bundle lastArgs = new Bundle();
            lastArgs.putInt("ear", Integer.MIN_VALUE);
            lastArgs.putInt("freq", Integer.MIN_VALUE);
            lastArgs.putInt("count", Integer.MIN_VALUE);
            // Seeded with Integer.MIN_VALUE so the first real gain differs from it.
            lastArgs.putDouble("gain", Integer.MIN_VALUE);
            short[] rawData = null;// maybe null
            int muteSize = 128;   // unit = (short)
            short[] muteData = new short[muteSize];// 256 byte
            audioTrack.play();
            while (true) {
                // HELP to RESUME
                blockIfPaused();
                // RE-RUN or RELEASED or STOPPED
                if (isStopped()) {
                    break;
                }
                // 此时 args 已确认不为 null
                if (trackArgs.isEmpty()) {
                    // Loops straight back without waiting until a tone is set.
                    continue;
                }
                boolean ne;
                float left, right;
                int ear;
                synchronized (trackLock) {
                    ne = updateTrackArgs(lastArgs, trackArgs);
                    ear = lastArgs.getInt("ear", 1);
                    if (lastArgs.containsKey("volume")) {
                        // An explicit volume from CMD_TRACK_SET_VOLUME takes precedence over the
                        // computed one.
                        right = left = lastArgs.getFloat("volume");
                    } else {
                        right = left = calcVolume(lastArgs);
                    }
                }

                // 重新构建波形数据
                if (ne) {
                    log("track: buildRaw BEGIN");
                    rawData = buildRaw(lastArgs);
                    log("track: buildRaw END");
                    if (rawData != null) {
                        onEvent(EVENT_TRACK_BUILD_RAW, lastArgs);
                    }
                }

                if (isStopped()) {
                    break;
                }

                // wait above or block() ...
                if (rawData == null) {
                    // No waveform yet, for example because buildRaw returned null.
                    continue;
                }

                // 校正左右声道的音量
                if (ear == 2) {
                    left = 0;
                } else if (ear == 1) {
                    right = 0;
                }

                // Consumes the skip, waits briefly, and restores the volume that writeTrack set to
                // zero. It then loops, so new tone data is picked up and the tone starts again
                // from its beginning.
                if (skipping) {
                    // 切换声道，静音
                    skipping = false;
                    log("track: detect skip");
                    // 音频输出设备，尾部可能残存数据
                    TimeUtil.delay(50);
                    audioTrack.setStereoVolume(left, right);
                    continue;
                }

                onEvent(EVENT_TRACK_PLAY_START, lastArgs);
                // Listeners receive PLAY_START, then the write result, then PLAY_STOP.
                int event = writeTrack(rawData, audioTrack);
                onEvent(event, lastArgs);
                onEvent(EVENT_TRACK_PLAY_STOP, lastArgs);

                if (event == EVENT_TRACK_WRITE_ERROR) {
                    // A write error means the track has stopped or been released, so the thread
                    // ends.
                    break;
                }

                // 多频率叠加音 -> 追加静音
                if (!multiple) {
                    continue;
                }
                log("track: mute BEGIN");
                // After one tone in multiple mode, silence is written in 128-short chunks until a
                // skip or stop, so the tone plays again only after a skip, replay or update.
                while (!skipping &&
                        !isStopped() &&
                        writeTrack(muteData, audioTrack) != EVENT_TRACK_WRITE_ERROR);
                log("track: mute END");
            }
        } catch (Exception e) {
            // Any exception also ends the thread, and EVENT_TRACK_STOP is still sent below.
            e.printStackTrace();
        } finally {
            log("track: stop");
        }
        onEvent(EVENT_TRACK_STOP);
    }

    @Override
    public Bundle exec(int cmd, Bundle args) {
        // Audio focus commands are handled here first; each later branch is checked on its own.
        super.exec(cmd, args);

        // Pauses the thread, applies new gains and an optional tone under trackLock, recomputes
        // maxAmp, then resumes; forceRedo makes the resumed thread rebuild the waveform with the
        // new maxAmp. Returns a Bundle with the applied values as text under "text". Gain and the
        // adjust entry are stored only when freq is present.
        if (cmd == CMD_SET_APPLY) {
            if (args == null) {
                return null;
            }
            // 注意，音量变大宁缺毋滥
            exec(CMD_TRACK_PAUSE);
            List<String> list = new ArrayList<>();
            log("exec: apply BEGIN");
            String apply = null;
            synchronized (trackLock) {
                // 必须在 CMD_TRACK_RESUME 时生效
                forceRedo = true;

                list.add("MAX_AMP=" + Short.MAX_VALUE);

                if (args.containsKey("maxGain")) {
                    maxGain = args.getDouble("maxGain");
                    list.add("maxGain=" + maxGain);
                }
                if (args.containsKey("extraGain")) {
                    extraGain = args.getDouble("extraGain");
                    list.add("extraGain=" + extraGain);
                }

                // 计算全局最大振幅(EXtra-Short Max Amp)
                // [effected] => calcAmp, calcDecibel
                maxAmp = SplUtil.calcAmp(maxGain + extraGain, Short.MAX_VALUE, maxGain);

                list.add("output's maxAmp=" + maxAmp);
                list.add("output's maxGain=" + SplUtil.calcDecibel(maxAmp, Short.MAX_VALUE, maxGain));
                list.add("amp's rate=" + maxAmp / Short.MAX_VALUE);
                if (args.containsKey("ear")) {
                    int ear = args.getInt("ear", 0);
                    trackArgs.putInt("ear", ear);
                    list.add("ear=" + ear);
                }
                if (args.containsKey("freq")) {
                    int freq = args.getInt("freq");
                    trackArgs.putInt("freq", freq);
                    list.add("freq=" + freq);
                    if (args.containsKey("gain")) {
                        double gain = args.getDouble("gain");
                        trackArgs.putDouble("gain", gain);
                        list.add("gain=" + gain);
                    }
                    if (args.containsKey("adjustGainMax") &&
                            args.containsKey("adjustGainDac")){
                        double adjGainMax = args.getDouble("adjustGainMax");
                        double adjGainDac = args.getDouble("adjustGainDac");
                        _adjustArgs.put(freq, createAdjustArgs(adjGainMax, adjGainDac));
                        list.add("volume's maxGain=" + adjGainMax);
                        list.add("volume's dacGain=" + adjGainDac);
                    }
                    // Runs after the adjust entry is stored, so a new entry already applies to
                    // this value.
                    list.add("volume=" + calcVolume(args));
                }

                StringBuilder builder = new StringBuilder();
                for (String t : list) {
                    builder.append(t).append("\n");
                }
                apply = builder.toString();

                log("exec: apply=" + apply);
            }
            log("exec: apply END");
            exec(CMD_TRACK_RESUME);
            Bundle result = new Bundle();
            result.putString("text", apply);
            return result;
        }

        if (cmd == CMD_SET_ADJUST) {
            // The table is cleared before the argument checks, so null or empty input leaves it
            // empty; the clear happens outside trackLock.
            _adjustArgs.clear();
            if (args == null) {
                return null;
            }
            SparseArray<Bundle> hearArgs = args.getSparseParcelableArray("adjustHearTestArgs");
            if (hearArgs == null) {
                return null;
            }
            if (hearArgs.size() < 1) {
                return null;
            }

            synchronized (trackLock) {
                log("exec: sync adjust-args BEGIN");
                for (int i = 0; i < hearArgs.size(); i ++) {
                    _adjustArgs.put(hearArgs.keyAt(i), hearArgs.valueAt(i));
                }
                log("exec: sync adjust-args END");
            }
        }

        // The isPlaying checks make silence start and pause idempotent.
        if (cmd == CMD_SILENCE_PAUSE) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        }

        if (cmd == CMD_SILENCE_START) {
            if (mediaPlayer != null) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
        }

        if (cmd == CMD_TRACK_SKIP) {
            skipping = true;
        }

        if (cmd == CMD_TRACK_STOP) {
            // stopped is set first so the loop and blockIfPaused exit, the skip breaks an ongoing
            // chunked write, and the resume wakes a parked thread. The join then blocks the caller
            // until the thread ends, so this must not be sent from the track thread, for example
            // from an event listener.
            stopped = true;
            // fix: thread dead lock
            exec(CMD_TRACK_SKIP);
            exec(CMD_TRACK_RESUME);
            // wait thread stop...
            joinThread(trackThread);
            trackThread = null; // help java-gc
        }

        if (cmd == CMD_TRACK_START) {
            // Stops any earlier thread first, so at most one track thread uses the shared
            // AudioTrack.
            exec(CMD_TRACK_STOP);
            stopped = false;
            trackThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    runTrackLoop();
                }
            }, "Track-Thread");
            trackThread.start();
        }

        if (cmd == CMD_TRACK_PAUSE) {
            // blocked is set before the skip, so the aborted write leads the thread to park at the
            // top of the loop; after resume, the skip branch restores the volume and the tone
            // restarts.
            setBlocked(true);
            // [important], resume() -> write()
            exec(CMD_TRACK_SKIP);
        }

        if (cmd == CMD_TRACK_RESUME) {
            setBlocked(false);
        }

        if (cmd == CMD_TRACK_REPLAY) {
            // Ignored until a tone has been set; otherwise it aborts the current tone and
            // unblocks, so the tone plays again from its start.
            if (trackArgs.isEmpty()) {
                return null;
            }
            exec(CMD_TRACK_SKIP);
            exec(CMD_TRACK_RESUME);
        }

        if (cmd == CMD_TRACK_UPDATE) {
            if (args == null) {
                return null;
            }
            synchronized (trackLock) {
                log("exec: sync track-args BEGIN");
                // Keys that args lacks keep their old values.
                trackArgs.putAll(args);
                log("exec: sync track-args END");
            }
            // The skip makes the update apply at once instead of after the current tone.
            exec(CMD_TRACK_SKIP);
        }

        // Applies the volume to the track at once and stores the larger channel as "volume".
        // Example: left 0.2 and right 0.5 store 0.5, which the loop splits by ear when it next
        // restores volume after a skip. No branch removes the key afterwards, so calcVolume is no
        // longer used by the loop.
        if (cmd == CMD_TRACK_SET_VOLUME) {
            if (args == null) {
                return null;
            }
            if (audioTrack == null) {
                return null;
            }
            float left = args.getFloat("left");
            float right = args.getFloat("right");
            synchronized (trackLock) {
                log("exec: sync track-args BEGIN");
                float volume = Math.max(left, right);
                log("exec: sync track-args volume=" + volume);
                trackArgs.putFloat("volume", volume);
                log("exec: sync track-args END");
            }
            audioTrack.setStereoVolume(left, right);
        }

        if (cmd == CMD_TRACK_CALC_VOLUME) {
            // Works outside trackLock; null args yield 0.
            Bundle result = new Bundle();
            result.putFloat("data", calcVolume(args));
            return result;
        }

        return null;
    }

    @Override
    public void recycle() {
        if (recycled2) {
            return;
        }
        // Flags are set before unblocking so the woken thread exits instead of writing or parking
        // again.
        recycled2 = true;
        // skip track
        skipping = true;
        // 结束循环
        stopped = true;
        // LOCK SUPPORT
        setBlocked(false);
        // HELP to END
        joinThread(trackThread);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        if (audioTrack != null) {
            audioTrack.release();
        }
        if (toneBuilder != null) {
            toneBuilder.recycle();
        }
        if (trackArgs != null) {
            trackArgs.clear();
        }
        mediaPlayer = null;
        audioTrack = null;
        trackThread = null;
        toneBuilder = null;
        trackArgs = null;
        super.recycle();
    }
}
