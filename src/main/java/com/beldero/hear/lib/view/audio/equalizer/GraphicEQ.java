/*
 * Draws a graphic equalizer whose bands sit evenly across the width, and lets a drag change the
 * pressed band's gain. onMeasure must run first: it sets the padded bounds, the column width, the
 * pixels per gain unit and the knob radius that the drawing and position mapping use. onPaint
 * keeps the canvas in a field, collects each band's point from coordinate, then draws the scale,
 * the filled curve and the knobs in that order, so the knobs end up on top. Touch moves and
 * releases both go through updateGain, which writes the new gain into the pressed band and reports
 * state 1 during a drag and state 2 on release.
 */
package com.beldero.hear.lib.view.audio.equalizer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Bundle;

import com.beldero.hear.lib.audio.IBand;

import java.util.ArrayList;

final class GraphicEQ extends Controller {

    /**
     * Set on each paint that passes the size and null checks and read by the draw helpers, which
     * take no canvas argument; recycle clears it.
     */
    private Canvas canvas = null;

    /**
     * Two passes: every shadow first, then every white knob, so no shadow is painted over a
     * neighbouring knob.
     */
    private void drawKnobs(ArrayList<PointF> points) {
        if(points.isEmpty())
            return;
        // The shadow's extra radius and downward offset are both 30% of the knob radius; with
        // radius 20, each shadow is a 26-pixel circle centred 6 pixels below its knob.
        final float shadow = _radius * .3F;
        int[] colors = { Color.argb(255, 34, 34, 34), Color.TRANSPARENT };
        // The shadow is solid dark out to half its radius and fades to transparent at its edge.
        float[] positions = { .5F, 1F };
        for(PointF point : points) {
            final float cx = point.x;
            final float cy = point.y + shadow;
            _path.reset();
            _path.addCircle(cx, cy, _radius + shadow, Path.Direction.CW);
            _paint.setShader(new RadialGradient(cx, cy, _radius + shadow,
                    colors, positions, Shader.TileMode.MIRROR));
            canvas.drawPath(_path, _paint);
            // Cleared so the second pass paints plain white.
            _paint.setShader(null);
        }
        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(Color.WHITE);
        for(PointF point : points) {
            final float cx = point.x;
            final float cy = point.y;
            canvas.drawCircle(cx, cy, _radius, _paint);
        }
        _paint.setShader(null);
        _path.reset();
    }

    /**
     * Returns false when no band is pressed, so the event is not consumed; otherwise it returns
     * true even if the gain did not change. The y position becomes a gain and is clamped by
     * getValidY before the comparison.
     */
    private boolean updateGain(float y, boolean commit) {
        if(_pressAt == Integer.MIN_VALUE)
            return false;
        final double newValue = getValidY(yToValue(y));
        final IBand band = _list.get(_pressAt);
        final boolean changed = (newValue != band.getGain());
        if(changed) {
            // State 1, with the band index under "num", is sent only on the first change of a
            // drag, not on every move.
            if(getState() != 1) {
                Bundle b = new Bundle();
                b.putInt("num", _pressAt);
                setState(1, b);
            }
            band.setGain(newValue);
        }
        // On release, state 2 is sent even if this last move changed nothing.
        if(commit) {
            Bundle b = new Bundle();
            b.putInt("num", _pressAt);
            setState(2, b);
        }
        // onUpdate runs only after the gain is stored and the state is sent, and only if the gain
        // changed.
        if(changed)
            onUpdate();
        return true;
    }

    @Override
    protected float calcX(int num) {
        // With a 900-pixel valid width and 10 bands, spaceWidth is 100, so band 3 is 300 pixels
        // right of the left bound. Overflowing indexes give NaN, which drawScale skips.
        return isOverflow(num) ? Float.NaN : _bounds.left + _spaceWidth * num;
    }

    @Override
    protected boolean onMove(float x, float y) {
        return updateGain(y, false);
    }

    @Override
    protected boolean onUp(float x, float y) {
        return updateGain(y, true);
    }

    @Override
    protected void onMeasure(float width, float height) {
        super.onMeasure(width, height);
        // The padding on each side is the tolerance fraction of the width or height.
        final float paddingLR = width * tolerance, paddingTB = height * tolerance;
        _validWidth = width - (paddingLR * 2);
        _validHeight = height - (paddingTB * 2);
        _bounds.left = paddingLR;
        _bounds.top = paddingTB;
        _bounds.right = _bounds.left + _validWidth;
        _bounds.bottom = _bounds.top + _validHeight;
        // Dividing by the gaps between bands puts the first band on the left bound and the last on
        // the right bound.
        _spaceWidth = _validWidth / (_list.size() - 1);
        _spaceHeight = (float)(_validHeight / (_maxY - _minY));
        // The knob radius is the smaller of the column width and the pixels per gain unit.
        _radius = _spaceWidth < _spaceHeight ? _spaceWidth : _spaceHeight;
    }

    private void drawCurve(ArrayList<PointF> points) {
        if(points.isEmpty())
            return;
        _path.reset();
        int count = 0;
        for(PointF point : points) {
            if(count == 0)
                _path.moveTo(point.x, point.y);
            else
                _path.lineTo(point.x, point.y);
            count++;
        }
        // The shape closes along the minY line, from the last band's column back to the left
        // bound, so the fill covers the area under the curve.
        final float endX = _bounds.left + (_spaceWidth * (_list.size() - 1));
        final float endY = valueToY(_minY);
        final float startX = _bounds.left;
        _path.lineTo(endX, endY);
        _path.lineTo(startX, endY);
        _path.close();
        int[] colors = { Color.argb(100, 255, 0, 0), Color.argb(100, 255, 255, 0),
                         Color.argb(100, 0, 255, 0), Color.argb(100, 0, 0, 255) };
        float[] positions = { 0.0F, 0.4F, 0.6F, 1.0F };
        _paint.setStyle(Paint.Style.FILL);
        // The shadow is offset 4 pixels upward; the shadow layer and shader are reset afterwards
        // so the knobs drawn next are unaffected.
        _paint.setShadowLayer(4, 0, -4, Color.BLACK);
        // The gradient runs from the top bound down to the minY line: red at the top, blue at the
        // bottom, all at alpha 100.
        _paint.setShader(new LinearGradient(startX, _bounds.top, startX, endY, colors, positions, Shader.TileMode.CLAMP));
        canvas.drawPath(_path, _paint);
        _paint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        _paint.setShader(null);
        _path.reset();
    }

    private void drawScale() {
        // scale line
        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(Color.DKGRAY);
        for(Double i : _yScales) {
            final double y = i;
            final float h = valueToY(y);
            // Only whole-number scale values get a line, so 1.5 is skipped; each line ends as far
            // from the right edge as it starts from the left.
            if(y % 1 == 0)
                canvas.drawLine(_bounds.left, h, _width - _bounds.left, h, _paint);
        }
        // scale text
        int count = -1;
        for(IBand band : _list) {
            count++;
            float cx = calcX(count);
            if(Float.isNaN(cx))
                continue;
            _paint.setColor(getItemColor(count));
            _text = com.beldero.hear.lib.view.audio.Controller.getLabelKilo(band.getFreq());
            _paint.getTextBounds(_text, 0, _text.length(), _rect);
            // Frequency labels are centred in the bottom padding strip, and gain labels in the top
            // strip.
            canvas.drawText(_text, cx - (_rect.width() / 2),
                    _height - (_bounds.top / 2F) + (_rect.height() / 2), _paint);
            _text = com.beldero.hear.lib.view.audio.Controller.getLabelDecibel(getValidY(band.getGain()), precision);
            _paint.getTextBounds(_text, 0, _text.length(), _rect);
            canvas.drawText(_text, cx - (_rect.width() / 2),
                    (_bounds.top / 2F) + (_rect.height() / 2), _paint);
        }
    }

    @Override
    public void onPaint(Canvas canvas, float w, float h) {
        super.onPaint(canvas, w, h);
        if(w < 1F || h < 1F)
            return;
        if(canvas == null)
            return;
        this.canvas = canvas;
        // background
        _paint.setColor(Color.argb(100, 50, 50, 50));
        this.canvas.drawRect(0, 0, w, h, _paint);
        // data
        ArrayList<PointF> points = new ArrayList<>();
        for(int i = 0; i < _list.size(); i++) {
            // Bands for which coordinate gives null are left out of both the curve and the knobs.
            PointF point = coordinate(i, true);
            if(point != null)
                points.add(point);
        }
        // draw
        drawScale();
        drawCurve(points);
        drawKnobs(points);
        points.clear();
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

        canvas = null;
    }
}
