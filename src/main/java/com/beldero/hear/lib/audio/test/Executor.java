/*
 * Base for command executors: exec handles the two audio-focus commands through _af when it is set
 * and returns null for every command, so subclass overrides call super.exec first and then handle
 * their own codes. onEvent forwards events to the current listener until recycle runs. recycle
 * runs once: it releases the focus helper, clears the adjust table and drops every reference.
 */
package com.beldero.hear.lib.audio.test;

import android.os.Bundle;
import android.util.SparseArray;

import com.beldero.hear.lib.audio.AudioFocus;
import com.beldero.hear.lib.listener.OnEventListener;
import com.beldero.hear.lib.plan.IExec;
import com.beldero.hear.lib.plan.IRecycle;

public abstract class Executor implements IExec<Bundle, Bundle>, IRecycle {
    public static final int CMD_AUDIO_FOCUS_REQUEST = -2;
    public static final int CMD_AUDIO_FOCUS_ABANDON = -3;

    /** 用于设置 自定义-测试-参数表 */
    protected static final int CMD_SET_ADJUST = -1;

    private volatile OnEventListener listener;
    private volatile boolean recycled;

    protected SparseArray<Bundle> _adjustArgs = new SparseArray<>();
    protected AudioFocus _af;

    @Override
    public Bundle exec(int cmd) {
        return exec(cmd, null);
    }

    @Override
    public Bundle exec(int cmd, Bundle args) {
        if (cmd == CMD_AUDIO_FOCUS_REQUEST) {
            if (_af != null) {
                _af.request();
            }
        }

        if (cmd == CMD_AUDIO_FOCUS_ABANDON) {
            if (_af != null) {
                _af.abandon();
            }
        }

        return null;
    }

    protected void onEvent(int evt) {
        onEvent(evt, null);
    }

    protected void onEvent(int evt, Bundle args) {
        // The volatile listener is read once so that a concurrent setCallback cannot change it
        // between the null check and the call.
        OnEventListener l = listener;
        if (recycled) {
            return;
        }
        if (l != null) {
            l.onEvent(this, evt, args, null);
        }
    }

    @Override
    public void recycle() {
        if (recycled) {
            return;
        }
        // Set before anything is released, so a second call returns at once.
        recycled = true;
        if (_af != null) {
            _af.recycle();
        }
        if (_adjustArgs != null) {
            _adjustArgs.clear();
        }
        this.listener = null;
        this._af = null;
        this._adjustArgs = null;
    }

    public void setCallback(OnEventListener listener) {
        this.listener = listener;
    }

}
