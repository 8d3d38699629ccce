/*
 * Receives a numbered event from a sender, with Bundle data and an extra.
 */
package com.beldero.hear.lib.listener;

import android.os.Bundle;

public interface OnEventListener {

	void onEvent(Object sender, int event, Bundle data, Object extra);
}
