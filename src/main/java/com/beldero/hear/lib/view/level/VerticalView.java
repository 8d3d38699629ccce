/*
 * Draws a white rounded panel holding a column of ten rounded bars labelled 20000 down to 2000,
 * shaded from green at the top toward red at the bottom. onDraw stores the canvas and the measured
 * size, paints the background, then spaces the bars evenly down the height with 14 px margins.
 * setLevel picks which label is drawn larger, and it matches only when it equals one of the ten
 * values exactly.
 */
package com.beldero.hear.lib.view.level;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.beldero.hear.lib.plan.IRecycle;

import java.util.ArrayList;

public final class VerticalView extends View implements IRecycle {

  private Paint paint = null;
  private Canvas canvas = null;

  private Rect textBounds = null;
  private RectF barRect = null;
  private PointF point = null;
  private float width, height;
  private String labelText = null;
  private ArrayList<Integer> levels = null;

  private float inset = 0;
  private int level = 0;
  private float cornerRadius = 6;
  private boolean recycled = false;

  public VerticalView(Context context) {
    super(context);
    initialize();
  }

  public VerticalView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  public VerticalView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize();
  }

  private void initialize() {
    if (isInEditMode()) return;
    paint = new Paint();
    paint.setTextSize(16);
    paint.setStrokeWidth(2);
    paint.setStyle(Paint.Style.FILL);
    paint.setAntiAlias(true);
    paint.setFakeBoldText(true);
    paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
    point = new PointF();
    barRect = new RectF();
    textBounds = new Rect();
    levels = new ArrayList<>();
    // Sets the top-to-bottom order of the bars; the list size also fixes each bar's height and the
    // color step.
    int[] steps = new int[] {20000, 18000, 16000, 14000, 12000, 10000, 8000, 6000, 4000, 2000};
    for (int val : steps) {
      levels.add(val);
    }
  }

  private void drawBackground() {
    // Half of the 2 px stroke width set in initialize.
    inset = paint.getStrokeWidth() / 2;
    barRect.set(inset, inset, width - inset, height - inset);
    paint.setColor(Color.WHITE);
    paint.setStyle(Paint.Style.FILL);
    canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);
  }

  private void drawLevelBars() {
    // point holds the bar width and height. With ten bars and eleven 14 px gaps, a view 654 px
    // tall gives bars (654 - 154) / 10 = 50 px tall.
    point.x = width - 28;
    point.y = (height - (levels.size() + 1) * 14) / levels.size();
    barRect.set(14, inset + 14, point.x + 14, point.y + 14);
    // On each bar, red rises by 25, green falls by 25 and blue rises by 7, so the tenth bar is red
    // 225, green 30, blue 63, all at alpha 155.
    int bRatio = 255 / levels.size();
    int r = 0, g = 255, b = 0, a = 155;
    for(int level : levels) {
      labelText = "" + level;
      paint.setColor(Color.argb(a, r, g, b));
      paint.setStyle(Paint.Style.STROKE);
      canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);
      paint.setStyle(Paint.Style.FILL);
      // Shrinks by 3 px to fill the inside of the outline, then restores the rectangle for the
      // label and the next step.
      barRect.left += 3;
      barRect.right -= 3;
      barRect.top += 3;
      barRect.bottom -= 3;
      canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);
      barRect.left -= 3;
      barRect.right += 3;
      barRect.top -= 3;
      barRect.bottom += 3;
      paint.setColor(Color.BLACK);
      paint.setStyle(Paint.Style.FILL);
      paint.setTextSize(level == this.level ? 36 : 26);
      paint.getTextBounds(labelText, 0, labelText.length(), textBounds);
      // Centers the label across the bar width and puts its middle at the bar's vertical midpoint.
      canvas.drawText(labelText, barRect.left + (point.x - textBounds.width()) / 2, barRect.top + point.y / 2 + textBounds.height() / 2, paint);
      // The next bar starts one bar height plus a 14 px gap lower.
      barRect.top += point.y + 14;
      barRect.bottom += point.y + 14;
      g -= bRatio;
      r += bRatio;
      b += (int) (bRatio * 0.3f);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (isInEditMode()) return;
    if(recycled) return;
    this.canvas = canvas;
    width = getMeasuredWidth();
    height = getMeasuredHeight();
    drawBackground();
    drawLevelBars();
  }

  @Override
  public void recycle() {
    if(recycled) return;
    recycled = true;
    if(paint != null) {
      paint.reset();
    }
    if(levels != null) {
      levels.clear();
    }
    paint = null;
    canvas = null;
    textBounds = null;
    barRect = null;
    labelText = null;
    point = null;
    levels = null;
  }

  /**
   * Redraws with the bar whose label equals level in 36 px text instead of 26; any other value
   * highlights no bar.
   */
  public void setLevel(int level) {
    this.level = level;
    invalidate();
  }

}
