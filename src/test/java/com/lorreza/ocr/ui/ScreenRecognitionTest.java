/*
 * Tests screen recognition: LoupeScreenActivity asks for capture consent and starts FloatService,
 * whose floating bar in the WindowManager captures, goes home and closes. Windows are found
 * through Robolectric's WindowManager shadow, and the service's lifetime is driven by hand through
 * ServiceController from the intent the activity recorded. Capture state is shared through the
 * static GBData.reader and FloatService.isStart, so tests clear GBData.reader when done. One test
 * hands in a dynamic proxy as the media projection to count its stop calls; another checks the
 * refusal when overlays may not be drawn.
 */
package com.lorreza.ocr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.media.ImageReader;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.lorreza.ocr.R;
import com.lorreza.ocr.screenpick.FloatService;
import com.lorreza.ocr.screenpick.GBData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecognitionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Tools page item 3 opens the screen; its overlay row is filled 800 ms after it shows. */
    private LoupeScreenActivity openFromTools() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.loupe_grid);
        // A real item view built by the adapter is passed, so the click handler gets a non-null
        // view for position 3.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        Intent opened = shadowOf(main).getNextStartedActivity();
        LoupeScreenActivity activity = Robolectric.buildActivity(LoupeScreenActivity.class, opened).setup().get();
        // 800 ms of looper time runs the delayed fill of the overlay row before callers read it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        return activity;
    }

    /** The overlay window (added to the WindowManager) that holds the view with this id. */
    private View overlay(int id) {
        WindowManager manager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Goes through the views added to the window manager and returns the first root holding
        // the id; null once none holds it, which the close checks rely on.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void floatingBarRecognizesAndClosesAfterConsent() {
        ShadowSettings.setCanDrawOverlays(true);
        LoupeScreenActivity activity = openFromTools();
        assertEquals(activity.getString(R.string.open_str), text(activity, R.id.xuanfu_open));

        activity.findViewById(R.id.open).performClick();
        Intent consent = shadowOf(activity).getNextStartedActivity();
        // Answers the consent request the Open click started; the service start that follows
        // carries RESULT_OK as its code extra.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, new Intent());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FloatService.class.getName(), start.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, start.getIntExtra("code", 0));
        // create then startCommand with flags 0 and start id 1 runs onStartCommand once, as a real
        // start would.
        ServiceController<FloatService> service = Robolectric.buildService(FloatService.class, start).create().startCommand(0, 1);
        assertTrue(FloatService.isStart);
        assertEquals(activity.getString(R.string.close_btn_str), text(activity, R.id.open));
        View bar = overlay(R.id.btn_ocr);
        assertNotNull(bar);

        // Robolectric's consent carries no projection token, so no virtual display fills a reader;
        // with the reader setUpVirtualDisplay would make, no frame comes: the bar hides for the
        // capture, shows again and nothing opens.
        GBData.reader = ImageReader.newInstance(100, 100, PixelFormat.RGBA_8888, 1);
        bar.findViewById(R.id.btn_ocr).performClick();
        // Alpha 0 right after the click keeps the bar out of the capture; 100 ms later it is back
        // at 1 and no activity was started.
        assertEquals(0f, bar.getAlpha(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1f, bar.getAlpha(), 0f);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Cleared so the static reader does not carry into other tests.
        GBData.reader = null;

        bar.findViewById(R.id.btn_home).performClick();
        // The home button starts the screen from the service, so the intent sits in the
        // application's queue.
        assertEquals(LoupeScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Close first shows a confirm window; cancel removes only that window and keeps the bar.
        bar.findViewById(R.id.btn_close).performClick();
        overlay(R.id.save_btn).findViewById(R.id.cancel_btn).performClick();
        assertNull(overlay(R.id.save_btn));
        assertNotNull(overlay(R.id.btn_ocr));

        bar.findViewById(R.id.btn_close).performClick();
        overlay(R.id.save_btn).findViewById(R.id.save_btn).performClick();
        assertNull(overlay(R.id.save_btn));
        assertNull(overlay(R.id.btn_ocr));
        // Confirming removes both windows and the service stops itself; isStart turns false only
        // once destroy has run.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FloatService.isStart);
        assertEquals(activity.getString(R.string.open_btn_str), text(activity, R.id.open));
    }

    /**
     * A consent that carries a projection token: the capture display follows the screen's size,
     * a repeat start stops the earlier projection and the service is not restarted without one.
     */
    @Test
    public void captureDisplayIsReplacedAndTheProjectionStopped() {
        // As on a device, where the app's target SDK 29 needs no projection callback.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.<Long>emptySet(), Collections.singleton(269849258L)));
        try {
            final List<String> calls = new ArrayList<>();
            final Binder token = new Binder();
            // The proxy records every method name, returns the token for asBinder and false, 0 or
            // null for other return types.
            IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                    new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                        calls.add(method.getName());
                        Class<?> type = method.getReturnType();
                        return method.getName().equals("asBinder") ? token : type == boolean.class ? false : type == int.class ? 0 : null;
                    });
            // attachInterface makes queryLocalInterface on the token return the proxy, so
            // in-process code unwrapping the binder calls the proxy directly.
            token.attachInterface(projection, "android.media.projection.IMediaProjection");
            Bundle extras = new Bundle();
            extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);

            ShadowSettings.setCanDrawOverlays(true);
            LoupeScreenActivity activity = openFromTools();
            activity.findViewById(R.id.open).performClick();
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtras(extras));
            Intent start = shadowOf(app).getNextStartedService();
            ServiceController<FloatService> service = Robolectric.buildService(FloatService.class, start).create().startCommand(0, 1);
            DisplayManager displays = (DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE);
            // The default display plus the capture display the service made from the projection.
            assertEquals(2, displays.getDisplays().length);

            // The screen turns: the next touch on the bar makes a capture display of the new size.
            WindowManager manager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
            // Only the width grows, by 100 px; the touch-down on the move button is what builds a
            // new reader and display, and the count staying 2 shows the old display was released.
            shadowOf(manager.getDefaultDisplay()).setWidth(manager.getDefaultDisplay().getWidth() + 100);
            ImageReader first = GBData.reader;
            // downTime and eventTime 0, ACTION_DOWN at x 1, y 1, no meta state.
            overlay(R.id.btn_move).findViewById(R.id.btn_move).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            assertTrue(first != GBData.reader);
            assertEquals(2, displays.getDisplays().length);

            // START_NOT_STICKY tells the system not to recreate the service after it is killed;
            // this repeat start also stops the first projection once.
            assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(start, 0, 2));
            assertEquals(1, Collections.frequency(calls, "stop"));
            service.destroy();
            // destroy stops the current projection, bringing the stop calls to 2.
            assertEquals(2, Collections.frequency(calls, "stop"));
        } finally {
            // The overrides are process-wide, so they are cleared even when an assertion fails.
            Compatibility.clearOverrides();
            GBData.reader = null;
        }
    }

    @Test
    public void withoutOverlayPermissionOpenIsRefused() {
        ShadowSettings.setCanDrawOverlays(false);
        LoupeScreenActivity activity = openFromTools();
        // Without overlay permission the status row shows close_str.
        assertEquals(activity.getString(R.string.close_str), text(activity, R.id.xuanfu_open));

        activity.findViewById(R.id.open).performClick();
        assertEquals(activity.getString(R.string.xuanfu_jiepin), ShadowToast.getTextOfLatestToast());
        // Refused with only a toast: no consent request is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.xuanfu_layout).performClick();
        // Tapping the status row opens the system setting for overlay permission.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
