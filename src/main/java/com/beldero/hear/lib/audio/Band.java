/*
 * Holds the settings of one band: ear, number, channel and frequency as ints, and gain and quality
 * as doubles, with quality starting at 0.7 and the rest at zero. Setters return this so calls can
 * be chained, copy makes a field-by-field duplicate, and the class can be written to and rebuilt
 * from a Parcel.
 */
package com.beldero.hear.lib.audio;

import android.os.Parcel;
import android.os.Parcelable;

public class Band implements IBand {

    private int ear = 0, number = 0, channel = 0, frequency = 0;
    private double gain = 0, quality = 0.7d;

    protected Band() {}

    /**
     * Fields are read in the exact order writeToParcel writes them (ear, number, frequency,
     * channel, gain, quality), which differs from the declaration order, so a new field must be
     * added at the same position in both methods.
     */
    protected Band(Parcel in) {
        ear = in.readInt();
        number = in.readInt();
        frequency = in.readInt();
        channel = in.readInt();
        gain = in.readDouble();
        quality = in.readDouble();
    }

    protected Band(Band copy) {
        this.ear = copy.ear;
        this.number = copy.number;
        this.frequency = copy.frequency;
        this.gain = copy.gain;
        this.quality = copy.quality;
        this.channel = copy.channel;
    }

    public static Band create() {
        return new Band();
    }

    /**
     * Android looks up this static CREATOR field to rebuild a Band from a Parcel through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Band> CREATOR = new Parcelable.Creator<Band>() {
        @Override
        public Band createFromParcel(Parcel in) {
            return new Band(in);
        }

        @Override
        public Band[] newArray(int size) {
            return new Band[size];
        }
    };

    @Override
    public Band copy() {
        return new Band(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getChannel() {
        return channel;
    }

    @Override
    public int getEar() {
        return ear;
    }

    @Override
    public int getFreq() {
        return frequency;
    }

    @Override
    public double getGain() {
        return gain;
    }

    @Override
    public int getNumber() {
        return number;
    }

    @Override
    public double getQuality() {
        return quality;
    }

    /**
     * There is nothing to release, since the band holds only primitive fields.
     */
    @Override
    public void recycle() {
        /* do nothing */
    }

    @Override
    public IBand setChannel(int channel) {
        this.channel = channel;
        return this;
    }

    @Override
    public IBand setEar(int ear) {
        this.ear = ear;
        return this;
    }

    @Override
    public IBand setFreq(int freq) {
        this.frequency = freq;
        return this;
    }

    @Override
    public IBand setGain(double gain) {
        this.gain = gain;
        return this;
    }

    @Override
    public IBand setNumber(int number) {
        this.number = number;
        return this;
    }

    @Override
    public IBand setQuality(double quality) {
        this.quality = quality;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ear);
        dest.writeInt(number);
        dest.writeInt(frequency);
        dest.writeInt(channel);
        dest.writeDouble(gain);
        dest.writeDouble(quality);
    }

}
