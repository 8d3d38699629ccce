/*
 * Runs a cloud request for subclasses that set _link. Exec only acts on command 4. It builds the
 * request through the link and sends it with its own OkHttpClient, on the calling thread when the
 * link's onSync says so and in the background otherwise. Every outcome goes through onResult to
 * the link's onResponse, with null on failure, and the link passes its reading to onAction. After
 * recycle, exec does nothing and late answers are closed unread.
 */
package com.beldero.hear.lib.cloud;

import android.os.Bundle;

import com.beldero.hear.lib.listener.OnActionListener;
import com.beldero.hear.lib.plan.IExec;
import com.beldero.hear.lib.plan.IRecycle;
import com.beldero.hear.lib.util.LogUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Base of the cloud requests: exec(4, data) sends what the subclass's link builds from data, and
 * the link reads the answer and reports it through onAction.
 */
public abstract class Special implements IExec<Bundle, Bundle>, IRecycle {

	protected ILink<Bundle> _link;

	private OnActionListener callback;
	private OkHttpClient client = new OkHttpClient();
	private boolean recycled;

	protected Special() {
	}

	@Override
	public Bundle exec(int command) {
		return exec(command, null);
	}

	@Override
	public Bundle exec(int command, final Bundle data) {
		if (recycled || command != 4 || _link == null) return null;

		// onRequest gets an empty Bundle for null data, but onSync and onResponse still receive
		// the null.
		final Request request = _link.onRequest(data == null ? new Bundle() : data);
		if (request == null) return null;

		final Call call = client.newCall(request);
		if (_link.onSync(data)) {
			try {
				onResult(data, call.execute());
			} catch (IOException e) {
				println("exec: " + e);
				onResult(data, null);
			}
			return null;
		}
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				println("exec: " + e);
				onResult(data, null);
			}

			@Override
			public void onResponse(Call call, Response response) {
				onResult(data, response);
			}
		});
		return null;
	}

	private void onResult(Bundle data, Response response) {
		// Copied to a local so that a recycle between the check and the call cannot leave it null.
		ILink<Bundle> link = _link;
		if (recycled || link == null) {
			if (response != null) response.close();
			return;
		}
		link.onResponse(data, response);
	}

	protected void onAction(Bundle data) {
		OnActionListener l = callback;
		if (!recycled && l != null) l.onAction(data);
	}

	protected void println(String s) {
		LogUtil.d(getClass().getSimpleName(), s);
	}

	@Override
	public void recycle() {
		recycled = true;
		callback = null;
		_link = null;
	}

	public void setCallback(OnActionListener callback) {
		this.callback = callback;
	}
}
