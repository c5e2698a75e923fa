/*
 * Plain holder for one candidate's identity, exam number, centre and up to nine subject slots, all
 * filled through setters. The subject slots have no getters of their own and are read back only as
 * one filtered list.
 */
package com.selvelin.dbcontoller;

import java.util.ArrayList;
import java.util.List;

/**
 * A candidate as read from the candidate table. Subjects that were not registered are held as
 * "N/A".
 */
public class CandidateDetail {

	String Id;
	String Name;
	String ExamNum;
	String Gender;
	String Dob;
	/**
	 * Numeric centre id; every other field is text.
	 */
	int Centerid;
	/**
	 * getRegisteredSubjectDetails reads these nine slots in slot order, so the slot a subject is
	 * set into decides its place in that list.
	 */
	String Subject1;
	String Subject2;
	String Subject3;
	String Subject4;
	String Subject5;
	String Subject6;
	String Subject7;
	String Subject8;
	String Subject9;
	String Passport;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getExamNum() {
		return ExamNum;
	}

	public void setExamNum(String examNum) {
		ExamNum = examNum;
	}

	public String getGender() {
		return Gender;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	public String getDob() {
		return Dob;
	}

	public void setDob(String dob) {
		Dob = dob;
	}

	public int getCenterid() {
		return Centerid;
	}

	public void setCenterid(int centerid) {
		Centerid = centerid;
	}

	public void setSubject1(String subject1) {
		Subject1 = subject1;
	}

	public void setSubject2(String subject2) {
		Subject2 = subject2;
	}

	public void setSubject3(String subject3) {
		Subject3 = subject3;
	}

	public void setSubject4(String subject4) {
		Subject4 = subject4;
	}

	public void setSubject5(String subject5) {
		Subject5 = subject5;
	}

	public void setSubject6(String subject6) {
		Subject6 = subject6;
	}

	public void setSubject7(String subject7) {
		Subject7 = subject7;
	}

	public void setSubject8(String subject8) {
		Subject8 = subject8;
	}

	public void setSubject9(String subject9) {
		Subject9 = subject9;
	}

	public void setPassport(String passport) {
		Passport = passport;
	}

	/**
	 * The candidate's subjects in order, leaving out those held as "N/A" (or never set).
	 */
	public List<String> getRegisteredSubjectDetails() {
		List<String> subjects = new ArrayList<String>();
		// Example: slots "301", "N/A", unset, "302" and the rest "N/A" give ["301", "302"]. The
		// result keeps slot order and has zero to nine entries.
		for (String subject : new String[] { Subject1, Subject2, Subject3, Subject4, Subject5,
				Subject6, Subject7, Subject8, Subject9 }) {
			// The null test comes first so that an unset slot is dropped and not added. The match
			// with "N/A" is exact, so "n/a" or " N/A" would be kept as a subject.
			if (subject != null && !"N/A".equals(subject)) {
				subjects.add(subject);
			}
		}
		return subjects;
	}
}
