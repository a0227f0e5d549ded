/*
 * Exercises OCRActivity's recognition flows under Robolectric: picking and cropping a picture,
 * taking a photo, bank-card capture, the per-day run limit, the video-ad gate and the editor's
 * buttons. setUp gives each test an empty record table and an empty FileProvider root cache, and
 * the static helpers answer the activity's result requests with pictures written by TestPictures.
 * Recognition finishes on another thread, so waitFor alternates advancing the main looper and
 * sleeping until a condition on the shown text holds. The run count and its day live in shared
 * settings under Myapp's keys, and several tests seed them before opening the screen.
 */
package com.lorreza.ocr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lorreza.ocr.Myapp;
import com.lorreza.ocr.R;
import com.lorreza.ocr.TestPictures;
import com.lorreza.ocr.db.DatabaseFactory;
import com.lorreza.ocr.db.Ocrinfo;
import com.lorreza.ocr.db.OcrinfoDao;
import com.lorreza.ocr.util.UiUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/** Picture, photo and bank-card recognition from the tools page, and OCRActivity's rules. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {

    private Application app;
    private OcrinfoDao dao;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cleared before anything touches FileProvider, so file URIs built in this test resolve
        // against this test's folders.
        newProcess();
        dao = DatabaseFactory.get(app).getOcrinfoDao();
        // Starting from an empty table makes row counts and findAll().get(0) refer only to what
        // this test stored.
        dao.deleteAll();
    }

    /**
     * Each test is a new app process with its own folders, but the JVM keeps FileProvider's roots
     * from the last one: forget them, as a new process would.
     */
    static void newProcess() throws Exception {
        // Reaches FileProvider's private static cache by reflection; if the field name does not
        // match the library in use, getDeclaredField throws NoSuchFieldException and every test
        // fails in setUp.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Waits (up to 30 s) for recognition on the worker thread, running the main looper. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // Each round advances the main looper's clock by 100 ms, running due callbacks, then
        // sleeps 50 ms of real time for the worker; 600 rounds give 60 s of looper time and about
        // 30 s of real sleeping.
        for (int i = 0; i < 600 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The condition is checked once more after the loop, so a result that lands in the last
        // round still passes.
        assertTrue("timed out", done.call());
    }

    /** Opens the home screen and taps the tools grid item; returns the screen it started. */
    static Activity fromToolsGrid(int item) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.loupe_grid);
        // Passes no view, only the index as both position and id, so the grid's item handler sees
        // a null view.
        grid.performItemClick(null, item, item);
        // Runs whatever the click posted, such as the permission request or the start of
        // OCRActivity, before callers read the recorded results.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static Activity open(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The camera screen stand-in's part: writes the picture where the app asked and says OK. */
    static IntentForResult takePhoto(Activity activity, String... lines) throws Exception {
        // Takes the most recent startActivityForResult request; the path the activity wants the
        // picture at is read from its outputFilePath extra.
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        TestPictures.write(new File(camera.intent.getStringExtra("outputFilePath")), lines);
        // The result carries no data intent, so only the file at the requested path holds the
        // picture.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return camera;
    }

    /** The gallery and the crop screen's part: picks a picture, then writes the crop's output. */
    static File pickAndCrop(Activity activity, String... lines) throws Exception {
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        File picked = TestPictures.write(new File(activity.getCacheDir(), "picked.jpg"), lines);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop request is recorded only once the picker's result has been handled, which is
        // why it is read after receiveResult.
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Rebuilds the crop's output file under getSdPath plus /ocr/pic/ from the last segment of
        // the URI the activity chose, so a URI ending in abc.jpg is written as
        // <sd>/ocr/pic/abc.jpg, where the activity reads it.
        File cropped = new File(UiUtil.getSdPath(activity) + "/ocr/pic/", out.getLastPathSegment());
        TestPictures.write(cropped, lines);
        // An empty data intent: the crop result says only that it succeeded.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        return cropped;
    }

    static String text(Activity activity) {
        return ((EditText) activity.findViewById(R.id.ocr_get_text)).getText().toString();
    }

    private int count() {
        // Runs counted for the stored day, 0 when the key was never written.
        return Myapp.mSettings.getInt(Myapp.OCR_BASE_COUNT, 0);
    }

    private static String day(long time) {
        // Day form yyyyMMdd in the default locale; the tests store it under OCR_BASE_TIME so a
        // seeded day compares with today.
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(time));
    }

    private OCRActivity openWithPath(String extraText) throws Exception {
        // Always the same file name, so each call overwrites the previous call's picture.
        File file = TestPictures.write(new File(app.getFilesDir(), "old.jpg"), "HELLO WORLD");
        // With ocrstring null the screen recognizes the file; with a text it shows that text,
        // which the stored-text test checks by the count staying 0.
        Intent intent = new Intent(app, OCRActivity.class).putExtra("path", file.getAbsolutePath())
                .putExtra("ocrstring", extraText);
        return Robolectric.buildActivity(OCRActivity.class, intent).setup().get();
    }

    @Test
    public void pictureItemAsksStorageThenPickCropRecognizesAndStores() throws Exception {
        // Item 2 asks for storage permission before starting anything.
        Activity main = fromToolsGrid(2);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not deliver the permission result by itself, so the grant is set and
        // onRequestPermissionsResult is called by hand with request code 0.
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        final Activity ocr = open(main, OCRActivity.class);
        File cropped = pickAndCrop(ocr, "HELLO WORLD");
        waitFor(() -> text(ocr).contains("HELLO WORLD"));

        List<Ocrinfo> rows = dao.findAll();
        assertEquals(1, rows.size());
        // The stored image path is the cropped file, not the picked one.
        assertEquals(cropped.getAbsolutePath(), rows.get(0).getImgurl());
        assertEquals(text(ocr), rows.get(0).getOcrtext());
        assertTrue(rows.get(0).getTime() > 0);
        // One successful run from an empty count leaves the counter at 1.
        assertEquals(1, count());
    }

    @Test
    public void photoItemTakesGeneralPhotoAndRecognizes() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        final Activity ocr = open(fromToolsGrid(1), OCRActivity.class);
        IntentForResult camera = takePhoto(ocr, "HELLO WORLD");
        assertEquals("general", camera.intent.getStringExtra("contentType"));
        waitFor(() -> text(ocr).contains("HELLO WORLD"));
    }

    @Test
    public void bankCardItemShowsBothButtonsAndStoresCardNumber() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        final Activity ocr = open(fromToolsGrid(5), OCRActivity.class);
        assertEquals(View.VISIBLE, ocr.findViewById(R.id.top_right_img).getVisibility());
        assertEquals(View.VISIBLE, ocr.findViewById(R.id.top_right_img1).getVisibility());

        // Item 5 opens a picker at once; that request is taken off the queue so takePhoto reads
        // the camera request the second top-right button starts.
        shadowOf(ocr).getNextStartedActivityForResult(); // the picker it opened; the user takes a photo instead
        ocr.findViewById(R.id.top_right_img1).performClick();
        IntentForResult camera = takePhoto(ocr, "6222 0212 3456 7890");
        assertEquals("bankCard", camera.intent.getStringExtra("contentType"));
        // The card number is kept without its spaces: 6222 0212 3456 7890 becomes
        // 6222021234567890.
        waitFor(() -> text(ocr).equals("6222021234567890"));
        assertEquals("6222021234567890", dao.findAll().get(0).getOcrtext());
    }

    @Test
    public void eighteenthRunOfADayIsRefusedAndTheNextDayCountsAgain() throws Exception {
        long now = System.currentTimeMillis();
        // 17 runs already counted today: the next run shows the limit toast instead of recognizing
        // and the count stays 17.
        Myapp.mSettings.edit().putInt(Myapp.OCR_BASE_COUNT, 17).putString(Myapp.OCR_BASE_TIME, day(now)).commit();
        final OCRActivity refused = openWithPath(null);
        waitFor(() -> app.getString(R.string.ocr_base_count_toast).equals(ShadowToast.getTextOfLatestToast()));
        // The refusal must also close the progress dialog that was showing; getLatestDialog
        // returns that dialog.
        assertFalse("the progress dialog closes", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(17, count());
        assertEquals("", text(refused));

        // Opened with a path and no text, the file is recognized; yesterday's count no longer holds.
        Myapp.mSettings.edit().putString(Myapp.OCR_BASE_TIME, day(now - 24 * 3600 * 1000L)).commit();
        final OCRActivity nextDay = openWithPath(null);
        waitFor(() -> text(nextDay).contains("HELLO WORLD"));
        // With yesterday's day stored, the old 17 no longer counts: the run is the first of today
        // and the counter becomes 1, not 18.
        assertEquals(1, count());
    }

    @Test
    public void videoAdGateWithNoAdStillRecognizes() throws Exception {
        // First-install time 0 together with 3 runs already counted today is the setup for the
        // video-ad gate case.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = 0;
        Myapp.mSettings.edit().putInt(Myapp.OCR_BASE_COUNT, 3)
                .putString(Myapp.OCR_BASE_TIME, day(System.currentTimeMillis())).commit();
        final OCRActivity ocr = openWithPath(null);
        waitFor(() -> text(ocr).contains("HELLO WORLD"));
        // The run both advances video_pos from 0 to 1 and raises the count from 3 to 4.
        assertEquals(1, Myapp.mSettings.getInt("video_pos", 0));
        assertEquals(4, count());
    }

    @Test
    public void storedTextIsShownAndTheEditorButtonsWork() throws Exception {
        OCRActivity ocr = openWithPath("HELLO");
        // Advancing 3 s of looper time lets any delayed start run; the text stays the stored one
        // and nothing is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("HELLO", text(ocr));
        assertEquals(0, count());
        click(ocr, R.id.ocr_copy, R.string.ocr_copy_toast);
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("HELLO", cm.getPrimaryClip().getItemAt(0).getText().toString());

        EditText editor = (EditText) ocr.findViewById(R.id.ocr_get_text);
        // The cast drops any fraction; each plus or minus click must change the size by exactly 1
        // px, compared within 0.01.
        int size = (int) editor.getTextSize();
        ocr.findViewById(R.id.text_size_jia).performClick();
        assertEquals(size + 1, editor.getTextSize(), 0.01);
        assertEquals("" + (size + 1), ((TextView) ocr.findViewById(R.id.text_size)).getText().toString());
        ocr.findViewById(R.id.text_size_jian).performClick();
        assertEquals(size, editor.getTextSize(), 0.01);

        ViewGroup root = (ViewGroup) ocr.findViewById(R.id.ocr_img_root);
        ocr.findViewById(R.id.ocr_check).performClick();
        // ocr_check toggles the picture area: first shown with a positive height, then hidden with
        // height 0.
        assertTrue(root.getChildAt(0).isShown() && root.getLayoutParams().height > 0);
        ocr.findViewById(R.id.ocr_check).performClick();
        assertTrue(!root.getChildAt(0).isShown() && root.getLayoutParams().height == 0);

        // With the text emptied, copy and share each show their own empty-text toast.
        editor.setText("");
        click(ocr, R.id.ocr_copy, R.string.ocr_copy_toast1);
        click(ocr, R.id.ocr_share, R.string.ocr_copy_toast2);
    }

    /**
     * Only the latest toast is compared, so a click that shows no toast is judged by an earlier
     * one still standing.
     */
    private void click(Activity activity, int button, int toast) {
        activity.findViewById(button).performClick();
        assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
    }
}
