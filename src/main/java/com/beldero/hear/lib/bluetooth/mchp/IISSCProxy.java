/*
 * Declares the Bluetooth proxy contract: string constants for action, command and extra names,
 * plus operations to write raw bytes, check an item's availability, toggle a mode and apply a list
 * of bands. It extends IRecycle, so implementations also provide recycle. ISSCApp implements it by
 * forwarding each call to an ISSCProxy.
 */
package com.beldero.hear.lib.bluetooth.mchp;

import com.beldero.hear.lib.audio.IBand;
import com.beldero.hear.lib.plan.IRecycle;

import java.util.ArrayList;

@Deprecated
public interface IISSCProxy extends IRecycle
{
    /**
     * Action names, each under the com.beldero.bluetooth.action prefix.
     */
    String ACTION_BATTERY = "com.beldero.bluetooth.action.BATTERY";

    String ACTION_ENABLE_TTS = "com.beldero.bluetooth.action.ENABLE_TTS";

    String ACTION_FW_VER = "com.beldero.bluetooth.action.FW_VER";

    String ACTION_GET = "com.beldero.bluetooth.action.READ";

    String ACTION_GPIO_EVENT = "com.beldero.bluetooth.action.GPIO_EVENT";

    String ACTION_SET = "com.beldero.bluetooth.action.WRITE";

    String ACTION_SHOW_CONTACT = "com.beldero.bluetooth.action.SHOW_CONTACT";

    String ACTION_SYNTHESIZE_OK = "com.beldero.bluetooth.action.SYNTHESIZE_OK";

    String ACTION_SYNTHESIZE_TEXT = "com.beldero.bluetooth.action.SYNTHESIZE_TEXT";

    String ACTION_TAKE_PICTURE = "com.beldero.bluetooth.action.TAKE_PICTURE";

    String ACTION_CMD_ACK = "com.beldero.bluetooth.action.CMD_ACK";

    String ACTION_SPP_CONNECT = "com.beldero.bluetooth.action.SPP_SETUP";

    String ACTION_SPP_DISCONNECT = "com.beldero.bluetooth.action.SPP_DISCONNECT";

    String  ACTION_HEADSET_CONNECT = "com.beldero.bluetooth.action.HEADSET_CONNECT";

    String ACTION_HEADSET_DISCONNECT = "com.beldero.bluetooth.action.HEADSET_DISCONNECT";

    /**
     * Command names use their own com.beldero.bluetooth.cmd prefix, kept apart from the action
     * names above.
     */
    String CMD_CONNECT = "com.beldero.bluetooth.cmd.CONNECT";

    String CMD_DISCONNECT = "com.beldero.bluetooth.cmd.DISCONNECT";

    String CMD_SET_EQ = "com.beldero.bluetooth.cmd.SET_EQ";

    String CMD_WRITE = "com.beldero.bluetooth.cmd.WRITE";

    /**
     * Short keys for extra values such as ack, data, level, status, text and version.
     */
    String EXTRA_ACK = "ack";

    String EXTRA_DATA = "data";

    String EXTRA_LEVEL = "level";

    String EXTRA_STATUS = "status";

    String EXTRA_TEXT = "text";

    String EXTRA_VERSION = "version";

    int BT = 1;
    int BTC = 2;

    boolean write(byte[] _v_Bytes);

    /**
     * Takes an int item code. ISSCApp answers false when it holds no proxy.
     */
    boolean isAvailable(int _v_Item);

    void toggle(boolean _v_IsRound);

    /**
     * Takes a list of IBand values and returns whatever boolean the implementation reports.
     */
    boolean setBands(final ArrayList<IBand> _v_Bands);
}
