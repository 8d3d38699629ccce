/*
 * Draws a parametric equalizer on a logarithmic frequency axis and a linear gain axis, with each
 * band as a draggable dot over a filled response curve. recalculate builds the realFreqs/realGains
 * arrays, from FilterImpl in parametric mode or from the Converter when curveStyle is set; it runs
 * on new data, new source bands, a sample-rate change and every state 2. onMeasure sets the bounds
 * and scales before painting, and onPaint draws background, grid, channel label, response, bands
 * and ear buttons in that order. Drags move a band's frequency and gain through updateBand, and in
 * dual mode a tap on an ear button switches the channel.
 */
package com.beldero.hear.lib.view.audio.equalizer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;

import androidx.collection.LruCache;

import com.beldero.hear.lib.audio.IBand;
import com.beldero.hear.lib.convert.Converter;
import com.beldero.hear.lib.view.R;

import java.math.BigDecimal;
import java.util.ArrayList;

final class ParametricEQ extends Controller {

    /**
     * Parallel arrays from the last recalculate; they are null until then, and drawResponse draws
     * nothing while either is null.
     */
    private double[] realFreqs = null;
    private double[] realGains = null;
    private Canvas canvas = null;

    private Converter converter = null;

    private ArrayList<IBand> sourceBands = null;
    /**
     * Starts as NaN, so the first parametric recalculate always calls onHintPreamp, because NaN
     * never equals a number.
     */
    private double lastPreamp = Double.NaN;
    /**
     * linearToLog and logToLinear use this base as an inverse pair for the frequency axis.
     */
    private int logBase = 10;
    private int sampleRate = 44100;
    /**
     * 2^11 = 2048, passed to the filter with the 44100 sample rate.
     */
    private int filterSize = (int)Math.pow(2, 11);
    private FilterImpl filter = new FilterImpl(sampleRate, filterSize, true);
    private PathEffect gridEffect = new DashPathEffect(new float[] { 3, 3 }, 0F);
    private ArrayList<IBand> calculatedBands = new ArrayList<>();

    /**
     * Holds up to six decoded drawables keyed by resource id, which is room for the four ear
     * images.
     */
    private LruCache<Integer, Bitmap> earBitmaps = new LruCache<Integer, Bitmap>(6) {
        @Override
        protected Bitmap create(Integer key) {
            // Without resources, create gives null, so get returns null and drawEars skips that
            // image.
            return resources == null ? null : BitmapFactory.decodeResource(resources, key);
        }

        @Override
        protected void entryRemoved(boolean evicted, Integer key, Bitmap oldValue,
                                    Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            // Every bitmap that leaves the cache is recycled, including those removed by evictAll
            // in recycle.
            if(oldValue != null)
                oldValue.recycle();
        }
    };

    /**
     * Draws a white halo that fades over the full radius, a coloured core at 60% of the radius, an
     * optional focus ring and two labels.
     */
    private void drawBand(int num, IBand band) {
        _paint.setColor(Color.BLACK);
        _paint.setStyle(Paint.Style.FILL);
        final float cx = 0 + freqToX(band.getFreq());
        final float cy = 0 + valueToY(band.getGain());
        int[] colors = { Color.WHITE, Color.TRANSPARENT };
        _path.reset();
        _path.addCircle(cx + 0, cy + 0, _radius + 0F, Path.Direction.CW);
        _paint.setShader(new RadialGradient(cx + 0, cy + 0,
                _radius + 0F, colors, null, Shader.TileMode.REPEAT));
        canvas.drawPath(_path, _paint);
        _paint.setShader(null);
        _path.reset();
        _paint.setColor(getItemColor(num));

        canvas.drawCircle(cx, cy, _radius * .6F, _paint);

        // The ring is drawn only around the focused band, and only when focusStyle is 2.
        if(focusStyle == 2 && num == _focusAt) {
            _paint.setStrokeWidth(3);
            _paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, _radius, _paint);
        }

        _paint.setStyle(Paint.Style.FILL);
        _text = com.beldero.hear.lib.view.audio.Controller.getLabelKilo(band.getFreq());
        measure(_text, _rect);
        // The frequency label goes below the plot bounds, and the gain label goes above them.
        canvas.drawText(_text, cx - (_rect.width() / 2),
                (_bounds.bottom + ((_bounds.top / 2F) + (_radius / 2F))) + (_rect.height() / 2), _paint);
        _text = com.beldero.hear.lib.view.audio.Controller.getLabelDecibel(getValidY(band.getGain()), precision);
        measure(_text, _rect);
        canvas.drawText(_text, cx - (_rect.width() / 2),
                ((_bounds.top / 2F) - (_radius / 2F)) + (_rect.height() / 2), _paint);
    }

    /**
     * Starts on the 0 dB line at the left bound, runs through each in-range point, then goes to
     * the right bound and along the bottom, and fills the closed shape with defaultColor.
     */
    private void drawResponse(double[] freq, double[] gains) {
        if(freq == null || gains == null)
            return;
        // This is the distance from the top bound to 0 dB. With maxY 12 and spaceHeight 10, the
        // zero line is 120 pixels down, and a gain of 6 sits 60 pixels down.
        float zeroPos = (float)_maxY * _spaceHeight;
        float x0 = _bounds.left;
        float y0 = _bounds.top + zeroPos;
        float x_ = x0;
        float y_ = y0;
        _paint.setStrokeWidth(1f);
        _path.reset();
        _path.moveTo(x0, y0);
        for(int i = 0; i < freq.length; i++) {
            double f = freq[i];
            if(f < _minX || f > _maxX)
                continue;
            float px = freqToX(f);
            float py = _bounds.top + zeroPos - (float)(_spaceHeight * gains[i]);
            // Points beyond the gain range are clamped to the top or bottom bound.
            py = py < _bounds.top ? _bounds.top : py;
            py = py > _bounds.bottom ? _bounds.bottom : py;
            _path.lineTo(x_, y_);
            _path.lineTo(px, py);
            x_ = px;
            y_ = py;
        }
        x0 = _bounds.right;
        // The right end joins at the vertical middle of the bounds, not at the 0 dB line, before
        // it drops to the bottom.
        y0 = _bounds.top + _bounds.height() / 2F;
        _path.lineTo(x0, y0);
        _path.lineTo(x0, _bounds.bottom);
        _path.lineTo(_bounds.left, _bounds.bottom);
        _path.close();
        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(defaultColor);
        canvas.drawPath(_path, _paint);
        _path.reset();
    }

    /**
     * Returns false when no band is pressed or the pressed entry is null, and true otherwise,
     * changed or not. lockX and lockY keep that axis fixed.
     */
    private boolean updateBand(float x, float y, boolean commit) {
        if(_pressAt == Integer.MIN_VALUE)
            return false;
        IBand band = _list.get(_pressAt);
        if(band == null)
            return false;
        int newValue = 0;
        boolean freqChanged = false;
        if(!lockX) {
            newValue = (int)getValidX(xToFreq(x));
            // if frequencies is same, ignore it
            freqChanged = (newValue != band.getFreq());
            // if the offset does not satisfy the precision memory is not very accurate, ignoring it
            freqChanged = freqChanged & (Math.abs(newValue - band.getFreq()) >= 1);
        }
        double newGain = 0;
        boolean gainChanged = false;
        if(!lockY) {
            newGain = getValidY(yToValue(y));
            gainChanged = (newGain != band.getGain());
            // if the offset does not satisfy the precision memory is not very accurate, ignoring it
            if(gainChanged) {
                // The gain must move by at least precisionStep; it is then truncated toward zero
                // to precision decimals. With precision 1, 3.47 becomes 3.4 and -3.47 becomes
                // -3.4, and if the result equals the current gain, the change is dropped.
                gainChanged = (Math.abs(newGain - band.getGain()) >= precisionStep);
                if(gainChanged) {
                    newGain = new BigDecimal("" + newGain).setScale(precision, BigDecimal.ROUND_DOWN).doubleValue();
                    gainChanged = (newGain != band.getGain());
                }
            }
        }
        // A frequency change sends state 1 on every move, while a gain change sends it only when
        // the state is not already 1.
        if(freqChanged || (gainChanged && getState() != 1)) {
            Bundle b = new Bundle();
            b.putInt("num", _pressAt);
            setState(1, b);
        }
        if(freqChanged)
            band.setFreq(newValue);
        if(gainChanged)
            band.setGain(newGain);
        // State 2 follows only a drag that reached state 1, so a press and release with no change
        // sends nothing.
        if(commit && getState() == 1) {
            Bundle b = new Bundle();
            b.putInt("num", _pressAt);
            setState(2, b);
        }
        if(freqChanged || gainChanged)
            onUpdate();
        return true;
    }

    private int logToLinear(double v) {
        return (int)Math.pow(logBase, v);
    }

    private float linearToLog(double v) {
        return (float)log(logBase, v);
    }

    @Override
    protected int xToFreq(float x) {
        // Inverse of freqToX: the result is minX times logBase raised to the pixel offset over
        // spaceWidth, truncated to an int and clamped by getValidX. With minX 20 and spaceWidth
        // 200, an offset of 400 pixels gives about 2000.
        return (int)getValidX(logToLinear(((x - _bounds.left) / _spaceWidth) + linearToLog(_minX)));
    }

    @Override
    protected float freqToX(double freq) {
        // With logBase 10 and minX 20, 2000 Hz is two decades up, so it sits 2 × spaceWidth right
        // of the left bound.
        return _bounds.left + (_spaceWidth * linearToLog((freq / _minX)));
    }

    @Override
    void setConverter(Converter converter) {
        super.setConverter(converter);
        // Kept for recalculate in curve style.
        this.converter = converter;
    }

    @Override
    protected float calcX(int num) {
        return isOverflow(num) ? Float.NaN : freqToX(_list.get(num).getFreq());
    }

    @Override
    protected boolean onDown(float x, float y) {
        boolean consumed = super.onDown(x, y);
        // The ear hit areas are squares, margin wide, in the top-left and top-right corners of the
        // bounds, the same places drawEars uses; points on their edges miss. Left selects channel
        // 1 and right selects channel 2.
        if(!consumed && dual) { // click on ear
            boolean leftClick;
            boolean rightClick;
            boolean earClick = (y > _bounds.top && y < _bounds.top + margin);
            leftClick = x > _bounds.left && x < _bounds.left + margin;
            if(leftClick && earClick) {
                setChannel(1, true);
                consumed = true;
            }
            rightClick = x > _bounds.right - margin && x < _bounds.right;
            if(rightClick && earClick) {
                setChannel(2, true);
                consumed = true;
            }
        }
        return consumed;
    }

    @Override
    protected void onMeasure(float width, float height) {
        super.onMeasure(width, height);
        measure("0dB", _rect);
        // The radius is the width of "0dB" at the current text size. The top and bottom padding of
        // two text heights plus the radius leaves room for the labels and halos outside the
        // bounds.
        _radius = _rect.width();
        margin = _radius * 4F;
        final float paddingLR = _rect.width(), paddingTB = (_rect.height() * 2) + _radius;
        _validWidth = width - (paddingLR * 2);
        _validHeight = height - (paddingTB * 2);
        _bounds.left = paddingLR;
        _bounds.top = paddingTB;
        _bounds.right = _bounds.left + _validWidth;
        _bounds.bottom = _bounds.top + _validHeight;
        // Pixels per log unit: with minX 20, maxX 20000 and a 600-pixel valid width, three decades
        // give 200 pixels each.
        _spaceWidth = _validWidth / (float)linearToLog((_maxX / _minX));
        _spaceHeight = _validHeight / (float)(_maxY - _minY);
    }

    @Override
    protected boolean onMove(float x, float y) {
        return updateBand(x, y, false);
    }

    private void drawBands() {
        if(_list == null)
            return;
        // The response is drawn first, then the unfocused bands, then the focused band last, so
        // each layer covers the one before it.
        drawResponse(realFreqs, realGains);
        for(int i = 0; i < _list.size(); i++) {
            if(_focusAt != i)
                drawBand(i, _list.get(i));
        }
        if(_focusAt > -1 && _focusAt < _list.size())
            drawBand(_focusAt, _list.get(_focusAt));
    }

    private void drawEars() {
        if(!dual)
            return;

        // Left Ear
        RectF rect = new RectF(_bounds.left, _bounds.top, _bounds.left + margin, _bounds.top + margin);
        Bitmap bitmap = earBitmaps.get(channel == 1 ? R.drawable.ic_ear_left_on : R.drawable.ic_ear_left_off);
        if(bitmap != null)
            canvas.drawBitmap(bitmap, null, rect, null);
        // Right Ear
        rect = new RectF(_bounds.right - margin, _bounds.top, _bounds.right, _bounds.top + margin);
        bitmap = earBitmaps.get(channel == 2 ? R.drawable.ic_ear_right_on : R.drawable.ic_ear_right_off);
        if(bitmap != null)
            canvas.drawBitmap(bitmap, null, rect, null);
    }

    private void drawChannelLabel() {
        if(!dual || resources == null)
            return;
        _text = resources.getString(channel == 2 ? R.string.eq_right : R.string.eq_left);
        // Drawn at three times the scale text size, and restored afterwards so that later measure
        // calls and band labels use the normal size.
        _paint.setTextSize(_scaleTextSize * 3);
        measure(_text, _rect);
        // Centred horizontally, with the baseline one text height below the top bound.
        float x = _bounds.left + ((_bounds.right - _bounds.left - _rect.width()) / 2);
        float y = _bounds.top + _rect.height();
        _paint.setColor(getItemColor(0));
        _paint.setStyle(Paint.Style.FILL);
        canvas.drawText(_text, x, y, _paint);
        _paint.setTextSize(_scaleTextSize);
    }

    private void drawFreqGrid() {
        if(_xScales == null)
            return;
        _paint.setStrokeWidth(1);
        _paint.setStyle(Paint.Style.FILL);
        for(Double i : _xScales) {
            final double freq = i;
            // Uses the same log mapping as freqToX, so the grid lines up with the bands.
            final float h = linearToLog(freq / _minX);
            final float lx = _bounds.left + (_spaceWidth * h);
            final float ty = _bounds.top, by = _bounds.bottom;
            _paint.setColor(Color.GRAY);
            canvas.drawLine(lx, ty, lx, by, _paint);
        }
    }

    private void drawGainGrid() {
        if(_yScales == null)
            return;
        _paint.setStrokeWidth(1);
        _paint.setColor(Color.DKGRAY);
        _paint.setPathEffect(gridEffect);
        _paint.setStyle(Paint.Style.STROKE);
        float y;
        _path.reset();
        // A dashed line every 3 gain units downward from maxY, plus one at minY when minY is not a
        // multiple of 3; for example, maxY 12 and minY -10 give 12, 9, …, -9 and -10.
        for(double i = _maxY; i >= _minY; i -= 3) {
            y = valueToY(i);
            _path.moveTo(_bounds.left, y);
            _path.lineTo(_bounds.right, y);
        }
        if(_minY % 3 != 0) {
            y = valueToY(_minY);
            _path.moveTo(_bounds.left, y);
            _path.lineTo(_bounds.right, y);
        }
        canvas.drawPath(_path, _paint);
        // Cleared so later strokes are solid.
        _paint.setPathEffect(null);
        _path.reset();
    }

    @Override
    public void onPaint(Canvas canvas, float w, float h) {
        super.onPaint(canvas, w, h);
        if(w < 1 || h < 1)
            return;
        if(canvas == null)
            return;
        this.canvas = canvas;
        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(Color.WHITE);
        this.canvas.drawRect(0, 0, _width, _height, _paint);
        // border
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setColor(Color.BLACK);
        _paint.setStrokeWidth(1);
        this.canvas.drawRect(0, 0, _width, _height, _paint);
        // draw grid
        drawFreqGrid();
        drawGainGrid();
        // draw other
        drawChannelLabel();
        drawBands();
        drawEars();
    }

    @Override
    protected boolean onUp(float x, float y) {
        return updateBand(x, y, true);
    }

    /**
     * Guards recycle so that its body runs only once.
     */
    private boolean recycled = false;

    @Override
    public void recycle() {
        if(recycled)
            return;
        recycled = true;

        // evictAll recycles each cached bitmap through entryRemoved.
        if(earBitmaps != null)
            earBitmaps.evictAll();
        if(calculatedBands != null)
            calculatedBands.clear();
        if(filter != null)
            filter.recycle();

        earBitmaps = null;
        converter = null;
        calculatedBands = null;
        sourceBands = null;
        canvas = null;
        filter = null;
        gridEffect = null;

        super.recycle();
    }

    @Override
    public void setData(ArrayList<IBand> data) {
        super.setData(data);
        recalculate();
    }

    @Override
    public void setState(int state, Bundle data) {
        // Recalculating before super handles state 2 means the response already reflects the
        // released band.
        if(state == 2)
            recalculate();
        super.setState(state, data);
    }

    void setSourceBands(ArrayList<IBand> bands) {
        sourceBands = bands;
        recalculate();
    }

    void recalculate() {
        // Recalculate the array, sync to freqs/resp
        ArrayList<IBand> array = curveStyle ? sourceBands : _list;
        if(array == null)
            return;

        com.beldero.hear.lib.view.audio.Controller.printD("ParametricEQ", "recalculateQ: recalculate Q-factor");
        calculatedBands.clear();
        for(IBand i : array)
            calculatedBands.add(((IBand)i.copy()).setGain(Math.max(_minY, Math.min(_maxY, i.getGain()))));

        if(curveStyle) {
            // Without a converter, nothing is recomputed and the earlier arrays stay in place.
            if(converter == null)
                return;
            realFreqs = converter.getRealFreq();
            realGains = converter.fineGainsToRealGains(calculatedBands);
        } else { // parametric
            realFreqs = filter.getFrequencies();
            realGains = filter.getAccumulatedGains(calculatedBands);
            double cliped = filter.clampGain(_minY, _maxY);
            // The preamp hint is sent only when the clamped value differs from the last one sent.
            if(lastPreamp != cliped) {
                lastPreamp = cliped;
                onHintPreamp(cliped);
            }
        }
    }

    void setSampleRate(int rate) {
        // Ignored when the rate is unchanged or when recycle has cleared the filter. The filter is
        // updated before the field, so both agree when recalculate runs.
        if(rate == sampleRate)
            return;
        if(filter == null)
            return;
        filter.setSampleRate(rate);
        sampleRate = rate;
        recalculate();
    }
}
