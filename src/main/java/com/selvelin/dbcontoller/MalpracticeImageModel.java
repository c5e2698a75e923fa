/*
 * Links one image, held as a string, to a malpractice record through MalpracticeId. It is
 * serializable, so lists of it can be carried inside ExamRecordForSyn.
 */
package com.selvelin.dbcontoller;

import java.io.Serializable;

public class MalpracticeImageModel implements Serializable {

	private int Id;
	private int MalpracticeId;
	private String Base64Images;

	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public int getMalpracticeId() {
		return MalpracticeId;
	}
	public void setMalpracticeId(int malpracticeId) {
		MalpracticeId = malpracticeId;
	}
	public String getBase64Images() {
		return Base64Images;
	}
	public void setBase64Images(String base64Images) {
		Base64Images = base64Images;
	}
}
