package com.lorreza.ocr;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base of the app's screens: once a layout is set, the shared top bar's return button (when the
 * layout has one) closes the screen.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View topReturn = findViewById(R.id.top_return);
        if (topReturn != null) {
            topReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
