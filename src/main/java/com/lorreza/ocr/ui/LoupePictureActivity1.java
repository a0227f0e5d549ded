/*
 * Shows a still picture in a DrawView1 and lets the user set the view's RADIUS1 and factor with
 * two seek bars. The picture comes from a default drawable, a camera capture or a content picker.
 * onCreate must run initView, then initDrawView, then initSeekView, because the seek bars are
 * seeded from fields of the drawView that initDrawView creates. A camera shot is first written to
 * tempFile and read back in onActivityResult. A picked image is turned into a file path. In both
 * cases the decoded bitmap goes to drawView.setImgToCanvas.
 */
package com.lorreza.ocr.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreza.ocr.BaseActivity;
import com.lorreza.ocr.Myapp;
import com.lorreza.ocr.R;
import com.lorreza.ocr.util.PermissionUtil;
import com.lorreza.ocr.util.UiUtil;
import com.lorreza.ocr.util.UriPathConvert;
import com.lorreza.ocr.view.DrawView1;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 基础--放大镜取图
 *
 */
public class LoupePictureActivity1 extends BaseActivity implements View.OnClickListener, DrawView1.PicCallback{

    ImageView camera, gallery;
    SeekBar sizeSeekbar, rateSeekbar;
    RelativeLayout picture_layout;
    DrawView1 drawView;
    /**
     * Default picture decoded from resources. drawView gets a mutable ARGB_8888 copy, and this
     * instance is the one released in onDestroy.
     */
    Bitmap mBitmap;
    /**
     * Size given to DrawView1: the full screen width, and the screen height less 44 dp.
     */
    int picLayoutWidth, picLayoutHeight;
    TextView seek_zoom_size, seek_zoom_rate;
    /**
     * File the camera app was told to write to in startCapture; onActivityResult reads it for
     * PHOTO_REQUEST_TAKEPHOTO.
     */
    private File tempFile;
    /**
     * Pattern "0.0" shows the factor with one decimal place, so 1.5 is shown as "1.5" and 2 as
     * "2.0".
     */
    DecimalFormat format;
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the bitmap and lets drawView clear itself; drawView is null-checked in case it
        // was never built.
        UiUtil.clearBmp(mBitmap);
        if(drawView != null){
            drawView.clear();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_layout);
        format = new DecimalFormat("0.0");
        initView();
        initDrawView();
        // Must come after initDrawView, since it reads drawView.RADIUS1 and drawView.factor.
        initSeekView();
        setGuide();
    }

    private void initView(){
        ((TextView)findViewById(R.id.top_title)).setText(R.string.picture_loupe);
        picture_layout = (RelativeLayout)findViewById(R.id.picture_layout);
        camera = (ImageView)findViewById(R.id.camera);
        gallery = (ImageView)findViewById(R.id.gallery);
        camera.setOnClickListener(this);
        gallery.setOnClickListener(this);
        ImageView top_right_img = (ImageView)findViewById(R.id.top_right_img);
        top_right_img.setVisibility(View.VISIBLE);
        top_right_img.setImageResource(R.drawable.icon_camera);
        top_right_img.setOnClickListener(this);
        ImageView top_right_img1 = (ImageView)findViewById(R.id.top_right_img1);
        top_right_img1.setVisibility(View.VISIBLE);
        top_right_img1.setImageResource(R.drawable.icon_gallery);
        top_right_img1.setOnClickListener(this);
    }

    private void initDrawView(){
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pick_default);
        picLayoutWidth = Myapp.getmSWidth();
        // 44 dp is converted to pixels before it is taken off the screen height, so the space
        // reserved scales with screen density.
        picLayoutHeight = Myapp.getmSHeight() - UiUtil.dp2px(this, 44);
        if(UiUtil.isBitmapNotNull(mBitmap)){
            // copy(..., true) hands DrawView1 its own mutable bitmap and leaves mBitmap untouched.
            drawView = new DrawView1(this, this, picLayoutWidth, picLayoutHeight, mBitmap.copy(Bitmap.Config.ARGB_8888, true));
        }else{
            // If the resource fails to decode, the view is still built, with no picture.
            drawView = new DrawView1(this, this, picLayoutWidth, picLayoutHeight, null);
        }
        // Clears the layout first so drawView is its only child.
        picture_layout.removeAllViews();
        picture_layout.addView(drawView);
    }

    private void initSeekView(){
        sizeSeekbar = (SeekBar)findViewById(R.id.set_seekbar_size);
        // Progress is the radius in dp minus 40, the inverse of the listener's progress + 40. A 60
        // dp radius gives progress 20, and progress 0 means a 40 dp radius.
        sizeSeekbar.setProgress(UiUtil.px2dp(Myapp.mContext, drawView.RADIUS1) - 40);
        seek_zoom_size = (TextView)findViewById(R.id.seek_zoom_size);
        // The label shows the diameter in pixels (RADIUS1 * 2), not the dp value behind the
        // progress.
        seek_zoom_size.setText("" +drawView.RADIUS1*2);
        rateSeekbar = (SeekBar)findViewById(R.id.set_seekbar_rate);
        // Inverse of the listener's progress / 10 + 0.5. A factor of 1.5 gives progress 10, and
        // the int cast truncates, so 1.26 gives 7.
        rateSeekbar.setProgress((int)((drawView.factor-0.5)*10));
        seek_zoom_rate = (TextView)findViewById(R.id.seek_zoom_rate);
        seek_zoom_rate.setText(format.format(drawView.factor));
        sizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts back to pixels and invalidates so drawView redraws with the new radius
                // at once.
                drawView.RADIUS1 = UiUtil.dp2px(Myapp.mContext, progress + 40);
                seek_zoom_size.setText(""+drawView.RADIUS1*2);
                drawView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        rateSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step adds 0.1 to a base of 0.5, so progress 0 gives 0.5 and progress 15
                // gives 2.0.
                drawView.factor = progress * 1.0f/10 + 0.5f;
                seek_zoom_rate.setText(format.format(drawView.factor));
                drawView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * 显示操作引导
     * */
    private void setGuide(){
        final View guide_layout = findViewById(R.id.guide_layout);
        // The guide overlay shows until the first tap on it. The tap stores picture_guide_key =
        // true, so later launches skip it.
        boolean res = Myapp.mSettings.getBoolean("picture_guide_key", false);
        if(!res){
            guide_layout.setVisibility(View.VISIBLE);
            guide_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guide_layout.setVisibility(View.GONE);
                    // commit() writes the flag synchronously before the click handler returns.
                    Myapp.mSettings.edit().putBoolean("picture_guide_key", true).commit();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_right_img:
                // The camera icon only opens the camera after the permission check in
                // initPermission.
                initPermission();
                break;
            case R.id.top_right_img1:
                Intent intent = new Intent();
                // This local tempFile hides the field. Its FileProvider uri is only attached to
                // the GET_CONTENT request, and the chosen image comes back through data.getData().
                File tempFile = new File(getFilesDir(), "images/default.jpg");
                Uri uri = FileProvider.getUriForFile(this, "com.lorreza.ocr.fileprovider", tempFile);
                intent.setDataAndType(uri, "image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra("crop", true);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, PHOTO_SELECT_PIC);
                break;
        }
    }

    //    初始化相机权限
    private void initPermission(){
//        先判断有没有权限
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            // Below API 23 the camera permission is granted at install time, so capture starts
            // directly.
            startCapture();
        }else{
            // Only onHasPermission goes on to capture; both refusal callbacks end with a toast.
            PermissionUtil.checkPermission(this, Manifest.permission.CAMERA, new PermissionUtil.PermissionCheckCallBack(){
                @Override
                public void onHasPermission() {
                    Log.i("xcf", "-------onHasPermission-------");
                    startCapture();
                }
                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                    Log.i("xcf", "-------onUserHasAlreadyTurnedDown-------");
                    Toast.makeText(LoupePictureActivity1.this, "无权限，操作失败", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                    Log.i("xcf", "-------onUserHasAlreadyTurnedDownAndDontAsk-------");
                    Toast.makeText(LoupePictureActivity1.this, "无权限，操作失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Capture starts only for request code 0 with every permission granted; any other result
        // shows the failure toast.
        if (requestCode == 0 && UiUtil.hasAllPermissionsGranted(grantResults)) {
            startCapture();
        } else {
            Toast.makeText(this, R.string.create_camera_failed1, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request codes tell results apart in onActivityResult: 11 for a capture, 14 for a pick.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 11;// 拍照
    /**
     * 开始拍照
     * */
    public void startCapture(){
        boolean hasNougat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        if (!hasNougat) {// 设置系统相机拍照后的输出路径
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Pre-N captures go to a new timestamped file on external storage.
            tempFile = new File(getPhotoFilePath());
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(tempFile));
            startActivityForResult(intent,
                    PHOTO_REQUEST_TAKEPHOTO);
        }else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //按照指定的路径创建文件夹
            File dir=new File(getFilesDir(), "images");
            if(!dir.exists())
                dir.mkdirs();

            // On N and later every capture reuses images/default.jpg, overwriting the previous
            // shot.
            tempFile = new File(dir,"default.jpg");
            Uri tempUri = FileProvider.getUriForFile(this, "com.lorreza.ocr.fileprovider", tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,tempUri);
            // Lets the camera app write to, and read, the content Uri it was given.
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION| Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
        }
    }

    /**
     * 用当前时间给取得的图片命名
     * */
    private String getPhotoFilePath() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted 'IMG' is a literal, followed by date and time to the second, so two shots in
        // the same second get the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        String path = UiUtil.getSdPath(this) + "/ocr/camera/";
        File file=new File(path);
        if(!file.exists())
            file.mkdirs();
        StringBuffer sb = new StringBuffer(path);
        sb.append(dateFormat.format(date)).append(".jpg");
        return sb.toString();
    }

    private static final int PHOTO_SELECT_PIC = 14;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_TAKEPHOTO:
                    // tempFile is whatever startCapture last assigned; if it is null, nothing is
                    // decoded.
                    if(tempFile != null){
                        setImgToCanvas(tempFile.getAbsolutePath());
                    }
                    break;
                case PHOTO_SELECT_PIC:
                    if(data != null) {
                        Uri mUri = data.getData();
                        try {
                            // A conversion exception shows the failure toast; a null or empty path
                            // is skipped without any message.
                            String path = UriPathConvert.getPath(this, mUri);
                            if(!UiUtil.isStringNull(path)){
                                setImgToCanvas(path);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(this, R.string.get_pic_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    }

    private void setImgToCanvas(String path){
        // Decodes the file through UiUtil; only a non-null bitmap reaches drawView, otherwise the
        // user sees get_pic_failed.
        Bitmap tempBitmap = UiUtil.getBitmap(path);
        if(UiUtil.isBitmapNotNull(tempBitmap)){
            drawView.setImgToCanvas(tempBitmap);
        }else{
            Toast.makeText(this, R.string.get_pic_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void refreshView(int color) {

    }
}
