/*
 * Animated spinner drawable. draw paints a 270-degree blue arc at the current angle. run advances
 * the angle by 20 degrees, invalidates, and reschedules itself every 50 ms, so a full turn takes
 * 18 frames or 900 ms. Scheduling goes through the drawable's Callback, so the animation runs only
 * while a view hosts the drawable.
 */
package com.selmevex.mygod.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * 加载中转圈的图形
 */
public class LoadingDrawable extends Drawable implements Animatable, Runnable {
	private static final long FRAME = 50;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float angle;
	private boolean running;

	public LoadingDrawable(Context context) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
		paint.setColor(0xFF1E88E5);
	}

	@Override
	public void draw(Canvas canvas) {
		float inset = paint.getStrokeWidth();
		oval.set(getBounds());
		// Insetting by the stroke width keeps the stroke inside the bounds instead of clipped at
		// the edges.
		oval.inset(inset, inset);
		canvas.drawArc(oval, angle, 270, false, paint);
	}

	@Override
	public void run() {
		angle = (angle + 20) % 360;
		invalidateSelf();
		scheduleSelf(this, SystemClock.uptimeMillis() + FRAME);
	}

	@Override
	public void start() {
		// The guard stops a second start from queuing another callback and doubling the speed.
		if (!running) {
			running = true;
			scheduleSelf(this, SystemClock.uptimeMillis() + FRAME);
		}
	}

	@Override
	public void stop() {
		running = false;
		unscheduleSelf(this);
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
