/*
 * Serializable holder that stores and returns the same AttendanceRecord list reference it was
 * given, without copying.
 */
package com.selvelin.dbcontoller;

import java.io.Serializable;
import java.util.List;

public class AttendanceList  implements Serializable{
	private List<AttendanceRecord> Attendances;
	public List<AttendanceRecord> getAttendances() {
		return Attendances;
	}

	public void setAttendances(List<AttendanceRecord> attendances) {
		Attendances = attendances;
	}


    
}
