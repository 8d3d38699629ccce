/*
 * Handler that passes each message it receives to an OnMessageListener. It uses the main looper
 * unless another looper is given. Once recycled, it drops its queued messages and its listener,
 * and it ignores any message that still arrives.
 */
package com.beldero.hear.lib.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.beldero.hear.lib.listener.OnMessageListener;
import com.beldero.hear.lib.plan.IRecycle;

public class Caller extends Handler implements IRecycle {
    private OnMessageListener callback = null;
    private boolean recycled = false;

    public Caller() {
        super(Looper.getMainLooper());
    }

    public Caller(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);

        // A message already being dispatched after recycle() is dropped here.
        if (this.recycled) return;

        // Reading the field once keeps the null check and the call on the same listener.
        OnMessageListener callback = this.callback;
        if (null != callback) callback.onMessage(message);
    }

    @Override
    public void recycle() {
        if (this.recycled) return;

        this.recycled = true;

        this.removeCallbacksAndMessages(null);
        this.callback = null;
    }

    public void setCallback(OnMessageListener callback) {
        this.callback = callback;
    }

}
