/*
 * Turns one reference value hr, together with a sex flag, into estimates. These are a formatted
 * linear result, a two-number string chosen by bracket, a range string, and per-frequency gain or
 * threshold tables. The two table methods share one structure: seven frequencies are filled from
 * one of seven hr brackets, then 64 is copied from 250 and 12000 from 12500. The result is
 * filtered by an optional frequency list and emitted in ascending frequency order. getAge works
 * separately, mapping a millisecond value to a fixed bracket.
 */
package com.beldero.hear.lib.util;

import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.beldero.hear.lib.audio.Band;
import com.beldero.hear.lib.audio.IBand;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 健康工具集
 */

public final class HealthUtil {

    /**
     * 构造
     */
    private HealthUtil() {
    }

    /**
     * 计算最大心率
     * @param hr 参考值
     * @param isMale 是否为男性
     * @return 最大心率
     */
    public static String calcMHR(double hr, boolean isMale) {
        // A NaN input returns null.
        if (Double.isNaN(hr))
            return null;
        // Example: hr = 30 gives 209 - 21 = 188 for male ("188.00") and 207 - 21 = 186 otherwise.
        double mhr = isMale ? 209 - 0.7 * hr : 207 - 0.7 * hr;
        // Locale.UK keeps '.' as the decimal separator whatever the device locale is.
        return String.format(Locale.UK, "%.2f", mhr);
    }

    /**
     * 估算年龄
     * @param milliseconds 参考值
     * @return 估算年龄
     */
    public static int getAge(int milliseconds) {
        // Thresholds are tested from highest down and the first match wins, e.g. 15000 passes >=
        // 14000 and gives 44. Anything below 4000, including negatives, gives 95.
        if (milliseconds >= 20000)
            return 5;
        if (milliseconds >= 18000)
            return 10;
        if (milliseconds >= 16000)
            return 30;
        if (milliseconds >= 14000)
            return 44;
        if (milliseconds >= 12000)
            return 58;
        if (milliseconds >= 10000)
            return 65;
        if (milliseconds >= 8000)
            return 74;
        if (milliseconds >= 6000)
            return 82;
        if (milliseconds >= 4000)
            return 91;
        return 95;
    }

    /**
     * 推算血压
     * @param hr 参考值
     * @param isMale 是否为男性
     * @return 推算血压 mmHg
     */
    public static String getBP(double hr, boolean isMale) {
        if (Double.isNaN(hr))
            return null;
        // hr is rounded to a whole number through its decimal string, with halves going down: 55.5
        // becomes 55 and 55.51 becomes 56. An infinite hr becomes "Infinity", which BigDecimal
        // cannot parse, so a NumberFormatException is thrown.
        int hr2 = new BigDecimal(hr + "").setScale(0, BigDecimal.ROUND_HALF_DOWN).intValue();
        // Brackets use strict >, so a rounded value of exactly 60 falls through to the > 55 case
        // (male "137/84").
        if (hr2 > 60)
            return isMale ? "148/86" : "145/83";
        if (hr2 > 55)
            return isMale ? "137/84" : "139/82";
        if (hr2 > 50)
            return isMale ? "134/84" : "134/80";
        if (hr2 > 45)
            return isMale ? "128/82" : "128/79";
        if (hr2 > 40)
            return isMale ? "124/81" : "122/78";
        if (hr2 > 35)
            return isMale ? "120/80" : "116/77";
        if (hr2 > 30)
            return isMale ? "117/76" : "114/74";
        if (hr2 > 25)
            return isMale ? "115/75" : "112/73";
        if (hr2 > 20)
            return isMale ? "115/73" : "110/71";
        // Rounded values of 20 or below, including negatives, land here.
        return isMale ? "115/73" : "110/70";
    }

    /**
     * 推算频段增益
     * @param hr 参考值
     * @param isMale 是否为男性
     * @param filterFreqs 保留的频率，为 null 时全部保留
     * @return 频段列表
     */
    public static ArrayList<IBand> getBands(double hr, boolean isMale, int[] filterFreqs) {
        if (Double.isNaN(hr))
            return null;
        // A null filter keeps every frequency. An empty array gives an empty list, so no bands are
        // returned.
        ArrayList<Integer> list = null;
        if (filterFreqs != null) {
            list = new ArrayList<>();
            for (int filterFreq : filterFreqs) {
                list.add(filterFreq);
            }
        }
        // SparseArray keeps its keys sorted, so keyAt later walks 64, 250, 500, 1000, 2000, 4000,
        // 8000, 12000, 12500 whatever order the entries were put in.
        SparseArray<Double> audiometry = new SparseArray<>();
        // These brackets compare the raw hr with >=, unlike the rounded, strict comparisons in
        // getBP and getHR. For example, 69.9 takes the >= 60 table here.
        if (hr >= 70) {
            audiometry.put(250, 1.0);
            audiometry.put(500, 1.1);
            audiometry.put(1000, 1.2);
            audiometry.put(2000, 2.0);
            audiometry.put(4000, isMale ? 4.0 : 3.0);
            audiometry.put(8000, isMale ? 4.9 : 4.2);
            audiometry.put(12500, 8.2);
        } else if (hr >= 60) {
            audiometry.put(250, 1.0);
            audiometry.put(500, isMale ? 1.1 : 1.0);
            audiometry.put(1000, isMale ? 1.1 : 1.2);
            audiometry.put(2000, 1.5);
            audiometry.put(4000, isMale ? 2.7 : 2.0);
            audiometry.put(8000, isMale ? 4.3 : 2.5);
            audiometry.put(12500, isMale ? 7.7 : 6.8);
        } else if (hr >= 50) {
            audiometry.put(250, isMale ? 1.2 : 1.3);
            audiometry.put(500, isMale ? 1.0 : 1.1);
            audiometry.put(1000, isMale ? 1.1 : 1.0);
            audiometry.put(2000, isMale ? 1.3 : 1.2);
            audiometry.put(4000, isMale ? 2.6 : 2.1);
            audiometry.put(8000, isMale ? 3.2 : 2.0);
            audiometry.put(12500, isMale ? 4.9 : 6.2);
        } else if (hr >= 40) {
            audiometry.put(250, 1.2);
            audiometry.put(500, 1.0);
            audiometry.put(1000, 1.0);
            audiometry.put(2000, isMale ? 1.0 : 1.1);
            audiometry.put(4000, isMale ? 1.9 : 1.4);
            audiometry.put(8000, isMale ? 2.1 : 1.8);
            audiometry.put(12500, isMale ? 4.2 : 3.9);
        } else if (hr >= 30) {
            audiometry.put(250, isMale ? 1.2 : 1.4);
            audiometry.put(500, 1.1);
            audiometry.put(1000, isMale ? 1.1 : 1.0);
            audiometry.put(2000, 1.0);
            audiometry.put(4000, isMale ? 1.4 : 1.0);
            audiometry.put(8000, isMale ? 1.6 : 1.1);
            audiometry.put(12500, isMale ? 3.5 : 2.5);
        } else if (hr >= 20) {
            audiometry.put(250, 1.4);
            audiometry.put(500, isMale ? 1.3 : 1.2);
            audiometry.put(1000, isMale ? 1.3 : 1.1);
            audiometry.put(2000, 1.0);
            audiometry.put(4000, isMale ? 1.3 : 1.1);
            audiometry.put(8000, isMale ? 1.3 : 1.2);
            audiometry.put(12500, isMale ? 2.4 : 1.5);
        } else {
            audiometry.put(250, 1.3);
            audiometry.put(500, isMale ? 1.3 : 1.2);
            audiometry.put(1000, isMale ? 1.2 : 1.0);
            audiometry.put(2000, 1.0);
            audiometry.put(4000, isMale ? 1.1 : 1.0);
            audiometry.put(8000, 1.1);
            audiometry.put(12500, isMale ? 3.1 : 2.2);
        }
        // Every branch fills 250 and 12500, so these copies always have a source. The table grows
        // from seven to nine entries.
        audiometry.put(64, audiometry.get(250));
        audiometry.put(12000, audiometry.get(12500));
        ArrayList<IBand> bands = new ArrayList<>();
        // The band number is the index in the full sorted table, not in the filtered result.
        // Filtering to {1000} yields one band numbered 3.
        for (int i = 0; i < audiometry.size(); i++) {
            int freq = audiometry.keyAt(i);
            // freq is boxed for contains, and Integer equality compares by value, so filter
            // matches are exact.
            if (list == null || list.contains(freq))
                bands.add(Band.create().setFreq(freq).setGain(audiometry.get(freq)).setNumber(i));
        }
        return bands;
    }

    /**
     * 推算心率范围
     * @param hr 参考值
     * @return 推算心率范围
     */
    public static String getHR(double hr) {
        if (Double.isNaN(hr))
            return null;
        // Uses the same half-down rounding as getBP. Example: 65.5 becomes 65, which is not > 65,
        // so the result is "72-75"; 65.6 becomes 66 and gives "70-73".
        int hr2 = new BigDecimal(hr + "").setScale(0, BigDecimal.ROUND_HALF_DOWN).intValue();
        if (hr2 > 65)
            return "70-73";
        if (hr2 > 55)
            return "72-75";
        if (hr2 > 45)
            return "72-76";
        if (hr2 > 35)
            return "71-75";
        if (hr2 > 25)
            return "71-74";
        // Rounded values of 25 or below, including negatives, return the same range as the top
        // bracket.
        return "70-73";
    }

    /**
     * 推算听阈
     * @param hr 参考值
     * @param isMale 是否为男性
     * @param filterFreqs 保留的频率，为 null 时全部保留
     * @return 听阈列表
     */
    public static ArrayList<Bundle> getHears(double hr, boolean isMale, int[] filterFreqs) {
        if (Double.isNaN(hr))
            return null;
        ArrayList<Integer> list = null;
        if (filterFreqs != null) {
            list = new ArrayList<>();
            for (int filterFreq : filterFreqs) {
                list.add(filterFreq);
            }
        }
        // Same bracket layout as getBands, but with whole-number values in a sorted
        // SparseIntArray.
        SparseIntArray audiometry = new SparseIntArray();
        if (hr >= 70) {
            audiometry.put(250, 20);
            audiometry.put(500, 21);
            audiometry.put(1000, 22);
            audiometry.put(2000, 30);
            audiometry.put(4000, isMale ? 50 : 40);
            audiometry.put(8000, isMale ? 59 : 52);
            audiometry.put(12500, 92);
        } else if (hr >= 60) {
            audiometry.put(250, isMale ? 16 : 15);
            audiometry.put(500, isMale ? 17 : 15);
            audiometry.put(1000, 17);
            audiometry.put(2000, isMale ? 21 : 20);
            audiometry.put(4000, isMale ? 33 : 25);
            audiometry.put(8000, isMale ? 49 : 30);
            audiometry.put(12500, isMale ? 83 : 73);
        } else if (hr >= 50) {
            audiometry.put(250, isMale ? 13 : 14);
            audiometry.put(500, isMale ? 11 : 12);
            audiometry.put(1000, isMale ? 12 : 11);
            audiometry.put(2000, isMale ? 14 : 13);
            audiometry.put(4000, isMale ? 27 : 22);
            audiometry.put(8000, isMale ? 33 : 21);
            audiometry.put(12500, isMale ? 50 : 63);
        } else if (hr >= 40) {
            audiometry.put(250, 12);
            audiometry.put(500, 10);
            audiometry.put(1000, 10);
            audiometry.put(2000, isMale ? 10 : 11);
            audiometry.put(4000, isMale ? 19 : 14);
            audiometry.put(8000, isMale ? 21 : 18);
            audiometry.put(12500, isMale ? 42 : 39);
        } else if (hr >= 30) {
            audiometry.put(250, isMale ? 9 : 11);
            audiometry.put(500, 8);
            audiometry.put(1000, isMale ? 8 : 7);
            audiometry.put(2000, 7);
            audiometry.put(4000, isMale ? 11 : 7);
            audiometry.put(8000, isMale ? 13 : 8);
            audiometry.put(12500, isMale ? 32 : 22);
        } else if (hr >= 20) {
            audiometry.put(250, 9);
            audiometry.put(500, isMale ? 8 : 7);
            audiometry.put(1000, isMale ? 8 : 6);
            audiometry.put(2000, 5);
            audiometry.put(4000, isMale ? 8 : 6);
            audiometry.put(8000, isMale ? 8 : 7);
            audiometry.put(12500, isMale ? 19 : 10);
        } else {
            audiometry.put(250, isMale ? 9 : 11);
            audiometry.put(500, isMale ? 9 : 10);
            audiometry.put(1000, 8);
            audiometry.put(2000, isMale ? 6 : 8);
            audiometry.put(4000, isMale ? 7 : 8);
            audiometry.put(8000, isMale ? 7 : 9);
            audiometry.put(12500, isMale ? 27 : 20);
        }
        // SparseIntArray.get returns 0 for a missing key, but 250 and 12500 are set in every
        // branch, so the copies are real values.
        audiometry.put(64, audiometry.get(250));
        audiometry.put(12000, audiometry.get(12500));
        ArrayList<Bundle> bands = new ArrayList<>();
        for (int i = 0; i < audiometry.size(); i++) {
            int freq = audiometry.keyAt(i);
            if (list == null || list.contains(freq)) {
                // Each result carries only "freq" and "gain" and no index, unlike the numbered
                // bands from getBands.
                Bundle bundle = new Bundle();
                bundle.putInt("freq", freq);
                // The int is stored as a double, so readers must use getDouble. Example: hr = 45,
                // male, 4000 Hz gives 19.0.
                bundle.putDouble("gain", audiometry.get(freq));
                bands.add(bundle);
            }
        }
        return bands;
    }
}
