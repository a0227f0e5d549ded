// Stand-in for the Baidu OCR camera screen (com.baidu.ocr.ui.camera.CameraActivity): shows the
// preview of android.hardware.Camera with a capture button, writes the photo as JPEG to the
// "outputFilePath" extra and returns RESULT_OK. Back (or a camera that cannot be used) returns
// RESULT_CANCELED. The "contentType" extra (general, bankCard, IDCardFront, IDCardBack) is only
// logged: this screen frames every kind of picture alike.
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends Activity implements SurfaceHolder.Callback {

    private static final String TAG = "CameraActivity";

    private Camera camera;
    private SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "contentType: " + getIntent().getStringExtra("contentType"));

        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        // Only a shutter button is offered; the SDK's own camera screen also has a crop step
        // before it returns the photo.
        final Button capture = new Button(this);
        capture.setText("拍照");
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera != null) {
                    capture.setEnabled(false);
                    camera.takePicture(null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera c) {
                            savePicture(data);
                        }
                    });
                }
            }
        });

        FrameLayout root = new FrameLayout(this);
        root.addView(preview);
        root.addView(capture, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "camera open failed", e);
        }
        if (camera == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (holder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "preview failed", e);
        }
    }

    private void savePicture(byte[] jpeg) {
        try (FileOutputStream out = new FileOutputStream(getIntent().getStringExtra("outputFilePath"))) {
            out.write(jpeg);
        } catch (IOException e) {
            Log.e(TAG, "saving the picture failed", e);
            finish();
            return;
        }
        setResult(RESULT_OK);
        finish();
    }
}
