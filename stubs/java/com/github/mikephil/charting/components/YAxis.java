/*
 * Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves.
 * A chart renderer is out of scope: this plain replacement keeps what the app sets and draws
 * simple lines.
 */
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {

    private float minimum = 0, maximum = 100;
    private int labelCount = 6;
    private boolean inverted;

    public void setAxisMinimum(float min) {
        minimum = min;
    }

    public void setAxisMaximum(float max) {
        maximum = max;
    }

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public int getLabelCount() {
        return labelCount;
    }

    /** Where value lies between the axis ends, 0 at the top of the chart and 1 at the bottom. */
    public float fraction(float value) {
        float f = (value - minimum) / (maximum - minimum);
        return inverted ? f : 1 - f;
    }

    public float getAxisMinimum() {
        return minimum;
    }

    public float getAxisMaximum() {
        return maximum;
    }
}
