/*
 * Loads the url extra into a WebView, and each page's title replaces the top bar title. Back steps
 * through the page history before leaving, and the WebView is destroyed along with the screen.
 */
package com.lorreza.ocr.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorreza.ocr.BaseActivity;
import com.lorreza.ocr.R;

/**
 * Shows the page of the "url" extra under the top bar; links open in the same view.
 */
public class SimpleWebView extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);
        final TextView top_title = (TextView) findViewById(R.id.top_title);
        webView = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient keeps clicked links in this WebView instead of handing them to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                top_title.setText(title);
            }
        });
        String url = getIntent().getStringExtra("url");
        // Without the extra, the view stays blank and the title is left unchanged.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back pops one page at a time; for example, after two link clicks it takes three presses
        // to leave.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
