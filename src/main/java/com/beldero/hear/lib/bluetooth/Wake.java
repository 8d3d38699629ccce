/*
 * Receive-only transport for vendor 5. Every chunk with a valid size is reported as a hex string,
 * and a 9-byte chunk whose first byte is 10 is also checked with AuthUtil and may be reported as a
 * license. Both reports go through onNotify as event -36.
 */
package com.beldero.hear.lib.bluetooth;

import android.os.Bundle;

import com.beldero.hear.lib.util.AuthUtil;
import com.beldero.hear.lib.util.BaseUtil;

import java.io.InputStream;
import java.io.OutputStream;

public class Wake extends Transport {
	
	private boolean recycled3;
	
	
	/// region - CONSTRUCTOR -
	
	public Wake(InputStream in, OutputStream out) {
		super(in, out);
		
		_logTag = "Transport-Wake";
		_vendor = 5;
	}
	
	/// endregion
	
	
	/// region - REGULAR[private/inner/protected] -
	
	private void notifyData(String s) {
		if (recycled3) return;
		if (null == s) return;
		
		Bundle args = new Bundle();
		args.putString("data", s);
		args.putInt("btVendor", _vendor);
		// -2147483647 is Integer.MIN_VALUE + 1, so it differs from the no-command marker.
		args.putInt("cmd", -2147483647);

		onNotify(-36, args);
	}
	
	private void notifyLicense(String s) {
		if (recycled3) return;
		
		Bundle args = new Bundle();
		args.putInt("btVendor", _vendor);
		args.putString("license", s);
		args.putInt("cmd", -15);

		onNotify(-36, args);
	}
	
	/// endregion
	
	
	/// region - INTERFACE -
	
	@Override
	public Void receive(byte[] data, int head, int size) {     // size: 数据长度
		if (null != data && (size >= 0) && (size <= data.length)) {
			String hex = BaseUtil.bytesToHex(data, head, size);
			notifyData(hex);
			// Example: with size 9 and data[head] equal to 10, the 8 bytes from head+1 become sp,
			// and the license event is sent only if AuthUtil.contains finds 2 in extractFun(sp,
			// 0).
			if ((size == 9) && (data[head] == 10)) {     // P=0Ah
				String sp = BaseUtil.bytesToHex(data, (head + 1), (size - 1));     // 去掉P

				if (AuthUtil.contains(AuthUtil.extractFun(sp, 0), 2)) {
					notifyLicense(sp);
				}
			}
		}
		
		return null;
	}
	
	@Override
	public void recycle() {
		if (recycled3) return;
		// Needs its own flag because the base class flag is private; it stops notifyData and
		// notifyLicense before super.recycle clears the listener.
		recycled3 = true;
		
		super.recycle();
	}
	
	/// endregion
	
	
}
