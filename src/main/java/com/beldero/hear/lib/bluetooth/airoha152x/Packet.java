package com.beldero.hear.lib.bluetooth.airoha152x;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Airoha-152x packets. This build has no Airoha transport, so no packet is recognised.
 */
public final class Packet {

	private Packet() {}

	public static ArrayList<Bundle> parse(byte[] data, int offset, int length) {
		return new ArrayList<>();
	}
}
