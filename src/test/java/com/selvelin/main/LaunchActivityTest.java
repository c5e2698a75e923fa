/*
 * Tests the launch screen over a seeded database: one centre, one hall whose name has surrounding
 * spaces, one paper, and three admitted candidates, two for paper 301-1 and one for 302-1, all
 * enrolled with the same finger template. verify types a hall and paper and clicks verify; a known
 * pair stores the centre id in default preferences, opens VerificationActivity with an
 * AttendanceRecord extra and has FleetBioService load that paper's candidates only. Other tests
 * cover pressing back when the biometric service never binds, the attendance counts dialog, and
 * both menu syncs against a server answering 500 and then 200.
 */
package com.selvelin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbezo.selvelin.MainMenuActivity;
import com.calbezo.selvelin.R;
import com.fleettech.neurotecfleet.CandidateFingerScore;
import com.selvelin.dbcontoller.AttendanceRecord;
import com.selvelin.host.Host;
import com.selvelin.services.FleetBioService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * Kept so tests can reach the service instances and sync server that Host.start set up.
     */
    private Host host;
    private LaunchActivity launch;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        Host.freshDatabase();
        Host.sql("insert into centre values (12, 'Accra Academy', 1001, 1)");
        // Stored with spaces on both sides; the passing verify types it with other spacing, so the
        // match must ignore surrounding spaces.
        Host.sql("insert into examhall values ('H01', ' Main Hall ')");
        Host.sql("insert into paper values ('301-1', 'English Paper 1')");
        byte[] template = Host.template(Host.finger(4));
        // Each pair is a candidate id and paper, admitted to hall H01; candidate 3 sits in 302-1,
        // so only 1 and 2 should load for 301-1.
        for (Object[] admitted : new Object[][] {{1, "301-1"}, {2, "301-1"}, {3, "302-1"}}) {
            Host.sql("insert into AdmissionNotice values (?, 'H01', ?)", admitted);
            Host.sql("insert into FLTCandidateFingers values (?, ?, null)", admitted[0], template);
        }
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Runs work posted during setup before the test touches the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void verify(String hall, String paper) {
        ((TextView) launch.findViewById(R.id.txtautoExamhall)).setText(hall);
        ((TextView) launch.findViewById(R.id.txtautoPapers)).setText(paper);
        launch.findViewById(R.id.btnverify).performClick();
    }

    @Test
    public void verifyWithKnownHallAndPaperLoadsTheirTemplatesAndOpensVerification() throws Exception {
        verify("Nowhere", "English Paper 1");
        // The expected text ends with a space, and showedToast compares the whole text.
        assertTrue(ShadowToast.showedToast("Please enter a correct hall or center "));
        assertNull(shadowOf(launch).getNextStartedActivity());

        ((Spinner) launch.findViewById(R.id.ddCenter)).setSelection(1);
        // With the centre chosen, a padded hall and paper still match, and the centre's id 12 goes
        // to the default preferences.
        verify("Main Hall  ", " English Paper 1");
        assertEquals("12", PreferenceManager.getDefaultSharedPreferences(launch).getString("centerid", null));
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(VerificationActivity.class.getName(), next.getComponent().getClassName());
        AttendanceRecord attendance = (AttendanceRecord) next.getSerializableExtra("attendance");
        // The codes H01 and 301-1 are looked up from the names typed, not taken from the text.
        assertEquals("H01 301-1", attendance.getCenterCode() + " " + attendance.getPaperCode());

        FleetBioService fleet = (FleetBioService) host.services.get(FleetBioService.class);
        // Templates load in the background, so the test waits until the service reports them
        // loaded before reading candidateFingerScore.
        Host.await(fleet::isFingerTemplatesLoaded);
        List<String> ids = new ArrayList<>();
        for (CandidateFingerScore score : fleet.candidateFingerScore) {
            ids.add(score.get_id());
        }
        // Only the candidates admitted to 301-1 are loaded, in this order.
        assertEquals(List.of("1", "2"), ids);
    }

    @Test
    public void verifyAndBackBeforeTheBiometricServiceConnects() throws Exception {
        // Only the attendance service connects.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), FleetBioService.class));
        // Replaces the setUp activity with one built after FleetBioService became unbindable, so
        // only the attendance service connects.
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) launch.findViewById(R.id.ddCenter)).setSelection(1);
        verify("Main Hall", "English Paper 1");
        // Without the biometric service, verify starts no verification screen.
        assertNull(shadowOf(launch).getNextStartedActivity());
        launch.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back still leads to MainMenuActivity once the looper has run.
        assertEquals(MainMenuActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void attendanceReportCountsTotalUnsynchedAndSynched() {
        // Rows inserted without a SyncStatus count as unsynched, so the dialog shows 3 in total, 2
        // unsynched and 1 synched.
        Host.sql("insert into AttendanceRecord (ExamNumber) values ('0010101001'), ('0010101002')");
        Host.sql("insert into AttendanceRecord (ExamNumber, SyncStatus) values ('0010101003', '1')");
        shadowOf(launch).clickMenuItem(R.id.cand_data);
        assertEquals("Total number of Candidates: 3\nUnsynched Records: 2\nSynched Records: 1",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void menuSyncUploadsAttendanceAndMalpractice() throws Exception {
        Host.sql("insert into AttendanceRecord (ExamNumber) values ('0010101001')");
        Host.sql("insert into MalpracticeRecord (ExamNumber) values ('0010101002')");
        // Every post now gets HTTP 500, so both syncs fail and no status changes.
        host.server.answerWith(500);
        shadowOf(launch).clickMenuItem(R.id.synchAttendance);
        shadowOf(launch).clickMenuItem(R.id.syncMalpractice);
        // The wait ends at four toasts in total from the two failed syncs, among them both failure
        // messages.
        Host.await(() -> ShadowToast.shownToastCount() == 4);
        assertTrue(ShadowToast.showedToast("Attendance could not be sent to a remote server.")
                && ShadowToast.showedToast("Malpractice could not be sent to a remote server..."));
        host.server.answerWith(200);
        shadowOf(launch).clickMenuItem(R.id.synchAttendance);
        shadowOf(launch).clickMenuItem(R.id.syncMalpractice);
        // With 200 both uploads succeed and each row's status turns to 1.
        Host.await(() -> Host.column("select SyncStatus from AttendanceRecord union all select SyncStatus from MalpracticeRecord")
                .equals(List.of("1", "1")));
        // Each upload body carries the row's exam number under the JSON key ExamNo.
        assertTrue(host.server.bodies("sync.example/sync/attendance").get(0).contains("\"ExamNo\":\"0010101001\""));
        assertTrue(host.server.bodies("sync.example/sync/malpracticeswithimages").get(0).contains("\"ExamNo\":\"0010101002\""));
    }
}
