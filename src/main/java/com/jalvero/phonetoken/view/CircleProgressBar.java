/*
 * Draws a light gray full ring and, over it, an arc that starts at twelve o'clock and sweeps
 * clockwise by progress/max of a full turn. Size changes are forwarded to an optional listener,
 * for example so a caller can lay out other views around the ring.
 */
package com.jalvero.phonetoken.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度条：灰色底环上画出 progress/max 的彩色弧
 */
public class CircleProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float max = 100;
	private float progress;
	private SizeChangeListener sizeChangeListener;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setMax(float max) {
		// Does not redraw. The new max shows at the next redraw, such as the one setProgress
		// triggers.
		this.max = max;
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	public void setSizeChangeListener(SizeChangeListener listener) {
		sizeChangeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeChangeListener != null) {
			sizeChangeListener.sizeChanged(w, h, oldw, oldh);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a twentieth of the shorter side. The oval is inset by that much so the
		// centered stroke stays inside the view: a 200×200 view gets stroke 10 and an oval from 10
		// to 190.
		float stroke = Math.min(getWidth(), getHeight()) / 20f;
		paint.setStrokeWidth(stroke);
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(0xFF2F80ED);
		// With max 100 and progress 25 the sweep is 90 degrees, ending at three o'clock.
		canvas.drawArc(oval, -90, 360 * progress / max, false, paint);
	}

	public interface SizeChangeListener {
		void sizeChanged(int w, int h, int oldw, int oldh);
	}
}
