/*
 * Saves a list of bands as a JSON array in a SharedPreferences file named by the key, under that
 * same key, and reads it back into IBand objects. setBandLevel pushes band gains into an Android
 * Equalizer. It does this by snapping each equalizer band's center to one of five frequencies and
 * using the gain stored for that frequency.
 */
package com.beldero.hear.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;
import android.text.TextUtils;
import android.util.SparseArray;

import com.beldero.hear.lib.audio.Band;
import com.beldero.hear.lib.audio.IBand;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BandUtil {

    private BandUtil() {
    }

    /**
     * number is set to the array index, so numbers follow stored positions even when other entries
     * are skipped; an element that is not an object yields null.
     */
    private static IBand readBand(JSONArray arr, int index) {
        if (null == arr) return null;
        if (index < 0 || index >= arr.length()) return null;

        IBand band = null;

        try {
            JSONObject obj = arr.getJSONObject(index);

            band = parseBand(obj);
            band.setNumber(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return band;
    }

    private static IBand parseBand(JSONObject obj) {
        if (null == obj) return null;

        // Missing keys default to freq 0x64, gain 0, quality 0.7 and ear 0.
        IBand band = Band.create()
                .setFreq(obj.optInt("freq", 0x64))
                .setGain(obj.optDouble("gain", 0d))
                .setQuality(obj.optDouble("quality", 0.7d))
                .setEar(obj.optInt("ear", 0));

        return band;
    }

    private static JSONObject toJson(IBand band) {
        if (null == band) return null;
        JSONObject obj = new JSONObject();

        try {
            obj.put("ear", band.getEar());
            obj.put("gain", band.getGain());
            obj.put("freq", band.getFreq());
            obj.put("quality", band.getQuality());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    public static ArrayList<IBand> copy(ArrayList<IBand> bands) {
        if (null == bands) return null;

        ArrayList<IBand> copy = new ArrayList<IBand>();

        for (IBand band : bands) {
            copy.add(null == band ? null : band.copy());
        }

        return copy;
    }

    /**
     * Returns null for a missing context, key or stored string, or for JSON that does not parse;
     * entries that cannot be read are skipped.
     */
    public static ArrayList<IBand> getBands(Context ctx, String key) {
        if (null == ctx) return null;
        if (TextUtils.isEmpty(key)) return null;

        String json = ctx.getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, null);
        if (TextUtils.isEmpty(json)) return null;

        JSONArray arr = null;

        try {
            arr = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null == arr) return null;

        ArrayList<IBand> bands = new ArrayList<IBand>();

        for (int i = 0; i < arr.length(); i++) {
            IBand band = readBand(arr, i);
            if (null == band) continue;

            bands.add(band);
        }

        return bands;
    }

    public static boolean putBands(Context ctx, String key, ArrayList<IBand> bands) {
        if (null == bands) return false;
        if (null == ctx) return false;
        if (TextUtils.isEmpty(key)) return false;

        JSONArray arr = new JSONArray();
        SharedPreferences store = ctx.getSharedPreferences(key, Context.MODE_PRIVATE);

        for (int i = 0; i < bands.size(); i++) {
            JSONObject obj = toJson(bands.get(i));
            // Null bands are left out, so later bands move down one index when read back.
            if (null == obj) continue;

            arr.put(obj);
        }

        // commit writes synchronously and reports whether the write succeeded.
        return store.edit().putString(key, arr.toString()).commit();
    }

    public static boolean setBandLevel(Equalizer equalizer, ArrayList<IBand> bands) {
        if (null == equalizer) return false;
        if (null == bands) return false;

        ///清空
        if (bands.isEmpty()) {
            for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
                equalizer.setBandLevel(i, (short) 0);
            }
            return false;
        }

        SparseArray<Double> map = new SparseArray<Double>();

        for (IBand band : bands) {
            if (null == band) continue;

            double gain = band.getGain();
            int freq = band.getFreq();

            // Only bands at exactly 64, 250, 1000, 4000 or 12000 are used; a later band with the
            // same freq replaces an earlier one.
            if (0x40 != freq && 0xfa != freq && 0x3e8 != freq && 0xfa0 != freq && 0x2ee0 != freq) continue;

            map.put(freq, gain);
        }

        ///64 250 1000 4000 12000
        for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
            // getCenterFreq is in milliHertz, so this division gives Hz.
            int centerFreq = equalizer.getCenterFreq(i) / 1000;

            // Centers up to 125 Hz use 64, up to 500 use 250, up to 1500 use 1000, up to 10000 use
            // 4000, and anything higher uses 12000. For example, 3600000 mHz is 3600 Hz and takes
            // the 4000 gain.
            if (centerFreq <= 0x7d) {
                centerFreq = 0x40;
            } else if (centerFreq <= 0x1f4) {
                centerFreq = 0xfa;
            } else if (centerFreq <= 0x5dc) {
                centerFreq = 0x3e8;
            } else if (centerFreq <= 0x17c0 || centerFreq <= 0x2710) {
                centerFreq = 0xfa0;
            } else {
                centerFreq = 0x2ee0;
            }

            Double gain = map.get(centerFreq, 0d);

            // A missing gain is 0. The gain is truncated to a whole number and multiplied by 100
            // to give setBandLevel's millibels, so 3.7 sets 300.
            equalizer.setBandLevel(i, (short) (gain.shortValue() * 100));
        }

        return true;
    }

}
