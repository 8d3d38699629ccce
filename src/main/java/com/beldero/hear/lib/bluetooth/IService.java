package com.beldero.hear.lib.bluetooth;

import com.beldero.hear.lib.listener.OnEventListener;

/**
 * The bound Bluetooth service: the controller's commands plus its listeners.
 */
public interface IService extends IController {

	void addCallback(OnEventListener callback);

	void removeCallback(OnEventListener callback);
}
