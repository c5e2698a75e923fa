/*
 * Holds one malpractice report as plain strings: ids, exam number, invigilator, subject and paper
 * codes, year, offence code and details, a timestamp, country, exam type and sync state. It is
 * serializable and has only the default constructor. Every field starts null until its setter
 * runs.
 */
package com.selvelin.dbcontoller;

import java.io.Serializable;

public class MalpracticeRecord implements Serializable {
	private String Id;
	/**
	 * The accessors for this field are named getExamNumber and setExamNumber, not after the field.
	 * Bean-style property lookup therefore sees a property called examNumber.
	 */
	private String ExamNo;
	private String Invigilator;
	private String SubjectCode;
	private String PaperCode;
	private String ExamYear;
	private String OffenceCode;
	private String OffenceDetails;
	/**
	 * The timestamp is a plain string, so no format is checked or parsed here.
	 */
	private String DateTime;
	private String CountryId;

	private String ExamType;

	/**
	 * Sync status and sync date are strings here. MalpracticeImageRecord keeps its sync status as
	 * an int, so the two are not directly comparable.
	 */
	private String SyncStatus;
	private String SyncDate;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getExamNumber() {
		return ExamNo;
	}

	public void setExamNumber(String examNumber) {
		ExamNo = examNumber;
	}

	public String getInvigilator() {
		return Invigilator;
	}

	public void setInvigilator(String invigilator) {
		Invigilator = invigilator;
	}

	public String getSubjectCode() {
		return SubjectCode;
	}

	public void setSubjectCode(String subjectCode) {
		SubjectCode = subjectCode;
	}

	public String getPaperCode() {
		return PaperCode;
	}

	public void setPaperCode(String paperCode) {
		PaperCode = paperCode;
	}

	public String getExamYear() {
		return ExamYear;
	}

	public void setExamYear(String examYear) {
		ExamYear = examYear;
	}

	public String getOffenceCode() {
		return OffenceCode;
	}

	public void setOffenceCode(String offenceCode) {
		OffenceCode = offenceCode;
	}

	public String getOffenceDetails() {
		return OffenceDetails;
	}

	public void setOffenceDetails(String offenceDetails) {
		OffenceDetails = offenceDetails;
	}

	public String getDateTime() {
		return DateTime;
	}

	public void setDateTime(String dateTime) {
		DateTime = dateTime;
	}

	public String getCountryId() {
		return CountryId;
	}

	public void setCountryId(String countryId) {
		CountryId = countryId;
	}

	public String getExamType() {
		return ExamType;
	}

	public void setExamType(String examType) {
		ExamType = examType;
	}

	public String getSyncStatus() {
		return SyncStatus;
	}

	public void setSyncStatus(String syncStatus) {
		SyncStatus = syncStatus;
	}

	public String getSyncDate() {
		return SyncDate;
	}

	public void setSyncDate(String syncDate) {
		SyncDate = syncDate;
	}
}
