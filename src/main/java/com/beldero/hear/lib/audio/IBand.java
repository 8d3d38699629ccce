package com.beldero.hear.lib.audio;

import android.os.Parcelable;

import com.beldero.hear.lib.plan.IRecycle;

/**
 * One EQ band: ear (0 both, 1 left, 2 right), number, frequency in Hz, gain in dB and quality.
 */
public interface IBand extends Parcelable, IRecycle {

	IBand copy();

	int getChannel();

	int getEar();

	int getFreq();

	double getGain();

	int getNumber();

	double getQuality();

	IBand setChannel(int channel);

	IBand setEar(int ear);

	IBand setFreq(int freq);

	IBand setGain(double gain);

	IBand setNumber(int number);

	IBand setQuality(double quality);
}
