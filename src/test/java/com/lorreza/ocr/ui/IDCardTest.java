/*
 * Walks the ID-card screen opened from tools-grid item 4, using helpers shared from
 * RecognitionTest. Each side's picture is chosen through a list dialog, from the camera screen or
 * the gallery, and recognition then opens the result screen. With both sides, the result shows the
 * front text before the back and exactly one history row is stored. With one side, the text shows
 * but nothing is stored. Every test starts with camera and storage permissions granted and an
 * empty history table.
 */
package com.lorreza.ocr.ui;

import static com.lorreza.ocr.ui.RecognitionTest.fromToolsGrid;
import static com.lorreza.ocr.ui.RecognitionTest.open;
import static com.lorreza.ocr.ui.RecognitionTest.pickAndCrop;
import static com.lorreza.ocr.ui.RecognitionTest.takePhoto;
import static com.lorreza.ocr.ui.RecognitionTest.text;
import static com.lorreza.ocr.ui.RecognitionTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.ImageView;

import com.lorreza.ocr.R;
import com.lorreza.ocr.db.DatabaseFactory;
import com.lorreza.ocr.db.Ocrinfo;
import com.lorreza.ocr.db.OcrinfoDao;
import com.lorreza.ocr.view.ListDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** ID-card recognition from the tools page: sides from the camera screen or the gallery. */
@RunWith(RobolectricTestRunner.class)
public class IDCardTest {

    /**
     * Item positions in a side's list dialog; choose passes the value as both position and id.
     */
    private static final int CAMERA = 0;
    private static final int GALLERY = 1;

    /**
     * Set afresh in setUp before each test.
     */
    private Application app;
    private OcrinfoDao dao;
    private Activity idcard;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RecognitionTest.newProcess();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dao = DatabaseFactory.get(app).getOcrinfoDao();
        dao.deleteAll();
        idcard = open(fromToolsGrid(4), IDCardActivity.class);
    }

    /** Taps a side's picture and chooses camera or gallery in the dialog. */
    private void choose(int side, int source) {
        idcard.findViewById(side).performClick();
        ListDialog dialog = (ListDialog) ShadowDialog.getLatestDialog();
        // Selects by position; no item view is passed.
        dialog.list.performItemClick(null, source, source);
    }

    private boolean shows(int side) {
        // A side counts as chosen once its ImageView holds a drawable.
        return ((ImageView) idcard.findViewById(side)).getDrawable() != null;
    }

    /** Taps recognize (past the video-ad gate, which has no ad) and opens the result screen. */
    private Activity recognize() {
        idcard.findViewById(R.id.idcard_ocr).performClick();
        // Runs what the click posted so the start of the result screen is recorded before open
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return open(idcard, OCRForIDCardActivity.class);
    }

    @Test
    public void bothSidesAreRecognizedFrontFirstAndStoredOnce() throws Exception {
        // With no side chosen, recognize only shows the loading toast and starts nothing.
        idcard.findViewById(R.id.idcard_ocr).performClick();
        assertEquals(app.getString(R.string.loading_idcard_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(idcard).getNextStartedActivity());

        choose(R.id.idcard_back, GALLERY);
        pickAndCrop(idcard, "BACK SIDE");
        assertTrue(shows(R.id.idcard_back));
        choose(R.id.idcard_front, CAMERA);
        // The camera screen's contentType extra tells which side is being photographed.
        assertEquals("IDCardFront", takePhoto(idcard, "FRONT SIDE").intent.getStringExtra("contentType"));
        assertTrue(shows(R.id.idcard_front));

        final Activity result = recognize();
        waitFor(() -> text(result).contains("BACK SIDE"));
        String text = text(result);
        // The front text must appear and precede the back text, even though the back side was
        // chosen first.
        assertTrue(text, text.indexOf("FRONT SIDE") >= 0 && text.indexOf("FRONT SIDE") < text.indexOf("BACK SIDE"));
        List<Ocrinfo> rows = dao.findAll();
        assertEquals(1, rows.size());
        // The stored text equals the whole text of the result screen.
        assertEquals(text, rows.get(0).getOcrtext());
        assertTrue(rows.get(0).getImgurl().endsWith("card_0.jpg"));
    }

    @Test
    public void oneSideIsShownAndNotStored() throws Exception {
        choose(R.id.idcard_back, CAMERA);
        assertEquals("IDCardBack", takePhoto(idcard, "BACK SIDE").intent.getStringExtra("contentType"));
        assertTrue(shows(R.id.idcard_back));

        final Activity result = recognize();
        waitFor(() -> text(result).contains("BACK SIDE"));
        assertTrue(dao.findAll().isEmpty());
    }
}
