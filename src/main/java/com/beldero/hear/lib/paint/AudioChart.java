/*
 * Draws a chart of gain against frequency onto a Canvas, set up entirely by a parameter Bundle.
 * paint checks its inputs, splits the points into left and right lists, and shrinks a plot
 * rectangle to leave margins for text. It then draws the titles and legend, the grid, the labelled
 * reference bands, the right curve and the left curve in that order, so later layers cover earlier
 * ones. Apart from the recycled flag, nothing is kept between calls.
 */
package com.beldero.hear.lib.paint;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;

import com.beldero.hear.lib.plan.IPaint;
import com.beldero.hear.lib.util.BaseUtil;

import java.util.ArrayList;

public class AudioChart implements IPaint {
	private boolean recycled;

	/**
	 * Chooses a colour pair by the first ceiling the value is at or under: 25, 40, 55, 70, 90,
	 * then anything higher. With text=true it returns the stronger colour of the pair, and with
	 * false the pale one drawn behind it, following the ternary rather than the local names. For
	 * example, value 30 gives #FF6F00 text on a #FFECB1 box.
	 */
	private int levelColor(final double value, final boolean text) {
		if (25 >= value) {
			final String textColor = "#F1FFE1";
			final String outlineColor = "#7ED321";
			return Color.parseColor(text? outlineColor : textColor);
		} else if (40 >= value) {
			final String textColor = "#FF6F00";
			final String outlineColor = "#FFECB1";
			return Color.parseColor(text? textColor : outlineColor);
		} else if (55 >= value) {
			final String textColor = "#FF6F00";
			final String outlineColor = "#FFE9BB";
			return Color.parseColor(text? textColor : outlineColor);
		} else if (70 >= value) {
			final String textColor = "#FFECD7";
			final String outlineColor = "#FF5000";
			return Color.parseColor(text? outlineColor : textColor);
		} else if (90 >= value) {
			final String textColor = "#FFE5CB";
			final String outlineColor = "#F9492E";
			return Color.parseColor(text? outlineColor : textColor);
		}

		final String textColor = "#FFE0DD";
		final String outlineColor = "#D04A5B";
		return Color.parseColor(text? outlineColor : textColor);
	}

	/**
	 * setFlags runs last and replaces the whole flag set, leaving anti-aliasing, linear text and
	 * fake bold; the fill style makes drawRect and drawCircle draw solid shapes.
	 */
	private Paint createPaint(final float textSize) {
		final Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		return paint;
	}

	/**
	 * Writes the text's bounding box into rect. text must not be null, and with a null paint rect
	 * keeps whatever bounds it held before.
	 */
	private void measureText(final Paint paint, final String text, final Rect rect) {
		if (null != paint) {
			paint.getTextBounds(text, 0, text.length(), rect);
		}
	}

	/**
	 * @param canvas 画布
	 * @param params 包括：
	 *     data: Bundle 列表，包含键值：freq: int, gain: double, ear: int（2 为右耳）
	 *     freq: IntegerArrayList 存储频率
	 *     gain: 纵坐标增益范围，二元 double[]。设定纵坐标范围 [min - max]
	 *     width: int 画布宽度
	 *     height: int 画布高度
	 *     textSize: 字体大小。默认 12.0F
	 *     doubleHeight: 是否双倍高度
	 *     level: Bundle 列表，包含键值：gain: int, text: String 数据顺序就是绘制顺序
	 *     hintLeft, hintRight, hintFreqUnit, hintGainUnit: 提示文字
	 */
	@Override
	public void paint(Canvas canvas, final Bundle params) {
		// Any missing or malformed required input ends the call before anything is drawn: data and
		// freq must be non-empty, gain must hold exactly two values with a nonzero span, and width
		// and height must be at least 1.
		if (null == params) {
			return;
		}

		final ArrayList<Bundle> dataList = params.getParcelableArrayList("data");
		if (null == dataList || dataList.isEmpty()) {
			return;
		}

		final ArrayList<Integer> freqList = params.getIntegerArrayList("freq");
		if (null == freqList || freqList.size() < 1) {
			return;
		}
		final double[] gain = params.getDoubleArray("gain");
		if (null == gain || 2 != gain.length) {
			return;
		}
		// The bounds may arrive in either order, and a zero span would make hGap divide by zero.
		// For example, gain {120, -10} gives gainMin -10, gainMax 120 and gainDelta 130.
		final double gainMax = Math.max(gain[0], gain[1]);
		final double gainMin = Math.min(gain[0], gain[1]);
		final double gainDelta = gainMax - gainMin;
		if (0 >= gainDelta) {
			return;
		}

		final int width = params.getInt("width");
		if (1 > width) {
			return;
		}
		final int height;
		{
			final int heightTmp = params.getInt("height");
			if (1 > heightTmp) {
				return;
			}
			if (params.getBoolean("doubleHeight")) {
				height = heightTmp * 2;
			}
			else {
				height = heightTmp;
			}
		}

		final float textSizePx;
		{
			final float textSize = params.getFloat("textSize", 12.0F);
			if (1.0F > textSize) {
				textSizePx = 12.0F;
			} else {
				textSizePx = textSize;
			}
		}

		final ArrayList<Bundle> levelList = params.getParcelableArrayList("level");
		final String leftText = params.getString("hintLeft", "Left");
		final String rightText = params.getString("hintRight", "Right");
		final String freqText = params.getString("hintFreqUnit", "Frequency in Hz");
		final String gainText = params.getString("hintGainUnit", "Hearing Level in dB");

		final Rect rect = new Rect();
		final Paint paint = this.createPaint(textSizePx);

		final RectF rectH = new RectF(0, 0, width, height);

		double gainFactMax = Integer.MIN_VALUE;
		double gainFactMin = Integer.MAX_VALUE;
		final ArrayList<Bundle> listLeft = new ArrayList<>();
		final ArrayList<Bundle> listRight = new ArrayList<>();
		// Keeps only points whose freq appears in freqList and whose gain lies within [gainMin,
		// gainMax] inclusive, so every kept point has a column later. An ear of 2 goes right;
		// anything else, including a missing key that reads 0, goes left. List order follows
		// dataList and decides the order in which points are joined.
		for (final Bundle dataItem : dataList) {
			if (null == dataItem) {
				continue;
			}
			final int freq = dataItem.getInt("freq");
			if (!freqList.contains(freq)) {
				continue;
			}
			final double gainFact = dataItem.getDouble("gain");
			if (gainFact < gainMin) {
				continue;
			}
			if (gainFact > gainMax) {
				continue;
			}
			if (gainFact > gainFactMax) {
				gainFactMax = gainFact;
			}
			if (gainFact < gainFactMin) {
				gainFactMin = gainFact;
			}
			// ear 为 2 是右耳，其余为左耳
			if (2 == dataItem.getInt("ear")) {
				listRight.add(dataItem);
			} else {
				listLeft.add(dataItem);
			}
		}
		final boolean splitDual = listLeft.size() > 0 && listRight.size() > 0;

		// 左右附加文字区
		this.measureText(paint, "-10", rect);
		// Margins are measured from sample strings in the current paint. The left gets twice the
		// width of "-10", the right once, and the top twice the title height. The bottom gets
		// twice the heights of "10K" and of the frequency title, plus three legend-text heights
		// when both sides show.
		rectH.left += rect.width() * 2.0F;
		rectH.right -= rect.width() * 1.0F;
		// 顶部文字说明区
		this.measureText(paint, gainText, rect);
		rectH.top += rect.height() * 2.0F;
		// 底部数字区
		this.measureText(paint, "10K", rect);
		rectH.bottom -= rect.height() * 2.0F;
		// 频率文字说明区
		this.measureText(paint, freqText, rect);
		rectH.bottom -= rect.height() * 2.0F;
		// 底部标签区
		if (splitDual) {
			this.measureText(paint, rightText, rect);
			rectH.bottom -= rect.height() * 3.0F;
		}

		// 横向每个频点的间距，纵向每 1dB 的高度
		final float wGap = rectH.width() / Math.max(1, freqList.size() - 1);
		final float hGap = rectH.height() / (float)gainDelta;
		// The inner radius is a quarter of the smaller of one column gap and ten dB of height, and
		// the halo is twice that. For example, wGap 100 and hGap 4 give min(100, 40) * 0.25 = 10,
		// so radiusO is 20.
		final float radiusI = ((wGap > hGap * 10) ? hGap * 10 : wGap) * 0.25F;
		final float radiusO = radiusI * 2.0F;

		{
			paint.setColor(Color.GRAY);
			this.measureText(paint, gainText, rect);
			float yText = rect.height();
			yText += (rect.height() - paint.descent()) * 0.5F;
			float x = (width - rect.width()) * 0.5F;
			float y = yText;
			canvas.drawText(gainText, x, y, paint);

			y = rectH.bottom;
			this.measureText(paint, "-10K", rect);
			y += rect.height() * 2.0F;
			this.measureText(paint, freqText, rect);
			y += rect.height() * 1.0F;
			x = (width - rect.width()) * 0.5F;
			canvas.drawText(freqText, x, y + (rect.height() - paint.descent()) * 0.5F, paint);

			// Legend: a 12 px stroke and a label on each side of the centre, green for left and
			// orange for right, placed below the frequency title.
			if (splitDual) {
				paint.setStrokeWidth(12);

				float separate = width * 0.01F;
				float length = width * 0.06F;
				float space = 20;
				y += rect.height();

				this.measureText(paint, rightText, rect);
				y += rect.height() * 1.5F;
				yText = y + (rect.height() - paint.descent()) * 0.5F;

				paint.setColor(Color.parseColor("#7ED321"));
				x = width * 0.5F - separate;
				x -= rect.width();
				canvas.drawText(leftText, x, yText, paint);
				x -= (length + space);
				canvas.drawLine(x, y, x + length, y, paint);

				paint.setColor(Color.parseColor("#FF7810"));
				x = width * 0.5F + separate;
				canvas.drawLine(x, y, x + length, y, paint);
				x += (length + space);
				canvas.drawText(rightText, x, yText, paint);
			}
		}
		paint.setStrokeWidth(1);

		{
			paint.setColor(Color.GRAY);
			final float right = rectH.right;
			final float left = rectH.left;
			int factor = -1;
			// Walks every whole dB from gainMin while factor counts the steps, so y = top + factor
			// * hGap and gain grows downward; only multiples of ten get a line and label. For
			// example, gainMin -10 with hGap 4 puts 0 dB at factor 10, 40 px below top. A
			// non-integer gainMin never lands on a multiple of ten.
			for (double value = gainMin; value <= gainMax; ++value) {
				factor += 1;
				if (0 != value % 10) {
					continue;
				}
				final float y = rectH.top + factor * hGap;
				canvas.drawLine(left, y, right, y, paint);
				final String text = "" + BaseUtil.roundHalfUp(value);
				this.measureText(paint, text, rect);
				final float xText = (left - rect.width()) * 0.5F;
				final float yText = y + (rect.height() - paint.descent()) * 0.5F;
				canvas.drawText(text, xText, yText, paint);
			}
		}

		{
			final float top = rectH.top;
			final float bottom = rectH.bottom;

			int factor = -1;
			// x comes from the position in freqList, not the value; an Integer.MIN_VALUE entry
			// still gets its vertical line but no label.
			for (final int freq : freqList) {
				factor += 1;
				final float x = rectH.left + factor * wGap;
				canvas.drawLine(x, top, x, bottom, paint);

				if (Integer.MIN_VALUE == freq) {
					continue;
				}
				// 标签
				final String text;
				// Below 1000 the number is shown as is and whole thousands as e.g. 2K. Any other
				// value is divided by 1000, passed to BaseUtil.roundHalfUp with 1 and given a K
				// suffix.
				if (freq < 1000) {
					text = "" + freq;
				} else if (0 == freq % 1000) {
					text = "" + (freq / 1000) + "K";
				} else {
					text = "" + BaseUtil.roundHalfUp((float)freq / 1000.0F, 1) + "K";
				}
				this.measureText(paint, text, rect);
				float xText = x - rect.width() * 0.5F;
				float yText = bottom;
				yText += rect.height();
				yText += (rect.height() - paint.descent()) * 0.5F;
				canvas.drawText(text, xText, yText, paint);
			}
		}

		final float left = rectH.left;
		final float right = rectH.right;
		{
			// 绘制语言区域
			paint.setStrokeWidth(5);
			// Bands are drawn in list order with a 5 px stroke, and each needs a gain inside the
			// axis range and non-empty text. Each gets a line across the plot, a pale box behind
			// the text at the right edge, and the text in the strong colour. With padding 0 the
			// box exactly spans the text bounds.
			if (null != levelList) {
				for (final Bundle levelItem : levelList) {
					int value = levelItem.getInt("gain");
					if (value < gainMin) {
						continue;
					}
					if (value > gainMax) {
						continue;
					}
					final String text = levelItem.getString("text");
					if (TextUtils.isEmpty(text)) {
						continue;
					}
					final int padding = 0;
					// 绘制区
					final float y = rectH.top + (float)(value - gainMin) * hGap;
					{
						paint.setColor(levelColor(value, false));
						canvas.drawLine(left, y, right, y, paint);
					}
					// 底纹
					this.measureText(paint, text, rect);
					{
						float x = right;
						x -= rect.width();
						x -= padding;
						float yUp = y - (rect.height() + padding) * 0.5F;
						float xDown = right;
						float yDown = y + (rect.height() + padding) * 0.5F;
						canvas.drawRect(x, yUp, xDown, yDown, paint);
					}
					// 文字
					{
						paint.setColor(levelColor(value, true));
						float x = right;
						x -= rect.width();
						x += padding * 0.25F;
						float yText = y + (rect.height() - paint.descent()) * 0.5F;
						canvas.drawText(text, x, yText, paint);
					}
				}
			}
		}

		// 绘制听阈
		{
			// 右耳
			final int upR = 255;
			int upG = 225;
			int upB = 83;
			final int downA = 64;
			int downR = upR;
			int downG = upG;
			int downB = upB;
			paint.setStrokeWidth(10);
			// Joins consecutive points of listRight in list order with a 10 px line, drawing each
			// current point's translucent halo and inner dot; the last step also draws the final
			// point's. A single point draws nothing, because the loop needs two. For a frequency
			// listed twice in freqList, indexOf picks the first column.
			for (int indexC = 0, indexN = 1; indexN < listRight.size(); ++indexC, ++indexN) {
				final Bundle preDataItem = listRight.get(indexC);
				final int freqC = preDataItem.getInt("freq");
				final double gainFactC = preDataItem.getDouble("gain");
				final float xC = rectH.left + freqList.indexOf(freqC) * wGap;
				final float yC = rectH.top + (float)(gainFactC - gainMin) * hGap;

				final Bundle curDataItem = listRight.get(indexN);
				final int freqN = curDataItem.getInt("freq");
				final double gainFactN = curDataItem.getDouble("gain");
				final float xN = rectH.left + freqList.indexOf(freqN) * wGap;
				final float yN = rectH.top + (float)(gainFactN - gainMin) * hGap;
				{
					final float pointX = xC;
					final float pointY = yC;
					paint.setColor(Color.argb(downA, downR, downG, downB));
					canvas.drawCircle(pointX, pointY, radiusO, paint);
					if (indexN == (listRight.size() - 1)){
						final float pointXN = xN;
						final float pointYN = yN;
						canvas.drawCircle(pointXN, pointYN, radiusO, paint);
					}
				}
				{
					final float prevX = xC;
					final float prevY = yC;
					final float currX = xN;
					final float currY = yN;
					paint.setColor(Color.rgb(upR, upG, upB));
					canvas.drawLine(prevX, prevY, currX, currY, paint);
					canvas.drawCircle(prevX, prevY, radiusI, paint);
					if (indexN == (listRight.size() - 1)){
						canvas.drawCircle(currX, currY, radiusI, paint);
					}
				}
				{
					// The colour for the next point moves indexN / size of the way and is
					// truncated to int. For example, with 5 points, after the first segment upG =
					// 225 - 0.2 * 106 = 203.8, stored as 203.
					float factor = indexN;
					// 225 -> 119
					upG = (int)(225.0F - factor / (float)listRight.size() * 106.0F);
					// 83 -> 16
					upB = (int)(83.0F - factor / (float)listRight.size() * 67.0F);
					downR = upR;
					downG = upG;
					downB = upB;
				}
			}
		}

		// 绘制听阈
		{
			// 左耳
			int upR = 184;
			int upG = 233;
			int upB = 134;
			final int downA = 64;
			int downR = upR;
			int downG = upG;
			int downB = upB;

			// The left side repeats the right-side drawing with a green ramp and keeps the 10 px
			// stroke set above. Because it is drawn last, it covers the right curve where they
			// overlap.
			for (int indexC = 0, indexN = 1; indexN < listLeft.size(); ++indexC, ++indexN) {
				final Bundle preDataItem = listLeft.get(indexC);
				final int freqC = preDataItem.getInt("freq");
				final double gainFactC = preDataItem.getDouble("gain");
				final float xC = rectH.left + freqList.indexOf(freqC) * wGap;
				final float yC = rectH.top + (float)(gainFactC - gainMin) * hGap;

				final Bundle curDataItem = listLeft.get(indexN);
				final int freqN = curDataItem.getInt("freq");
				final double gainFactN = curDataItem.getDouble("gain");
				final float xN = rectH.left + freqList.indexOf(freqN) * wGap;
				final float yN = rectH.top + (float)(gainFactN - gainMin) * hGap;
				{
					final float pointX = xC;
					final float pointY = yC;
					paint.setColor(Color.argb(downA, downR, downG, downB));
					canvas.drawCircle(pointX, pointY, radiusO, paint);
					if (indexN == (listLeft.size() - 1)){
						final float pointXN = xN;
						final float pointYN = yN;
						canvas.drawCircle(pointXN, pointYN, radiusO, paint);
					}
				}
				{
					final float prevX = xC;
					final float prevY = yC;
					final float currX = xN;
					final float currY = yN;
					paint.setColor(Color.rgb(upR, upG, upB));
					canvas.drawLine(prevX, prevY, currX, currY, paint);
					canvas.drawCircle(prevX, prevY, radiusI, paint);
					if (indexN == (listLeft.size() - 1)){
						canvas.drawCircle(currX, currY, radiusI, paint);
					}

				}
				{
					float factor = indexN;
					// 184 -> 126
					upR = (int)(184.0F - factor / (float) listLeft.size() * 58.0F);
					// 233 -> 211
					upG = (int)(233.0F - factor / (float)listLeft.size() * 22.0F);
					// 134 -> 33
					upB = (int)(134.0F - factor / (float)listLeft.size() * 101.0F);

					downR = upR;
					downG = upG;
					downB = upB;
				}
			}
		}
	}

	/**
	 * Only records the flag, once. The Paint and Rect objects are local to paint, so the instance
	 * holds nothing else to release.
	 */
	@Override
	public void recycle() {
		if (this.recycled) {
			return;
		}
		this.recycled = true;
	}
}
