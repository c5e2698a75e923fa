/*
 * Holds a paper's code, name, type and subject code as strings. It is serializable. It can be
 * built empty and filled through the setters, or filled all at once by the four-argument
 * constructor.
 */
package com.selvelin.dbcontoller;

import java.io.Serializable;

public class Paper implements Serializable {

	private String PaperCode;
	private String PaperName;
	private String PaperType;
	private String SubjectCode;

	/**
	 * Leaves every field null until the setters run. An empty Paper therefore prints as null.
	 */
	public Paper() {

	}

	public Paper(String paperCode, String paperName, String paperType, String subjectCode) {
		super();
		this.PaperCode = paperCode;
		this.PaperName = paperName;
		this.PaperType = paperType;
		this.SubjectCode = subjectCode;
	}

	public String getPaperCode() {
		return PaperCode;
	}

	public void setPaperCode(String paperCode) {
		PaperCode = paperCode;
	}

	public String getPaperName() {
		return PaperName;
	}

	public void setPaperName(String paperName) {
		PaperName = paperName;
	}

	public String getPaperType() {
		return PaperType;
	}

	public void setPaperType(String paperType) {
		PaperType = paperType;
	}

	public String getSubjectCode() {
		return SubjectCode;
	}

	public void setSubjectCode(String subjectCode) {
		SubjectCode = subjectCode;
	}

	/**
	 * Goes through getPaperName, so a list of papers appears by paper name.
	 */
	@Override
	public String toString() {
		return this.getPaperName();
	}

}
