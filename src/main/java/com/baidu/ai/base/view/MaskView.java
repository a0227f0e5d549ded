/*
 * Overlay of the camera screens: darkens everything outside the card frame, outlines the frame,
 * marks where the portrait (ID card front) or the emblem (back) goes, and shows the tip text under
 * the frame. BaseActivity sets the frame (getMaskFrame().set) to the scan line's place.
 */
package com.baidu.ai.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.ai.base.util.DisplayUtils;

public class MaskView extends View {
    private final Rect maskFrame = new Rect();
    private final Paint shadePaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 0 both ID card sides (front first), 1 front, 2 back, 3 bank card. */
    private int maskType;
    private String tipString;

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(Color.argb(153, 0, 0, 0));
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DisplayUtils.dip2px(context, 2));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DisplayUtils.dip2px(context, 14));
    }

    public void setMaskType(int maskType) {
        this.maskType = maskType;
        invalidate();
    }

    public void setTipString(String tipString) {
        this.tipString = tipString;
        invalidate();
    }

    /**
     * The live frame rectangle, in this view's pixels; callers change it in place.
     */
    public Rect getMaskFrame() {
        return maskFrame;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // until the activity places the frame, a centred card-shaped one stands in
        if (maskFrame.isEmpty() && w > 0 && h > 0) {
            int frameWidth = w * 84 / 100;
            int frameHeight = Math.round(frameWidth * 0.63f);
            maskFrame.set((w - frameWidth) / 2, (h - frameHeight) / 2,
                    (w + frameWidth) / 2, (h + frameHeight) / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        Rect f = maskFrame;
        canvas.drawRect(0, 0, w, f.top, shadePaint);
        canvas.drawRect(0, f.bottom, w, h, shadePaint);
        canvas.drawRect(0, f.top, f.left, f.bottom, shadePaint);
        canvas.drawRect(f.right, f.top, w, f.bottom, shadePaint);
        canvas.drawRect(f, linePaint);
        if (maskType == 0 || maskType == 1) {
            // portrait area on the right of the front side
            RectF portrait = new RectF(f.left + f.width() * 0.62f, f.top + f.height() * 0.15f,
                    f.left + f.width() * 0.92f, f.top + f.height() * 0.75f);
            canvas.drawRoundRect(portrait, 8, 8, linePaint);
        } else if (maskType == 2) {
            // national emblem at the top left of the back side
            float r = f.height() * 0.14f;
            canvas.drawCircle(f.left + f.width() * 0.15f, f.top + f.height() * 0.25f, r, linePaint);
        }
        if (!TextUtils.isEmpty(tipString)) {
            canvas.drawText(tipString, w / 2f, f.bottom + textPaint.getTextSize() * 2, textPaint);
        }
    }
}
