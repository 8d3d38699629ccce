/*
 * Holds names of preference files for battery and configuration values.
 */
package com.beldero.hear.lib.bluetooth.mchp;

@Deprecated
@SuppressWarnings("unused")
interface Preferences {

    String FILE_NAME_BT_BATTERY = "battery";
    String FILE_NAME_BT_CONFIG = "config";
}
