/*
 * Implements the vendor-2 transport by routing outgoing commands to RawImpl or AidImpl and
 * splitting incoming bytes into frames for them. receive logs each chunk as hex and handles a wake
 * echo. It then gives a pending license reply the first chance at the bytes, and handlePacket
 * walks the frames and dispatches them by event code. _licenseFlag and _statusFlag are shared
 * across calls: transmit and ack events set them, and handleLicense, onTimeout and later acks
 * clear them. recycle tears everything down once, and afterwards responses are dropped.
 */
package com.beldero.hear.lib.bluetooth.mchp;

import android.os.Bundle;
import android.text.TextUtils;

import com.beldero.hear.lib.bluetooth.Block;
import com.beldero.hear.lib.listener.OnEventListener;
import com.beldero.hear.lib.util.AuthUtil;
import com.beldero.hear.lib.util.BaseUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Transport extends com.beldero.hear.lib.bluetooth.Transport {

    private static final boolean IS_WAKE_WITH_AUTH = false;

    private AidImpl _aid;
    private RawImpl _raw;
    /**
     * Set by an OK MMI ack while a -7 request is queued. It is cleared when an 8- or 12-byte
     * license arrives or when -7 times out.
     */
    private boolean _licenseFlag;
    private boolean _recycled;

    /**
     * Set after a successful -25 transmit. The next 3-byte HA ack reports its status as a -25
     * response and clears it.
     */
    private boolean _statusFlag;

    public Transport(final InputStream in, final OutputStream out) {
        super(in, out);
        // Every response Bundle carries this value as "btVendor".
        _vendor = 2;
        _logTag = "Transport-MCHP";
        _aid = new AidImpl(this);
        _raw = new RawImpl(this);
    }

    @Override
    public void recycle() {
        if(_recycled) {
            return;
        }
        _recycled = true;

        if(_aid != null) {
            _aid.recycle();
        }
        if(_raw != null) {
            _raw.recycle();
        }

        _aid = null;
        _raw = null;
        super.recycle();
    }

    /**
     * Sends the -8 packet over a temporary Block, waits 100, reads up to two chunks with a 300
     * timeout each, and joins them. The result is 2 when the reply starts 0xAA 0x00 (for example
     * AA 00 03 ...), and Integer.MIN_VALUE otherwise or when nothing arrives.
     */
    private int identify() {
        if(_in == null || _out == null){
            return Integer.MIN_VALUE;
        }
        byte[] b = RawImpl.serial(-8);
        if(b == null) return Integer.MIN_VALUE;
        Block block = new Block(_in, _out);
        block.write(b);
        block.block(100);
        ArrayList<byte[]> l = new ArrayList<>();
        int sum = 0;
        for (int i = 0; i < 2; i++) {
            byte[] p = block.read(300);
            if (null != p) {
                l.add(p);
                sum += p.length;
            }
        }
        block.recycle();
        if(sum < 1){
            return Integer.MIN_VALUE;
        }
        b = new byte[sum];
        sum = 0;
        for(byte[] p : l){
            System.arraycopy(p, 0, b, sum, p.length);
            sum += p.length;
        }
        return  (
            b.length>1 &&
            (byte) Packet.PACKET_HEADER == b[0] &&
            0 == b[1]
            )?2:Integer.MIN_VALUE;
    }

    OnEventListener getCallback() {
        return _l;
    }

    @Override
    public Bundle exec(int cmd, Bundle data) {
        // Command 4 sends -8 and then starts RawImpl. Command 12 returns the identify result under
        // "data".
        if(cmd == 4){
            transmit(-8);
            _raw.startup();
            return null;
        } else if(12 == cmd){
            int v = identify();
            Bundle b = new Bundle();
            b.putInt("data", v);
            return b;
        } else {
            return super.exec(cmd, data);
        }
    }

    @SuppressWarnings("all")
    @Override
    public Void receive(byte[] data, int offset, int len) {
        String hex;
        if(data == null || len < 0 || len > data.length){
            return null;
        }
        hex = BaseUtil.bytesToHex(data, offset, len, " ");
        if(hex != null){
            Bundle buz = new Bundle();
            buz.putString("data", hex);
            // Each incoming chunk is reported as hex with this tag before any parsing.
            buz.putInt("cmd", -2147483647);
            onResp(buz);
        }

        // A single 0x0A byte is a wake without a license. With 9 bytes, the 8 after it are
        // hex-decoded; if AuthUtil finds function 2, the chunk is dropped here, and otherwise it
        // falls through.
        if(data[offset] == Packet.EVENT_WAKE_ECHO){
            if(len == 1) {
                // wake with mask
                onWake(null);
                return null;
            } else if(len == 9) {
                // echo carrying a license is consumed here
                hex = BaseUtil.bytesToHex(data, offset + 1, len - 1);
                int v = AuthUtil.extractFun(hex, 0);
                if (AuthUtil.contains(v, 2)) {
                    return null;
                }
            }
        }

        // Checked before frame parsing, so a pending 8- or 12-byte license is consumed instead of
        // being read as a frame.
        if (handleLicense(data, offset, len)) {
            return null;
        }

        return handlePacket(data, offset, len);
    }

    private Void handlePacket(byte[] data, int offset, int len) {
        int packet_count = 0;
        int len0;
        int event;
        int len1;
        int pos;
        int status;

        // A frame is the 0xAA header, a big-endian length len1 at bytes 1-2, then len1 bytes
        // starting with the two-byte event, then one more byte, for len1 + 4 bytes in total.
        if(len < 2) {
            return null;
        }
        if(MCHPUtils.calcMask(data[offset], 0xff) != Packet.PACKET_HEADER) {
            return null;
        }
        try{
            // 多包判断
            if(MCHPUtils.getLen1(data, 1) + 4 == len) {
                packet_count = 1;
            } else {
                pos = 0;
                while(pos != len && !_recycled) {
                    if(pos > len){
                        break;
                    }
                    len0 = MCHPUtils.getLen1(data, pos + 1);
                    packet_count ++;
                    pos = pos + 4 + len0;
                }
                println("receive: More than one ACK, number of ACK: " + packet_count);
            }

            if(_recycled) {
                println("receive: _recycled=true");
                return null;
            }
            if(packet_count < 1){
                println("receive: packet_count<1");
                return null;
            }
            pos = 0;
            for(int i = 0; i < packet_count; i ++){
                len1 = MCHPUtils.getLen1(data, pos + 1);
                event = MCHPUtils.getWord(data, pos + 3);
                println("receive: packet[" + i + "] event=" + event + ", len1=" + len1);
                len0 = len1 + 4;

                // An OK 3-byte MMI ack while -7 is queued arms the license flag and tries the
                // bytes after this frame as the license. If they are consumed, this frame is not
                // dispatched.
                if (event == Packet.ACK_EVENT_MMI) {
                    status = data[pos + 5];
                    println("receive: ACK-EVENT(MMI) status=" + status);
                    _licenseFlag = len1 == 3 && status == Packet.ACK_STATUS_OK
                        && _raw.isQueue(-7);
                    if (_licenseFlag) {
                        println("receive: get license ack event");
                        if (handleLicense(data, len0, len - len0)) {
                            continue;
                        }
                    }
                }

                // A failed HA ack is reported as -24. A pending -25 is answered with true or false
                // from the same status.
                if (event == Packet.ACK_EVENT_HA && len1 == 3) {
                    status = data[pos + 5];
                    if (status != Packet.ACK_STATUS_OK) {
                        Bundle buz = new Bundle();
                        buz.putInt("cmd",-24);
                        onResp(buz);
                    }
                    if (_statusFlag) {
                        _statusFlag = false;
                        Bundle buz = new Bundle();
                        buz.putInt("cmd",-25);
                        buz.putBoolean("data",status == Packet.ACK_STATUS_OK);
                        onResp(buz);
                    }
                    println("receive: ACK-EVENT(HA) status=" + status);
                }

                // 分发数据事件于处理类
                if (event == Packet.DATA_EVENT_HA_D2HR) {
                    _aid.receive(data, pos, len0);
                } else {
                    _raw.receive(data, pos, len0);
                }

                // 处理下一数据包
                pos += len0;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Accepts only 8 or 12 bytes while the flag is set. It clears the flag, dequeues -7 and
     * cancels its timeout. Only a 12-byte license passes the len >= 10 check, so it gets both fk1
     * and fk2, and an 8-byte one gets neither.
     */
    private boolean handleLicense(byte[] data, int offset, int len) {
        if (!_licenseFlag) {
            return false;
        }
        if (len != 8 && len != 12) {
            return false;
        }
        _licenseFlag = false;
        _raw.removeQueue(-7);
        setTimeout(-7, false);
        println("handleLicense: get license data");
        String license = BaseUtil.bytesToHex(data, offset, len);
        Bundle buz = new Bundle();
        buz.putString("data", license);
        buz.putInt("cmd", -7);
        if (len >= 10) {
            buz.putInt("fk1", AuthUtil.extractFun(license, 1));
        }
        if (len >= 12) {
            buz.putInt("fk2", AuthUtil.extractFun(license, 2));
        }
        onResp(buz);
        return true;
    }

    @Override
    public boolean transmit(int cmd, final Bundle data) {
        super.transmit(cmd, data);
        boolean r;
        if(isRaw(cmd)){
            r = _raw.transmit(cmd, data);
        } else {
            r = _aid.transmit(cmd, data);
        }
        if(r && cmd == -7) {
            setTimeout(cmd, true);
        }
        if(r&&cmd==-25){
            _statusFlag=true;
        }
        return r;
    }

    /**
     * Stamps the vendor and passes the Bundle on as event -36; nothing is sent after recycle.
     */
    private void onResp(Bundle buz) {
        if(_recycled) {
            return;
        }
        if (buz != null) {
            buz.putInt("btVendor", _vendor);
        }
        onNotify(-36, buz);
    }

    @Override
    protected void onTimeout(int cmd) {
        super.onTimeout(cmd);
        if(_recycled) {
            return;
        }
        if (cmd == -7) {
            _licenseFlag = false;
        }
        if(_raw != null) {
            _raw.removeQueue(cmd);
        }
    }

    private void onWake(String key) {
        println("onWake");
        Bundle buz = new Bundle();
        if (!TextUtils.isEmpty(key)) {
            buz.putString("license", key);
        }
        buz.putInt("cmd", -15);
        onResp(buz);
    }

    /**
     * Commands ±2 to ±5, -7, -8 and -15 go to RawImpl; everything else goes to AidImpl.
     */
    private boolean isRaw(int cmd) {
        return cmd == -7 ||
            cmd == -8 ||
            cmd == -15 ||
            cmd == -2 ||
            cmd == 2 ||
            cmd == -4 ||
            cmd == 4 ||
            cmd == -3 ||
            cmd == 3 ||
            cmd == -5 ||
            cmd == 5;
    }
}
