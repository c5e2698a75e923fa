/*
 * Holds a state's id and name as strings. The accessors are named getStateID and getStateName
 * rather than after the fields. toString returns the name, so a state appears by its name.
 */
package com.selvelin.dbcontoller;

import java.io.Serializable;

public class State implements Serializable {

	private static final long serialVersionUID = -419875463541581129L;
	String ID;
	String State;

	@Override
	public String toString() {
		return State;
	}

	public State(String ID, String State) {
		super();
		this.ID = ID;
		this.State = State;

	}

	public String getStateID() {
		return ID;
	}

	public void setStateID(String ID) {
		this.ID = ID;
	}

	public String getStateName() {
		return State;
	}

	public void setStateName(String State) {
		this.State = State;
	}

}
