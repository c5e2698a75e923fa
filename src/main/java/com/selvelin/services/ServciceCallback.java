package com.selvelin.services;

import com.selvelin.dbcontoller.CandidateDetail;

/**
 * Implemented by the screen that FleetBioService reports a verification result to.
 */
public interface ServciceCallback {
	void loadCandidateData(CandidateDetail candidateDetail);
}
