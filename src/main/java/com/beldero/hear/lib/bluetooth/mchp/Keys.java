/*
 * Holds string keys for stored device values, such as battery, name and EQ/NR state, plus one key
 * per EQ mode.
 */
package com.beldero.hear.lib.bluetooth.mchp;

@Deprecated
final class Keys {
    public static final String BATTERY_LEVEL = "battery_level";
    public static final String DEVICE_NAME = "device_name";
    public static final String EQ_ENABLE = "eq_enabled";
    public static final String EQ_LAST_MODE = "eq_last_mode";
    public static final String NR_ENABLE = "nr_enabled";
    public static final String NR_STATUS = "nr_status";
    public static final String SEND_TTS = "send_tts";

    /**
     * Each mode gets its own key, e.g. mode 3 gives "eq_data_3".
     */
    public static String keyForEqData(int mode) {
        return "eq_data_" + mode;
    }

    private Keys() {}
}
