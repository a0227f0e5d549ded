/*
 * Runs the records page end to end in one Robolectric test: two stored recognitions are listed
 * newest first with their time and thumbnail, a tap reopens a record with its stored text, delete
 * removes it from list and database, and switching pages away and back reloads the list. Rows are
 * written straight through the DAO with pictures from TestPictures. The idle helper drains the
 * main looper repeatedly with short real sleeps so work finishing on other threads can post its
 * results before the checks.
 */
package com.lorreza.ocr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorreza.ocr.Myapp;
import com.lorreza.ocr.R;
import com.lorreza.ocr.TestPictures;
import com.lorreza.ocr.db.DatabaseFactory;
import com.lorreza.ocr.db.Ocrinfo;
import com.lorreza.ocr.db.OcrinfoDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Ocrinfo save(OcrinfoDao dao, String name, String text, long time) throws Exception {
        Ocrinfo info = new Ocrinfo();
        // Writes a picture showing the text under the given name, then stores a row pointing at
        // it; time decides the list order.
        info.setImgurl(TestPictures.write(new File(app.getFilesDir(), name), text).getAbsolutePath());
        info.setOcrtext(text);
        info.setTime(time);
        dao.insert(info);
        return info;
    }

    private static void idle() throws InterruptedException {
        // 20 rounds of draining the looper and sleeping 50 ms give other threads about 1 s of real
        // time to post their results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static TextView text(ListView list, int row, int id) {
        // row is a child index among laid-out rows, which matches the adapter position only while
        // the list is not scrolled.
        return (TextView) list.getChildAt(row).findViewById(id);
    }

    @Test
    public void recordsPageListsOpensDeletesAndRefreshes() throws Exception {
        Myapp.mSettings.edit().putBoolean(Myapp.AGREE_PROTOCO_KEY, true).commit();
        OcrinfoDao dao = DatabaseFactory.get(app).getOcrinfoDao();
        // The two times are 100,000,000 s apart; the newer record must come first.
        save(dao, "old.png", "OLD RECORD", 1_600_000_000_000L);
        save(dao, "new.png", "NEW RECORD", 1_700_000_000_000L);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        main.findViewById(R.id.item_market).performClick();
        idle();
        ListView list = (ListView) main.findViewById(R.id.record_list);
        assertEquals(2, list.getChildCount());
        assertEquals("NEW RECORD", text(list, 0, R.id.ocr_content).getText().toString());
        assertEquals("OLD RECORD", text(list, 1, R.id.ocr_content).getText().toString());
        // Same pattern and default time zone as the page is checked against, so the comparison
        // holds in any zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1_700_000_000_000L)),
                text(list, 0, R.id.ocr_time).getText().toString());
        // Thumbnails can arrive after the texts: up to 30 more idle rounds, about 30 s, before the
        // drawable must be set.
        for (int i = 0; i < 30 && ((ImageView) list.getChildAt(0).findViewById(R.id.ocr_img)).getDrawable() == null; i++) {
            idle();
        }
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.ocr_img)).getDrawable());

        // a tap opens the record with its stored text; nothing is recognized again
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(OCRActivity.class.getName(), open.getComponent().getClassName());
        OCRActivity ocr = Robolectric.buildActivity(OCRActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals("NEW RECORD", ((TextView) ocr.findViewById(R.id.ocr_get_text)).getText().toString());
        // No dialog at all: a record opened with stored text shows no progress dialog and adds no
        // row.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, dao.findAll().size());

        // delete removes the row from the list and the database
        list.getChildAt(0).findViewById(R.id.ocr_record_delete).performClick();
        idle();
        assertEquals(1, list.getChildCount());
        assertEquals("OLD RECORD", text(list, 0, R.id.ocr_content).getText().toString());
        assertEquals(1, dao.findAll().size());
        assertEquals("OLD RECORD", dao.findAll().get(0).getOcrtext());

        // a record saved while the app runs shows when the page is shown again
        save(dao, "later.png", "LATER RECORD", 1_800_000_000_000L);
        main.findViewById(R.id.item_my).performClick();
        idle();
        main.findViewById(R.id.item_market).performClick();
        idle();
        assertEquals(2, list.getChildCount());
        assertEquals("LATER RECORD", text(list, 0, R.id.ocr_content).getText().toString());
    }
}
