/*
 * Pairs an integer id with two byte arrays, one labelled left and one labelled right. The setters
 * keep the arrays as passed, and the getters return those same arrays without copying them.
 */
package com.selvelin.dbcontoller;

public class FmdFrmDb {

	int id;
	byte[] LeftFmd;
	byte[] RightFmd;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public byte[] getLeftFmd() {
		return LeftFmd;
	}

	public void setLeftFmd(byte[] leftFmd) {
		this.LeftFmd = leftFmd;
	}

	public byte[] getRightFmd() {
		return RightFmd;
	}

	public void setRightFmd(byte[] rightFmd) {
		this.RightFmd = rightFmd;
	}
	
}
