/*
 * Serializable attendance entry with candidate, exam and center details plus a sync status and
 * sync date, all kept as strings except the two int fields Id and MatchingType. The full
 * constructor leaves Id and MatchingType at 0, so they must be set through their setters.
 */
package com.selvelin.dbcontoller;

import java.io.Serializable;

public class AttendanceRecord implements Serializable{

	/**
	 * An int here, while Attendance keeps its id as a Long.
	 */
	private int Id;
	private String ExamNumber;
	private String CandidateName;
	private String SubjectCode;
	private String CenterCode;
	private String PaperCode;
	private String ExamYear;
	/**
	 * Date and time kept as a string; no format is checked here.
	 */
	private String DateTime;
	private String CountryId;
	private String ExamType;
	/**
	 * Free-form strings; this class gives no meaning to their values.
	 */
	private String SyncStatus;
	private String SyncDate;
	private int MatchingType;

  
	public AttendanceRecord(){
		
	}
	
	/**
	 * Parameter order differs from field order: paperCode comes before centerCode, and since every
	 * parameter is a String, swapped arguments compile and silently land in the wrong fields.
	 */
	public AttendanceRecord(String examNumber, String candidateName, String subjectCode, String paperCode, String centerCode, String examYear, String datetime,String countryId, String examType,String Syncstatus, String syncDate ){
		
		    this.ExamNumber=examNumber;
		    this.CandidateName=candidateName;
		    this.SubjectCode=subjectCode;
		    this.CenterCode=centerCode;
		    this.PaperCode=paperCode;
		    this.ExamYear=examYear;
		    this.DateTime=datetime;
		    this.CountryId=countryId;
		    this.ExamType=examType;
		    this.SyncStatus=Syncstatus;
		    this.SyncDate=syncDate;  
	}


	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getExamNumber() {
		return ExamNumber;
	}
	public void setExamNumber(String examNumber) {
		ExamNumber = examNumber;
	}
	public String getCandidateName() {
		return CandidateName;
	}
	public void setCandidateName(String candidateName) {
		CandidateName = candidateName;
	}
	public String getSubjectCode() {
		return SubjectCode;
	}
	public void setSubjectCode(String subjectCode) {
		SubjectCode = subjectCode;
	}
	public String getCenterCode() {
		return CenterCode;
	}
	public void setCenterCode(String centerCode) {
		CenterCode = centerCode;
	}
	public String getPaperCode() {
		return PaperCode;
	}
	public void setPaperCode(String paperCode) {
		PaperCode = paperCode;
	}
	public String getExamYear () {
		return ExamYear;
	}
	public void setExamYear(String examYear) {
		ExamYear = examYear;
	}
	public String getDateTime() {
		return DateTime;
	}
	public void setDateTime(String logDatetime) {
		DateTime = logDatetime;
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

	public void setSyncStatus(String syncstatus) {
		SyncStatus = syncstatus;
	}

	public String getSyncDate() {
		return SyncDate;
	}

	public void setSyncDate(String syncdate) {
		SyncDate = syncdate;
	}
	public int getMatchingType() {
		return MatchingType;
	}

	public void setMatchingType(int matchingType) {
		MatchingType = matchingType;
	}
	
	
}
