package com.beldero.hear.lib.util;

import android.text.TextUtils;

/**
 * 解析工具类
 */

public final class ParseUtil {

    /**
     * 构造
     */
    private ParseUtil() {
    }

    /**
     * 解析实数
     * @param str      字符串
     * @param defValue 默认值
     * @return 实数
     */
    public static double parseDouble(String str, double defValue) {
        // Null or empty text gives defValue. Malformed text also gives defValue after its stack
        // trace is printed.
        if (TextUtils.isEmpty(str))
            return defValue;
        try {
            return Double.parseDouble(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return defValue;
    }

    /**
     * 解析整数
     * @param str      字符串
     * @param defValue 默认值
     * @return 整数
     */
    public static int parseInt(String str, int defValue) {
        if (TextUtils.isEmpty(str))
            return defValue;
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return defValue;
    }

    /**
     * 解析长整数
     * @param str      字符串
     * @param defValue 默认值
     * @return 长整数
     */
    public static long parseLong(String str, long defValue) {
        if (TextUtils.isEmpty(str))
            return defValue;
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return defValue;
    }

    /**
     * 解析字符串为实数数组
     *
     * @param str      字符串
     * @param defValue 默认值
     * @return 实数组
     */
    public static double[] parseToDoubleArray(String str, double defValue) {
        if (str == null)
            return null;
        // Only the whole string is trimmed. Double.parseDouble ignores surrounding spaces, so "1,
        // 2" gives [1.0, 2.0]. Empty parts such as in "1,,2" take defValue, and split drops
        // trailing commas.
        str = str.trim();
        String[] arr = str.split(",");
        double[] results = new double[arr.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = parseDouble(arr[i], defValue);
        }
        return results;
    }

    /**
     * 解析字符串为整数数组
     *
     * @param str      字符串
     * @param defValue 默认值
     * @return 整数组
     */
    public static int[] parseToIntArray(String str, int defValue) {
        if (str == null)
            return null;
        // Integer.parseInt rejects spaces, so "1, 2" gives [1, defValue]. An empty string still
        // yields one element set to defValue.
        str = str.trim();
        String[] arr = str.split(",");
        int[] results = new int[arr.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = parseInt(arr[i], defValue);
        }
        return results;
    }
}
