package com.beldero.hear.lib.cloud;

/**
 * The authority server's constants.
 */
public interface IAuth {

	/**
	 * The key the authority server encrypts its answers with. It is not part of this source, so no
	 * answer decrypts and the authorisation is refused.
	 */
	byte[] AES_NET_KEY = new byte[0];
}
