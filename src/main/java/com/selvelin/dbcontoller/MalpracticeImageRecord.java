/*
 * Describes one stored image file for a malpractice record. It holds its own id, the malpractice
 * id it belongs to and a file name. It tracks syncing with an integer status and a date kept as a
 * string.
 */
package com.selvelin.dbcontoller;

import java.io.Serializable;

public class MalpracticeImageRecord implements Serializable {
	private int Id;
	private int MalpracticeId;
	private String Filename;
	/**
	 * Starts at 0 until it is set. The class assigns no other value itself.
	 */
	private int SynchStatus;
	private String SynchDate;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getMalpracticeId() {
		return MalpracticeId;
	}

	public void setMalpracticeId(int malpracticeId) {
		MalpracticeId = malpracticeId;
	}

	public String getFilename() {
		return Filename;
	}

	public void setFilename(String filename) {
		Filename = filename;
	}

	public int getSynchStatus() {
		return SynchStatus;
	}

	public void setSynchStatus(int synchStatus) {
		SynchStatus = synchStatus;
	}

	public String getSynchDate() {
		return SynchDate;
	}

	public void setSynchDate(String synchDate) {
		SynchDate = synchDate;
	}
}
