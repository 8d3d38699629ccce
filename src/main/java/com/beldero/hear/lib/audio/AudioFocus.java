/*
 * Wraps one AudioManager and one focus-change listener so callers can request and abandon audio
 * focus and receive focus events. The listener built in the constructor forwards each change to
 * dispatchFocusChange, which passes gain and loss codes to the optional callback and abandons
 * focus itself on a permanent loss. recycle releases focus and drops every reference, after which
 * incoming changes are ignored.
 */
package com.beldero.hear.lib.audio;

import android.media.AudioManager;

import com.beldero.hear.lib.listener.OnFocusListener;
import com.beldero.hear.lib.plan.IRecycle;
import com.beldero.hear.lib.util.BaseUtil;
import com.beldero.hear.lib.util.LogUtil;

public class AudioFocus implements IRecycle {

    private AudioManager.OnAudioFocusChangeListener focusChangeListener;


    private boolean recycled = false;
    private OnFocusListener callback = null;
    private AudioManager audioManager;

    public AudioFocus(AudioManager audioManager) {
        this.audioManager = audioManager;

        focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int i) {
                dispatchFocusChange(i);
            }
        };
    }

    /**
     * Codes other than the four checked are logged but not forwarded; on AUDIOFOCUS_LOSS the
     * callback runs before focus is abandoned.
     */
    private void dispatchFocusChange(int what) {
        if (recycled) return;

        logDebug("onAudioFocusChange: what=" + what);
        if (what == AudioManager.AUDIOFOCUS_GAIN) notifyCallback(what);
        if (what == AudioManager.AUDIOFOCUS_LOSS) {
            notifyCallback(what);
            BaseUtil.abandonAudioFocus(audioManager, focusChangeListener);
        }
        if (what == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) notifyCallback(what);
        if (what == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
            notifyCallback(what);
    }

    private void logDebug(String msg) {
        LogUtil.d(AudioFocus.class.getSimpleName(), msg);
    }

    private void notifyCallback(int what) {
        if (callback != null) callback.onFocus(what);
    }

    public boolean abandon() {
        return BaseUtil.abandonAudioFocus(audioManager, focusChangeListener);
    }

    @Override
    public void recycle() {
        // The recycled flag makes a second call a no-op and stops a late focus change from
        // reaching the cleared callback.
        if (recycled) return;
        recycled = true;
        BaseUtil.abandonAudioFocus(audioManager, focusChangeListener);
        this.callback = null;
        this.focusChangeListener = null;
        this.audioManager = null;
    }

    /**
     * With no argument this asks for transient focus on the music stream; request(int) lets the
     * caller choose the gain type.
     */
    public boolean request() {
        return BaseUtil.requestAudioFocus(
                audioManager,
                focusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
        );
    }

    public boolean request(int gain) {
        return BaseUtil.requestAudioFocus(
                audioManager,
                focusChangeListener,
                AudioManager.STREAM_MUSIC,
                gain
        );
    }

    public void setCallback(OnFocusListener l) {
        this.callback = l;
    }

}
