/*
 * Converts between device packets and equaliser settings, and tracks requests that are still
 * waiting for replies. transmit builds a request through doSend, hands it to the model, and only
 * after a successful send adds the command code to the pending queue for its kind. receive passes
 * each incoming packet to parsePacket, which reads the packet type, sends an acknowledgement where
 * needed, and pairs each reply with the oldest pending code of its kind before reporting it
 * through onReceive. serialEQ turns a band list into a coefficient packet and extractEQ turns one
 * back into bands, and both rely on the shared EqCoeffDlg and FilterCoeffWrap singletons.
 */
package com.beldero.hear.lib.bluetooth.mchp;

import android.os.Bundle;

import com.beldero.hear.lib.audio.Band;
import com.beldero.hear.lib.audio.IBand;
import com.beldero.hear.lib.plan.ITransmit;
import com.beldero.hear.lib.util.LogUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Queue;

/**
 * An implementation of raw bluetooth communication.
 */
class RawImpl extends BaseImpl {

    // ~ Static Vars/Vals ====================================================
    private static final boolean IS_EXEC_UNKNOWN_CODE = false;

    /**
     * Selector codes for the fixed packets that serial returns; they sit just below
     * Integer.MAX_VALUE, away from the small command codes that doSend handles.
     */
    private static final int UN_0 = Integer.MAX_VALUE;
    private static final int UN_1 = Integer.MAX_VALUE - 1;
    private static final int UN_2 = Integer.MAX_VALUE - 2;
    private static final int UN_3 = Integer.MAX_VALUE - 3;
    private static final int UN_4 = Integer.MAX_VALUE - 4;
    private static final int UN_5 = Integer.MAX_VALUE - 5;
    private static final int UN_6 = Integer.MAX_VALUE - 6;

    /**
     * Values for the what argument of onRawPacket, one for each kind of reply that is only logged.
     */
    private static final int GET_TACK_PICTURE = Integer.MAX_VALUE - 11;
    private static final int GET_CMD_ACK = Integer.MAX_VALUE - 10;
    private static final int GET_FW_VER = Integer.MAX_VALUE - 9;

    private static final int GET_GPIO = Integer.MAX_VALUE - 8;
    private static final int SET_EQ = Integer.MAX_VALUE - 7;

    // ~ Instance Vars/Vals ==================================================
    private final Object _queueLock;
    /**
     * FIFO queues of command codes that were sent and still wait for a reply, one queue per reply
     * kind; every access outside the constructor and recycle goes through _queueLock.
     */
    private Queue<Integer> _queue, _getEqQueue, _setEqQueue, _getSwitchEqQueue, _setSwitchEqQueue;

    private int[][] initial_cmd_queue = new int[2][2];
    /**
     * Set by toggleEQ on its first call; while it is true, later toggleEQ calls only update
     * _isEqEnabled and send nothing.
     */
    private boolean switch_eq_back = false;

    /**
     * Set to true by sendMode.
     */
    private boolean reply_screen = false;
    private boolean _isEqEnabled = false;
    private boolean _sendTTS = false;

    private boolean _isNR = false;
    /**
     * Plays the same role for toggleNR as switch_eq_back does for toggleEQ.
     */
    private boolean switch_back = false;

    /**
     * The command byte and parameter that sendNR records to follow the current one.
     */
    private byte next_cmd_para = 0x00;
    private byte next_cmd = 0x00;

    /**
     * Command byte and parameter of the last packet sent by sendMode or sendNR.
     */
    private byte cur_cmd_para = 0x00;
    private byte cur_cmd = 0x00;

    // ~ Constructors ========================================================
    RawImpl(Transport transport) {
        super(transport);
        // One lock guards all five queues, so a lookup across them in isQueue sees a consistent
        // state.
        _queueLock = new Object();
        _queue = new ArrayDeque<>();
        _getEqQueue = new ArrayDeque<>();
        _setEqQueue = new ArrayDeque<>();
        _getSwitchEqQueue = new ArrayDeque<>();
        _setSwitchEqQueue = new ArrayDeque<>();
    }

    // ~ Static Methods ======================================================
    /**
     * 解析命令，返回相应的字节数组
     *
     * @param cmd 命令
     * @return 字节数组
     */
    static byte[] serial(final int cmd) {
        // Returns null for any code without a branch. In each fixed packet the last byte makes
        // bytes 1 through the end add up to a multiple of 256; for UN_1 that is
        // 0x03+0x13+0x05+0x01+0xe4 = 256.
        byte[] req = null;
        if (cmd == -8) {
            // 获取BTM的固件版本
            req = buildPacket(6);
            req[2] = (byte) 0x02;
            req[3] = (byte) 0x08;
            req[4] = (byte) 0x01;
            req[5] = (byte) 0xf5;
        } else if (cmd == UN_0) {
            req = buildPacket(9);
            req[2] = (byte) 0x05;
            req[3] = (byte) 0x03;
            req[4] = (byte) 0xff;
            req[5] = (byte) 0xff;
            req[6] = (byte) 0xfe;
            req[7] = (byte) 0xff;
            req[8] = (byte) 0xfd;
        } else if (cmd == UN_1) {
            req = buildPacket(7);
            req[2] = (byte) 0x03;
            req[3] = (byte) 0x13;
            req[4] = (byte) 0x05;
            req[5] = (byte) 0x01;
            req[6] = (byte) 0xe4;
        } else if (cmd == UN_2) {
            req = buildPacket(7);
            req[2] = (byte) 0x03;
            req[3] = (byte) 0x13;
            req[4] = (byte) 0x05;
            req[5] = (byte) 0x00;
            req[6] = (byte) 0xe5;
        } else if (cmd == UN_3) {
            req = buildPacket(6);
            req[2] = (byte) 0x02;
            req[3] = (byte) 0x1C;
            req[4] = (byte) 0x00;
            req[5] = (byte) 0xe2;
        } else if (cmd == UN_4) {
            req = buildPacket(6);
            req[2] = (byte) 0x02;
            req[3] = (byte) 0x1C;
            req[4] = (byte) 0x0A;
            req[5] = (byte) 0xd8;
        } else if (cmd == UN_5) {
            // UnKnownCode
            req = buildPacket(6);
            req[2] = (byte) 0x02;
            req[3] = (byte) 0x1D;
            req[4] = (byte) 0x1B;
            // Computes the same checksum instead of writing it out: 0x02 + req[3] + req[4] + (0xfe
            // - req[3] - req[4]) = 0x100.
            req[5] = (byte) (0xfe - req[3] - req[4]);
        } else if (cmd == UN_6) {
            // UnKnownCode
            req = buildPacket(6);
            req[2] = (byte) 0x02;
            req[3] = (byte) 0x1D;
            req[4] = (byte) 0x1C;
            req[5] = (byte) (0xfe - req[3] - req[4]);
        }
        return req;
    }

    private static void println(String str) {
        // Every log line from this class uses the "RawImpl" tag.
        LogUtil.d("RawImpl", str);
    }

    private static byte[] buildPacket(final int size) {
        // Fills the common header: 0xaa, 0x00 and a length byte equal to the total size minus
        // four, so a 6-byte packet carries 2. Callers overwrite byte 2 and fill the body and the
        // final checksum byte.
        byte[] pkt = new byte[size];
        pkt[0] = (byte) 0xaa;
        pkt[1] = (byte) 0x00;
        pkt[2] = (byte) (size - 4);
        return pkt;
    }

    private static int calcBandCount(short[] iir_coeff_buff) {
        // Returns -1 for a null buffer or one with fewer than 42 values. Otherwise it starts from
        // five bands and subtracts one for each group of eight that is entirely zero. The last two
        // values are left out of the scan because extractEQ reads them as the global gain. With 42
        // values, groups 0 to 4 cover indices 0 to 39. If indices 0 to 15 are zero and all others
        // are not, the result is 3.
        if (null == iir_coeff_buff) {
            return -1;
        }
        if (iir_coeff_buff.length < 42) {
            return -1;
        }
        int count = 5;
        int con = 0;
        int inc;
        // every all-zero group of 8 coefficients is an unused band
        for (inc = 0; inc < (iir_coeff_buff.length - 2); inc++) {
            if (iir_coeff_buff[inc] == 0x0000) {
                con++;
            }
            // Closes a group after every eighth index and resets the zero count, so zeros spread
            // over two groups never combine into a full group.
            if ((inc + 1) % 8 == 0) {
                if (con == 8) {
                    count--;
                }
                con = 0;
            }
        }
        return count;
    }

    private static FilterCoeff[] buildFilters(int bandcount) {
        // Each filter starts as a pass-through section, with numerator and denominator {1, 0, 0}
        // and gain 0. extractEQ then overwrites coefficients 1 and 2 of both.
        FilterCoeff[] fcoff = new FilterCoeff[bandcount];
        for (int k = 0; k < bandcount; k++) {
            FilterCoeff filter = new FilterCoeff();
            filter.setStage(0);
            filter.setGain(0.0);
            filter.setDen(0, 1.0);
            filter.setDen(1, 0.0);
            filter.setDen(2, 0.0);
            filter.setNum(0, 1.0);
            filter.setNum(1, 0.0);
            filter.setNum(2, 0.0);
            fcoff[k] = filter;
        }
        return fcoff;
    }

    /**
     * 将控制参数解析为字节数组
     *
     * @param mode command, 3 selects the phone sample rate
     * @param data control param
     * @return byte array
     */
    static byte[] serialEQ(int mode, Bundle data) {
        // Returns null when the bundle, its "data" list, or the list after dropping null bands is
        // empty. Mode 3 selects the phone sample rate. The packet holds at most five bands, so any
        // bands after the fifth are ignored.
        if (data == null || data.isEmpty()) {
            return null;
        }
        @SuppressWarnings("unchecked") ArrayList<IBand> bands = data.getParcelableArrayList("data");
        if (bands == null || bands.isEmpty()) {
            return null;
        }
        final boolean phoneFlag = mode == 3;
        println("serialEQ: phoneFlag=" + phoneFlag);

        ArrayList<IBand> list = new ArrayList<>();
        for (IBand band : bands) {
            if (band == null) {
                continue;
            }
            // Frequencies are set on the copies returned by copy(), not on the elements of the
            // bundle's list.
            IBand ele = band.copy();
            ele.setFreq(Packet.formatFreq(ele.getFreq(), phoneFlag));
            list.add(ele);
        }
        if (list.isEmpty()) {
            return null;
        }

        // A missing, infinite or NaN "gain" falls back to -12 before formatGain clamps it.
        double globalGain = data.getDouble("gain", -12.0);
        if (Double.isInfinite(globalGain)) {
            println("serialEQ: globalGain=" + globalGain);
            globalGain = -12.0;
        }
        if (Double.isNaN(globalGain)) {
            println("serialEQ: globalGain=" + globalGain);
            globalGain = -12.0;
        }
        globalGain = Packet.formatGain(globalGain);
        println("serialEQ: globalGain=" + globalGain);

        final EqCoeffDlg dlg = EqCoeffDlg.getInstance();
        final int sampleFreq = Packet.getSampleRate(phoneFlag);

        dlg.m_GlobalGain = globalGain;
        dlg.m_SampleFreq = sampleFreq;
        dlg.m_IterVal = 20;
        dlg.m_StageNum = list.size() > 5 ? 5 : list.size();

        for (int i = 0; i < dlg.m_StageNum; i++) {
            IBand band = list.get(i);
            double freq = band.getFreq();
            double gain = band.getGain();
            double quality = band.getQuality();
            println("serialEQ: real F=" + freq);
            println("serialEQ: real G=" + gain);
            println("serialEQ: real Q=" + quality);

            freq = Packet.formatFreq(freq, phoneFlag);
            gain = Packet.formatGain(gain);
            // The Q is doubled for a boost and halved for a cut before formatQ; extractEQ reverses
            // this. For example, Q 1.0 at +6 dB becomes 2.0, and at -6 dB becomes 0.5.
            if (gain > 0) {
                quality *= 2;
            }
            if (gain < 0) {
                quality /= 2;
            }
            quality = Packet.formatQ(quality);

            dlg.m_Freq[i] = freq;
            dlg.m_Gain[i] = gain;
            dlg.m_Q[i] = quality;
            println("serialEQ: format F=" + freq);
            println("serialEQ: format G=" + gain);
            println("serialEQ: format Q=" + quality);
        }

        final FilterCoeffWrap wrap = FilterCoeffWrap.getInstance();
        // The wrap is reset before any stage is designed. Each stage is then designed and
        // quantized in turn, glbnormandfixed runs once after the last stage, and only then is
        // IIR_Coeff_Buff read.
        wrap.initFilterCoeffWrap();
        for (int i = 0; i < dlg.m_StageNum; ++i) {
            wrap.boost(i, dlg.dBToG(dlg.m_Gain[i]), dlg.m_Freq[i], dlg.m_Q[i], dlg.m_SampleFreq);
            wrap.FilterFixQuantize(i, 30);
        }
        wrap.glbnormandfixed();

        // Byte 2 is 0x56 = 86, which is 90 minus four as in buildPacket. Byte 3 is 0x30, and byte
        // 4 holds 21 for the phone rate or 19 otherwise.
        byte[] data1 = new byte[90];
        data1[0] = (byte) 0xAA;
        data1[1] = (byte) 0x00;
        data1[2] = (byte) 0x56;
        data1[3] = (byte) 0x30;
        data1[4] = (byte) (phoneFlag ? 21 : 19);
        long checksum = data1[1] + data1[2] + data1[3] + data1[4];
        // Each coefficient is written high byte first from index 5 on. A 42-value buffer fills
        // indices 5 to 88 and leaves index 89 for the checksum.
        for (int i = 0; i < wrap.IIR_Coeff_Buff.length; ++i) {
            short s = wrap.IIR_Coeff_Buff[i];
            byte b1 = (byte) (s & 0xFF);
            byte b2 = (byte) ((s >> 8) & 0xFF);
            data1[5 + i * 2] = b2;
            data1[5 + i * 2 + 1] = b1;
            checksum += b1 + b2;
        }

        // Java's % can return a negative value here because the bytes are signed, but the cast to
        // byte reduces modulo 256 either way. The stored byte is therefore always congruent to
        // minus the running sum, so the whole sum is a multiple of 256.
        data1[data1.length - 1] = (byte) (256 - (checksum % 256));
        return data1;
    }

    /**
     * 将字节数组解析为Bundle对象
     *
     * @param cmd    命令
     * @param data   要解析的数据
     * @param start  起始位置
     * @param length 解析长度
     * @return Bundle data
     */
    static Bundle extractEQ(int cmd, byte[] data, int start, int length) {
        // Returns null for null data, a negative start, or a length other than 84. The 84 bytes
        // must be exactly 42 big-endian coefficients beginning at start.
        if (data == null) {
            return null;
        }

        if (start < 0) {
            return null;
        }

        final int size = 42 * 2;
        if (length != size) {
            return null;
        }

        // The checksum is worked out from the trailing byte and the header, but it is only logged
        // and never used to reject the packet.
        long checkSum = 256 - data[start + size];

        short[] IIR_Coeff_Buff = new short[42];
        for (int i = 0; i < IIR_Coeff_Buff.length; i++) {
            int j = start + (i * 2);
            byte b1 = data[j];
            byte b2 = data[j + 1];
            checkSum -= (b1 + b2);

            // Builds a signed 16-bit value with b1 as the high byte. The low byte is masked so
            // that its sign does not carry into the high byte.
            short s = b1;
            s = (short) (s << 8);
            s = (short) (s + (b2 & 0xFF));
            IIR_Coeff_Buff[i] = s;
        }

        checkSum -= data[1] + data[2] + data[3] + data[4];
        println("extractEQ: checksum=" + checkSum);

        // The last two values form the global gain: index 40 is the high word and index 41 the low
        // word. After these reads, k is left at 39, the top of the band area.
        int k = IIR_Coeff_Buff.length;
        k--;
        long t1 = IIR_Coeff_Buff[k] & 0xFFFF;
        k--;
        long t2 = IIR_Coeff_Buff[k] & 0xFFFF;
        k--;
        long GlobalData = ((t2 << 16) & 0xFFFF0000) | (t1 & 0x0000FFFF);
        println("extractEQ: globalData=" + GlobalData);
        // Dividing by 2^30 turns the 32-bit word into a linear gain; for example, 0x40000000 gives
        // 1.0.
        double dwStartupGGain1 = GlobalData / Math.pow(2, 16) / Math.pow(2, 14);

        EqCoeffDlg cf = EqCoeffDlg.getInstance();
        double tmpdB = 0;
        int bandCount = calcBandCount(IIR_Coeff_Buff);
        // When every group is zero, there are no bands, and only the global gain in dB is
        // returned, with infinite or NaN results replaced by 0.
        if (bandCount < 1) {
            println("extractEQ: calcBandCount=" + bandCount);
            double GGain = cf.GTodB(dwStartupGGain1);
            if (Double.isInfinite(GGain)) {
                println("extractEQ: GGain=" + GGain);
                GGain = 0;
            }
            if (Double.isNaN(GGain)) {
                println("extractEQ: GGain=" + GGain);
                GGain = 0;
            }
            GGain = Packet.formatGain(GGain);
            println("extractEQ: GGain=" + GGain);
            Bundle bundle = new Bundle();
            bundle.putDouble("gain", GGain);
            return bundle;
        }
        // skip the unused bands
        for (int i = 0; i < (5 - bandCount); ++i) {
            k -= 8;
        }
        FilterCoeff[] coeffs = buildFilters(bandCount);
        // Reads backward through each group of eight values. Each coefficient takes a pair whose
        // lower index holds the signed high word and whose higher index holds the unsigned low
        // word. Within one group, from low index to high, the order is num2, num1, den2, den1. A
        // high word of 0x4000 with a low word of 0 gives 16384 / 2^14 = 1.0.
        for (int i = coeffs.length - 1; i > -1; --i) {
            FilterCoeff coff = coeffs[i];
            for (int j = 1; j < 3; ++j) {
                t1 = IIR_Coeff_Buff[k] & 0xFFFF;
                k--;
                t2 = IIR_Coeff_Buff[k];
                coff.setDen(j, ((t2 + t1 / Math.pow(2, 16)) / Math.pow(2, 14)));
                k--;
            }
            for (int j = 1; j < 3; ++j) {
                t1 = IIR_Coeff_Buff[k] & 0xFFFF;
                k--;
                t2 = IIR_Coeff_Buff[k];
                coff.setNum(j, (((t2 + t1 / Math.pow(2, 16)) / Math.pow(2, 14))));
                k--;
            }
        }
        double b, a, sinw;

        boolean phoneFlag = cmd == -3;
        final int sampleFreq = Packet.getSampleRate(phoneFlag);

        ArrayList<IBand> list = new ArrayList<>();
        for (int i = coeffs.length - 1; i > -1; --i) {
            FilterCoeff coff = coeffs[i];

            // Recovers the centre frequency and other parameters from the denominator. The
            // frequency is atan(a) / π times the sample rate, so a = 1 gives a quarter of the
            // sample rate: 11025 Hz at 44.1 kHz.
            a = Math.sqrt((coff.getDen(1) + 1 + coff.getDen(2)) / (1 - coff.getDen(1) + coff.getDen(2)));
            // A numerator coefficient 1 of zero would make the general formula divide by zero, so
            // a separate expression is used in that case.
            if (coff.getNum(1) == 0) {
                sinw = ((1 - coff.getNum(2)) * (coff.getDen(2) + 1)) / ((coff.getNum(2) + 1) * (1 - coff.getDen(2)));
            } else {
                sinw = (coff.getNum(1) * (coff.getDen(2) + 1) - 2 * coff.getDen(1)) / (coff.getNum(1) * (coff.getDen(2) - 1));
            }
            b = (Math.sqrt((coff.getDen(1) + 1 + coff.getDen(2)) * (1 - coff.getDen(1) + coff.getDen(2))) / ((1 - coff.getDen(2)) * 2));

            double freq = (2 * Math.atan(a) / 6.2831853071796 * sampleFreq);   //output to Freq
            double gain = ((sinw * a / b + 1 + a * a) / (a / b + 1 + a * a));
            coff.setGain(gain);
            // Each band's computed gain is divided out of the global gain. The gain reported at
            // the end is what remains after all the bands are removed.
            dwStartupGGain1 = dwStartupGGain1 / gain;
            gain = sinw;   //output to Gain
            double quality = b;   //output to Q
            tmpdB = cf.GTodB(gain);
            int realFreq = (int) Math.round(freq);

            println("extractEQ: real F=" + realFreq);
            println("extractEQ: real G=" + tmpdB);
            println("extractEQ: real Q=" + quality);
            int f1 = Packet.formatFreq(realFreq, phoneFlag);
            double g1 = Packet.formatGain(tmpdB);
            double q1 = Packet.formatQ(quality);
            println("extractEQ: format F=" + f1);
            println("extractEQ: format G=" + g1);
            println("extractEQ: format Q=" + q1);

            // Reverses the Q scaling that serialEQ applies: a stored Q of 2.0 with a positive gain
            // comes back as 1.0.
            if (g1 > 0) {
                q1 /= 2;
            }
            if (g1 < 0) {
                q1 *= 2;
            }
            list.add(Band.create().setNumber(i).setFreq(f1).setGain(g1).setQuality(q1));
        }
        double GGain = cf.GTodB(dwStartupGGain1);
        if (Double.isInfinite(GGain)) {
            println("extractEQ: GGain=" + GGain);
            GGain = 0;
        }
        if (Double.isNaN(GGain)) {
            println("extractEQ: GGain=" + GGain);
            GGain = 0;
        }
        GGain = Packet.formatGain(GGain);
        println("extractEQ: GGain=" + GGain);
        // The bands are sorted by frequency and then renumbered 0, 1, 2… in that order. This
        // replaces the group indices set above, so the numbers are always consecutive.
        Collections.sort(list, _sortRule);
        int num = -1;
        for (IBand band : list) {
            if (band == null) {
                continue;
            }
            num++;
            band.setNumber(num);
        }
        // Uses the same "gain" and "data" keys that serialEQ reads, so a decoded bundle can be
        // sent back unchanged.
        Bundle bundle = new Bundle();
        bundle.putDouble("gain", GGain);
        bundle.putParcelableArrayList("data", list);
        return bundle;
    }

    private static boolean doSend(ITransmit model, int cmd, Bundle data) {
        // Returns false for a null model or an unhandled command, and otherwise returns the result
        // of model.transmit. Commands 2 and 3 send EQ coefficients, 4 and 5 set a switch from the
        // "data" boolean, and -8, -7, -2, -3, -4, -5 and 15 send fixed requests.
        if (model == null) {
            return false;
        }
        if (cmd == 2 || cmd == 3) {
            // 设置EQ数据
            byte[] ret = serialEQ(cmd, data);
            return model.transmit(ret);
        } else if (cmd == 4 || cmd == 5) {
            // 设置EQ开关状态
            boolean buffer = data != null && data.getBoolean("data");
            boolean enabled = cmd == 4;
            byte[] req = buildPacket(6);
            req[2] = (byte) 0x02;
            req[3] = (byte) (enabled ? 0x1C : 0x37);
            // Writes 0x0A for command 4 or 0x0B for command 5 when "data" is true, and 0x00 when
            // it is false or the bundle is null.
            req[4] = (byte) (buffer ? (enabled ? 0x0A : 0x0B) : 0x00);
            req[5] = MCHPUtils.calcChecksum(req);
            return model.transmit(req);
        } else if (cmd == -8) {
            // 获取BTM的固件版本
            byte[] req = buildPacket(6);
            req[2] = (byte) 0x02;
            req[3] = (byte) 0x08;
            req[4] = (byte) 0x01;
            req[5] = MCHPUtils.calcChecksum(req);
            return model.transmit(req);
        } else if (cmd == -7) {
            // 获取BTM的信息
            byte[] req = buildPacket(7);
            req[2] = (byte) 0x03;
            req[3] = (byte) 0x02;
            req[4] = (byte) 0x00;
            req[5] = (byte) 0x73;
            req[6] = MCHPUtils.calcChecksum(req);
            return model.transmit(req);
        } else if (cmd == -2 || cmd == -3) {
            // 获取EQ数据
            byte[] req = buildPacket(7);
            req[2] = (byte) 0x03;
            req[3] = (byte) 0x24;
            req[4] = (byte) 0x03;
            // Parameter 0x00 asks for the EQ of command -2 and 0x01 for that of command -3.
            // extractEQ later picks the sample rate from the same code.
            req[5] = (byte) (cmd == -2 ? 0x00 : 0x01);
            req[6] = MCHPUtils.calcChecksum(req);
            return model.transmit(req);
        } else if (cmd == -4 || cmd == -5) {
            // 获取EQ开关状态
            byte[] req = buildPacket(7);
            req[2] = (byte) 0x03;
            req[3] = (byte) 0x02;
            req[4] = (byte) 0x00;
            req[5] = (byte) (cmd == -4 ? 0x3F : (byte) -119);
            req[6] = MCHPUtils.calcChecksum(req);
            return model.transmit(req);
        } else if (cmd == 15) {
            byte[] req = buildPacket(7);
            req[2] = (byte) 0x03;
            req[3] = (byte) 0x02;
            req[4] = (byte) 0x00;
            req[5] = (byte) 0x32;
            req[6] = MCHPUtils.calcChecksum(req);
            return model.transmit(req);
        } else {
            return false;
        }
    }

    // ~ Methods =============================================================

    @Override
    public void recycle() {
        // Empties the queues and sets them to null before the base class recycles. From then on,
        // isQueue, removeQueue, transmit and parsePacket must not be called, because they
        // dereference the queues.
        if (_getSwitchEqQueue != null) {
            _getSwitchEqQueue.clear();
        }
        if (_setSwitchEqQueue != null) {
            _setSwitchEqQueue.clear();
        }
        if (_getEqQueue != null) {
            _getEqQueue.clear();
        }
        if (_setEqQueue != null) {
            _setEqQueue.clear();
        }
        if (_queue != null) {
            _queue.clear();
        }
        _getSwitchEqQueue = null;
        _setSwitchEqQueue = null;
        _getEqQueue = null;
        _setEqQueue = null;
        _queue = null;
        super.recycle();
    }

    /**
     * Has no work to do for raw packets.
     */
    @Override
    void startup() {

    }

    /**
     * True when the code is waiting in any of the five queues.
     */
    boolean isQueue(int cmd) {
        synchronized (_queueLock) {
            return _queue.contains(cmd) || _getEqQueue.contains(cmd) || _setEqQueue.contains(cmd)
                    || _getSwitchEqQueue.contains(cmd) || _setSwitchEqQueue.contains(cmd);
        }
    }

    void removeQueue(int cmd) {
        synchronized (_queueLock) {
            // Queue.remove with an Integer removes only the first matching entry, so a code queued
            // twice stays pending once.
            if (_queue.contains(cmd)) {
                _queue.remove(cmd);
            }
            if (_getEqQueue.contains(cmd)) {
                _getEqQueue.remove(cmd);
            }
            if (_setEqQueue.contains(cmd)) {
                _setEqQueue.remove(cmd);
            }
            if (_getSwitchEqQueue.contains(cmd)) {
                _getSwitchEqQueue.remove(cmd);
            }
            if (_setSwitchEqQueue.contains(cmd)) {
                _setSwitchEqQueue.remove(cmd);
            }
        }
    }

    private Integer pollQueue(Queue<Integer> queue) {
        synchronized (_queueLock) {
            // Returns null when the queue is empty, and the callers treat that as an unmatched
            // reply.
            return queue.poll();
        }
    }

    private boolean parsePacket(byte[] data, int start, int length) {
        // Rejects null or empty data, a negative start, or a range that runs past the end of the
        // array. The return value is true only when a branch reports a reply through onReceive.
        if (data == null) {
            return false;
        }
        if (data.length == 0) {
            return false;
        }
        if (start < 0) {
            return false;
        }
        if ((start + length) > data.length) {
            return false;
        }

        final int len = MCHPUtils.getLen1(data, 1 + start);
        final int packetType = MCHPUtils.getWord(data, 3 + start);
        final byte msgType = data[3 + start];

        // This notification is reported as command -101, but the method does not return here, so
        // the packet is checked by the later branches too.
        if (packetType == 15104) {
            if (len != 4) {
                return false;
            }
            int packetType2 = MCHPUtils.getWord(data, 5 + start);
            if (packetType2 == 1 << 8 && length == 8) {
                if (data[7 + start] == (byte) 0xC0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("cmd", -101);
                    onReceive(bundle);
                }
            }
        }

        // BTM firmware version
        if (packetType == 0x1801) {
            // The version is reported as main.sub.third: main is the high nibble of byte 5, sub is
            // its low nibble, and third is byte 6.
            if (len != 4 || data.length < 7) {
                return false;
            }
            handleEventAck(data, start);
            int subType = MCHPUtils.calcMask(data[5 + start], 0x0F);
            int mainType = MCHPUtils.calcMask(data[5 + start], 0xF0) >> 4;
            String output = "" + mainType + "." + subType + "." + MCHPUtils.calcMask(data[6 + start], 0xFF);
            println("receive: BTM Fw Ver = " + output);
            Bundle bundle = new Bundle();
            bundle.putInt("cmd", -8);
            bundle.putString("data", output);
            onReceive(bundle);
            return true;
        }

        // Set Equalizer
        if (packetType == 0x0030) {
            if (len != 3) {
                return false;
            }
            // Replies are matched to requests in send order: the oldest pending 2 or 3 becomes the
            // reply's command. A reply with nothing pending is dropped. The state is true when the
            // status byte is zero.
            Integer take = pollQueue(_setEqQueue);
            if (take == null) {
                return false;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("cmd", take);
            bundle.putBoolean("state", data[5 + start] == (byte) 0x00);
            onReceive(bundle);
            return true;
        }

        // Get Equalizer
        if (packetType == 0x2e03) {
            // The 86-byte length covers 84 coefficient bytes plus two more. The coefficients start
            // five bytes into the packet, which matches the 84-byte window that extractEQ
            // requires.
            if (len != 86) {
                return false;
            }
            handleEventAck(data, start);
            Integer take = pollQueue(_getEqQueue);
            if (take == null) {
                return false;
            }

            Bundle bundle = extractEQ(take, data, 5 + start, len - 2);
            if (bundle == null) {
                println("receive: extractEQ = null");
                // A reply that does not decode is still reported, with a bundle that holds only
                // the command code.
                bundle = new Bundle();
            }
            bundle.putInt("cmd", take);
            onReceive(bundle);
            return true;
        }

        // These replies are reported as command 4 or 5 directly, and no queue is polled for them.
        if (packetType == 0x001c) {
            if (len != 3) {
                return false;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("cmd", 4);
            bundle.putBoolean("state", data[5 + start] == (byte) 0x00);
            onReceive(bundle);
            return true;
        }

        if (packetType == 0x0037) {
            if (len != 3) {
                return false;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("cmd", 5);
            bundle.putBoolean("state", data[5 + start] == (byte) 0x00);
            onReceive(bundle);
            return true;
        }

        if (msgType == 0x10) {
            // Only a three-byte payload carries a mode, and MIN_VALUE makes every other length
            // fail the check. Mode 0 reports false, and modes 10 and 11 report true.
            int mode = len == 3 ? data[4 + start] : Integer.MIN_VALUE;
            boolean satisfy = mode == 0 || mode == 10 || mode == 11;
            if (satisfy && !_getSwitchEqQueue.isEmpty()) {
                Integer take = pollQueue(_getSwitchEqQueue);
                if (take != null) {
                    handleEventAck(data, start);
                    Bundle bundle = new Bundle();
                    bundle.putInt("cmd", take);
                    bundle.putBoolean("data", mode != 0);
                    onReceive(bundle);
                    return true;
                }
            }
        }
        // Every remaining packet except those with message type 0 is acknowledged before it is
        // dispatched.
        if (msgType != 0x00) {
            handleEventAck(data, start);
        }
        if (msgType == 0x18) {
            onGetFwVer(data, start);
        } else if (msgType == 0x00) {
            onGetCmdAck(data, start);
        } else if (msgType == 0x27/*'\''*/) {
            onGetGPIO(data, start);
        } else if (msgType == 0x2A/*'*'*/) {
            byte event = data[4 + start];
        } else if (msgType == 0x70/*'p'*/) { // tack picture
            if (data[4 + start] != 0x0a || data[5 + start] != 0x05) {
                return false;
            }
            onGetPicture();
        } else if (msgType == 0x10) {
            handleEventEQ(data, start);
        }
        return false;
    }

    @Override
    public Void receive(byte[] data, int start, int length) {
        // The parse result is only logged; the method always returns null.
        boolean parse = parsePacket(data, start, length);
        println("receive: parsePacket=" + parse);
        return null;
    }

    @Override
    public boolean transmit(int cmd, Bundle data) {
        // A code is queued only after the send succeeds, so a failed send leaves no entry waiting
        // for a reply. Commands -8 and 15 are never queued.
        boolean result = doSend(_model, cmd, data);
        if (result) {
            if (cmd == -7) {
                synchronized (_queueLock) {
                    _queue.offer(cmd);
                }
            }
            if (cmd == -2) {
                synchronized (_queueLock) {
                    _getEqQueue.offer(cmd);
                }
            }
            if (cmd == -3) {
                synchronized (_queueLock) {
                    _getEqQueue.offer(cmd);
                }
            }
            if (cmd == 2) {
                synchronized (_queueLock) {
                    _setEqQueue.offer(cmd);
                }
            }
            if (cmd == 3) {
                synchronized (_queueLock) {
                    _setEqQueue.offer(cmd);
                }
            }
            if (cmd == -4) {
                synchronized (_queueLock) {
                    _getSwitchEqQueue.offer(cmd);
                }
            }
            if (cmd == -5) {
                synchronized (_queueLock) {
                    _getSwitchEqQueue.offer(cmd);
                }
            }
            if (cmd == 4) {
                synchronized (_queueLock) {
                    _setSwitchEqQueue.offer(cmd);
                }
            }
            if (cmd == 5) {
                synchronized (_queueLock) {
                    _setSwitchEqQueue.offer(cmd);
                }
            }
        }
        return result;
    }

    private void onReceive(Bundle data) {
        onReceive(_model, data);
    }

    private void onRawPacket(int what, Bundle data) {
        // Logs the reply only; it is not forwarded to the model.
        println("onRawPacket: what=" + what + " args=" + data);
    }

    private boolean check(String lstr) {
        // Accepts command acks whose hex string starts with 1D, 1C, 05 or 30; onGetCmdAck drops
        // all others.
        return lstr != null && (lstr.startsWith("1D") || lstr.startsWith("1C") || lstr.startsWith("05") || lstr.startsWith("30"));
    }

    private boolean submit(byte[] data) {
        // False when there is no model or its transmit fails.
        return _model != null && _model.transmit(data);
    }

    private void handleEventEQ(byte[] data, int start) {
        // 0x0A reports the custom EQ, values 1 to 9 are other presets, and 0 means the EQ is off.
        if (data[4 + start] == 0xA) {
            onSetEQ();
        } else if (data[4 + start] > 0x00 && data[4 + start] < 0xA) {
            println("Default Equalizer is not Custom Equalizer");
        } else if (data[4 + start] == 0x00) {
            println("Equalizer is disabled in the BTM");
        }
    }

    private void handleEventAck(byte[] data, int start) {
        // The acknowledgement echoes the message type from byte 3 of the packet. The last byte
        // makes bytes 1 to 5 add up to 256: 2 + 20 + p + (0xEA - p) = 256.
        byte[] pkt = RawImpl.buildPacket(6);
        pkt[2] = 2;
        pkt[3] = 20;
        pkt[4] = data[3 + start];
        pkt[5] = (byte) (0xEA - pkt[4]);
        submit(pkt);
    }

    private void onSetEQ() {
        onRawPacket(SET_EQ, new Bundle());
    }

    private void onGetPicture() {
        onRawPacket(GET_TACK_PICTURE, new Bundle());
    }

    private void onGetGPIO(byte[] data, int start) {
        // Bytes 4 to 11 become 16 hex characters. Formatter prints a negative Byte as two unsigned
        // hex digits, so the string length stays fixed.
        String dataString = "";
        for (int i = 4; i < 12; i++) {
            dataString += String.format("%02X", (data[start + i]));
        }
        Bundle bundle = new Bundle();
        bundle.putString("data", dataString);
        onRawPacket(GET_GPIO, bundle);
    }

    private void onGetFwVer(byte[] data, int start) {
        // Byte 5 is printed in decimal and byte 6 in hex, so 3 and 0x12 give "v3.12".
        String ver = "v" + String.format(Locale.getDefault(), "%d", data[start + 5]);
        ver += ".";
        ver += String.format("%02X", (data[start + 6]));
        Bundle bundle = new Bundle();
        bundle.putString("data", ver);
        onRawPacket(GET_FW_VER, bundle);
    }

    private void onGetCmdAck(byte[] data, int start) {
        if (data[4 + start] == 0x20 && data[5 + start] != 0) {
            byte cmd_n = data[5 + start];
        }

        // Joins bytes 4 and 5 as hex, for example 0x1C and 0x00 become "1C00", which check
        // accepts.
        String lstr = String.format("%02X", (data[4 + start])) +
                String.format("%02X", (data[5 + start]));

        if (!check(lstr)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("data", lstr);
        onRawPacket(GET_CMD_ACK, bundle);
    }

    private void setCurCmd(byte cmd) {
        cur_cmd = cmd;
    }

    private byte getCurCmd() {
        return cur_cmd;
    }

    private void setCurCmdPara(byte para) {
        cur_cmd_para = para;
    }

    private byte getCurCmdPara() {
        return cur_cmd_para;
    }

    private void setNextCmd(byte cmd) {
        next_cmd = cmd;
    }

    private byte getNextCmd() {
        return next_cmd;
    }

    private void setNextCmdPara(byte para) {
        next_cmd_para = para;
    }

    private byte getNextCmdPara() {
        return next_cmd_para;
    }

    private void setReplyScreen(boolean b) {
        reply_screen = b;
    }

    private boolean getReplyScreen() {
        return reply_screen;
    }

    private void toggleNR(boolean lc_on) {
        // The state is stored on every call, but only the first call sends a packet.
        _isNR = lc_on;
        if (switch_back) {
            return;
        }
        switch_back = true;

        if (lc_on) {
            println("[toggleNR]: Noise Tx on, next cmd: Rx on");
            sendNR((byte) 0x1D, (byte) 0x1B, (byte) 0x1D, (byte) 0x18);
        } else {
            println("[toggleNR]: Noise Tx off, next cmd: Rx off");
            sendNR((byte) 0x1D, (byte) 0x1C, (byte) 0x1D, (byte) 0x19);
        }
    }

    private void toggleEQ(boolean state) {
        _isEqEnabled = state;
        if (switch_eq_back) {
            return;
        }
        switch_eq_back = true;
        if (state) {
            println("[toggleEQ]: Equalizer Tx on");
            sendMode(0x0a);
        } else {
            println("[toggleEQ]: Equalizer Tx off");
            sendMode(0x00);
        }
    }

    private void sendMode(int val) {
        println("[sendMode]: send EQ Mode=" + val);
        // The last byte makes bytes 1 to 5 add up to 256: 2 + 0x1C + val + (0xE2 - val).
        byte[] cmds = {(byte) 0xaa, (byte) 0x00, (byte) 0x02, (byte) 0x1C, (byte) val, (byte) (0xE2 - val)};
        setCurCmd(cmds[3]);
        setCurCmdPara(cmds[4]);
        setReplyScreen(true);
        submit(cmds);
    }

    private void sendNR(byte cur_cmd, byte cur_cmd_para, byte next_cmd, byte next_cmd_para) {
        // Uses the same checksum as serial for this packet layout. The current pair is stored with
        // the packet, and the pair passed as next is stored separately.
        byte[] cmds = {(byte) 0xaa, (byte) 0x00, (byte) 0x02, cur_cmd, cur_cmd_para, (byte) (0xfe - cur_cmd - cur_cmd_para)};
        setCurCmd(cmds[0x03]);
        setCurCmdPara(cmds[0x04]);
        setNextCmd(next_cmd);
        setNextCmdPara(next_cmd_para);
        submit(cmds);
    }

    @Deprecated
    private static byte[] serialEQ(ArrayList<IBand> listedst, boolean phoneFlag) {
        if (listedst == null || listedst.isEmpty()) {
            return null;
        }
        final int sampleFreq = phoneFlag ? 8000 : 44100;
        final int maxFreq = sampleFreq / 2;

        ArrayList<IBand> list = new ArrayList<>();
        for (IBand band : listedst) {
            if (band == null || band.getFreq() > maxFreq) {
                continue;
            }
            list.add(band);
        }
        if (list.isEmpty()) {
            return null;
        }

        EqCoeffDlg dlg = EqCoeffDlg.getInstance();

        dlg.m_GlobalGain = -12;
        dlg.m_SampleFreq = sampleFreq;
        dlg.m_IterVal = 20;
        dlg.m_StageNum = list.size() > 5 ? 5 : list.size();

        for (int i = 0; i < dlg.m_StageNum; i++) {
            IBand devDst = list.get(i);
            double freq = Math.min(maxFreq, Math.max(1, devDst.getFreq()));
            double gain = Math.min(20, Math.max(-100, devDst.getGain()));
            double quality = Math.min(1000, Math.max(0.1, devDst.getQuality()));
            if (gain > 0) {
                quality *= 2;
            }
            if (gain < 0) {
                quality /= 2;
            }

            dlg.m_Freq[i] = freq;
            dlg.m_Gain[i] = gain;
            dlg.m_Q[i] = quality;
            println("serialEQ: F=" + freq);
            println("serialEQ: G=" + gain);
            println("serialEQ: Q=" + quality);
        }

        FilterCoeffWrap wrap = FilterCoeffWrap.getInstance();
        wrap.initFilterCoeffWrap();
        for (int i = 0; i < dlg.m_StageNum; ++i) {
            wrap.boost(i, dlg.dBToG(dlg.m_Gain[i]), dlg.m_Freq[i], dlg.m_Q[i], dlg.m_SampleFreq);
            wrap.FilterFixQuantize(i, 30);
        }
        wrap.glbnormandfixed();

        byte[] data1 = new byte[90];
        data1[0] = (byte) 0xAA;
        data1[1] = (byte) 0x00;
        data1[2] = (byte) 0x56;
        data1[3] = (byte) 0x30;
        data1[4] = (byte) (phoneFlag ? 21 : 19);
        long checksum = data1[1] + data1[2] + data1[3] + data1[4];
        for (int i = 0; i < wrap.IIR_Coeff_Buff.length; ++i) {
            short s = wrap.IIR_Coeff_Buff[i];
            byte b1 = (byte) (s & 0xFF);
            byte b2 = (byte) ((s >> 8) & 0xFF);
            data1[5 + i * 2] = b2;
            data1[5 + i * 2 + 1] = b1;
            checksum += b1 + b2;
        }

        data1[data1.length - 1] = (byte) (256 - (checksum % 256));
        return data1;
    }

    @Deprecated
    private static int getInt(byte[] b) {
        // Reads four bytes little-endian, so {0x01, 0x02, 0, 0} gives 513.
        return (b[0] & 0xFF) + ((b[1] & 0xFF) << 8) + ((b[2] & 0xFF) << 16) + ((b[3] & 0xFF) << 24);
    }

    // ascending order by frequency
    private static Comparator<IBand> _sortRule = new Comparator<IBand>() {

        @Override
        public int compare(IBand band1, IBand band2) {
            // Collections.sort is stable, so bands with the same frequency keep their previous
            // order.
            int freq1 = band1.getFreq();
            int freq2 = band2.getFreq();
            if (freq1 < freq2) {
                return -1;
            } else if (freq1 > freq2) {
                return 1;
            } else {
                return 0;
            }
        }
    };
}
