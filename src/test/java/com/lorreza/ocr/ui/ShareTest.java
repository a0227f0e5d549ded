/*
 * Opens ShareActivity under Robolectric with extras that name either a picture path or a text,
 * taps one of its two grid tiles and checks which intent, if any, the activity started. share
 * builds the activity through setup so its grid is filled. tap clicks a tile, checks that the
 * activity finishes and pops the next started intent from the application's shadow. install
 * registers a package name with the shadow package manager, and that is what turns a tap from a
 * toast into a send.
 */
package com.lorreza.ocr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.lorreza.ocr.R;
import com.lorreza.ocr.TestPictures;
import com.lorreza.ocr.util.UiUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The shadow of this application collects every activity start in the test, so tap can read
     * what a tile sent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetFileProviderRoots() throws Exception {
        RecognitionTest.newProcess();
    }

    private ShareActivity share(Intent extras) {
        Intent intent = new Intent(app, ShareActivity.class).putExtras(extras);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /** Opens the share panel, taps a tile and returns what was sent (null when nothing was). */
    private Intent tap(Intent extras, int tile) {
        ShareActivity share = share(extras);
        GridView grid = (GridView) share.findViewById(R.id.share_girdview);
        grid.performItemClick(grid.getChildAt(tile), tile, tile);
        assertTrue(share.isFinishing());
        // getNextStartedActivity removes the intent it returns, so each tap sees only its own
        // send, and null means nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void tilesSendPictureOrTextToTheirAppOrTellItIsMissing() throws Exception {
        File picture = TestPictures.write(new File(UiUtil.getSdPath(app) + "/ocr/share/shareimg.jpg"), "SHARE");
        // pictureExtras leaves SHARE_IMG_KEY unset while textExtras sets it to false, so the
        // picture cases rely on the activity sharing the image when the flag is absent.
        Intent pictureExtras = new Intent().putExtra(ShareActivity.PATH_KEY, picture.getAbsolutePath());
        Intent textExtras = new Intent().putExtra(ShareActivity.SHARE_IMG_KEY, false)
                .putExtra(ShareActivity.SHARE_TEXT_KEY, "recognized words");

        GridView grid = (GridView) share(pictureExtras).findViewById(R.id.share_girdview);
        // Tile 0 is QQ and tile 1 is WeChat; the tap indexes below depend on this order.
        assertEquals(app.getString(R.string.share_qq_str),
                ((TextView) grid.getChildAt(0).findViewById(R.id.item_text)).getText().toString());
        assertEquals(app.getString(R.string.share_wechat_str),
                ((TextView) grid.getChildAt(1).findViewById(R.id.item_text)).getText().toString());

        // neither app installed: the user is told, nothing is sent
        assertNull(tap(pictureExtras, 0));
        assertEquals("未安装QQ，无法分享", ShadowToast.getTextOfLatestToast());
        assertNull(tap(textExtras, 1));
        assertEquals("未安装微信，无法分享", ShadowToast.getTextOfLatestToast());

        install("com.tencent.mobileqq");
        install("com.tencent.mm");
        Intent sent = tap(pictureExtras, 0);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture goes out as a content URI; opening it through the content resolver and
        // comparing available() with the file's length shows that it resolves to the written
        // picture.
        InputStream in = app.getContentResolver().openInputStream(stream);
        assertEquals(picture.length(), in.available());
        in.close();
        sent = tap(pictureExtras, 1);
        assertEquals("com.tencent.mm", sent.getPackage());
        // WeChat receives the very same URI as QQ.
        assertEquals(stream, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        sent = tap(textExtras, 0);
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals("recognized words", sent.getStringExtra(Intent.EXTRA_TEXT));
        sent = tap(textExtras, 1);
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("recognized words", sent.getStringExtra(Intent.EXTRA_TEXT));

        // close leaves without sharing
        ShareActivity share = share(textExtras);
        share.findViewById(R.id.share_close).performClick();
        assertTrue(share.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
