/*
 * Holds one malpractice record as a mutable, serializable data object: an integer id and ten
 * string fields such as exam number, candidate name, offence code and country id. Callers either
 * pass every value to the full constructor, or use the empty constructor and fill fields through
 * setters. Getters return the stored values unchanged.
 */
package com.renladex;

import java.io.Serializable;

/**
 * Serializable lets instances go through Java object serialization, and every field is an int or a
 * String.
 */
public class MalpracticeApiRequest implements Serializable{
    /**
     * Stays 0 when the empty constructor is used; every String field stays null until set.
     */
    private int Id;

    private String ExamNo ;
    private String CandidateName ;
    private String SubjectCode ;
    private String PaperCode;
    private String ExamYear ;
    private String OffenceCode ;
    private String OffenceDetails ;
    /**
     * Kept as plain text; nothing here parses or checks its format.
     */
    private String DateTime;
    private String CountryId ;
    private String ExamType;

   public MalpracticeApiRequest (){}

    /**
     * Copies each argument into its field in parameter order. Ten of the parameters are Strings,
     * so swapped arguments still compile: passing PaperCode before SubjectCode stores each in the
     * other's field.
     */
    public MalpracticeApiRequest(int Id, String ExamNo, String CandidateName, String SubjectCode, String PaperCode, String ExamYear,
                                 String OffenceCode, String OffenceDetails, String DateTime, String CountryId, String ExamType) {
        this.Id = Id;
        this.ExamNo = ExamNo;
        this.CandidateName = CandidateName;
        this.SubjectCode = SubjectCode;
        this.PaperCode = PaperCode;
        this.ExamYear = ExamYear;
        this.OffenceCode = OffenceCode;
        this.OffenceDetails = OffenceDetails;
        this.DateTime = DateTime;
        this.CountryId = CountryId;
        this.ExamType = ExamType;
    }

    public int getId() {
        return Id;
    }

    /**
     * Setters store the value exactly as given, null included, with no trimming or checks.
     */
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
}
