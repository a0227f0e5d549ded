/*
 * Runs a live camera preview in a PreSurfaceView, which is created only once the camera permission
 * is confirmed. Until then preView is null, so each handler checks it. The two seek bars set the
 * camera zoom as a fraction of its maximum and set this window's screen brightness. Taps restart
 * the camera and autofocus it, toggle the torch, or save a frame and open OCRActivity with its
 * path. An interaction ad is loaded when UiUtil.isMoreTwoDay() holds and is destroyed with the
 * activity.
 */
package com.lorreza.ocr.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreza.ocr.BaseActivity;
import com.lorreza.ocr.R;
import com.lorreza.ocr.ad.DYInteractionAd;
import com.lorreza.ocr.minterface.RealOcrCallback;
import com.lorreza.ocr.util.PermissionUtil;
import com.lorreza.ocr.util.UiUtil;
import com.lorreza.ocr.view.PreSurfaceView;

/**
 * 实时--放大镜
 *
 */
public class LoupeRealTimeActivity extends BaseActivity implements View.OnClickListener, PreSurfaceView.PreCallback{

    private LinearLayout preview_layout;
    private ImageView ocr_ka, realtime_flashlight, preview_shader;
    private PreSurfaceView preView;
    /**
     * Zoom read from the preview when it is created; the zoom seek bar uses its own local value
     * instead.
     */
    private int zoom;
    private SeekBar set_seekbar_light, set_seekbar_ocr;
    private TextView seek_zoom_ocr, seek_zoom_light;
    public static int sensitivity = 1000;
    /**
     * Stays null unless initAd created it, hence the null check in onDestroy.
     */
    private DYInteractionAd dyInteractionAd;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dyInteractionAd != null){
            dyInteractionAd.destroyAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loupe_realtime_layout);
        initView();
        // The preview may be built here, later from the permission callback, or from
        // onRequestPermissionsResult.
        initPermission();
        initAd();
    }

    private void initAd(){
        if(UiUtil.isMoreTwoDay()){
            dyInteractionAd = new DYInteractionAd();
            dyInteractionAd.loadAd(this);
        }
    }

    private void initView(){
        preview_layout = (LinearLayout)findViewById(R.id.preview_layout);
        preview_layout.setOnClickListener(this);
        preview_shader = (ImageView)findViewById(R.id.preview_shader);
        realtime_flashlight = (ImageView)findViewById(R.id.realtime_flashlight);
        ocr_ka = (ImageView)findViewById(R.id.loupe_ka);
        set_seekbar_light = (SeekBar)findViewById(R.id.set_seekbar_light);
        set_seekbar_ocr = (SeekBar)findViewById(R.id.set_seekbar_loupe);
        seek_zoom_light = (TextView)findViewById(R.id.seek_zoom_light);
        seek_zoom_ocr = (TextView)findViewById(R.id.seek_zoom_loupe);
        set_seekbar_ocr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser skips programmatic progress changes, and the null check covers the time
                // before permission is granted.
                if(preView != null && fromUser){
                    // Progress is scaled in thousandths of getMaxZoom. With a max of 30, progress
                    // 500 gives 30 * 500 / 1000 = 15; multiplying first keeps integer division
                    // from truncating to 0.
                    int zoom = preView.getMaxZoom() * progress / 1000;
                    int result = preView.setZoom(zoom);
                    // 0 means the zoom was applied and the label is updated; 1 and any other code
                    // show two different failure messages and leave the label unchanged.
                    if(result == 0){
                        seek_zoom_ocr.setText(""+zoom);
                    }else if(result == 1){
                        Toast.makeText(LoupeRealTimeActivity.this, R.string.create_camera_failed2, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(LoupeRealTimeActivity.this, R.string.create_camera_failed3, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        set_seekbar_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Progress maps to a window-only brightness fraction, so 20 gives 0.2; the system
                // brightness setting is not changed.
                lp.screenBrightness = progress * 1.0f/100;
                getWindow().setAttributes(lp);
                seek_zoom_light.setText(""+progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Set after the listener is attached so the change reaches it and both the brightness and
        // the label are applied.
        set_seekbar_light.setProgress(20);
    }

    /**
     * Returns only this window's override value; the platform default, BRIGHTNESS_OVERRIDE_NONE,
     * is negative.
     */
    public static float getActivityBrightness(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        return params.screenBrightness;
    }

    //    初始化相机权限
    private void initPermission(){
//        先判断有没有权限
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            initPreView();
        }else{
            PermissionUtil.checkPermission(this, Manifest.permission.CAMERA, new PermissionUtil.PermissionCheckCallBack(){
                @Override
                public void onHasPermission() {
                    Log.i("xcf", "-------onHasPermission-------");
                    initPreView();
                }
                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                    Log.i("xcf", "-------onUserHasAlreadyTurnedDown-------");
                    Toast.makeText(LoupeRealTimeActivity.this, "无权限，操作失败", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                    Log.i("xcf", "-------onUserHasAlreadyTurnedDownAndDontAsk-------");
                    Toast.makeText(LoupeRealTimeActivity.this, "无权限，操作失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     *  初始化预览视图
     * */
    private void initPreView(){
        // The activity is passed both as the Context and as the PreCallback.
        preView = new PreSurfaceView(this, this);
        preView.setPreviewCallback(true);
        // Clearing first means that if this runs again, the layout still holds a single preview.
        preview_layout.removeAllViews();
        preview_layout.addView(preView);
        zoom = preView.getZoom();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The preview is built only for request code 0 with every permission granted; any other
        // result shows the failure toast.
        if (requestCode == 0 && UiUtil.hasAllPermissionsGranted(grantResults)) {
            initPreView();
        } else {
            Toast.makeText(this, R.string.create_camera_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.preview_layout:
                if(preView != null){
                    // A tap on the preview restarts the camera before asking it to autofocus.
                    preView.restartCamera();
                    preView.setAutoFocus();
                }
                break;
            case R.id.loupe_ka:
                if(preView != null){
                    // The saved picture's path arrives through the callback and is sent to
                    // OCRActivity with KEY_TYPE 1.
                    preView.savePicture(new RealOcrCallback() {
                        @Override
                        public void ocrPath(String ocrPath) {
                            Intent ocrIntent = new Intent(LoupeRealTimeActivity.this, OCRActivity.class);
                            ocrIntent.putExtra(OCRActivity.KEY_TYPE, 1);
                            ocrIntent.putExtra(OCRActivity.KEY_PATH, ocrPath);
                            startActivity(ocrIntent);
                        }
                    });
                }else{
                    Toast.makeText(this, R.string.no_permission1, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.realtime_flashlight:
                if(preView != null){
                    // The camera is restarted before toggling; optFlashLight returns the new torch
                    // state, which picks the icon.
                    preView.restartCamera();
                    boolean isTorch = preView.optFlashLight();
                    if(isTorch){
                        realtime_flashlight.setImageResource(R.drawable.flashlight_light);
                    }else{
                        realtime_flashlight.setImageResource(R.drawable.flashlight_dim);
                    }
                }else{
                    Toast.makeText(this, R.string.camera_switch_failed, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void refreshSeekbar() {

    }

    @Override
    public void refreshView() {

    }
}
