/*
 * Robolectric tests of the upload and export paths for attendance and malpractice data.
 * FleetBioService.publishAttendance writes a CSV beside the database. AttendanceExportService
 * sends records in batches of ten and flags only accepted ones. It also schedules its timer by the
 * last sync time and the hour of day. AutoSyncService uploads pending attendance and malpractice
 * with their images and updates LastSynchDate. Each test starts from Host.start and
 * Host.freshDatabase, inserts its own rows, and reads request bodies from host.server by endpoint.
 */
package com.selvelin.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.selvelin.dbcontoller.DradeTixOpenHelper;
import com.selvelin.host.Host;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncServicesTest {

    /**
     * Endpoints whose request bodies the export and auto-sync tests read back.
     */
    private static final String ATTENDANCE = "attendance.example/SynchService/GhSynchAttendanceList";
    private static final String MALPRACTICE = "attendance.example/SynchService/GhSynchMalpracticeList";
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        Host.freshDatabase();
    }

    /**
     * Inserts count attendance rows whose exam numbers end in a zero-padded index, e.g. i = 7
     * gives 0010101007. All other columns are the same.
     */
    private static void attendance(int count) {
        for (int i = 0; i < count; i++) {
            Host.sql("insert into AttendanceRecord (ExamNumber, CandidateName, SubjectCode, PaperCode, CenterCode, ExamYear)"
                    + " values (?, 'Ama Mensah', '301', '301-1', 'H01', '2026')", String.format("00101010%02d", i));
        }
    }

    private AttendanceExportService export() {
        return (AttendanceExportService) host.services.get(AttendanceExportService.class);
    }

    @Test
    public void publishAttendanceWritesTheCsv() throws Exception {
        attendance(2);
        ((FleetBioService) host.services.get(FleetBioService.class)).publishAttendance();
        // The CSV is written in the same folder as the database.
        File csv = new File(Host.DB.getParentFile(), "AttendanceList.csv");
        // Publishing finishes on another thread, so the test polls until the file has the header
        // plus two rows.
        Host.await(() -> read(csv).size() == 3);
        List<String> lines = read(csv);
        assertEquals("\"Id\",\"ExamNumber\",\"CandidateName\",\"SubjectCode\",\"CenterCode\",\"PaperCode\",\"ExamYear\","
                + "\"DateTime\",\"CountryId\",\"ExamType\",\"SyncStatus\",\"SyncDate\"", lines.get(0));
        // The second data row carries Id "0" and exam number 0010101001, followed by the columns
        // in header order.
        assertTrue(lines.get(2), lines.get(2).startsWith("\"0\",\"0010101001\",\"Ama Mensah\",\"301\",\"H01\",\"301-1\",\"2026\","));
    }

    /**
     * Any read failure, such as the file not existing yet, gives an empty list so the polling loop
     * keeps going.
     */
    private static List<String> read(File file) {
        try {
            return Files.readAllLines(file.toPath());
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    @Test
    public void exportServiceSendsAttendanceInBatchesOfTenAndFlagsAccepted() throws Exception {
        attendance(12);
        // With every request refused, none of the 12 rows is flagged and all keep SyncStatus '0'.
        host.server.answerWith(500);
        export().doAttendanceMigrationTask();
        assertEquals(List.of("12"), Host.column("select count(*) from AttendanceRecord where SyncStatus = '0'"));

        // Recorded bodies are dropped so the second run's requests start at index 0; this run is
        // expected to be accepted.
        host.server.clear();
        export().doAttendanceMigrationTask();
        List<String> bodies = host.server.bodies(ATTENDANCE);
        // 12 rows go as one batch of 10 and one of 2, and each body is a bare JSON array.
        assertEquals(10, new JSONArray(bodies.get(0)).length());
        assertEquals(2, new JSONArray(bodies.get(1)).length());
        assertTrue(bodies.get(0), bodies.get(0).startsWith("[{\"Id\":1,\"ExamNumber\":\"0010101000\",\"CandidateName\":\"Ama Mensah\","
                + "\"SubjectCode\":\"301\",\"CenterCode\":\"H01\",\"PaperCode\":\"301-1\",\"ExamYear\":\"2026\""));
        // All 12 rows are reported as synced only after both batches were accepted.
        assertEquals(12, new DradeTixOpenHelper(Host.DB.getPath()).getAttendanceRecordSynchedList().size());
        assertTrue(ShadowToast.showedToast("12 Attendance data has been sent to remote server"));
    }

    @Test
    public void exportServiceSendsMalpracticeInBatchesOfTenAndFlagsThem() throws Exception {
        for (int i = 0; i < 11; i++) {
            // Eleven malpractice rows; the eleventh, index 10, has exam number 0010101010 and must
            // be in the second request.
            Host.sql("insert into Malpractice (Examno, Offence, Loggeddate) values (?, 'OF1', '2026-12-17 09:00:00')", String.format("00101010%02d", i));
        }
        export().doAttendanceMalpracticeTask();
        assertEquals(2, host.server.bodies(MALPRACTICE).size());
        assertTrue(host.server.bodies(MALPRACTICE).get(1).contains("\"Examnum\":\"0010101010\""));
        assertEquals(List.of("11"), Host.column("select count(*) from Malpractice where IsSync = 1"));
    }

    @Test
    public void startTimerSchedulesOnlyInTheHourWindowAfterTwelveHours() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long hour = 60 * 60 * 1000;
        Host.sql("update LastSynchDate set SyncDate = ?", format.format(new Date(System.currentTimeMillis() - 11 * hour)));
        export().startTimer();
        // The timer is cancelled straight away so the task never actually runs during the test.
        export().timer.cancel();
        assertEquals(0, export().timerTask.scheduledExecutionTime());

        // Second case: 13 hours have passed, and the task is scheduled only when the current hour
        // is 11 to 14 inclusive. The expectation is computed from the real clock, so the test
        // passes at any hour.
        Host.sql("update LastSynchDate set SyncDate = ?", format.format(new Date(System.currentTimeMillis() - 13 * hour)));
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        export().startTimer();
        export().timer.cancel();
        assertEquals(now >= 11 && now <= 14, export().timerTask.scheduledExecutionTime() != 0);
    }

    @Test
    public void startTimerAndDestroyCancelThePreviousTimer() {
        export().startTimer();
        Timer first = export().timer;
        export().startTimer();
        export().onDestroy();
        for (Timer timer : List.of(first, export().timer)) {
            // Timer.schedule throws IllegalStateException on a cancelled timer. This shows both
            // the replaced timer and the one ended by onDestroy were cancelled.
            assertThrows(IllegalStateException.class, () -> timer.schedule(export().new SyncTimerTask(), 3600000));
        }
    }

    @Test
    public void splitCutsConsecutiveParts() {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < 23; i++) {
            items.add(i);
        }
        List<List<Integer>> parts = AttendanceExportService.split(items, 10);
        // 23 items cut by 10 give parts of 10, 10 and 3, and the third part starts at item 20; an
        // empty list gives no parts.
        assertEquals(List.of(10, 10, 3), List.of(parts.get(0).size(), parts.get(1).size(), parts.get(2).size()));
        assertEquals(Integer.valueOf(20), parts.get(2).get(0));
        assertTrue(AttendanceExportService.split(new ArrayList<>(), 10).isEmpty());
    }

    @Test
    public void autoSyncUploadsPendingAttendanceAndMalpracticeWithImagesAndFlagsThem() throws Exception {
        attendance(1);
        // This row is already synced and must not appear in the attendance body.
        Host.sql("insert into AttendanceRecord (ExamNumber, SyncStatus) values ('0010101099', '1')");
        Host.sql("insert into MalpracticeRecord (Id, ExamNumber, OffenceCode) values (4, '0010101002', 'OF1')");
        Host.sql("insert into MalpracticeRecordImage (Id, MalpracticeRecordId) values (7, 4)");
        File image = new File(Host.STORAGE, "DradeTixApp/Malpractice/7.jpg");
        image.getParentFile().mkdirs();
        // The image file is named after the image row's Id 7; its bytes 1, 2, 3 are Base64 "AQID"
        // in the body below.
        Files.write(image.toPath(), new byte[] {1, 2, 3});

        Robolectric.setupService(AutoSyncService.class);
        // Polls until both attendance rows, the malpractice row and its image row are all flagged
        // "1".
        Host.await(() -> Host.column("select SyncStatus from AttendanceRecord union all select SynchStatus from MalpracticeRecord"
                + " union all select SynchStatus from MalpracticeRecordImage").equals(List.of("1", "1", "1", "1")));
        String attendance = host.server.bodies(ATTENDANCE).get(0);
        assertTrue(attendance, attendance.startsWith("{\"Attendances\":[{\"Id\":1,\"ExamNumber\":\"0010101000\""));
        assertFalse(attendance.contains("0010101099"));
        String malpractice = host.server.bodies(MALPRACTICE).get(0);
        assertTrue(malpractice, malpractice.startsWith("{\"Malpractices\":[{\"Id\":4,\"ExamNo\":\"0010101002\""));
        assertTrue(malpractice, malpractice.contains("\"MalpracticeImages\":[{\"Id\":7,\"MalpracticeId\":4,\"Base64Images\":\"AQID\"}]"));
        // LastSynchDate starts at the fresh database's value and must change once the sync
        // completes.
        Host.await(() -> !Host.column("select SyncDate from LastSynchDate").equals(List.of("2000-01-01 00:00:00")));
        Host.await(() -> ShadowToast.showedToast("1 Attendance record(s) has been sent to remote server")
                && ShadowToast.showedToast("1 Malpractice record(s) has been sent to remote server"));
    }

    @Test
    public void autoSyncLeavesRefusedUploadsPending() throws Exception {
        attendance(1);
        Host.sql("insert into MalpracticeRecord (ExamNumber) values ('0010101002')");
        host.server.answerWith(500);
        Robolectric.setupService(AutoSyncService.class);
        // Waits until one attendance and one malpractice request have been recorded. The short
        // sleep then gives any late flag update time to land before the flags are read.
        Host.await(() -> host.server.bodies(ATTENDANCE).size() + host.server.bodies(MALPRACTICE).size() == 2);
        Thread.sleep(500);
        assertEquals(List.of("0", "0"), Host.column("select SyncStatus from AttendanceRecord union all select SynchStatus from MalpracticeRecord"));
        Host.await(() -> ShadowToast.showedToast("0 Attendance record(s) has been sent to remote server")
                && ShadowToast.showedToast("0 Malpractice record(s) has been sent to remote server"));
    }
}
