/*
 * Follows Bluetooth audio activity by combining A2DP playing and SCO audio broadcasts, profile
 * proxies, and calls from its owner (onBluetooth, onSpp, onReceive, onVendor), and reports to an
 * OnEventListener. ACTION_UPDATE carries an int "state" and is sent only when that value differs
 * from the last one sent. ACTION_PROBE is sent, after a delay, only while the vendor state is 2.
 * Delayed work runs on a Caller; each runnable is removed before it is reposted. recycle stops
 * scheduling and releases the receiver and proxies, after which onBluetooth, onReceive and onSpp
 * return early.
 */
package com.beldero.hear.lib.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.beldero.hear.lib.listener.OnEventListener;
import com.beldero.hear.lib.plan.IRecycle;
import com.beldero.hear.lib.thread.Caller;
import com.beldero.hear.lib.util.LogUtil;

import java.util.List;

public class Detector implements IRecycle {
    public static final int ACTION_PROBE = 0x1;
    public static final int ACTION_UPDATE = 0x2;
    /**
     * The *Flag fields stay set after activity stops, until tryUnlock or onSpp clears them.
     * _scoConn and _a2dpPlaying follow the live state. _bootFlag is set by onBluetooth and
     * consumed by onSpp.
     */
    private boolean _bootFlag, _scoFlag, _scoConn, _a2dpFlag, _a2dpPlaying, released;
    /**
     * _state is the last reported mode; MIN_VALUE means nothing has been reported or it was reset.
     * _vendorState is the last value passed to onVendor.
     */
    private int _retryCt = 0, _state = Integer.MIN_VALUE, _vendorState = Integer.MIN_VALUE;

    private Caller caller = new Caller();
    private Context context;
    private AudioManager audioManager;
    private BluetoothAdapter adapter;
    private BluetoothA2dp a2dpProfile;
    private BluetoothHeadset headsetProfile;
    private BluetoothDevice a2dpDevice, headsetDevice;
    private BroadcastReceiver receiver;
    private OnEventListener listener;
    /**
     * Each runnable is created once, so the same instance can be removed and reposted.
     */
    private Runnable probeRunnable, updateRunnable, checkRunnable, unlockRunnable;

    /**
     * Only the application context is kept. The receiver is registered here, and both profile
     * proxies are requested here.
     */
    public Detector(Context context) {
        this.context = context.getApplicationContext();
        adapter = BluetoothAdapter.getDefaultAdapter();
        audioManager = ((AudioManager)(this.context.getSystemService(Context.AUDIO_SERVICE)));
        unlockRunnable = new Runnable() {
            @Override
            public void run() {
                tryUnlock();
            }
        };
        checkRunnable = new Runnable() {
            @Override
            public void run() {
                // Reports the mode derived from the current live flags.
                updateState(getMode());
            }
        };
        probeRunnable = new Runnable() {
            @Override
            public void run() {
                notifyReady();
            }
        };
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                // Reports mode 6 directly, without looking at the flags.
                updateState(6);
            }
        };
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null)
                    return;
                final String action = intent.getAction();
                if (TextUtils.isEmpty(action))
                    return;
                log("onReceive: action=" + action);
                // A2DP playing change(BT).
                if (BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED.equals(action)) {
                    final int curState = intent.getIntExtra(
                            BluetoothProfile.EXTRA_STATE, -1);
                    final int preState = intent.getIntExtra(
                            BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
                    log("onReceive: a2dp-playingState pre=" + preState + ", now=" + curState);
                    if (curState == BluetoothA2dp.STATE_PLAYING) {
                        _a2dpFlag = true;
                        _a2dpPlaying = true;
                        callTask("task-Check", checkRunnable, -1);
                    }
                    if (curState == BluetoothA2dp.STATE_NOT_PLAYING) {
                        _a2dpPlaying = false;
                        callTask("task-Probe", probeRunnable, 500);
                    }
                }
                // SCO audio change(BT).
                if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
                    final int curState = intent.getIntExtra(
                            BluetoothProfile.EXTRA_STATE, -1);
                    final int preState = intent.getIntExtra(
                            BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
                    log("onReceive: headset-audioState pre=" + preState + ", now=" + curState);
                    if (curState == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                        _scoFlag = true;
                        _scoConn = true;
                        callTask("task-Check", checkRunnable, -1);
                    }
                    if (curState == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                        _scoConn = false;
                        callTask("task-Probe", probeRunnable, 500);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        this.context.registerReceiver(receiver, filter);
        BluetoothProfile.ServiceListener jobListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int what, BluetoothProfile profile) {
                if (released) {
                    BluetoothAdapter.getDefaultAdapter().closeProfileProxy(what, profile);
                    return;
                }
                if (what == BluetoothProfile.A2DP) {
                    log("onServiceConnected: a2dp-Service connected");
                    a2dpProfile = (BluetoothA2dp)profile;
                    a2dpDevice = getDevice(BluetoothProfile.A2DP);
                }
                if (what == BluetoothProfile.HEADSET) {
                    log("onServiceConnected: headset-Service connected");
                    headsetProfile = (BluetoothHeadset) profile;
                    headsetDevice = getDevice(BluetoothProfile.HEADSET);
                }
            }

            @Override
            public void onServiceDisconnected(int what) {
                if (what == BluetoothProfile.A2DP) {
                    log("onServiceDisconnected: a2dp-Service disconnected");
                    a2dpProfile = null;
                    a2dpDevice = null;
                }
                if (what == BluetoothProfile.HEADSET) {
                    log("onServiceDisconnected: headset-Service disconnected");
                    headsetProfile = null;
                    headsetDevice = null;
                }
            }
        };
        // Proxies arrive asynchronously through jobListener, so a2dpProfile and headsetProfile
        // stay null until then.
        for (Integer job : new Integer[]{BluetoothProfile.A2DP, BluetoothProfile.HEADSET})
            adapter.getProfileProxy(this.context, jobListener, job);
    }

    /**
     * A2DP playing wins over SCO. For example, _a2dpPlaying true gives 4 whatever _scoConn is;
     * _scoConn true alone gives 3; neither gives 6.
     */
    private int getMode() {
        int mode = _scoConn ? 3 : 6;
        if (_a2dpPlaying)
            mode = 4;
        log("getMode: what=" + mode);
        return mode;
    }

    /**
     * Returns the last device in the proxy's connected list, or null when the proxy is absent or
     * the list is empty.
     */
    private BluetoothDevice getDevice(int profile) {
        log("getDevice: what=" + profile);
        List<BluetoothDevice> ls = null;
        if (profile == BluetoothProfile.A2DP && a2dpProfile != null)
            ls = a2dpProfile.getConnectedDevices();
        if (profile == BluetoothProfile.HEADSET && headsetProfile != null)
            ls = headsetProfile.getConnectedDevices();
        if (ls == null)
            log("getDevice: ls Null !");
        else if (!ls.isEmpty()) {
            // Keeps the last connected device.
            BluetoothDevice device = null;
            for (BluetoothDevice obj : ls)
                device = obj;
            return device;
        } else
            log("getDevice: ls Empty !");
        return null;
    }

    private void removeTask(Runnable task) {
        if (caller != null)
            caller.removeCallbacks(task);
    }

    private void printState(String tag) {
        log("printState: tag=" + tag
                + ", sco=" + audioManager.isBluetoothScoOn()
                + ", music=" + audioManager.isMusicActive());
        log("printState: tag=" + tag
                + ", _scoFlag=" + _scoFlag + ", _scoConn=" + _scoConn
                + ", _a2dpFlag=" + _a2dpFlag + ", _a2dpPlaying=" + _a2dpPlaying);
    }

    /**
     * Returns false after recycle. A negative delay runs the task synchronously on the calling
     * thread and returns true. A zero delay posts the task and a positive delay posts it later; in
     * both cases any pending copy is removed first, and the result is the Caller's post result.
     */
    private boolean callTask(String tag, Runnable task, long delayMs) {
        if (released)
            return false;
        if (delayMs < 0) {
            log("callTask: run [" + tag + "]");
            task.run();
            return true;
        }
        boolean ret = false;
        removeTask(task);
        if (delayMs == 0) {
            ret = caller.post(task);
            log("callTask: post [" + tag + "] " + (ret ? "ok" : "fail !"));
        } else {
            ret = caller.postDelayed(task, delayMs);
            log("callTask: postDelayed [" + tag + "] "
                    + (ret ? "after " + delayMs + "ms" : "fail !"));
        }
        return ret;
    }

    /**
     * Sends no payload. The gate value comes only from onVendor.
     */
    private void notifyReady() {
        if (_vendorState != 2)
            return;
        if (listener != null)
            listener.onEvent(this, ACTION_PROBE, null, null);
    }

    /**
     * Deduplicates reports: a second updateState(6) in a row returns early. _state changes even
     * with no listener, so a listener set later hears nothing until the value changes again.
     */
    private void updateState(int state) {
        if (state == _state)
            return;
        _state = state;
        log("onUpdate: what=" + state);
        if (listener == null)
            return;
        Bundle pkg = new Bundle();
        pkg.putInt("state", state);
        listener.onEvent(this, ACTION_UPDATE, pkg, null);
    }

    private void log(String msg) {
        LogUtil.d("Detector", msg);
    }

    /**
     * Clears each sticky flag whose live flag is false. While anything is still active, it reposts
     * itself every 1000 ms. The 11th consecutive try resets the counter and stops. Once everything
     * is idle, the check runs immediately if retries happened, or after 1200 ms otherwise.
     */
    private void tryUnlock() {
        log("tryUnlock run !");
        if (_scoFlag && !_scoConn)
            _scoFlag = false;
        if (_a2dpFlag && !_a2dpPlaying)
            _a2dpFlag = false;
        printState("[tryUnlock]");
        if (_scoFlag || _scoConn || _a2dpFlag || _a2dpPlaying) {
            _retryCt++;
            if (_retryCt > 10) {
                _retryCt = 0;
                log("tryUnlock: retry limit !");
                return;
            }
            callTask("task-tryUnlock", unlockRunnable, 1 * 1000);
        } else {
            int delay = _retryCt > 0 ? -1 : (1 * 1000 + 200);
            _retryCt = 0;
            log("tryUnlock: check delay=" + delay);
            callTask("task-Check", checkRunnable, delay);
        }
    }

    /**
     * True when the last reported state equals mode. It is false for every real mode until the
     * first report.
     */
    public boolean check(int mode) {
        return _state == mode;
    }

    /**
     * Records whether Bluetooth was switched on. It also cancels every pending task, so timers
     * from before the change cannot fire.
     */
    public void onBluetooth(boolean enable) {
        if (released)
            return;
        _bootFlag = enable;
        printState("[onBluetooth]");
        removeTask(checkRunnable);
        removeTask(probeRunnable);
        removeTask(updateRunnable);
        removeTask(unlockRunnable);
    }

    /**
     * Ignored once the reported state is 6. Key -25 with boolean "data" true posts updateRunnable,
     * which reports 6. Key -101 schedules a probe after 500 ms. Other keys are ignored.
     */
    public void onReceive(int key, Bundle data) {
        if (released)
            return;
        if (_state == 6)
            return;
        switch (key) {
            case -25:
                if (data == null)
                    return;
                printState("[GET_HA_STATUS]");
                boolean isOn = data.getBoolean("data");
                log("onReceive: [GET_HA_STATUS]=" + isOn);
                if (isOn)
                    callTask("task-Unlock", updateRunnable, 0);
                break;
            case -101:
                printState("[GET_MAYBE_BT_MODE_CHANGED]");
                callTask("task-Probe", probeRunnable, 500);
                break;
        }
    }

    public void onSpp(int spp) {
        if (released)
            return;
        log("onSpp: what=" + spp);
        log("onSpp: _bootFlag=" + _bootFlag);
        boolean ringer = audioManager.isMusicActive();
        log("onSpp: sco=" + audioManager.isBluetoothScoOn());
        log("onSpp: music=" + ringer);
        // Devices lost on disconnect are fetched again before the live SCO state is read from the
        // headset proxy.
        if (spp == 2) {
            if (a2dpDevice == null) {
                a2dpDevice = getDevice(BluetoothProfile.A2DP);
                log("onSpp: retake a2dpDevice=" + a2dpDevice);
            }
            if (headsetDevice == null) {
                headsetDevice = getDevice(BluetoothProfile.HEADSET);
                log("onSpp: retake headsetDevice=" + headsetDevice);
            }
            boolean scoConn = headsetProfile != null
                    && headsetProfile.isAudioConnected(headsetDevice);
            log("onSpp: scoConn=" + scoConn);
            // Active SCO or music means this is not a fresh start, so the boot path is skipped.
            if (scoConn || ringer) {
                _bootFlag = false;
                log("onSpp: [scoConn | music]=true, so reset _bootFlag to false");
            }
            Runnable task = probeRunnable;
            long delay = 1200;
            // On the boot path all flags are reset and the probe waits 3000 ms; otherwise the
            // flags are synced from the proxies and the probe waits 1200 ms.
            if (_bootFlag) {
                log("onSpp: boot !");
                _bootFlag = false;
                _scoFlag = false;
                _scoConn = false;
                _a2dpFlag = false;
                _a2dpPlaying = false;
                delay = 3000;
            } else {
                _scoConn = scoConn;
                _scoFlag = _scoConn;
                _a2dpPlaying = a2dpProfile != null
                        && a2dpProfile.isA2dpPlaying(a2dpDevice);
                _a2dpFlag = _a2dpPlaying;
                printState("[onSpp]");
                log("onSpp: modeOpt=" + getMode());
            }
            callTask("task-Probe", task, delay);
        } else if (spp == 0) {
            _bootFlag = false;
            updateState(Integer.MIN_VALUE);
        }
    }

    /**
     * Not gated by recycle. Only the value 2 lets notifyReady send ACTION_PROBE.
     */
    public void onVendor(int what) {
        _vendorState = what;
    }

    /**
     * Runs only once. After it, callTask refuses new work and a late proxy connection closes
     * itself.
     */
    @Override
    public void recycle() {
        if (released)
            return;
        released = true;
        if (caller != null)
            caller.recycle();
        context.unregisterReceiver(receiver);
        adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProfile);
        adapter.closeProfileProxy(BluetoothProfile.HEADSET, headsetProfile);
        listener = null;
        audioManager = null;
        receiver = null;
        caller = null;
        adapter = null;
        context = null;
        a2dpProfile = null;
        headsetProfile = null;
        a2dpDevice = null;
        headsetDevice = null;
        probeRunnable = null;
        updateRunnable = null;
        checkRunnable = null;
        unlockRunnable = null;
    }

    /**
     * Replaces any earlier listener; null stops all events.
     */
    public void setCallback(OnEventListener callback) {
        listener = callback;
    }
}
