/*
 * Returns 3 for ear type 1 with EAR_SAFE, 6 for ear type 4 with either constant, and
 * Integer.MIN_VALUE for every other pair.
 */
package com.beldero.hear.lib.bluetooth;

public final class Build {
    public static final int EAR_ZEN = 0x1;
    public static final int EAR_SAFE = 0x2;

    private Build() {
    }

    public static int getApiVer(int earType, int versionType) {
        if (earType == 0x1 && versionType == Build.EAR_SAFE) {
            return 3;
        }
        if (earType == 0x4) {
            if (versionType == Build.EAR_ZEN) {
                return 6;
            }
            if (versionType == Build.EAR_SAFE) {
                return 6;
            }
        }
        return Integer.MIN_VALUE;
    }
}
