/*
 * Starts or stops Bluetooth SCO audio through AudioManager, and can wait until the headset reports
 * the matching audio state. The constructor asks for a HEADSET profile proxy, which arrives later
 * in headset, and registers a receiver that sets scoFlag from each ACTION_AUDIO_STATE_CHANGED
 * broadcast. isAble checks that proxy and a connected device before any switch. tune calls
 * changeSco, then spins on scoFlag until it matches, the limit passes, or recycle runs. recycle
 * stops SCO, releases the proxy and the receiver, and ends the optional receiver thread.
 */
package com.beldero.hear.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.beldero.hear.lib.plan.IRecycle;
import com.beldero.hear.lib.thread.ThreadPool;
import com.beldero.hear.lib.util.LogUtil;
import com.beldero.hear.lib.util.TimeUtil;

import java.util.List;

/**
 SCO 切换(ScoSwitcher)
*/
public class ScoSwitcher implements IRecycle {

	private Context context;
	private boolean recycled;

	/**
	 * Created only when args sets "sync" to false; broadcasts are then delivered on this thread's
	 * looper instead of the main thread.
	 */
	private HandlerThread thread;
	private Handler handler;

	private BluetoothAdapter adapter;
	/**
	 * Set by the profile listener once the proxy connects and cleared on disconnect; until then
	 * isAble returns false and no SCO switch happens.
	 */
	private BluetoothHeadset headset = null;
	private AudioManager audioManager;

	private BroadcastReceiver receiver;
	/**
	 * Written by the receiving thread and polled by tune's loop on the caller's thread, hence
	 * volatile; it is true only while the last reported state is STATE_AUDIO_CONNECTED.
	 */
	private volatile boolean scoFlag;

	// region ##### CONSTRUCTOR #####
	
	public ScoSwitcher(Context context) {
		this(context, null);
	}
	
	public ScoSwitcher(Context ctx, Bundle args) {
		context = ctx.getApplicationContext();     // Context.getApplicationContext() 获取Application对象
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				// A proxy that arrives after recycle is closed at once, because recycle already
				// called closeProfileProxy with whatever headset held at that time.
				if (recycled) {
					BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
					return;
				}
				if (profile == BluetoothProfile.HEADSET) {
					headset = (BluetoothHeadset) proxy;
					log("onServiceConnected: headset");
				}
			}
			@Override
			public void onServiceDisconnected(int profile) {
				if (profile == BluetoothProfile.HEADSET) {
					headset = null;
					log("onServiceDisconnected: headset");
				}
			}
		}, BluetoothProfile.HEADSET);

		/* 将指定的操作[增加]给Intent对象 */
		IntentFilter filter = new IntentFilter();
		// 蓝牙耳机音频连接状态发生更改时将发出此意图
		filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);

		/* 广播接收者对象 并重写onReceive接口 */
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				log("onReceive: isRunningOnMainThread=" + ThreadPool.isRunningOnMainThread());   // 判断当前线程是否为主线程

				/* Null */
				if (null == intent) {
					return;
				}
				/* String.isEmpty() Empty! */
				String action = intent.getAction();
				if (TextUtils.isEmpty(action)) {
					return;
				}

				/* ACTION_AUDIO_STATE_CHANGED */
				if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
					int pre = intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE, -1);     // 前一个状态
					int now = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);     // 当前状态
					log("onReceive: pre=" + pre + ", now=" + now);

					// 音频断开：10, 音频连接中：11, 音频已连接：12
					scoFlag = (now == BluetoothHeadset.STATE_AUDIO_CONNECTED);   // 蓝牙输出音频设备已连接。
					log("onReceive: _scoFlag=" + scoFlag);
				}

			}
		};

		boolean sync = true;
		if (args != null) {
			sync = args.getBoolean("sync", true);     // 如果args不为空 则取sync内容 默认为true
		}
		// With the default sync, onReceive runs on the main thread, so a tune wait on the main
		// thread cannot see scoFlag change; unless the flag already matches, that wait ends only
		// by timeout or recycle.
		if (sync) {
			/* 注册广播接收器 */
			context.registerReceiver(receiver, filter);   // 注册指定过滤器IntentFilter的广播接收器
		} else {
			thread = new HandlerThread("ScoSwitcher-Thread");
			thread.start();
			Looper looper = thread.getLooper();
			handler = new Handler(looper);
			context.registerReceiver(receiver, filter, null, handler);
		}

	}
	
	// endregion
	
	
	// region ##### REGULAR[private/inner/protected] #####

	private void log(String s) {
		LogUtil.d("ScoSwitcher", s);
	}

	/**
	 * SCO接口
	 * @param rec [是否录制]
	 * @return [已调用SCO切换: true, 无可用耳机: false]
	 */
	private boolean changeSco(boolean rec) {
		// 如果没有连接蓝牙头戴设备
		if (!isAble()) {
			// AudioManager is not touched here, so tune reports failure at once without waiting.
			return false;
		}

		log("changeSco: rec=" + rec);
		AudioManager am = audioManager;
		if (rec) {
			am.startBluetoothSco();
		} else {
			am.stopBluetoothSco();
		}
		log("changeSco: " + (rec ? "call _am.startBluetoothSco()" : "call _am.stopBluetoothSco()"));

		return true;
	}

	// endregion
	
	
	// region ##### INTERFACE #####

	/**
	 * 判断允许启动SCO
	 * @return [是, 否]
	 */
	public boolean isAble() {
		// BluetoothHeadset: 蓝牙头戴设备代理, 通过BluetoothAdapter.getProfileProxy()取得
		BluetoothHeadset headset = this.headset;
		if (headset == null) {
			log("isAble: _headset is Null");
			return false;
		}

		// BluetoothDevice: 蓝牙设备;
		// BluetoothHeadset.getConnectedDevices(): 获取连接设备列表，许可 BLUETOOTH
		BluetoothDevice dev = null;     // 更改为有效在线设备
		List<BluetoothDevice> lst = headset.getConnectedDevices();
		// The loop keeps the last element, so with two connected devices only the second one's
		// state is checked; an empty list leaves dev null.
		for(BluetoothDevice o:lst){
			dev = o;
		}
		// 如果没有连接蓝牙头戴设备
		if(dev==null){
			return false;
		}

		// BluetoothHeadset.getConnectionState(): 获取设备的连接状态，许可 BLUETOOTH
		int how = headset.getConnectionState(dev);     // 取最后一个已连接设备
		log("isAble: how=" + how);
		return (how == BluetoothHeadset.STATE_CONNECTED);
	}

	@Override
	public void recycle() {
		// A second call does nothing; recycled is set before teardown so that a late proxy
		// callback and a running tune loop both see it.
		if (recycled) return;
		recycled = true;
		
		// Runs before headset is released, because changeSco needs isAble, which reads the proxy.
		changeSco(false);     // 尝试停止SCO
		
		if (null != adapter) {     // 关闭配置文件代理连接
			adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
		}
		if (null != context) {     // 注销广播接收器
			if (null != receiver) {
				context.unregisterReceiver(receiver);
			}
		}

		/* Handler */
		if (null != handler) {
			// Passing null drops every pending callback and message on the handler before its
			// looper is quit.
			handler.removeCallbacksAndMessages(null);
		}
		if (null != thread) {
			log("recycle: _thread.quit()=" + thread.quit());     // 退出线程

			try{
				// 等待线程结束, 最多500毫秒
				log("recycle: _thread.join(500) BEGIN");
				// Waits at most 500 ms; the thread may still be alive afterwards, which the final
				// log shows.
				thread.join(500);
				
			} catch (InterruptedException e) {
				log("recycle: EXCEPTION");
				e.printStackTrace();
				
			} finally {
				log("recycle: _thread.join(500) END, _thread.isAlive()=" + thread.isAlive());
			}
			
		}

		audioManager = null;
		receiver = null;
		thread = null;
		handler = null;
		context = null;
		adapter = null;
		headset = null;
		
	}
	
	/**
	 * 尝试切换SCO状态
	 * @param what [录制与否]
	 * @param limit [超时时间]
	 * @return [SCO调谐成功: ture, SCO调谐失败: false]
	 */
	public boolean tune(boolean what, int limit) {
		log("tune: what=" + what + ", limit=" + limit);

		boolean changeSco = changeSco(what);
		log("tune: changeSco=" + changeSco);
		if (!changeSco) {
			return false;
		}
		// A limit of zero or less skips waiting, so true only means that the start or stop call
		// was made.
		if (limit<1) {     //等于0与小于0的情况下 直接返回true
			return true;
		}

		boolean ret = false;     // 如果超时 则ret=false
		log("tune: wait BEGIN");
		long start = SystemClock.elapsedRealtime();
		// Loop with no sleep: it exits on recycle (ret stays false), on scoFlag equal to what, or
		// on timeout. Example: tune(true, limit) returns true as soon as a broadcast with
		// EXTRA_STATE equal to STATE_AUDIO_CONNECTED sets scoFlag.
		while (true) {
			if(recycled){
				break;
			}
			if (what == scoFlag) {     // 如果输出音频设备已连接
				ret = true;     // 则ret=true
				log("tune: _scoFlag=" + what);
				log("tune: _am.isBluetoothScoOn()=" + audioManager.isBluetoothScoOn());
				break;
			}
			// 如果超时
			if (TimeUtil.isOverflow(start, limit)) {
				log("tune: timeout");
				// On timeout SCO is stopped even when the request was to start it.
				changeSco(false);
				break;
			}
		}
		log("tune: wait END");

		return ret;
	}

	// endregion

}
