/*
 * Robolectric tests of the main menu: its version label, the screen each button starts, and the
 * attendance and malpractice sync buttons, run against a stub HTTP server and a fresh database.
 * Each sync test first has the server answer 500 and checks that a toast is shown and nothing is
 * marked sent. It then answers 200 and checks that pending rows are marked and that the second
 * request body holds the expected JSON.
 */
package com.calbezo.selvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.selvelin.host.Host;
import com.selvelin.main.LaunchActivity;
import com.selvelin.main.VerificationActivity;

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
public class MainMenuActivityTest {

    /**
     * Request path of the attendance sync, used to look up the bodies the stub server received.
     */
    private static final String ATTENDANCE = "examattendance.fleetsync.example/sync/attendance";
    private Host host;

    @Before
    public void setUp() throws Exception {
        // A new Host and an emptied database for each test keep rows and server answers from
        // carrying over between tests.
        host = Host.start();
        Host.freshDatabase();
    }

    private MainMenuActivity menu() {
        // setup() drives the activity through create, start and resume, so its views and label are
        // filled before any check.
        return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    private static String opens(MainMenuActivity menu, int button) {
        menu.findViewById(button).performClick();
        // Idling the main looper runs posted work, so the click's activity start and finish have
        // happened before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
        Intent next = shadowOf(menu).getNextStartedActivity();
        // Returns the class name, with " search" appended when the intent carries search=true, so
        // one string checks both the target screen and its mode.
        return next.getComponent().getClassName() + (next.getBooleanExtra("search", false) ? " search" : "");
    }

    @Test
    public void showsVersionsAndOpensEachScreen() {
        // The activity is built but not yet created, so the preferences can be written before
        // onCreate reads them into the label.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).get();
        menu.getSharedPreferences("Versions", 0).edit().putString("app", "1.0").putString("db", "2.3.1").commit();
        menu = menu();

        assertEquals("App Version: 1.0\nDb Version: 2.3.1\nManufacturer: " + Build.MANUFACTURER + "\nModel: " + Build.MODEL,
                ((TextView) menu.findViewById(R.id.lblVersion)).getText().toString());
        assertEquals(LaunchActivity.class.getName(), opens(menu, R.id.btnVerification));
        // A new menu for each click, because each opens() call leaves its menu finishing.
        assertEquals(VerificationActivity.class.getName() + " search", opens(menu(), R.id.btnExamSearch));
        assertEquals(MalpracticeCaptureActivity.class.getName(), opens(menu(), R.id.btnMalpractice));
        menu = menu();
        menu.findViewById(R.id.btnmenuexit).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void syncAttendancePostsPendingRecordsAndMarksThemOnlyWhenAccepted() throws Exception {
        Host.sql("insert into AttendanceRecord (ExamNumber, CandidateName, PaperCode, CenterCode) values ('0010101001', 'Ama Mensah', '301-1', 'H01')");
        // This row is already synced ('1') and must not be sent again. The first row takes the
        // default status, which the next assertion shows is '0'.
        Host.sql("insert into AttendanceRecord (ExamNumber, PaperCode, CenterCode, SyncStatus) values ('0010101003', '301-1', 'H01', '1')");
        host.server.answerWith(500);
        MainMenuActivity menu = menu();
        menu.findViewById(R.id.btnSyncAttendance).performClick();
        Host.await(() -> ShadowToast.showedToast("Attendance could not be sent to a remote server."));
        // After the 500 answer both rows keep their status, since a failed send must mark nothing
        // as sent.
        assertEquals(List.of("0", "1"), Host.column("select SyncStatus from AttendanceRecord order by Id"));

        host.server.answerWith(200);
        menu.findViewById(R.id.btnSyncAttendance).performClick();
        Host.await(() -> Host.column("select SyncStatus from AttendanceRecord where SyncStatus = '0'").isEmpty());
        // Index 1 is the second request, the one answered with 200; index 0 is the failed attempt.
        String body = host.server.bodies(ATTENDANCE).get(1);
        // The body maps ExamNumber to ExamNo and begins with the pending row; the later check
        // shows the synced row is absent.
        assertTrue(body, body.startsWith("{\"Attendances\":[{\"Id\":0,\"ExamNo\":\"0010101001\",\"CandidateName\":\"Ama Mensah\""));
        assertTrue(body, body.contains("\"PaperCode\":\"301-1\"") && !body.contains("0010101003"));
    }

    @Test
    public void syncMalpracticePostsRecordsWithTheirImagesAndMarksThemOnlyWhenAccepted() throws Exception {
        Host.sql("insert into MalpracticeRecord (Id, ExamNumber, OffenceCode) values (4, '0010101002', 'OF1')");
        Host.sql("insert into MalpracticeRecordImage (Id, MalpracticeRecordId) values (7, 4)");
        // The image file is named after the image row id, 7, and its three bytes are sent
        // Base64-encoded in the body.
        File image = new File(Host.STORAGE, "DradeTixApp/Malpractice/7.jpg");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[] {1, 2, 3});

        host.server.answerWith(500);
        MainMenuActivity menu = menu();
        menu.findViewById(R.id.btnSyncMalpractice).performClick();
        Host.await(() -> ShadowToast.showedToast("Malpractice could not be sent to a remote server."));
        assertEquals(List.of("0"), Host.column("select SyncStatus from MalpracticeRecord"));

        host.server.answerWith(200);
        menu.findViewById(R.id.btnSyncMalpractice).performClick();
        Host.await(() -> Host.column("select SyncStatus from MalpracticeRecord").equals(List.of("1")));
        // The expected body has Id as a string here, an empty string for the candidate name that
        // was never set, and one Base64 entry per image row.
        assertEquals("{\"Malpractices\":[{\"Id\":\"4\",\"ExamNo\":\"0010101002\",\"CandidateName\":\"\",\"OffenceCode\":\"OF1\","
                        + "\"MalpraciceImages\":[{\"Base64Images\":\"" + Base64.encodeToString(new byte[] {1, 2, 3}, Base64.NO_WRAP) + "\"}]}]}",
                host.server.bodies("examattendance.fleetsync.example/sync/malpracticeswithimages").get(1));
    }
}
