/*
 * Builds the body of a prompt dialog as a single TextView showing the message from
 * RimGlobalUtils.getMsg, using the library's colour and font-size resources.
 */
package com.baidu.ai.base.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.baidu.ai.base.R;
import com.baidu.ai.base.util.DisplayUtils;
import com.baidu.ai.base.util.RimGlobalUtils;

public class PromptDialog extends CommonDialogBase {
    public PromptDialog(Context context) {
        super(context, R.style.RimThemeLoadingDialog);
    }

    public PromptDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected View generateContent() {
        TextView textView = new TextView(getContext());
        int textColor = getContext().getResources().getColor(R.color.rim_dialog_text_999999);
        textView.setTextColor(textColor);
        float textHeadingSize = getContext().getResources().getDimension(R.dimen.rim_base_level16Font);
        // getDimension already returns pixels, so the unit is PX to avoid scaling the size a
        // second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeadingSize);
        int horizontalPadding = DisplayUtils.dip2px(getContext(), 15.0f);
        int verticalPadding = DisplayUtils.dip2px(getContext(), 30.0f);
        // Padding is 15 dp on the left and right, 30 dp below and none above.
        textView.setPadding(horizontalPadding, 0, horizontalPadding, verticalPadding);
        // The message is read once, when the dialog is created. A null or empty message leaves the
        // view without text.
        String msg = RimGlobalUtils.getMsg();
        if (!TextUtils.isEmpty(msg)) {
            textView.setText(msg);
        }
        return textView;
    }
}
