/*
 * Robolectric tests of the card-scan flow that OCRManager.accessService starts. access builds a
 * request from key/value pairs, sends it from a bare host activity with a recording callback, and
 * returns the intent that was started. open builds that screen and hands its preview a surface.
 * frame reaches the Camera through private fields and feeds it one all-zero NV21 frame.
 * timeOutToManual lets the automatic screen fail into its error dialog and follows the upload
 * button to the manual screen, and capture takes and confirms a picture there. JUnit creates a new
 * instance for each test, so events and results start empty every time.
 */
package com.baidu.ai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.TextureView;

import com.baidu.ai.base.R;
import com.baidu.ai.base.activity.BaseActivity;
import com.baidu.ai.base.api.OCRManager;
import com.baidu.ai.base.api.ServiceCallBack;
import com.baidu.ai.base.camera.CameraProxy1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CardScanTest {
    /**
     * Only event names are kept, in arrival order, and the tests assert on them by position.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Each delivered map is kept, so results.size() shows whether a result arrived exactly once.
     */
    private final List<Map<String, String>> results = new ArrayList<>();
    private final ServiceCallBack callBack = new ServiceCallBack() {
        @Override
        public void onResult(Map<String, String> result, String log) {
            results.add(result);
        }

        @Override
        public void onEvent(String event, String msg) {
            events.add(event);
        }
    };
    private Activity host;

    @Before
    public void setUp() {
        // Granting the camera permission up front lets the screens open the camera without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Arguments alternate key then value; values may be String or Integer to compare both forms.
     * The method returns null when nothing was started.
     */
    private Intent access(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        OCRManager.getInstance().accessService(host, map, callBack);
        return shadowOf(host).getNextStartedActivity();
    }

    /** Opens the started screen and gives its preview a surface, as the window would. */
    private Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component, so any screen the manager starts can be
        // opened; setup runs it through create, start and resume.
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        ((TextureView) a.findViewById(R.id.preview_view)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
        return a;
    }

    /** The one reach into private state: reads (and sets, when value is given) a field. */
    private static Object field(Object owner, Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        // A null value means read only, so this helper cannot set a field to null.
        if (value != null) {
            f.set(owner, value);
        }
        return f.get(owner);
    }

    /** The camera answers the pending capture request with one NV21 frame. */
    private static void frame(Activity a) throws Exception {
        // Two reflective reads: the proxy from BaseActivity, then its Camera from CameraProxy1.
        Camera camera = (Camera) field(field(a, BaseActivity.class, "mCameraProxy", null),
                CameraProxy1.class, "mCamera", null);
        // Idling first runs pending main-thread work before the frame is delivered.
        shadowOf(Looper.getMainLooper()).idle();
        // 640*480*3/2 = 460800 bytes is one 640x480 NV21 frame: a 307200-byte Y plane plus 153600
        // bytes of interleaved chroma.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Automatic screen: the capture times out, the error dialog's upload opens the manual screen. */
    private Activity timeOutToManual(Intent auto) throws Exception {
        Activity scan = open(auto);
        field(scan, BaseActivity.class, "lastStartTime", 0L);
        Dialog error = null;
        // the auto-take timer asks for a frame every 500 ms of real time
        for (int i = 0; i < 100 && (error == null || !error.isShowing()); i++) {
            // The real sleep lets wall-clock time pass, because idleFor only advances the looper's
            // clock.
            Thread.sleep(100);
            frame(scan);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            error = ShadowDialog.getLatestDialog();
        }
        assertTrue(error.isShowing());
        error.findViewById(R.id.rim_id_detect_btn_upload).performClick();
        // Choosing upload finishes the automatic screen and starts the manual one with
        // take_picture_type 1 in its "extra" bundle.
        assertTrue(scan.isFinishing());
        Intent manual = shadowOf(scan).getNextStartedActivity();
        assertEquals(1, manual.getBundleExtra("extra").getInt("take_picture_type"));
        return open(manual);
    }

    private static void capture(Activity manual) throws Exception {
        manual.findViewById(R.id.take_picture_btn).performClick();
        frame(manual);
        manual.findViewById(R.id.confirm_btn).performClick();
        // Advancing 1500 ms lets the delayed work after confirm run so that the callback fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private static Bitmap jpeg(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // A JPEG starts with the FF D8 marker, so these checks show the Base64 text holds a JPEG
        // before it is decoded.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void bankCardScanEndsInManualCaptureWithBothImagesOnce() throws Exception {
        Intent auto = access("method", "reconginzeBankCard", "bankCardKey", "key");
        assertEquals("com.baidu.ai.bank.OCRBankCardActivity", auto.getComponent().getClassName());
        // Opening the automatic screen has sent exactly one event so far: the scan start.
        assertEquals(Collections.singletonList("event_common_scan_start"), events);

        Activity manual = timeOutToManual(auto);
        assertEquals("com.baidu.ai.bank.OCRBankCardTakePhotoActivity", manual.getClass().getName());
        capture(manual);
        // A second confirm after capture; the single result below shows that a repeated confirm
        // does not deliver again.
        manual.findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        Bitmap small = jpeg(results.get(0).get("smallImage"));
        Bitmap origin = jpeg(results.get(0).get("originImage"));
        // The 640x480 frame comes back 480 wide and 640 high, so the original image is turned a
        // quarter turn.
        assertEquals(480, origin.getWidth());
        assertEquals(640, origin.getHeight());
        assertTrue(small.getWidth() < origin.getWidth() && small.getHeight() < origin.getHeight());
        assertTrue(manual.isFinishing());
    }

    @Test
    public void idCardFrontOnlyThenBothSides() throws Exception {
        // Side given as text "1": one capture yields a result with retCode "0", front images and
        // no back image.
        Activity manual = timeOutToManual(access("method", "reconginzeIDCard", "side", "1"));
        assertEquals("com.baidu.ai.idcard.OCRIDCardTakePhotoUIActivity", manual.getClass().getName());
        capture(manual);
        assertEquals(1, results.size());
        assertEquals("0", results.get(0).get("retCode"));
        jpeg(results.get(0).get("frontImage"));
        jpeg(results.get(0).get("frontOrigin"));
        assertNull(results.get(0).get("backImage"));

        results.clear();
        // Side given as the integer 0: the first capture yields nothing and the second delivers
        // all four images.
        manual = timeOutToManual(access("method", "reconginzeIDCard", "side", 0));
        capture(manual);
        assertTrue(results.isEmpty());
        capture(manual);
        assertEquals(1, results.size());
        for (String key : new String[]{"frontImage", "frontOrigin", "backImage", "backOrigin"}) {
            jpeg(results.get(0).get(key));
        }
        assertTrue(manual.isFinishing());
    }

    @Test
    public void backAndTitleBackCancelAndNothingFollows() throws Exception {
        Activity scan = open(access("method", "reconginzeBankCard"));
        // Back press sends the cancel event after the start event; later onResult and onEvent
        // calls on the manager then reach the callback no more.
        scan.onBackPressed();
        assertEquals(2, events.size());
        assertEquals("event_common_scan_cancel", events.get(1));
        OCRManager.getInstance().onResult(new HashMap<String, String>(), null);
        OCRManager.getInstance().onEvent("event_bank_card_scan_retry", "");
        assertEquals(2, events.size());
        assertTrue(results.isEmpty());

        scan = open(access("method", "reconginzeIDCard", "side", 2));
        // The title bar's back button also cancels and finishes the screen.
        scan.findViewById(R.id.tv_title_back).performClick();
        assertEquals("event_common_scan_cancel", events.get(events.size() - 1));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void badRequestsOpenNothingAndNumbersReadAlike() {
        // An unknown method, a missing method or a null callback starts no screen and sends no
        // event.
        assertNull(access("method", "reconginzeCard"));
        assertNull(access("bankCardKey", "key"));
        OCRManager.getInstance().accessService(host, new HashMap<String, Object>(
                Collections.singletonMap("method", "reconginzeBankCard")), null);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(events.isEmpty());

        // The same flags given as text or as integers must read back as the same int 1; side 1
        // gives mask_type 1.
        String[] keys = {"mask_type", "noEdit", "noPhoto", "needComplete"};
        Bundle asText = access("method", "reconginzeIDCard", "side", "1", "noEdit", "1",
                "noPhoto", "1", "needComplete", "1").getBundleExtra("extra");
        Bundle asInt = access("method", "reconginzeIDCard", "side", 1, "noEdit", 1,
                "noPhoto", 1, "needComplete", 1).getBundleExtra("extra");
        for (String key : keys) {
            assertEquals(key, 1, asText.getInt(key));
            assertEquals(key, 1, asInt.getInt(key));
        }
        // A bank-card request has mask_type 3, and its flags are likewise read from text or
        // integers.
        Bundle bank = access("method", "reconginzeBankCard", "noInput", "1", "noPhoto", 1).getBundleExtra("extra");
        assertArrayEquals(new int[]{1, 1, 3}, new int[]{bank.getInt("noInput"), bank.getInt("noPhoto"),
                bank.getInt("mask_type")});
        // An unrecognised side such as "7" leaves mask_type at 0.
        assertEquals(0, access("method", "reconginzeIDCard", "side", "7").getBundleExtra("extra").getInt("mask_type"));
    }
}
