/*
 * Drives three dialogs from the base library inside a bare host activity under Robolectric and
 * checks what each shows and how it reacts. The camera case goes through OCRManager. The service
 * call starts a scan activity, which the test builds from the recorded intent. That activity asks
 * for the camera, is refused, and shows a permission dialog whose confirm button closes it and
 * finishes the scan screen. The date-picker case sets a date and reads it back from the embedded
 * DatePicker and from the dialog's formatted string, then changes the picker. The prompt case
 * shows text set beforehand through RimGlobalUtils.setMsg.
 */
package com.baidu.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.baidu.ai.base.R;
import com.baidu.ai.base.api.OCRManager;
import com.baidu.ai.base.api.ServiceCallBack;
import com.baidu.ai.base.dialog.PromptDialog;
import com.baidu.ai.base.dialog.RimDatePickerDialog;
import com.baidu.ai.base.util.RimGlobalUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own activity.
     * setup() takes it through create, start and resume so dialogs can attach to its window.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Searches the dialog's whole window by text and fails unless exactly one view matches, so a
     * duplicated label is caught as well as a missing one. The failure message is the text
     * searched for.
     */
    private static View withText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, found.size());
        return found.get(0);
    }

    @Test
    public void refusedCameraShowsPermissionDialogWhoseButtonCloses() throws Exception {
        // The map carries only the method key. The callback ignores replies because the test
        // watches the activity the call starts, not its result.
        OCRManager.getInstance().accessService(host, new HashMap<String, Object>(
                Collections.singletonMap("method", "reconginzeBankCard")), new ServiceCallBack() {
            public void onResult(Map<String, String> result, String log) {
            }

            public void onEvent(String event, String msg) {
            }
        });
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Builds the activity class named by the recorded intent and runs it to resumed, which is
        // when it asks for the camera.
        Activity scan = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(scan).getLastRequestedPermission();
        assertEquals("android.permission.CAMERA", asked.requestedPermissions[0]);
        // Answers as the system would after a refusal, reusing the request code the activity
        // itself sent.
        scan.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        // The dialog raised by the refusal is the most recent one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        withText(dialog, "相机权限");
        // Clicking the single confirm button must both close the dialog and finish the scan
        // activity.
        withText(dialog, "确定").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void datePickerShowsTheDateSetAndReportsThePickedOne() {
        RimDatePickerDialog dialog = new RimDatePickerDialog(host);
        Calendar set = Calendar.getInstance();
        set.set(2020, Calendar.MARCH, 7);
        dialog.setDate(set.getTime());
        dialog.show();

        // The picker is the first child of the content area. getCurrentDate reflects the picker,
        // which is why the later updateDate shows up in the string.
        DatePicker picker = (DatePicker) ((ViewGroup) dialog.findViewById(R.id.dialog_content_area)).getChildAt(0);
        assertEquals(2020, picker.getYear());
        assertEquals(Calendar.MARCH, picker.getMonth());
        assertEquals(7, picker.getDayOfMonth());
        // The string is year, month and day with dots and zero padding. Calendar.MARCH is index 2
        // but appears as 03, and day 7 as 07.
        assertEquals("2020.03.07", dialog.getCurrentDate());
        assertEquals(host.getString(R.string.rim_dlg_datepicker_title),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());

        picker.updateDate(2021, Calendar.JANUARY, 15);
        assertEquals("2021.01.15", dialog.getCurrentDate());
    }

    @Test
    public void promptDialogShowsItsText() {
        // The message must be set before the dialog is built and shown.
        RimGlobalUtils.setMsg("Card saved");
        PromptDialog dialog = new PromptDialog(host);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, withText(dialog, "Card saved").getVisibility());
    }
}
