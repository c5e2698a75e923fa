/*
 * Holds one logged malpractice case as mutable fields: a long id, exam number, offence,
 * invigilator and its type, details, log date, centre code, several forms of evidence and an
 * integer sync flag. There is no constructor beyond the default one. Every field is
 * package-private and set through setters, so unset strings and the evidence array stay null, and
 * the id and flag stay 0.
 */
package com.selvelin.dbcontoller;

public class Malpractice {

	long id;
	String Examnum;
	String Offence;
	String Ingilator;
	String Details;
	String loggedate;
	  String InigilatorType;
	String OtherEvidence;
	/**
	 * Evidence can be kept as raw bytes here, as a string in EvidenceString64 or as a URL in
	 * evidencePixUrl. Nothing in this class keeps the three in step with each other.
	 */
	byte[] Evidence;
	String EvidenceString64;
	String centercode;
	String evidencePixUrl;
	/**
	 * An int rather than a boolean. The class gives it no meaning beyond its default of 0.
	 */
	int isSync;
	
	
	public int getIsSync() {
		return isSync;
	}

	public void setIsSync(int isSync) {
		this.isSync = isSync;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getExamnum() {
		return Examnum;
	}

	public void setExamnum(String examnum) {
		this.Examnum = examnum;
	}

	public String getOffence() {
		return Offence;
	}

	public void setOffence(String offence) {
		this.Offence = offence;
	}

	public String getIngilator() {
		return Ingilator;
	}

	public void setIngilator(String ingilator) {
		this.Ingilator = ingilator;
	}

	public String getDetails() {
		return Details;
	}

	public void setDetails(String details) {
		this.Details = details;
	}

	public byte[] getEvidence() {
		return Evidence;
	}

	public void setEvidence(byte[] evidence) {
		this.Evidence = evidence;
	}

	public String getEvidenceString64() {
		return EvidenceString64;
	}

	public void setEvidenceString64(String evidenceString64) {
		this.EvidenceString64 = evidenceString64;
	}

	public String getCentercode() {
		return centercode;
	}

	public void setCentercode(String centercode) {
		this.centercode = centercode;
	}

	public String getEvidencePixUrl() {
		return evidencePixUrl;
	}

	public void setEvidencePixUrl(String evidencePixUrl) {
		this.evidencePixUrl = evidencePixUrl;
	}

	public String getLoggedate() {
		return loggedate;
	}

	public void setLoggedate(String loggedate) {
		this.loggedate = loggedate;
	}

	public String getOtherEvidence() {
		return OtherEvidence;
	}

	public void setOtherEvidence(String otherEvidence) {
		this.OtherEvidence = otherEvidence;
	}

	public String getInigilatorType() {
		return InigilatorType;
	}

	public void setInigilatorType(String inigilatorType) {
		this.InigilatorType = inigilatorType;
	}



	

}
