/*
 * Id and name pair whose toString returns only the name, so anything rendering it as text shows
 * the name while get_id keeps the id.
 */
package com.selvelin.dbcontoller;

public class CustodianPont {

	String _id;
	String _name;
	
	public String get_id() {
		return _id;
	}
	public void set_id(String id) {
		this._id = id;
	}
	public String get_name() {
		return _name;
	}
	public void set_name(String name) {
		this._name = name;
	}
	
	public CustodianPont( String pp_id,String pp_name){
		
		this._id=pp_id;
		this._name=pp_name;
		
	}
	
	@Override
    public String toString() {
        return _name;
    }
	
}
