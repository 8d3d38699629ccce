package com.beldero.hear.lib.plan;

/**
 * Marker of the library's constant holders.
 */
public interface IUnknown {
}
