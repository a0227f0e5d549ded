/*
 * Shows a grid of recognition features plus a separate card, and sends each grid tap to the
 * matching screen while logging the choice as an analytics event. Image recognition and card
 * recognition share one path: the tap sets ocrType, initPermission checks storage write permission
 * on API 23 and above, and startOCR builds the OCRActivity intent from ocrType. The card entry may
 * first play a video ad, and doAfterClose resumes the same path once the ad closes. Page start and
 * end are reported to the analytics agent in onResume and onPause.
 */
package com.lorreza.ocr.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreza.ocr.Myapp;
import com.lorreza.ocr.R;
import com.lorreza.ocr.ad.DYVideoAdUtil;
import com.lorreza.ocr.adapter.LoupeAdapter;
import com.lorreza.ocr.minterface.VideoAdCallback;
import com.lorreza.ocr.ui.IDCardActivity;
import com.lorreza.ocr.ui.LoupeRealTimeActivity;
import com.lorreza.ocr.ui.LoupeScreenActivity;
import com.lorreza.ocr.ui.OCRActivity;
import com.lorreza.ocr.util.PermissionUtil;
import com.lorreza.ocr.util.UiUtil;
import com.umeng.analytics.MobclickAgent;

public class LoupeFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, VideoAdCallback {
    LoupeAdapter ocrAdapter;
    /**
     * Selects which OCRActivity mode startOCR launches: 0 for image recognition and 1 for the card
     * path. It is shared state set just before initPermission, so a permission result that arrives
     * later uses whichever value was set last.
     */
    private int ocrType = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loupe_layout, container, false);
        initView(view);
        return view;
    }


    private void initView(View view) {
        ImageView ocr_bottom = (ImageView) view.findViewById(R.id.loupe_bottom);
        // The bottom image takes one third of the screen width and keeps a 446:682 aspect ratio;
        // for example, a 1080 px screen gives width 360 and height 360*682/446 = 550 after integer
        // division.
        int width = Myapp.getmSWidth() * 1 / 3;
        ocr_bottom.getLayoutParams().width = width;
        ocr_bottom.getLayoutParams().height = width * 682 / 446;
        GridView loupe_grid = (GridView) view.findViewById(R.id.loupe_grid);
        // The adapter supplies the grid items whose positions onItemClick maps to features.
        ocrAdapter = new LoupeAdapter(context);
        loupe_grid.setAdapter(ocrAdapter);
        loupe_grid.setOnItemClickListener(this);

        View ocr_card = view.findViewById(R.id.ocr_card);
        ocr_card.setOnClickListener(this);
        ImageView loupe_item_bg = (ImageView) ocr_card.findViewById(R.id.loupe_item_bg);
        ImageView loupe_img = (ImageView) ocr_card.findViewById(R.id.loupe_img);
        TextView loupe_item_title = (TextView) ocr_card.findViewById(R.id.loupe_item_title);
        loupe_item_bg.setBackgroundResource(R.drawable.ocr_mainbg5);
        // The card background spans the screen width minus 40 dp and keeps an 848:108 ratio; on a
        // 1080 px screen where 40 dp is 120 px, the width is 960 and the height is 960*108/848 =
        // 122.
        int itemWidth = Myapp.getmSWidth() - UiUtil.dp2px(context, 40);
        loupe_item_bg.getLayoutParams().width = itemWidth;
        loupe_item_bg.getLayoutParams().height = itemWidth * 108 / 848;
        loupe_img.setImageResource(R.drawable.ocr_mainicon5);
        loupe_item_title.setText(R.string.ocr5);
    }


    @Override
    public void refresh() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stays empty for a position outside 0..5, so the analytics event is still sent, but with
        // an empty label.
        String eventContent = "";
        switch (position) {
            case 0:
                startActivity(new Intent(context, LoupeRealTimeActivity.class));
                eventContent = "预览识别";
                break;
            case 1:
                Intent ocrCameraIntent = new Intent(context, OCRActivity.class);
                // KEY_TYPE 1 opens OCRActivity in its camera capture mode, with no permission
                // check here.
                ocrCameraIntent.putExtra(OCRActivity.KEY_TYPE, 1);
                startActivity(ocrCameraIntent);

                eventContent = "拍照识别";


                break;
            case 2:
                // Image recognition goes through the permission check, so ocrType must be set
                // before initPermission; startOCR reads it later.
                ocrType = 0;
                initPermission();
                eventContent = "图片识别";

                break;
            case 3:
                startActivity(new Intent(context, LoupeScreenActivity.class));
                eventContent = "屏幕识别";

                break;
            case 4:
                startActivity(new Intent(context, IDCardActivity.class));
                eventContent = "身份证识别";

                break;
            case 5:
                // When UiUtil.isMoreTwoDay is true, a toast is shown and the ad loader gets this
                // fragment as its callback, so recognition starts only from doAfterClose;
                // otherwise it starts at once.
                if (UiUtil.isMoreTwoDay()) {
                    Toast.makeText(context, R.string.look_video_toast, Toast.LENGTH_SHORT).show();
                    DYVideoAdUtil.loadVideoAd1(context, this, new Handler());

                } else {
                    startCardOCR();
                }
                eventContent = "银行卡识别";

                break;
        }
        //统计自定义事件发生次数
        MobclickAgent.onEvent(context, "func_select", eventContent);
    }

    /**
     * Called by the ad loader when the video ad closes; it continues into the card recognition
     * path.
     */
    @Override
    public void doAfterClose() {
        startCardOCR();
    }

    private void startCardOCR() {
        ocrType = 1;
        initPermission();
    }

    /**
     * Below API 23, permissions are granted at install, so startOCR runs directly. Otherwise
     * PermissionUtil decides: if permission is granted, startOCR runs; either kind of refusal
     * shows a failure toast and launches nothing.
     */
    private void initPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtil.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtil.PermissionCheckCallBack() {
                @Override
                public void onHasPermission() {
                    Log.i("xcf", "-------onHasPermission-------");
                    startOCR();
                }

                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                    Log.i("xcf", "-------onUserHasAlreadyTurnedDown-------");
                    Toast.makeText(context, "无权限，操作失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                    Log.i("xcf", "-------onUserHasAlreadyTurnedDownAndDontAsk-------");
                    Toast.makeText(context, "无权限，操作失败", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            startOCR();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Entry point after a runtime permission dialog: it proceeds only for request code 0 with
        // every result granted, and it reuses the current ocrType.
        if (requestCode == 0 && UiUtil.hasAllPermissionsGranted(grantResults)) {
            startOCR();
        }
    }

    /**
     * Maps ocrType to extras: 1 gives KEY_TYPE -1 and KEY_OCR_TYPE 1; any other value gives
     * KEY_TYPE 0 and passes the value itself as KEY_OCR_TYPE, e.g. 0 and 0.
     */
    private void startOCR() {
        Intent ocrImgIntent = new Intent(context, OCRActivity.class);
        if (ocrType == 1) {
            ocrImgIntent.putExtra(OCRActivity.KEY_TYPE, -1);
        } else {
            ocrImgIntent.putExtra(OCRActivity.KEY_TYPE, 0);
        }
        ocrImgIntent.putExtra(OCRActivity.KEY_OCR_TYPE, ocrType);
        startActivity(ocrImgIntent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with onPageEnd in onPause, so the analytics agent measures the time spent on this
        // page.
        MobclickAgent.onPageStart("LoupeFragment");
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("LoupeFragment");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ocr_card:

                break;
        }
    }
}
