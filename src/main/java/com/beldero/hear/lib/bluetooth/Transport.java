/*
 * Base for stream-backed Bluetooth transports. transmit writes bytes to the output stream and
 * reports each successful write to the listener as event -37, with the count and the data.
 * setTimeout arms a per-command message on a Caller; if it fires before being cancelled, onTimeout
 * sends event -36 with timeout set to true. exec and transmit(cmd, args) return null and false
 * here, for subclasses to override. After recycle, notify, timeout and byte transmit calls do
 * nothing.
 */
package com.beldero.hear.lib.bluetooth;

import android.os.Bundle;
import android.os.Message;

import com.beldero.hear.lib.listener.OnEventListener;
import com.beldero.hear.lib.listener.OnMessageListener;
import com.beldero.hear.lib.thread.Caller;
import com.beldero.hear.lib.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class Transport implements ITransport {
	
	protected InputStream _in;
	protected OutputStream _out;
	
	protected OnEventListener _l;
	/**
	 * Integer.MIN_VALUE means no vendor is set; subclasses assign their own value in the
	 * constructor.
	 */
	protected int _vendor = Integer.MIN_VALUE;
	protected String _logTag = "BT-Transport";
	
	private Caller caller;
	private boolean recycled;
	
	
	/// region - CONSTRUCTOR -
	
	protected Transport(InputStream in, OutputStream out) {
		_in = in;
		_out = out;
		
		caller = new Caller();
		caller.setCallback(new OnMessageListener() {
			@Override
			public void onMessage(Message msg) {
				// msg.what carries the command number that setTimeout scheduled.
				Transport.this.onTimeout(msg.what);
			}
		});
	}
	
	/// endregion
	
	
	/// region - REGULAR[private/inner/protected] -
	
	protected void onNotify(int evt, Bundle args) {
		if (recycled) return;
		
		OnEventListener l = _l;
		if (null != l) {
			l.onEvent(this, evt, args, null);
		}
	}
	
	protected void onTimeout(int cmd) {
		if (recycled) return;
		if (null == _l) {
			return;
		}
		// Integer.MIN_VALUE serves as the no-command marker, so a timeout for it is never
		// reported.
		if (cmd == Integer.MIN_VALUE) {
			return;
		}

		Bundle args = new Bundle();
		args.putInt("cmd", cmd);
		args.putBoolean("timeout", true);
		args.putInt("btVendor", _vendor);

		_l.onEvent(this, -36, args, null);
	}
	
	protected void println(String s) {
		LogUtil.d(_logTag, s);
	}
	
	/// endregion
	
	
	/// region - INTERFACE -

	@Override
	public Bundle exec(int cmd) {
		return exec(cmd, null);
	}

	@Override
	public Bundle exec(int cmd, Bundle args) {
		return null;
	}

	@Override
	public void recycle() {
		if (recycled) return;
		recycled = true;

		if (null != caller) {
			caller.recycle();
		}
		
		_in = null;
		_out = null;
		_l = null;
		_logTag = null;
		
		caller = null;

	}

	@Override
	public void setCallback(int evt, OnEventListener l) {
		_l = l;
	}
	
	protected void setTimeout(int cmd, boolean enable) {
		if (null == caller) {
			return;
		}

		// Removing first means re-arming restarts the 5000 ms window, and setTimeout(cmd, false)
		// cancels a pending timeout for cmd.
		caller.removeMessages(cmd);
		if (enable) {
			caller.sendEmptyMessageDelayed(cmd, 5000L);     // 5秒后超时
		}
	}

	@Override
	public boolean transmit(int cmd) {
		return transmit(cmd, null);
	}

	@Override
	public boolean transmit(int cmd, Bundle args) {     // 由派生类实现
		return false;
	}

	@Override
	public boolean transmit(byte[] data) {
		return ((null != data) && transmit(data, data.length));
	}

	@Override
	public boolean transmit(byte[] data, int count) {
		if (recycled) return false;
		if (null == _out) return false;

		if (null == data) return false;
		// count must lie within 0..data.length; a zero count still writes, flushes and reports
		// success.
		if ((count < 0) || (count > data.length)) {
			return false;
		}

		boolean ret = false;
		try{
			_out.write(data, 0, count);
			_out.flush();

			ret = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed write sends no event and only returns false.
		if (null != _l) {
			if (ret) {
				Bundle args = new Bundle();
				args.putInt("count", count);
				args.putByteArray("data", data);

				_l.onEvent(this, -37, args, null);     // 通知成功传送数据包
			}
		}

		return ret;
	}

	
	/// endregion


}
