/*
 * Holds a mode and a state as plain ints for player subclasses, ignores repeated values, and logs
 * changes through LogUtil under the subclass name. State 7 counts as active and mode 9 as focus;
 * switching into mode 9 stamps the time that getIdleTimeInMilliseconds measures from.
 */
package com.beldero.hear.lib.audio.basic;

import android.os.SystemClock;

import com.beldero.hear.lib.plan.IRecycle;
import com.beldero.hear.lib.plan.IState;
import com.beldero.hear.lib.util.LogUtil;

abstract class Model implements IState, IRecycle {

    /**
     * MIN_VALUE means no mode has been set yet, so any other first value passed to setMode takes
     * effect.
     */
    private int mode = Integer.MIN_VALUE;
    private int state = 8;
    private long lastModeChangeTime = 0;

    private void logState(final int state) {
        if (state == 7) {
            println("onState: active");
        }

        if (state == 8) {
            println("onState: inactive");
        }
    }

    public long getIdleTimeInMilliseconds() {
        if (isActive()) {
            return 0L;
        }
        // Measures from the last switch into mode 9, or from boot if that never happened, because
        // the stamp starts at 0.
        return SystemClock.elapsedRealtime() - lastModeChangeTime;
    }

    public boolean isActive() {
        return state == 7;
    }

    public boolean isFocus() {
        return mode == 9;
    }

    /**
     * Subclasses may override this to react to a mode change; the base version only logs modes 9
     * and 10.
     */
    protected void onMode(int mode) {
        if (mode == 9) {
            println("onMode: foreground");
        }

        if (mode == 10) {
            println("onMode: background");
        }
    }

    protected void println(final String text) {
        LogUtil.d(getClass().getSimpleName(), text);
    }

    public void setMode(final int value) {
        if (mode == value) {
            return;
        }

        mode = value;
        if (isFocus()) {
            // Only entering mode 9 updates the stamp; switching to any other mode leaves it
            // unchanged.
            lastModeChangeTime = SystemClock.elapsedRealtime();
        }
        onMode(mode);
    }

    public void setState(final int value) {
        if (state == value) {
            return;
        }

        state = value;
        logState(state);
    }
}
