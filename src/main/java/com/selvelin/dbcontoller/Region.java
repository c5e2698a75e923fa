/*
 * Value holder whose toString returns only the name, so anything that renders a Region as text
 * shows its name. The id is the only field with a getter.
 */
package com.selvelin.dbcontoller;

/**
 * Region id, code and name; shown by its name.
 */
public class Region {

	int id;
	String code;
	String name;

	public Region(int id, String code, String name) {
		this.id = id;
		this.code = code;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
