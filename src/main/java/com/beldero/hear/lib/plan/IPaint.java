package com.beldero.hear.lib.plan;

import android.graphics.Canvas;
import android.os.Bundle;

/**
 * Draws onto a canvas with the given parameters.
 */
public interface IPaint extends IRecycle {

	void paint(Canvas canvas, Bundle params);
}
