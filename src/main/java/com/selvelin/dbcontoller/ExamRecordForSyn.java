/*
 * Bundles a list of malpractice request objects with a list of image models into one serializable
 * object, so both can be passed together. The setters keep the lists passed in and the getters
 * return those same lists, with no copy.
 */
package com.selvelin.dbcontoller;

import com.renladex.MalpracticeApiRequest;

import java.io.Serializable;
import java.util.List;

public class ExamRecordForSyn implements Serializable {

	private List<MalpracticeApiRequest> Malpractices;

	private List<MalpracticeImageModel> MalpracticeImages;

	public List<MalpracticeApiRequest> getMalpractices() {
		return Malpractices;
	}

	public void setMalpractices(List<MalpracticeApiRequest> malpractices) {
		Malpractices = malpractices;
	}

	public List<MalpracticeImageModel> getMalpracticeImages() {
		return MalpracticeImages;
	}

	public void setMalpracticeImages(List<MalpracticeImageModel> malpracticeImages) {
		MalpracticeImages = malpracticeImages;
	}
}
