/*
 * Tests the live camera magnifier reached from tools-grid item 0 on MainActivity, against
 * Robolectric's camera with zoom enabled. openFromTools builds the screen from the intent the grid
 * started. When a preview view was added, it calls that view's surface callbacks by hand, since no
 * real surface is created. The tests cover a capture handed to OCRActivity, the zoom and
 * brightness bars and the torch, and the refused-permission path where no preview exists and
 * capture only shows a toast.
 */
package com.lorreza.ocr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorreza.ocr.R;
import com.lorreza.ocr.view.PreSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoupeRealTimeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** The device's back camera: zoomable to 30, shared by every open of camera 0. */
    private Camera.Parameters device;

    @Before
    public void zoomableCamera() {
        // Sets the parameters once and releases the camera, so the screen's own open of camera 0
        // starts at zoom 0 of 30 with the flash off. The test can then read the screen's later
        // changes through device.
        Camera camera = Camera.open(0);
        device = camera.getParameters();
        device.set("zoom-supported", "true");
        device.set("max-zoom", 30);
        device.setZoom(0);
        device.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(device);
        camera.release();
    }

    /** Tools page item 0 opens the magnifier; the system then creates the preview's surface. */
    private LoupeRealTimeActivity openFromTools() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.loupe_grid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        LoupeRealTimeActivity activity = Robolectric.buildActivity(LoupeRealTimeActivity.class, opened).setup().get();
        ViewGroup preview = (ViewGroup) activity.findViewById(R.id.preview_layout);
        // Without camera permission nothing is added to the preview layout, so there is no surface
        // to start.
        if (preview.getChildCount() > 0) {
            PreSurfaceView view = (PreSurfaceView) preview.getChildAt(0);
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                // Passes the view's own holder to each registered callback, as the system would on
                // surface creation.
                callback.surfaceCreated(view.getHolder());
            }
        }
        return activity;
    }

    @Test
    public void captureHandsTheSavedPictureToRecognition() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        LoupeRealTimeActivity activity = openFromTools();

        // The capture button.
        activity.findViewById(R.id.loupe_ka).performClick();

        Intent ocr = shadowOf(activity).getNextStartedActivity();
        assertEquals(OCRActivity.class.getName(), ocr.getComponent().getClassName());
        // The OCR screen receives type 1 and the path of a saved, non-empty picture.
        assertEquals(1, ocr.getIntExtra("type", 0));
        File picture = new File(ocr.getStringExtra("path"));
        assertTrue(picture.length() > 0);
    }

    @Test
    public void barsAndTorchDriveTheCameraAndWindow() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        LoupeRealTimeActivity activity = openFromTools();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.preview_layout)).getChildCount());
        // Window brightness starts at 0.20.
        assertEquals(0.20f, LoupeRealTimeActivity.getActivityBrightness(activity), 0.001f);

        SeekBar zoomBar = (SeekBar) activity.findViewById(R.id.set_seekbar_loupe);
        // Calls the listener directly as from the user, bypassing the bar's own range clamp.
        // Progress 500 gives zoom 15 of max 30, and the label shows the zoom.
        shadowOf(zoomBar).getOnSeekBarChangeListener().onProgressChanged(zoomBar, 500, true);
        assertEquals(15, device.getZoom());
        assertEquals("15", ((TextView) activity.findViewById(R.id.seek_zoom_loupe)).getText().toString());

        SeekBar lightBar = (SeekBar) activity.findViewById(R.id.set_seekbar_light);
        // Set through the bar, so the listener runs. Progress 70 gives window brightness 0.70 and
        // the label 70.
        lightBar.setProgress(70);
        assertEquals(0.70f, LoupeRealTimeActivity.getActivityBrightness(activity), 0.001f);
        assertEquals("70", ((TextView) activity.findViewById(R.id.seek_zoom_light)).getText().toString());

        ImageView torch = (ImageView) activity.findViewById(R.id.realtime_flashlight);
        // Each tap toggles the flash mode between torch and off and swaps the icon to match.
        torch.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, device.getFlashMode());
        assertEquals(R.drawable.flashlight_light, shadowOf(torch.getDrawable()).getCreatedFromResId());
        torch.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, device.getFlashMode());
        assertEquals(R.drawable.flashlight_dim, shadowOf(torch.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutCameraPermissionNoPreviewOpens() {
        LoupeRealTimeActivity activity = openFromTools();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        shadowOf(activity).getNextStartedActivity(); // the system's permission prompt

        // A refusal shows the camera-failed toast and leaves the preview layout empty.
        activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.create_camera_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.preview_layout)).getChildCount());

        // Capture without permission only toasts; no activity is started.
        activity.findViewById(R.id.loupe_ka).performClick();
        assertEquals(activity.getString(R.string.no_permission1), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
