/*
 * Draws a bar spectrum, with a mirrored reflection and optional falling peak caps, from a byte
 * array of real and imaginary pairs onto the caller's canvas. draw sizes the parallel band, point
 * and cap lists to the array, updateBands turns each pair into a decaying decibel level, and
 * buildPath lays the levels out as rectangles in one shared Path that draw fills with a gradient.
 * Levels and caps carry over between calls, so each frame builds on the last.
 */
package com.beldero.hear.lib.view.audio.visualizer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

import com.beldero.hear.lib.plan.IRecycle;

import java.util.ArrayList;

final class VisualRender implements IRecycle
{
	/**
	 * Peak cap for one bar: x and y in pixels, with y of 0 meaning not yet placed, and a fall
	 * speed that grows each frame.
	 */
	private static final class Sheet implements IRecycle
	{
		float sheetX;
		float sheetY;
		float sheetSpeed;

		Sheet()
		{

		}

		@Override
		public void recycle()
		{

		}
	}

	private static final class Band implements IRecycle
	{
		int bandPosition; // 实际位置
		float bandLevel; // 当前振幅

		Band()
		{

		}

		@Override
		public void recycle()
		{

		}
	}

	private LinearGradient barGradient = null;
	private LinearGradient reflectGradient = null;
	private float[] gradientStops = new float[] { 0f, 0.4f, 0.6f, 1f };
	private int[] gradientColors = new int[] { Color.argb(0xFF, 00, 00, 0xFF), Color.argb(0xFF, 00, 0xFF, 0x00), Color.argb(0xFF, 0xFF, 0xFF, 0x00), Color.argb(0xFF, 0xFF, 0x00, 0x00) };
	private float decayRate;
	private int frameInterval;
	private int frameCount;
	private int sampleRate;
	private int captureSize;
	private boolean showSheets = true;
	private boolean recycled = false;
	private Path barPath = new Path();
	private ArrayList<Band> bands = new ArrayList<Band>(); // 当前振幅
	private ArrayList<PointF> points = new ArrayList<PointF>();
	private ArrayList<Sheet> sheets = new ArrayList<Sheet>(); // sheet 动画
	private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	private final int maxDecibel;
	private Paint paint;

	VisualRender()
	{
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1f);
		paint.setTextSize(20f);
		// Top of the decibel scale: 10 * log10(32258) is about 45.09 and is cast to 45, so a level
		// of 45 fills the full bar height.
		maxDecibel = (int) (10f * Math.log10(32258));
		configure(1);
	}

	/**
	 * Keeps one bar per scale bytes. For example, len 1024 and scale 4 give 256 bars: the
	 * updateBands loop fills bars 0 to 254 and its final step fills bar 255. Shrinking removes
	 * entries from the front, and all three lists change together so their indexes stay aligned.
	 */
	private void resizeBands(int len, int scale)
	{
		int size = len / scale;
		int dif = size % scale != 0 ? size + 1 : size;
		dif -= bands.size();
		if (dif > 0)
		{
			for (int x = 0; x < dif; x++)
			{
				bands.add(new Band());
				points.add(new PointF());
				sheets.add(new Sheet());
			}
		}
		if (dif < 0)
		{
			for (int x = 0; x < -dif; x++)
			{
				bands.remove(0);
				points.remove(0);
				sheets.remove(0);
			}
		}
	}

	/**
	 * With reflection the bars use only the top half. A height of 400 becomes 200, and multiple =
	 * 200 / 45 ≈ 4.44 pixels per decibel.
	 */
	private void buildPath(Rect bounds, boolean reflectiony)
	{
		barPath.reset();

		float width = bounds.width();
		float height = bounds.height();
		if (reflectiony)
		{
			height /= 2;
		}
		float space = width / bands.size();
		float multiple = height / maxDecibel;
		float spacing = space * 0.4f;

		for (int x = 0; x < points.size(); x++)
		{
			PointF pt = points.get(x);
			pt.x = x * space + space / 2f;
			pt.y = height - bands.get(x).bandLevel * multiple;
			float left = pt.x - spacing;
			float top = pt.y;
			float right = pt.x + spacing;
			float bottom = height;
			barPath.addRect(left, top, right, bottom, Path.Direction.CW);
			barPath.close();

			if (reflectiony)
			{
				top = height * 2 - pt.y;
				right = pt.x + spacing;
				bottom = height;
				barPath.addRect(left, top, right, bottom, Path.Direction.CW);
				barPath.close();
			}

			if (showSheets)
			{
				// hold sheet
				Sheet sheet = sheets.get(x);
				sheet.sheetX = pt.x;
				// Caps fall with acceleration: speed grows by decayRate each frame. A bar reaching
				// above the cap (smaller y), or an unplaced cap, snaps the cap to the bar top and
				// stops its fall.
				sheet.sheetSpeed += decayRate;
				if (sheet.sheetY == 0 || sheet.sheetY > pt.y)
				{
					sheet.sheetY = pt.y;
					sheet.sheetSpeed = 0;
				}

				sheet.sheetY += sheet.sheetSpeed;
				if (sheet.sheetY > height)
				{
					sheet.sheetY = height;
				}
				left = sheet.sheetX - spacing;
				right = sheet.sheetX + spacing;

				top = sheet.sheetY - 2;
				bottom = sheet.sheetY;
				// A cap that is not resting on the baseline is lifted one decibel step so it sits
				// clear of its bar. A cap near the top is clamped so it stays on screen.
				if (bottom < height - 2)
				{
					top -= multiple;
					bottom -= multiple;
				}
				if (top < 0)
				{
					top = 0;
					bottom = multiple;
				}

				barPath.addRect(left, top, right, bottom, Path.Direction.CW);
				barPath.close();

				if (reflectiony)
				{
					top = height * 2 - top;
					bottom = height * 2 - bottom;
					barPath.addRect(left, top, right, bottom, Path.Direction.CW);
					barPath.close();
				}
			}
		}
	}

	/**
	 * Starting at index scale, reads one real/imaginary byte pair every scale bytes and computes
	 * 10·log10(re²+im²) decibels. log10 of zero gives negative infinity, which the clamp turns
	 * into 0. A louder value replaces the level at once and a quieter one lowers it by decayRate,
	 * so bars jump up and sink slowly.
	 */
	private void updateBands(byte[] wave, int scale)
	{
		int sampleRate = this.sampleRate;
		int captureSize = this.captureSize;
		int y = 0;
		float x = 0;
		int c = 0; // band index
		int i = scale; // 实部
		byte real, img;// 实部 | 虚部

		while (i + 1 < wave.length)
		{
			// Integer arithmetic divides by captureSize / 2, so whenever the loop runs,
			// setCaptureSize must already have given a value of at least 2.
			y = (i / 2 * sampleRate / (captureSize / 2)) / 2;

			real = wave[i];// 实部
			img = wave[i + 1];// 虚部
			x = (float) (10f * Math.log10(real * real + img * img));
			if (x < 0)
			{
				x = 0;
			}

			Band band = bands.get(c);
			band.bandPosition = y;
			if (x > band.bandLevel)
			{
				band.bandLevel = x;
			}
			else
			{
				band.bandLevel -= decayRate;
			}
			if (band.bandLevel < 0)
			{
				band.bandLevel = 0;
			}
			c++;
			i += scale;
		}

		// The last bar is computed from wave[1] alone and set directly, with no decay, truncated
		// to whole decibels.
		captureSize = captureSize / 2;
		y = (captureSize * sampleRate / captureSize / 2);
		real = wave[1];
		x = (int) (10f * Math.log10(real * real + 0f));
		if (x < 0)
		{
			x = 0;
		}
		Band band = bands.get(c);
		band.bandPosition = y;
		band.bandLevel = x;
	}

	/**
	 * Profile 1 clears the canvas every frame and shows caps. Any other value clears only every
	 * fifth frame and hides caps. decayRate is 5 in every profile.
	 */
	private void configure(int profile)
	{
		decayRate = 5.0f;
		switch (profile)
		{
		case 1:// 清晰
			frameInterval = 1;
			showSheets = true;

			break;
		case 2:// 流畅
		default:
			frameInterval = 5;
			showSheets = false;
			break;
		}
	}

	void clearAll()
	{
		if (bands != null)
		{
			for (Band band : bands)
			{
				band.recycle();
			}
			bands.clear();
		}
		if (sheets != null)
		{
			for (Sheet sheet : sheets)
			{
				sheet.recycle();
			}
			sheets.clear();
		}
		if (points != null)
		{
			points.clear();
		}
		if (barPath != null)
		{
			barPath.reset();
		}
	}

	void setCaptureSize(int size)
	{
		if (size == captureSize)
		{
			return;
		}
		captureSize = size;
	}

	void draw(Canvas canvas, Rect bounds, byte[] bytes)
	{
		int scale = (int) Math.pow(2, 2);
		resizeBands(bytes.length, scale);
		updateBands(bytes, scale);
		if (frameCount % frameInterval == 0)
		{
			frameCount = 0;
			paint.setColor(Color.argb(0xFF, 00, 00, 00));
			canvas.drawPaint(paint);
		}
		// Built once from the first bounds width and reused on later frames.
		if (barGradient == null)
		{
			barGradient = new LinearGradient(0f, 0f, bounds.width(), 0f, gradientColors, gradientStops, Shader.TileMode.REPEAT);
		}

		// Draw
		paint.setShader(barGradient);
		paint.setShadowLayer(1f, 0f, 0f, 0xFF444444);
		buildPath(bounds, true);
		canvas.drawPath(barPath, paint);

		paint.setShadowLayer(0f, 0f, 0f, 0x00);
		paint.setShader(null);
		float width = bounds.width();
		float height = bounds.height() * 0.5f;
		float spacing = paint.getStrokeWidth() / 2.0f;
		paint.setColor(Color.BLACK);
		canvas.drawLine(0f, height + spacing, width, height + spacing, paint);
		if (reflectGradient == null)
		{
			// Alpha runs from 0xE1 at the midline to 0 at the bottom. Under DST_IN this keeps the
			// pixels already drawn and scales them by that alpha, so the reflection fades out
			// downwards.
			reflectGradient = new LinearGradient(0f, height, 0f, height * 2, Color.argb(0xE1, 00, 00, 00), Color.argb(0x00, 00, 00, 00), Shader.TileMode.MIRROR);
		}
		paint.setShader(reflectGradient);
		paint.setXfermode(xfermode);
		canvas.drawRect(0f, height, width, height * 2, paint);
		paint.setXfermode(null);
		paint.setShader(null);

		barPath.reset();
		frameCount++;
	}

	void setSampleRate(int rate)
	{
		if (rate != sampleRate)
		{
			sampleRate = rate;
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		recycle();
		super.finalize();
	}

	@Override
	public void recycle()
	{
		if (recycled)
		{
			return;
		}
		recycled = true;

		if (bands != null)
		{
			bands.clear();
		}
		bands = null;
		if (points != null)
		{
			points.clear();
		}
		points = null;
		if (sheets != null)
		{
			sheets.clear();
		}
		sheets = null;
		if (barPath != null)
		{
			barPath.reset();
		}
		barPath = null;
		if (paint != null)
		{
			paint.reset();
		}
		paint = null;
		gradientColors = null;
		gradientStops = null;
		xfermode = null;
		reflectGradient = null;
		barGradient = null;
	}
}
