/*
 * Robolectric tests of VerificationActivity, which matches a grabbed fingerprint or a typed exam
 * number to a candidate and records attendance. setUp builds one candidate whose stored finger
 * template comes from fingerA, with two subjects and an admission notice. It also writes a
 * passport photo into a per-centre StudentPassport database beside the main one. grab drives the
 * host device and the verify button, then waits for either the candidate panel or an alert.
 * dialogMessage reads that alert, and search types into the SearchDialog fragment. One test calls
 * FleetBioService.Verify directly with a recycled bitmap and checks no attendance is written.
 */
package com.selvelin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calbezo.selvelin.R;
import com.selvelin.dbcontoller.AttendanceRecord;
import com.selvelin.host.Host;
import com.selvelin.services.FleetBioService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerificationActivityTest {

    /**
     * The template of this image is stored for candidate 1 in setUp, so placing it on the device
     * is expected to match.
     */
    private final Bitmap fingerA = Host.finger(4);
    private Host host;
    private VerificationActivity screen;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        Host.freshDatabase();
        // Subject2 is left null, so the subject list should show only English and Mathematics.
        Host.sql("insert into candidate (CandidateID, CandidateName, IndexNo, Gender, DateOfBirth, centreid, Subject1, Subject3)"
                + " values (1, 'Ama Mensah', '0010101001', 'F', '2005-01-02', 12, 'English', 'Mathematics')");
        Host.sql("insert into AdmissionNotice values (1, 'H01', '301-1')");
        Host.sql("insert into FLTCandidateFingers values (1, ?, null)", Host.template(fingerA));
        // The passport database is named after the candidate's centreid, 12, and sits beside the
        // main database.
        File passports = new File(Host.DB.getParentFile(), "StudentPassport/12.db3");
        Host.fromSchema(passports, "StudentPassport.sql");
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // Another synthetic finger image, stored as PNG, serves as the photo; the test only checks
        // that the passport view gets a drawable.
        Host.finger(8).compress(Bitmap.CompressFormat.PNG, 100, photo);
        Host.sql(passports, "insert into CandidatePix values (1, ?)", photo.toByteArray());
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Places the finger, clears the dialog record so only dialogs from this click count, presses
     * verify, then polls until the candidate panel is visible or an alert other than the progress
     * dialog is showing.
     */
    private void grab(Bitmap finger) throws Exception {
        host.device.placeFinger(finger);
        ShadowDialog.reset();
        screen.findViewById(R.id.btnverify).performClick();
        View candidate = screen.findViewById(R.id.cand_data);
        Host.await(() -> candidate.getVisibility() == View.VISIBLE || dialogMessage() != null);
    }

    /**
     * Returns the message of the first showing dialog that is not a ProgressDialog, or null when
     * none is up; such a dialog is cast to AlertDialog.
     */
    private static String dialogMessage() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return shadowOf((AlertDialog) dialog).getMessage().toString();
            }
        }
        return null;
    }

    @Test
    public void enrolledFingerShowsTheCandidateAndRecordsAttendanceOnce() throws Exception {
        AttendanceRecord attendance = new AttendanceRecord();
        attendance.setCenterCode("H01");
        attendance.setPaperCode("301-1");
        attendance.setMatchingType(1);
        // The attendance extra carries centre H01, paper 301-1 and matching type 1; those values
        // appear in the recorded row later.
        screen = Robolectric.buildActivity(VerificationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VerificationActivity.class).putExtra("attendance", attendance))
                .setup().get();
        ((FleetBioService) host.services.get(FleetBioService.class)).LoadFingers("", 1, "H01", "301-1");
        // The verify button is awaited until visible before any click.
        View verify = screen.findViewById(R.id.btnverify);
        Host.await(() -> verify.getVisibility() == View.VISIBLE);

        // This first click has no finger placed, so the grab fails. The test waits for the button
        // to be re-enabled and checks that the progress dialog was closed.
        verify.performClick();
        Host.await(verify::isEnabled);
        assertFalse("a failed grab leaves no progress dialog up", screen.progress.isShowing());
        grab(fingerA);
        // Expected value is name, exam number, gender and date of birth from the candidate row,
        // joined with single spaces.
        assertEquals("Ama Mensah 0010101001 F 2005-01-02", text(R.id.lblCandidateName) + " " + text(R.id.lblExamno)
                + " " + text(R.id.lblGender) + " " + text(R.id.lblDobt));
        ListAdapter subjects = ((ListView) screen.findViewById(R.id.listSubjects)).getAdapter();
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < subjects.getCount(); i++) {
            shown.add(subjects.getItem(i));
        }
        assertEquals(List.of("English", "Mathematics"), shown);
        assertNotNull(((ImageView) screen.findViewById(R.id.imgPassport)).getDrawable());
        // Matching the same finger a second time must still leave exactly one attendance row,
        // built from the candidate and the intent's paper and centre.
        grab(fingerA);
        assertEquals(List.of("0010101001 Ama Mensah 301-1 H01"),
                Host.column("select ExamNumber || ' ' || CandidateName || ' ' || PaperCode || ' ' || CenterCode from AttendanceRecord"));

        // A finger image with no stored template brings up the no-candidate alert, and the row
        // count stays at 1.
        grab(Host.finger(32));
        assertEquals("No Candindate  found, please try again", dialogMessage());
        assertEquals(List.of("1"), Host.column("select count(*) from AttendanceRecord"));
    }

    @Test
    public void captureThatCannotBeConvertedIsNotMatched() {
        AttendanceRecord attendance = new AttendanceRecord();
        attendance.setMatchingType(1);
        // A recycled bitmap cannot be read. Verify is expected to return without adding an
        // attendance row.
        Bitmap recycled = Host.finger(4);
        recycled.recycle();
        ((FleetBioService) host.services.get(FleetBioService.class)).Verify(recycled, attendance, true);
        assertEquals(List.of("0"), Host.column("select count(*) from AttendanceRecord"));
    }

    @Test
    public void examNumberSearchShowsTheCandidate() throws Exception {
        // The "search" extra opens the SearchDialog fragment that search waits for.
        screen = Robolectric.buildActivity(VerificationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VerificationActivity.class).putExtra("search", true))
                .setup().get();
        search("");
        assertTrue(ShadowToast.showedToast("Enter Candidate's examination number"));
        // A number with no candidate row produces the not-found toast.
        search("0010101009");
        assertTrue(ShadowToast.showedToast("Candidate not found"));
        // The cand_data menu item is clicked before the last search, which again waits for the
        // SearchDialog fragment.
        shadowOf(screen).clickMenuItem(R.id.cand_data);
        // The leading space does not stop the match with 0010101001.
        search(" 0010101001");
        assertEquals("Ama Mensah", text(R.id.lblCandidateName));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cand_data).getVisibility());
    }

    /**
     * Waits for the fragment, types the number, clicks search, then idles the main looper so
     * toasts and view updates from the click have run.
     */
    private void search(String examNumber) throws Exception {
        Host.await(() -> screen.getFragmentManager().findFragmentByTag("SearchDialog") != null);
        View dialog = screen.getFragmentManager().findFragmentByTag("SearchDialog").getView();
        ((TextView) dialog.findViewById(R.id.txtSearch)).setText(examNumber);
        dialog.findViewById(R.id.btnSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
