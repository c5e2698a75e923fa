/*
 * Pairs an offence code with its type text. toString returns just the type, so an Offence shown in
 * a list appears as that text.
 */
package com.selvelin.dbcontoller;

public class Offence {

	String Code;

	String OffenceType;

	public String getOffenceType() {
		return OffenceType;
	}

	public void setOffenceType(String offenceType) {
		OffenceType = offenceType;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	@Override
	public String toString() {
		return OffenceType;
	}

}
