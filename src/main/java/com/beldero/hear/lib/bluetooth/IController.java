/*
 * Commands the Bluetooth link by number or raw bytes, and asks whether a subject is able or a
 * function authorised.
 */
package com.beldero.hear.lib.bluetooth;

import android.os.Bundle;

import com.beldero.hear.lib.plan.IExec;
import com.beldero.hear.lib.plan.ITransmit;

/**
 * The Bluetooth link as its users command it.
 */
public interface IController extends IExec<Bundle, Bundle>, ITransmit {

	boolean isAble(int subject);

	boolean isAuth(int function);

	boolean transmit(int command);

	boolean transmit(int command, Bundle args);

	boolean transmit(byte[] data, int target);
}
