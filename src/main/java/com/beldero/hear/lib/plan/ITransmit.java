package com.beldero.hear.lib.plan;

/**
 * Sends raw bytes to a link.
 */
public interface ITransmit {

	boolean transmit(byte[] data);
}
