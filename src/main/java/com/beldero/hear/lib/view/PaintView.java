/*
 * Abstract custom View that holds a painter and a Bundle of drawing arguments for subclasses to
 * fill and use. recycle releases the painter once and drops both references, so later drawing
 * through them fails.
 */
package com.beldero.hear.lib.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.beldero.hear.lib.plan.IPaint;
import com.beldero.hear.lib.plan.IRecycle;

/**
 * <p>标题：Android自定义View基类。</p>
 *
 * */
public abstract class PaintView extends View implements IRecycle {

    /** 绘图函数集。 */
    protected IPaint _painter;
    /** 绘图参数集。 */
    protected Bundle _args;

    /** 是否已经释放资源。 */
    private boolean recycled;

    public PaintView(Context context) {
        super(context);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 释放当前组件资源。
     * 采用该方法后，后续组件将无法使用，使用将导致异常。
     */
    @Override
    public void recycle() {
        // The flag makes recycle idempotent: a second call returns before touching the painter
        // again.
        if (recycled) return; recycled = true;

        if (_painter != null) _painter.recycle();

        _args = null;
        _painter = null;
    }
}
