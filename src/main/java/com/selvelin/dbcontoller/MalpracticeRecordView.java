/*
 * Holds a malpractice report together with its images. It uses the same string fields as
 * MalpracticeRecord, except that a candidate name takes the place of the invigilator and there are
 * no sync fields. It adds a list of MalpracticeRecordViewImage entries. The list is stored and
 * returned exactly as passed, so changes to it made by the caller show through the getter.
 */
package com.selvelin.dbcontoller;

import java.io.Serializable;
import java.util.List;

public class MalpracticeRecordView implements Serializable {
    private String Id;
    /**
     * The accessors here are getExamNo and setExamNo, matching the field. MalpracticeRecord uses
     * getExamNumber for the same value, so code mapping one record to the other must call the
     * different names.
     */
    private String ExamNo;
    private String CandidateName;
    private String SubjectCode;
    private String PaperCode;
    private String ExamYear;
    private String OffenceCode;
    private String OffenceDetails;
    private String DateTime;
    private String CountryId;

    private String ExamType;

    /**
     * The field name is spelled differently from its accessors, getMalpracticeImages and
     * setMalpracticeImages. Lookups by field name and lookups by property name therefore use
     * different spellings.
     */
    private List<MalpracticeRecordViewImage> MalpraciceImages;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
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

    public List<MalpracticeRecordViewImage> getMalpracticeImages() {
        return MalpraciceImages;
    }

    public void setMalpracticeImages(List<MalpracticeRecordViewImage> malpracticeImages) {
        MalpraciceImages = malpracticeImages;
    }
}
