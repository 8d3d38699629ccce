/*
 * Keeps a two-level store of Bundles, grouped first by a key fixed at construction and then by a
 * code, so callers can read back the last Bundle stored for a code. Groups cannot be added later;
 * clearAll empties every group but keeps it, while recycle drops everything for good.
 */
package com.beldero.hear.lib.bluetooth.uh1862;

import android.os.Bundle;
import android.util.SparseArray;

import com.beldero.hear.lib.plan.IRecycle;

class Cache implements IRecycle {
    private boolean recycled;
    private SparseArray<SparseArray<Bundle>> _arrays;
    private int[] _keys;

    Cache(int... keys) {
        _keys = keys;
        _arrays = new SparseArray<>();
        for (int key : keys) {
            _arrays.put(key, new SparseArray<Bundle>());
        }
    }

    /**
     * A key that was not given to the constructor has no group, so clearing it does nothing.
     */
    private void clearArray(int key) {
        SparseArray<Bundle> bundles = getArray(key);
        if (bundles != null) {
            bundles.clear();
        }
    }

    private SparseArray<Bundle> getArray(int key) {
        return _arrays == null ? null : _arrays.get(key);
    }

    Bundle getBundle(int key, int code) {
        SparseArray<Bundle> array = getArray(key);
        return array == null ? null : array.get(code);
    }

    void clearAll() {
        if (_arrays == null) return;
        if (_keys == null) return;
        for (int key : _keys) {
            clearArray(key);
        }
    }

    /**
     * With an unknown key the Bundle is dropped without notice; a second put for the same code
     * replaces the first.
     */
    void putBundle(int key, int code, Bundle data) {
        SparseArray<Bundle> array = getArray(key);
        if (array != null) {
            array.put(code, data);
        }
    }

    @Override
    public void recycle() {
        // Idempotent; afterwards getBundle returns null for every key.
        if (recycled) return;
        recycled = true;
        clearAll();
        if (_arrays != null) {
            _arrays.clear();
        }
        _arrays = null;
        _keys = null;
    }

}
