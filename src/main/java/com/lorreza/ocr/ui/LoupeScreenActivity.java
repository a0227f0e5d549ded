/*
 * Screen that starts and stops FloatService and shows whether the overlay permission is granted.
 * The open button first checks overlay permission. It then either asks the system for
 * screen-capture consent through MediaProjectionManager or stops a running service. After consent,
 * onActivityResult starts FloatService with the consent result. The button label follows
 * FloatService.isStart at creation, this screen's own start and stop actions, and a BROAD_STR
 * broadcast that resets it to the start label. The receiver registered in onCreate is unregistered
 * in onDestroy, so those two calls must stay paired.
 */
package com.lorreza.ocr.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreza.ocr.BaseActivity;
import com.lorreza.ocr.R;
import com.lorreza.ocr.ad.DYInteractionAd;
import com.lorreza.ocr.screenpick.FloatService;
import com.lorreza.ocr.util.AccessibilityUtil;
import com.lorreza.ocr.util.UiUtil;

import java.text.DecimalFormat;

public class LoupeScreenActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches to recognise the screen-capture consent answer.
     */
    private static final int REQUEST_MEDIA_PROJECTION = 1;
    TextView open;
    TextView xuanfu_open;
    DecimalFormat format;
    private MediaProjectionManager mMediaProjectionManager;
    LinearLayout ad_root;
    ImageView ad_close;
    /**
     * Action that myReciver listens for; receiving it puts the open button back to its start
     * label.
     */
    public static final String BROAD_STR="com.lorreza.ocr.broadcast";
    private DYInteractionAd dyInteractionAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_layout);
        format=new DecimalFormat("0.0");
        IntentFilter ifilter=new IntentFilter(BROAD_STR);
        // Paired with unregisterReceiver in onDestroy; removing either side leaks or fails the
        // registration.
        registerReceiver(myReciver, ifilter);
        initView();
        initAd();
    }

    private void initAd() {
        // The ad is created only when UiUtil.isMoreTwoDay() returns true, otherwise
        // dyInteractionAd stays null, which onDestroy checks before destroying it.
        if (UiUtil.isMoreTwoDay()){
            dyInteractionAd=new DYInteractionAd();
            dyInteractionAd.loadAd(this);
        }
    }


    private void initView() {
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.top_title)).setText(R.string.ocr4);
        ad_root = (LinearLayout)findViewById(R.id.ad_root);
        ad_close = (ImageView)findViewById(R.id.ad_close);
        ad_close.setOnClickListener(this);

        View xuanfuLayout=findViewById(R.id.xuanfu_layout);
        xuanfuLayout.setOnClickListener(this);
        xuanfu_open=(TextView)xuanfuLayout.findViewById(R.id.xuanfu_open);

        open=(TextView)findViewById(R.id.open);
        open.setOnClickListener(this);
        // Reads the static flag once at creation; later changes reach the label through clicks,
        // onActivityResult or the broadcast.
        if (FloatService.isStart){
            open.setText(R.string.close_btn_str);
        }else{
            open.setText(R.string.open_btn_str);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the label catches up after the user comes back from the overlay
        // settings opened by applyOverlays.
        setXuanfuOpen();
    }

    // Overlay permission state is checked after a short delay so a return from settings is reflected
    private void setXuanfuOpen(){
        xuanfu_open.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AccessibilityUtil.checkOverlaysPermission(LoupeScreenActivity.this)){
                    xuanfu_open.setText(R.string.open_str);
                    xuanfu_open.setTextColor(getResources().getColor(R.color.color_0aa1ed));
                }else{
                    xuanfu_open.setText(R.string.close_str);
                    xuanfu_open.setTextColor(getResources().getColor(R.color.color_777));
                }
            }
        },800);
    }


    BroadcastReceiver myReciver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BROAD_STR.equals(intent.getAction())){
                // Null guard keeps a broadcast from failing if the view has not been bound.
                if (open!=null){
                    open.setText(R.string.open_btn_str);
                }
            }
        }
    };

    private void startLoupe(){
        startService(new Intent(this, FloatService.class));
        open.setText(R.string.close_btn_str);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.xuanfu_layout:
                // Without permission the user is sent to grant it; with permission only a toast
                // confirms it is already granted.
                if (!AccessibilityUtil.checkOverlaysPermission(LoupeScreenActivity.this)){
                    AccessibilityUtil.applyOverlays(LoupeScreenActivity.this);
                }else{
                    Toast.makeText(LoupeScreenActivity.this,R.string.have_xuanfu,Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.open:
                // Overlay permission is required first; when the service is running the same
                // button stops it, so the button toggles on FloatService.isStart.
                if (AccessibilityUtil.checkOverlaysPermission(LoupeScreenActivity.this)){
                    if(!FloatService.isStart){
                        mMediaProjectionManager = (MediaProjectionManager)getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                        // The user's answer comes back in onActivityResult under
                        // REQUEST_MEDIA_PROJECTION.
                        startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(),REQUEST_MEDIA_PROJECTION);
                    }else{
                        stopService(new Intent(this, FloatService.class));
                        open.setText(R.string.open_btn_str);
                    }
                }else{
                    Toast.makeText(this, R.string.xuanfu_jiepin, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ad_close:
                // Empties the ad container and hides the close icon, leaving the container itself
                // in the layout.
                ad_root.removeAllViews();
                ad_close.setVisibility(View.INVISIBLE);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MEDIA_PROJECTION){
            // A refused or cancelled consent starts nothing and leaves the label unchanged.
            if (resultCode==Activity.RESULT_OK){
                Intent intent=new Intent(this,FloatService.class);
                // The consent result code and Intent go to FloatService as the "code" and "data"
                // extras, so these keys must match what the service reads.
                intent.putExtra("code", resultCode);
                intent.putExtra("data", data);
                // From Android O a started service that must run in the background is launched
                // with startForegroundService, which obliges it to call startForeground soon
                // after.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
                open.setText(R.string.close_btn_str);
            }
        }
    }

    private void jumpHome(){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        unregisterReceiver(myReciver);
        if (dyInteractionAd!=null){
            dyInteractionAd.destroyAd();
        }

    }

}
