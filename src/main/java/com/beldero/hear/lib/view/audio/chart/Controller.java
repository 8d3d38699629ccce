/*
 * Draws an audiogram-style hearing chart from a list of Bundles, each holding an "ear", a "freq"
 * and a "gain", and lets the user drag a marker of the selected ear up or down to change its gain.
 * onMeasure lays out _bounds and the per-unit spacing from text sizes, and gainToY, freqToX and
 * pixelToGain convert between data and pixels using those values. onPaint stores the canvas and
 * then draws the background, severity bands, titles, legend, axes and markers in that order, so
 * markers end up on top. Touch goes through onDown to pick a marker, then onMove and onUp, which
 * share updateGain to snap, store and report the new gain through the base class state calls.
 */
package com.beldero.hear.lib.view.audio.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

/**
 * Fills in the base controller's coordinate, color and touch hooks for Bundle items; the
 * underscore fields it reads are inherited.
 */
final class Controller extends com.beldero.hear.lib.view.audio.Controller<Bundle> {

    /**
     * Ear whose markers can be grabbed in onDown and are drawn in the second pass of drawMarkers;
     * Integer.MIN_VALUE from the constructor stands for no selection.
     */
    private int selectedEar;
    /**
     * Set by onPaint and read by every draw helper, so the helpers only work during a paint.
     */
    private Canvas canvas = null;
    /**
     * 0 shows every ear; any other value limits drawing and selection to items whose "ear" equals
     * it.
     */
    private int earSelection;
    /**
     * Band names keyed 0 to 5 from Normal to Profound; null or a missing key falls back to the
     * English default.
     */
    private SparseArray<String> labels = null;
    /**
     * Band fills under the same keys 0 to 5; drawSeverityBands uses its own default when a key is
     * absent.
     */
    private SparseIntArray colors = new SparseIntArray();
    /**
     * Full width of the snap window; updateGain uses half of it on each side of a mark.
     */
    private double snapRange;
    private boolean showLabels = true;
    /**
     * Also makes onMeasure reserve a second text row above the plot.
     */
    private boolean showLegend;
    /**
     * 1.5 times a sample frequency label's height; drawAxes centres the x labels vertically in
     * this strip below the plot.
     */
    private float xLabelHeight;
    /**
     * Width of "0000", the column left of the plot where gain labels are centred.
     */
    private float yLabelWidth;
    private boolean recycled6;
    /**
     * Nothing here changes it from 0, so the padding terms in onMeasure add nothing.
     */
    private float padding = 0;

    /**
     * Starts with no selected ear and all ears shown.
     */
    Controller() {
        setSelectedEar(Integer.MIN_VALUE);
        setEarSelection(0);
    }

    /**
     * Inverse of gainToY. Example: top 100, minY -10, 4 px per dB: y 240 gives (240 - 100) / 4 -
     * 10 = 25.
     */
    private double pixelToGain(float y) {
        return ((1f * y - _bounds.top) / _spaceHeight + _minY);
    }

    /**
     * Two passes over _list, unselected ears first and the selected ear last, so selected markers
     * paint on top. Ear 2 gets a stroked circle of _radius, other ears an X, and within a pass
     * each marker is joined by a line to the previous one of the same shape. num counts null items
     * too, so it stays the list index for coordinate.
     */
    private void drawMarkers() {
        if (_list == null) return;

        // Each X arm reaches a corner at distance _radius from the centre, since delta times the
        // square root of 2 equals _radius.
        double range = Math.sin(Math.toRadians(45)) * _radius;
        float delta = (float) range;

        boolean[] arr = {false, true};
        float cx = 0, cy = 0;
        float x0 = 0, y0 = 0;

        _paint.setStrokeWidth(4f);
        for (boolean sel : arr) {
            int num = -1;
            // Chain starts reset per pass, so no line joins a selected marker to an unselected
            // one.
            boolean firstX = true, firstO = true;
            for (Bundle item : _list) {
                num++;
                if (item == null) {
                    continue;
                }
                int ear = item.getInt("ear");
                if (!matchesEar(ear)) continue;

                if (isSelectedEar(ear) != sel) {
                    continue;
                }
                PointF center = coordinate(num, false);
                // A missing coordinate skips the item without breaking the chain; the next marker
                // links to the last one drawn.
                if (center == null) {
                    continue;
                }

                int color = getItemColor(ear);

                _paint.setColor(color);

                if (2 == ear) {
                    _paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(center.x, center.y, _radius, _paint);
                    if (firstO) {
                        cx = center.x;
                        cy = center.y;
                        firstO = false;
                    } else {
                        _paint.setStyle(Paint.Style.FILL);
                        canvas.drawLine(cx, cy, center.x, center.y, _paint);
                        cx = center.x;
                        cy = center.y;
                    }
                } else {
                    _paint.setStyle(Paint.Style.FILL);
                    canvas.drawLine(center.x - delta, center.y - delta, center.x + delta, center.y + delta, _paint);
                    canvas.drawLine(center.x + delta, center.y - delta, center.x - delta, center.y + delta, _paint);
                    if (firstX) {
                        x0 = center.x;
                        y0 = center.y;
                        firstX = false;
                    } else {
                        _paint.setStyle(Paint.Style.FILL);
                        canvas.drawLine(x0, y0, center.x, center.y, _paint);
                        x0 = center.x;
                        y0 = center.y;
                    }
                }
            }
        }

    }

    /**
     * Returns false only when nothing is pressed, otherwise true even if the gain is unchanged.
     * State 1 is set when a change starts, unless already 1, and before the new gain is stored;
     * state 2 follows when saving, and onUpdate runs only if the value changed.
     */
    private boolean updateGain(float y, boolean save) {
        boolean ret = false;
        int idx = _pressAt;

        if (idx == Integer.MIN_VALUE) {
            return false;
        }
        double gain = pixelToGain(y);

        // The first mark whose open window (mark - r, mark + r) holds the gain wins. Example:
        // snapRange 4 gives r 2, so 23.5 becomes 25 while exactly 23 stays, as both bounds are
        // strict.
        double r = snapRange / 2;

        for (double mark : _yScales) {
            if (gain < mark + r && gain > mark - r) {
                gain = mark;
                break;
            }
        }

        gain = getValidY(gain);
        Bundle data = _list.get(_pressAt);
        // Exact comparison: moving within the same snapped mark counts as no change and triggers
        // no state 1 or update.
        ret = gain != data.getDouble("gain");
        if (ret) {
            int state = getState();
            if (state != 1) {
                Bundle bundle = new Bundle();
                bundle.putInt("num", _pressAt);
                setState(1, bundle);
            }
            data.putDouble("gain", gain);

        }
        if (save) {
            Bundle bundle = new Bundle();
            bundle.putInt("num", _pressAt);
            setState(2, bundle);
        }
        if (ret) {
            onUpdate();
        }
        return true;
    }

    /**
     * Larger gains land lower on screen. Example: top 100, minY -10, 4 px per dB: 25 dB maps to
     * 100 + 35 * 4 = 240.
     */
    private float gainToY(double gain) {
        return (float) (_bounds.top + (gain - _minY) * _spaceHeight);
    }

    /**
     * Draws on the top text row, with the baseline at the font descent plus the height of the
     * whole legend text. Blue X pairs with "Left" and red O with "Right", matching getItemColor
     * and the shapes in drawMarkers. Each word starts after the previous word's width plus a 5 px
     * gap, or 20 px between the pairs.
     */
    private void drawLegend() {
        if (!showLegend) {
            return;
        }
        _paint.setStyle(Paint.Style.FILL);
        measure("X Left O Right", _rect);
        float height = _rect.height();
        float y = _fontMetrics.descent + height;
        float x = _bounds.left;

        _text = "X";
        _paint.setColor(Color.BLUE);
        measure(_text, _rect);
        canvas.drawText(_text, x, y, _paint);

        x += _rect.width() + 5;

        _text = "Left";
        _paint.setColor(Color.BLACK);
        measure(_text, _rect);
        canvas.drawText(_text, x, y, _paint);

        x += _rect.width() + 20;

        _text = "O";
        _paint.setColor(Color.RED);
        measure(_text, _rect);
        canvas.drawText(_text, x, y, _paint);

        x += _rect.width() + 5;

        _text = "Right";
        _paint.setColor(Color.BLACK);
        measure(_text, _rect);
        canvas.drawText(_text, x, y, _paint);
    }

    /**
     * Only y-scale values that truncate to -10, 25, 40, 55, 70 or 90 start a band, which reaches
     * the next boundary (up to 110); other scale values are skipped. Example: 40 fills from
     * gainToY(40) to gainToY(55) with key 2 and the label "Moderate".
     */
    private void drawSeverityBands() {
        _paint.setStyle(Paint.Style.FILL);

        for (double i : _yScales) {
            int j = (int) i;
            double to;
            switch (j) {
                case -10:
                    to = 25;
                    _text = labels == null ? "Normal" : labels.get(0, "Normal");
                    _paint.setColor(colors.get(0, 0x60FFFFCD));
                    break;
                case 25:
                    to = 40;
                    _text = labels == null ? "Mild" : labels.get(1, "Mild");
                    _paint.setColor(colors.get(1, 0x78FFE0CD));
                    break;
                case 40:
                    to = 55;
                    _text = labels == null ? "Moderate" : labels.get(2, "Moderate");
                    _paint.setColor(colors.get(2, 0xC8FFE1CD));
                    break;
                case 55:
                    to = 70;
                    _text = labels == null ? "Moderate Severe" : labels.get(3, "Moderate Severe");
                    _paint.setColor(colors.get(3, 0xFFFFE2CD));
                    break;
                case 70:
                    to = 90;
                    _text = labels == null ? "Severe" : labels.get(4, "Severe");
                    _paint.setColor(colors.get(4, 0xFFE3FFCD));
                    break;
                case 90:
                    to = 110;
                    _text = labels == null ? "Profound" : labels.get(5, "Profound");
                    _paint.setColor(colors.get(5, 0xFFD6BFFF));
                    break;
                default:
                    continue;
            }

            float top = gainToY(j);
            float bottom = gainToY(to);
            canvas.drawRect(_bounds.left, top, _bounds.right, bottom, _paint);

            //fill labels
            _paint.setColor(Color.GRAY);
            if (showLabels && !TextUtils.isEmpty(_text)) {
                measure(_text, _rect);
                float x = _bounds.left;
                // The band's middle plus half the text height puts the baseline so the label is
                // centred vertically.
                float y = top + (bottom - top) / 2f + _rect.height() / 2;
                canvas.drawText(_text, x, y, _paint);
            }
        }
    }

    private boolean matchesEar(int ear) {
        return earSelection == 0 || earSelection == ear;
    }

    /**
     * Vertical lines sit at equal _spaceWidth steps by list position, not by frequency value; a
     * null scale still takes a slot but gets no label. Horizontal lines appear only for gains that
     * are multiples of 10, with 0 dB drawn thicker.
     */
    private void drawAxes() {
        _paint.setColor(Color.BLACK);
        _paint.setStyle(Paint.Style.FILL);

        float interval = _spaceWidth;

        int num = 0;
        for (Double scale : _xScales) {
            // The Double is unboxed for the comparison, so a 1000.0 entry matches 1000f and gets
            // the 4 px line.
            float w = scale == null || scale != 1000f ? 2 : 4;
            _paint.setStrokeWidth(w);

            float x = 1f * num++ * interval + _bounds.left;
            canvas.drawLine(x, _bounds.top, x, _bounds.bottom, _paint);

            if (scale != null) {
                _text = getLabelKilo(scale, 0);
                measure(_text, _rect);
                float offset = _rect.width() / 2;
                x -= offset;
                float y = _bounds.bottom + xLabelHeight / 2 + _rect.height() / 2;
                canvas.drawText(_text, x, y, _paint);
            }
        }

        for (Double v : _yScales) {
            if (v == null || v % 10 != 0) {
                continue;
            }
            float y = gainToY(v);
            float w = v == 0 ? 4 : 2;
            _paint.setStrokeWidth(w);
            canvas.drawLine(_bounds.left, y, _bounds.right, y, _paint);

            _text = formatScale(v, 0, true);
            measure(_text, _rect);
            float x = _bounds.left - yLabelWidth / 2 - _rect.width() / 2;
            y += _rect.height() / 2;
            canvas.drawText(_text, x, y, _paint);
        }
    }

    /**
     * Also requires matchesEar, so a selected ear hidden by earSelection is neither drawn as
     * selected nor grabbable.
     */
    private boolean isSelectedEar(int ear) {
        return matchesEar(ear) && selectedEar == ear;
    }

    /**
     * The y title is drawn on a canvas rotated by -90 degrees, where x runs opposite to screen y:
     * x = -(height/2 + width/2) centres it vertically and it reads upward. The rotate(90)
     * afterwards restores the canvas for the later helpers.
     */
    private void drawAxisTitles() {
        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(Color.BLACK);
        float deep = _fontMetrics.descent + _fontMetrics.leading;

        //x-axis.text
        _text = "Frequency in Hz";
        measure(_text, _rect);
        float x = _width / 2f - _rect.width() / 2;
        float y = _height - deep;
        canvas.drawText(_text, x, y, _paint);

        //y-axis.text
        _text = "Hearing Level in dB";
        measure(_text, _rect);
        canvas.rotate(-90f);
        x = -((_height / 2f) + _rect.width() / 2);
        y = _rect.height() - deep;
        canvas.drawText(_text, x, y, _paint);
        canvas.rotate(90f);
    }

    void setSnapRange(double gap) {
        snapRange = gap;
    }

    void setEarSelection(int selection) {
        earSelection = selection;
    }

    void setLabels(SparseArray<String> indicators) {
        this.labels = indicators;
    }

    void setShowLegend(boolean on) {
        showLegend = on;
    }

    /**
     * Null or empty input falls back to six defaults. Keys 0 to 5 take entries by position, and a
     * short list repeats its last entry: two colors give key 0 the first and keys 1 to 5 the
     * second. Entries past six are ignored.
     */
    void setColors(int[] list) {
        if (list == null || list.length < 1) {
            list = new int[]{0x60FFFFCD, 0x78FFE0CD, 0xC8FFE1CD,
                    0xFFFFE2CD, 0xFFE3FFCD, 0xFFD6BFFF};
        }

        int num = 0;
        int[] keys = new int[]{
                0,
                1,
                2,
                3,
                4,
                5};
        for (int key : keys) {
            int idx = num++;
            if (idx >= list.length) {
                idx = list.length - 1;
            }
            colors.put(key, list[idx]);
        }
    }

    /**
     * 0, which earSelection uses for all ears, is ignored and the previous selection stays.
     */
    void setSelectedEar(int selected) {
        if (selected == 0) {
            return;
        }
        selectedEar = selected;
    }

    void setShowLabels(boolean show) {
        this.showLabels = show;
    }


    /**
     * An index the base class reports as overflowing gives NaN instead of reading _list.
     */
    @Override
    protected float calcX(int num) {
        if (isOverflow(num)) {
            return Float.NaN;
        }
        Bundle data = _list.get(num);
        int freq = data.getInt("freq");
        return freqToX(freq);
    }

    @Override
    protected float calcY(int num) {
        Bundle data = _list.get(num);
        double gain = data.getDouble("gain");
        return gainToY(gain);
    }

    /**
     * Ear 2 is red and every other value blue, matching the legend.
     */
    @Override
    protected int getItemColor(int ear) {
        return ear == 2 ? Color.RED : Color.BLUE;
    }

    /**
     * Clears any press, then takes the first item in list order of the selected ear whose hit area
     * holds the touch, so other ears' markers can't be grabbed. onFocusAt runs only on a hit.
     */
    @Override
    protected boolean onDown(float x, float y) {
        _pressAt = Integer.MIN_VALUE;
        int num = -1;
        for (Bundle data : _list) {
            num++;

            int ear = data.getInt("ear");
            if (!isSelectedEar(ear)) {
                continue;
            }

            boolean contain = isContain(num, x, y);

            if (contain) {
                _pressAt = num;
                break;
            }
        }
        if (_pressAt != Integer.MIN_VALUE) {
            onFocusAt(_pressAt);
        }
        return _pressAt != Integer.MIN_VALUE;
    }

    /**
     * Left edge = padding + y-title height + yLabelWidth; the width loses the title height twice
     * plus yLabelWidth. Example: width 980, title 20, label 40 gives left 60 and width 900, and
     * seven x scales give _spaceWidth 150, placing the first scale at left and the last at right.
     * The top skips one text row, or two with the legend, and the height also loses 1.5 x-label
     * heights and the x title.
     */
    @Override
    protected void onMeasure(float width, float height) {

        float pv = padding * 2;

        measure("Hearing Level in dB", _rect);
        int toDrawAxisTitle = _rect.height();
        float x = padding + _rect.height();

        // x/y label
        measure("0000", _rect);
        yLabelWidth = _rect.width();

        float validWidth = width - pv - 2 * toDrawAxisTitle - yLabelWidth;
        x += yLabelWidth;
        float y = padding;

        measure("X Left O Right", _rect);
        int rate = showLegend ? 2 : 1;
        float validHeight = height - pv - rate * _rect.height();
        y += rate * _rect.height();

        measure("12.0k", _rect);
        xLabelHeight = _rect.height();
        xLabelHeight *= 1.5;
        validHeight -= xLabelHeight;


        measure("Frequency in Hz", _rect);
        validHeight -= _rect.height();

        float spaceW = validWidth / (_xScales.size() - 1);//横向所占的比例等分

        _validWidth = validWidth;
        _validHeight = validHeight;

        _bounds.left = x;
        _bounds.right = _bounds.left + _validWidth;
        _bounds.top = y;
        _bounds.bottom = _bounds.top + _validHeight;
        _spaceWidth = spaceW;
        // Pixels per dB, shared by gainToY and pixelToGain.
        _spaceHeight = (float) (_validHeight / (_maxY - _minY));// 纵向所占的比例

        // Marker size is twice the smaller of the two spacings.
        _radius = _spaceWidth < _spaceHeight ? _spaceWidth : _spaceHeight;
        _radius *= 2;

        super.onMeasure(width, height);
    }

    /**
     * A drag changes the gain without sending state 2.
     */
    @Override
    protected boolean onMove(float x, float y) {
        return updateGain(y, false);
    }

    /**
     * Stops after super.onPaint when x or y is below 1 or the canvas is null, before the canvas
     * field is replaced.
     */
    @Override
    public void onPaint(Canvas canvas, float x, float y) {
        super.onPaint(canvas, x, y);
        if (x < 1f || y < 1f || canvas == null) {
            return;
        }
        this.canvas = canvas;
        _paint.setColor(Color.WHITE);
        _paint.setStyle(Paint.Style.FILL);
        this.canvas.drawRect(0, 0, _width, _height, _paint);

        // 1/7 start draw the frame of the chart
        _paint.setColor(Color.BLACK);
        _paint.setStyle(Paint.Style.STROKE);
        this.canvas.drawRect(0, 0, _width, _height, _paint);

        // 2/7 draw colorful bands showing the rough level of deaf
        drawSeverityBands();

        // 3/7 draw axis title
        drawAxisTitles();

        // 4/7 draw legends
        drawLegend();

        // 5/7 draw axis
        drawAxes();

        // 6/7 draw vertex
        drawMarkers();
    }

    /**
     * Release stores the gain and sends state 2 through the save flag.
     */
    @Override
    protected boolean onUp(float x, float y) {
        return updateGain(y, true);
    }

    /**
     * Runs once; drops colors, labels and canvas before the base class recycles.
     */
    @Override
    public void recycle() {
        if (recycled6) {
            return;
        }
        recycled6 = true;
        if (colors != null) {
            colors.clear();
        }
        canvas = null;
        labels = null;

        colors = null;
        super.recycle();
    }

    /**
     * Finds the frequency in _xScales by exact Double equality and returns its list position times
     * _spaceWidth from the left; an absent frequency gives NaN. Example: scales 250, 500, 1000 and
     * freq 1000 give left + 2 * _spaceWidth.
     */
    private float freqToX(double freq) {
        int idx = _xScales.indexOf(freq);
        if (idx < 0) {
            return Float.NaN;
        }
        return _bounds.left + idx * _spaceWidth;
    }
}
