/*
 * Runs the app's real start sequence under Robolectric as a manual tool, printing the visible
 * texts of each screen instead of asserting. It resolves the launcher activity, accepts its first
 * dialog, and advances the fake main-looper clock until the start screen launches another
 * activity. It then taps every bottom-navigation item of that activity in turn. The helpers share
 * no state; each screen is reached only through an intent the previous one recorded.
 */
package com.lorreza.ocr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start command (not one of the tests): the host's part only. Opens the activity of the
 * manifest's launcher intent, agrees, lets the countdown run and prints the texts of each screen.
 * mvn -B -q test -Dtest=StartLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Matches MAIN and LAUNCHER within this package. Without such an activity, resolveActivity
        // returns null and the run fails here.
        ActivityInfo info = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
        Activity start = open(launch.setClassName(app, info.name));
        // The dialog the launcher showed during setup; its confirm button is clicked next.
        Dialog dialog = ShadowDialog.getLatestDialog();
        print(info.name + " (dialog)", dialog.getWindow().getDecorView());
        dialog.findViewById(R.id.confirm_button).performClick();
        idle(2);
        print(info.name, start.getWindow().getDecorView());
        Intent next;
        // Polls once per simulated second. The counter makes a start screen that launches nothing
        // fail after 30 tries instead of looping forever.
        for (int i = 0; (next = shadowOf(start).getNextStartedActivity()) == null; i++) {
            if (i == 30) {
                throw new IllegalStateException("the start screen opened nothing in 30 s");
            }
            idle(1);
        }
        Activity home = open(next);
        BottomNavigationView bar = (BottomNavigationView) home.findViewById(R.id.bottom_navigation);
        // Each item is clicked through its own view in the bar, so the bar's listener runs as it
        // would for a user.
        for (int i = 0; i < bar.getMenu().size(); i++) {
            MenuItem item = bar.getMenu().getItem(i);
            bar.findViewById(item.getItemId()).performClick();
            idle(1);
            // Robolectric draws no frames: draw one, as the screen would, so the pager's scroll lands.
            View root = home.getWindow().getDecorView();
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            print(home.getClass().getName() + " / " + item.getTitle(), root);
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The class named by the intent's component. asSubclass throws ClassCastException if that
        // class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void idle(int seconds) {
        // idleFor moves the main looper's clock forward by the span and runs each task that falls
        // due in it, so delayed posts and countdowns fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void print(String screen, View root) {
        System.out.println("== " + screen);
        printTexts(root);
    }

    /** The texts on screen: shown views that are not scrolled out of sight. */
    private static void printTexts(View view) {
        // A view counts only if it is shown and some part of it lies within the window.
        // getGlobalVisibleRect returns false when it is clipped away, such as a pager page
        // scrolled off screen.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are skipped. Groups are walked depth first in child order, so output follows
        // the view tree.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
