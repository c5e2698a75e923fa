/*
 * Robolectric tests that launch SplashScreenActivity against a fresh database and check its
 * start-up work. That work creates the app folders under storage, starts FleetBioService and
 * uploads pending attendance and malpractice rows plus a device report to the server Host records.
 * It also saves the database version and opens MainMenuActivity after a delay. Each test starts
 * from Host.start and Host.freshDatabase, so the rows a test inserts are the only pending records.
 * Two tests change storage: one reports a second volume holding the database, the other deletes
 * storage so the activity must report a missing database.
 */
package com.selvelin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calbezo.selvelin.MainMenuActivity;
import com.selvelin.host.Host;
import com.selvelin.services.FleetBioService;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        // Kept in a field because the assertions read host.server to see what the activity posted.
        host = Host.start();
        Host.freshDatabase();
    }

    @Test
    public void startPreparesReportsUploadsAndOpensTheMenu() throws Exception {
        // Deleting the folders first means the isDirectory checks below prove the activity created
        // them during start-up.
        String[] folders = {"StudentPassport", "Databases/StudentPassport", "FingerTempate", "Malpractice"};
        for (String folder : folders) {
            new File(Host.STORAGE, "DradeTixApp/" + folder).delete();
        }
        // The DbVersion 2.3.1 is expected twice later: in the device report body and in the
        // "Versions" preferences under "db".
        Host.sql("insert into DeviceTracker (Version, DbVersion) values ('1.0', '2.3.1')");
        Host.sql("insert into AttendanceRecord (ExamNumber, PaperCode, CenterCode) values ('0010101001', '301-1', 'H01')");
        Host.sql("insert into MalpracticeRecord (ExamNumber, OffenceCode) values ('0010101002', 'OF1')");

        // setup drives create, start and resume, so the start-up work is already under way when
        // the assertions begin.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        for (String folder : folders) {
            assertTrue(folder, new File(Host.STORAGE, "DradeTixApp/" + folder).isDirectory());
        }
        assertEquals(FleetBioService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Uploads finish on other threads, so the test polls until the attendance row and the
        // malpractice row both carry SyncStatus "1".
        Host.await(() -> Host.column("select SyncStatus from AttendanceRecord union all select SyncStatus from MalpracticeRecord")
                .equals(List.of("1", "1")));
        assertTrue(host.server.bodies("devicetracker.example/BiometricDeviceTracker/SynchDeviceDetail").get(0)
                .contains("\"Dbversion\":\"2.3.1\""));
        assertTrue(host.server.bodies("sync-server.example/sync/malpracticeswithimages").get(0)
                .startsWith("{\"Malpractices\":[{\"Id\":\"1\",\"ExamNo\":\"0010101002\""));
        assertTrue(host.server.bodies("sync-server.example/sync/attendance").get(0)
                .contains("\"ExamNo\":\"0010101001\""));
        assertEquals("2.3.1", splash.getSharedPreferences("Versions", Context.MODE_PRIVATE).getString("db", null));

        // The menu is opened from a delayed main-looper task, so the looper clock is advanced five
        // seconds before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it hands off to the menu.
        assertTrue(splash.isFinishing());
    }

    /** A device with a second storage volume: the files dirs are internal's, then the card's. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class CardVolume extends ShadowContextImpl {
        /**
         * Second files dir reported by the shadow; the card test deletes it and rebuilds the
         * database beneath it.
         */
        static final File CARD = new File(System.getProperty("java.io.tmpdir"), "card/files");

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Internal storage comes first and the card second, so start-up has to look past index
            // 0 to find a database that exists only on the card.
            return new File[] {Host.STORAGE, CARD};
        }
    }

    @Test
    @Config(shadows = CardVolume.class)
    public void startWithTheDatabaseOnTheCardUploadsItsRecords() throws Exception {
        // The database is rebuilt from the schema on the card. The only attendance row is inserted
        // there, so an upload carrying 0010101003 shows the activity read the card's database.
        File db = new File(CardVolume.CARD, "DradeTixApp/Databases/WaecGhBio.db3");
        Host.deleteTree(CardVolume.CARD);
        Host.fromSchema(db, "WaecGhBio.sql");
        Host.sql(db, "insert into AttendanceRecord (ExamNumber) values ('0010101003')");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Host.await(() -> !host.server.bodies("sync-server.example/sync/attendance").isEmpty());
        assertTrue(host.server.bodies("sync-server.example/sync/attendance").get(0).contains("\"ExamNo\":\"0010101003\""));
        // The Malpractice folder is created on the same volume as the database that was found.
        assertTrue(new File(CardVolume.CARD, "DradeTixApp/Malpractice").isDirectory());
    }

    @Test
    public void failedUploadsAreNotReportedAsSent() throws Exception {
        Host.sql("insert into AttendanceRecord (ExamNumber) values ('0010101001')");
        Host.sql("insert into MalpracticeRecord (ExamNumber) values ('0010101002')");
        // Every request is answered with HTTP 500, so both uploads are refused.
        host.server.answerWith(500);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Four toasts are awaited. Only the two upload-failure messages are checked, and the
        // malpractice message ends in three dots.
        Host.await(() -> ShadowToast.shownToastCount() == 4);
        assertTrue(ShadowToast.showedToast("Attendance could not be sent to a remote server.")
                && ShadowToast.showedToast("Malpractice could not be sent to a remote server..."));
    }

    @Test
    public void withoutStorageShowsDatabaseNotFound() throws Exception {
        // With the storage tree gone there is no database file, and start-up shows the exact
        // message below, trailing space included.
        Host.deleteTree(Host.STORAGE);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertTrue(ShadowToast.showedToast("Database not found. Please ensure Database is setup before using this App "));
    }
}
