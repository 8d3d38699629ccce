/*
 * Listener that receives an int event code together with a Bundle of event data.
 */
package com.beldero.hear.lib.odm.uh1862_pasp;

import android.os.Bundle;

public interface UH1862Callback {
	void onEvent(int event, final Bundle data);
}
