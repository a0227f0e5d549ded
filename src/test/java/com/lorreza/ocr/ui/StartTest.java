/*
 * Drives the app's launch flow under Robolectric. launch resolves the manifest's launcher intent
 * to StartActivity, the consent dialog is then agreed to or declined, and the paused main looper's
 * clock is advanced to see when StartActivity hands over to MainActivity. The tests share static
 * state through Myapp.currVersion and Myapp.mSettings, which they set or read directly. The last
 * test starts MainActivity alone, times its copy of the share image and waits out its failing
 * config downloads.
 */
package com.lorreza.ocr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorreza.ocr.Myapp;
import com.lorreza.ocr.R;
import com.lorreza.ocr.ad.AdChangeFileUtil;
import com.lorreza.ocr.util.DownloadUtil;
import com.lorreza.ocr.util.FileUtil;
import com.lorreza.ocr.util.UiUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the activity the manifest's launcher intent names, as the home screen does. */
    private StartActivity launch() {
        // Resolving first makes the test fail if the launcher entry stops naming StartActivity,
        // rather than building the class directly.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        assertEquals(StartActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(StartActivity.class, main.setClassName(app, info.activityInfo.name)).setup().get();
    }

    private static String title(ViewGroup item) {
        return ((TextView) item.findViewById(R.id.loupe_item_title)).getText().toString();
    }

    /**
     * True while any live thread has a frame in DownloadUtil or in one of its nested or anonymous
     * classes, whose names begin with the same prefix and so also match startsWith.
     */
    private static boolean downloading() {
        for (StackTraceElement[] trace : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : trace) {
                if (e.getClassName().startsWith(DownloadUtil.class.getName())) return true;
            }
        }
        return false;
    }

    @Test
    public void agreeingOpensHomeWithItsThreePagesAfterTheCountdown() {
        // Cleared so that agreeing is seen to set it to 1.7.
        Myapp.currVersion = "";
        StartActivity start = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm_button).performClick();
        assertEquals("1.7", Myapp.currVersion);
        assertTrue(Myapp.mSettings.getBoolean(Myapp.AGREE_PROTOCO_KEY, false));
        assertFalse(dialog.isShowing());
        // Five seconds after agreeing nothing has started yet, and one more second starts
        // MainActivity, so the handover falls between 5 and 6 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(start).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs whatever the home screen posted during setup, so its pages are built before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup grid = (ViewGroup) home.findViewById(R.id.loupe_grid);
        assertEquals(6, grid.getChildCount());
        int[] tools = {R.string.ocr1, R.string.ocr2, R.string.ocr3, R.string.ocr4, R.string.ocr5, R.string.ocr6};
        for (int i = 0; i < tools.length; i++) {
            assertEquals(home.getString(tools[i]), title((ViewGroup) grid.getChildAt(i)));
        }
        assertEquals(home.getString(R.string.ocr5), title((ViewGroup) home.findViewById(R.id.ocr_card)));
        assertNotNull(home.findViewById(R.id.record_list));
        assertEquals("V1.7", ((TextView) home.findViewById(R.id.my_version)).getText().toString());

        BottomNavigationView bar = (BottomNavigationView) home.findViewById(R.id.bottom_navigation);
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        int[] items = {R.id.item_my, R.id.item_market, R.id.item_loupe};
        for (int i = 0; i < items.length; i++) {
            bar.findViewById(items[i]).performClick();
            // Clicking my, market and loupe in turn must show pages 2, 1 and 0, which is 2 - i for
            // i = 0, 1, 2.
            assertEquals(2 - i, pager.getCurrentItem());
            assertTrue(bar.getMenu().findItem(items[i]).isChecked());
        }
    }

    @Test
    public void decliningClosesTheScreenAndTheNextLaunchAsksAgain() {
        StartActivity start = launch();
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.cancel_button).performClick();
        assertTrue(start.isFinishing());
        assertFalse(Myapp.mSettings.getBoolean(Myapp.AGREE_PROTOCO_KEY, false));
        // Ten seconds, longer than the countdown, pass without any start, so declining also stops
        // the handover.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(start).getNextStartedActivity());

        launch();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
    }

    @Test
    public void afterAgreeingNoDialogAndATapOnTheLabelSkipsTheCountdown() {
        // commit writes at once, so StartActivity sees the agreement when it is created and shows
        // no dialog.
        Myapp.mSettings.edit().putBoolean(Myapp.AGREE_PROTOCO_KEY, true).commit();
        StartActivity start = launch();
        assertNull(ShadowDialog.getLatestDialog());
        TextView label = (TextView) start.findViewById(R.id.symmetry_count);
        assertTrue(label.isShown());
        assertNull(shadowOf(start).getNextStartedActivity());
        // Until the click nothing was started; the click starts MainActivity without waiting for
        // the countdown.
        label.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void homeCopiesTheShareImageAndKeepsTheCachedConfigOffline() throws Exception {
        File folder = app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS);
        // A cached config written before MainActivity starts; getADChange(0) is later expected to
        // return its first field, 7.
        FileWriter cached = new FileWriter(FileUtil.createFile(folder.getPath(), AdChangeFileUtil.DISMISS_FILE));
        cached.write("7|0|0|1|0");
        cached.close();
        File share = new File(UiUtil.getSdPath(app) + "/ocr/share/shareimg.jpg");
        // Deleted so that the copy made by the home screen can be observed.
        share.delete();

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The image is still absent at 1.9 seconds and present at 2.1 seconds, so the copy runs
        // about two seconds after setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(share.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(share.length() > 0);

        // The config downloads fail (no network, unknown hosts) and answer on the main thread.
        for (int i = 0; i < 300 && downloading(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After the downloads fail, the value from the cached file still stands and the screen
        // stays open.
        assertEquals(7, AdChangeFileUtil.getADChange(0));
        assertFalse(home.isFinishing());
    }
}
