package com.beldero.hear.lib.cloud;

import okhttp3.Request;
import okhttp3.Response;

/**
 * What a cloud request sends and how its answer is read.
 */
public interface ILink<T> {

	/** The request for these data, or null when they are not enough for one. */
	Request onRequest(T data);

	/** The answer; null when the server could not be reached. */
	void onResponse(T data, Response response);

	/** True to run the request on the calling thread. */
	boolean onSync(T data);
}
