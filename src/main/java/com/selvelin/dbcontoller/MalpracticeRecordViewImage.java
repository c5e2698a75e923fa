/*
 * Wraps one image as a string for MalpracticeRecordView's image list. It has no id or record link
 * of its own.
 */
package com.selvelin.dbcontoller;

public class MalpracticeRecordViewImage {
    private String Base64Images;

    public String getBase64Images() {
        return Base64Images;
    }

    public void setBase64Images(String base64Images) {
        Base64Images = base64Images;
    }
}
