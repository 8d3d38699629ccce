/*
 * Declares a single property name constant, CALIBRATION.
 */
package com.beldero.hear.lib.odm.uh1862_pasp;

public interface IProperty {
	String CALIBRATION = "calibration";
}
