/*
 * Holds an exam centre with an integer id, an integer centre code, a name and a region id. The
 * constructor sets only the first three, so the region id stays 0 until setRegionid is called.
 */
package com.selvelin.dbcontoller;

public class ExamCenterGh {

	private static final long serialVersionUID = -4150506224351581129L;
    int _id;
    String _name;
    int centreCode;
    int regionid;


    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public int getCentreCode() {
        return centreCode;
    }

    public void setCentreCode(int centreCode) {
        this.centreCode = centreCode;
    }

    public ExamCenterGh(int _id, String _name, int centreCode) {
        super();
        this._id = _id;
        this._name = _name;
        this.centreCode = centreCode;
    }

    /**
     * Returns only the name, so a centre shown in a list appears by its name, or as null if the
     * name was never set.
     */
    @Override
    public String toString() {
        return _name;
    }


    public int getRegionid() {
        return regionid;
    }

    public void setRegionid(int regionid) {
        this.regionid = regionid;
    }
}
