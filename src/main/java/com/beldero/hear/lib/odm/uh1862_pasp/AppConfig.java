/*
 * Static configuration for the UH1862 profile. Flavor keeps one process-wide tone mode and maps a
 * mode number to its test frequencies. It also fills a Bundle with a preset noise-reduction level
 * and per-side MFA and low-cut switches. Device reads the isDual extra from an Intent and, for
 * single-side use, copies left-side EQ gains, pre-gain and level onto the right within a Bundle
 * whose keys come from UH1862Action.
 */
package com.beldero.hear.lib.odm.uh1862_pasp;

import android.content.Intent;
import android.os.Bundle;

import com.beldero.hear.lib.audio.IBand;

import java.util.ArrayList;

final public class AppConfig {
	private AppConfig() {}

	final public static class Flavor {
		/** 默认纯音 5 频点 */
		final public static int PURE_TONE_DEFAULT = 1;
		/** 命令纯音 7 频点 */
		final public static int PURE_TONE_COMMAND = 2;

		/**
		 * Shared by all callers and starts at the seven-point command mode; setToneMode stores any
		 * int without checking it.
		 */
		private static int toneMode = PURE_TONE_COMMAND;
		public static int getToneMode() {
			return toneMode;
		}
		public static void setToneMode(int toneMode) {
			Flavor.toneMode = toneMode;
		}
		/**
		 * Builds a new array on every call. Modes 3 and 4 have no named constant, and mode 4 and
		 * every unlisted mode, e.g. 0 or -1, give the same five points from 250 to 4000.
		 */
		public static int[] getFreq(final int toneMode) {
			int freq[];
			switch (toneMode) {
				case PURE_TONE_COMMAND:
					freq = new int[]{
							125,
							250,
							500,
							1_000,
							2_000,
							4_000,
							8_000
					};
					break;
				case PURE_TONE_DEFAULT:
					freq = new int[]{
							250,
							1_000,
							2_000,
							4_000,
							6_000
					};
					break;
				case 3:
					freq = new int[] {
							250,
							1_000,
							2_000,
							4_000,
							8_000
					};
					break;
				case 4:
					freq = new int[] {
							250,
							500,
							1_000,
							2_000,
							4_000
					};
					break;
				default:
					freq = new int[] {
							250,
							500,
							1_000,
							2_000,
							4_000
					};
					break;
			}
			return freq;
		}

		/**
		 * Overwrites five keys in data: NR_VAD_LEVEL and the MFA and low-cut switches of both
		 * sides. Returns false only for a negative mode or null data; a mode above 3 leaves data
		 * untouched but still returns true.
		 */
		static public boolean reset(final int mode, final Bundle data) {
			if (0 > mode) {
				return false;
			}
			if (null == data) {
				return false;
			}

			switch (mode) {
				case 0: {
					data.putInt(UH1862Action.NR_VAD_LEVEL, 3);
					data.putBoolean(UH1862Action.MFA_LEFT, false);
					data.putBoolean(UH1862Action.MFA_RIGHT, false);
					data.putBoolean(UH1862Action.LOW_CUT_LEFT, false);
					data.putBoolean(UH1862Action.LOW_CUT_RIGHT, false);
				}
				break;

				case 1: {
					data.putInt(UH1862Action.NR_VAD_LEVEL, 7);
					data.putBoolean(UH1862Action.MFA_LEFT, true);
					data.putBoolean(UH1862Action.MFA_RIGHT, true);
					data.putBoolean(UH1862Action.LOW_CUT_LEFT, false);
					data.putBoolean(UH1862Action.LOW_CUT_RIGHT, false);
				}
				break;

				case 2: {
					data.putInt(UH1862Action.NR_VAD_LEVEL, 5);
					data.putBoolean(UH1862Action.MFA_LEFT, true);
					data.putBoolean(UH1862Action.MFA_RIGHT, true);
					data.putBoolean(UH1862Action.LOW_CUT_LEFT, true);
					data.putBoolean(UH1862Action.LOW_CUT_RIGHT, true);
				}
				break;

				case 3: {
					data.putInt(UH1862Action.NR_VAD_LEVEL, 3);
					data.putBoolean(UH1862Action.MFA_LEFT, false);
					data.putBoolean(UH1862Action.MFA_RIGHT, false);
					data.putBoolean(UH1862Action.LOW_CUT_LEFT, true);
					data.putBoolean(UH1862Action.LOW_CUT_RIGHT, true);
				}
				break;

				default:
					break;
			}
			return true;
		}
	}

	final public static class Device {
		/**
		 * defaultValue answers both a null intent and an intent without the isDual extra.
		 */
		static public boolean isDual(final Intent intent, final boolean defaultValue) {
			if (null == intent) {
				return defaultValue;
			}
			final boolean isDual = intent.getBooleanExtra("isDual", defaultValue);
			return isDual;
		}

		/**
		 * Makes the right side match the left, and never changes the left values. EQ gains are
		 * copied index by index only when both lists are present and equal in size, by calling
		 * setGain on the right-side band objects; the list itself is not written back into data.
		 */
		static public void toSingle(final Bundle data) {
			if (null == data) {
				return;
			}
			if (data.containsKey(UH1862Action.EQ_LEFT) && data.containsKey(UH1862Action.EQ_RIGHT)) {
				final ArrayList<IBand> leftEq = data.getParcelableArrayList(UH1862Action.EQ_LEFT);
				final ArrayList<IBand> rightEq = data.getParcelableArrayList(UH1862Action.EQ_RIGHT);
				if (null != leftEq && null != rightEq && leftEq.size() == rightEq.size()) {
					for (int i = 0; i < leftEq.size(); ++i) {
						final IBand leftBand = leftEq.get(i);
						final IBand rightBand = rightEq.get(i);
						rightBand.setGain(leftBand.getGain());
					}
				}
			}
			// Each scalar is copied only when both keys exist, so a missing right-side key is
			// never added.
			if (data.containsKey(UH1862Action.USER_PRE_GAIN_LEFT)&& data.containsKey(UH1862Action.USER_PRE_GAIN_RIGHT)) {
				data.putInt(UH1862Action.USER_PRE_GAIN_RIGHT, data.getInt(UH1862Action.USER_PRE_GAIN_LEFT));
			}
			if (data.containsKey(UH1862Action.LEVEL_LEFT)&& data.containsKey(UH1862Action.LEVEL_RIGHT)) {
				data.putInt(UH1862Action.LEVEL_RIGHT, data.getInt(UH1862Action.LEVEL_LEFT));
			}
		}
	}
}
