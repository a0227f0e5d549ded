/*
 * The scanning line that sweeps down over the card frame while the automatic scan runs (start)
 * and disappears when it stops (stop).
 */
package com.baidu.ai.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.ai.base.util.DisplayUtils;

public class ScanLineView extends View {
    /** Milliseconds for one sweep from top to bottom. */
    private static final long SWEEP_TIME = 2000;

    private final Paint linePaint = new Paint();
    private final int lineHeight;
    private boolean running;
    private long startTime;

    public ScanLineView(Context context) {
        this(context, null);
    }

    public ScanLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.parseColor("#3c76ff"));
        lineHeight = DisplayUtils.dip2px(context, 2);
    }

    public void start() {
        running = true;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        float progress = ((SystemClock.uptimeMillis() - startTime) % SWEEP_TIME) / (float) SWEEP_TIME;
        float y = progress * Math.max(0, getHeight() - lineHeight);
        canvas.drawRect(0, y, getWidth(), y + lineHeight, linePaint);
        postInvalidateOnAnimation();
    }
}
