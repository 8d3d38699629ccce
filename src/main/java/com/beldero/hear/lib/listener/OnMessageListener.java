/*
 * Receives an Android Message handed on by its sender.
 */
package com.beldero.hear.lib.listener;

import android.os.Message;

public interface OnMessageListener {

	void onMessage(Message message);
}
