/*
 * Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves.
 * A chart renderer is out of scope: this plain replacement keeps what the app sets and draws
 * simple lines.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * In this stub the chart extends View, unlike the library's charts, which are ViewGroups; the
 * legend, description, right axis, value labels and touch, drag and scale settings are kept but
 * never drawn or acted on.
 */
public class LineChart extends View {

    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private LineData data;
    private boolean touchEnabled = true, dragEnabled = true, scaleEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = 40, w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
        if (w <= 0 || h <= 0) return;
        paint.setTextSize(20);
        paint.setStrokeWidth(1);
        paint.setColor(Color.LTGRAY);
        int rows = Math.max(2, axisLeft.getLabelCount());
        for (int i = 0; i < rows; i++) {
            float value = axisLeft.getAxisMinimum() + (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum()) * i / (rows - 1);
            float y = pad + h * axisLeft.fraction(value);
            canvas.drawLine(pad, y, pad + w, y, paint);
            // Axis labels are drawn in fixed gray and ignore setTextColor, which the library
            // applies.
            canvas.drawText(String.valueOf((int) value), 2, y + 6, paint);
        }
        if (data == null) return;
        int columns = 1;
        for (ILineDataSet set : data.getDataSets()) columns = Math.max(columns, set.getEntries().size());
        float step = columns > 1 ? w / (columns - 1) : 0;
        // Each x label is centred on its column, its size shrunk until the widest fits its column.
        float widest = 0;
        for (int i = 0; i < columns; i++) widest = Math.max(widest, paint.measureText(xAxis.getLabel(i)));
        if (columns > 1 && widest > step * 0.8f) paint.setTextSize(20 * step * 0.8f / widest);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < columns; i++) {
            canvas.drawText(xAxis.getLabel(i), pad + i * step, xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? pad + h + 30 : pad - 12, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStrokeWidth(4);
        for (ILineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                // Entries are placed by x times the column step, which assumes x runs from 0 up to
                // the entry count minus one, unlike the library, which fits the axis to the data's
                // x range.
                float x = pad + entries.get(i).getX() * step, y = pad + h * axisLeft.fraction(entries.get(i).getY());
                if (i + 1 < entries.size()) {
                    paint.setColor(set.getColor(i));
                    canvas.drawLine(x, y, pad + entries.get(i + 1).getX() * step, pad + h * axisLeft.fraction(entries.get(i + 1).getY()), paint);
                }
                paint.setColor(set.getCircleColor(i));
                canvas.drawCircle(x, y, 6, paint);
            }
        }
    }
}
