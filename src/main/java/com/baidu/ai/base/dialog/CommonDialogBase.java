/*
 * Base class for dialogs that cannot be cancelled, with a title bar, a body supplied by a subclass
 * and up to two buttons. The visibility flags and listeners stored by the setters are read when
 * onCreate first runs, so they must be set before the first show. setTitle writes straight into
 * the view and so needs the dialog already created. onCreate finds the title view before it calls
 * generateContent once to fill the body.
 */
package com.baidu.ai.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.ai.base.R;
import com.baidu.ai.base.util.NoProguard;

public abstract class CommonDialogBase extends Dialog implements NoProguard {
    public CommonDialogBase(Context context) {
        super(context, R.style.RimThemeLoadingDialog);
    }

    public CommonDialogBase(Context context, int theme) {
        super(context, theme);
    }

    private TextView mTitle;
    private LinearLayout mContentArea;
    private Button mNegativeBtn;
    private Button mPositiveBtn;

    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;

    /**
     * Defaults are positive button shown and negative button hidden. These flags take effect only
     * in onCreate.
     */
    private boolean mPositiveBtnVisible = true;
    private boolean mNegativeBtnVisible = false;

    /**
     * mTitle is assigned in onCreate, so calling either setTitle overload before the dialog is
     * created throws a NullPointerException.
     */
    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setPositiveBtnVisibility(boolean visibile) {
        mPositiveBtnVisible = visibile;
    }

    public void setNegativeBtnVisibility(boolean visibile) {
        mNegativeBtnVisible = visibile;
    }

    public void setNegativeListener(View.OnClickListener listener) {
        mNegativeListener = listener;
    }

    public void setmPositiveListener(View.OnClickListener listener) {
        mPositiveListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rim_base_layout_content_dialog);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        mTitle = (TextView) findViewById(R.id.dialog_title);
        mContentArea = (LinearLayout) findViewById(R.id.dialog_content_area);
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The area is cleared so that only the generated view remains. Because mTitle is already
        // set by this point, a subclass may call setTitle from generateContent.
        mContentArea.removeAllViews();
        mContentArea.addView(generateContent(), layoutParams);
        mPositiveBtn = (Button) findViewById(R.id.positive_btn);
        mNegativeBtn = (Button) findViewById(R.id.negative_btn);

        if (mPositiveBtnVisible)
            mPositiveBtn.setVisibility(View.VISIBLE);
        else
            mPositiveBtn.setVisibility(View.GONE);

        if (mNegativeBtnVisible)
            mNegativeBtn.setVisibility(View.VISIBLE);
        else
            mNegativeBtn.setVisibility(View.GONE);

        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A registered listener replaces the default action. It receives null as its view
                // and must dismiss the dialog itself if that is wanted; without a listener, the
                // click just dismisses.
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(null);
                } else {
                    dismiss();
                }
            }
        });
        mNegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(null);
                } else {
                    dismiss();
                }
            }
        });

        // The close control in the title always dismisses, whatever listeners are set.
        findViewById(R.id.dialog_title_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Returns the body view. It is called once per onCreate and added with WRAP_CONTENT in both
     * directions.
     */
    protected abstract View generateContent();
}
