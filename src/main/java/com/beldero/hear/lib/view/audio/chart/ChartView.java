/*
 * Chart view that builds and configures a controller, draws it with the measured size and forwards
 * touches to it. At construction it sets six labels from string resources keyed 0 to 5, a vertical
 * scale from -10 to 110 in steps of 5, a horizontal scale of frequencies padded with blank ticks,
 * and one zero-gain entry per frequency. Controller events pass through an internal callback that
 * redraws on ACTION_UPDATE and re-sends every event to the listener from setCallback, with this
 * view as source. Setters forward to the controller; recycle releases it.
 */
package com.beldero.hear.lib.view.audio.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.beldero.hear.lib.listener.OnEventListener;
import com.beldero.hear.lib.view.R;
import com.beldero.hear.lib.view.audio.IControl;

import java.util.ArrayList;

public final class ChartView extends View
    implements IControl<Bundle> {

    private boolean touchEnabled;
    private Controller controller = null;
    private OnEventListener listener = null;
    /** 是否已经释放资源。 */
    private boolean recycled;

    public ChartView(Context context) {
        super(context);
        initChart();
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChart();
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChart();
    }

    private void initChart() {
        // In the layout editor nothing is built, so controller stays null; onDraw and onTouchEvent
        // check for that.
        if (isInEditMode()) return;

        Resources res = getContext().getResources();
        SparseArray<String> labels = new SparseArray<>();
        labels.put(0, res.getString(R.string.level_normal));
        labels.put(1, res.getString(R.string.level_mild));
        labels.put(2, res.getString(R.string.level_moderate));
        labels.put(3, res.getString(R.string.level_moderate_severe));
        labels.put(4, res.getString(R.string.level_severe));
        labels.put(5, res.getString(R.string.level_profound));

        touchEnabled = true;
        controller = new Controller();
        controller.setLabels(labels);
        controller.setTextSize(res.getDimension(R.dimen.hear_view_text_size));

        controller.setCallback(new OnEventListener() {
            @Override
            public void onEvent(Object v, int action, Bundle data, Object ext) {
                // Events arriving after recycle are dropped.
                if (recycled) return;

                if (action == ACTION_UPDATE) invalidate();
                if (listener != null) listener.onEvent(ChartView.this, action, data, ext);
            }
        });

        ArrayList<Double> scaleY = new ArrayList<>();
        // The bound 111 is exclusive, giving the 25 values -10, -5, ..., 110.
        for (int val = -10, max = 111; val < max; val += 5) scaleY.add((double) val);
        controller.setScaleY(scaleY);
        controller.setSnapRange((double) 5);

        ArrayList<Double> dataList = new ArrayList<>();
        ArrayList<Bundle> data = new ArrayList<>();
        // Null entries at both ends are blank ticks per the setScaleX contract; only the seven
        // frequencies get data.
        dataList.add(null);
        dataList.add(250.0);
        dataList.add(500.0);
        dataList.add(1000.0);
        dataList.add(2000.0);
        dataList.add(4000.0);
        dataList.add(8000.0);
        dataList.add(12000.0);
        dataList.add(null);
        controller.setScaleX(dataList);

        for (Double v : dataList) {
            if (v == null) continue;

            // Each non-null frequency yields a Bundle with gain 0 and the frequency as an int;
            // only the copy, whose ear is 2, is added to the list.
            Bundle args = new Bundle();
            args.putDouble("gain", 0d);
            args.putInt("ear", 1);
            args.putInt("freq", v.intValue());

            Bundle copy = new Bundle(args);
            copy.putInt("ear", 2);
            data.add(copy);
        }

        controller.setData(data);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isInEditMode()) return;
        if (recycled) return;

        if (controller != null)
            controller.onPaint(canvas
                    , getMeasuredWidth()
                    , getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reach the controller only while one exists and touch is enabled; otherwise the
        // default View handling applies.
        return controller != null && touchEnabled
                ? controller.onTouch(event)
                : super.onTouchEvent(event);
    }

    /**
     * 注册-数据改变显示回调监听,可以为null释放掉.
     * 通过该接口动作，与UI显示同步。
     *
     * @param l 监听接口。
     */
    @Override
    public void setCallback(OnEventListener l) {
        listener = l;
    }

    /**
     * 设置数据源。
     *
     * @param data 数据源。
     */
    @Override
    public void setData(ArrayList<Bundle> data) {
        // The list is passed to the controller as is, then a redraw is queued.
        controller.setData(data);
        invalidate();
    }

    /**
     * 设置左右耳模式。
     *
     * @param mode 模式。
     */
    public void setMode(int mode) {
        // Unlike setData, this and the later controller setters queue no redraw themselves.
        controller.setEarSelection(mode);
    }

    /**
     * 指定选中的耳朵。
     *
     * @param ear 耳朵。
     */
    public void select(int ear) {
        controller.setSelectedEar(ear);
    }

    /**
     * 设置是否启用触摸事件。
     */
    public void setTouch(boolean touch) {
        touchEnabled = touch;
    }

    /**
     * 设置听力等级颜色。
     *
     * @param colors 颜色数组。
     */
    public void setLevelColor(int[] colors) {
        controller.setColors(colors);
    }

    /**
     * 是否显示听力等级描述。
     *
     * @param show true：显示描述，false：隐藏。
     */
    public void setHintLevel(boolean show) {
        controller.setShowLabels(show);
    }

    /**
     * 是否显示左右耳描述。
     *
     * @param show true：显示描述，false：隐藏。
     */
    public void setHintEar(boolean show) {
        controller.setShowLegend(show);
    }

    /**
     * 设置刻度x轴坐标。
     *
     * @param scales x轴坐标列表，Double对象为NULL时为空白刻度。
     */
    public void setScaleX(ArrayList<Double> scales) {
        if (controller == null) return;

        controller.setScaleX(scales);
    }

    /**
     * 设置刻度y轴坐标。
     *
     * @param min  最小值。
     * @param max  最大值。包含该值。
     * @param span 刻度值之间的间距。余数被忽略。
     */
    public void setScaleY(int min, int max, int span) {
        if (controller == null) return;

        ArrayList<Double> scales = new ArrayList<>();
        // Values run from min up to and including max: min 0, max 12, span 5 gives 0, 5, 10. The
        // span also becomes the snap range.
        for (int i = min; i <= max; i += span)
            scales.add((double) i);
        controller.setScaleY(scales);
        controller.setSnapRange((double) span);
    }

    /**
     * 设置刻度y轴坐标。
     *
     * @param scales y轴坐标列表，Double对象为NULL时为空白刻度。
     * @param span 刻度值之间的间距。
     */
    public void setScaleY(ArrayList<Double> scales, int span) {
        if (controller == null) return;

        controller.setScaleY(scales);
        // The span sets the snap range separately from the list, so it need not match the list's
        // spacing.
        controller.setSnapRange((double) span);
    }

    /**
     * 释放当前组件资源。
     * 采用该方法后，后续组件将无法使用，使用将导致异常。
     */
    @Override
    public void recycle() {
        if (recycled) return; recycled = true;

        // The controller is released before the reference is dropped; the internal callback then
        // ignores events through the recycled flag.
        if (controller != null) controller.recycle();

        controller = null;
        listener = null;
    }
}
