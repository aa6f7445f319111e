/*
 * Shows the current dynamic password in the middle of a ring whose arc fills once every 30
 * seconds, and calls back when each cycle ends. A Runnable on the main looper runs every 100 ms
 * while the view is attached. It moves cycleStart forward one cycle once 30 s have passed, fires
 * the callback, and redraws. onDraw derives the arc from the time since cycleStart, and
 * setCurrentProgress realigns that start with an outside clock.
 */
package com.jalvero.phonetoken.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.jalvero.phonetoken.R;

/**
 * 动态密码的读秒圆圈：中间显示动态密码，圆弧显示当前30秒周期的进度，周期结束时回调
 */
public class CircleProgressView extends View {
    private static final long CYCLE = 30000;
    private static final long TICK = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String centerText = "";
    private long cycleStart = SystemClock.uptimeMillis();
    private Callback callback;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // 读秒完毕：进入下一个周期并通知
            if (SystemClock.uptimeMillis() - cycleStart >= CYCLE) {
                // Advances by exactly one cycle instead of resetting to now, so the cycle boundary
                // does not drift by the tick delay. After a gap of several cycles, later ticks
                // catch up one cycle per 100 ms, calling back each time.
                cycleStart += CYCLE;
                if (callback != null) {
                    callback.onCycleEnd();
                }
            }
            invalidate();
            // Reposts itself, so the loop continues until removeCallbacks is called.
            handler.postDelayed(this, TICK);
        }
    };

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(10 * density);
        ringPaint.setColor(getResources().getColor(R.color.main_ring));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(10 * density);
        arcPaint.setColor(getResources().getColor(R.color.main_primary));
        textPaint.setColor(getResources().getColor(R.color.main_text));
        textPaint.setTextSize(34 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCenterText(String text) {
        centerText = text;
        invalidate();
    }

    public String getCenterText() {
        return centerText;
    }

    /**
     * @param progress 当前30秒周期内已过的毫秒数
     */
    public void setCurrentProgress(long progress) {
        // Progress is reduced modulo 30 000 first. For example, 47 000 ms puts cycleStart 17 000
        // ms back, so the arc is drawn at 204 degrees.
        cycleStart = SystemClock.uptimeMillis() - progress % CYCLE;
        invalidate();
    }

    public void setOnDrawCircleListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first means repeated attaches never leave two loops running.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop on detach. Without this, the handler would keep posting and keep the view
        // alive.
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The inset equals the full stroke width, more than half of it, so the ring stays inside
        // the view.
        float inset = ringPaint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // Clamped to one cycle, so a late tick never draws more than a full circle.
        long elapsed = Math.min(SystemClock.uptimeMillis() - cycleStart, CYCLE);
        canvas.drawArc(oval, -90, 360f * elapsed / CYCLE, false, arcPaint);
        // Moves the baseline down by half of ascent plus descent, so the text is centered
        // vertically.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(centerText == null ? "" : centerText, getWidth() / 2f, y, textPaint);
    }
}
