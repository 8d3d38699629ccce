/*
 * Drives a pure-tone hearing test by turning exec commands into EVENT_TRANSMIT bundles (cmd 51
 * with a freq and gain pair for each ear) and status events through the inherited onEvent.
 * playTones either sends one tone at once or, in multiple mode, schedules timed on and off
 * transmissions on a Caller, all tagged with token, so play, mute, exit and clean commands cancel
 * pending ones. toneState remembers the last tone for READY and REPLAY, and per-frequency adjust
 * args shift the displayed gain before it is sent.
 */
package com.beldero.hear.lib.bluetooth.uh1862;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;

import com.beldero.hear.lib.audio.AudioFocus;
import com.beldero.hear.lib.audio.test.Executor;
import com.beldero.hear.lib.thread.Caller;
import com.beldero.hear.lib.util.LogUtil;

public class PureTone extends Executor {

    /**
     * 纯音 Cmd
     * */
    public static final int CMD_EXIT = 1;
    public static final int CMD_MUTE = 2;
    public static final int CMD_PLAY = 3;
    public static final int CMD_READY = 4;
    public static final int CMD_REPLAY = 5;
    public static final int CMD_CLEAN_ALL_TASK = 6;
    public static final int CMD_SETUP_TONE_ARGS = 7;

    /**
     * 纯音 Event
     * */
    public static final int EVENT_EXIT = 1;
    public static final int EVENT_MUTE = 2;
    public static final int EVENT_TRANSMIT = 3;
    public static final int EVENT_PLAY_STOP = 4;
    public static final int EVENT_PLAY_START = 5;

    /**
     * 消音频率
     * */
    public static final int FREQ_MUTE = 8;

    private boolean recycled4;
    private Caller handler;
    private Object token;

    private Bundle toneState;

    /**
     * From "isMultiple": true sends timed on/off bursts, false sends one tone that stays on.
     */
    private boolean mu1;

    public PureTone(Context context, Bundle args) {
        if (context != null) context = context.getApplicationContext();
        if (context != null) {
            _af = new AudioFocus((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        }
        handler = new Caller();
        token = new Object();
        toneState = new Bundle();
        toneState.putInt("count", 1);
        toneState.putDouble("gain", 0d);
        toneState.putInt("ear", 0);
        toneState.putInt("freq", FREQ_MUTE);

        if (args != null) {
            loadAdjustArgs(args);
            mu1 = args.getBoolean("isMultiple");
            log("_isMultiple=" + mu1);
        }
    }

    /**
     * Shifts the displayed gain by the entry for this frequency: gain 40 with adjustGainMax 10 and
     * adjustGainFw 5 gives 35. A frequency with no entry keeps its gain.
     */
    private double adjustGain(int freq, double gain) {
        if (_adjustArgs == null) return gain;
        Bundle o = _adjustArgs.get(freq, null);
        if (o == null) return gain;
        log("calcAdjustGain: v=" + o);
        return gain - o.getDouble("adjustGainMax", 0d) + o.getDouble("adjustGainFw", 0d);
    }

    private void cancelTasks() {
        Caller h = handler;
        if (h == null) return;
        h.removeCallbacksAndMessages(token);
    }

    private void playTones(Bundle data) {
        // Cancelling first keeps the bursts of an earlier play from mixing with this one.
        cancelTasks();
        if (data == null) return;

        int _count = data.getInt("count", 1);
        int _ear = data.getInt("ear", 0);
        int _freq = data.getInt("freq", FREQ_MUTE);
        double _displayGain = data.getDouble("gain", 0d);
        double _settingGain = adjustGain(_freq, _displayGain);
        log("play: freq=" + _freq + ", ear=" + _ear + ", count=" + _count +
                ", displayGain=" + _displayGain + ", settingGain=" + _settingGain);

        int freq = _freq;
        int ear = _ear;
        int count = _count;
        double displayGain = _displayGain;
        double settingGain = _settingGain;

        // The same toneState bundle goes to EVENT_PLAY_START and later EVENT_PLAY_STOP, and READY
        // and REPLAY play it again.
        toneState.putInt("ear", ear);
        toneState.putInt("freq", freq);
        toneState.putInt("count", count);
        toneState.putDouble("gain", displayGain);
        onEvent(EVENT_PLAY_START, toneState);

        if (mu1) {
            double toneGain = settingGain;
            Runnable toneOn = new Runnable() {
                @Override
                public void run() {
                    log("play: toneOn");
                    Bundle data1 = new Bundle();
                    data1.putInt("cmd", 51);
                    // ear 2 silences the left side and ear 1 the right; any other value plays
                    // both.
                    data1.putBundle("left", build(freq, (ear == 2) ? 0.0 : toneGain));
                    data1.putBundle("right", build(freq, (ear == 1) ? 0.0 : toneGain));
                    onEvent(PureTone.EVENT_TRANSMIT, data1);
                }
            };
            Runnable toneOff = new Runnable() {
                @Override
                public void run() {
                    log("play: toneOff");
                    Bundle data2 = new Bundle();
                    data2.putInt("cmd", 51);
                    data2.putBundle("left", build(freq, 0.0));
                    data2.putBundle("right", build(freq, 0.0));
                    onEvent(PureTone.EVENT_TRANSMIT, data2);
                }
            };

            // 发射纯音 800ms
            long background = SystemClock.uptimeMillis();
            // Each burst is on for 800 ms with a 100 ms gap before the next. For count 2, from
            // time t: on at t, off at t+800, on at t+900, off at t+1700, and the stop task at
            // t+1800.
            for (int i = 0; i < count; i++) {
                if ((i != 0)) background += 100;
                boolean on = postTone(toneOn, background);
                log("play: post toneOn-task=" + on);
                background += 800;
                boolean off = postTone(toneOff, background);
                log("play: post toneOff-task=" + off);
            }

            // 最后一次发射完成之后通知播放停止
            boolean morePlay = postTone(new Runnable() {
                @Override
                public void run() {
                    onEvent(PureTone.EVENT_PLAY_STOP, toneState);
                }
            }, background += 100);
            log("play: post toneStop-task=" + morePlay);

        } else {

            // Single mode sends no off bundle and no EVENT_PLAY_STOP; the tone stays until a mute,
            // exit or new play.
            Bundle data1 = new Bundle();
            data1.putInt("cmd", 51);
            data1.putBundle("left", build(_freq, (_ear == 2) ? 0.0 : _settingGain));
            data1.putBundle("right", build(_freq, (_ear == 1) ? 0.0 : _settingGain));
            onEvent(PureTone.EVENT_TRANSMIT, data1);

        }
    }

    private void log(String msg) {
        LogUtil.d("PureTone", msg);
    }

    /**
     * Returns false once recycle has dropped the handler, so nothing more is scheduled.
     */
    private boolean postTone(Runnable r, long uptimeMillis) {
        Caller h = handler;
        return h != null && h.postAtTime(r, token, uptimeMillis);
    }

    /**
     * Exit sends frequency 0 at zero gain, while mute sends FREQ_MUTE at zero gain; each then
     * raises its own event.
     */
    private void stopTones() {
        cancelTasks();
        Bundle data = new Bundle();
        data.putBundle("left", build(0, 0.0));
        data.putBundle("right", build(0, 0.0));
        data.putInt("cmd", 51);
        onEvent(EVENT_TRANSMIT, data);
        onEvent(EVENT_EXIT, null);
    }

    /**
     * Existing entries are cleared first, so a missing or empty "adjustHearTestArgs" array leaves
     * no adjustments.
     */
    private void loadAdjustArgs(Bundle args) {
        if (_adjustArgs != null) _adjustArgs.clear();
        if (args == null) return;

        SparseArray<Bundle> arr = args.getSparseParcelableArray("adjustHearTestArgs");
        if (arr != null) {
            if (arr.size() < 1) return;
            for (int i = 0; i < arr.size(); i++) {
                _adjustArgs.put(arr.keyAt(i), arr.valueAt(i));
            }
        }

    }

    public static Bundle build(int freq, double gain) {
        Bundle data = new Bundle();
        data.putInt("freq", freq);
        data.putDouble("gain", gain);
        return data;
    }

    private void muteTones() {
        // 停止
        cancelTasks();
        Bundle data = new Bundle();
        data.putBundle("left", build(FREQ_MUTE, 0.0));
        data.putBundle("right", build(FREQ_MUTE, 0.0));
        data.putInt("cmd", 51);
        onEvent(EVENT_TRANSMIT, data);
        onEvent(EVENT_MUTE, null);
    }

    /**
     * super.exec runs first, then at most one branch matches cmd: SETUP_TONE_ARGS merges keys into
     * toneState without playing, -1 reloads adjustments, -2 requests and -3 abandons audio focus.
     * The result is always null.
     */
    @Override
    public Bundle exec(int cmd, Bundle args) {
        super.exec(cmd, args);
        if (cmd == CMD_EXIT) stopTones();
        if (cmd == CMD_MUTE) muteTones();
        if (cmd == CMD_PLAY) playTones(args);
        if (cmd == CMD_READY) playTones(toneState);
        if (cmd == CMD_REPLAY) playTones(toneState);
        if (cmd == CMD_CLEAN_ALL_TASK) cancelTasks();
        if (cmd == CMD_SETUP_TONE_ARGS && args != null) toneState.putAll(args);
        if (cmd == -1) loadAdjustArgs(args);

        if (cmd == -3) {
            if (_af != null) {
                _af.abandon();
            }
        }
        if (cmd == -2) {
            if (_af != null) {
                _af.request();
            }
        }

        return null;
    }

    @Override
    public void recycle() {
        // Idempotent; pending tone tasks go with the recycled Caller, and super.recycle runs last.
        if (recycled4) return;
        recycled4 = true;

        Caller h = handler;
        if (h != null) h.recycle();
        handler = null;
        toneState = null;
        token = null;

        super.recycle();
    }

}
