/*
 * Drives the main screen's mine page under Robolectric in a single test, following each row to the
 * screen it starts and checking what that screen does. The helper open clicks a row, takes the
 * intent the main activity recorded and builds the target activity from that same intent, so each
 * sub-screen gets the extras the row sent. The main field is assigned by the test before open or
 * label is called, and both helpers read views from it. The recommendation switch is clicked twice
 * so the stored setting, the label, the toast and the row's visibility are each seen flipping and
 * flipping back.
 */
package com.lorreza.ocr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorreza.ocr.Myapp;
import com.lorreza.ocr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Robolectric's application for the running test; used to build intents and to resolve string
     * resources, so the expected texts follow the configured resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    /** Taps the row on the mine page and opens the screen it asked for. */
    private <T extends Activity> T open(int row, Class<T> screen) {
        main.findViewById(row).performClick();
        // getNextStartedActivity removes the intent from the recorded queue, so each call checks
        // the one activity this click started; a click that starts nothing yields null and the
        // next line fails with a NullPointerException.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private String label(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void minePageRowsOpenTheirScreens() {
        // commit stores the value synchronously, so the flag is in the settings before the
        // activity is created.
        Myapp.mSettings.edit().putBoolean(Myapp.AGREE_PROTOCO_KEY, true).commit();
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        main.findViewById(R.id.item_my).performClick();
        // Runs the work the tab click posted to the main looper, so the page is in place before
        // its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("V1.7", label(R.id.my_version));
        assertEquals(View.GONE, main.findViewById(R.id.share_layout).getVisibility());

        // the huawei channel's agreement and privacy pages
        SimpleWebView web = open(R.id.protoco_layout, SimpleWebView.class);
        assertEquals("http://appsite.example/ql/ocr_user.html",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        web = open(R.id.secret_layout, SimpleWebView.class);
        assertEquals("http://appsite.example/ql/ocr_secret.html",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        // feedback: empty text is refused, a text goes to the send chooser
        FeedbackActivity feedback = open(R.id.feedback_layout, FeedbackActivity.class);
        feedback.findViewById(R.id.feedback_send).performClick();
        assertEquals(app.getString(R.string.page_feedback_empty_toast), ShadowToast.getTextOfLatestToast());
        // The empty-text click must start nothing, so the queue of started activities is still
        // empty here.
        assertEquals(null, shadowOf(feedback).getNextStartedActivity());
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("more languages please");
        feedback.findViewById(R.id.feedback_send).performClick();
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT; the typed text must come through
        // unchanged as EXTRA_TEXT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("more languages please", send.getStringExtra(Intent.EXTRA_TEXT));

        // the recommendation switch: setting, label, toast and row follow it
        assertEquals(app.getString(R.string.dismiss_rec), label(R.id.show_dismiss_rec));
        assertEquals(View.VISIBLE, main.findViewById(R.id.recommend_layout).getVisibility());
        main.findViewById(R.id.show_dismiss_rec).performClick();
        // The read uses default true, so this passes only if the key was really written as false;
        // the check after the second click uses default false for the same reason.
        assertFalse(Myapp.mSettings.getBoolean("show_recommend", true));
        assertEquals(app.getString(R.string.show_rec), label(R.id.show_dismiss_rec));
        assertEquals("已关闭推荐", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.recommend_layout).getVisibility());
        main.findViewById(R.id.show_dismiss_rec).performClick();
        assertTrue(Myapp.mSettings.getBoolean("show_recommend", false));
        assertEquals(app.getString(R.string.dismiss_rec), label(R.id.show_dismiss_rec));
        assertEquals("已打开推荐", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.recommend_layout).getVisibility());

        // the recommendation screen's button opens the store link
        AppRecommend recommend = open(R.id.recommend_layout, AppRecommend.class);
        recommend.findViewById(R.id.recommend_download).performClick();
        Intent store = shadowOf(recommend).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://appgallery.huawei.com/#/app/C103264819", store.getDataString());
    }
}
