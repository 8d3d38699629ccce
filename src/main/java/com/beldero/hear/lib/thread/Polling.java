/*
 * Worker thread that keeps delivering each configured poll Bundle to an OnEventListener. When the
 * thread's looper is ready, onLooperPrepared builds pollHandler and, if polling is enabled,
 * schedulePolls posts one delayed message per valid Bundle. Each handled message calls the
 * listener and reposts the same Bundle, so every poll repeats until stopPolling clears the queue.
 * startPolling starts the thread at most once, and recycle quits the looper and waits briefly for
 * the thread.
 */
package com.beldero.hear.lib.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.beldero.hear.lib.listener.OnEventListener;
import com.beldero.hear.lib.plan.IRecycle;
import com.beldero.hear.lib.util.LogUtil;

import java.util.ArrayList;

public class Polling extends HandlerThread implements IRecycle {
    /**
     * Set when start() is called; after recycle it holds whether the thread is still alive.
     */
    private boolean going;
    private boolean pollEnabled;
    private boolean recycled;

    private Handler pollHandler = null;
    private OnEventListener eventListener = null;
    private ArrayList<Bundle> polls = null;
    private int defaultDelay = 1000;

    public Polling() {
        super("Polling-Worker");
    }

    private void cancelPending() {
        if (null != this.pollHandler) this.pollHandler.removeCallbacksAndMessages(null);
    }

    private void log(String text) {
        LogUtil.d("Poll", text);
    }

    /**
     * Pending messages are cleared first so rescheduling never duplicates a poll; pollHandler is
     * already built at both places that call this.
     */
    private void schedulePolls() {
        this.cancelPending();

        if (null == this.polls || this.polls.isEmpty()) return;

        for (Bundle bundle : this.polls) {
            if (null == bundle) continue;

            // getInt returns the default when "cmd" is missing or not an int, so such bundles
            // never poll.
            if (bundle.getInt("cmd", Integer.MIN_VALUE) == Integer.MIN_VALUE) continue;

            Message message = Message.obtain();
            message.setData(bundle);

            // A bundle's "delay" in milliseconds overrides defaultDelay; for example, delay 250
            // fires 250 ms after scheduling.
            int delay = bundle.containsKey("delay") ? bundle.getInt("delay") : this.defaultDelay;

            this.pollHandler.sendMessageDelayed(message, delay);
        }
    }

    public boolean isPolling() {
        return this.pollEnabled && this.going;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();

        if (this.recycled) return;

        if (null != this.pollHandler) this.pollHandler.removeCallbacksAndMessages(null);

        this.pollHandler = null;

        Looper looper = this.getLooper();
        if (null == looper) return;

        this.pollHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);

                if (recycled) return;

                // A message that arrives after stopPolling or recycle is not reposted, which ends
                // that poll's cycle.
                if (!pollEnabled) return;

                if (null == eventListener) return;

                if (null == message) return;

                Bundle bundle = message.peekData();
                if (null == bundle) return;

                eventListener.onEvent(this, message.what, bundle, null);

                // A fresh Message is needed because the looper recycles the handled one after
                // dispatch; reusing the Bundle keeps the poll's cmd and delay.
                message = Message.obtain();
                message.setData(bundle);
                this.sendMessageDelayed(message,
                        bundle.containsKey("delay") ? bundle.getInt("delay") : defaultDelay);
            }
        };

        // Picks up a startPolling call that happened before the looper was ready.
        if (this.pollEnabled) this.schedulePolls();
    }

    @Override
    public void recycle() {
        if (this.recycled) return;

        this.recycled = true;

        this.stopPolling();

        this.eventListener = null;
        this.polls = null;
        this.pollHandler = null;

        this.log("recycle: Poll.isAlive()=" + this.isAlive());
        // quit() stops the looper so the thread can finish; join then waits at most 500 ms.
        this.log("recycle: Poll.quit()=" + this.quit());

        try {
            this.log("recycle: join(500) BEGIN");
            this.join(500);
        } catch (InterruptedException e) {
            this.log("recycle: EXCEPTION");
            e.printStackTrace();
        } finally {
            this.log("recycle: Poll join(500) END, Poll.isAlive()=" + this.isAlive());
        }
        this.going = this.isAlive();

        this.log("recycle: going=" + this.going);
    }

    public void setCallback(OnEventListener callback) {
        this.eventListener = callback;
    }

    /**
     * Replacing the list stops polling; startPolling must be called again to use it.
     */
    public void setPolls(ArrayList<Bundle> polls) {
        this.stopPolling();

        this.polls = polls;
    }

    public void startPolling() {
        this.stopPolling();

        if (null == this.polls || this.polls.isEmpty()) return;

        this.pollEnabled = true;

        // When the thread is alive but the handler is not built yet, nothing happens here and
        // onLooperPrepared schedules instead.
        if (this.isAlive() && null != this.pollHandler) {
            this.schedulePolls();
            return;
        }

        if (!this.isAlive()) {
            // going stops start() being called a second time, which Thread does not allow.
            if (this.going) return;

            this.going = true;
            this.log("startPolling: going=true");

            this.start();
        }
    }

    public void stopPolling() {
        this.pollEnabled = false;
        this.cancelPending();
    }
}
