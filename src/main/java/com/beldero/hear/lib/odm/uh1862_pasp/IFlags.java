/*
 * Declares four int flags, AID to PHONE, numbered 1 to 4, on IUnknown.
 */
package com.beldero.hear.lib.odm.uh1862_pasp;

import com.beldero.hear.lib.plan.IUnknown;

public interface IFlags extends IUnknown {
	int AID = 1;
	int TEST = 2;
	int MUSIC = 3;
	int PHONE = 4;
}
