package com.beldero.hear.lib.bluetooth;

import android.os.Bundle;

import com.beldero.hear.lib.listener.OnEventListener;
import com.beldero.hear.lib.plan.IExec;
import com.beldero.hear.lib.plan.IRecycle;
import com.beldero.hear.lib.plan.ITransmit;

/**
 * A vendor's protocol over the SPP streams: commands out, received bytes in.
 */
public interface ITransport extends IExec<Bundle, Bundle>, ITransmit, IRecycle {

	void setCallback(int event, OnEventListener callback);

	boolean transmit(int command);

	boolean transmit(int command, Bundle args);

	boolean transmit(byte[] data, int target);

	Void receive(byte[] data, int offset, int length);
}
