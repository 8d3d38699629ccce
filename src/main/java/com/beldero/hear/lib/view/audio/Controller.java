/*
 * Abstract base for chart controllers that map a data list onto axes and turn touch input into
 * listener events. Callers set axis scales, data and a callback; onPaint records the view size,
 * and onTouch routes down, move and up to subclass handlers, which can hit-test items through
 * calcX and calcY via coordinate and isContain. Focus, state, update and preamp changes are
 * reported through the single OnEventListener. A shared Paint, Path, Rect, RectF and PointF are
 * created once and reused until recycle clears them.
 */
package com.beldero.hear.lib.view.audio;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;

import com.beldero.hear.lib.listener.OnEventListener;
import com.beldero.hear.lib.util.BaseUtil;
import com.beldero.hear.lib.util.LogUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 控制图像显示、用户交互功能等。
 * */
public abstract class Controller<M> implements IControl<M> {

    /** X轴坐标的最小值。 */
    protected double _minX;
    /** X轴坐标的最大值。 */
    protected double _maxX;
    /** X轴坐标刻度列表。 */
    protected ArrayList<Double> _xScales = null;
    /** Y轴坐标的最小值。 */
    protected double _minY;
    /** Y轴坐标的最大值。 */
    protected double _maxY;
    /** Y轴坐标刻度列表。 */
    protected ArrayList<Double> _yScales = null;
    /** 刻度文字大小。 */
    protected float _scaleTextSize;

    /** 宽度 px。 */
    protected float _width;
    /** 高度 px。 */
    protected float _height;
    /** 绘图区域的宽度 px。 */
    protected float _validWidth;
    /** 绘图区域的高度 px。 */
    protected float _validHeight;
    /** 图像边缘空间宽度 px。 */
    protected float _spaceWidth;
    /** 图像边缘空间高度 px。 */
    protected float _spaceHeight;
    /** 音频标签的半径 px。 */
    protected float _radius;

    /** 听力变化动作监听接口。 */
    protected OnEventListener _l = null;
    /** 数据列表。 */
    protected ArrayList<M> _list = null;
    /** 选中的刻度值。 */
    protected int _focusAt = NONE;
    /** 被按下的内容项。 */
    protected int _pressAt = NONE;

    /** 画笔的字体度量。 */
    protected Paint.FontMetrics _fontMetrics = null;
    /** 渲染外形。 */
    protected RectF _bounds = null;
    /** 文本内容。 */
    protected String _text = null;
    /** 绘图用的画笔。 */
    protected Paint _paint = null;
    /** 绘图用的矩形框 */
    protected Rect _rect = null;
    /** 绘图用的折线。 */
    protected Path _path = null;
    /** 控制组件的工作状态。 */
    private int state;
    /**
     * Scratch point reused by coordinate to avoid allocating on every call; callers that keep the
     * result must ask for a copy.
     */
    private PointF point = null;
    /** 是否已经释放资源。 */
    private boolean recycled;

    protected Controller() {
        _xScales = null;
        _yScales = null;

        _l = null;
        _list = null;

        _fontMetrics = null;
        _bounds = null;
        _text = null;
        _paint = null;
        _rect = null;
        _path = null;
        this.point = null;

        _pressAt = NONE;
        // Focus starts at index 0 rather than NONE, overriding the field initializer.
        _focusAt = 0;

        _scaleTextSize = 16f;

        _paint = new Paint();
        _paint.setStrokeWidth(2);
        _paint.setAntiAlias(true);
        _paint.setFakeBoldText(true);
        _paint.setTextSize(_scaleTextSize);
        _paint.setStyle(Paint.Style.FILL);
        _paint.setTextAlign(Paint.Align.LEFT);
        // setFlags replaces all flags. After this line only anti-alias, linear text and fake-bold
        // are set.
        _paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);

        // Font metrics are cached from the paint, so setTextSize must refresh them whenever the
        // size changes.
        _fontMetrics = _paint.getFontMetrics();
        this.point = new PointF();
        _path = new Path();
        _rect = new Rect();
        _bounds = new RectF();
    }

    /** X轴取值变换。 */
    protected double getValidX(double x) {
        // Clamps into the axis range: with scales from 250 to 12000, x = 100 gives 250 and x =
        // 20000 gives 12000.
        return Math.max(_minX, Math.min(x, _maxX));
    }

    /** Y轴取值变换。 */
    protected double getValidY(double y) {
        return Math.max(_minY, Math.min(y, _maxY));
    }

    public void setTextSize(float size) {
        _scaleTextSize = size;
        // After recycle the paint is null, so only the stored size is updated.
        if (_paint != null) {
            _paint.setTextSize(_scaleTextSize);
            _fontMetrics = _paint.getFontMetrics();
        }
    }

    /**
     * 注册-数据改变显示回调监听,可以为null释放掉.
     * 通过该接口动作，与UI显示同步。
     *
     * @param l 监听接口。
     */
    @Override
    public void setCallback(OnEventListener l) {
        _l = l;
    }

    /**
     * 设置刻度x轴坐标。
     *
     * @param scales x轴坐标列表，Double对象为NULL时为空白刻度。
     */
    public void setScaleX(ArrayList<Double> scales) {
        // Starting min at the largest double and max at the most negative lets the first non-null
        // value set both; with an empty or all-null list they stay at these extremes, and a null
        // list throws NullPointerException.
        double min = Double.MAX_VALUE,
                max = -Double.MAX_VALUE;

        for (Double scale : scales) {
            if (scale == null) continue;
            if (scale < min) min = scale;
            if (scale > max) max = scale;
        }

        _minX = min;
        _maxX = max;
        // The same list reference is kept, so its null entries remain as blank ticks for drawing
        // code.
        _xScales = scales;
    }

    /**
     * 设置刻度y轴坐标。
     *
     * @param scales y轴坐标列表，Double对象为NULL时为空白刻度。
     */
    public void setScaleY(ArrayList<Double> scales) {
        // Same min and max scan as setScaleX, applied to the vertical axis.
        double min = Double.MAX_VALUE,
                max = -Double.MAX_VALUE;

        for (Double scale : scales) {
            if (scale == null) continue;
            if (scale < min) min = scale;
            if (scale > max) max = scale;
        }

        _minY = min;
        _maxY = max;
        _yScales = scales;
    }

    /** 记录组件的宽高。 */
    protected void onMeasure(float width, float height) {
        _width = width;
        _height = height;
    }

    /**
     * 设置数据源。
     *
     * @param data 数据源。
     */
    @Override
    public void setData(ArrayList<M> data) {
        _list = data;
    }

    /** 获取当前被焦点选中的按钮。 */
    public int getFocusAt() {
        return _focusAt;
    }

    /**
     * 获取控制组件的工作状态。
     */
    public int getState() {
        return this.state;
    }

    protected abstract int getItemColor(int position);

    /** 获取当前被点击的按钮。 */
    public int getPressAt() {
        return _pressAt;
    }

    /** 设置当前选中的项。 */
    protected void onFocusAt(int current) {
        // Re-selecting the current index does nothing, so listeners see only real changes.
        if (current == _focusAt) return;
        _focusAt = current;

        if (_l == null) return;

        Bundle data = new Bundle();
        // The listener receives the new index under key num.
        data.putInt("num", _focusAt);
        _l.onEvent(this, ACTION_FOCUS_AT, data, null);
    }

    /** 通知前置增益的提示值。 */
    protected void onHintPreamp(double value) {
        if (_l == null) return;

        Bundle data = new Bundle();
        data.putDouble("data", value);
        _l.onEvent(this, ACTION_HINT_PREAMP, data, null);
    }

    /**
     * 设置当前选中的刻度值。
     *
     * @param current 刻度值位置。
     */
    public void setFocusAt(int current) {
        onFocusAt(current);
    }

    protected abstract float calcX(int position);

    protected abstract float calcY(int position);

    protected PointF coordinate(int position, boolean copy) {
        this.point.set(calcX(position), calcY(position));
        // A NaN from either calc method marks a position with no drawable point, and null is
        // returned instead.
        if (Float.isNaN(this.point.x)) return null;
        if (Float.isNaN(this.point.y)) return null;

        // Without copy the shared point is returned, and the next coordinate call overwrites it.
        return copy ? new PointF(this.point.x, this.point.y) : this.point;
    }

    /**
     * 判断list列表的{@code position对应的索引范围}是否为溢出。
     * 有效范围：&ge;0 &le; size-1
     *
     * @param position list的索引
     * @return true（小于0 或 >=list的大小）：返回true。
     * false：其它，返回false。
     */
    protected boolean isOverflow(int position) {
        // A null or empty list counts as overflow for every position.
        return _list == null ||
                _list.isEmpty() ||
                position < 0 ||
                position >= _list.size();
    }

    /**
     * 测量指定文字的渲染边界。
     *
     * @param text 被测文字。
     * @param rect 文字的最大渲染边界。
     */
    protected void measure(String text, Rect rect) {
        _paint.getTextBounds(
                text
                , 0
                , text.length()
                , rect
        );
    }

    /** 将频率显示为 x 或 xk。 */
    protected static String getLabelKilo(double label) {
        // Values of 1000 and up are divided by 1000: 500 gives 500.0 and 2000 gives 2.0k.
        return label < 1000 ? "" + label
                : label / 1000 + "k";
    }

    /** 将频率显示为 x 或 xk。 */
    protected static String getLabelKilo(double label, int scale) {
        // Below 1000 the scale only chooses between the raw double and an int cast: 500 with scale
        // 0 gives 500, with scale 1 gives 500.0. From 1000 up, 2000 with scale 1 goes through
        // formatScale as 2.0 followed by k.
        if (label < 1000)
            return scale > 0 ? label + "" : (int) label + "";

        return formatScale(label / 1000, scale, true) + "k";
    }

    /**
     * 获取听力dB标签。
     *
     * @param label dB值。
     * @param scale 小数位数精度。
     * @return 听力标签。
     */
    protected static String getLabelDecibel(double label, int scale) {
        return formatScale(label, scale, true) + "dB";
    }

    /** 格式化坐标值。 */
    protected static String formatScale(double scale, int precision, boolean showDecimals) {
        // The formatted branch uses the default locale, so the decimal separator may be a comma;
        // precision 2 turns 3.14159 into 3.14.
        return showDecimals ? String.format(
                Locale.getDefault()
                , "%." + precision + "f"
                , scale
        ) : String.valueOf(BaseUtil.roundHalfUp(scale, precision));
    }

    /** 输出调试日志。 */
    protected static void printD(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    /** 处理按下事件。 */
    protected abstract boolean onDown(float x, float y);

    /** 处理移动事件。 */
    protected abstract boolean onMove(float x, float y);

    /** 处理抬起事件。 */
    protected abstract boolean onUp(float x, float y);

    /** 主动通知内容改变。 */
    protected void onUpdate() {
        if (_l != null)
            _l.onEvent(this, ACTION_UPDATE, null, null);
    }

    /** 判断坐标是否落在指定项的范围内。 */
    protected boolean isContain(int position, float x, float y) {
        PointF coordinate = coordinate(position, false);
        if (coordinate == null) return false;

        // The hit box is a square reaching 2 * _radius on each side of the point, with open
        // borders: with radius 10 and a point at (100, 50), x must lie strictly between 80 and 120
        // and y between 30 and 70.
        float w = _radius * 2,
                X = coordinate.x,
                Y = coordinate.y;

        return x > X - w && x < X + w
                && y > Y - w && y < Y + w;
    }

    /**
     * 设置控制组件的工作状态。
     *
     * @param state 过程状态信息：
     *              {@link IControl#STATE_EDIT_BEGIN}
     *              {@link IControl#STATE_EDIT_END}
     * @param data  状态携带的数据。
     */
    public void setState(int state, Bundle data) {
        // Any state other than the two edit states maps to action NONE, which is still sent to the
        // listener.
        int action = state == STATE_EDIT_BEGIN ? ACTION_EDIT_BEGIN : NONE;
        action = state == STATE_EDIT_END ? ACTION_EDIT_END : action;
        // The listener runs before the state is stored, so getState inside the callback still
        // returns the previous state.
        if (_l != null)
            _l.onEvent(this, action, data, null);

        this.state = state;
    }

    public void onPaint(Canvas canvas, float width, float height) {
        // The base class only records the size here.
        onMeasure(width, height);
    }

    /**
     * 释放当前组件资源。
     * 采用该方法后，后续组件将无法使用，使用将导致异常。
     */
    @Override
    public void recycle() {
        // The flag makes recycle run once; later calls return immediately.
        if (recycled) return; recycled = true;

        if (_paint != null) {
            _paint.reset();
            _paint = null;
        }

        if (_path != null) {
            _path.reset();
            _path = null;
        }

        _fontMetrics = null;

        _xScales = null;
        _yScales = null;
        _bounds = null;
        _list = null;
        _rect = null;
        _text = null;
        point = null;
        _l = null;
    }

    public boolean onTouch(MotionEvent e) {
        float x = e.getX(),
                y = e.getY();

        // Actions other than down, move and up, such as cancel, are not handled and return false.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: return onDown(x, y);
            case MotionEvent.ACTION_MOVE: return onMove(x, y);
            case MotionEvent.ACTION_UP: return onUp(x, y);
        }

        return false;
    }
}
