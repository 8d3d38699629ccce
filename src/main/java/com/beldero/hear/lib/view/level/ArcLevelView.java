/*
 * Draws a dial-style level meter: a needle sweeping a 110-degree arc of labelled ticks from 0 to
 * 110, with the current value shown in dB below it. onDraw recomputes the center and radii from
 * the measured size and stores the canvas in a field. It then calls the background, tick, needle
 * and value-text helpers in that order, so each paints over the one before. setValue clamps the
 * level and triggers a redraw, and colorFor gives the ticks and the needle the same
 * value-dependent color.
 */
package com.beldero.hear.lib.view.level;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.beldero.hear.lib.plan.IRecycle;
import com.beldero.hear.lib.view.R;

import java.util.Locale;

public final class ArcLevelView extends View implements IRecycle {

  private Path path = null;
  private Paint paint = null;
  private Canvas canvas = null;

  private Rect textBounds = null;
  private float textOffset, textSize, autoTextSize;
  private float width, height, radius, value;
  private float colorScale;
  private int hubRadius;
  private int outerRadius, innerRadius;
  private int tickLength;
  private RectF rect = null;
  private String valueText = null;
  private PointF center = null;

  private boolean recycled;

  public ArcLevelView(Context context) {
    super(context);
    initialize();
  }

  public ArcLevelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  public ArcLevelView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize();
  }

  // Maps a level value to a color; the shadow variant uses the inverted components.
  private int colorFor(float value, boolean shadow) {
    // Red grows with the value, and green and blue come from the remaining headroom. Example:
    // value 0 gives red 0, green 204, blue 35, and its shadow variant is red 255, green 51, blue
    // 220. Values are expected within 0..110 so every component stays within 0..255.
    int red = (int) (colorScale * value);
    int invRed = 255 - red;
    int green = (int) (invRed * 0.8f);
    int invGreen = 255 - green;
    int blue = (int) (invGreen * 0.7f);
    if (shadow) {
      blue = 255 - blue;
      red = invRed;
      green = invGreen;
    }
    return Color.argb(255, red, green, blue);
  }

  /**
   * Returns before allocating anything in the layout editor; onDraw returns there too, so the null
   * fields are never used.
   */
  private void initialize() {
    if (isInEditMode()) return;
    paint = new Paint();
    paint.setDither(true);
    paint.setStrokeWidth(1F);
    paint.setAntiAlias(true);
    paint.setFakeBoldText(true);
    paint.setTextSize(textSize);
    paint.setStyle(Paint.Style.FILL);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setFlags(paint.getFlags() | Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
    path = new Path();
    textBounds = new Rect();
    rect = new RectF();
    center = new PointF();
    value = 0;
    tickLength = 60;
    textSize = getResources().getDimension(R.dimen.scale_view_text_size);
    autoTextSize = 0;
    colorScale = 255.0f / 110.0f;
    valueText = "0";
    paint.setTextSize(textSize);
    paint.getTextBounds(valueText, 0, valueText.length(), textBounds);
    // Labels sit in a band twice the height of the text "0" just inside the radius; label, tick
    // and needle-tip positions are all measured from center.y - radius + textOffset.
    textOffset = 2 * textBounds.height();
  }

  /**
   * Paints two dark, semi-transparent rounded panels above and below a band of height hubRadius /
   * 2 through the center, each with a white outline inset by the 4 px stroke. The hub is painted
   * last, as a white ring around a black disk, so it sits on top of the panels.
   */
  private void drawBackground() {
    int hubIn = hubRadius / 4;
    final int halfBoarderColor = Color.argb(220, 0, 0, 0);
    paint.setStrokeWidth(4F);
    final float boarder = paint.getStrokeWidth();
    paint.setColor(0xFF000000);
    paint.setStyle(Paint.Style.FILL);
    canvas.drawCircle(center.x, center.y, hubRadius, paint);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(halfBoarderColor);
    rect.left = 0F;
    rect.right = width;
    rect.top = 0F;
    rect.bottom = center.y - hubIn;
    canvas.drawRoundRect(rect, 4F, 4F, paint);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(0xFFFFFFFF);
    rect.left = boarder;
    rect.right = width - boarder;
    rect.top = boarder;
    rect.bottom = center.y - hubIn - boarder;
    canvas.drawRoundRect(rect, 4F, 4F, paint);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(halfBoarderColor);
    rect.left = 0F;
    rect.right = width;
    rect.top = center.y + hubIn;
    rect.bottom = height;
    canvas.drawRoundRect(rect, 4F, 4F, paint);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(0xFFFFFFFF);
    rect.left = boarder;
    rect.right = width - boarder;
    rect.top = center.y + hubIn + boarder;
    rect.bottom = height - boarder;
    canvas.drawRoundRect(rect, 4F, 4F, paint);
    final int edge = 2;
    paint.setColor(0xFFFFFFFF);
    paint.setStyle(Paint.Style.FILL);
    canvas.drawCircle(center.x, center.y, hubRadius - edge, paint);
    paint.setColor(0xFF000000);
    paint.setStyle(Paint.Style.FILL);
    canvas.drawCircle(center.x, center.y, hubRadius - edge - boarder, paint);
  }

  private void drawNeedle() {
    colorFor(value, true);
    paint.setColor(0xFF000000);
    paint.setStyle(Paint.Style.FILL);
    canvas.drawCircle(center.x, center.y, outerRadius, paint);
    paint.setStyle(Paint.Style.FILL);
    int color = colorFor(value, false);
    paint.setColor(color);
    canvas.drawCircle(center.x, center.y, innerRadius, paint);
    // Maps the level to degrees: 0 gives -55, the tick labelled 0, and 110 gives +55, the last
    // tick, so one level unit is one degree.
    final float _value = value + 35 - 90;
    canvas.rotate(_value, center.x, center.y);
    // The triangle is built pointing straight up and the canvas rotation turns it; its tip stops
    // 10 px inside the tick bases.
    final PointF p1 = new PointF(center.x, center.y - radius + textOffset + tickLength + 10);
    final PointF p2 = new PointF(center.x - innerRadius / 2, center.y);
    final PointF p3 = new PointF(center.x + innerRadius / 2, center.y);
    path.reset();
    path.moveTo(p1.x, p1.y);
    path.lineTo(p2.x, p2.y);
    path.lineTo(p3.x, p3.y);
    path.lineTo(p1.x, p1.y);
    path.close();
    canvas.drawPath(path, paint);
    canvas.rotate(-_value, center.x, center.y);
  }

  /**
   * Walks the angles 35..145 in 5-degree steps (23 ticks), rotating the canvas so each label and
   * tick is drawn straight up and then rotating it back. Labels run 0, 5 ... 110 on the same scale
   * as setValue, so a tick's color matches the needle's color at that value.
   */
  private void drawTicks() {
    paint.setStyle(Paint.Style.FILL);
    paint.setTextSize(textSize);
    paint.setStrokeWidth(8);
    int precent = 0;
    final int max = 180, divisions = 5;
    for (int i = 0; i < max; i += divisions) {
      // Skipped angles do not advance the label counter, so angle 35 is labelled 0.
      if (i < 35 || i > 145) continue;
      float _value = -90 + i;
      canvas.rotate(_value, center.x, center.y);
      valueText = "" + precent;
      paint.getTextBounds(valueText, 0, valueText.length(), textBounds);
      float lx = center.x - textBounds.width() / 2;
      float ly = center.y - radius + textOffset - textBounds.height() / 2;
      paint.setColor(Color.WHITE);
      canvas.drawText(valueText, lx, ly, paint);
      float tx = center.x, ty = center.y - radius + textOffset + tickLength;
      paint.setColor(colorFor(precent, false));
      // Angles that are multiples of 10 get half-length ticks; because labelling starts at 35,
      // ticks 0, 10, 20 ... are 60 px long and ticks 5, 15 ... are 30 px.
      canvas.drawLine(tx, ty, tx, ty - ((i % 10) == 0 ? tickLength / 2 : tickLength), paint);
      canvas.rotate(-_value, center.x, center.y);
      precent += 5;
    }
  }

  /**
   * The auto text size is computed on the first draw only, so later resizes or setTextSize calls
   * do not change it.
   */
  private void drawValueText() {
    valueText = String.format(Locale.getDefault(), "%.1f", value) + " dB";
    if (autoTextSize == 0) {
      autoTextSize = textSize;
      float maxSize = (width > height ? height : width) / 2;
      // Grow the text size until the value text no longer fits into half the view.
      while (true) {
        paint.getTextBounds(valueText, 0, valueText.length(), textBounds);
        if (textBounds.width() > maxSize || textBounds.height() > maxSize) break;
        autoTextSize += textSize;
        paint.setTextSize(autoTextSize);
      }
      // Backs off half a step from the first size that overflowed. Example: with textSize 20, if
      // 100 is the first size too large, the result is 90. In a zero-sized view the first check
      // already overflows, giving textSize / 2.
      autoTextSize -= textSize / 2;
    }
    paint.setStrokeWidth(5);
    paint.setTextSize(autoTextSize);
    paint.getTextBounds(valueText, 0, valueText.length(), textBounds);
    float lx = center.x - textBounds.width() / 2;
    float ly = center.y + center.y / 2 + textBounds.height() / 2;
    paint.setColor(Color.WHITE);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStyle(Paint.Style.FILL);
    canvas.drawText(valueText, lx, ly, paint);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (isInEditMode()) return;
    if (this.recycled) return;
    width = getMeasuredWidth(); // get width
    height = getMeasuredHeight(); // get height
    center.x = width / 2;
    center.y = height / 2;
    // Radius is half the smaller side; for example, 400 x 300 gives radius 150, inner 30, outer 37
    // and hub 45 px.
    radius = width > height ? height : width;
    radius /= 2;
    innerRadius = (int) (radius * 0.2f);
    outerRadius = (int) (radius * 0.25f);
    hubRadius = (int) (radius * 0.3f);
    this.canvas = canvas;
    drawBackground();
    drawTicks();
    drawNeedle();
    drawValueText();
  }

  /**
   * A second call does nothing; once recycled is set, onDraw returns before touching the fields
   * nulled here.
   */
  @Override
  public void recycle() {
    if (this.recycled) return;
    this.recycled = true;
    if (path != null) {
      path.reset();
    }
    path = null;
    paint = null;
    canvas = null;
    valueText = null;
    textBounds = null;
    rect = null;
    center = null;
  }

  /**
   * Issues no invalidate, so it shows on the next redraw; it only seeds the value-text size if
   * called before the first draw.
   */
  public void setTextSize(float size) {
    textSize = size;
  }

  /**
   * Clamped to 0..110, the span the tick labels cover.
   */
  public void setValue(float value) {
    this.value = Math.min(110f, Math.max(value, 0));
    invalidate();
  }

}
