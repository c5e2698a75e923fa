/*
 * Serializable record of one candidate's exam attendance, holding center, paper, subject, exam
 * number, log date, matching type, sync flag and candidate details. Three constructors fill
 * different subsets of fields, and any field a constructor skips keeps its Java default until a
 * setter runs. isSubjectRegistered is a helper that searches a given Subject list and does not
 * touch this object's fields.
 */
package com.selvelin.dbcontoller;

import java.io.Serializable;
import java.util.ArrayList;

public class Attendance implements Serializable{

	/**
	 * Changing this value makes previously serialized Attendance objects fail to deserialize.
	 */
	private static final long serialVersionUID = 5819684389574738939L;
	private String centercode;
	private String PaperCode;
	private String stateid;
	private String subjectCode;
	private String examNumber;
	private String logDate;
	private Long id;
	private int MatchingType;

	/**
	 * No constructor sets this flag; it changes only through setIsSubjectRegistered.
	 */
	private int IsSubjectRegistered;
	private int isServerSynched;
	
	private String CandidateName;
	private String ExamYear;	
	private String CountryId;
	private String ExamType;
	
	
	

	public Attendance() {

	}

	/**
	 * isServerSynched and PaperCode stay at their defaults (0, null) after this constructor.
	 */
	public Attendance(long id, String stateId, String subjectCode, String ExamNo,
			 String logDate, int matchingType, String centerCode) {
		this.MatchingType = matchingType;
		this.stateid = stateId;
		this.subjectCode = subjectCode;
		this.examNumber = ExamNo;
		this.logDate = logDate;
		this.id=id;
		this.centercode=centerCode;

	}

	/**
	 * MatchingType, isServerSynched and the candidate name, year, country and type fields keep
	 * their defaults after this constructor.
	 */
	public Attendance(long id, String stateId,String paperCode, String subjectCode, String ExamNo,
			 String logDate, int matchingType, String centerCode) {

		this.stateid = stateId;
		this.PaperCode=paperCode;
		this.subjectCode = subjectCode;
		this.examNumber = ExamNo;

		this.logDate = logDate;
		this.id=id;
		this.centercode=centerCode;

	}

	/**
	 * The only constructor that sets every field except IsSubjectRegistered; id is a boxed Long
	 * here and may be passed as null.
	 */
	public Attendance(String stateId, String centerCode, int isServerSynched,
			int matchingType, String subjectCode, String ExamNo, 
			String logDate, Long id,String paperCode, String candidateName,String examYear, String countryId, String examType) {

		this.stateid = stateId;
		this.centercode=centerCode;
		this.isServerSynched=isServerSynched;
		this.MatchingType=matchingType;
		this.subjectCode = subjectCode;
		this.examNumber = ExamNo;

		this.logDate = logDate;
		this.id=id;
		this.PaperCode=paperCode;
		this.CandidateName=candidateName;
		this.ExamYear=examYear;
		this.CountryId=countryId;
		this.ExamType=examType;
	}




	public String getCenterCode() {
		return centercode;
	}

	public void setCenterCode(String CenterCode) {
		this.centercode=CenterCode;
	}


	public String getPaperCode() {
		return PaperCode;
	}

	public void setPaperCode(String paperCode) {
		this.PaperCode=paperCode;
	}


	/**
	 * Null when the no-argument constructor was used and setId was never called.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getStateid() {
		return stateid;
	}

	public void setStateid(String stateId) {
		this.stateid = stateId;
	}

	public String getSubjectCode() {
		return subjectCode;
	}

	public void setSubjectCode(String subjectCode) {
		this.subjectCode = subjectCode;
	}

	public String getExamNumber() {
		return examNumber;
	}

	public void setExamNumber(String ExamNo) {
		this.examNumber = ExamNo;
	}

	public String getLogDate() {
		return logDate;
	}

	public void setLogDate(String logDate) {
		this.logDate = logDate;
	}

	public int getMatchingType() {
		return MatchingType;
	}

	public void setMatchingType(int matchingType) {
		MatchingType = matchingType;
	}


	/**
	 * Returns true on the first Subject whose subjectCode, after trimming, equals the argument
	 * exactly; the argument is not trimmed and case matters, so a stored " MTH " matches "MTH" but
	 * not "MTH " or "mth". Entries with a null code are skipped, an empty list gives false, and a
	 * null list throws NullPointerException.
	 */
	public boolean isSubjectRegistered(ArrayList<Subject> arl,String subjectCode){

		boolean result=false;

		for (Subject sub: arl) {
			if(sub.subjectCode!=null && sub.subjectCode.trim().equals(subjectCode)){

				result=true;
				break;
			}

		}

		return result;
	}

	public int getIsSubjectRegistered() {
		return IsSubjectRegistered;
	}

	public void setIsSubjectRegistered(int isSubjectRegistered) {
		IsSubjectRegistered = isSubjectRegistered;
	}

	public int getIsServerSynched() {
		return isServerSynched;
	}

	public void setIsServerSynched(int isServerSynched) {
		this.isServerSynched = isServerSynched;
	}

	public String getCandidateName() {
		return CandidateName;
	}

	public void setCandidateName(String candidateName) {
		CandidateName = candidateName;
	}

	public String getExamYear() {
		return ExamYear;
	}

	public void setExamYear(String examYear) {
		ExamYear = examYear;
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
