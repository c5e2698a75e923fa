package com.selvelin.dbcontoller;

/**
 * Subject code and name; shown by its name.
 */
public class Subject {

	String subjectCode;
	String subjectName;

	public Subject(String subjectCode, String subjectName) {
		this.subjectCode = subjectCode;
		this.subjectName = subjectName;
	}

	public String getSubjectCode() {
		return subjectCode;
	}

	@Override
	public String toString() {
		return subjectName;
	}
}
