/*
 * View that draws an audio chart. The caller hands a Bundle to invalidate(Bundle), and each onDraw
 * stamps the measured size into it and passes it to an AudioChart painter. Drawing is skipped in
 * the layout editor, after recycle, or before any Bundle arrives.
 */
package com.beldero.hear.lib.view.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;

import com.beldero.hear.lib.paint.AudioChart;
import com.beldero.hear.lib.plan.IRecycle;
import com.beldero.hear.lib.view.PaintView;

/**
 * 音频图像组件。
 * <p>
 * 制作音频图像组件。
 * <p>
 * */
public final class AudioChartView extends PaintView implements IRecycle {

    /** 是否已经释放资源。 */
    private boolean recycled5;

    public AudioChartView(Context context) {
        super(context);
        initPainter();
    }

    public AudioChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPainter();
    }

    public AudioChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPainter();
    }

    private void initPainter() {
        // In the layout editor no painter is made; onDraw returns early there, so the null painter
        // is never reached.
        if (isInEditMode()) return;

        _painter = new AudioChart();
    }

    /**
     * 设置绘图数据并重绘。
     *
     * @param args 绘图数据。
     */
    public void invalidate(Bundle args) {
        _args = args;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isInEditMode()) return;
        if (recycled5) return;
        if (_args == null) return;

        // The size is written into the caller's own Bundle on every draw, so keys width and height
        // overwrite any values the caller put there.
        _args.putInt("width", getMeasuredWidth());
        _args.putInt("height", getMeasuredHeight());

        _painter.paint(canvas, _args);
    }

    /**
     * 释放当前组件资源。
     * 采用该方法后，后续组件将无法使用，使用将导致异常。
     */
    @Override
    public void recycle() {
        if (recycled5) return; recycled5 = true;

        if (_painter != null) _painter.recycle();

        _args = null;
        _painter = null;
    }
}
