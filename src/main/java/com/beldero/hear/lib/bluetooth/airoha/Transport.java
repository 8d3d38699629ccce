/*
 * Base for transports that hold EQ commands until A2DP is streaming. Entries are added with
 * enqueue, and startA2dp plays a silent asset through MediaPlayer. When the A2DP profile
 * broadcasts STATE_PLAYING, onBroadcast drains the queued cmd-2 entries by calling last for
 * channels 1 and 2 and passing each result to consume. When the clip ends, startA2dp runs again
 * and replays it only while the queue is non-empty. A separate SparseArray cache keyed by command
 * backs exec(28), and recycle releases the player, the receiver and the proxy and clears both
 * stores.
 */
package com.beldero.hear.lib.bluetooth.airoha;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.SparseArray;

import com.beldero.hear.lib.bluetooth.ITransport;
import com.beldero.hear.lib.listener.OnEventListener;
import com.beldero.hear.lib.util.LogUtil;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class Transport implements ITransport {

	protected String _logTag = "Transport-Airoha";
	protected int _vendor = Integer.MIN_VALUE;

	private Context context;     // 上下文
	/**
	 * Holds the most recent Bundle per command key from cache; exec(28) reads it back.
	 */
	private SparseArray<Bundle> cached = new SparseArray<>();     // 将int映射到对象的改进哈希图

	/**
	 * Unbounded and thread-safe; entries with cmd 2 are EQ settings that last() collapses per
	 * channel, and other entries stay until recycle.
	 */
	private BlockingQueue<Bundle> queue = new LinkedBlockingQueue<>();     // 待发送的Bundle队列

	private OnEventListener l;
	private BroadcastReceiver receiver;     // A2DP播放状态接收器
	private MediaPlayer player;     // 播放
	private boolean recycled;
	private BluetoothA2dp a2dp;
	private BluetoothAdapter adapter;

	// region ##### CONSTRUCTOR #####

	public Transport(Context context) {
		this.context = context.getApplicationContext();
		// region ##### MediaPlayer #####
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {     // setOnCompletionListener: 设置播放完毕的监听器
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Any queued entry, EQ or not, makes the clip replay, so A2DP keeps playing until
				// the queue is empty.
				startA2dp();     // 队列不为空时重新播放
			}
		});
		AssetFileDescriptor afd = null;
		try{
			// The asset must exist in the app's assets; an IOException is only printed.
			afd = this.context.getAssets().openFd("silence.mp3");     // AssetFileDescriptor: 资产文件描述
			FileDescriptor fd = afd.getFileDescriptor();     // 取得silence.mp3文件描述
			player.reset();
			player.setDataSource(fd, afd.getStartOffset(), afd.getLength());     // 设置开始偏移和长度
			player.prepare();     // 初始化播放器

			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != afd) {     // 多次关闭没有问题 则没有调用afd.close的地方可以调用
				try{
					afd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onBroadcast(intent);
			}
		};
		IntentFilter filter = new IntentFilter();     // 取得播放通知
		filter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
		this.context.registerReceiver(receiver, filter);     // 添加对系统相关事件的接受

		adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.getProfileProxy(this.context, new BluetoothProfile.ServiceListener() {
			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile == BluetoothProfile.A2DP) {
					if (recycled) {     // 已回收: 关闭迟到的代理连接
						BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.A2DP, proxy);
						return;
					}
					a2dp = (BluetoothA2dp) proxy;
				}
			}

			@Override
			public void onServiceDisconnected(int profile) {
				if (profile == BluetoothProfile.A2DP) {
					a2dp = null;
				}
			}
		}, BluetoothProfile.A2DP);
	}

	// endregion


	// region ##### REGULAR #####

	protected void cache(int cmd, Bundle args) {
		if (recycled) return;
		SparseArray<Bundle> c = this.cached;
		if (null == c) return;

		// A second put for the same cmd replaces the earlier Bundle.
		c.put(cmd, args);
	}

	protected void consume(Bundle args) {
		println("consume: args=" + args);
	}

	protected void enqueue(Bundle args) {
		if (recycled) return;
		if (null == args) return;

		queue.add(args);
	}

	protected boolean isA2dp() {
		BluetoothA2dp a2dp = this.a2dp;
		if (a2dp != null) {
			BluetoothDevice _dev = null;
			List<BluetoothDevice> _lst = a2dp.getConnectedDevices();
			// Only the last connected device is checked; with no device or no proxy yet, the
			// result is false.
			for(BluetoothDevice _o:_lst){
				_dev = _o;
			}
			if (_dev != null) {
				return a2dp.isA2dpPlaying(_dev);
			}
		}

		return false;
	}

	protected boolean isEmpty() {
		boolean ret = true;
		do {
			// Returns true when the queue is null or holds no entry with cmd 2; other entries do
			// not count, so empty here means no EQ work is pending.
			if ((null == queue) || queue.isEmpty()) {
				break;
			}
			for(Bundle args :queue){
				if (null == args) continue;

				int cmd = args.getInt("cmd", Integer.MIN_VALUE);
				if (cmd == 2) {     // EQ命令
					ret = false;
					break;
				}
			}
		} while (false);

		return ret;
	}

	protected Bundle last(int chan) {     // 返回队列中的最后一个元素参数(最后一个EQ音效参数)
		if (isEmpty()) {
			return null;
		}

		Bundle ret = null;
		List<Bundle> reserve = new ArrayList<>();     // 待移除的
		for (Bundle bundle : queue) {
			if (null == bundle) continue;

			int cmd = bundle.getInt("cmd", Integer.MIN_VALUE);     // 尝试取出数据所属"cmd"
			if (cmd == 2) {
				// 尝试取出当前是发送给哪个channel通道
				int channel = bundle.getInt("channel", 0);     // 尝试获取数据所属"channel"
				// 例: 如果第0条数据在对左耳进行效果调节, 同时, 第二条数据也在对左耳进行效果调节, 则第0条数据会被删除
				if ((chan == channel) || ((chan != 2) && (channel != 2))) {
					reserve.add(bundle);     // 需要删除当前效果调节数据(例: 若两条数据都在调左耳, 则第0条数据不需要发送)
					ret = bundle;
				}
			}
		}
		if (!reserve.isEmpty()) {     // 若存在匹配的EQ数据
			// Matches are removed after the scan rather than during it, so the iteration over the
			// queue is not disturbed.
			queue.removeAll(reserve);     // 一次性把reserve里面的数据从队列中移除
		}

		return ret;
	}

	protected void onBroadcast(Intent keep) {
		if (recycled) return;
		if (null == keep) return;

		String action = keep.getAction();
		if (BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED.equals(action)) {     // 蓝牙A2DP播放状态的改变
			int state = keep.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_NOT_PLAYING);     // 播放状态
			if (state == BluetoothA2dp.STATE_PLAYING) {

				println("onBroadcast: consume eq-queue BEGIN");
				int[] channel = new int[]{1, 2};
				// Repeats until no cmd-2 entry remains or recycle runs. One pass over channels 1
				// and 2 removes every cmd-2 entry present at that moment, so more passes happen
				// only when entries arrive meanwhile.
				do {     // 先执行一遍再判断一次
					if (recycled) {
						break;
					}
					if (isEmpty()) {
						break;
					}

					for (int chan : channel) {
						Bundle args = last(chan);     // 成功则消费重复EQ数据
						if (null != args) {
							consume(args);
						}
					}
				} while (true);
				println("onBroadcast: consume eq-queue END");

			}
		}


	}

	protected void onNotify(int evt, Bundle args) {
		if (recycled) return;

		if (null != args) {
			// The caller's Bundle is modified in place to carry _vendor.
			args.putInt("btVendor", _vendor);
		}
		OnEventListener l = this.l;
		if (null != l) {
			l.onEvent(this, evt, args, null);
		}

	}

	protected void println(String s) {
		LogUtil.d(_logTag, s);
	}

	protected byte[] translate(int cmd, Bundle args) {
		return null;
	}

	// endregion


	// region ##### INTERFACE #####

	@Override
	public Bundle exec(int cmd) {
		return exec(cmd, null);
	}

	@Override
	public Bundle exec(int cmd, Bundle args) {

		SparseArray<Bundle> c = this.cached;
		Bundle ret = null;

		switch (cmd) {
			// Looks up the cached Bundle whose key is the int "data" in args; a missing key,
			// missing args or an unknown command yields null.
			case 28:            // 0x1C
				if (null == c) return null;
				if (null == args) return null;

				int key = args.getInt("data", Integer.MIN_VALUE);
				if (key != Integer.MIN_VALUE) {
					ret = c.get(key);
				}
				break;

			default:
				break;

		}

		return ret;

	}

	@Override
	public Void receive(byte[] data, int head, int size) {
		return null;
	}

	@Override
	public void recycle() {
		if (recycled) return;
		// Set first so that the proxy listener closes any proxy that connects after this point.
		recycled = true;

		if (null != cached) {
			cached.clear();
		}
		if (null != queue) {
			queue.clear();
		}
		if (null != player) {
			player.release();
		}
		if (null != context) {
			if (null != receiver) {     // 注销广播接收器
				context.unregisterReceiver(receiver);
			}
		}
		if (null != adapter) {     // adapter: 关闭配置文件代理连接
			// a2dp may still be null if the proxy never connected.
			adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
		}

		receiver = null;
		context = null;
		a2dp = null;
		adapter = null;
		player = null;
		// With queue null, isEmpty returns true, so last returns null and startA2dp returns early
		// after recycle.
		queue = null;
		l = null;
		cached = null;
		_logTag = null;

	}

	@Override
	public void setCallback(int evt, OnEventListener l) {
		this.l = l;
	}

	protected void startA2dp() {     // 播放静音音频以开启A2DP

		if (recycled) {
			return;
		}
		if (null == player) {
			return;
		}
		if (null == queue) {
			return;
		}
		if (queue.isEmpty()) {
			return;
		}

		// Pausing and seeking to 0 restarts the clip from the beginning, whether or not it was
		// already playing.
		if (player.isPlaying()) {
			player.pause();
		}
		player.seekTo(0);
		player.start();

	}

	@Override
	public boolean transmit(int cmd) {
		return transmit(cmd, null);
	}

	@Override
	public boolean transmit(byte[] data) {
		return ((null != data) && transmit(data, data.length));
	}

	protected boolean write(OutputStream out, byte[] data, int offset, int size) {
		if (null == out) return false;

		do {
			if (null == data) {
				break;
			}
			if (offset < 0) {
				break;
			}
			// Arrays too short for offset+size are rejected without writing; true is returned only
			// after both write and flush succeed.
			if ((offset + size) > data.length) {
				break;
			}

			try {
				out.write(data, offset, size);
				out.flush();

				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} while (false);     // false配合break跳出循环

		return false;
	}

	// endregion

}
