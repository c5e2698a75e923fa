/*
 * Serializable, display-sized subset of AttendanceRecord: it drops the center code and sync fields
 * and names the exam number ExamNo. Instances start empty from the only constructor and are filled
 * through setters.
 */
package com.selvelin.dbcontoller;

import java.io.Serializable;

public class AttendanceRecordView  implements Serializable{

	/**
	 * An int like AttendanceRecord's Id, not the Long used by Attendance.
	 */
	private int Id;
	private String ExamNo;
	private String CandidateName;
	private String SubjectCode;
	private String PaperCode;
	private String ExamYear;
	private String DateTime;
	private String CountryId;
	private String ExamType;
	private int MatchingType;

  
	public AttendanceRecordView(){
		
	}


	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getExamNo() {
		return ExamNo;
	}
	public void setExamNo(String examNo) {
		ExamNo = examNo;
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
	public String getDateTime() {
		return DateTime;
	}
	/**
	 * The parameter name differs from the field, but the value is stored in DateTime unchanged as
	 * a string.
	 */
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
	
	
	
	
}
