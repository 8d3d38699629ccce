/*
 * Provides a fixed set of 29 gain presets, built once in a singleton when the class loads. Each id
 * in presetIds is turned by createPreset into an Item whose gains map each band frequency to the
 * matching value of a gainsPresetN array. Callers read presets by position through getCount and
 * getPresetAt and ask an Item for the gain at a frequency. recycle empties every Item and the
 * shared map, and nothing in the class rebuilds the singleton, so later calls see no presets.
 */
package com.beldero.hear.lib.audio;

import android.util.SparseArray;

import com.beldero.hear.lib.plan.IRecycle;

public final class Presets implements IRecycle {

    /**
     * Ids 1 through 29 in ascending order; each needs a case in createPreset, or the map would
     * store null for that id.
     */
    private static final int[] presetIds = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
            11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
            21, 22, 23, 24, 25, 26, 27, 28, 29
    };
    /**
     * Each array holds ten values, one per band; index i is stored under frequencyOf(i), so for
     * this preset index 0 (2.1) goes to 32 and index 9 (2.9) to 12000.
     */
    private static final float[] gainsPreset1 =
            new float[]{2.1f, 1.6f, 2.1f, 1.6f, 1.5f, 1.4f, 1f, 1f, 1.5f, 2.9f};
    private static final float[] gainsPreset2 =
            new float[]{1.8f, 1.4f, 1.8f, 1.4f, 1.4f, 1.2f, 1f, 1.2f, 1.3f, 1.7f};
    private static final float[] gainsPreset3 =
            new float[]{1.7f, 1.4f, 1.7f, 1.4f, 1.4f, 1.2f, 1f, 1.5f, 1.5f, 3f};
    private static final float[] gainsPreset4 =
            new float[]{1.8f, 1.5f, 1.8f, 1.5f, 1.4f, 1.2f, 1f, 1.5f, 1.7f, 4.2f};
    private static final float[] gainsPreset5 =
            new float[]{1.7f, 1.2f, 1.7f, 1.2f, 1.3f, 1.3f, 1f, 1.5f, 2f, 5.3f};
    private static final float[] gainsPreset6 =
            new float[]{1.4f, 1f, 1.4f, 1f, 1.1f, 1f, 1.2f, 2.4f, 3.2f, 7.4f};
    private static final float[] gainsPreset7 =
            new float[]{1.3f, 1f, 1.3f, 1f, 1.1f, 1.2f, 2f, 3.6f, 4.5f, 8.2f};
    private static final float[] gainsPreset8 =
            new float[]{5f, 4.9f, 3.95f, 1.05f, 2.15f, 1.75f, 3.5f, 4.1f, 3.55f, 2.15f};
    private static final float[] gainsPreset9 =
            new float[]{5.5f, 4.25f, 3.5f, 2.5f, 1.25f, 0, 0, 0, 0, 0};
    private static final float[] gainsPreset10 =
            new float[]{-5.5f, -4.25f, -3.5f, -2.5f, -1.25f, 0, 0, 0, 0, 0};
    private static final float[] gainsPreset11 =
            new float[]{4.75f, 3.75f, 3, 2.5f, -1.5f, -1.5f, 0, 2.25f, 3.25f, 3.75f};
    private static final float[] gainsPreset12 =
            new float[]{3.57f, 6.55f, 4.99f, 0, 1.92f, 3.65f, 5.15f, 4.54f, 3.59f, 0};
    private static final float[] gainsPreset13 =
            new float[]{4.95f, 3.55f, 1.75f, 1, 2.85f, 2.5f, 1.45f, -2.15f, -3.55f, -4.6f};
    private static final float[] gainsPreset14 =
            new float[]{4.25f, 3.8f, 1.2f, 0, -2.15f, 2.25f, 0.85f, 1.25f, 3.95f, 4.8f};
    private static final float[] gainsPreset15 =
            new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final float[] gainsPreset16 =
            new float[]{5, 4.25f, 1.5f, 3, -1, -1, 1.5f, -0.5f, 2, 3};
    private static final float[] gainsPreset17 =
            new float[]{4, 3, 1.5f, 2.25f, -1.5f, -1.5f, 0, 1.5f, 3, 3.75f};
    private static final float[] gainsPreset18 =
            new float[]{4.5f, 3, 0, 0, -1.5f, -1.5f, -1.5f, 0, 3, 4.5f};
    private static final float[] gainsPreset19 =
            new float[]{6, 4, 0, 0, -2, 0, -1, -5, 5, 1};
    private static final float[] gainsPreset20 =
            new float[]{-3, -1.5f, -0.5f, 1.5f, 4, 2.5f, 0, -1.5f, 2, 1};
    private static final float[] gainsPreset21 =
            new float[]{3, 2, 0, 2.5f, 3, 1.5f, 3.5f, 4.5f, 3, 3.5f};
    private static final float[] gainsPreset22 =
            new float[]{-1.5f, -1, 0, 2, 4, 4, 2, 0, -1, -1.5f};
    private static final float[] gainsPreset23 =
            new float[]{2.62f, 6.92f, 5.65f, 1.33f, -2.19f, -1.5f, 2.32f, 2.65f, 3f, 3.75f};
    private static final float[] gainsPreset24 =
            new float[]{5f, 4f, 3f, 1.5f, -0.5f, -1f, 0.5f, 2.5f, 3.5f, 4.5f};
    private static final float[] gainsPreset25 =
            new float[]{5.5f, 4.25f, 3.5f, 2.5f, 1.25f, 0, -1.25f, -2.5f, -3.5f, -4.25f};
    private static final float[] gainsPreset26 =
            new float[]{-3.46f, -0.47f, 0, 0.69f, 3.46f, 4.61f, 4.84f, 4.28f, 2.54f, 0};
    private static final float[] gainsPreset27 =
            new float[]{0, 0, 0, 0, 0, 1.25f, 2.5f, 3.5f, 4.25f, 5.5f};
    private static final float[] gainsPreset28 =
            new float[]{0, 0, 0, 0, 0, -1.25f, -2.5f, -3.5f, -4.25f, -5.5f};
    private static final float[] gainsPreset29 =
            new float[]{-1.5f, -3, -3, 1.5f, 3.75f, 3.75f, 3, 1.5f, 0, -1.5f};
    /**
     * Created eagerly during class initialization, so getInstance never returns null.
     */
    private static Presets instance = new Presets();

    private SparseArray<Item> presets;

    /**
     * SparseArray keeps keys sorted and the ids are consecutive from 1, so position i holds preset
     * id i + 1; getPresetAt(0) is preset 1.
     */
    private Presets() {
        presets = new SparseArray<>();
        for (int t : presetIds) {
            presets.put(t, createPreset(t));
        }
    }

    /**
     * Maps an id to its gain array; any id outside 1 to 29 yields null.
     */
    private static Item createPreset(int type) {
        switch (type) {
            case 1:
                return createItem(type, gainsPreset1);
            case 2:
                return createItem(type, gainsPreset2);
            case 3:
                return createItem(type, gainsPreset3);
            case 4:
                return createItem(type, gainsPreset4);
            case 5:
                return createItem(type, gainsPreset5);
            case 6:
                return createItem(type, gainsPreset6);
            case 7:
                return createItem(type, gainsPreset7);
            case 8:
                return createItem(type, gainsPreset8);
            case 9:
                return createItem(type, gainsPreset9);
            case 10:
                return createItem(type, gainsPreset10);
            case 11:
                return createItem(type, gainsPreset11);
            case 12:
                return createItem(type, gainsPreset12);
            case 13:
                return createItem(type, gainsPreset13);
            case 14:
                return createItem(type, gainsPreset14);
            case 15:
                return createItem(type, gainsPreset15);
            case 16:
                return createItem(type, gainsPreset16);
            case 17:
                return createItem(type, gainsPreset17);
            case 18:
                return createItem(type, gainsPreset18);
            case 19:
                return createItem(type, gainsPreset19);
            case 20:
                return createItem(type, gainsPreset20);
            case 21:
                return createItem(type, gainsPreset21);
            case 22:
                return createItem(type, gainsPreset22);
            case 23:
                return createItem(type, gainsPreset23);
            case 24:
                return createItem(type, gainsPreset24);
            case 25:
                return createItem(type, gainsPreset25);
            case 26:
                return createItem(type, gainsPreset26);
            case 27:
                return createItem(type, gainsPreset27);
            case 28:
                return createItem(type, gainsPreset28);
            case 29:
                return createItem(type, gainsPreset29);
            default:
                return null;
        }
    }

    /**
     * Only indices that frequencyOf maps are stored, so at most the first ten values of an array
     * reach the Item.
     */
    private static Item createItem(int type, float[] gains) {
        Item item = new Item();

        item.type = type;

        for (int i = 0; i < gains.length; i++) {
            int freq = frequencyOf(i);
            if (freq != Integer.MIN_VALUE)
                item.gains.put(freq, gains[i]);
        }

        return item;
    }

    /**
     * Fixed ten-band frequency table; Integer.MIN_VALUE marks an index with no band.
     */
    private static int frequencyOf(int index) {
        if (index == 0) return 32;
        if (index == 1) return 64;
        if (index == 2) return 125;
        if (index == 3) return 250;
        if (index == 4) return 500;
        if (index == 5) return 1000;
        if (index == 6) return 2000;
        if (index == 7) return 4000;
        if (index == 8) return 8000;
        if (index == 9) return 12000;
        return Integer.MIN_VALUE;
    }

    public static Presets getInstance() {
        return instance;
    }

    public int getCount() {
        return presets.size();
    }

    /**
     * index is a position in the sorted map, not a preset id, and is not range-checked here.
     */
    public Item getPresetAt(int index) {
        return presets.valueAt(index);
    }

    @Override
    public void recycle() {
        // Each Item is recycled before the map is cleared, so Items still held by callers also
        // lose their gains.
        if (presets != null) {
            for (int i = 0; i < presets.size(); i++) {
                Item item = presets.valueAt(i);
                if (item != null) item.recycle();
            }
            presets.clear();
        }
    }

    public static final class Item implements IRecycle {

        /**
         * Stays Integer.MIN_VALUE until createItem sets the preset id.
         */
        private int type = Integer.MIN_VALUE;
        private SparseArray<Float> gains;

        private Item() {
            gains = new SparseArray<>();
        }

        /**
         * A frequency outside the ten-band table, such as 100, returns the default 0.
         */
        public float getGain(int freq) {
            return gains.get(freq, 0f);
        }

        public int getType() {
            return type;
        }

        /**
         * Clears and drops the gain map; the type is kept.
         */
        @Override
        public void recycle() {
            if (gains != null) gains.clear();
            gains = null;
        }
    }
}
