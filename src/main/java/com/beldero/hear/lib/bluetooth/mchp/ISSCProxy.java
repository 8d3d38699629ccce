package com.beldero.hear.lib.bluetooth.mchp;

import android.content.Context;

import com.beldero.hear.lib.audio.IBand;

import java.util.ArrayList;

/**
 * The deprecated ISSC link behind ISSCApp and ISSCService; the library now talks to the device
 * through bluetooth/comb, so this proxy holds no link and sends nothing.
 */
@Deprecated
final class ISSCProxy implements IISSCProxy
{
    private boolean hasSD, synthesizing, sendingVoicePrompt;

    ISSCProxy(Context context) {}

    @Override
    public void recycle() { sendingVoicePrompt = false; }

    @Override
    public boolean write(byte[] data) { return false; }

    @Override
    public boolean isAvailable(int item) { return false; }

    @Override
    public void toggle(boolean round) {}

    @Override
    public boolean setBands(ArrayList<IBand> bands) { return false; }

    boolean isHasSD() { return hasSD; }

    void setHasSD(boolean hasSD) { this.hasSD = hasSD; }

    boolean isSynthesizing() { return synthesizing; }

    void setSynthesizing(boolean synthesizing) { this.synthesizing = synthesizing; }

    boolean isSendVoicePromptThread() { return sendingVoicePrompt; }

    void startSendVoicePrompt() { sendingVoicePrompt = true; }

    void stopSendVoicePrompt() { sendingVoicePrompt = false; }
}
