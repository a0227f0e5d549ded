/*
 * Exercises the two picture-magnifier screens with one shared sequence, plus the colour-picking
 * plugin. drive opens a screen and reads the magnifier's private fields by reflection. It checks
 * the default picture, the guide overlay, the size and rate bars, one-finger drags and two-finger
 * zoom. It then replaces the picture from the gallery, and from the camera after a refused and
 * then granted permission. Pictures come from TestPictures, whose heights identify them: 160 for
 * one line, 230 for two. The touch helper builds multi-pointer MotionEvents so gestures reach the
 * view as they would from a screen.
 */
package com.lorreza.ocr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorreza.ocr.R;
import com.lorreza.ocr.TestPictures;
import com.lorreza.ocr.plugin.PickColorPlugin;
import com.lorreza.ocr.view.DrawView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LoupePictureTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetFileProviderRoots() throws Exception {
        RecognitionTest.newProcess();
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class. A field declared in a
        // superclass is not found and NoSuchFieldException is thrown.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static Bitmap picture(View view) throws Exception {
        return (Bitmap) field(view, "mDrawBitmap");
    }

    private static float num(View view, String name) throws Exception {
        // Any numeric field is read as float, so int and float fields compare alike.
        return ((Number) field(view, name)).floatValue();
    }

    private static MotionEvent touch(int action, float... xy) {
        // Values come in x,y pairs, one pair per pointer, with pointer ids 0, 1 and so on; an odd
        // trailing value is ignored. Four values make a two-pointer event.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are 0, meta and button state 0, and precision 1 on both axes.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private String label(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The same user steps on each magnifier: default picture, bars, gallery, camera, touches. */
    private void drive(Class<? extends Activity> screen) throws Exception {
        Activity a = Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
        View loupe = (View) field(a, "drawView");
        // The magnifier view sits directly inside picture_layout.
        assertSame(a.findViewById(R.id.picture_layout), loupe.getParent());
        Bitmap def = BitmapFactory.decodeResource(app.getResources(), R.drawable.pick_default);
        // Until replaced, the shown bitmap has the default drawable's size.
        assertEquals(def.getWidth(), picture(loupe).getWidth());
        assertEquals(def.getHeight(), picture(loupe).getHeight());
        View guide = a.findViewById(R.id.guide_layout);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());

        // size and rate bars
        float density = app.getResources().getDisplayMetrics().density;
        // The size label shows a diameter in pixels: 80 dp rounded to pixels, then doubled, which
        // is 160 at density 1.
        assertEquals(String.valueOf((int) (80 * density + 0.5f) * 2), label(a, R.id.seek_zoom_size));
        assertEquals("2.5", label(a, R.id.seek_zoom_rate));
        ((SeekBar) a.findViewById(R.id.set_seekbar_size)).setProgress(20);
        ((SeekBar) a.findViewById(R.id.set_seekbar_rate)).setProgress(10);
        // Size progress 20 gives a 60 dp radius (label 120 at density 1), and rate progress 10
        // gives factor 1.5.
        assertEquals((int) (60 * density + 0.5f), (int) num(loupe, "RADIUS1"));
        assertEquals(String.valueOf((int) (60 * density + 0.5f) * 2), label(a, R.id.seek_zoom_size));
        assertEquals(1.5f, num(loupe, "factor"), 0.001f);
        assertEquals("1.5", label(a, R.id.seek_zoom_rate));

        // one finger drags the loupe by the finger's move
        Matrix matrix = (Matrix) field(loupe, "matrix");
        // rate is the picture matrix's scale, read by mapping a length of 1.
        float x = num(loupe, "tempx"), y = num(loupe, "tempy"), rate = matrix.mapRadius(1);
        loupe.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        loupe.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 140));
        // A finger move of (30, 40) pixels shifts the stored position by the move divided by the
        // scale. At scale 2 that is 15 and 20.
        assertEquals(x + 30 / rate, num(loupe, "tempx"), 0.01f);
        assertEquals(y + 40 / rate, num(loupe, "tempy"), 0.01f);

        // two fingers (ScalePlugin) zoom the picture; one-finger moves wait for the next down
        loupe.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 130, 140, 150, 140));
        loupe.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 140, 170, 140));
        // The fingers spread from 20 to 60 pixels apart, so the scale grows threefold.
        assertEquals(rate * 3, matrix.mapRadius(1), 0.01f);
        x = num(loupe, "tempx");
        // A single-pointer move straight after the pinch leaves the position unchanged.
        loupe.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 160, 140));
        assertEquals(x, num(loupe, "tempx"), 0.01f);
        loupe.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160, 140));
        loupe.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 190, 140));
        // After a fresh down, drags resume, now divided by the new scale.
        assertEquals(x + 30 / matrix.mapRadius(1), num(loupe, "tempx"), 0.01f);

        // a gallery picture replaces the default one
        a.findViewById(R.id.top_right_img1).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File chosen = TestPictures.write(new File(app.getFilesDir(), "chosen.png"), "GALLERY");
        // Delivers the file Uri as the picked content.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        // 900 by 160 is a one-line TestPictures image, proving the picked file was loaded.
        assertEquals(900, picture(loupe).getWidth());
        assertEquals(160, picture(loupe).getHeight());

        // the camera: permission prompt, then the photo written where the app asked
        a.findViewById(R.id.top_right_img).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // A refusal must show the camera-failed toast; the grant that follows must then start the
        // capture.
        a.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.create_camera_failed1), ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertTrue(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().endsWith("images/default.jpg"));
        // Written before the result arrives. The result data is null, so the screen must read the
        // file it named as output; height 230 marks this two-line picture.
        TestPictures.write(new File(app.getFilesDir(), "images/default.jpg"), "CAMERA", "PHOTO");
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(230, picture(loupe).getHeight());
    }

    @Test
    public void pictureMagnifierShowsMovesAndReplacesThePicture() throws Exception {
        drive(LoupePictureActivity.class);
    }

    @Test
    public void rectangleMagnifierShowsMovesAndReplacesThePicture() throws Exception {
        drive(LoupePictureActivity1.class);
    }

    @Test
    public void pickColorShowsTheSwatchAndReportsTheClampedPixel() {
        // Host activity whose drawView is handed to the plugin.
        LoupePictureActivity a = Robolectric.buildActivity(LoupePictureActivity.class).setup().get();
        final int[] picked = {0};
        PickColorPlugin plugin = new PickColorPlugin(a, new PickColorPlugin.PickColorCallback() {
            @Override
            public void pickColor(int color) {
                picked[0] = color;
            }
        }, a.drawView, 320, 470);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Only two pixels are set in the 4 by 4 bitmap: red at (1,1) and blue at (3,3).
        bitmap.setPixel(1, 1, Color.RED);
        bitmap.setPixel(3, 3, Color.BLUE);

        plugin.startPickColor();
        PopupWindow swatch = shadowOf(app).getLatestPopupWindow();
        assertTrue(swatch.isShowing());
        // Pixel coordinates (-5, 0) lie outside the bitmap yet report red from (1,1), and (100,
        // 100) below report blue from (3,3). The first two arguments become the plugin's position:
        // getX gives 50 here and getY gives 80 after the move.
        plugin.getColorMode(bitmap, 50, 60, -5, 0, MotionEvent.ACTION_DOWN);
        assertEquals(Color.RED, picked[0]);
        assertEquals(50, plugin.getX());
        plugin.getColorMode(bitmap, 70, 80, 100, 100, MotionEvent.ACTION_MOVE);
        assertEquals(Color.BLUE, picked[0]);
        assertEquals(80, plugin.getY());
        // ACTION_UP closes the swatch popup.
        plugin.getColorMode(bitmap, 70, 80, 2, 2, MotionEvent.ACTION_UP);
        assertFalse(swatch.isShowing());
    }
}
