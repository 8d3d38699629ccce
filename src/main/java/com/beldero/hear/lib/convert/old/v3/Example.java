/*
 * Builds an equalizer with default coarse frequencies, raises band 1 (1000 Hz) to 5, and prints
 * each plot point's frequency and dB gain.
 */
package com.beldero.hear.lib.convert.old.v3;

class Example {
    private static EQUtils equalizer;

    static void printRealGains() {
        double[] realFreqs, realGains;

        equalizer.adjustCoarseGain(1, 5.);

        realFreqs = equalizer.getRealFreqs();
        realGains = equalizer.getRealGains();

        System.out.println("real gains: ");
        for (int i = 0; i < EQUtils.PLOT_POINT_NUM; i++) {
            System.out.println("[" + realFreqs[i] + " Hz]: " + realGains[i]);
        }
    }

    public static void main(String[] args) {
        equalizer = new EQUtils(null);

        printRealGains();
    }
}
