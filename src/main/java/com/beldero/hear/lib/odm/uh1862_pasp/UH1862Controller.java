/*
 * Drives a hearing device through a bound Bluetooth service: it binds the service, receives its
 * events, caches what the device reports and sends settings back as numbered commands. Service
 * events pass through eventListener to dispatchEvent, which posts most of them to the UI thread.
 * The handlers merge fields into statusBundle and deviceInfo and report the whole statusBundle to
 * the UH1862Callback with code 101. Send methods check isAble(6), then go through transmit or
 * transmitCode, and the equalizer senders edit lists cached from the device before resending both
 * ears. bindService comes first, callbacks reach callback without a null check, handlePlayer needs
 * handleCalibrate to have run, and recycle ends the instance.
 */
package com.beldero.hear.lib.odm.uh1862_pasp;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;

import androidx.appcompat.app.AlertDialog;

import com.beldero.hear.lib.audio.Band;
import com.beldero.hear.lib.audio.IBand;
import com.beldero.hear.lib.audio.test.Executor;
import com.beldero.hear.lib.bluetooth.IService;
import com.beldero.hear.lib.bluetooth.comb.Service;
import com.beldero.hear.lib.bluetooth.uh1862.PureTone;
import com.beldero.hear.lib.cloud.Calibrate;
import com.beldero.hear.lib.convert.Converter;
import com.beldero.hear.lib.listener.OnActionListener;
import com.beldero.hear.lib.listener.OnEventListener;
import com.beldero.hear.lib.util.AuthUtil;
import com.beldero.hear.lib.util.BaseUtil;
import com.beldero.hear.lib.util.TestUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one Activity's service connection, cached device state and dialog; recycle sets a flag
 * that nothing in the class clears.
 */
public class UH1862Controller {
    /**
     * Tag for Log.d; log falls back to the simple class name when it is null.
     */
    protected String logTag;
    private final String tag;
    /**
     * Set by onLink on connect and cleared on disconnect or recycle; every command path returns
     * early, null or false while it is null.
     */
    private IService service;
    private ServiceConnection serviceConnection;
    private OnEventListener eventListener;
    /**
     * Latest device state sent to the callback. onMacInfo and onBtState replace it with a fresh
     * bundle, dropping keys such as eqLeft, eqRight and mode that sendBand, sendFineBand and
     * getMode read, until onDeviceInfo fills them again.
     */
    private Bundle statusBundle;
    private Bundle eqBundle;
    private Bundle configBundle;
    /**
     * Firmware fields from the -28 reply, kept apart from statusBundle so prodNum survives its
     * replacement and still feeds saveResult, getProdNumHex and handleCalibrate.
     */
    private Bundle deviceInfo;
    private Bundle inrBundle;
    Activity activity;
    private Dialog dialog;
    /**
     * showDialog displays a dialog only while this is true; otherwise the dialog is stored but not
     * shown.
     */
    private boolean dialogVisible;
    private UH1862Callback callback;
    private Converter converter;
    /**
     * True from onServiceConnected until an unbind or disconnect; guards unbindService and recycle
     * against a second unbind.
     */
    private boolean bound;
    private boolean sppOn;
    /**
     * Defaults from Calibrate.getDefault overlaid by loadCalibrate; set by handleCalibrate and
     * read by handlePlayer.
     */
    private Bundle calibrateArgs;
    /**
     * levelCount from the last -32 reply, passed to TestUtil.parse in saveResult; 0 until such a
     * reply arrives.
     */
    private int levelCount;
    private Calibrate calibrate;
    /**
     * Set once by recycle; event handlers, execService, loadCalibrate and the calibration callback
     * check it to ignore late work.
     */
    boolean recycled;
    /**
     * Tone player built by handlePlayer; execplay returns null while it is null.
     */
    private Executor executor;

    /**
     * Fills the default config, equalizer and INR bundles, creates the event listener and service
     * connection, and builds the default converter. Nothing is bound here; bindService must follow
     * with an Activity.
     */
    public UH1862Controller() {
        this.tag = UH1862Controller.class.getSimpleName();
        this.logTag = tag;
        this.eventListener = null;
        this.activity = null;
        this.dialogVisible = false;

        this.statusBundle = new Bundle();
        this.configBundle = new Bundle();
        this.eqBundle = new Bundle();
        this.inrBundle = new Bundle();
        this.deviceInfo = new Bundle();

        configBundle.putBoolean("lowCutLeft", false);
        configBundle.putBoolean("lowCutRight", false);
        configBundle.putBoolean("mfaLeft", false);
        configBundle.putBoolean("mfaRight", false);
        configBundle.putBoolean("inr", false);
        configBundle.putBoolean("afc", false);
        configBundle.putInt("nrVadLevel", 0);

        ArrayList<IBand> eqLeft = new ArrayList<>();
        ArrayList<IBand> eqRight = new ArrayList<>();
        IBand band;
        band = Band.create();
        // Ear 1 goes with the left list and ear 2 with the right, the same convention sendBand and
        // saveResult use.
        for (int i = 0; i < 32; i++) {
            eqLeft.add(band.setEar(1).setNumber(i).setGain(0));
            eqRight.add(band.setEar(2).setNumber(i).setGain(0));
        }

        eqBundle.putParcelableArrayList("eqLeft", eqLeft);
        eqBundle.putParcelableArrayList("eqRight", eqRight);
        eqBundle.putInt("userPreGainLeft", 0);
        eqBundle.putInt("userPreGainRight", 0);
        eqBundle.putBoolean("mode", true);

        inrBundle.putBoolean("inr", false);
        inrBundle.putInt("inrLevel", 0);
        inrBundle.putInt("inrSense", 0);
        inrBundle.putInt("inrFreq", 0);

        // Only what and bundle are passed on; the sender and the extra object are dropped.
        this.eventListener = new OnEventListener() {
            @Override
            public void onEvent(Object o, int what, Bundle bundle, Object obj) {
                dispatchEvent(what, bundle);
            }
        };

        // onLink runs before bound changes, so inside onLink bound still holds the previous state.
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                onLink(componentName, iBinder, true);
                bound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                onLink(componentName, null, false);
                bound = false;
            }
        };

        // The default converter uses a 32000 Hz sample rate; rebuildConverter replaces it for
        // another rate.
        if (converter == null) {
            log("onCreate: create converter");
            Bundle args = new Bundle();
            args.putInt("sampleRate", 32000);
            args.putIntArray("freq", AppConfig.Flavor.getFreq(1));
            converter = new Converter(args);
        }
    }

    /**
     * Stores the Activity, which later hosts UI-thread dispatch, dialogs and preferences, and
     * binds the comb Service with auto-create. The intent carries action 23, an auth flag and a
     * vendor list holding 2; once bound, serviceConnection calls onLink. A null Activity is logged
     * and ignored.
     */
    public void bindService(Activity component) {
        if (component == null) {
            log("bindService: activity= null");
            return;
        }

        this.activity = component;
        ArrayList<Integer> arrayList = new ArrayList();
        arrayList.add(2);
        component.bindService(new Intent()
                        .putExtra("action", 23)
                        .putExtra("isEnableAuth", true)
                        .putIntegerArrayListExtra("supportBtVendor", arrayList)
                        .setComponent(new ComponentName(component, Service.class)),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Skips when no Activity is set or nothing is bound. bound is cleared here because Android
     * does not call onServiceDisconnected for an explicit unbind.
     */
    public void unbindService() {
        if (this.activity == null) return;
        if (!bound) return;
        log("stopService: unbindService");
        activity.unbindService(serviceConnection);
        bound = false;
    }

    /**
     * Sends service command 19, which the log labels sppOn, when a service is connected;
     * disconnectSPP mirrors it with 20.
     */
    public void connectSPP() {
        if (service != null) {
            log("connectSPP: sppOn");
            execService(19);
        }
    }

    public void disconnectSPP() {
        if (service != null) {
            log("disconnectSPP: sppOff");
            execService(20);
        }
    }

    /**
     * On connect, takes the service from the binder, registers eventListener and sends command 19
     * unless sppOn is set.
     */
    protected void onLink(ComponentName name, IBinder binder, boolean state) {
        String className = name.getClassName();
        log("onLink: state= " + state);
        log("onLink: className=" + className);
        log("onLink: componentName=" + name);
        if (state) {
            service = ((Service.LocalBinder) binder).getService();
            service.addCallback(eventListener);
            if (!sppOn) execService(19);
        } else {
            // The service is still needed for removeCallback and command 20, so it is nulled only
            // after both.
            if (service == null) return;
            service.removeCallback(eventListener);
            execService(20);
            service = null;
        }
    }

    /**
     * Returns the service's reply bundle, or null after recycle or while no service is connected,
     * so callers must allow null.
     */
    protected Bundle execService(int what) {
        if (this.recycled) return null;
        if (this.service == null) return null;
        return this.service.exec(what);
    }

    /**
     * Event -2 goes to onNotReady on the thread that delivered it; all others are posted to the
     * Activity's UI thread, where the handlers touch dialogs and the callback.
     */
    private void dispatchEvent(int what, Bundle bundle) {
        if (recycled) return;
        if (what == -2) {
            onNotReady(bundle);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // recycle can run between posting and running, so the flag is checked again on the
                // UI thread.
                if (recycled) return;
                // The codes all differ, so each event reaches at most one handler; unlisted codes
                // are dropped.
                if (what == -30) onStart(bundle);
                if (what == -29) onBtState(bundle);
                if (what == -34) onMacInfo(bundle);
                if (what == -35) handleAction(bundle);
                if (what == -31) onModeResult(bundle);
                if (what == -33) onEqResult(bundle);
                if (what == -36) onDeviceInfo(bundle);
                if (what == -37) onInrResult(bundle);
            }
        });
    }

    /**
     * Hook for event -30; only the recycled check runs here.
     */
    protected void onStart(Bundle bundle) {
        if (recycled) return;

    }

    /**
     * Hook for event -2, run without posting to the UI thread; empty here.
     */
    protected void onNotReady(Bundle bundle) {

    }

    /**
     * Starts a new statusBundle holding the MAC and an spp flag that is true only when state
     * equals BluetoothProfile.STATE_CONNECTED, then reports it with code 101.
     */
    protected void onMacInfo(Bundle bundle) {
        if (this.recycled) return;
        statusBundle = new Bundle();
        statusBundle.putString("mac", bundle.getString("mac"));
        statusBundle.putBoolean("spp", bundle.getInt("state") == BluetoothProfile.STATE_CONNECTED);
        callback.onEvent(101, statusBundle);
    }

    /**
     * Also replaces statusBundle. Only states 3, 4 and 6 are copied as btStatus, so any other
     * state reports an empty bundle; the recycled check happens in dispatchEvent instead of here.
     */
    protected void onBtState(Bundle bundle) {
        statusBundle = new Bundle();

        int state = bundle.getInt("state");
        switch (state) {
            case 3:
                statusBundle.putInt("btStatus", 3);
                break;
            case 4:
                statusBundle.putInt("btStatus", 4);
                break;
            case 6:
                statusBundle.putInt("btStatus", 6);
                break;
        }

        callback.onEvent(101, statusBundle);
    }

    /**
     * Hook for event -37; empty here.
     */
    protected void onInrResult(Bundle bundle) {

    }

    protected void onEqResult(Bundle bundle) {
        if (this.recycled) return;
    }

    protected void onModeResult(Bundle bundle) {
        if (this.recycled) return;

    }

    /**
     * Merges a device reply into statusBundle and reports the whole bundle with code 101. Each cmd
     * group copies only keys present in the reply, so older values stay when a reply leaves them
     * out.
     */
    protected void onDeviceInfo(Bundle bundle) {
        if (recycled) return;
        if (bundle == null) return;

        if (bundle.containsKey("btVendor")) {
            // vendor is true only when btVendor equals 4; this and the how check below run even
            // for replies without cmd.
            statusBundle.putBoolean("vendor", bundle.getInt("btVendor") == 4);
        }
        if (bundle.getInt("how", -1) == 0) {
            statusBundle.putInt("state", 0);
        }

        int cmd = bundle.getInt("cmd", Integer.MIN_VALUE);
        // Integer.MIN_VALUE marks a missing cmd; such a reply updates only the fields above and is
        // not reported.
        if (cmd == Integer.MIN_VALUE) return;

        // -28 is the code getFW requests. Firmware, product number and sample rate go into both
        // bundles, so deviceInfo keeps them after statusBundle is replaced.
        if (cmd == -28) {
            if (bundle.containsKey("fwMajor")) {
                statusBundle.putInt("fwMajor", bundle.getInt("fwMajor", Integer.MIN_VALUE));
                deviceInfo.putInt("fwMajor", bundle.getInt("fwMajor", Integer.MIN_VALUE));
            }
            if (bundle.containsKey("fwMinor")) {
                statusBundle.putInt("fwMinor", bundle.getInt("fwMinor", Integer.MIN_VALUE));
                deviceInfo.putInt("fwMinor", bundle.getInt("fwMinor", Integer.MIN_VALUE));
            }
            if (bundle.containsKey("prodNum")) {
                statusBundle.putInt("prodNum", bundle.getInt("prodNum", Integer.MIN_VALUE));
                deviceInfo.putInt("prodNum", bundle.getInt("prodNum", Integer.MIN_VALUE));
            }
            if (bundle.containsKey("sampleRate")) {
                statusBundle.putInt("sampleRate", bundle.getInt("sampleRate"));
                deviceInfo.putInt("sampleRate", bundle.getInt("sampleRate", Integer.MIN_VALUE));
            }
            callback.onEvent(101, statusBundle);
        }

        // -36 is the code getINR requests; sendInr later reads inrFreq and inrSense from here.
        if (cmd == -36) {
            if (bundle.containsKey("inr")) {
                statusBundle.putBoolean("inr", bundle.getBoolean("inr"));
            }
            if (bundle.containsKey("inrFreq")) {
                statusBundle.putInt("inrFreq", bundle.getInt("inrFreq"));
            }
            if (bundle.containsKey("inrLevel")) {
                statusBundle.putInt("inrLevel", bundle.getInt("inrLevel"));
            }
            if (bundle.containsKey("inrSense")) {
                statusBundle.putInt("inrSense", bundle.getInt("inrSense"));
            }

            callback.onEvent(101, statusBundle);
        }

        // -32 is the code getStatus requests. levelCount is also kept in the field for saveResult,
        // and the mode list feeds getMode.
        if (cmd == -32) {
            if (bundle.containsKey("modeCount")) {
                statusBundle.putInt("modeCount", bundle.getInt("modeCount"));
            }
            if (bundle.containsKey("modeIndex")) {
                statusBundle.putInt("modeIndex", bundle.getInt("modeIndex"));
            }
            if (bundle.containsKey("levelCount")) {
                statusBundle.putInt("levelCount", bundle.getInt("levelCount"));
                levelCount = bundle.getInt("levelCount");
            }
            if (bundle.containsKey("levelLeft")) {
                statusBundle.putInt("levelLeft", bundle.getInt("levelLeft"));
            }
            if (bundle.containsKey("levelRight")) {
                statusBundle.putInt("levelRight", bundle.getInt("levelRight"));
            }
            if (bundle.containsKey("mode")) {
                statusBundle.putParcelableArrayList("mode", bundle.getParcelableArrayList("mode"));
            }
            if (bundle.containsKey("afc")) {
                statusBundle.putBoolean("afc", bundle.getBoolean("afc"));
            }
            if (bundle.containsKey("inr")) {
                statusBundle.putBoolean("inr", bundle.getBoolean("inr"));
            }
            callback.onEvent(101, statusBundle);
        }

        // -33 is the code getBand requests. These lists become the cache that sendBand and
        // sendFineBand edit in place and resend.
        if (cmd == -33) {
            if (bundle.containsKey("eqLeft")) {
                statusBundle.putParcelableArrayList("eqLeft", bundle.getParcelableArrayList("eqLeft"));
            }
            if (bundle.containsKey("eqRight")) {
                statusBundle.putParcelableArrayList("eqRight", bundle.getParcelableArrayList("eqRight"));
            }
            if (bundle.containsKey("userPreGainLeft")) {
                statusBundle.putInt("userPreGainLeft", bundle.getInt("userPreGainLeft"));
            }
            if (bundle.containsKey("userPreGainRight")) {
                statusBundle.putInt("userPreGainRight", bundle.getInt("userPreGainRight"));
            }
            callback.onEvent(101, statusBundle);
        }
    }

    private Converter getConverter() {
        return converter;
    }

    /**
     * Passes null through; otherwise converts with the current converter, so results follow the
     * rate set by the last rebuildConverter.
     */
    public ArrayList<IBand> CoarsetoFine(ArrayList<IBand> arrayList) {
        if (arrayList == null) return null;
        return getConverter().coarseToFine(arrayList);
    }

    public ArrayList<IBand> FinetoCoarse(ArrayList<IBand> arrayList) {
        if (arrayList == null) return null;
        return getConverter().fineToCoarse(arrayList);
    }

    /**
     * Does nothing when the rate is unchanged. The new converter is installed before the old one
     * is recycled, so the field never holds a recycled one; 32000 to 16000 builds one at 16000.
     */
    public void rebuildConverter(int sampleRate) {
        if (this.converter.getSampleRate() == sampleRate) return;
        Converter old = this.converter;
        Bundle args = new Bundle();
        args.putInt("sampleRate", sampleRate);
        args.putIntArray("freq", AppConfig.Flavor.getFreq(1));
        this.converter = new Converter(args);
        old.recycle();
    }

    /**
     * Takes 5 coarse gains for one ear (1 for left, any other value for right), expands them to
     * fine bands and resends both ears with command 48. It needs isAble(6), exactly 5 values and a
     * cached list for that ear; any unmet condition returns without sending.
     */
    public void sendBand(double[] array, int ear) {
        if (isAble(6) == false) return;
        if (this.statusBundle == null) return;
        if (array == null) return;
        if (array.length != 5) return;
        ArrayList<IBand> current = this.statusBundle.getParcelableArrayList(ear == 1 ? "eqLeft" : "eqRight");
        if (current == null) return;

        ArrayList<IBand> list = new ArrayList();
        for (int i = 0; i < array.length; i++) {
            IBand sound = Band.create();
            // Clamp the coarse gain to the supported range
            if (array[i] > 15) array[i] = 15;
            // The caller's array is changed in place: 20 becomes 15 and -20 becomes -16.
            if (array[i] < -16) array[i] = -16;
            list.add(sound.setEar(ear).setNumber(i).setGain(array[i]));
        }

        Converter converter = getConverter();
        if (converter == null) return;
        ArrayList<IBand> out = converter.coarseToFine(list);
        if (out == null) return;
        // The fine list must match the cached list's length because gains are copied index by
        // index; a mismatch sends nothing.
        if (out.size() != current.size()) return;
        for (int i = 0; i < current.size(); i++) {
            IBand sound = current.get(i);
            // Gains go into the cached band objects, so statusBundle holds the new curve and the
            // bundle below sends it with the other ear's unchanged list.
            sound.setGain(out.get(i).getGain());
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("mode", true);
        bundle.putParcelableArrayList("eqLeft", this.statusBundle.getParcelableArrayList("eqLeft"));
        bundle.putParcelableArrayList("eqRight", this.statusBundle.getParcelableArrayList("eqRight"));
        bundle.putInt("userPreGainLeft", this.statusBundle.getInt("userPreGainLeft"));
        bundle.putInt("userPreGainRight", this.statusBundle.getInt("userPreGainRight"));
        transmit(48, bundle);
    }

    /**
     * Writes 32 fine gains straight into the cached list for one ear, with no clamping or
     * conversion, then sends both ears with command 48. The cached list needs at least 32 entries,
     * and a null entry stops the loop with earlier gains already changed and nothing sent.
     */
    public void sendFineBand(double[] array, int ear) {
        if (isAble(6) == false) return;
        if (this.statusBundle == null) return;
        if (array == null) return;
        if (array.length != 32) return;
        ArrayList<IBand> current = this.statusBundle.getParcelableArrayList(ear == 1 ? "eqLeft" : "eqRight");
        if (current == null) return;

        for (int i = 0; i < array.length; i++) {
            IBand sound = current.get(i);
            if (sound == null) return;
            sound.setGain(array[i]);
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("mode", true);
        bundle.putParcelableArrayList("eqLeft", this.statusBundle.getParcelableArrayList("eqLeft"));
        bundle.putParcelableArrayList("eqRight", this.statusBundle.getParcelableArrayList("eqRight"));
        bundle.putInt("userPreGainLeft", this.statusBundle.getInt("userPreGainLeft"));
        bundle.putInt("userPreGainRight", this.statusBundle.getInt("userPreGainRight"));
        transmit(48, bundle);
    }


    /**
     * Copies six switches and nrVadLevel from the caller's bundle into a new one for command 46; a
     * missing key is sent as false or 0, and extra keys are dropped.
     */
    public void sendCurrent(Bundle bundle) {
        if (isAble(6) == false) return;
        Bundle b = new Bundle();
        b.putBoolean("afc", bundle.getBoolean("afc"));
        b.putBoolean("inr", bundle.getBoolean("inr"));
        b.putBoolean("lowCutLeft", bundle.getBoolean("lowCutLeft"));
        b.putBoolean("lowCutRight", bundle.getBoolean("lowCutRight"));
        b.putBoolean("mfaLeft", bundle.getBoolean("mfaLeft"));
        b.putBoolean("mfaRight", bundle.getBoolean("mfaRight"));
        b.putInt("nrVadLevel", bundle.getInt("nrVadLevel"));
        transmit(46, b);
    }

    /**
     * Sends both ear levels with command 41 as given, with no range check.
     */
    public void sendLevel(int levelLeft, int levelRight) {
        if (isAble(6) == false) return;
        Bundle bundle = new Bundle();
        bundle.putInt("levelLeft", levelLeft);
        bundle.putInt("levelRight", levelRight);
        transmit(41, bundle);
    }

    /**
     * Requests code -32; nothing comes back here, and onDeviceInfo handles the -32 fields when the
     * device reports them.
     */
    public void getStatus() {
        if (!isAble(6)) return;
        if (this.service == null) return;
        transmitCode(-32);
    }

    /**
     * Requests -33, the equalizer group in onDeviceInfo.
     */
    public void getBand() {
        if (!isAble(6)) return;
        if (this.service == null) return;
        transmitCode(-33);
    }

    /**
     * Requests -36, the INR group in onDeviceInfo.
     */
    public void getINR() {
        if (!isAble(6)) return;
        if (this.service == null) return;
        transmitCode(-36);
    }

    /**
     * Requests -28, the firmware group in onDeviceInfo.
     */
    public void getFW() {
        if (!isAble(6)) return;
        if (this.service == null) return;
        transmitCode(-28);
    }

    /**
     * Sends the same service command as the dialogs' retry buttons; the log line is written even
     * with no service.
     */
    public void reCheckAuth() {
        if (service != null) {
            execService(-2147483645);
        }
        log("reCheckAuth");
    }

    /**
     * Both transmit helpers return false with no service, otherwise the service's result; the
     * public senders ignore it.
     */
    protected boolean transmitCode(int code) {
        if (this.service == null) return false;
        return this.service.transmit(code);
    }

    protected boolean transmit(int code, Bundle args) {
        if (this.service == null) return false;
        return this.service.transmit(code, args);
    }

    /**
     * Rejects negative indexes; there is no upper-bound check here, unlike getMode.
     */
    public void sendMode(int index) {
        if (isAble(6) == false) return;
        if (index < 0) return;
        Bundle bundle = new Bundle();
        bundle.putInt("data", index);
        transmit(40, bundle);
    }

    /**
     * Reads the mode list cached from the last -32 reply. It returns null for a negative or
     * out-of-range index (index 3 on a list of 3) or when no list is cached.
     */
    public Bundle getMode(int index) {
        if (index < 0) return null;
        if (statusBundle == null) return null;
        ArrayList<Bundle> list = statusBundle.getParcelableArrayList("mode");
        if (list == null) return null;
        if (index >= list.size()) return null;
        return list.get(index);
    }

    /**
     * Sends command 50 with the new switch and level, plus inrFreq and inrSense from the last -36
     * reply, or 0 if none arrived. The cached inr flag is updated only when the key already
     * exists.
     */
    public void sendInr(boolean set, int level) {
        if (isAble(6) == false) return;
        if (statusBundle == null) return;

        Bundle bundle = new Bundle();
        bundle.putBoolean("inr", set);
        bundle.putInt("inrLevel", level);
        String[] keys = new String[]{"inrFreq", "inrSense"};
        for (final String key : keys) {
            bundle.putInt(key, statusBundle.getInt(key));
        }
        if (statusBundle.containsKey("inr")) {
            statusBundle.putBoolean("inr", set);
        }

        transmit(50, bundle);
    }

    /**
     * Turns hearing-test results into device settings. Bundles with ear 2 count as right and all
     * others as left, and unequal counts abort. The paired sides are averaged and sent as two
     * frequency sets, then each side is parsed separately into level, pre-gain and fine equalizer
     * and sent with commands 48 and 41.
     */
    public void saveResult(ArrayList<Bundle> list) {
        if (isAble(6) == false) return;
        if (list == null || list.isEmpty()) return;

        ArrayList<Bundle> left = new ArrayList<>();
        ArrayList<Bundle> right = new ArrayList<>();
        for (final Bundle bundle : list) {
            if (bundle == null) continue;
            if (bundle.getInt("ear") == 2) {
                right.add(bundle);
            } else left.add(bundle);
        }
        // Pairing is by index, so both sides must list frequencies in the same order; only the
        // left side's freq is kept.
        if (left.size() != right.size()) return;
        // Average the left and right gain for each frequency
        ArrayList<Bundle> data = new ArrayList<>();
        for (int i = 0; i < left.size(); i++) {
            Bundle l = left.get(i);
            int freq = l.getInt("freq");
            Bundle r = right.get(i);
            double gain;
            // Left 20 and right 30 at one frequency give 25.
            gain = (l.getDouble("gain") + r.getDouble("gain")) / 2;
            Bundle db = new Bundle();
            db.putInt("freq", freq);
            db.putDouble("gain", gain);
            data.add(db);
        }

        int prodNum, levelCount;
        int[] freq, base = {3, 4};
        // Frequency sets 3 and 4 come from the app config; a frequency missing from the translated
        // data is sent with gain 0.0.
        for (int which : base) {
            ArrayList<IBand> array = new ArrayList<>();
            freq = AppConfig.Flavor.getFreq(which);
            SparseArray<Double> gainArray = TestUtil.translate(data, freq);
            for (int i : freq) {
                array.add(Band.create().setFreq(i).setGain(gainArray.get(i, 0.0d)));
            }
            Bundle b = new Bundle();
            b.putParcelableArrayList("data", array);
            // Set 3 goes out as command 2 and set 4 as command 3.
            if (which == 3)
                transmit(2, b);
            if (which == 4)
                transmit(3, b);
        }

        ArrayList<IBand> leftEqFine;
        ArrayList<IBand> rightEqFine;
        int leftLevel, rightLevel;
        int leftPreGain, rightPreGain;

        // prodNum and levelCount stay 0 until the -28 and -32 replies have arrived.
        prodNum = this.deviceInfo.getInt("prodNum", 0);
        levelCount = this.levelCount;
        freq = AppConfig.Flavor.getFreq(1);
        Converter converter = getConverter();
        {

            Bundle bundle;
            bundle = new Bundle();
            bundle.putIntArray("freq", freq);
            bundle.putInt("prodNum", prodNum);
            bundle.putInt("ver", 2);
            bundle.putInt("levelCount", levelCount);
            bundle.putIntArray("makeUp", new int[]{4000, 6000, 8000});
            bundle.putParcelableArrayList("data", left);

            // One argument bundle serves both ears; only data is swapped before the second parse.
            Bundle result = TestUtil.parse(bundle, converter);
            leftLevel = result.getInt("level");
            // The cast truncates toward zero: a pre-gain of -3.7 becomes -3 and 4.9 becomes 4.
            leftPreGain = (int) result.getDouble("preGain");
            leftEqFine = result.getParcelableArrayList("fine");
            bundle.putParcelableArrayList("data", right);

            result = TestUtil.parse(bundle, converter);
            rightLevel = result.getInt("level");
            rightPreGain = (int) result.getDouble("preGain");
            rightEqFine = result.getParcelableArrayList("fine");
        }

        {
            Bundle bundle;
            bundle = new Bundle();
            bundle.putBoolean("mode", true);
            bundle.putInt("userPreGainLeft", leftPreGain);
            bundle.putParcelableArrayList("eqLeft", leftEqFine);
            bundle.putInt("userPreGainRight", rightPreGain);
            bundle.putParcelableArrayList("eqRight", rightEqFine);
            // The equalizer is sent before the levels, as two separate transmissions.
            transmit(48, bundle);

            bundle = new Bundle();
            bundle.putInt("levelLeft", leftLevel);
            bundle.putInt("levelRight", rightLevel);
            transmit(41, bundle);
        }
    }

    /**
     * Passes any command code and bundle straight to the service once isAble(6) holds;
     * handlePlayer's listener forwards tone commands through it.
     */
    public void sendUnknown(int action, Bundle bundle) {
        if (!isAble(6)) return;
        transmit(action, bundle);
    }

    /**
     * False while no service is connected; otherwise the service decides.
     */
    public boolean isAble(final int method) {
        if (this.service == null) return false;
        return this.service.isAble(method);
    }

    /**
     * Runs a command on the player built by handlePlayer, or returns null before one exists or
     * after recycle.
     */
    public Bundle execplay(int what, Bundle args) {
        Executor executor = this.executor;
        return executor == null ? null : executor.exec(what, args);
    }

    public void execplay(int what) {
        execplay(what, null);
    }

    /**
     * Events -35 go straight to the authorization dialog logic.
     */
    protected void handleAction(Bundle bundle) {
        if (this.recycled) return;
        showAuthDialog(bundle);
    }

    /**
     * Picks a dialog by action code, writes a matching text into statusBundle under auth and
     * reports it with code 101. A missing action, -22 or any unlisted code shows nothing. The
     * local dialog shadows the field and is handed to showDialog at the end.
     */
    protected void showAuthDialog(Bundle bundle) {
        if (bundle == null) return;
        int action = bundle.getInt("action", Integer.MIN_VALUE);
        if (action == Integer.MIN_VALUE) return;
        if (action == -22) return;

        AlertDialog dialog = null;

        if (action == -24) {
            DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dp, int which) {
                    dismissDialog();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        execService(-2147483645);
                    }
                }
            };

            // Both buttons share one listener; only the positive retry button resends the check.
            AlertDialog d = new AlertDialog.Builder(activity).setTitle(R.string.authorize)
                    .setMessage(R.string.prompt_auth_not_net)
                    .setNegativeButton(android.R.string.cancel, ocl)
                    .setPositiveButton(R.string.retry, ocl).create();
            dialog = d;

            statusBundle.putString("auth", "Authorize need network");
            callback.onEvent(101, statusBundle);
        }

        if (action == -27) {
            // The HTTP code appears in the message and is appended to the auth text with no
            // separator, so 500 gives "Authorize server connect fail500".
            int responseCode = bundle.getInt("httpCode");
            DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dp, int which) {
                    dismissDialog();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        execService(-2147483645);
                    }
                }
            };

            AlertDialog d = new AlertDialog.Builder(activity).setTitle(R.string.authorize)
                    .setMessage(activity.getString(R.string.prompt_auth_server_connect_fail, responseCode + ""))
                    .setNegativeButton(android.R.string.cancel, ocl)
                    .setPositiveButton(R.string.retry, ocl).create();
            dialog = d;

            statusBundle.putString("auth", "Authorize server connect fail" + responseCode);
            callback.onEvent(101, statusBundle);
        }

        if (action == -26) {

            DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dp, int which) {
                    dismissDialog();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        execService(-2147483645);
                    }
                }
            };

            AlertDialog d = new AlertDialog.Builder(activity).setTitle(R.string.authorize)
                    .setMessage(R.string.prompt_auth_server_content_error)
                    .setNegativeButton(android.R.string.cancel, ocl)
                    .setPositiveButton(R.string.retry, ocl).create();
            dialog = d;

            statusBundle.putString("auth", "Authorize server content error");
            callback.onEvent(101, statusBundle);
        }

        if (action == -25) {
            DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dp, int which) {
                    dismissDialog();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        execService(-2147483645);
                    }
                }
            };

            AlertDialog d = new AlertDialog.Builder(activity).setTitle(R.string.authorize)
                    .setMessage(R.string.prompt_auth_device_not_match)
                    .setNegativeButton(android.R.string.cancel, ocl)
                    .setPositiveButton(R.string.retry, ocl).create();
            dialog = d;

            statusBundle.putString("auth", "Device not match");
            callback.onEvent(101, statusBundle);
        }

        // An authCode of 0 means success; a missing code reads as Integer.MIN_VALUE and takes the
        // failure path.
        if (action == -2147483446) {
            int result = bundle.getInt("authCode", Integer.MIN_VALUE);

            boolean success = result == 0;
            String message;
            if (success) {
                boolean previous = bundle.getBoolean("previousHasAuth");
                if (previous) {
                    // Stay silent when the authorized functions did not change
                    int current = bundle.getInt("authFunc");
                    int p = bundle.getInt("previousAuthFunc");
                    if (AuthUtil.match(p, current, false)) return;
                }
                // A repeat authorization whose functions changed gets the update text, a first one
                // the success text.
                message = activity.getString(previous ? R.string.prompt_auth_server_update_success
                        : R.string.prompt_auth_success);
            } else {
                message = activity.getString(R.string.prompt_auth_server_fail, result + "")
                        + "\r\n" + activity.getString(R.string.prompt_auth_server_not_find_data);
            }
            DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dp, int which) {
                    dismissDialog();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        execService(-2147483645);
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.authorize)
                    .setMessage(message);
            // On success the only button is OK, set as the negative button, so closing it never
            // resends the check; failures offer cancel and retry.
            if (success) builder.setNegativeButton(android.R.string.ok, ocl);
            else {
                builder.setNegativeButton(android.R.string.cancel, ocl)
                        .setPositiveButton(R.string.retry, ocl);
            }
            AlertDialog d = builder.create();
            dialog = d;

            // Here auth holds the localized message itself, unlike the fixed English texts of the
            // other branches.
            statusBundle.putString("auth", message);
            callback.onEvent(101, statusBundle);
        }

        // -23 with authCode 0 shows nothing; any other code shows an OK-only dialog. This branch
        // alone checks activity for null.
        if (action == -23) {
            int result = bundle.getInt("authCode", Integer.MIN_VALUE);
            if (result == 0) return;
            if (activity == null) return;
            DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dp, int which) {
                    dismissDialog();
                }
            };

            AlertDialog d = new AlertDialog.Builder(activity).setTitle(R.string.authorize)
                    .setMessage(R.string.prompt_auth_invalid)
                    .setNegativeButton(android.R.string.ok, ocl).create();
            dialog = d;

            statusBundle.putString("auth", "Invalid authorize");
            callback.onEvent(101, statusBundle);
        }

        // Each authorization dialog ignores back presses and outside touches, so a button is the
        // only way to close it.
        if (dialog == null) return;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        showDialog(dialog);
    }

    /**
     * Every dialog button calls this, so the field is cleared once the user answers.
     */
    private void dismissDialog() {
        if (this.dialog == null) return;
        this.dialog.dismiss();
        this.dialog = null;
    }

    /**
     * Any earlier dialog is dismissed first, so at most one is held; the new one is stored even
     * when it is not shown.
     */
    private void showDialog(Dialog d) {
        dismissDialog();
        this.dialog = d;
        if (this.dialog != null && dialogVisible) {
            this.dialog.show();
        }
    }

    /**
     * A null callback is ignored and the previous one stays.
     */
    public void setCallback(UH1862Callback callback) {
        if (callback == null) return;
        this.callback = callback;
    }

    protected void log(final String str) {
        if (str == null) return;
        if (this.logTag == null) {
            this.logTag = UH1862Controller.class.getSimpleName();
        }
        Log.d(this.logTag, str);
    }

    /**
     * Idempotent teardown: detaches the listener, unbinds if still bound, drops references and
     * recycles calibrate and executor. Afterwards converter and deviceInfo are null, so
     * CoarsetoFine, FinetoCoarse and rebuildConverter must not be called.
     */
    public void recycle() {
        if (this.recycled) return;
        this.recycled = true;
        log("recycle");

        if (this.service != null) {
            this.service.removeCallback(this.eventListener);
        }

        if (this.serviceConnection != null) {
            if (this.activity != null && bound) {
                this.activity.unbindService(this.serviceConnection);
            }
        }

        this.service = null;
        this.serviceConnection = null;
        this.eventListener = null;
        this.statusBundle = null;
        this.callback = null;
        this.dialog = null;
        this.activity = null;
        this.converter = null;
        this.deviceInfo = null;
        if (calibrate != null) calibrate.recycle();
        calibrate = null;
        calibrateArgs = null;
        if (executor != null) executor.recycle();
        executor = null;
    }

    /**
     * Formats prodNum as at least four uppercase hex digits: 4660 gives 1234, 255 gives 00FF, and
     * an unknown number gives 0000.
     */
    private String getProdNumHex() {
        Bundle info = this.deviceInfo;
        if (info == null) return "";
        return String.format("%04X", info.getInt("prodNum", 0));
    }

    /**
     * Reads the calibration JSON that handleCalibrate's download callback caches in the settings
     * preferences; activity must be set.
     */
    private JSONObject getCalibration() {
        SharedPreferences sharedPreferences = BaseUtil.getPrefer(activity.getApplicationContext(), "settings");
        return BaseUtil.newJsonObject(sharedPreferences.getString("calibration", null));
    }

    /**
     * Builds calibrateArgs from the defaults for the current product number and overlays the
     * cached calibration. It then asks Calibrate (exec 4, mode 2) for a newer one, passing the
     * cached ts, or 0 when nothing is cached.
     */
    public void handleCalibrate() {
        int int1 = deviceInfo == null ? 0 : deviceInfo.getInt("prodNum", 0);
        calibrateArgs = Calibrate.getDefault(int1);
        JSONObject json = getCalibration();
        loadCalibrate(1, json);
        {
            Bundle args = new Bundle();
            args.putInt("mode", 2);
            args.putString("prodNum", getProdNumHex());
            args.putLong("timestamp", json == null ? 0 : json.optLong("ts", 0));
            calibrate = new Calibrate();
            calibrate.setCallback(new OnActionListener() {
                @Override
                public void onAction(Bundle bundle) {
                    if (recycled) return;
                    if (bundle == null) return;
                    String result = bundle.getString("content");
                    JSONObject json = BaseUtil.newJsonObject(result);
                    if (json == null) return;
                    // A reply without error reads as Integer.MIN_VALUE and is ignored like any
                    // nonzero error.
                    int error = json.optInt("error", Integer.MIN_VALUE);
                    if (error != 0) return;
                    loadCalibrate(2, json);
                    // Cache the downloaded calibration for the next start
                    Context context = activity.getApplicationContext();
                    SharedPreferences sharedPreferences = BaseUtil.getPrefer(context, "settings");
                    sharedPreferences.edit().putString("calibration", result).apply();
                }
            });

            calibrate.exec(4, args);
        }
    }

    /**
     * Needs calibrateArgs from handleCalibrate. Replaces any earlier player, recycling it first,
     * with a PureTone built from calibrateArgs' adjustHearTestArgs and the isMultiple flag.
     */
    public void handlePlayer(boolean enablePlayer) {
        Bundle b = calibrateArgs;
        SparseArray<Bundle> array = b.getSparseParcelableArray("adjustHearTestArgs");
        Bundle args = new Bundle();
        args.putSparseParcelableArray("adjustHearTestArgs", array);
        args.putBoolean("isMultiple", enablePlayer);
        if (executor != null) executor.recycle();
        executor = new PureTone(activity, args);
        executor.setCallback(new OnEventListener() {
            @Override
            public void onEvent(Object o, int what, Bundle bundle, Object obj) {
                int action = Integer.MIN_VALUE;
                switch (what) {
                    // EVENT_TRANSMIT events with a "cmd" value are forwarded to the device
                    // unchanged through sendUnknown. All other events are ignored.
                    case PureTone.EVENT_TRANSMIT:
                        action = bundle.getInt("cmd", Integer.MIN_VALUE);
                        if (action == Integer.MIN_VALUE) break;
                        sendUnknown(action, bundle);
                        break;
                }
            }
        });
    }

    /**
     * Applies the first data item whose ProductNum equals the hex product number, ignoring case
     * (1A2B matches 1a2b), through Calibrate.map into calibrateArgs; later matches are skipped and
     * position is only logged. Null json, a missing data array or no match leave calibrateArgs
     * unchanged.
     */
    private void loadCalibrate(int position, final JSONObject json) {
        if (this.recycled) return;
        log("loadCalibrate: what=" + position + ", json=" + json);
        if (json == null) return;
        JSONArray array = json.optJSONArray("data");
        if (array == null) return;
        String prodNum = getProdNumHex();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) continue;
            String itemProdNum = item.optString("ProductNum", null);
            if (!prodNum.equalsIgnoreCase(itemProdNum)) continue;
            Calibrate.map(item, this.calibrateArgs);
            break;
        }
    }

}
