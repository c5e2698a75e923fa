/*
 * Holds one exam centre as three strings: id, name and centre code. The constructor sets all three
 * at once and the setters change them one at a time. It can be Java-serialized, and toString
 * returns only the name, so a centre shown in a list appears by its name.
 */
package com.selvelin.dbcontoller;

import java.io.Serializable;

public class ExamCenter implements Serializable {

	private static final long serialVersionUID = -4150506224351581129L;
	String _id;
	String _name;
	String centreCode;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String get_name() {
		return _name;
	}

	public void set_name(String _name) {
		this._name = _name;
	}

	public String getCentreCode() {
		return centreCode;
	}

	public void setCentreCode(String centreCode) {
		this.centreCode = centreCode;
	}

	public ExamCenter(String _id, String _name, String centreCode) {
		super();
		this._id = _id;
		this._name = _name;
		this.centreCode = centreCode;
	}

	@Override
	public String toString() {
		return _name;
	}

}
