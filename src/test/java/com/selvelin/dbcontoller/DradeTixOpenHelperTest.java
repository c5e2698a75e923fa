/*
 * Checks that saveAttendanceRecord keeps one row per exam number and paper: saving the same record
 * twice adds one row, and changing its paper adds a second. getAllAttendanceRecords must list the
 * fields back, and getAttendanceRecordSynchedList must return the row whose SyncStatus SQL set to
 * 1. Each call opens a new helper on the device database path.
 */
package com.selvelin.dbcontoller;

import static org.junit.Assert.assertEquals;

import com.selvelin.host.Host;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DradeTixOpenHelperTest {

    @Test
    public void attendanceIsSavedOncePerPaperAndListedWithItsFields() throws Exception {
        Host.freshDatabase();
        AttendanceRecord record = new AttendanceRecord();
        record.setExamNumber("0010101001");
        record.setSubjectCode("301");
        record.setPaperCode("301-1");
        record.setCenterCode("H01");
        record.setSyncStatus("0");
        new DradeTixOpenHelper(Host.DB.getPath()).saveAttendanceRecord(record);
        // This identical save must not add a row; the size of 2 below counts 301-1 and 301-2.
        new DradeTixOpenHelper(Host.DB.getPath()).saveAttendanceRecord(record);
        record.setPaperCode("301-2");
        new DradeTixOpenHelper(Host.DB.getPath()).saveAttendanceRecord(record);
        // Only the 301-2 row is marked synched, so it must head the synched list.
        Host.sql("update AttendanceRecord set SyncStatus = '1' where PaperCode = '301-2'");

        List<AttendanceRecord> all = new DradeTixOpenHelper(Host.DB.getPath()).getAllAttendanceRecords();
        assertEquals(2, all.size());
        assertEquals("0010101001 301 301-1 H01", all.get(0).getExamNumber() + " " + all.get(0).getSubjectCode()
                + " " + all.get(0).getPaperCode() + " " + all.get(0).getCenterCode());
        AttendanceRecord synched = new DradeTixOpenHelper(Host.DB.getPath()).getAttendanceRecordSynchedList().get(0);
        assertEquals("0010101001 301-2 1", synched.getExamNumber() + " " + synched.getPaperCode() + " " + synched.getSyncStatus());
    }
}
