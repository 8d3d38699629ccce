/*
 * Keeps one RFCOMM (SPP) link to a headset alive and turns its traffic into app events. A
 * broadcast receiver and the HEADSET/A2DP profile proxies track adapter and A2DP state; when A2DP
 * connects, onConnect sets device and running and signals the single worker thread. The worker
 * tries candidate service UUIDs, then probes vendor transports to identify the headset, then
 * blocks in listen() handing every read to the chosen ITransport. Transport, polling, detector and
 * headset-battery events all meet in dispatchEvent, which stores the last bundle per cmd,
 * normalises battery levels and calls the app callback; auth-relevant events also pass through
 * dispatchAuthAction, which drives license and Auth requests and the authFunc mask. exec(4) must
 * start everything (it runs exec(3) first), and recycle() ends it for good.
 */
package com.beldero.hear.lib.bluetooth.comb;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Toast;

import com.beldero.hear.lib.auth.Auth;
import com.beldero.hear.lib.auth.Cache;
import com.beldero.hear.lib.bluetooth.Block;
import com.beldero.hear.lib.bluetooth.Detector;
import com.beldero.hear.lib.bluetooth.IController;
import com.beldero.hear.lib.bluetooth.ITransport;
import com.beldero.hear.lib.bluetooth.Wake;
import com.beldero.hear.lib.bluetooth.airoha152x.Factory;
import com.beldero.hear.lib.bluetooth.airoha152x.Packet;
import com.beldero.hear.lib.bluetooth.csr.Transport;
import com.beldero.hear.lib.listener.OnActionListener;
import com.beldero.hear.lib.listener.OnEventListener;
import com.beldero.hear.lib.listener.OnMessageListener;
import com.beldero.hear.lib.plan.IRecycle;
import com.beldero.hear.lib.thread.Caller;
import com.beldero.hear.lib.thread.Polling;
import com.beldero.hear.lib.util.AuthUtil;
import com.beldero.hear.lib.util.BaseUtil;
import com.beldero.hear.lib.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

/** 范类-控制器 */

public class Controller implements IController, IRecycle
{
    /** GAIA RFCOMM UUID */
    private static final UUID GAIA_UUID
        = UUID.fromString("00001107-D102-11E1-9B23-00025B00A5A5");
    /** Common RFCOMM UUID */
    private static final UUID COMMON_UUID
        = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** Airoha-152x RFCOMM UUID */
    private static final UUID AIROHA152_UUID
        = UUID.fromString("00000000-0000-0000-0099-aabbccddeeff");
    /** Airoha-153x RFCOMM UUID */
    private static final UUID AIROHA153_UUID
        = UUID.fromString("00554841-6972-6F68-6153-505031353339");
    /** Lock */
    private final Object lock = new Object();

    // 未初始化数据

    /** Current Context */
    private Context context;
    /** Android Bluetooth-Adapter */
    private BluetoothAdapter adapter;
    /** A2DP support */
    private BluetoothA2dp a2dp;
    /** Headset support */
    private BluetoothHeadset headset;
    /** Callback */
    private OnEventListener callback;
    /** Thread-Worker */
    private Thread worker;
    /** Current Socket */
    private BluetoothSocket socket;
    /** Transport */
    private ITransport transport;
    /** Input-Stream */
    private InputStream inStream;
    /** Output-Stream */
    private OutputStream outStream;
    /** Last vendor bundles, indexed by CMD */
    private SparseArray<Bundle> bundles;
    /** Auth tool */
    private Auth auth;
    /** Current Device */
    private BluetoothDevice device;
    /** Last Authorize Bundle */
    Bundle authBundle;
    /** Config Bundle */
    private Bundle config;
    /** Current UUID */
    private UUID serviceUuid;
    /** Current MAC */
    private String mac;
    /** Toast */
    private Toast toast;
    /** Listener - Transport */
    private OnEventListener transportListener;
    /** Receiver */
    private BroadcastReceiver receiver;
    /** Vendor list supported by the driver */
    private ArrayList<Integer> vendors;
    /** Cache tool, for Auth */
    private Cache cache;
    /** Caller */
    private Caller caller;
    /** Polling */
    private Polling polling;
    /** Detector */
    private Detector detector;
    /** Flag - Waiting */
    private boolean waiting;
    /** Flag - Signalled before the worker waited */
    private boolean signalled;
    /** Flag - Auth Done */
    private boolean authDone;
    /** Wake Flag */
    private boolean wakeFlag;

    // BEGIN-初始化数据

    /** Flag - Recycle */
    private boolean released = false;
    /** Flag - Running */
    private boolean running = false;
    /** Flag - License Requested */
    private boolean licenseRequested = false;
    /** Connection state, 1(on), 2(off) */
    private int connState = 2;
    /** Bluetooth vendor, Integer.MIN_VALUE(unknown) */
    private int btState = Integer.MIN_VALUE;
    /** Connection mode, 1 or 2(delayed SPP connection) */
    private int connMode = 1;
    /** Authorize function/ability flag */
    int authFunc = 0;
    // 认证模式, 框架(0), App(1)
    /** Authorize mode, the code of framework(0) or App(1) */
    int authMode = 1;
    /** Authorize type */
    private int authType = 0;

    // END-初始化数据

    // 构造函数
    public Controller(Context context)
    {
        // Only builds helpers and wires their callbacks back into this controller; no thread,
        // receiver or profile proxy exists until exec(4) is called.
        println("Construct: BEGIN");
        // Holds the last vendor bundle seen for each cmd; exec(28) reads it, and onBtChanged
        // empties it on every Bluetooth on/off so data from a previous link is not returned.
        this.bundles = new SparseArray<>();
        // Only the application context is kept; it serves receiver registration, profile proxies,
        // transport factories, toasts and the package name put into auth bundles.
        this.context = context.getApplicationContext();
        // getDefaultAdapter returns null on hardware without Bluetooth; isAble and exec(19) check
        // for that before using the adapter.
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        // 下级抛上来的、所有事件的分发点
        this.transportListener = new OnEventListener()
        {
            @Override
            public void onEvent(Object sender, int event, Bundle data, Object extra) {
                // Every event a transport raises goes through dispatchEvent, where only event -36
                // is handled as vendor data and any other code is passed straight to the app.
                dispatchEvent(event, data);
            }
        };
        // 验证回调
        this.auth = new Auth();
        // Results of Auth requests started by requestAuth come back here; onAuthCallback ignores
        // any result whose action is not -7.
        this.auth.setCallback(new OnActionListener()
        {
            @Override
            public void onAction(Bundle data) {
                onAuthCallback(data);
            }
        });
        // 缓存工具
        this.cache = new Cache(this.context);
        // 多线程操作
        this.caller = new Caller();
        // Caller delivers delayed messages here; what == 1 is the postponed profile connect queued
        // by onProfileConnected in connMode 2.
        this.caller.setCallback(new OnMessageListener()
        {
            @Override
            public void onMessage(Message m) {
                onMessage2(m);
            }
        });
        // 轮询
        this.polling = new Polling();
        this.polling.setCallback(new OnEventListener()
        {
            @Override
            public void onEvent(Object sender, int event, Bundle data, Object extra)
            {
                // Poll results arriving after recycle, empty ones and ones without an int "cmd"
                // are dropped; the rest reach the app as event -2.
                if (released) {
                    return;
                }
                if (data == null || data.isEmpty()) {
                    return;
                }
                if (data.getInt("cmd", Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                    return;
                }
                // 通知轮询结果
                notifyListener(-2, data);
            }
        });
        // 默认支持VENDOR类型, 1(CSR), 2(MCHP), 3(Airoha-152x), 4(Airoha-153x)
        this.vendors = new ArrayList<>();
        // Default vendor ids; buildUuids uses this list to choose service UUIDs and sortVendors to
        // order probes, and it also serves as the fallback when config has no "supportBtVendor"
        // entry.
        this.vendors.add(1);
        this.vendors.add(2);
        this.vendors.add(3);
        this.vendors.add(4);
        // 设置
        this.config = new Bundle();
        // 启用或禁用验证
        this.config.putBoolean("isEnableAuth", true);
        // 启用或禁用通过BT-SPP自动连接
        this.config.putBoolean("isEnableAutoLinkBtSpp", true);
        // 启用或禁用在无供应商时以唤醒方式连接
        this.config.putBoolean("isEnableBtVendorWakeWithAuth", false);
        // 支持的BT-Vendor类型
        this.config.putIntegerArrayList("supportBtVendor", this.vendors);
        // 检测工具
        this.detector = new Detector(this.context);
        // 转发型回调
        this.detector.setCallback(new OnEventListener()
        {
            @Override
            public void onEvent(Object sender, int event, Bundle data, Object extra)
            {
                // 转发系统检测的事件
                if (event == 2) {
                    // Detector event 2 is relayed to the app unchanged as event -29.
                    notifyListener(-29, data);
                }
                // 应答探测
                if (event == 1) {
                    // Detector event 1 is answered by transmitting -25 with the detector's bundle;
                    // when SPP is down transmit returns false and the result is only logged.
                    println("transmit probe-CMD=" + transmit(-25, data));
                }
            }
        });
        println("Construct: END");
    }

    /** 执行命令 */
    @Override
    public Bundle exec(int cmd)
    {
        // Same as exec(cmd, null); commands that read args, such as 28, expect a bundle.
        return exec(cmd, null);
    }

    /** 执行命令 */
    @Override
    public Bundle exec(int cmd, Bundle args)
    {
        // After recycle every command is a no-op returning null.
        if (released) {
            return null;
        }
        // Teardown order matters: disconnect closes the socket so a worker blocked in read()
        // throws out of listen, then clearing worker and signalling lets the loop condition fail,
        // then the join waits for the thread to finish.
        if (cmd == 3) {
            // 关闭所有
            disconnect();
            Thread t = worker;
            // Clearing the field before the signal is what stops workLoop: its loop test compares
            // worker with the running thread, so the old thread exits instead of waiting again.
            worker = null;
            notifySignal();
            this.joinThread(t);
            // 注销广播接收器
            if (context != null && receiver != null) {
                // Unregistering here lets a following exec(4) register a new receiver without two
                // receivers handling the same broadcasts.
                context.unregisterReceiver(receiver);
            }
            receiver = null;
            // 关闭服务
            if (adapter != null) {
                // Profile ids 2 and 1 are the A2DP and HEADSET constants of BluetoothProfile; the
                // proxies are then dropped and arrive again through onServiceConnected after a
                // restart.
                adapter.closeProfileProxy(2, a2dp);
                adapter.closeProfileProxy(1, headset);
            }
            a2dp = null;
            headset = null;
        }
        else if (cmd == 4)
        {
            // 开启所有
            exec(3);
            if (args != null) {
                // Caller-supplied keys overwrite the defaults set in the constructor, such as
                // isEnableAuth, isEnableAutoLinkBtSpp, isEnableBtVendorWakeWithAuth and
                // supportBtVendor.
                config.putAll(args);
                println("exec: start args=" + args);
            }
            // 启用了认证时先无能力, 否则拥有全部能力
            authFunc = getConfig("isEnableAuth", false) ? 0 : 65535;
            // 独立工作线程
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    println("work: BEGIN");
                    workLoop();
                    println("work: END");
                }
            }, "AsyncWork");
            // The new worker goes straight into awaitSignal and stays blocked until onConnect,
            // exec(3) or recycle signals it.
            worker.start();
            // 创建服务监听器
            BluetoothProfile.ServiceListener listener = new BluetoothProfile.ServiceListener()
            {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy)
                {
                    println("onServiceConnected: profile=" + profile);
                    // A proxy that arrives after recycle is closed at once; the default adapter is
                    // fetched again because the adapter field has been nulled by then.
                    if (released) {
                        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
                        return;
                    }
                    // Get the controllers for the connected profile proxies
                    if (BluetoothProfile.HEADSET == profile) {
                        headset = (BluetoothHeadset) proxy;
                    }
                    if (BluetoothProfile.A2DP == profile) {
                        a2dp = (BluetoothA2dp) proxy;
                    }
                    // Passing delay=true means that in connMode 2 the SPP connect is postponed by
                    // 4000 ms instead of running now.
                    onProfileConnected(profile, true);
                }

                @Override
                public void onServiceDisconnected(int profile)
                {
                    println("onServiceDisconnected: profile=" + profile);
                    if (BluetoothProfile.A2DP == profile) {
                        a2dp = null;
                    }
                    if (BluetoothProfile.HEADSET == profile) {
                        headset = null;
                    }
                    // Losing the profile service is fed in as a STATE_DISCONNECTED intent with a
                    // null device, so losing A2DP runs the same teardown as a real A2DP
                    // disconnect.
                    onProfileIntent(profile, new Intent()
                        .putExtra(BluetoothProfile.EXTRA_STATE
                            , BluetoothProfile.STATE_DISCONNECTED)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, (Parcelable)null));
                }
            };
            // 获取服务
            int[] profiles = new int[] {
                BluetoothProfile.HEADSET,
                BluetoothProfile.A2DP,
            };
            // getProfileProxy answers asynchronously through the listener above; the logged
            // boolean only says whether the request was accepted.
            for (int profile : profiles) {
                println("Controller: getProfileProxy, profile=" + profile
                    + ", how=" + this.adapter.getProfileProxy(this.context, listener, profile));
            }
            // 构造意图过滤器
            IntentFilter filter = new IntentFilter();
            // Vendor-specific headset events are broadcast with a company-id category, and an
            // intent only matches a filter listing each of its categories, so without this the
            // battery events would not be received.
            filter.addCategory("android.bluetooth.headset.intent.category.companyid.85");
            // 设备厂商指定、蓝牙适配器状态改变、A2DP连接状态改变
            filter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            // BroadcastReceiver
            receiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context ctx, Intent intent)
                {
                    // The receiver stays registered until exec(3) or recycle; broadcasts that
                    // arrive after release are dropped here.
                    if (released) {
                        return;
                    }
                    final String action = intent.getAction();
                    if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                        println("onReceive: Adapter state changed");
                        // TURNING_OFF clears the device and disconnects; OFF reports Bluetooth off
                        // to auth, detector and app.
                        onAdapterIntent(intent);
                    }
                    if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                        println("onReceive: A2dp connection state changed");
                        onProfileIntent(BluetoothProfile.A2DP, intent);
                    }
                    if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                        println("onReceive: Headset connection state changed");
                        onProfileIntent(BluetoothProfile.HEADSET, intent);
                    }
                    if (BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT.equals(action)) {
                        println("onReceive: Vendor specific headset event");
                        onVendorEvent(intent);
                    }
                }
            };
            // 注册广播接收器
            Intent sticky = context.registerReceiver(receiver, filter);
            if (sticky != null) {
                println("Controller: first sticky=" + sticky.getAction());
            }
        }
        else if (cmd == 23)
        {
            return null;
        }
        else if (cmd == 24)
        {
            // 获取配置
            return new Bundle(config);
        }
        else if (cmd == 19)
        {
            // 如果没有准备好, 直接返回
            if (adapter == null || !adapter.isEnabled()) {
                // Manual reconnect needs the adapter enabled and SPP not already available;
                // otherwise it returns null without acting.
                return null;
            }
            // 如果已连接, 直接返回
            if (isAble(2)) {
                return null;
            }
            BluetoothDevice d = device;
            // 无设备时, 从已连接的A2DP设备中获取
            boolean next = d == null && a2dp != null && connMode == 1;
            if (next)
            {
                // Get the controllers for the connected profile proxies
                for (BluetoothDevice connected : a2dp.getConnectedDevices())
                {
                    // Each pass overwrites d, so with several connected A2DP devices the last one
                    // listed is used.
                    d = connected;
                }
                println("exec: retry get Device=" + d);
            }
            // 连接设备
            onDeviceFound(d);
        }
        else if (cmd == 20)
        {
            // Disconnect goes through stopTransport(2), which also clears running so the worker
            // leaves listen and waits for the next signal.
            disconnect();
        }
        else if (cmd == 25) {
            Bundle b = new Bundle();
            // mac is set only while SPP is in state 2 (see onSppChanged), so this returns null
            // while disconnected or connecting.
            b.putString("data", mac);
            return b;
        }
        else if (cmd == 26)
        {
            Bundle b = new Bundle();
            // Same check transmit uses: running, both streams, socket and an identified vendor.
            b.putBoolean("data", isAble(2));
            return b;
        }
        else if (cmd == 27)
        {
            Bundle b = new Bundle();
            // The identified vendor id, or Integer.MIN_VALUE while none is identified.
            b.putInt("data", btState);
            return b;
        }
        else if (cmd == 28)
        {
            // 获取bundles、CMD索引内的Bundle
            return bundles == null ? null : bundles.get(args.getInt("data", Integer.MIN_VALUE));
        }
        else if (cmd == -2147483645)
        {
            // 如果没开启验证、直接返回
            if (!getConfig("isEnableAuth", true)) {
                // Start of authorization; listen() also calls this right after SPP connects. With
                // auth disabled nothing happens.
                return null;
            }
            // 如果是框架模式
            if (authMode == 0)
            {
                // 如果连接状态、不存在
                if (!isAble(2)) {
                    return null;
                }
                // 框架模式直接读取License
                if (btState == 1 || btState == 2)
                {
                    // Framework mode with vendor 1 or 2 asks the headset for its license;
                    // licenseRequested lets dispatchAuthAction accept only a -7 reply that follows
                    // such a request, and it is cleared there after one use.
                    println("exec: transmit get license");
                    licenseRequested = true;
                    transmit(-7);
                }
            }
            // 如果是APP模式
            if (authMode == 1)
            {
                // App mode starts from the cached auth bundle for this MAC and authType, or a new
                // one, and stamps MAC, type and package name on it before asking Auth.
                authBundle = cache.get(mac, authType);
                if (authBundle == null) {
                    authBundle = new Bundle();
                }
                authBundle.putString("mac", this.mac);
                authBundle.putInt("authType", this.authType);
                authBundle.putString("id", context.getPackageName());
                // 验证未完成时请求验证
                if (!authDone) {
                    // Once onAuth has seen a successful result, authDone stays true until a
                    // Bluetooth on/off (-30) resets it, so later calls only refresh authBundle.
                    requestAuth();
                }
            }
        }
        else if (cmd == -2147483638)
        {
            // A copy is returned, so callers cannot change the live authBundle that onAuth and the
            // cache use.
            return authBundle == null ? null : new Bundle(authBundle);
        }
        else if (cmd == 14)
        {
            // 启动轮询
            if (polling == null) {
                return null;
            }
            ArrayList<Bundle> polls;
            // When args carry "data", that list replaces every configured poll; without it the
            // existing polls are restarted unchanged.
            if (args != null && args.containsKey("data"))
            {
                polls = args.getParcelableArrayList("data");
                // 覆盖所有轮询
                polling.setPolls(polls);
            }
            polling.startPolling();
        }
        else if (cmd == 15)
        {
            // 停止轮询
            if (polling == null) {
                return null;
            }
            ArrayList<Bundle> polls;
            if (args != null && args.containsKey("data"))
            {
                // As with start, a "data" list replaces all polls even though polling is then
                // stopped.
                polls = args.getParcelableArrayList("data");
                // 覆盖所有轮询
                polling.setPolls(polls);
            }
            polling.stopPolling();
        }
        // Every command that has no explicit return value yields null.
        return null;
    }

    /**
     * 检测是否可用
     * @param subject 描述物体
     * @return boolean 是否可用
     */
    @Override
    public boolean isAble(int subject)
    {
        // 关键数据初始化
        if (device == null) {
            // Without a chosen device every subject is reported unavailable, even 1, which would
            // otherwise only test whether the adapter is enabled.
            return false;
        }
        // 如果适配器初始化失败
        if (adapter == null) {
            return false;
        }
        // 蓝牙是否可用
        if (subject == 1)
        {
            // 蓝牙是否已启用
            boolean how = adapter.isEnabled();
            println("isAble: bt=" + how);
            return how;
        }
        // SPP是否可用
        if (subject == 2)
        {
            boolean how;
            // SPP counts as available only with the worker running, both streams and the socket
            // held, and a vendor identified; socket.isConnected() is logged but does not affect
            // the result.
            how = running && inStream != null
                && outStream != null && socket != null
                && btState != Integer.MIN_VALUE;
            // 底层通讯是否连接
            println("isAble: connFlag=" + (this.socket != null && socket.isConnected()));
            println("isAble: sppFlag=" + how);
            return how;
        }
        // 唤醒状态
        if (subject == 5) {
            // wakeFlag holds the last value of a -14 vendor packet seen by dispatchEvent.
            return wakeFlag;
        }
        // 检测事件是否触发
        if (subject == 6)
        {
            // 未开启SPP功能
            if (!isAble(2))
            {
                // Detector checks are only meaningful with a live SPP link, so subject 6 is false
                // otherwise.
                println("isAble: detected spp disabled !");
                return false;
            }
            return detector.check(6);
        }
        return false;
    }

    /**
     * 获取验证功能/能力
     * @param function 功能、能力描述
     * @return boolean 是否拥有验证功能
     */
    @Override
    public boolean isAuth(int function)
    {
        // authFunc is 0 while auth is enabled and not granted, and is replaced only by onAuth and
        // the wake-mode cache restore.
        return AuthUtil.contains(authFunc, function);
    }

    /** Bluetooth的工作线程 */
    private void workLoop()
    {
        // Returns at once if recycle already happened before the thread started.
        if (released) {
            return;
        }
        // Each pass closes any leftover pipes, connects, identifies, then blocks in listen() until
        // the link drops. The loop ends when released is set or this thread is no longer the
        // worker.
        while (!released && worker == Thread.currentThread())
        {
            // 等待阻塞状态
            awaitSignal();
            // 预先关闭一些连接管道等
            println("work: ensure off BEGIN");
            // Type 3 skips the connState and running updates of type 2, so it only closes
            // leftovers from an earlier pass without reporting a second disconnect.
            stopTransport(3);
            println("work: ensure off END");
            // A signal with running false (exec(3), recycle, or a stray wake-up) falls through to
            // the loop test and waits again.
            if (!running) {
                continue;
            }
            // 更改Bt-Client-Socket状态
            onSppChanged(1);
            try {
                // 连接设备
                if (!linkDevice(this.device)) {
                    // A failed link still runs the finally block, whose stopTransport(2) puts
                    // connState back to 2 so a later onConnect can pass setConnState(1) again.
                    continue;
                }
                // 识别
                if (!identify()) {
                    // False when no UUID matched, no vendor list applies, or no transport answered
                    // and the wake fallback is off.
                    continue;
                }
                // listen, 将在此处堵塞, until the Bluetooth client closed
                listen();
            } catch (Exception e) {
                // An IOException from read() after another thread closed the socket ends the pass
                // here, and the finally block then cleans up.
                e.printStackTrace();
            } finally {
                // 结束工作
                stopTransport(2);
            }
        }
    }

    /** println, 方便调试 */
    protected void println(String m) {
        // All diagnostic output goes through LogUtil under one tag.
        LogUtil.d("BT-Controller", m);
    }

    /**
     * 设置回调
     * @param callback 回调
     */
    public void setCallback(OnEventListener callback) {
        // Receives every event from notifyListener; while null, events are dropped.
        this.callback = callback;
    }

    /**
     * 回收
     */
    @Override
    public void recycle()
    {
        // Recycle runs once; later calls return at once.
        if (released) {
            return;
        }
        // released is set first so every callback, Caller task and the worker loop see it;
        // clearing running makes listen stop after its current read.
        released = true;
        running = false;
        // 释放传输
        stopTransport(1);
        // 通知工作函数停止等待
        notifySignal();
        println("recycle: join thread BEGIN");
        // Blocks the calling thread until the worker exits; called from the worker itself this
        // join could never return.
        joinThread(worker);
        // 解除引用
        worker = null;
        println("recycle: join thread END");
        // toast
        cancelToast();
        if (bundles != null) {
            // Cleared before the helpers are released, so exec(28) cannot hand out stale vendor
            // data.
            bundles.clear();
        }
        // 注销广播接收器
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
        }
        if (caller != null) {
            caller.recycle();
        }
        if (polling != null) {
            polling.recycle();
        }
        if (detector != null) {
            detector.recycle();
        }
        if (auth != null) {
            auth.recycle();
        }
        if (authBundle != null) {
            authBundle.clear();
        }
        if (config != null) {
            config.clear();
        }
        if (cache != null) {
            cache.recycle();
        }
        if (vendors != null) {
            vendors.clear();
        }
        if (adapter != null) {
            // Same profile ids and order as exec(3): A2DP then HEADSET.
            adapter.closeProfileProxy(2, a2dp);
            adapter.closeProfileProxy(1, headset);
        }
        // 解除引用
        a2dp = null;
        headset = null;
        // All references are dropped only after every helper has been recycled and the worker has
        // been joined.
        mac = null;
        serviceUuid = null;
        device = null;
        adapter = null;
        auth = null;
        authBundle = null;
        config = null;
        cache = null;
        vendors = null;
        bundles = null;
        caller = null;
        polling = null;
        detector = null;
        receiver = null;
        context = null;
        toast = null;
        transportListener = null;
        callback = null;
    }

    /**
     * Every transmit overload refuses while isAble(2) is false or no transport exists, and
     * otherwise returns the transport's own result.
     */
    @Override
    public boolean transmit(int cmd)
    {
        if (isAble(2)) {
            if (transport != null && transport.transmit(cmd)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean transmit(int cmd, Bundle args)
    {
        if (isAble(2)) {
            if (transport != null && transport.transmit(cmd, args)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean transmit(byte[] bytes)
    {
        // A null byte array is refused before any state check.
        if (bytes != null && isAble(2)) {
            if (transport != null && transport.transmit(bytes)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean transmit(byte[] bytes, int value)
    {
        if (bytes != null && isAble(2)) {
            if (transport != null && transport.transmit(bytes, value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 验证后的操作
     * @param authMsg 验证后的返回信息
     */
    private void onAuthCallback(final Bundle authMsg)
    {
        if (released) {
            return;
        }
        // 原始操作为验证、其它则不执行
        if (authMsg.getInt("action", Integer.MIN_VALUE) != -7) {
            // Only results of the license-auth action -7 are handled; anything else from Auth is
            // ignored.
            return;
        }
        // 转入异步、确保线程安全
        caller.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                // If a Bluetooth on/off cleared authBundle before this ran, the late result is
                // dropped.
                if (authBundle == null) {
                    return;
                }
                // 更新Key的Value
                String[] keys = new String[] {
                    "authCode", "authFunc"
                };
                for (String key : keys) {
                    // Only keys present in the result are copied; absent ones keep the values
                    // already in authBundle.
                    if (authMsg.containsKey(key)) {
                        authBundle.putInt(key, authMsg.getInt(key));
                    }
                }
                // 更新Http Code
                int code = authMsg.getInt("httpCode");
                authBundle.putInt("httpCode", code);
                // 根据HttpCode、AuthCode判断结果
                int action = -27;
                if (code == 200)
                {
                    action = -2147483446;
                    int authCode = authMsg.getInt("authCode", Integer.MIN_VALUE);
                    if (authCode == -11) {
                        action = -25;
                    }
                    if (authCode == Integer.MIN_VALUE) {
                        action = -26;
                    }
                }
                onAuth(action);
            }
        });
    }

    /**
     * 验证流程
     * @param action 验证提示CMD
     */
    void onAuth(int action)
    {
        // 若功能被停用
        if (!getConfig("isEnableAuth", true)) {
            // With auth disabled authFunc is left as exec(4) set it and nothing is reported.
            return;
        }
        // 防空操作、对象初始化
        Bundle b = authBundle != null ? authBundle : new Bundle();
        boolean previous = b.getBoolean("previousHasAuth");
        int authCode = b.getInt("authCode", Integer.MIN_VALUE);
        // Framework mode derives abilities from the vendor id and the bundle through
        // AuthUtil.mergeFunc; app mode takes the stored authFunc, which is 0 when absent.
        int func = authMode == 0
                ? AuthUtil.mergeFunc(btState, b) : b.getInt("authFunc");
        println("onAuth: authFunc=" + func);
        // 验证请求返回后
        if (action == -2147483446) {
            // A server result with authCode 0 marks auth done, which stops further requestAuth
            // calls, and caches the bundle for authType; any other code deletes this MAC's cache
            // and drops all abilities.
            if (authCode == 0) {
                // 认证完成标志位
                authDone = true;
                // 缓存成功执行的Bundle数据
                cache.put(b, authType);
            } else {
                deleteCache(mac);
                func = 0;
            }
        }
        // -25 drops cache and abilities; -22 (Bluetooth changed) and -24 (offline, never
        // authorized) drop abilities; -23 (offline, authorized before) keeps them only when the
        // stored authCode is 0.
        if (action == -25) {
            deleteCache(mac);
            func = 0;
        }
        if (action == -22) {
            func = 0;
        }
        if (action == -24) {
            func = 0;
        }
        if (action == -23 && authCode != 0) {
            func = 0;
        }
        // 之前没验证过的、无能力
        if (action == -26 && !previous) {
            func = 0;
        }
        if (action == -27 && !previous) {
            func = 0;
        }
        // 协调参数
        authFunc = func;
        println("onAuth: _authFunc=" + authFunc);
        // 回传Action数值
        b.putInt("action", action);
        // The app receives -35 with the live authBundle, not a copy, carrying the action and the
        // final ability mask.
        b.putInt("authFunc", func);
        notifyListener(-35, b);
    }

    /**
     * 通知Event回调函数
     * @param event Event
     * @param data Bundle
     */
    private void notifyListener(int event, Bundle data)
    {
        // Events after recycle are dropped; the callback runs on whichever thread raised the
        // event, such as the worker, main thread or Caller.
        if (released) {
            return;
        }
        if (callback != null) {
            callback.onEvent(this, event, data, null);
        }
    }

    /**
     * Message回调
     * @param msg Message
     */
    private void onMessage2(Message msg)
    {
        if (released) {
            return;
        }
        // 延迟的profile连接事件
        if (msg.what == 1) {
            // Second pass of a delayed connect: delay=false skips the postponement and reads the
            // proxy state now.
            onProfileConnected(msg.arg1, false);
        }
    }

    /**
     * 蓝牙连接状态更改事件
     * @param state 是否连接
     */
    private void onBtChanged(boolean state)
    {
        // A Bluetooth on/off makes every stored vendor bundle stale, so all are dropped.
        if (bundles != null) {
            bundles.clear();
        }
        Bundle b = new Bundle();
        b.putBoolean("state", state);
        // The auth flow treats -30 as a reset: MAC, authBundle and authDone are cleared and
        // onAuth(-22) drops all abilities.
        dispatchAuthAction(-30, Integer.MIN_VALUE, b);
        notifyListener(-30, b);
        // 通知给检测服务
        if (detector != null) {
            // The detector is told of every adapter or A2DP on/off.
            detector.onBluetooth(state);
        }
    }

    /**
     * Bluetooth-Client-Socket状态更改事件
     * @param state Bluetooth-Client-Socket状态
     */
    private void onSppChanged(int state)
    {
        // 已连接状态
        boolean connected = this.device != null && state == 2;
        // State values used here are 0 (stopTransport), 1 (workLoop before linking) and 2 (listen
        // after the transport starts); only 2 keeps a MAC, any other clears it.
        mac = connected ? this.device.getAddress() : null;
        // Audio flags are queried only when connected and the matching proxy is bound; otherwise
        // they report false.
        boolean a2dpPlaying = connected && a2dp != null && a2dp.isA2dpPlaying(device);
        boolean scoAudio = connected && headset != null && headset.isAudioConnected(device);
        if (connected) {
            println("onSpp: a2dpPlaying=" + a2dpPlaying + ", audioConnected=" + scoAudio);
        }
        Bundle b = new Bundle();
        b.putInt("state", state);
        b.putString("mac", mac);
        b.putBoolean("a2dpPlaying", a2dpPlaying);
        b.putBoolean("scoAudioConnected", scoAudio);
        // 授权流程
        dispatchAuthAction(-34, Integer.MIN_VALUE, b);
        // 回调给APP
        notifyListener(-34, b);
        // 通知给检测服务
        if (detector != null) {
            // The detector learns every SPP state change, including the connecting state 1.
            detector.onSpp(state);
        }
    }

    /**
     * 耳机供应商事件
     * @param data Intent
     */
    private void onVendorEvent(Intent data)
    {
        Bundle extras = data.getExtras();
        if (extras == null) {
            // Broadcasts without extras or without the vendor arguments are ignored.
            return;
        }
        // 仅处理电量, 数值、不超过10
        Object o = extras.get(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);
        if (o == null) {
            return;
        }
        // Only battery events are handled; args[0] must equal "BATTERY" and args[1] carries the
        // level.
        Object[] args = (Object[]) o;
        if (("BATTERY").equals(args[0]))
        {
            if (args.length < 2) {
                return;
            }
            // For an Integer argument hashCode is the number itself, so the level is read without
            // a cast.
            int level = args[1].hashCode();
            // Only levels 0 to 9 pass; e.g. level 4 becomes {5, 10}, which dispatchEvent turns
            // into 5 / 10 * 100 = 50 percent.
            if (0 <= level && level <= 9)
            {
                Bundle b = new Bundle();
                // dispatchEvent picks its battery formula from this "btVendor" key, so the
                // {level, 10} pair is read as a pair.
                b.putInt("btVendor", 2);
                // -10 is the cmd dispatchEvent treats as battery.
                b.putInt("cmd", -10);
                b.putIntArray("data", new int[] {
                    // 电量+1表示
                    level + 1,
                    // 最大为10
                    10
                });
                // 走中枢函数
                dispatchEvent(-36, b);
            }
        }
    }

    /**
     * profile连接成功事件
     * @param profile 指定的服务ID
     * @param delay 是否连接SPP做延迟操作
     */
    private void onProfileConnected(int profile, boolean delay)
    {
        // A proxy or delayed message arriving after recycle is ignored.
        if (released) {
            return;
        }
        println("onProfile: profile=" + profile);
        // 连接SPP做延迟操作
        if (delay && connMode == 2)
        {
            // The message carries the profile in arg1 and what == 1, which onMessage2 routes back
            // here with delay=false.
            println("onProfile: delay(4000ms) connect SPP");
            caller.sendMessageDelayed(Message
                .obtain(caller, 1, profile, 0), 4000);
            return;
        }
        // 主动获取profile的连接状态
        BluetoothProfile proxy = null;
        if (BluetoothProfile.A2DP == profile) {
            proxy = a2dp;
        }
        if (BluetoothProfile.HEADSET == profile) {
            proxy = headset;
        }
        if (proxy == null) {
            // Nothing to read until the matching proxy is bound.
            return;
        }
        boolean doFlag = false;
        BluetoothDevice device = null;
        // Get the controllers for the connected profile proxies
        for (BluetoothDevice connected : proxy.getConnectedDevices())
        {
            // The last listed connected device is used; with none, device stays null and the state
            // is read for null.
            device = connected;
        }
        // 仅处理A2DP
        if (BluetoothProfile.A2DP == profile)
        {
            // Only A2DP continues; the HEADSET branch just logs the SCO audio state and stops.
            println("onProfile: a2dpPlaying=" + a2dp.isA2dpPlaying(device));
            doFlag = true;
        }
        if (BluetoothProfile.HEADSET == profile)
        {
            println("onProfile: scoConn=" + headset.isAudioConnected(device));
            doFlag = false;
        }
        if (!doFlag) {
            return;
        }
        int state = proxy.getConnectionState(device);
        println("onProfile: device=" + device + ", state=" + state);
        Intent intent = new Intent()
            .putExtra(BluetoothProfile.EXTRA_STATE, state)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        // The current A2DP state goes through the same handler as a broadcast, so an A2DP link
        // that existed before exec(4) still starts SPP.
        onProfileIntent(profile, intent);
    }

    /**
     * AdapterIntent、状态处理
     * @param data Intent
     */
    private void onAdapterIntent(Intent data)
    {
        // STATE_OFF、STATE_ON、STATE_TURNING_OFF、STATE_TURNING_ON
        int state = data.getIntExtra(BluetoothAdapter.EXTRA_STATE
            , Integer.MIN_VALUE);
        if (BluetoothAdapter.STATE_TURNING_OFF == state) {
            println("onAdapter: STATE_TURNING_OFF");
            // The device is cleared before disconnecting, so a later connect needs a new A2DP
            // connection or exec(19) to find one.
            device = null;
            disconnect();
        }
        if (BluetoothAdapter.STATE_OFF == state) {
            println("onAdapter: STATE_OFF");
            // OFF reports Bluetooth off; TURNING_ON and ON only log, and reconnecting waits for
            // the next A2DP connect broadcast.
            onBtChanged(false);
        }
        if (BluetoothAdapter.STATE_TURNING_ON == state) {
            println("onAdapter: STATE_TURNING_ON");
        }
        if (BluetoothAdapter.STATE_ON == state) {
            println("onAdapter: STATE_ON");
        }
    }

    /**
     * Profile.Intent、状态处理
     * @param data Intent
     */
    private void onProfileIntent(int profile, Intent data)
    {
        // Only A2DP state changes drive the controller; headset state is logged and ignored.
        boolean doFlag = false;
        // A2DP处理当前状态
        if (BluetoothProfile.A2DP == profile) {
            doFlag = true;
        }
        // 耳机不处理当前状态
        if (BluetoothProfile.HEADSET == profile) {
            doFlag = false;
        }
        // The device may be null, e.g. for the synthetic intent built in onServiceDisconnected.
        BluetoothDevice device = data
            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // STATE_DISCONNECTED、STATE_CONNECTED、STATE_CONNECTING、STATE_DISCONNECTING
        int state = data.getIntExtra(BluetoothProfile.EXTRA_STATE
            , Integer.MIN_VALUE);
        println("onProfile: profile=" + profile + ", doFlag=" + doFlag
            + ", state=" + state);
        if (!doFlag) {
            return;
        }
        // A2DP正在断开
        if (BluetoothProfile.STATE_DISCONNECTING == state) {
            println("onProfile: disconnecting");
            // DISCONNECTING only closes SPP; the device is kept until the DISCONNECTED state
            // arrives.
            disconnect();
        }
        // A2DP已断开
        if (BluetoothProfile.STATE_DISCONNECTED == state)
        {
            println("onProfile: disconnected");
            // The device is cleared and Bluetooth off is reported before SPP is closed, so the app
            // sees -30 before the SPP state 0 event from stopTransport.
            this.device = null;
            onBtChanged(false);
            disconnect();
        }
        // A2DP正在连接
        if (BluetoothProfile.STATE_CONNECTING == state) {
            println("onProfile: connecting");
        }
        // A2DP已连接
        if (BluetoothProfile.STATE_CONNECTED == state)
        {
            println("onProfile: connected");
            // CONNECTED reports Bluetooth on; with auto-link enabled (the default) the broadcast's
            // device is connected through onDeviceFound, which wakes the worker.
            onBtChanged(true);
            if (getConfig("isEnableAutoLinkBtSpp", true)) {
                onDeviceFound(device);
            }
        }
    }

    /**
     * 获取参数值
     * @param key Key
     * @param def Default
     * @param <T> Type
     * @return T
     */
    private <T> T getConfig(String key, T def) {
        // Values come from config, with def as the fallback given by the caller.
        return BaseUtil.get(config, key, def);
    }

    /**
     * 支持BT-Vendor类型整理
     * @param uuid UUID
     * @return ArrayList<Integer> BT-Vendor数组
     */
    private ArrayList<Integer> sortVendors(UUID uuid)
    {
        // No connected service UUID means nothing to order, and identify then fails.
        if (uuid == null) {
            return null;
        }
        println("sortVendor: uuid=" + uuid);
        // 处理支持的BT-VENDOR列表
        ArrayList<Integer> vendors = getConfig("supportBtVendor", this.vendors);
        // Sorting works on a copy, so the configured list keeps its order.
        ArrayList<Integer> vls = new ArrayList<>(vendors == null ? this.vendors : vendors);
        // Each comparator ranks one vendor before all others and treats the rest as equal;
        // Collections.sort is stable, so those keep their configured order, e.g. {1,2,3,4} sorted
        // with AIROHA152X gives {3,1,2,4}.
        final Comparator<Integer> CSR = new Comparator<Integer>() {
            @Override
            public int compare(Integer value1, Integer value2)
            {
               if (value1 == 1) {
                   return -1;
               } else if (value2 == 1) {
                   return 1;
               } else {
                   return 0;
               }
            }
        };
        final Comparator<Integer> AIROHA152X = new Comparator<Integer>() {
            @Override
            public int compare(Integer value1, Integer value2)
            {
                if (value1 == 3) {
                    return -1;
                }
                if (value2 == 3) {
                    return 1;
                }
                return 0;
            }
        };
        final Comparator<Integer> AIROHA153X = new Comparator<Integer>() {
            @Override
            public int compare(Integer value1, Integer value2)
            {
                if (value1 == 4) {
                    return -1;
                }
                if (value2 == 4) {
                    return 1;
                }
                return 0;
            }
        };
        // GAIA连接时、是否包含CSR
        if (GAIA_UUID.equals(uuid)) {
            // A GAIA link when CSR is not supported gives null, so no vendor is probed on it.
            if (!vls.contains(1)) {
                println("sortVendor: not contains CSR");
                return null;
            }
            Collections.sort(vls, CSR);
        }
        if (AIROHA152_UUID.equals(uuid)) {
            if (!vls.contains(3)) {
                println("sortVendor: not contains Airoha-152x");
                return null;
            }
            Collections.sort(vls, AIROHA152X);
        }
        if (AIROHA153_UUID.equals(uuid)) {
            if (!vls.contains(4)) {
                println("sortVendor: not contains Airoha-153x");
                return null;
            }
            Collections.sort(vls, AIROHA153X);
        }
        // For COMMON_UUID no sort applies and vendors are probed in configured order.
        return vls;
    }

    /**
     * 根据支持的BT-Vendor类型、整理要尝试的服务UUID
     * @param device 蓝牙设备
     * @return ArrayList<UUID> UUID数组
     */
    private ArrayList<UUID> buildUuids(BluetoothDevice device)
    {
        ArrayList<UUID> uls = new ArrayList<>();
        ArrayList<Integer> vls = getConfig("supportBtVendor", this.vendors);
        // CSR brings both GAIA and the common UUID; MCHP adds the common UUID only when CSR has
        // not already added it.
        if (vls.contains(1)) {
            uls.add(GAIA_UUID);
            uls.add(COMMON_UUID);
        }
        if (vls.contains(2) && !uls.contains(COMMON_UUID)) {
            uls.add(COMMON_UUID);
        }
        if (vls.contains(3)) {
            uls.add(AIROHA152_UUID);
        }
        if (vls.contains(4)) {
            uls.add(AIROHA153_UUID);
        }
        // Airoha-153x优先, 其次Airoha-152x
        Collections.sort(uls, new Comparator<UUID>() {
            @Override
            public int compare(UUID value1, UUID value2)
            {
                if (AIROHA153_UUID.equals(value1)) {
                    return -1;
                }
                if (AIROHA152_UUID.equals(value1)) {
                    return AIROHA153_UUID.equals(value2) ? 1 : -1;
                }
                return 0;
            }
        });
        return uls;
    }

    /**
     * 发现设备, 打印支持的服务并连接
     */
    private void onDeviceFound(BluetoothDevice device)
    {
        // A null device, e.g. when exec(19) found no A2DP device, is ignored.
        if (device == null) {
            return;
        }
        // 获取蓝牙支持的所有服务UUID
        ParcelUuid[] ps = device.getUuids();
        // getUuids may return null; the advertised UUIDs are only logged and do not limit which
        // UUIDs linkDevice tries.
        if (ps != null)
        {
            for (ParcelUuid p : ps)
            {
                if (p == null) {
                    continue;
                }
                UUID u = p.getUuid();
                if (u == null) {
                    continue;
                }
                println("callOn: UUID=" + u);
                if (GAIA_UUID.equals(u)) {
                    println("callOn: uuid = gaia");
                }
                if (COMMON_UUID.equals(u)) {
                    println("callOn: uuid = common");
                }
                if (AIROHA152_UUID.equals(u)) {
                    println("callOn: uuid = airoha-152x");
                }
                if (AIROHA153_UUID.equals(u)) {
                    println("callOn: uuid = airoha-153x");
                }
            }
        }
        // 连接蓝牙
        onConnect(device);
    }

    /**
     * 蓝牙Vendor连接, 唤醒工作线程
     * @param device 蓝牙设备
     */
    private void onConnect(BluetoothDevice device)
    {
        if (device == null) {
            return;
        }
        // A connect already in progress (connState 1) is not restarted; connState goes back to 2
        // only in stopTransport(2).
        if (!setConnState(1)) {
            return;
        }
        println("on: exec");
        // device and running are set before the signal so the woken worker sees both.
        this.device = device;
        running = true;
        notifySignal();
    }

    /**
     * 链接SPP, 返回是否成功
     * @param device Device
     * @return boolean 是否成功链接设备
     */
    private boolean linkDevice(BluetoothDevice device)
    {
        // 检查是否可以继续连接spp
        if (!running) {
            // running is checked again because a disconnect may have come between the signal and
            // this call.
            return false;
        }
        if (device == null) {
            return false;
        }
        // 支持的服务ID
        ArrayList<UUID> uls = buildUuids(device);
        if (uls == null) {
            return false;
        }
        for (int i = 0; i < uls.size(); i++) {
            println("link: uls[" + i + "]=" + uls.get(i));
        }
        // 确保关闭
        println("link: ensure close BEGIN");
        // Leftover streams and socket from an earlier attempt are closed before new sockets are
        // opened.
        closeStreams();
        println("link: ensure close END");
        // 返回参数
        boolean how = false;
        BluetoothSocket socket = null;
        // 当前连接的UUID
        serviceUuid = null;
        // 遍历尝试创建SPP
        InputStream in = null;
        OutputStream out = null;
        for (UUID uuid : uls)
        {
            // A disconnect during the UUID loop stops further attempts.
            if (!running) {
                break;
            }
            // Discovery is cancelled before each connect because a running discovery slows RFCOMM
            // connects.
            if (this.adapter.isDiscovering()) {
               this.adapter.cancelDiscovery();
            }
            try
            {
                socket = device
                    .createRfcommSocketToServiceRecord(uuid);
                // connect() blocks until connected or throws IOException, which moves on to the
                // next UUID.
                socket.connect();
                in = socket.getInputStream();
                out = socket.getOutputStream();
                // 创建、连接、输入输出流都必须成功
                how = true;
                serviceUuid = uuid;
                break;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // A failed socket is closed before the next UUID is tried.
                println("link: close socket=" + BaseUtil.close(socket));
            }
        }
        println("link: how=" + how);
        // Only a fully successful attempt is stored, and serviceUuid then names the UUID that
        // sortVendors uses.
        if (how)
        {
            this.socket = socket;
            this.outStream = out;
            this.inStream = in;
        }
        return how;
    }

    /**
     * 识别蓝牙设备供应商
     */
    private boolean identify()
    {
        // 检查是否可以继续识别
        if (!running) {
            return false;
        }
        // 确保清理TRANSPORT
        if (transport != null) {
            // The previous transport is released and btState reset, so isAble(2) is false and
            // transmit refuses during probing.
            transport.recycle();
        }
        transport = null;
        btState = Integer.MIN_VALUE;
        // 根据当前UUID整理要尝试的供应商
        ArrayList<Integer> vls = sortVendors(serviceUuid);
        // No vendor list for this UUID means identification fails without probing.
        if (vls == null) {
            return false;
        }
        for (int i = 0; i < vls.size(); i++) {
            println("identify: vls[" + i + "]=" + vls.get(i));
        }
        // 返回参数
        ITransport t = null;
        ArrayList<Bundle> tmp = null;
        int r = Integer.MIN_VALUE;
        // 遍历蓝牙类型, 若识别成功则立即退出
        for (int i : vls)
        {
            // createTransport gives null after recycle or for an unknown vendor id; that vendor is
            // skipped.
            t = createTransport(i);
            if (t == null) {
                continue;
            }
            // The 152x vendor is not probed; what the device pushed after connecting is read once,
            // and parsed packets stay in tmp so their -14 entries can be replayed after
            // identification.
            if (i == 3)
            {
                // Airoha-152x, 尝试读取连接后主动上报的数据包
                Block b = new Block(inStream);
                println("identify: try receive 152x sticky packet BEGIN");
                byte[] bytes = b.read(500);
                b.recycle();
                println("identify: try receive 152x sticky packet END");
                println("identify: try receive 152x sticky packet="
                    + BaseUtil.bytesToHex(bytes, " "));
                if (bytes != null) {
                    tmp = Packet.parse(bytes, 0, bytes.length);
                }
                if ((tmp != null && !tmp.isEmpty()) || (bytes != null
                    && bytes.length >= 3 && bytes[0] == 0X04 && bytes[1] == (byte)0XFF))
                {
                    r = 3;
                    break;
                }
            } else {
                // 探包、初始化检测
                Bundle b = t.exec(12);
                if (b != null) {
                    r = b.getInt("data", r);
                }
                // 支持的类型
                if (r != Integer.MIN_VALUE) {
                    break;
                }
            }
            // 未知类型, 销毁
            t.recycle();
            t = null;
        }
        // 无供应商时, 尝试唤醒方式连接
        if (t == null && getConfig("isEnableBtVendorWakeWithAuth", false))
        {
            t = createTransport(5);
            r = 5;
        }
        // Transport and vendor are published together; with no transport btState stays
        // Integer.MIN_VALUE and isAble(2) stays false.
        this.transport = t;
        this.btState = r;
        // 连接失败的场合
        if (t == null)
        {
            // The app and detector learn that no vendor was found; the worker's finally block then
            // closes the socket.
            notifyVendor(Integer.MIN_VALUE);
            return false;
        }
        // 设置回调
        this.transport.setCallback(-1, transportListener);
        // 通知供应商
        notifyVendor(r);
        if (tmp != null)
        {
            // 转发粘包中的唤醒状态数据
            for (final Bundle b : tmp)
            {
                if (b == null) {
                    continue;
                }
                if (b.getInt("cmd", Integer.MIN_VALUE) != -14) {
                    continue;
                }
                // 延迟分发
                caller.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dispatchEvent(-36, b);
                    }
                }, 100);
            }
        }
        return true;
    }

    /** 创建传输, 5(唤醒), 1(CSR), 2(MCHP), 3(Airoha-152x), 4(Airoha-153x) */
    private ITransport createTransport(int vendor)
    {
        // No transport is created after recycle.
        if (released) {
            return null;
        }
        ITransport r = null;
        // Each transport wraps the socket's current streams; an id outside 1 to 5 gives null.
        if (vendor == 5) {
            // 唤醒型底层驱动
            r = new Wake(inStream, outStream);
        }
        if (vendor == 1) {
            r = new Transport(inStream, outStream);
        }
        if (vendor == 2) {
            r = new com.beldero.hear.lib.bluetooth.mchp.Transport(inStream, outStream);
        }
        if (vendor == 3) {
            r = new Factory().create(context, inStream, outStream);
        }
        if (vendor == 4) {
            r = new com.beldero.hear.lib.bluetooth.airoha153x.Factory().create(context, inStream, outStream);
        }
        return r;
    }

    /**
     * 耳机所有数据、事务的分发
     * @param event Transport-Event
     * @param data 数据
     */
    private void dispatchEvent(final int event, Bundle data)
    {
        // Events after recycle are dropped.
        if (released) {
            return;
        }
        // 非VENDOR属性的数据直接转发
        if (event != -36)
        {
            // Only -36 carries vendor data; any other event goes to the app unchanged.
            notifyListener(event, data);
            return;
        }
        if (data == null) {
            return;
        }
        // getInt gives 0 when "cmd" is missing, so such a bundle is stored under cmd 0.
        int cmd = data.getInt("cmd");
        // 保存最后一次的数据
        if (bundles != null && cmd != Integer.MIN_VALUE) {
            // The newest bundle per cmd replaces the older one, and it is the same object
            // normalised below, so exec(28) returns the normalised battery value.
            bundles.put(cmd, data);
        }
        // 转发给监测模块
        if (detector != null) {
            // The detector sees the bundle before battery normalisation.
            detector.onReceive(cmd, data);
        }
        // 授权流程
        dispatchAuthAction(event, cmd, data);
        // 唤醒状态
        if (cmd == -14)
        {
            // Wake state updates wakeFlag and reaches the app as -33 instead of -36.
            wakeFlag = data.getBoolean("data");
            notifyListener(-33, data);
            return;
        }
        // 电量, 统一为0-100的取值范围
        if (cmd == -10)
        {
            int level = Integer.MIN_VALUE;
            // A "btVendor" key overrides the identified vendor; the headset battery event sets 2
            // to use the MCHP formula.
            int vendor = data.getInt("btVendor", btState);
            // CSR上报的为电压, 3200-4200
            if (vendor == 1)
            {
                // CSR voltage is clamped to 3200-4200 and mapped linearly: 3700 gives (3700 -
                // 3200) / 1000 * 100 = 50, and 4500 gives 100.
                level = (int) ((Math.max(3200.0F, Math.min(4200.0F, data.getInt("data")))
                    - 3200.0F) / 1000.0F * 100.0F);
            }
            // MCHP上报的数据为(当前电平、总格数)
            if (vendor == 2)
            {
                int[] levels = data.getIntArray("data");
                if (levels == null) {
                    level = 0;
                } else {
                    // The pair is current level over maximum, e.g. {3, 4} gives 75; a missing
                    // array gives 0.
                    level = (int) ((float) levels[0] / levels[1] * 100.0F);
                }
            }
            // Airoha上报的即为百分比
            int value = vendor == 3 || vendor == 4 ? data.getInt("data") : level;
            // Vendors 3 and 4 already report percent. When the vendor matches no branch, level
            // stays Integer.MIN_VALUE and this clamp turns it into 0.
            data.putInt("data", Math.max(0, Math.min(100, value)));
        }
        // Vendor data reaches the app as -36, with "data" replaced for battery bundles.
        notifyListener(event, data);
    }

    /**
     * 耳机所有授权事务的分发
     * @param event Transport-Event
     * @param data 数据
     */
    private void dispatchAuthAction(final int event, int cmd, final Bundle data)
    {
        // Events after recycle are dropped.
        if (released) {
            return;
        }
        // 过滤与验证无关的VENDOR数据
        if (event == -36)
        {
            // 唤醒模式, 仅处理WakeEcho
            if (btState == 5)
            {
                // In wake mode only -15 passes the filter; with auth enabled only -7 and -6 pass,
                // and with auth disabled all vendor data is posted.
                if (cmd != -15) {
                    return;
                }
            } else if (getConfig("isEnableAuth", true))
            {
                // 仅处理License、Info
                if (cmd != -7 && cmd != -6) {
                    return;
                }
            }
        }
        // 转入异步、确保线程安全
        caller.post(new Runnable() {
        @Override
        public void run()
        {
            if (released) {
                return;
            }
            // 蓝牙状态改变时-清空验证数据
            if (event == -30)
            {
                // Any Bluetooth on/off wipes auth state and drops abilities through onAuth(-22).
                if (authBundle != null) {
                    authBundle.clear();
                }
                mac = null;
                authBundle = null;
                authDone = false;
                onAuth(-22);
            }
            // SPP连接后, 唤醒模式读取缓存的验证数据
            if (event == -34)
            {
                // After SPP connects in wake mode, cached auth for this MAC is reused; authDone
                // stays false, so a later wake echo can still start auth.
                if (!getConfig("isEnableAuth", true)) {
                    return;
                }
                if (btState != 5) {
                    return;
                }
                if (data.getInt("state", 0) != 2) {
                    return;
                }
                Bundle cached = cache.get(mac, authType);
                if (cached == null) {
                    return;
                }
                // 更新引用
                authBundle = cached;
                authFunc = authBundle.getInt("authFunc");
            }
            // 耳机数据
            if (event == -36)
            {
                int cmd = data.getInt("cmd", Integer.MIN_VALUE);
                if (cmd == Integer.MIN_VALUE) {
                    return;
                }
                // GET_WAKE_ECHO
                if (cmd == -15)
                {
                    // [PS]已验证完毕、忽略
                    if (authDone) {
                        return;
                    }
                    // [PS]非唤醒模式、忽略
                    if (btState != 5) {
                        return;
                    }
                    if (!getConfig("isEnableAuth", true)) {
                        return;
                    }
                    // 检测CMD里license参数
                    String s = data.getString("license");
                    if (TextUtils.isEmpty(s)) {
                        return;
                    }
                    println("onAuthFlow: exec auth by Get-wakeEcho");
                    authByLicense(data);
                }
                // GET_LICENSE
                if (cmd == -7)
                {
                    // [PS]已验证完毕、忽略
                    if (authDone) {
                        return;
                    }
                    // [PS]非框架模式、忽略
                    if (authMode != 0) {
                        return;
                    }
                    // [PS]未启动验证、忽略
                    if (!getConfig("isEnableAuth", true)) {
                        return;
                    }
                    // GetLicense超时了、直接提示异常
                    if (data.getBoolean("timeout"))
                    {
                        // A license timeout only shows a toast; licenseRequested stays set, so a
                        // later -7 reply is still accepted.
                        showToast(R.string.prompt_request_license_timeout);
                        return;
                    }
                    // [PS]未执行过获取授权操作、忽略
                    if (!licenseRequested) {
                        return;
                    }
                    // Each license request allows exactly one reply to start auth.
                    licenseRequested = false;
                    println("onAuthFlow: exec auth by Get-license");
                    authByLicense(data);
                }
                // GET_INFO
                if (cmd == -6)
                {
                    // [PS]已验证完毕、忽略
                    if (authDone) {
                        return;
                    }
                    // [PS]非框架模式、忽略
                    if (authMode != 0) {
                        return;
                    }
                    // [PS]未启动验证、忽略
                    if (!getConfig("isEnableAuth", true)) {
                        return;
                    }
                    println("onAuthFlow: exec auth by Get-Info");
                    // GetInfo超时了、直接提示异常
                    if (data.getBoolean("timeout"))
                    {
                        // An info timeout only shows a toast.
                        showToast(R.string.prompt_request_info_timeout);
                        return;
                    }
                    // [PS]无授权信息、忽略
                    if (authBundle == null) {
                        return;
                    }
                    // [PS]仅CSR适用此流程
                    if (btState != 1) {
                        // The info reply completes the CSR path begun in authByLicense with
                        // transmit(-6): its keys are merged and auth is requested.
                        return;
                    }
                    // 更新CSR的加密授权凭证数据
                    String[] keys = new String[] { "fk1", "fk2" };
                    for (String key : keys)
                    {
                        if (!data.containsKey(key)) {
                            continue;
                        }
                        authBundle.putInt(key, data.getInt(key));
                    }
                    requestAuth();
                }
            }
        }
        });
    }

    /**
     * 通过License验证
     * @param bundle GetLicense-Bundle
     */
    private void authByLicense(Bundle bundle)
    {
        // 仅框架模式
        if (authMode != 0) {
            // License auth runs only in framework mode.
            return;
        }
        // 收到的License
        String s = bundle.getString("data");
        // The license is read from "data" (license reply) or, failing that, from "license" (wake
        // echo); with neither, nothing happens.
        if (TextUtils.isEmpty(s)) {
            s = bundle.getString("license");
        }
        if (TextUtils.isEmpty(s)) {
            return;
        }
        // 尝试设置信息
        authBundle = cache.get(mac, authType);
        if (authBundle == null) {
            authBundle = new Bundle();
        }
        // 是否之前授权过
        boolean previous = s.equals(authBundle.getString("license"));
        // 根据供应商的不同走不同流程
        int btState = this.btState;
        authBundle.putString("mac", mac);
        authBundle.putString("license", s);
        authBundle.putInt("authType", authType);
        authBundle.putBoolean("previousHasAuth", previous);
        // 包名
        authBundle.putString("id", context.getPackageName());
        // CSR
        if (btState == 1)
        {
            // CSR发这条CMD去获取KEY
            if (!transmit(-6)) {
                showToast(R.string.prompt_request_info_fail);
            }
        }
        // MCHP
        if (btState == 2)
        {
            // 更新MCHP的加密授权凭证数据
            String[] keys = new String[] { "fk1", "fk2" };
            // The MCHP license reply already carries its key values, so auth is requested right
            // away.
            for (String key : keys)
            {
                if (!bundle.containsKey(key)) {
                    continue;
                }
                authBundle.putInt(key, bundle.getInt(key));
            }
            requestAuth();
        }
        // 唤醒模式
        if (btState == 5) {
            // Wake mode requests auth straight from the license.
            requestAuth();
        }
    }

    // 断开连接
    private void disconnect() {
        // Disconnect is stopTransport type 2, which also updates running and connState.
        stopTransport(2);
    }

    /**
     * 设置连接状态
     * @param value 状态码
     */
    private boolean setConnState(int value)
    {
        // Returns whether the state changed; onConnect and stopTransport(2) use this so each
        // connect and each disconnect runs once.
        if (value == connState) {
            return false;
        }
        connState = value;
        return true;
    }

    /** 监听输入流 */
    private void listen() throws IOException
    {
        if (!running) {
            return;
        }
        // Transport command 4 starts it; only an explicit false in "data" aborts, and a null
        // bundle counts as started.
        Bundle b = transport.exec(4);
        if (b != null && !b.getBoolean("data", true))
        {
            println("listen: start fail");
            return;
        }
        // 通知SPP已连接
        onSppChanged(2);
        // Right after reporting SPP state 2, command -8 is sent and authorization is started.
        transmit(-8);
        // 尝试验证
        exec(-2147483645);
        // Each read hands bytes 0 to r of the shared buffer to the transport; framing across reads
        // is left to the transport.
        byte[] bytes = new byte[1024];
        while (running)
        {
            // 堵塞式读取
            int r = inStream.read(bytes);
            println("listen: read length=" + r);
            // 小于0, 表示远程断开
            if (r < 0)
            {
                // 结束当前循环
                running = false;
                continue;
            }
            // 直接交给驱动即可
            transport.receive(bytes, 0, r);
        }
    }

    /** 关闭传输管道, 1(回收), 2(断开), 3(确保关闭) */
    private void stopTransport(int type)
    {
        // 断开时更新运行、连接状态, 避免重复执行
        if (type == 2)
        {
            // A disconnect clears running, and when connState is already 2 it stops here; e.g.
            // after exec(20), the worker's own stopTransport(2) in its finally block does nothing
            // more. Types 1 and 3 skip this check.
            running = false;
            if (!setConnState(2)) {
                return;
            }
        }
        println("off: exec what=" + type);
        if (polling != null) {
            polling.stopPolling();
        }
        if (transport != null)
        {
            // Polling is stopped and the transport is stopped with command 3 and recycled before
            // the socket is closed.
            transport.exec(3);
            transport.recycle();
        }
        // 避免重复执行
        if (socket == null)
        {
            println("off: _socket Null !");
            return;
        }
        // Resetting btState makes isAble(2) false at once.
        btState = Integer.MIN_VALUE;
        transport = null;
        // 关闭管道流、套接字
        boolean how = closeStreams();
        println("off: isSocketClosed=" + how);
        // State 0 clears mac and informs the auth flow, app and detector.
        onSppChanged(0);
    }

    /** 关闭管道流 */
    private boolean closeStreams()
    {
        // Each field is cleared only when it was null or closed successfully; the return value
        // reports the socket alone.
        boolean _in = inStream == null || BaseUtil.close(inStream);
        println("close: _in=" + _in);
        boolean _out = outStream == null || BaseUtil.close(outStream);
        println("close: _out=" + _out);
        boolean _socket = socket == null || BaseUtil.close(socket);
        println("close: _socket=" + _socket);
        if (_in) {
            inStream = null;
        }
        if (_out) {
            outStream = null;
        }
        if (_socket) {
            socket = null;
        }
        return _socket;
    }

    /** 取消Toast */
    private void cancelToast()
    {
        // Only the last toast shown is tracked.
        if (toast == null) {
            return;
        }
        toast.cancel();
        toast = null;
    }

    /**
     * 通知供应商类型
     * @param btState 蓝牙Vendor
     */
    private void notifyVendor(int btState)
    {
        // The app gets -31 with the vendor id, Integer.MIN_VALUE when none was found.
        Bundle b = new Bundle();
        b.putInt("data", btState);
        notifyListener(-31, b);
        // 通知给检测服务
        if (detector != null) {
            detector.onVendor(btState);
        }
    }

    /** 删除缓存的验证数据 */
    private void deleteCache(String mac) {
        // mac is null outside an SPP connection, so cache deletion then does nothing.
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        // 清空本地缓存
        if (cache != null) {
            cache.delete(mac, authType);
        }
    }

    /**
     * 请求验证, 无网络时根据之前是否验证过处理
     */
    private void requestAuth()
    {
        if (authBundle == null) {
            return;
        }
        boolean previous = authBundle.getBoolean("previousHasAuth");
        // 是否有网络
        boolean how = BaseUtil.hasNet(context);
        if (how)
        {
            if (auth != null) {
                auth.exec(4, authBundle);
            }
            return;
        }
        onAuth(previous ? -23 : -24);
    }

    /**
     * 显示Toast
     * @param content Content
     */
    private void showToast(int content)
    {
        // Any toast still shown is cancelled first, so at most one is visible.
        cancelToast();
        toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        if (toast != null) {
            toast.show();
        }
    }

    /**
     * join-thread
     * @param thread 线程
     * @return boolean 是否成功释放线程
     */
    private boolean joinThread(Thread thread)
    {
        if (thread == null) {
            return false;
        }
        try
        {
            println("join: _thread.join() BEGIN");
            // This blocks until the worker leaves its loop, which happens after released is set
            // or the worker is replaced. It returns false when there is no thread or the wait is
            // interrupted.
            thread.join();
            println("join: _thread.join() END");
            return true;
        }
        catch (InterruptedException e)
        {
            println("join: _thread.join() EXCEPTION");
            e.printStackTrace();
            return false;
        } finally {
            println("join: _thread.join() EXIT");
        }
    }

    /** 解除阻塞 */
    private void notifySignal()
    {
        try
        {
            synchronized (lock)
            {
                println("unlock: _sppSignal.notify() BEGIN");
                // A signal given before the worker waits is kept for its next wait, so neither a
                // connect nor a recycle is lost.
                signalled = true;
                // notify wakes at most one waiter; only the worker waits on this lock.
                lock.notify();
                println("unlock: _sppSignal.notify() END");
            }
        }
        catch (IllegalMonitorStateException e)
        {
            e.printStackTrace();
            println("unlock: Exception=" + e.getMessage());
        }
    }

    /** 阻塞 */
    private void awaitSignal()
    {
        // A wait already in progress is not entered twice.
        if (waiting) {
            return;
        }
        try
        {
            synchronized(lock)
            {
                println("lock: _sppSignal.wait() BEGIN");
                waiting = true;
                // A signal that came before this wait is consumed without blocking; e.g. onConnect
                // firing while the worker runs stopTransport still starts the next pass.
                if (!signalled) {
                    lock.wait();
                }
                signalled = false;
                waiting = false;
                println("lock: _sppSignal.wait() END");
            }
        }
        catch (InterruptedException e)
        {
            // An interrupt only ends this wait; the worker loop then checks released and running
            // again.
            e.printStackTrace();
            println("lock: Exception=" + e.getMessage());
        }
    }
}
