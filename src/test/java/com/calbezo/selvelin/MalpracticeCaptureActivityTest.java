/*
 * Exercises the malpractice capture screen under Robolectric against a rebuilt exam database
 * seeded with one offence and one paper. takePhoto runs the camera round trip: the capture button
 * starts CameraActivity for a result, the test builds that activity from the same intent, clicks
 * one of its buttons and relays its result code back. fill enters the form fields and picks the
 * second entry of both spinners. One test checks the saved row, the JPEG file and the cleared
 * form, and the other checks that bad input is refused before any saving toast.
 */
package com.calbezo.selvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvelin.host.Host;
import com.selvelin.standin.ShadowLensCamera;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MalpracticeCaptureActivityTest {

    private MalpracticeCaptureActivity capture;

    @Before
    public void setUp() throws Exception {
        // freshDatabase rebuilds the database from the schema, so each test begins from the same
        // rows.
        Host.start();
        Host.freshDatabase();
        Host.sql("insert into offence values ('OF1', 'Copying')");
        Host.sql("insert into paper values ('301-1', 'English Paper 1')");
        capture = Robolectric.buildActivity(MalpracticeCaptureActivity.class).setup().get();
    }

    private void takePhoto(int button) {
        capture.findViewById(R.id.btnCaptureImage).performClick();
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        Activity activity = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        activity.findViewById(button).performClick();
        assertTrue(activity.isFinishing());
        // The result goes back with no data intent, so the picture must reach the capture screen
        // by some route other than the result's extras.
        shadowOf(capture).receiveResult(camera, shadowOf(activity).getResultCode(), null);
    }

    private void fill(String examNumber) {
        ((TextView) capture.findViewById(R.id.txtMalExamNum)).setText(examNumber);
        ((TextView) capture.findViewById(R.id.txtInvigilator)).setText("K. Owusu");
        ((TextView) capture.findViewById(R.id.txtMalOffenceDetails)).setText("Notes found");
        ((Spinner) capture.findViewById(R.id.ddMalOffence)).setSelection(1);
        ((Spinner) capture.findViewById(R.id.ddMalPaper)).setSelection(1);
    }

    @Test
    public void savesTheRecordWithItsPhotoAndClears() throws Exception {
        ImageView evidence = (ImageView) capture.findViewById(R.id.evidenceImageView);
        takePhoto(R.id.btnCamCancel);
        assertNull(evidence.getDrawable());
        // The lens bitmap is 40 wide and 30 high, but the shown drawable is 30 wide, so the
        // picture arrives with width and height swapped.
        ShadowLensCamera.placeOnLens(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        takePhoto(R.id.btnCamCapture);
        assertEquals(30, evidence.getDrawable().getIntrinsicWidth());

        fill("0010101002");
        capture.findViewById(R.id.btnSave).performClick();
        // Saving finishes in the background, so the test keeps idling the main looper until the
        // success toast shows.
        Host.await(() -> ShadowToast.showedToast("Malpractice saved successfully."));
        // The trailing 0 is the SynchStatus a record has before any upload.
        assertEquals(List.of("0010101002 K. Owusu 301-1 OF1 Notes found 0"), Host.column(
                "select ExamNumber || ' ' || Invigilator || ' ' || PaperCode || ' ' || OffenceCode || ' ' || OffenceDetails"
                        + " || ' ' || SynchStatus from MalpracticeRecord"));
        String imageId = Host.column("select i.Id from MalpracticeRecordImage i join MalpracticeRecord r on r.Id = i.MalpracticeRecordId").get(0);
        // The JPEG is named after the linked image row's id and lies under DradeTixApp/Malpractice
        // on device storage.
        byte[] jpeg = Files.readAllBytes(new File(Host.STORAGE, "DradeTixApp/Malpractice/" + imageId + ".jpg").toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // 30x40 matches the shown drawable, not the 40x30 lens bitmap.
        assertEquals("30x40", saved.getWidth() + "x" + saved.getHeight());
        assertEquals("", ((TextView) capture.findViewById(R.id.txtMalExamNum)).getText().toString());
        // After saving, the exam number field is empty and the view keeps a BitmapDrawable whose
        // bitmap is null.
        assertNull(((BitmapDrawable) evidence.getDrawable()).getBitmap());
    }

    @Test
    public void shortExamNumberOrPlaceholderOffenceIsRefused() {
        // Six digits instead of ten are refused: the toast shows after idling, and no row and no
        // saving toast follow.
        fill("001010");
        capture.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("Ensure you input the full Examination Number"));
        assertEquals(List.of("0"), Host.column("select count(*) from MalpracticeRecord"));
        assertFalse(ShadowToast.showedToast("Saving malpractice, please wait..."));

        // A full number with the first offence entry must also be refused before the please-wait
        // toast.
        fill("0010101002");
        ((Spinner) capture.findViewById(R.id.ddMalOffence)).setSelection(0);
        capture.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("Select the offence"));
        assertFalse(ShadowToast.showedToast("Saving malpractice, please wait..."));
    }
}
