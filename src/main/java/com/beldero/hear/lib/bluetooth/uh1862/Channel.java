/*
 * Wraps one IService so that commands reach the device, holding some in a queue until the link can
 * send, and tracks whether a fixed set of startup commands has been answered. Service events
 * arrive through serviceListener, pass through dispatchEvent and then reach the caller's OnEvent
 * callback: a -30 event resets the queue and state, a -29 event drains the queue, and a -36 event
 * records a response. link must attach a service before transmit, exec or isAble do anything, and
 * after recycle every call returns early.
 */
package com.beldero.hear.lib.bluetooth.uh1862;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.beldero.hear.lib.bluetooth.IService;
import com.beldero.hear.lib.listener.OnEventListener;
import com.beldero.hear.lib.plan.IRecycle;
import com.beldero.hear.lib.util.BaseUtil;
import com.beldero.hear.lib.util.TimeUtil;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class Channel implements IRecycle {

    public static final int TX = 0x1;
    public static final int RX = 0x1 << 1;

    /**
     * Holds elements waiting to be sent; an element leaves it only when the service accepts it or
     * a reset clears the queue.
     */
    private Queue<Element> queue;

    private Cache cache;

    /**
     * Count of link(service, true) calls still open on the current service; it drops to 0 when the
     * service is released.
     */
    private int life;

    private IService service;

    private OnEvent callback;
    private OnEventListener serviceListener;

    private boolean recycled;

    private boolean prepared;

    private int[] cmds;
    /**
     * Has one key per startup command, with a null value until that command's first -36 response
     * arrives; resets clear the values but keep the keys.
     */
    private SparseArray<Bundle> preparedCmds;

    public interface OnEvent {
        void onEvent(int cmd, Bundle data);
    }


    /**
     * Element does not override equals, so queue.remove finds it by identity and not by code.
     */
    private static class Element implements IRecycle {

        private Element() {
        }

        private static class Builder {
            private int code;
            private long timestamp;
            private Bundle data;
            private Builder() { }
            private Builder setCode(int code) { this.code = code; return this; }
            private Builder setTimestamp(long timestamp) { this.timestamp = timestamp; return this; }
            private Builder setData(Bundle data) { this.data = data; return this; }
            private Element build() {
                Element element = new Element();
                element.code = code;
                element.data = data;
                element.timestamp = timestamp;
                return element;
            }

        }

        private int code;
        private long timestamp;
        private Bundle data;

        private Bundle getData() {
            return data;
        }

        private int getCode() {
            return code;
        }

        private long getTimestamp() {
            return timestamp;
        }

        /**
         * Marks the element empty by setting code to Integer.MIN_VALUE and dropping its data; the
         * timestamp is kept.
         */
        @Override
        public void recycle() {
            code = Integer.MIN_VALUE;
            data = null;
        }

        @Override
        public String toString() {
            return "code=" + code + "\n" + "timestamp=" + TimeUtil.getLocaleTime(timestamp);
        }

    }

    /**
     * cacheKeys become the Cache groups, and TX and RX must be among them for transmitted payloads
     * and responses to be cached. For example, cmds {10, 11} gives a queue of two data-less
     * elements and preparedCmds {10: null, 11: null}.
     */
    public Channel(int[] cacheKeys, int ... cmds) {
        cache = new Cache(cacheKeys);

        preparedCmds = new SparseArray<>();
        queue = new LinkedBlockingQueue<>();

        // dispatchEvent runs before notifyCallback, so the callback sees each event after internal
        // state has changed, and a -32 raised by prepare reaches it before the -36 that caused it.
        serviceListener = new OnEventListener() {
            @Override
            public void onEvent(Object handler, int event, Bundle data, Object extra) {
                dispatchEvent(event, data);
                notifyCallback(event, data);
            }
        };

        this.cmds = cmds;

        // One builder is reused, but build copies its fields into a new Element, so each queued
        // element is a separate object.
        Element.Builder builder = new Element.Builder();
        for (int cmd : this.cmds) {
            preparedCmds.put(cmd, null);
            queue.offer(builder.setCode(cmd).setTimestamp(SystemClock.elapsedRealtime()).build());
        }


    }

    private void clearCache() {
        if (cache != null) cache.clearAll();
    }

    private void cacheBundle(int key, int code, Bundle data) {
        if (cache != null) cache.putBundle(key, code, data);
    }

    /**
     * The queue, the cache and every recorded answer are cleared whether the link is up or down;
     * only when "state" is true are the startup commands queued again, to be sent on the next -29.
     */
    private void resetState(Bundle data) {
        if (recycled) return;

        if (data == null) return;
        boolean isBtConnected = data.getBoolean("state");
        log("init: btFlag=" + isBtConnected);

        // 格式化缓存
        clearQueue();
        clearCache();

        prepared = false;
        for (int i = 0; i < preparedCmds.size(); i++) {
            preparedCmds.put(preparedCmds.keyAt(i), null);
        }

        // 蓝牙连接断开
        if (!isBtConnected) return;

        Element.Builder builder = new Element.Builder();
        for (int cmd : this.cmds) queue.offer(builder.setCode(cmd).setTimestamp(SystemClock.elapsedRealtime()).build());
    }

    private void sendElement(Element element) {
        if (element == null) return;
        if (recycled) return;
        if (service == null) return;
        if (queue == null) return;

        boolean how = service.transmit(element.getCode(), element.getData());
        // A failed transmit leaves the element in the queue for a later drain.
        if (!how) return; // 传输失败

        // 传输成功 从队列移除
        if (queue.remove(element)) {
            long spent = SystemClock.elapsedRealtime() - element.getTimestamp();
            log("consume: code=" + element.getCode() + ", spent=" + spent);
        }

    }

    private void log(String msg) {
        if (msg == null) return;
        Log.d("Trans-Channel", msg);
    }

    private boolean enqueue(int code, Bundle data) {
        if (recycled) return false;

        if (queue == null) return false;

        // Queuing needs the RX flow; without it transmit reports the code as not sent.
        boolean rx = isAble(RX);
        if (!rx) return false;

        Element element = new Element.Builder()
                .setCode(code)
                .setData(data)
                .setTimestamp(SystemClock.elapsedRealtime())
                .build();

        // AID 支持队列缓存
        boolean how = queue.offer(element);
        if (how) log("enqueue: code=" + element.getCode());
        return how;
    }

    private void clearQueue() {
        if (recycled) return;
        log("clearQueue");
        if (queue != null) queue.clear();
    }


    private void dispatchEvent(int code, Bundle data) {
        if (recycled) return;

        // -30: 初始化, -29: 消费队列, -37: 发送数据, -36: 功能数据
        if (code == -30) resetState(data);
        if (code == -29) consumeQueue();

        switch (code) {
            case -37: {
               if (data == null) break;
               byte[] buffer = data.getByteArray("data");
               int count = data.getInt("count");
               String tx = BaseUtil.bytesToHex(buffer, 0, count, " ");
               if (!TextUtils.isEmpty(tx)) {
                   log("handle: tx hex=" + tx);
               }
               break;
            }
            case -36: {
                if (data == null) break;
                int cmd = data.getInt("cmd", Integer.MIN_VALUE);
                // The response is cached under the RX group by its cmd; one with no "cmd" is not
                // cached but still goes to prepare, which reads cmd with a default of 0.
                if (cmd != Integer.MIN_VALUE) cacheBundle(RX, cmd, BaseUtil.copy(cmd, data));
                prepare(data);
                break;
            }
        }
    }

    private void prepare(Bundle data) {
        if (recycled) return;
        if (data == null) return;
        int cmd = data.getInt("cmd");

        // Codes not given to the constructor are ignored, and a repeated answer is dropped so the
        // first copy is kept.
        boolean contains = preparedCmds.indexOfKey(cmd) >= 0;
        if (!contains) return;
        boolean previously = preparedCmds.get(cmd) != null;
        if (previously) return;

        log("prepare: cmd=" + cmd);

        preparedCmds.put(cmd, BaseUtil.copy(cmd, data));

        boolean how = true;
        // prepared becomes true only when every registered command has an answer; with no commands
        // prepare always returns at the contains check, so prepared stays false.
        for (int i = 0; i < preparedCmds.size(); i++) {
            Bundle v = preparedCmds.valueAt(i);
            if (v != null) continue;
            how = false;
            break;
        }
        prepared = how;
        log("prepare: how=" + how);
        // After all answers are in, later responses return at the previously check, so -32 is sent
        // once per reset.
        if (prepared) notifyCallback(-32, null);

    }

    private void consumeQueue() {
        if (recycled) return;

        if (service == null) return;
        if (queue == null) return;
        if (queue.isEmpty()) return;

        boolean tx = isAble(6);
        if (!tx) return;

        log("consumeQueue: BEGIN");

        // Iterating a copy lets sendElement remove items from the live queue; elements added
        // during the drain wait for the next -29.
        ArrayList<Element> list = new ArrayList<>(queue);
        for (int i = 0; i < list.size(); i++) {
            Element element = list.get(i);

            if (recycled) break;

            if (element == null) break;
            boolean state = isAble(6);
            // Skipping instead of stopping leaves the unsent elements queued.
            if (! state) continue;
            sendElement(element);
        }

        log("consumeQueue: END");
    }

    private void notifyCallback(int code, Bundle data) {
        if (recycled) return;
        if (callback != null) callback.onEvent(code, data);
    }

    public boolean isAble(int flow) {
        if (recycled) return false;
        if (service == null) return false;
        return service.isAble(flow);
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setCallback(OnEvent callback) {
        if (recycled) return;
        this.callback = callback;
    }

    /**
     * Counts references per service: link(s, true) twice returns 1 then 2, and link(s, false)
     * twice returns 1 then 0, when the listener is detached. Linking a different service moves the
     * listener and restarts the count at 1; -1 means recycled and -2 a null service.
     */
    public int link(IService service, boolean connect) {
        try {
            if (recycled) return -1;
            if (service == null) return -2;
            if (connect) { // connect start
                if (service == this.service) {
                    ++life;
                    return life;
                }
                if (this.service != null) this.service.removeCallback(serviceListener);
                life = 1; // Start
                this.service = service;
                this.service.addCallback(serviceListener);
                return life;
            } else { // connect end
                // Releasing a service that is not attached returns -3 and leaves the count
                // unchanged.
                if (service != this.service) return -3;
                --life;
                if (life < 1) {
                    life = 0;
                    this.service.removeCallback(serviceListener);
                    this.service = null; // 引用计数
                }
                return life;
            }
        } finally {
            log("link: life=" + life);
        }
    }

    public int life() {
        return life;
    }

    public int transmit(int code, Bundle data) {
        // 1=已经传输 2=未传输 3=已加入队列
        if (recycled) return 2;
        if (service == null) return 2;

        int way = 2;

        // Only codes for which BaseUtil.isAid is true are queued when flow 6 is unavailable; all
        // others go straight to the service.
        boolean isAid = BaseUtil.isAid(code);

        if (isAid) {
            boolean tx = isAble(6);
            // 可以发送 AID 指令
            if (tx) {
                boolean how = service.transmit(code, data);
                way = how ? 1 : 2;
            } else {
                boolean how = enqueue(code, data);
                way = how ? 3 : 2;
            }
        } else {
            boolean how = service.transmit(code, data);
            way = how ? 1 : 2;
        }

        // A copy of the payload is cached under the TX group by code for both a send and a queued
        // send, so getCache(TX, code) returns it.
        if ((way == 1) || (way == 3)) {
            cacheBundle(TX, code, BaseUtil.copy(code, data));
        }
        return way;

    }

    /**
     * fetch selects the group, TX or RX, and key is the command code.
     */
    public Bundle getCache(int fetch, int key) {
          return cache == null ? null : cache.getBundle(fetch, key);
    }

    public Bundle exec(int code, Bundle data) {
        if (recycled) return null;
        if (service == null) return null;

        return service.exec(code, data);

    }

    @Override
    public void recycle() {
        if (recycled) return;
        recycled = true;

        if (queue != null) {
            queue.clear();
            queue = null;
        }
        if (cache != null) {
            cache.recycle();
            cache = null;
        }
        if (preparedCmds != null) {
            preparedCmds.clear();
            preparedCmds = null;
        }

        // The listener is detached before the service reference is dropped, so the service stops
        // calling into this channel.
        if (service != null) service.removeCallback(serviceListener);
        callback = null;
        serviceListener = null;

        cmds = null;

        service = null;

    }

}
