package com.lorreza.ocr.view;

import android.content.Context;
import android.view.View;

/**
 * Base of the zoomable picture views; ScalePlugin sets isRateMode while a pinch is going on.
 */
public class BaseDrawView extends View {
    //多点触摸时，用于设置只是调整比率操作。
    public boolean isRateMode = false;

    public BaseDrawView(Context context) {
        super(context);
    }
}
