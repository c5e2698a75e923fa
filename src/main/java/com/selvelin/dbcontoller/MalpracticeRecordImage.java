package com.selvelin.dbcontoller;

import android.graphics.Bitmap;

/**
 * Keeps a captured Bitmap in memory for a malpractice record. It is not Serializable, so it cannot
 * travel where the Serializable record classes do.
 */
public class MalpracticeRecordImage {
	private int Id;
	private int MalpracticeRecordId;
	private Bitmap CapturedImage;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getMalpracticeRecordId() {
		return MalpracticeRecordId;
	}

	public void setMalpracticeRecordId(int malpracticeRecordId) {
		MalpracticeRecordId = malpracticeRecordId;
	}

	public Bitmap getCapturedImage() {
		return CapturedImage;
	}

	public void setCapturedImage(Bitmap capturedImage) {
		CapturedImage = capturedImage;
	}
}
