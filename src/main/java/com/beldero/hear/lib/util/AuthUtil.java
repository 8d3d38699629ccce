/*
 * Bitmask helpers for authorization. They test bits, cut fixed-width hex fields out of a license
 * string at offsets from BaseUtil.hexLength, compare masks, and intersect masks read from a data
 * Bundle.
 */
package com.beldero.hear.lib.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.beldero.hear.lib.bluetooth.IFunc;

public final class AuthUtil implements IFunc {

    public final static int OP_FUNC = 0x0;
    public final static int OP_FUNC_1 = 0x1;
    public final static int OP_FUNC_2 = 0x2;

    private AuthUtil() {
    }

    /**
     * True only when authorized is positive and holds every bit of target. For example, 6 & 4 = 4
     * passes, while 6 & 5 = 4 fails.
     */
    public static boolean contains(int authorized, int target) {
        int result = authorized & target;

        LogUtil.d("AuthUtil", "isAuth: result=" + result);

        if (authorized <= 0 || result != target) return false;

        return true;
    }

    /**
     * Parses as hex a field of width hexLength(2) that starts after a hexLength(6) header, moved
     * on by hexLength(2) for op 1 or hexLength(4) for op 2. It returns Integer.MIN_VALUE for an
     * empty or short license, any other op (begin stays -1) or text that is not hex.
     */
    public static int extractFun(String license, int op) {
        if (TextUtils.isEmpty(license)) return Integer.MIN_VALUE;

        int length = license.length();
        int offset = BaseUtil.hexLength(6);

        if (length <= offset) return Integer.MIN_VALUE;

        int begin = -1;

        if (0 == op) begin = offset;
        if (1 == op) begin = offset + BaseUtil.hexLength(2);
        if (2 == op) begin = offset + BaseUtil.hexLength(4);

        if (begin > length || begin < 0) return Integer.MIN_VALUE;

        int end = begin + BaseUtil.hexLength(2);

        if (end > length) return Integer.MIN_VALUE;

        int fun = Integer.MIN_VALUE;

        try {
            fun = Integer.parseInt(license.substring(begin, end), 16);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return fun;
    }

    /**
     * Returns the license prefix made of the hexLength(6) header plus the fields that op covers,
     * or null when the license is shorter than that.
     */
    public static String extractKey(String license, int op) {
        if (TextUtils.isEmpty(license)) return null;

        int length = BaseUtil.hexLength(6);

        if (0 == op) {
            length += BaseUtil.hexLength(2);
        }
        if (1 == op) {
            length += BaseUtil.hexLength(4);
        }
        if (2 == op) {
            length += BaseUtil.hexLength(6);
        }

        String key = null;

        if (license.length() >= length) key = license.substring(0, length);

        return key;
    }

    /**
     * Equal masks always match; otherwise only the low 16 bits are compared, and without legacy
     * any differing bit fails.
     */
    public static boolean match(int subordinate, int superior, boolean legacy) {
        if (subordinate == superior) return true;

        for (int i = 0; i < 16; i++) {
            int j = 1 << i;

            int m = subordinate & j;
            int n = superior & j;

            if (m != n) {
                if (!legacy) return false;

                if (m == 0 && n == 1) return false;
            }
        }

        return true;
    }

    /**
     * Bitwise AND over the low 16 bits of authFunc and the license's OP_FUNC field, plus fk1 when
     * kind is 1. For example, 0b1011 & 0b0110 gives 0b0010. A missing or non-positive input, or
     * kind equal to Integer.MIN_VALUE, gives 0.
     */
    public static int mergeFunc(int kind, Bundle data) {
        if (Integer.MIN_VALUE == kind) return 0;

        if (null == data) return 0;

        int func1 = data.getInt("authFunc", Integer.MIN_VALUE);
        if (func1 < 1) return 0;

        int func2 = extractFun(data.getString("license"), OP_FUNC);
        if (func2 < 1) return 0;

        int func3 = data.getInt("fk1", Integer.MIN_VALUE);
        data.getInt("fk2", Integer.MIN_VALUE);

        if (kind == 1 && func3 < 1) return 0;

        int func = 0;

        for (int i = 0; i < 16; i++) {
            int j = 1 << i;

            int m = func1 & j;
            int n = func2 & j;

            int k = m & n;

            if (kind == 1) {
                int l = func3 & j;

                k = k & l;
            }

            func |= k;
        }

        return func;
    }

}
