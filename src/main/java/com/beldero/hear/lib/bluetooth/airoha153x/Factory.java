package com.beldero.hear.lib.bluetooth.airoha153x;

import android.content.Context;

import com.beldero.hear.lib.bluetooth.ITransport;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Builds the Airoha-153x transport. This build has none, so the vendor is skipped.
 */
public class Factory {

	public ITransport create(Context context, InputStream in, OutputStream out) {
		return null;
	}
}
