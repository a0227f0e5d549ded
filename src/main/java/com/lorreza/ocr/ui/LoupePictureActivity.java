/*
 * Hosts a DrawView magnifier over a picture that starts as a bundled default image and can be
 * replaced by a camera photo or a gallery pick. Two seek bars map their progress onto the
 * DrawView's public RADIUS1 and factor fields, then invalidate the view so the change is redrawn.
 * Camera and gallery results both end in setImgToCanvas, which decodes the file and hands the
 * bitmap to the DrawView. A one-time guide overlay stays visible until it is tapped, and that tap
 * is remembered in Myapp.mSettings. onDestroy passes the default bitmap to UiUtil.clearBmp and
 * clears the DrawView.
 */
package com.lorreza.ocr.ui;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.lorreza.ocr.view.DrawView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoupePictureActivity extends BaseActivity implements View.OnClickListener, DrawView.PicCallback {

    /**
     * Request codes: the camera result is read from tempFile and the gallery result from the
     * returned Uri.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 11;// 拍照
    private static final int PHOTO_SELECT_PIC = 14; //用于获取图库

    DrawView drawView;
    /**
     * Default bitmap decoded from resources; the DrawView gets a copy, and this instance is kept
     * to be handed to UiUtil.clearBmp on destroy.
     */
    Bitmap mBitmap;
    /**
     * Where the camera writes its photo; set just before the capture intent starts and read when
     * it returns.
     */
    private File tempFile;

    ImageView camera, gallery;
    RelativeLayout picture_layout;

    //bottom
    SeekBar sizeSeekbar;
    SeekBar rateSeekbar;
    TextView seek_zoom_size;
    TextView seek_zoom_rate;
    DecimalFormat format;

    /**
     * Size given to the DrawView: the full screen width, and the screen height less 44dp.
     */
    int picLayoutWidth;
    int picLayoutHeight;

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
        UiUtil.clearBmp(mBitmap);
        if (drawView != null)
            drawView.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_layout);
        format = new DecimalFormat("0.0");
        initView();
        initDrawView();
        initSeekView();
        setGuide();
    }

    private void initView() {
        TextView top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText(R.string.picture_loupe);

        picture_layout = (RelativeLayout) findViewById(R.id.picture_layout);
        camera = (ImageView) findViewById(R.id.camera);
        gallery = (ImageView) findViewById(R.id.gallery);
        camera.setOnClickListener(this);
        gallery.setOnClickListener(this);

        ImageView top_right_img = (ImageView) findViewById(R.id.top_right_img);
        top_right_img.setVisibility(View.VISIBLE);
        top_right_img.setImageResource(R.drawable.icon_camera);
        top_right_img.setOnClickListener(this);

        ImageView top_right_img1 = (ImageView) findViewById(R.id.top_right_img1);
        top_right_img1.setVisibility(View.VISIBLE);
        top_right_img1.setImageResource(R.drawable.icon_gallery);
        top_right_img1.setOnClickListener(this);
    }

    private void initDrawView() {
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pick_default);
        picLayoutWidth = Myapp.getmSWidth();
        picLayoutHeight = Myapp.getmSHeight() - UiUtil.dp2px(this, 44);
        if (UiUtil.isBitmapNotNull(mBitmap)) {
            // A mutable ARGB_8888 copy is passed because bitmaps from decodeResource are normally
            // immutable; if decoding fails the view gets null.
            drawView = new DrawView(this, this, picLayoutWidth, picLayoutHeight, mBitmap.copy(Bitmap.Config.ARGB_8888, true));
        } else
            drawView = new DrawView(this, this, picLayoutWidth, picLayoutHeight, null);
        // Cleared first so the DrawView is the only child of the container.
        picture_layout.removeAllViews();
        picture_layout.addView(drawView);
    }

    private void initSeekView() {
        sizeSeekbar = (SeekBar) findViewById(R.id.set_seekbar_size);
        // Inverse of the listener's mapping below, where progress is the radius in dp minus 40, so
        // a 60dp radius starts the bar at 20.
        sizeSeekbar.setProgress(UiUtil.px2dp(Myapp.mContext, drawView.RADIUS1) - 40);
        seek_zoom_size = (TextView) findViewById(R.id.seek_zoom_size);
        // The label shows the diameter in pixels, twice RADIUS1.
        seek_zoom_size.setText((drawView.RADIUS1) * 2 + "");

        rateSeekbar = (SeekBar) findViewById(R.id.set_seekbar_rate);
        // Inverse of factor = progress / 10 + 0.5, so a factor of 2.0 gives progress 15; the int
        // cast drops any fraction.
        rateSeekbar.setProgress((int) ((drawView.factor - 0.5) * 10));
        seek_zoom_rate = (TextView) findViewById(R.id.seek_zoom_rate);
        seek_zoom_rate.setText(format.format(drawView.factor));

        sizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress p becomes a radius of p + 40 dp converted to pixels, so the radius
                // never falls below 40dp; at progress 20 on a 2x density screen that is 120px, and
                // the label reads 240.
                drawView.RADIUS1 = UiUtil.dp2px(Myapp.mContext, progress + 40);
                seek_zoom_size.setText(drawView.RADIUS1 * 2 + "");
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
                // Progress p gives a factor of p / 10 + 0.5, so 0 gives 0.5 and 15 gives 2.0; the
                // label shows one decimal place through format.
                drawView.factor = progress * 1.0f / 10 + 0.5f;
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

    private void setGuide() {
        final View guide_layout = findViewById(R.id.guide_layout);
        // The flag defaults to false, so the overlay appears on every launch until it has been
        // tapped once.
        boolean isGuide = Myapp.mSettings.getBoolean("picture_guide_key", false);
        if (!isGuide) {
            guide_layout.setVisibility(View.VISIBLE);
            guide_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guide_layout.setVisibility(View.GONE);
                    // commit writes synchronously, so the flag is stored before the handler
                    // returns.
                    Myapp.mSettings.edit().putBoolean("picture_guide_key", true).commit();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Top-bar camera icon; capture starts only after the permission check.
            case R.id.top_right_img:
                initPermission();
                break;
            case R.id.top_right_img1:
                Intent i = new Intent();

                File file = new File(LoupePictureActivity.this.getFilesDir(), "images/default.jpg");
                Uri imageUri = FileProvider.getUriForFile(LoupePictureActivity.this, "com.lorreza.ocr.fileprovider", file);
                i.setDataAndType(imageUri, "image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                i.putExtra("crop", true);
                i.putExtra("return-data", true);
                startActivityForResult(i, PHOTO_SELECT_PIC);
                break;
            default:
                break;
        }
    }

    private void initPermission() {
        // Below Android 6.0 permissions are granted at install, so capture starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtil.checkPermission(this, Manifest.permission.CAMERA, new PermissionUtil.PermissionCheckCallBack() {
                @Override
                public void onHasPermission() {
                    Log.i("xcf", "-------onHasPermission-------");
                    startCapture();
                }

                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                    Log.i("xcf", "-------onUserHasAlreadyTurnedDown-------");
                    Toast.makeText(LoupePictureActivity.this, "无权限，操作失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                    Log.i("xcf", "-------onUserHasAlreadyTurnedDownAndDontAsk-------");
                    Toast.makeText(LoupePictureActivity.this, "无权限，操作失败", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            startCapture();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 with every permission granted starts the capture; any other result
        // shows the failure toast.
        if (requestCode == 0 && UiUtil.hasAllPermissionsGranted(grantResults)) {
            startCapture();
        } else {
            Toast.makeText(LoupePictureActivity.this, R.string.create_camera_failed1, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 拍照获取相片
     */
    public void startCapture() {
        boolean isNougat = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isNougat = true;
        }
        Intent intent = null;
        if (!isNougat) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            tempFile = new File(getPhotoFilePath());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
        } else {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File pathf = new File(this.getFilesDir(), "images");
            pathf.mkdirs();
            // On Android 7.0 and later every capture reuses files/images/default.jpg, overwriting
            // the previous photo.
            tempFile = new File(pathf, "default.jpg");
            Uri param_uri = FileProvider.getUriForFile(this, "com.lorreza.ocr.fileprovider", tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, param_uri);
            // The grant flags let the camera app write to, and read from, the content Uri.
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String getPhotoFilePath() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted IMG is literal, so names are IMG_ followed by the date and the time to the
        // second; two photos taken in the same second get the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        String folderPath = UiUtil.getSdPath(this) + "/ocr/camera/";
        File folderFile = new File(folderPath);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }
        StringBuffer photoFilePath = new StringBuffer(folderPath);
        photoFilePath.append(dateFormat.format(date));
        photoFilePath.append(".jpg");
        return photoFilePath.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_TAKEPHOTO:
                    // The photo is read from tempFile because the result Intent may carry no image
                    // when EXTRA_OUTPUT is set; a null tempFile is skipped.
                    if (tempFile != null)
                        setImgToCanvas(tempFile.getAbsolutePath());
                    break;
                case PHOTO_SELECT_PIC: //选择图库成功
                    if (data != null) {
                        //获取选中图片的路径
                        Uri mUri = data.getData();
                        try {
                            // The Uri is turned into a file path; a null or empty path is skipped
                            // silently, and an exception shows a toast.
                            String realPathFromURI = UriPathConvert.getPath(LoupePictureActivity.this, mUri);
                            if (!UiUtil.isStringNull(realPathFromURI))
                                setImgToCanvas(realPathFromURI);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(LoupePictureActivity.this, R.string.get_pic_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void setImgToCanvas(String path) {
        // A failed decode leaves the current picture in place and shows a toast.
        Bitmap tempBitmap = UiUtil.getBitmap(path);
        if (UiUtil.isBitmapNotNull(tempBitmap)) {
            drawView.setImgToCanvas(tempBitmap);
        } else
            Toast.makeText(this, R.string.get_pic_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void refreshView(int color) {
    }

}
