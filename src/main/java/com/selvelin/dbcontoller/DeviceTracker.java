/*
 * Plain holder of one device's status: ids and serial number, client, app and database versions,
 * two long flags for database presence and app installation, and their dates as strings. Java lets
 * the fields declared at the bottom be used by the accessors above them.
 */
package com.selvelin.dbcontoller;

public class DeviceTracker {
	private String Deviceid;
	/**
	 * Stored as a long; this class attaches no meaning to particular values.
	 */
	private long IsDbAvail;
	
	private String DeviceSerialNo;
	private String Client;
	private String Appversion;
	
	public String getDeviceid() {
		return Deviceid;
	}
	public void setDeviceid(String deviceid) {
		Deviceid = deviceid;
	}
	public long getIsDbAvail() {
		return IsDbAvail;
	}
	public void setIsDbAvail(long isDbAvail) {
		IsDbAvail = isDbAvail;
	}
	/**
	 * Backed by the IsAppInstalled field declared further down.
	 */
	public long getIsAppInstalled() {
		return IsAppInstalled;
	}
	public void setIsAppInstalled(long isAppInstalled) {
		IsAppInstalled = isAppInstalled;
	}
	public String getAppInstalledDate() {
		return AppInstalledDate;
	}
	public void setAppInstalledDate(String appInstalledDate) {
		AppInstalledDate = appInstalledDate;
	}
	public String getDbAvailDate() {
		return DbAvailDate;
	}
	public void setDbAvailDate(String dbAvailDate) {
		DbAvailDate = dbAvailDate;
	}
	public String getClient() {
		return Client;
	}
	public void setClient(String client) {
		Client = client;
	}
	public String getAppversion() {
		return Appversion;
	}
	public void setAppversion(String appversion) {
		Appversion = appversion;
	}
	public String getDeviceSerialNo() {
		return DeviceSerialNo;
	}
	public void setDeviceSerialNo(String deviceSerialNo) {
		DeviceSerialNo = deviceSerialNo;
	}
	public String getDbversion() {
		return Dbversion;
	}
	public void setDbversion(String dbversion) {
		Dbversion = dbversion;
	}
	private long IsAppInstalled;
	private String AppInstalledDate;
	private String DbAvailDate;
	private String Dbversion;
	
	
}
