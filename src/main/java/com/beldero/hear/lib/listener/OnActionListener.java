/*
 * Receives a result Bundle, such as Special's parsed cloud answer.
 */
package com.beldero.hear.lib.listener;

import android.os.Bundle;

public interface OnActionListener {

	void onAction(Bundle data);
}
