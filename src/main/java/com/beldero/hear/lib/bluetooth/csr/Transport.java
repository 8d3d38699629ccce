package com.beldero.hear.lib.bluetooth.csr;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * CSR (GAIA) transport, vendor 1. This build speaks no GAIA: the probe gets no answer, so the
 * vendor is never identified and no data is parsed.
 */
public class Transport extends com.beldero.hear.lib.bluetooth.Transport {

	public Transport(InputStream in, OutputStream out) {
		super(in, out);
		_vendor = 1;
		_logTag = "BT-CSR";
	}

	@Override
	public Void receive(byte[] data, int offset, int length) {
		return null;
	}
}
