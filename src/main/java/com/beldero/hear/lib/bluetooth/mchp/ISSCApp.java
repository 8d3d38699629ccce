/*
 * An Android Application that builds an ISSCProxy in onCreate and hands every IISSCProxy call,
 * plus package-private SD, synthesis and voice-prompt accessors, to that proxy. recycle releases
 * the proxy once and drops the reference. Calls must therefore come after onCreate; only
 * isAvailable and toggle check for a missing proxy.
 */
package com.beldero.hear.lib.bluetooth.mchp;

import android.app.Application;
import android.util.Log;

import com.beldero.hear.lib.audio.IBand;

import java.util.ArrayList;

/**
 * Bluetooth proxy
 */
@Deprecated
final class ISSCApp extends Application implements IISSCProxy
{

    private final static String TAG = "ISSCApp";

    /**
     * With this false, printD never logs.
     */
    private static final boolean IS_DBG = false;

    /**
     * Makes recycle run its release step at most once.
     */
    private boolean _isRecycled = false;

    /**
     * Set in onCreate and cleared in recycle; all the work is done by this object.
     */
    private ISSCProxy _proxy = null;

    /**
     * Initialization override methods
     */
    @Override
    public void onCreate()
    {
        printD("[onCreate]");
        super.onCreate();

        // The proxy is built only after super.onCreate has run, and this Application is passed to
        // it.
        this._proxy = new ISSCProxy(this);
    }

    /**
     * Free the object's memory.
     *
     * @see IRecycle
     */
    @Override
    public void recycle()
    {
        // A repeated recycle call returns here without touching the proxy again.
        if (this._isRecycled)
        {
            return;
        } // end of if

        this._isRecycled = true;

        if (this._proxy != null)
        {
            this._proxy.recycle();
        } // end of if

        // Once this is null, isAvailable returns false and toggle does nothing.
        this._proxy = null;
    }

    /**
     * Send array of byte to device
     *
     * @param _v_Bytes    array of byte
     * @return true if sent array of byte successfully.
     */
    @Override
    public boolean write(byte[] _v_Bytes)
    {
        // Forwards without a null check, so it relies on onCreate having run and recycle not
        // having run.
        return this._proxy.write(_v_Bytes);
    }

    @Override
    public boolean isAvailable(int _v_Item)
    {
        return this._proxy != null && this._proxy.isAvailable(_v_Item);
    }

    @Override
    public void toggle(boolean _v_IsRound)
    {
        if (this._proxy != null)
        {
            this._proxy.toggle(_v_IsRound);
        } // end of if
    }

    @Override
    public boolean setBands(final ArrayList<IBand> _v_Bands)
    {
        return this._proxy.setBands(_v_Bands);
    }

    /**
     * These package-private accessors forward straight to the proxy and have the same precondition
     * as write.
     */
    boolean isHasSD()
    {
        return this._proxy.isHasSD();
    }

    void setHasSD(boolean _v_HasSD)
    {
        this._proxy.setHasSD(_v_HasSD);
    }

    boolean isSynthesizing()
    {
        return this._proxy.isSynthesizing();
    }

    void setSynthesizing(boolean _v_IsSynthesizing)
    {
        this._proxy.setSynthesizing(_v_IsSynthesizing);
    }

    boolean isSendVoicePromptThread()
    {
        return this._proxy.isSendVoicePromptThread();
    }

    void stopSendVoicePrompt()
    {
        this._proxy.stopSendVoicePrompt();
    }

    void startSendVoicePrompt()
    {
        this._proxy.startSendVoicePrompt();
    }

    private static void printD(String text)
    {
        if (IS_DBG)
        {
            // A null text becomes empty so length() can be called, and an empty message is still
            // logged.
            text = text == null ? "" : text;
            if (text.length() == 0)
            {
                Log.d(TAG, "");
            }
            else
            {
                Log.d(TAG, text);
            } // end of if
        } // end of if
    }
} // end of ISSCApp
