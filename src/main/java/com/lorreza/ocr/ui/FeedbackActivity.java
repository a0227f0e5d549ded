/*
 * Sends feedback by handing the typed text to another app. An empty entry only gets a toast, and
 * any other text goes out as plain text through a system chooser, so the user picks the app each
 * time.
 */
package com.lorreza.ocr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreza.ocr.BaseActivity;
import com.lorreza.ocr.R;
import com.lorreza.ocr.util.UiUtil;

/**
 * Takes a feedback text and hands it to a send chooser, as the recognition screen shares text.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText feedback_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity_layout);
        // Made visible here; BaseActivity already set it to finish the screen once the layout was
        // set.
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.page_feedback_title);
        feedback_content = (EditText) findViewById(R.id.feedback_content);
        findViewById(R.id.feedback_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String str = feedback_content.getText().toString();
        if (UiUtil.isStringNull(str)) {
            Toast.makeText(this, R.string.page_feedback_empty_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, str);
        // The chooser is shown even when a default app for sending text is set.
        startActivity(Intent.createChooser(intent, getString(R.string.page_feedback_chooser)));
    }
}
