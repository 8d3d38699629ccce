package com.beldero.hear.lib.bluetooth;

/**
 * Marker of the classes that test the authorised functions.
 */
public interface IFunc {
}
