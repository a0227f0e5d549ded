/*
 * Shows a share panel pinned to the bottom of the screen with a two-entry grid. Picking an entry
 * shares either an image path or plain text through ShareUtil, as chosen by an intent flag, and
 * then closes the panel. onCreate must read the extras and build shareImgRes before setView
 * attaches the adapter, because the adapter reads that array for its count and rows.
 */
package com.lorreza.ocr.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreza.ocr.R;
import com.lorreza.ocr.util.ShareUtil;
import com.lorreza.ocr.util.UiUtil;

public class ShareActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String TITLE_KEY = "title";
    public static final String SHARE_IMG_KEY = "share_img";
    public static final String PATH_KEY = "path";
    public static final String SHARE_TEXT_KEY = "share_text";
    private LayoutInflater inflater;
    private String imgPath;
    /**
     * String resource id for the title; 0, the default when the extra is absent, keeps the
     * layout's own title text.
     */
    private int titleStr = 0;
    /**
     * When true (also the default) the file at imgPath is shared; when false, shareText is shared
     * instead.
     */
    private boolean isShareImg = true;
    private String shareText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindow();
        setContentView(R.layout.share_pop_layout);
        imgPath = getIntent().getStringExtra(PATH_KEY);
        titleStr = getIntent().getIntExtra(TITLE_KEY, 0);
        isShareImg = getIntent().getBooleanExtra(SHARE_IMG_KEY, true);
        shareText = getIntent().getStringExtra(SHARE_TEXT_KEY);
        // Each row is {drawable id, string id}; a row's index must match the position that
        // onItemClick handles for it.
        shareImgRes = new int[][]{{R.drawable.share_qq, R.string.share_qq_str},
                {R.drawable.share_wechat, R.string.share_wechat_str}};
        setView();
    }

    /**
     * 分享列表
     */
    int[][] shareImgRes;
    TextView shareTitleView;

    /**
     * Turns the activity window into a full-width strip 200dp tall, pinned to the bottom, with no
     * decor padding; it runs before setContentView.
     */
    private void setWindow() {
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        //设置显示位置
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = UiUtil.dp2px(this, 200);
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);
    }

    private void setView() {
        inflater = LayoutInflater.from(this);
        GridView share_girdview = (GridView) findViewById(R.id.share_girdview);
        share_girdview.setAdapter(new ShareAdapter());
        share_girdview.setOnItemClickListener(this);
        shareTitleView = (TextView) findViewById(R.id.share_text);
        if (titleStr != 0) {
            shareTitleView.setText(titleStr);
        }
        findViewById(R.id.share_close).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 uses the first entry's share routine and position 1 the second; the panel
        // finishes after either one.
        switch (position) {
            case 0:
                if (isShareImg) {
                    ShareUtil.shareForQQ(this, imgPath);
                } else {
                    ShareUtil.shareForQQText(this, shareText);
                }
                finish();
                break;
            case 1:
                if (isShareImg) {
                    ShareUtil.shareForWechat(this, imgPath);
                } else {
                    ShareUtil.shareForWechatText(this, shareText);
                }
                finish();
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_close:
                // The close button goes through onBackPressed, which here only finishes.
                onBackPressed();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    class ShareAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The grid shows one cell per row of shareImgRes, so adding a row there adds a cell.
            return shareImgRes.length;
        }

        @Override
        public Object getItem(int position) {
            return shareImgRes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position and filled from the matching shareImgRes
            // row.
            View view = inflater.inflate(R.layout.image_text_vertical, null);
            ImageView iv = (ImageView) view.findViewById(R.id.item_image);
            TextView tv = (TextView) view.findViewById(R.id.item_text);
            // Guards against positions past the array, which leaves the inflated row blank.
            if (position < shareImgRes.length) {
                iv.setImageResource(shareImgRes[position][0]);
                tv.setText(shareImgRes[position][1]);
            }
            return view;
        }
    }
}
