/*
 * Receives a focus change, passed as a single int code.
 */
package com.beldero.hear.lib.listener;

public interface OnFocusListener {

	void onFocus(int focusChange);
}
