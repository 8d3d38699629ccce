/*
 * Turns a standard horizontal seek bar into a vertical one with its maximum at the top.
 * Measurement, size changes and drawing pass swapped width and height to the superclass and rotate
 * the canvas. Touch handling maps the y coordinate to progress itself and reports changes through
 * the listener kept in a field.
 */
package com.beldero.hear.lib.view.level;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.beldero.hear.lib.util.BaseUtil;

public class VerticalSeekBar extends AppCompatSeekBar {

  private SeekBar.OnSeekBarChangeListener listener = null;

  public VerticalSeekBar(final Context context) {
    super(context);
  }

  public VerticalSeekBar(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public VerticalSeekBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onDraw(final Canvas canvas) {
    // Rotating by -90 degrees and shifting by the height lays the horizontal track along the
    // view's height, running bottom to top.
    canvas.rotate(-90F);
    canvas.translate(-getHeight(), 0);
    Log.i("getHeight()", getHeight() + "");
    super.onDraw(canvas);
  }

  @Override
  protected synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(heightMeasureSpec, widthMeasureSpec);
    setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
  }

  @Override
  protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    super.onSizeChanged(h, w, oldh, oldw);
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    if (!isEnabled()) {
      return false;
    }

    final int action = event.getAction();
    if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_MOVE) || (action == MotionEvent.ACTION_UP)) {
      final int max = getMax();
      final int progress = getProgress();
      // The top of the view gives max and the bottom gives 0. Example: max 100, height 400, touch
      // at y 100 gives 100 - 25 = 75. Clamping covers touches dragged past the edges.
      final int value = Math.max(0, Math.min(max, max - BaseUtil.roundHalfUp(max * event.getY() / getHeight())));
      final OnSeekBarChangeListener l = listener;
      if (l != null && action == MotionEvent.ACTION_DOWN) {
        l.onStartTrackingTouch(this);
      }
      if (value != progress) {
        // The listener is detached during setProgress so that it gets a single onProgressChanged
        // call, with fromUser true, from the code below.
        setOnSeekBarChangeListener(null);
        setProgress(value);
        setOnSeekBarChangeListener(l);
        if (l != null) {
          l.onProgressChanged(this, value, true);
        }
      }
      if (l != null && action == MotionEvent.ACTION_UP) {
        l.onStopTrackingTouch(this);
      }
      update();
    }
    return true;
  }

  @Override
  public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
    super.setOnSeekBarChangeListener(listener);
    this.listener = listener;
  }

  public void update() {
    // Re-runs the size handling with the current size, so the superclass redoes its layout for the
    // new progress.
    onSizeChanged(getWidth(), getHeight(), 0, 0);
  }
}
