/*
 * Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves.
 * A chart renderer is out of scope: this plain replacement keeps what the app sets and draws
 * simple lines.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
