/*
 * Runs the v2 EQUtils with its default band frequencies and prints the results of each conversion.
 * The runs cover the plot frequencies, coarse to setting gains, setting to coarse gains, setting
 * to plotted real gains, and a single-band coarse adjustment. main must run first, because it
 * creates the shared static instance that every example reads.
 */
package com.beldero.hear.lib.convert.old.v2;

/**
 * Examples.
 *
 */
class Example {


  /**
   * Null until main assigns it, so calling an example method on its own throws
   * NullPointerException.
   */
  private static EQUtils eqUtils;

  /**
   * Example 1.
   */
  public static void Example1() {
    // These are the 1000 log-spaced frequencies from 100 to 10000 Hz, filled in when the instance
    // was built.
    double[] realFreqs = eqUtils.getRealFreqs();
    System.out.println("plotting freqs: ");
    for (int i = 0; i < EQUtils.PLOT_POINT_NUM; i++) {
      System.out.println("[" + i + "]: " + realFreqs[i]);
    }
  }

  /**
   * Example 2.
   */
  public static void Example2() {
    double[] coarse_gains = {-15, -7, 0, 10, 15};

    eqUtils.coarseGains2SettingGains(coarse_gains);

    int[] setting_gains = eqUtils.coarseGains2SettingGains(coarse_gains);

    System.out.println("coarse gains: ");
    for (int i = 0; i < 5; i++) {
      System.out.println("[" + i + "]: " + coarse_gains[i]);
    }
    System.out.println("setting gains: ");
    for (int i = 0; i < EQUtils.SETTING_BAND_NUM; i++) {
      // Each label is the setting band frequency i / blockSize * sampleRate. With 44100 and 128
      // the step is about 344.53 Hz, so band 1 prints about 344.53.
      System.out.println("[" + (double) i / eqUtils.getBlockSize() * eqUtils.getSampleRate() + "]: " + setting_gains[i]);
    }
  }

  /**
   * Example 3.
   */
  public static void Example3() {
    //initial gains (let's specify it in setting gain terms)
    int[] setting_gains = new int[32];

    for (int i = 0; i < 32; i++) {
      // i % 31 - 16 gives -16 at i = 0 and 14 at i = 30. At i = 31 it wraps back to -16, so every
      // gain stays inside [-16, 15].
      setting_gains[i] = i % 31 - 16;
    }

    // Each of the five default user bands gets a linear blend of the two setting bands that
    // bracket its frequency.
    double[] coarse_gains = eqUtils.settingGains2CoarseGains(setting_gains);

    System.out.println("setting gains: ");
    for (int i = 0; i < 32; i++) {
      System.out.println("[" + (double) i / eqUtils.getBlockSize() * eqUtils.getSampleRate() + "]: " + setting_gains[i]);
    }
    System.out.println("coarse gains: ");
    for (int i = 0; i < 5; i++) {
      System.out.println("[" + i + "]: " + coarse_gains[i]);
    }
  }

  /**
   * Example 4.
   */
  public static void Example4() {
    //initial gains (let's specify it in setting gain terms)
    int[] setting_gains = new int[32];

    //plotted freq vector
    double[] realFreqs = eqUtils.getRealFreqs();

    for (int i = 0; i < EQUtils.SETTING_BAND_NUM; i++) {
      setting_gains[i] = i % 31 - 16;
    }

    // One dB value is returned for each plotted frequency read above.
    double[] real_gains = eqUtils.settingGains2RealGains(setting_gains);

    System.out.println("setting gains: ");
    for (int i = 0; i < EQUtils.SETTING_BAND_NUM; i++) {
      System.out.println("[" + (double) i / eqUtils.getBlockSize() * eqUtils.getSampleRate() + "]: " + setting_gains[i]);
    }
    System.out.println("real gains: ");
    for (int i = 0; i < EQUtils.PLOT_POINT_NUM; i++) {
      System.out.println("[" + realFreqs[i] + "Hz]: " + real_gains[i]);
    }
  }

  /**
   * Example 5.
   */
  public static void Example5() {
    //initial (old) gains (let's specify it in setting gain terms)
    int[] setting_gains = new int[32];

    for (int i = 0; i < 32; i++) {
      setting_gains[i] = i % 31 - 16;
    }

    int[] new_gains = null;

    try {
      // A target of 16 is above the allowed maximum of 15, so adjustCoarseGain throws before
      // changing anything. new_gains then stays null and only the error line prints.
      new_gains = eqUtils.adjustCoarseGain(setting_gains, 3, 16);
    } catch (IllegalArgumentException iae) {
      System.out.println("invalid target_coarse_gain");
    }

    if (new_gains != null) {
      System.out.println("old setting gains: ");
      for (int i = 0; i < 32; i++) {
        System.out.println("[" + (double) i / eqUtils.getBlockSize() * (double) eqUtils.getSampleRate() + "]: " + setting_gains[i]);
      }
      System.out.println("new setting gains: ");
      for (int i = 0; i < 32; i++) {
        System.out.println("[" + (double) i / eqUtils.getBlockSize() * (double) eqUtils.getSampleRate() + "]: " + new_gains[i]);
      }
    }
  }

  /**
   * Runs all examples with the default band frequencies.
   */
  public static void main(String[] args) {
    // Passing null selects the default frequencies {250, 1000, 2000, 4000, 6000}, together with
    // the default 44100 sample rate and block size 128.
    eqUtils = new EQUtils(null);

    Example1();

    Example2();

    Example3();

    Example4();

    Example5();
  }
}
