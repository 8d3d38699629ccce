package com.beldero.hear.lib.plan;

/**
 * An object that holds resources until recycle() releases them.
 */
public interface IRecycle {

	void recycle();
}
