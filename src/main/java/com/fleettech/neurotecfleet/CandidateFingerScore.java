package com.fleettech.neurotecfleet;

import com.digitalpersona.uareu.Fmd;

/**
 * One finger template of a candidate, with the candidate id as text.
 */
public class CandidateFingerScore {

	String _id;
	Fmd fmd;

	public CandidateFingerScore(String _id, Fmd fmd) {
		this._id = _id;
		this.fmd = fmd;
	}

	public String get_id() {
		return _id;
	}

	public Fmd getFmd() {
		return fmd;
	}
}
