/*
 * View that plays a GIF resource. setMovieResource decodes it, onMeasure takes the GIF's own size,
 * and onDraw picks the frame from elapsed time and invalidates again, so drawing continues every
 * frame.
 */
package com.selmevex.mygod.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 播放GIF资源的视图
 */
public class MyGifView extends View {
	private Movie movie;
	private long movieStart;

	public MyGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie drawing is not supported on hardware-accelerated canvases, so the view uses a
		// software layer.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int resId) {
		movie = Movie.decodeStream(getResources().openRawResource(resId));
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie != null) {
			setMeasuredDimension(movie.width(), movie.height());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		// A reported duration of 0 falls back to 1000 ms, avoiding a modulo by zero; with 2500 ms
		// elapsed and a 1000 ms duration, the frame time is 500.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - movieStart) % duration));
		movie.draw(canvas, 0, 0);
		invalidate();
	}
}
