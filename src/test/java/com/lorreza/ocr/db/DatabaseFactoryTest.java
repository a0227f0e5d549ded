/*
 * Checks the OCR history DAO from DatabaseFactory: inserting rows, both listing queries, deleting
 * one row and deleting all.
 */
package com.lorreza.ocr.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseFactoryTest {

    /**
     * Builds an unsaved row. With times 1000 and 2000 below, findAllByDESC must return the 2000
     * row first.
     */
    private static Ocrinfo record(String path, String text, long time) {
        Ocrinfo info = new Ocrinfo();
        info.setImgurl(path);
        info.setOcrtext(text);
        info.setTime(time);
        return info;
    }

    @Test
    public void savedRecordsComeBackNewestFirstAndDelete() {
        Application app = RuntimeEnvironment.getApplication();
        OcrinfoDao dao = DatabaseFactory.get(app).getOcrinfoDao();
        // Empties the table first so the counts see only this test's rows.
        dao.deleteAll();
        dao.insert(record("/old.jpg", "old", 1000L));
        dao.insert(record("/new.jpg", "new", 2000L));

        List<Ocrinfo> newestFirst = dao.findAllByDESC();
        assertEquals("new", newestFirst.get(0).getOcrtext());
        assertEquals("/new.jpg", newestFirst.get(0).getImgurl());
        assertEquals(2, dao.findAll().size());

        // Deletes using the row object read back from the query.
        dao.delete(newestFirst.get(0));
        List<Ocrinfo> left = dao.findAll();
        assertEquals(1, left.size());
        assertEquals("old", left.get(0).getOcrtext());

        dao.deleteAll();
        assertTrue(dao.findAll().isEmpty());
    }
}
