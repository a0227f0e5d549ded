/*
 * Shows the recommendation screen and, on the download tap, opens a store page in whatever app
 * handles the link. The huawei channel gets the AppGallery page, and every other channel gets the
 * default store page.
 */
package com.lorreza.ocr.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreza.ocr.BaseActivity;
import com.lorreza.ocr.R;
import com.lorreza.ocr.util.UiUtil;

/**
 * Recommends com.lorreza.litterhelper; the download button opens the same store link as the home
 * screen's download dialog.
 */
public class AppRecommend extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_activity_layout);
        // Made visible here; BaseActivity already set it to close the screen when the layout was
        // set.
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.page_recommend_title);
        findViewById(R.id.recommend_download).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            String url = "http://m.pp.cn/detail.html?appid=8125211&ch_src=pp_dev&ch=default";
            if ("huawei".equals(UiUtil.getChannelName(this))) {
                url = "https://appgallery.huawei.com/#/app/C103264819";
            }
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            // Reached mainly when no app can view the link, which throws
            // ActivityNotFoundException.
            Toast.makeText(this, R.string.page_recommend_no_browser, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
