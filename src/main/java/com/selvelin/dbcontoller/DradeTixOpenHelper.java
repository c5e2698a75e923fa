/*
 * Reads and writes an exam-centre SQLite database on the device: lookup lists for selection
 * screens, candidate details and fingerprint templates, attendance and malpractice records with
 * their sync flags, device-tracker data, and evidence images kept as files in the malpractice
 * folder. The query and update methods share the single db connection opened by a constructor, and
 * most of them close it before returning, so one instance normally serves one call. The path
 * constructor keeps its path, which lets the malpractice sync updates and the image listing reopen
 * a closed connection. Most lookup lists start with a "-select item-" or "-select-" placeholder,
 * and some methods given the code "-1" return only that placeholder without querying. Sync state
 * lives in different columns per table (IsServerSynched, IsSync, SyncStatus, SynchStatus), and
 * each is set by its own flag or mark method.
 */
package com.selvelin.dbcontoller;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.selvelin.main.SplashScreenActivity;
import com.fleettech.neurotecfleet.NueroFleetUtil;
import com.renladex.MalpracticeApiRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DradeTixOpenHelper {

	public  String getDbLocation() {
		return dbLocation;
	}

	public  void setDbLocation(String dbLocation) {
		this.dbLocation = dbLocation;
	}

	static final String TAG = "DradeTixOpenHelper";
	/**
	 * The one connection used by every query and update here. Most methods close it after use, so
	 * calling a second closing method on the same instance finds it closed, except for the methods
	 * that reopen it from pathUpdate.
	 */
	SQLiteDatabase db;

	String dbLocation;
	
	/**
	 * Path given to the first constructor. Only updateMalpracticeRecordSync,
	 * updateMalpracticeRecordImageSync and malpracticeImageListFunction read it, to reopen db when
	 * an earlier call has closed it; the dbName constructor leaves it null.
	 */
	String pathUpdate;
	
	/**
	 * Opens the database file at the given path read-write. If the open throws, db stays null and
	 * the error message is shown as a long toast rather than rethrown, so callers get an instance
	 * whose query methods cannot run.
	 */
	public DradeTixOpenHelper(String path) {

		pathUpdate = path;
		try {
			System.out.println(path);
			// OPEN_READWRITE without CREATE_IF_NECESSARY, so the file must already exist; a
			// missing file lands in the catch below.
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (final Exception ex) {
			// Toasts must be shown on the main thread, and this constructor may run on any thread,
			// so the message is posted to the main looper. SplashScreenActivity.context is read
			// when the Runnable runs, not when the error happens.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SplashScreenActivity.context,
							ex.getMessage(), Toast.LENGTH_LONG).show();

				}
			});

		}
	}
	
	/**
	 * Shows a cancelable dialog with the given title, message and a single OK button that only
	 * dismisses it. AlertDialog needs a context that can show windows, such as an Activity, and
	 * must be shown from the main thread.
	 */
	public void alertOnly(Context context, String msg, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg).setTitle(title);
		builder.setCancelable(true);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog dlg = builder.create();
		dlg.show();
	}


	/**
	 * Opens the database file that DbFileManager.fetchDynamicPixDbfile resolves for dbName. The
	 * int argument only selects this overload. Failures are logged at info level and swallowed,
	 * leaving db null and pathUpdate null, so instances built this way cannot use the reopen path
	 * in the malpractice sync methods.
	 */
	public DradeTixOpenHelper(String dbName, int temp) {
		try {
			if (db != null) {
				db.close();
				db = null;
			}
			db = SQLiteDatabase.openDatabase(
					DbFileManager.fetchDynamicPixDbfile(dbName), null,
					SQLiteDatabase.OPEN_READWRITE);
			
		} catch (Exception e) {
			Log.i(TAG, e.getMessage(), e);

		}
	}

	/**
	 * Returns one map per row of the state table. The key "StateID" holds the Id column and the
	 * key "Id" holds the State column, so callers must read them by these keys. No placeholder
	 * entry is added, and db is closed afterwards.
	 */
	public List<HashMap<String, String>> getStates() {
		
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor cursor = db.rawQuery("select * from state", null);
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				// getColumnIndex is looked up by column name, so the select * order of columns
				// does not matter here, unlike getAllStates.
				map.put("StateID",
						cursor.getString(cursor.getColumnIndex("Id")));
				map.put("Id",
						cursor.getString(cursor.getColumnIndex("State")));
				list.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Returns all regions sorted by description, preceded by a placeholder whose id is -1 and code
	 * "-1". The placeholder is built with (0, null, null) and then overwritten through its
	 * setters. An empty table still yields a one-entry list.
	 */
	public List<Region> getRegion() {
		List<Region> list = new ArrayList<Region>();
		Region er = new Region(0, null, null);
		er.setId(-1);
		er.setCode("-1");
		er.setName("-select item-");
		list.add(er);
		Cursor cursor = db
				.rawQuery("select * from Region order by description", null);
		if (cursor.moveToFirst()) {
			do {
				list.add(new Region(cursor.getInt(cursor
						.getColumnIndex("RegionID")), cursor.getString(cursor
						.getColumnIndex("RegionCode")), cursor.getString(cursor
						.getColumnIndex("Description"))));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Loads the candidate id and both fingerprint templates from every FLTCandidateFingers row.
	 * The blobs are returned as stored, with no conversion; a null column gives a null array. db
	 * is closed afterwards.
	 */
	public List<FmdFrmDb> getFmdList() {
		List<FmdFrmDb> list = new ArrayList<FmdFrmDb>();
		Cursor cursor = db
				.rawQuery(
						"select CandidateID,LeftFingerPrint,RightFingerPrint from FLTCandidateFingers",
						null);
		if (cursor.moveToFirst()) {
			do {
				FmdFrmDb fmdfrm = new FmdFrmDb();
				fmdfrm.setId(cursor.getInt(cursor.getColumnIndex("CandidateID")));
				fmdfrm.setLeftFmd(cursor.getBlob(cursor
						.getColumnIndex("LeftFingerPrint")));
				fmdfrm.setRightFmd(cursor.getBlob(cursor
						.getColumnIndex("RightFingerPrint")));
				list.add(fmdfrm);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Same as the no-argument overload, but only for candidates whose id appears in
	 * AdmissionNotice for the given hall code and paper code. String.valueOf turns a null code
	 * into the text "null", which is then bound as a literal value instead of failing.
	 */
	public List<FmdFrmDb> getFmdList(String centerCode, String paperCode) {
		List<FmdFrmDb> list = new ArrayList<FmdFrmDb>();
		Cursor cursor = db
				.rawQuery(
						"select * from  FLTCandidateFingers where CandidateID in (select  id from AdmissionNotice where Hallcode =? and Papercode =?)",
						new String[] { String.valueOf(centerCode), String.valueOf(paperCode) });
		if (cursor.moveToFirst()) {
			do {
				FmdFrmDb fmdfrm = new FmdFrmDb();
				fmdfrm.setId(cursor.getInt(cursor.getColumnIndex("CandidateID")));
				fmdfrm.setLeftFmd(cursor.getBlob(cursor
						.getColumnIndex("LeftFingerPrint")));
				fmdfrm.setRightFmd(cursor.getBlob(cursor
						.getColumnIndex("RightFingerPrint")));
				
				list.add(fmdfrm);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * For "-1" returns only the placeholder centre (id -1, region -1) without querying and without
	 * closing db. Otherwise returns the centres of that region sorted by description; note that no
	 * placeholder is added in that case, and db is closed.
	 */
	@Deprecated
	public List<ExamCenterGh> getCenterFromRegion(String regionID) {
		List<ExamCenterGh> list = new ArrayList<>();
		if (regionID.equals("-1")) {
			ExamCenterGh ec = new ExamCenterGh(-1, "-select item-", 0);
			ec.setRegionid(-1);
			list.add(ec);
		} else {
			Cursor cursor = db
					.rawQuery(
							"select * from centre where regionid = ? order by description",
							new String[] { regionID });
			if (cursor.moveToFirst()) {
				do {
					ExamCenterGh ec = new ExamCenterGh(cursor.getInt(cursor
							.getColumnIndex("CentreID")), cursor.getString(cursor
							.getColumnIndex("Description")), cursor.getInt(cursor
							.getColumnIndex("CentreCode")));
					ec.setRegionid(cursor.getInt(cursor
							.getColumnIndex("RegionID")));
					list.add(ec);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		}
		return list;
	}
	
	/**
	 * Returns a placeholder centre followed by centres sorted by description. In SQLite a bare
	 * "where regionid" keeps only rows whose RegionID is non-null and non-zero, so centres with
	 * RegionID 0 or null are left out.
	 */
	public List<ExamCenterGh> getGhCenters() {
		List<ExamCenterGh> list = new ArrayList<>();
			ExamCenterGh ec = new ExamCenterGh(-1, "-select item-", 0);
			ec.setRegionid(-1);
			list.add(ec);
	
			Cursor cursor = db
					.rawQuery(
							"select * from centre where regionid order by description",
							null);
			if (cursor.moveToFirst()) {
				do {
					ExamCenterGh center = new ExamCenterGh(cursor.getInt(cursor
							.getColumnIndex("CentreID")), cursor.getString(cursor
							.getColumnIndex("Description")), cursor.getInt(cursor
							.getColumnIndex("CentreCode")));
					center.setRegionid(cursor.getInt(cursor
							.getColumnIndex("RegionID")));
					list.add(center);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		
		return list;
	}

	/**
	 * Returns a placeholder custodian point with id "-1", then the custodian points whose stateid
	 * equals ID, sorted by name. Unlike getCenter, an ID of "-1" is still queried and normally
	 * yields just the placeholder.
	 */
	public List<CustodianPont> getCenterCustodians(String ID) {
		 List<CustodianPont> result = new ArrayList<CustodianPont>();
		 String qrString = "select * from CustodianPoint where stateid = ? order by name asc";
		 result.add(new CustodianPont("-1", "-select item-"));
		 
		    Cursor cursor = db.rawQuery(qrString, new String[] { ID });
		    if (cursor.moveToFirst()) {
		    	do {
					result.add(new CustodianPont(cursor.getString(cursor.getColumnIndex("ID")),
							cursor.getString(cursor.getColumnIndex("Name"))));
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		 return result;
	}
	

	/**
	 * Centres that belong to one custodian point, sorted by the Center column, after a placeholder
	 * with id "-1" and code "0". For "-1" the placeholder list is returned at once and db is left
	 * open.
	 */
	public List<ExamCenter> getCenter(String cptID) {
		 List<ExamCenter> result = new ArrayList<ExamCenter>();
		 
		 // The "-1" check must stay before the query so that choosing the placeholder in the
		 // custodian list never touches the database.
		 if(cptID.equals("-1")){
			 return InitializeCenter(result);
		 }
		 String qrString = "select * from Centre where CustodianPointId = ? order by Center asc";
		 result.add(new ExamCenter("-1", "-select item-", "0"));
		 Cursor cursor = db.rawQuery(qrString, new String[] { cptID });
		    if (cursor.moveToFirst()) {
		    	do {
					result.add(new ExamCenter(cursor.getString(cursor.getColumnIndex("Id")),
							cursor.getString(cursor.getColumnIndex("Center")),
							cursor.getString(cursor.getColumnIndex("CentreCode"))));
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		 return result;
	}
	
	/**
	 * Appends the centre placeholder (id "-1", code "0") to the given list and returns that same
	 * list, so the caller's list is modified in place.
	 */
	public List<ExamCenter> InitializeCenter(List<ExamCenter> result){
		 result.add(new ExamCenter("-1", "-select item-", "0"));
		return result;
	}
	
	/**
	 * Appends the paper placeholder with code "-1", type "0" and subject "-1" to the given list
	 * and returns the same list.
	 */
	public List<Paper> InitializePaper(List<Paper> result){
		result.add(new Paper("-1", "-select item-", "0", "-1"));
		return result;
	}

	/**
	 * Appends a placeholder centre with id -1 and code 0 to the given list. Unlike getGhCenters,
	 * its region id is left unset.
	 */
	public List<ExamCenterGh> InitializeGhCenter(List<ExamCenterGh> result){
		
		ExamCenterGh ec = new ExamCenterGh(-1, "-select item-", 0);
		result.add(ec);
		return result;
	}
	
	/**
	 * Appends a state placeholder with id "-1" to the given list and returns the same list.
	 */
	public List<State> InitializeState(List<State> result){
		result.add(new State("-1", "-select item-"));
		return result;
	}

	/**
	 * Looks up one candidate by Id in the Candidates table and returns null when none matches. The
	 * do-while overwrites cd on each row, so if several rows share the Id, the last one read wins.
	 * db is closed before returning.
	 */
	public CandidateDetail getCandidateDetail(String cId) {
		CandidateDetail cd = null;
		Cursor cursor = db.rawQuery("select * from Candidates where Id = ?",
				new String[] { cId });
		if (cursor.moveToFirst()) {
			do {
				cd = new CandidateDetail();
				cd.setId(cursor.getString(cursor.getColumnIndex("Id")));
				cd.setName(cursor.getString(cursor.getColumnIndex("Name")));
				cd.setExamNum(cursor.getString(cursor.getColumnIndex("ExamNum")));
				cd.setGender(cursor.getString(cursor.getColumnIndex("Gender")));
				cd.setDob(cursor.getString(cursor.getColumnIndex("Dob")));
				// Each of the nine subject columns is read twice: once to test for SQL NULL, then
				// again to keep the value. A NULL subject becomes "N/A"; an empty string is kept
				// as it is.
				cd.setSubject1(cursor.getString(cursor.getColumnIndex("Subject1"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject1")));
				cd.setSubject2(cursor.getString(cursor.getColumnIndex("Subject2"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject2")));
				cd.setSubject3(cursor.getString(cursor.getColumnIndex("Subject3"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject3")));
				cd.setSubject4(cursor.getString(cursor.getColumnIndex("Subject4"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject4")));
				cd.setSubject5(cursor.getString(cursor.getColumnIndex("Subject5"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject5")));
				cd.setSubject6(cursor.getString(cursor.getColumnIndex("Subject6"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject6")));
				cd.setSubject7(cursor.getString(cursor.getColumnIndex("Subject7"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject7")));
				cd.setSubject8(cursor.getString(cursor.getColumnIndex("Subject8"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject8")));
				cd.setSubject9(cursor.getString(cursor.getColumnIndex("Subject9"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject9")));
				cd.setPassport(cursor.getString(cursor.getColumnIndex("Passport")));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return cd;
	}
	
	/**
	 * Same mapping as getCandidateDetail, but against the candidate table, whose columns are
	 * CandidateID, CandidateName, IndexNo and DateOfBirth. It also fills centreid. Returns null if
	 * no row matches.
	 */
	public CandidateDetail getGhCandidateDetail(String candidateID) {
		CandidateDetail cd = null;
		Cursor cursor = db.rawQuery("select * from candidate where candidateid = ?",
				new String[] { candidateID });
		if (cursor.moveToFirst()) {
			do {
				cd = new CandidateDetail();
				// CandidateID is read as an integer and turned into a string, for example 42
				// becomes "42", because CandidateDetail stores the id as text.
				cd.setId(cursor.getInt(cursor.getColumnIndex("CandidateID"))+"");	
				cd.setName(cursor.getString(cursor.getColumnIndex("CandidateName")));
				cd.setExamNum(cursor.getString(cursor.getColumnIndex("IndexNo")));
				cd.setGender(cursor.getString(cursor.getColumnIndex("Gender")));
				cd.setDob(cursor.getString(cursor.getColumnIndex("DateOfBirth")));
				cd.setCenterid(cursor.getInt(cursor.getColumnIndex("centreid")));
				cd.setSubject1(cursor.getString(cursor.getColumnIndex("Subject1"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject1")));
				cd.setSubject2(cursor.getString(cursor.getColumnIndex("Subject2"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject2")));
				cd.setSubject3(cursor.getString(cursor.getColumnIndex("Subject3"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject3")));
				cd.setSubject4(cursor.getString(cursor.getColumnIndex("Subject4"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject4")));
				cd.setSubject5(cursor.getString(cursor.getColumnIndex("Subject5"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject5")));
				cd.setSubject6(cursor.getString(cursor.getColumnIndex("Subject6"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject6")));
				cd.setSubject7(cursor.getString(cursor.getColumnIndex("Subject7"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject7")));
				cd.setSubject8(cursor.getString(cursor.getColumnIndex("Subject8"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject8")));
				cd.setSubject9(cursor.getString(cursor.getColumnIndex("Subject9"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject9")));
				cd.setPassport(cursor.getString(cursor.getColumnIndex("Passport")));

			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return cd;
	}
	
	

	/**
	 * Finds a candidate by exam number, ignoring leading and trailing spaces on both sides. The
	 * input is trimmed in Java and the column by SQLite trim, so " A12 " matches a stored "A12 ".
	 * A null exNumber throws before the query runs.
	 */
	public CandidateDetail getCandidateDetailByExamnumber(String exNumber) {
		CandidateDetail cd = null;
		Cursor cursor = db.rawQuery("select * from Candidates where trim(ExamNum) = ?",
				new String[] { exNumber.trim() });
		if (cursor.moveToFirst()) {
			do {
				cd = new CandidateDetail();
				cd.setId(cursor.getString(cursor.getColumnIndex("Id")));
				cd.setName(cursor.getString(cursor.getColumnIndex("Name")));
				cd.setExamNum(cursor.getString(cursor.getColumnIndex("ExamNum")));
				cd.setGender(cursor.getString(cursor.getColumnIndex("Gender")));
				cd.setDob(cursor.getString(cursor.getColumnIndex("Dob")));
				cd.setSubject1(cursor.getString(cursor.getColumnIndex("Subject1"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject1")));
				cd.setSubject2(cursor.getString(cursor.getColumnIndex("Subject2"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject2")));
				cd.setSubject3(cursor.getString(cursor.getColumnIndex("Subject3"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject3")));
				cd.setSubject4(cursor.getString(cursor.getColumnIndex("Subject4"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject4")));
				cd.setSubject5(cursor.getString(cursor.getColumnIndex("Subject5"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject5")));
				cd.setSubject6(cursor.getString(cursor.getColumnIndex("Subject6"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject6")));
				cd.setSubject7(cursor.getString(cursor.getColumnIndex("Subject7"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject7")));
				cd.setSubject8(cursor.getString(cursor.getColumnIndex("Subject8"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject8")));
				cd.setSubject9(cursor.getString(cursor.getColumnIndex("Subject9"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject9")));
				cd.setPassport(cursor.getString(cursor.getColumnIndex("Passport")));
			} while (cursor.moveToNext());
		}
		cursor.close();
		// getRegisteredSubjectDetails runs only when a row was found, and after the cursor is
		// closed but before db is closed.
		if(cd != null)
			cd.getRegisteredSubjectDetails();
		db.close();
		return cd;
	}
	
	/**
	 * Index-number lookup for the candidate table, with the same trimming on both sides and the
	 * same field mapping as getGhCandidateDetail. Returns null when no row matches.
	 */
	public CandidateDetail getGhCandidateDetailByExamnumber(String exNumber) {
		CandidateDetail cd = null;
		Cursor cursor = db.rawQuery("select * from candidate where trim(IndexNo) = ?",
				new String[] { exNumber.trim() });
		if (cursor.moveToFirst()) {
			do {
				cd = new CandidateDetail();
				cd.setId(cursor.getInt(cursor.getColumnIndex("CandidateID"))+"");	
				cd.setName(cursor.getString(cursor.getColumnIndex("CandidateName")));
				cd.setExamNum(cursor.getString(cursor.getColumnIndex("IndexNo")));
				cd.setGender(cursor.getString(cursor.getColumnIndex("Gender")));
				cd.setDob(cursor.getString(cursor.getColumnIndex("DateOfBirth")));
				cd.setCenterid(cursor.getInt(cursor.getColumnIndex("centreid")));
				cd.setSubject1(cursor.getString(cursor.getColumnIndex("Subject1"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject1")));
				cd.setSubject2(cursor.getString(cursor.getColumnIndex("Subject2"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject2")));
				cd.setSubject3(cursor.getString(cursor.getColumnIndex("Subject3"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject3")));
				cd.setSubject4(cursor.getString(cursor.getColumnIndex("Subject4"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject4")));
				cd.setSubject5(cursor.getString(cursor.getColumnIndex("Subject5"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject5")));
				cd.setSubject6(cursor.getString(cursor.getColumnIndex("Subject6"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject6")));
				cd.setSubject7(cursor.getString(cursor.getColumnIndex("Subject7"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject7")));
				cd.setSubject8(cursor.getString(cursor.getColumnIndex("Subject8"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject8")));
				cd.setSubject9(cursor.getString(cursor.getColumnIndex("Subject9"))==null?"N/A":cursor.getString(cursor.getColumnIndex("Subject9")));
				cd.setPassport(cursor.getString(cursor.getColumnIndex("Passport")));

			} while (cursor.moveToNext());
		}
		cursor.close();
		// As in the Candidates lookup, getRegisteredSubjectDetails is called only for a found
		// candidate and while db is still open.
		if(cd != null)
			cd.getRegisteredSubjectDetails();
		db.close();
		return cd;
	}

	
	
	/**
	 * Returns every subject, each built from SubjectCode and Subject, after a placeholder with
	 * code "-1". The rows are in whatever order SQLite returns them, since the query has no order
	 * by clause.
	 */
	public List<Subject> getSubjects() {
		List<Subject> list = new ArrayList<Subject>();
		Cursor cursor = db.rawQuery("SELECT * FROM Subject", null);
		list.add(new Subject("-1", "-select item-"));
		if (cursor.moveToFirst()) {
			do {
				list.add(new Subject(cursor.getString(cursor
						.getColumnIndex("SubjectCode")), cursor.getString(cursor
								.getColumnIndex("Subject"))));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Returns a state placeholder with id "-1", then every state. The values are read by position:
	 * column 0 becomes the id and column 1 the name, so this depends on the column order of the
	 * state table, not on column names.
	 */
	public List<State> getAllStates() {
		List<State> list = new ArrayList<State>();
		Cursor cursor = db.rawQuery("select * from state", null);
		list.add(new State("-1", "-select item-"));
		if (cursor.moveToFirst()) {
			do {
				// Positions 0 and 1 refer to the select * result, which follows the table
				// definition.
				list.add(new State(cursor.getString(0), cursor.getString(1)));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * AttendanceRecord rows not yet sent, meaning those whose SyncStatus is the text '0'. The
	 * comparison is against text, so a value stored as the integer 0 may not match, depending on
	 * the column's affinity.
	 */
	public List<AttendanceRecord> getAttendanceRecordNonSynchList(){
		List<AttendanceRecord> list = new ArrayList<AttendanceRecord>();
		Cursor cursor = db
				.rawQuery(
						"SELECT id, ExamNumber, CandidateName, SubjectCode, CenterCode, PaperCode, ExamYear, DateTime, CountryId, ExamType, SyncStatus, SyncDate FROM AttendanceRecord WHERE SyncStatus = '0'",
						null);
		if (cursor.moveToFirst()) {
			do {
				list.add(readAttendanceRecord(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}
	/**
	 * The complement of getAttendanceRecordNonSynchList: every row whose SyncStatus differs from
	 * '0'. Rows with a NULL SyncStatus fall into neither list, because "<> '0'" is not true for
	 * NULL in SQL.
	 */
	public List<AttendanceRecord> getAttendanceRecordSynchedList(){
		List<AttendanceRecord> list = new ArrayList<AttendanceRecord>();
		Cursor cursor = db
				.rawQuery(
						"SELECT id, ExamNumber, CandidateName, SubjectCode, CenterCode, PaperCode, ExamYear, DateTime, CountryId, ExamType, SyncStatus, SyncDate FROM AttendanceRecord WHERE SyncStatus <> '0'",
						null);
		if (cursor.moveToFirst()) {
			do {
				list.add(readAttendanceRecord(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * Every AttendanceRecord row, whatever its sync state, mapped by readAttendanceRecord. db is
	 * closed afterwards.
	 */
	public List<AttendanceRecord> getAllAttendanceRecords(){
		List<AttendanceRecord> list = new ArrayList<AttendanceRecord>();
		Cursor cursor = db
				.rawQuery(
						"SELECT id, ExamNumber, CandidateName, SubjectCode, CenterCode, PaperCode, ExamYear, DateTime, CountryId, ExamType, SyncStatus, SyncDate FROM AttendanceRecord",
						null);
		if (cursor.moveToFirst()) {
			do {
				list.add(readAttendanceRecord(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/** One AttendanceRecord row, with every column the three AttendanceRecord list queries select. */
	private AttendanceRecord readAttendanceRecord(Cursor cursor) {
		AttendanceRecord att = new AttendanceRecord();
		att.setId(cursor.getInt(cursor.getColumnIndex("Id")));
		att.setExamNumber(cursor.getString(cursor.getColumnIndex("ExamNumber")));
		att.setCandidateName(cursor.getString(cursor.getColumnIndex("CandidateName")));
		att.setSubjectCode(cursor.getString(cursor.getColumnIndex("SubjectCode")));
		att.setCenterCode(cursor.getString(cursor.getColumnIndex("CenterCode")));
		att.setPaperCode(cursor.getString(cursor.getColumnIndex("PaperCode")));
		att.setExamYear(cursor.getString(cursor.getColumnIndex("ExamYear")));
		att.setDateTime(cursor.getString(cursor.getColumnIndex("DateTime")));
		att.setCountryId(cursor.getString(cursor.getColumnIndex("CountryId")));
		att.setExamType(cursor.getString(cursor.getColumnIndex("ExamType")));
		att.setSyncStatus(cursor.getString(cursor.getColumnIndex("SyncStatus")));
		att.setSyncDate(cursor.getString(cursor.getColumnIndex("SyncDate")));
		return att;
	}

	/**
	 * Every Attendance row with its rowid. datetime() normalises Logdate to the "YYYY-MM-DD
	 * HH:MM:SS" form; a value SQLite cannot parse becomes NULL, and the Logdate alias replaces the
	 * raw column in the result.
	 */
	public List<Attendance> getAttendanceList() {
		List<Attendance> list = new ArrayList<Attendance>();
		// rowid is selected explicitly because select of named columns does not include it, and
		// flagSyncItem needs it to mark the row later.
		Cursor cursor = db
				.rawQuery(
						"select rowid,Stateid, PaperCode, SubjectCode,ExamNumber, datetime(Logdate) as Logdate, CentreCode,IsServerSynched from Attendance",
						null);
		if (cursor.moveToFirst()) {
			do {
				list.add(new Attendance(cursor.getLong(cursor
						.getColumnIndex("rowid")), cursor.getString(cursor
						.getColumnIndex("Stateid")), cursor.getString(cursor
						.getColumnIndex("PaperCode")), cursor.getString(cursor
						.getColumnIndex("SubjectCode")),
						cursor.getString(cursor.getColumnIndex("ExamNumber")),
						cursor.getString(cursor.getColumnIndex("Logdate")),
						cursor.getInt(cursor
								.getColumnIndex("IsServerSynched")), cursor
								.getString(cursor.getColumnIndex("CentreCode")))

				);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}
	

	/**
	 * Attendance rows still to send, those with IsServerSynched equal to 0. Logdate is formatted
	 * month-first by strftime as "MM/DD/YYYY HH:MM:SS", unlike getAttendanceList, which uses the
	 * ISO-like order.
	 */
	public List<Attendance> getAttendanceNonSynchList() {
		List<Attendance> list = new ArrayList<Attendance>();
		Cursor cursor = db
				.rawQuery(
						"select rowid,Stateid,PaperCode,SubjectCode,ExamNumber, strftime('%m/%d/%Y %H:%M:%S',logdate)  as Logdate, CentreCode,IsServerSynched from Attendance where IsServerSynched =0",
						null);
		if (cursor.moveToFirst()) {
			do {
				list.add(new Attendance(cursor.getLong(cursor
						.getColumnIndex("rowid")), cursor.getString(cursor
						.getColumnIndex("Stateid")), cursor.getString(cursor
						.getColumnIndex("PaperCode")), cursor.getString(cursor
						.getColumnIndex("SubjectCode")),
						cursor.getString(cursor.getColumnIndex("ExamNumber")),
						cursor.getString(cursor.getColumnIndex("Logdate")),
						cursor.getInt(cursor
								.getColumnIndex("IsServerSynched")), cursor
								.getString(cursor.getColumnIndex("CentreCode")))

				);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Attendance rows already flagged, with the same column set and month-first date format as
	 * getAttendanceNonSynchList. A NULL IsServerSynched matches neither list.
	 */
	public List<Attendance> getAttendanceSynchList() {
		List<Attendance> list = new ArrayList<Attendance>();
		Cursor cursor = db
				.rawQuery(
						"select rowid,Stateid,PaperCode,SubjectCode,ExamNumber, strftime('%m/%d/%Y %H:%M:%S',logdate)  as Logdate, CentreCode,IsServerSynched from Attendance where IsServerSynched <> 0",
						null);
		if (cursor.moveToFirst()) {
			do {
				list.add(new Attendance(cursor.getLong(cursor
						.getColumnIndex("rowid")), cursor.getString(cursor
						.getColumnIndex("Stateid")), cursor.getString(cursor
						.getColumnIndex("PaperCode")), cursor.getString(cursor
						.getColumnIndex("SubjectCode")),
						cursor.getString(cursor.getColumnIndex("ExamNumber")),
						cursor.getString(cursor.getColumnIndex("Logdate")),
						cursor.getInt(cursor
								.getColumnIndex("IsServerSynched")), cursor
								.getString(cursor.getColumnIndex("CentreCode")))

				);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * Unsent AttendanceRecord rows, filtered the same way as getAttendanceRecordNonSynchList, but
	 * built through the eleven-argument constructor, so the Id column is not read here.
	 */
	public List<AttendanceRecord> getAttendanceRecordList() {
		List<AttendanceRecord> list = new ArrayList<AttendanceRecord>();
		Cursor cursor = db.rawQuery(
						"Select * from AttendanceRecord where SyncStatus = '0'",
						null);
		
		if (cursor.moveToFirst()) {
			do {
				
				// The arguments follow the constructor's order (exam number, name, subject, paper,
				// centre, year, time, country, type, status, sync date), which differs from the
				// table's column order; keep them in step with AttendanceRecord.
				list.add(new AttendanceRecord(
					cursor.getString(cursor.getColumnIndex("ExamNumber")),
					cursor.getString(cursor.getColumnIndex("CandidateName")),
					cursor.getString(cursor.getColumnIndex("SubjectCode")),
					cursor.getString(cursor.getColumnIndex("PaperCode")),
					cursor.getString(cursor.getColumnIndex("CenterCode")),
					cursor.getString(cursor.getColumnIndex("ExamYear")),
					cursor.getString(cursor.getColumnIndex("DateTime")),
					cursor.getString(cursor.getColumnIndex("CountryId")),
					cursor.getString(cursor.getColumnIndex("ExamType")),
					cursor.getString(cursor.getColumnIndex("SyncStatus")),
					cursor.getString(cursor.getColumnIndex("SyncDate"))
					));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Every paper sorted by Code, after a placeholder with code "-1". Only the code and name are
	 * set on each Paper; type and subject are left as the no-argument constructor sets them.
	 */
	public List<Paper> getPapers() {
		List<Paper> list = new ArrayList<Paper>();
		list.add(new Paper("-1", "-select item-", "0", "-1"));
		Cursor cursor = db.rawQuery("select * from Paper order by Code asc",
				null);

		if (cursor.moveToFirst()) {
			do {
				// This table is read through its Code and Paper columns, while getPapersBySubject
				// reads PaperCode and PaperName.
				Paper paper = new Paper();
				paper.setPaperCode(cursor.getString(cursor.getColumnIndex("Code")));
				paper.setPaperName(cursor.getString(cursor.getColumnIndex("Paper")));

				list.add(paper

				);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * Papers of one subject, sorted by PaperCode, after the placeholder. For subject "-1" only the
	 * placeholder is returned, and db is left open. A null subjectCode throws at the equals call.
	 */
	public List<Paper> getPapersBySubject(String subjectCode) {
		List<Paper> list = new ArrayList<Paper>();
		 if(subjectCode.equals("-1")){
			 return InitializePaper(list);
		 }
	
		 String qrString = "select * from Paper where SubjectCode = ? order by PaperCode asc";
		list.add(new Paper("-1", "-select item-", "0", "-1"));

		Cursor cursor = db.rawQuery(qrString,
				new String[] { subjectCode });

		if (cursor.moveToFirst()) {
			do {
				
				
				list.add(new Paper(cursor
						.getString(cursor.getColumnIndex("PaperCode")), cursor
						.getString(cursor.getColumnIndex("PaperName")), cursor
						.getString(cursor.getColumnIndex("PaperType")),

				cursor.getString(cursor.getColumnIndex("SubjectCode")))

				);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}

	
	/**
	 * Returns the Examhall column of every examhall row in table order, with no placeholder.
	 * getHallCode maps one of these names back to its code.
	 */
	public List<String> getExamHalls(){
		List<String> list = new ArrayList<String>();
		Cursor cursor = db.rawQuery("select * from examhall", null);

		if (cursor.moveToFirst()) {
			do {
				list.add(cursor
						.getString(cursor.getColumnIndex("Examhall")));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * Sets IsServerSynched to 1 on the Attendance row with this rowid and returns true only if a
	 * row changed. db stays open on success; on failure the error is logged and false is returned.
	 * An id that matches no row also gives false.
	 */
	public boolean flagSyncItem(long rowId) {
		int result = 0;
		ContentValues vals = new ContentValues();
		vals.put("IsServerSynched", 1);
		try {
			// The rowid is concatenated as a number, so rowId 17 gives the clause "rowid =17".
			result = db.update("Attendance", vals, "rowid =" + rowId, null);
		} catch (Exception e) {
			db.close();
			Log.e(TAG, e.getMessage(), e);
			db.close();
			return false;
		}

		return result > 0;
	}

	/**
	 * Sets IsSync to 1 on one Attendance row, chosen by rowid. The result rules match
	 * flagSyncItem: true only when a row changed, false on an error or an unknown rowid.
	 */
	public boolean flagAttendanceIsSync(long rowId) {
		int result = 0;
		ContentValues vals = new ContentValues();
		vals.put("IsSync", 1);
		try {
			result = db.update("Attendance", vals, "rowid =" + rowId, null);
		} catch (Exception e) {
			db.close();
			Log.e(TAG, e.getMessage(), e);
			db.close();
			return false;
		}

		return result > 0;
	}

	/**
	 * Sets IsSync to 1 on the Malpractice row with this rowid. Once flagged, the row no longer
	 * satisfies the IsSync = 0 filter in getMalpractice.
	 */
	public boolean flagMalpracticeIsSync(long rowId) {
		int result = 0;
		ContentValues vals = new ContentValues();
		vals.put("IsSync", 1);
		try {
			result = db.update("Malpractice", vals, "rowid =" + rowId, null);
		} catch (Exception e) {
			db.close();
			Log.e(TAG, e.getMessage(), e);
			db.close();
			return false;
		}

		return result > 0;
	}
	
	/**
	 * Marks the AttendanceRecord row with this Id as synced. Returns true when that row changed.
	 */
	public boolean flagAttendanceRecordSync(int id) {
		ContentValues vals = new ContentValues();
		vals.put("SyncStatus", "1");
		// The id is bound as a string argument; SQLite compares it with the integer Id column
		// using that column's affinity. Errors from update are not caught here.
		int result = db.update("AttendanceRecord", vals, "Id = ?", new String[] { String.valueOf(id) });
		db.close();
		return result > 0;
	}

	/**
	 * Inserts one AttendanceRecord unless a row with the same exam number, centre code and paper
	 * code already exists, so marking a candidate twice for one paper at one centre is a no-op. db
	 * is closed in both cases.
	 */
	public void saveAttendanceRecord(AttendanceRecord record){
		System.out.println("Starting to mark attendance...");
		
		// getAttendanceRecord does not close db, which is what lets the insert below reuse the
		// same connection.
		AttendanceRecord att = getAttendanceRecord(record.getPaperCode(), record.getExamNumber(), record.getCenterCode());
		System.out.println(att);
		// An insert happens only when no matching row exists.
		if(att == null){
			System.out.println(record);
			 // All eleven values are bound as strings in this column order. A null value in the
			 // array makes the bind throw, so every field of record must be set.
			 db.execSQL("insert into AttendanceRecord (ExamNumber, CandidateName, SubjectCode, PaperCode, CenterCode, ExamYear, DateTime, CountryId, ExamType, SyncStatus, SyncDate) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
	      		      new String[] { record.getExamNumber(), record.getCandidateName(), record.getSubjectCode(), record.getPaperCode(), record.getCenterCode(), record.getExamYear(), record.getDateTime(), record.getCountryId(), record.getExamType(), record.getSyncStatus(), record.getSyncDate()});
			 System.out.println("Done marking attendance...");
		}
		// Runs whether or not a row was inserted, so the instance is used up either way.
		db.close();
	}
	
	/**
	 * Sets SyncStatus to '1' on every AttendanceRecord row, not only on the rows that were just
	 * sent, so rows added in between are marked too.
	 */
	public void markAttendanceRecordAsSync(){
		db.execSQL("UPDATE AttendanceRecord SET SyncStatus = '1'");
		 db.close();
		 System.out.println("Done sync malpractice...");
	}

	/**
	 * Existence check for saveAttendanceRecord, which only tests the result for null. ExamYear and
	 * DateTime are not copied, and if several rows match, the last one read is returned. The
	 * connection is left open on purpose.
	 */
	private AttendanceRecord getAttendanceRecord(
			String paperCode, String examNumber, String centerCode) {
		AttendanceRecord ar = null;
		Cursor cursor = db.rawQuery("select * from AttendanceRecord where ExamNumber = ? and CenterCode = ? and PaperCode=?",
				new String[] { String.valueOf(examNumber), String.valueOf(centerCode), String.valueOf(paperCode) });
		if (cursor.moveToFirst()) {
			do {
				ar = new AttendanceRecord();
				ar.setId(cursor.getInt(cursor.getColumnIndex("Id")));
				ar.setExamNumber(cursor.getString(cursor.getColumnIndex("ExamNumber")));
				ar.setCandidateName(cursor.getString(cursor.getColumnIndex("CandidateName")));
				ar.setSubjectCode(cursor.getString(cursor.getColumnIndex("SubjectCode")));
				ar.setCenterCode(cursor.getString(cursor.getColumnIndex("CenterCode")));
				ar.setPaperCode(cursor.getString(cursor.getColumnIndex("PaperCode")));
				ar.setCountryId(cursor.getString(cursor.getColumnIndex("CountryId")));
				ar.setExamType(cursor.getString(cursor.getColumnIndex("ExamType")));
				ar.setSyncStatus(cursor.getString(cursor.getColumnIndex("SyncStatus")));
				ar.setSyncDate(cursor.getString(cursor.getColumnIndex("SyncDate")));	
			} while (cursor.moveToNext());
		}
		cursor.close();
		return ar;
	}

	/**
	 * Returns the SyncDate stored in LastSynchDate: an empty string if the table has no rows, or
	 * the last row's value if it has several. db is not closed here.
	 */
	public String GetLastSynchedDate() {
		String result = "";
		Cursor cursor = db.rawQuery("select SyncDate from LastSynchDate", null);

		if (cursor.moveToFirst()) {
			do {
				result = cursor.getString(cursor.getColumnIndex("SyncDate"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	/**
	 * Overwrites SyncDate on every LastSynchDate row. If the table is empty nothing is written,
	 * since this is an update and not an insert, and GetLastSynchedDate keeps returning "".
	 */
	public void SaveCurrentSyncDate(String syncDate) {
		Log.d(TAG, "Updating last synced value : " + syncDate);
		  db.execSQL("update LastSynchDate set SyncDate = ?", new String[] { syncDate });
		  db.close(); 
	}

	/**
	 * Returns the Pix blob of the CandidatePix row with this id, or null if there is none; with
	 * several matches, the last one wins. The connection stays open.
	 */
	public byte[] getCandidatePixFromDb(int id) {
		byte[] candidatePix = null;
		Cursor cursor = db.rawQuery(
				"select Pix from CandidatePix where id =" + id, null);
		if (cursor.moveToFirst()) {
			do {
				candidatePix = cursor.getBlob(cursor.getColumnIndex("Pix"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return candidatePix;

	}
	
	/**
	 * Inserts a malpractice record with the twelve mapped fields and returns its new rowid cast to
	 * int. SQLiteDatabase.insert returns -1 when the insert fails, so -1 means nothing was stored.
	 * db is closed afterwards.
	 */
	public int saveMalpracticeRecord(MalpracticeRecord malpracticeRecord){
		int lastId = 0;
		ContentValues row = new ContentValues();
		row.put("ExamNumber", malpracticeRecord.getExamNumber());
		row.put("Invigilator", malpracticeRecord.getInvigilator());
		row.put("SubjectCode", malpracticeRecord.getSubjectCode());
		row.put("PaperCode", malpracticeRecord.getPaperCode());
		row.put("ExamYear", malpracticeRecord.getExamYear());
		row.put("OffenceCode", malpracticeRecord.getOffenceCode());
		row.put("OffenceDetails", malpracticeRecord.getOffenceDetails());
		row.put("DateTime", malpracticeRecord.getDateTime());
		row.put("CountryId", malpracticeRecord.getCountryId());
		row.put("ExamType", malpracticeRecord.getExamType());
		row.put("SyncStatus", malpracticeRecord.getSyncStatus());
		row.put("SyncDate", malpracticeRecord.getSyncDate());
		// The second argument is the null-column hack; it matters only when row is empty, which it
		// never is here because all twelve keys are put.
		long result = db.insert("MalpracticeRecord", "", row);
		lastId = (int) result;
		db.close();
		System.out.println("Done saving malpractice...");
		
		return lastId;
	}
	
	/**
	 * Inserts a MalpracticeRecordImage row holding only the parent record id and returns the new
	 * rowid as int, or -1 on failure. getMalpracticeRecordViewImages later expects the image file
	 * to be named after this row's Id with a .jpg extension.
	 */
	public int saveMalpracticeRecordImage(MalpracticeRecordImage malpracticeRecordImage){
		int lastId = 0;
		
		// setTransactionSuccessful before endTransaction makes the end commit the insert. insert
		// reports errors by returning -1 instead of throwing, so the commit is reached either way.
		db.beginTransaction();
		ContentValues row = new ContentValues();
		row.put("MalpracticeRecordId", malpracticeRecordImage.getMalpracticeRecordId());
		long result = db.insert("MalpracticeRecordImage", null, row);
		db.setTransactionSuccessful();
		
		db.endTransaction();
		lastId = (int) result;
		db.close();
		System.out.println("Done saving malpractice...");
		
		return lastId;
	}
	
	/**
	 * Sets SyncStatus to '1' on every MalpracticeRecord row at once, which empties the result of
	 * getMalpracticeRecordList. It does not touch the SynchStatus column that getMalpracticeRecord
	 * filters on.
	 */
	public void markMalpracticeRecordAsSync(){
		db.execSQL("UPDATE MalpracticeRecord SET SyncStatus = '1'");
		 db.close();
		 System.out.println("Done sync malpractice...");
	}

	/**
	 * Marks one MalpracticeRecord, chosen by Id, as sent by setting SynchStatus to 1 and SynchDate
	 * to the current local time. The row then drops out of getMalpracticeRecord. It returns true
	 * only if a row changed, and db stays open on success.
	 */
	public boolean updateMalpracticeRecordSync(long id) {

		boolean result = false;
		// Reopens from pathUpdate because an earlier call on this instance may have closed db.
		// This lets one instance mark many records in a loop.
		if (!db.isOpen()) {
			db = SQLiteDatabase.openDatabase(pathUpdate, null,
					SQLiteDatabase.OPEN_READWRITE);
		}

		ContentValues vals = new ContentValues();
		vals.put("SynchStatus", 1);
		// The pattern gives a 24-hour local time such as "HH:mm:ss" after a dashed year-month-day,
		// formatted with the device's default locale and time zone.
		vals.put("SynchDate",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		try {
			result = db.update("MalpracticeRecord", vals, "Id =" + id, null) > 0;
		} catch (Exception e) {
			db.close();
			Log.e(TAG, e.getMessage(), e);
			db.close();
			return false;
		}

		return result;
	}

	/**
	 * Sets SynchStatus and SynchDate on every MalpracticeImages row whose MalpracticeId equals id,
	 * so all images of one malpractice are marked together. Returns true if at least one row
	 * changed; errors return false without logging.
	 */
	public boolean updateMalpracticeRecordImageSync(long id) {
		boolean result = false;
		if (!db.isOpen()) {
			db = SQLiteDatabase.openDatabase(pathUpdate, null,
					SQLiteDatabase.OPEN_READWRITE);
		}

		ContentValues vals = new ContentValues();
		vals.put("SynchStatus", 1);
		vals.put("SynchDate",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		try {
			// The match is on MalpracticeId, not on the image row's own Id, as in
			// malpracticeImageListFunction.
			result = db.update("MalpracticeImages", vals, "MalpracticeId=" + id, null) > 0;
		} catch (Exception e) {
			db.close();
			db.close();
			return false;
		}

		return result;
	}
	
	
	/**
	 * Returns unsent Malpractice rows (IsSync = 0) with the log date formatted month-first. When a
	 * row has a non-blank evidence file name, the file is read from the malpractice folder and
	 * attached as Base64. An IOException from that read leaves the method, and the cursor and db
	 * are not closed then.
	 */
	public List<Malpractice> getMalpractice(int coreID) throws IOException {
		List<Malpractice> list = new ArrayList<Malpractice>();

		Cursor cursor = db
				.rawQuery(
						"select rowid,Examno,Invigilator,Detail,Offence,EvidencePixUrl,Centercode,IsSync, strftime('%m/%d/%Y %H:%M:%S',Loggeddate)  as Logdate,InvigilatorType,OtherEvidence from Malpractice where IsSync =0",
						null);

		if (cursor.moveToFirst()) {
			do {
				Malpractice malpractice = new Malpractice();
				// The rowid is kept as the id so that flagMalpracticeIsSync can later mark this row.
				// Flagged rows no longer satisfy IsSync = 0.
				malpractice.setId(cursor.getLong(cursor.getColumnIndex("rowid")));

				malpractice.setExamnum(cursor.getString(cursor
						.getColumnIndex("Examno")));
				malpractice.setIngilator(cursor.getString(cursor
						.getColumnIndex("Invigilator")));
				malpractice.setOffence(cursor.getString(cursor
						.getColumnIndex("Offence")));
				malpractice.setCentercode(cursor.getString(cursor
						.getColumnIndex("Centercode")));
				malpractice.setEvidencePixUrl(cursor.getString(cursor
						.getColumnIndex("EvidencePixUrl")));
				malpractice.setLoggedate(cursor.getString(cursor
						.getColumnIndex("Logdate")));
				malpractice.setIsSync(cursor.getInt(cursor
						.getColumnIndex("IsSync")));
				malpractice.setInigilatorType(cursor.getString(cursor
						.getColumnIndex("InvigilatorType")));
				
				malpractice.setOtherEvidence(cursor.getString(cursor
						.getColumnIndex("OtherEvidence")));

				// Blank names such as "   " are skipped before any file access, so only real file
				// names reach getMalpracticeEvidenceAsString64.
				if (malpractice.getEvidencePixUrl() != null
						&& !malpractice.getEvidencePixUrl().trim().isEmpty()) {
					malpractice.setEvidenceString64(getMalpracticeEvidenceAsString64(malpractice.getEvidencePixUrl()));
				}
				list.add(malpractice);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * MalpracticeRecord rows whose SyncStatus is '0', with every column mapped and the integer Id
	 * turned into a string. markMalpracticeRecordAsSync is what removes rows from this list. The
	 * connection is not closed.
	 */
	public List<MalpracticeRecord> getMalpracticeRecordList() {
		List<MalpracticeRecord> list = new ArrayList<MalpracticeRecord>();

		Cursor cursor = db
				.rawQuery(
						"SELECT * FROM MalpracticeRecord WHERE SyncStatus = '0'",null);

		if (cursor.moveToFirst()) {
			do {
				MalpracticeRecord malpracticeRecord = new MalpracticeRecord();
				
				malpracticeRecord.setId(Integer.toString(cursor.getInt(cursor.getColumnIndex("Id"))));
				malpracticeRecord.setExamNumber(cursor.getString(cursor.getColumnIndex("ExamNumber")));
				malpracticeRecord.setInvigilator(cursor.getString(cursor.getColumnIndex("Invigilator")));
				malpracticeRecord.setSubjectCode(cursor.getString(cursor.getColumnIndex("SubjectCode")));
				malpracticeRecord.setPaperCode(cursor.getString(cursor.getColumnIndex("PaperCode")));
				malpracticeRecord.setExamYear(cursor.getString(cursor.getColumnIndex("ExamYear")));
				malpracticeRecord.setDateTime(cursor.getString(cursor.getColumnIndex("DateTime")));
				malpracticeRecord.setCountryId(cursor.getString(cursor.getColumnIndex("CountryId")));
				malpracticeRecord.setExamType(cursor.getString(cursor.getColumnIndex("ExamType")));
				malpracticeRecord.setOffenceCode(cursor.getString(cursor.getColumnIndex("OffenceCode")));
				malpracticeRecord.setOffenceDetails(cursor.getString(cursor.getColumnIndex("OffenceDetails")));
				malpracticeRecord.setSyncStatus(cursor.getString(cursor.getColumnIndex("SyncStatus")));
				malpracticeRecord.setSyncDate(cursor.getString(cursor.getColumnIndex("SyncDate")));
				
				list.add(malpracticeRecord);
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}


	/**
	 * Builds an API request for each MalpracticeRecord row with SynchStatus 0.
	 * updateMalpracticeRecordSync sets that column after a row is sent, and uses the same Id read
	 * here. The method reads a CandidateName column and closes db when done.
	 */
	public List<MalpracticeApiRequest> getMalpracticeRecord(int coreID) throws IOException {
		List<MalpracticeApiRequest> list = new ArrayList<MalpracticeApiRequest>();

		// This filter uses SynchStatus, a different column from the SyncStatus used by
		// getMalpracticeRecordList, so the two lists are tracked separately.
		Cursor cursor = db.rawQuery("select* from MalpracticeRecord where SynchStatus=0",null);
		
				if (cursor.moveToFirst()) {
					do {
						MalpracticeApiRequest malpracticeRecord = new MalpracticeApiRequest();
					
						malpracticeRecord.setId(cursor.getInt(cursor.getColumnIndex("Id")));
						
						malpracticeRecord.setExamNo(cursor.getString(cursor.getColumnIndex("ExamNumber")));
						malpracticeRecord.setSubjectCode(cursor.getString(cursor.getColumnIndex("SubjectCode")));
						malpracticeRecord.setCandidateName(cursor.getString(cursor.getColumnIndex("CandidateName")));
						malpracticeRecord.setPaperCode(cursor.getString(cursor.getColumnIndex("PaperCode")));
						malpracticeRecord.setExamYear(cursor.getString(cursor.getColumnIndex("ExamYear")));
						malpracticeRecord.setOffenceCode(cursor.getString(cursor.getColumnIndex("OffenceCode")));
						malpracticeRecord.setOffenceDetails(cursor.getString(cursor.getColumnIndex("OffenceDetails")));
					
						malpracticeRecord.setCountryId(cursor.getString(cursor.getColumnIndex("CountryId")));
						malpracticeRecord.setExamType(cursor.getString(cursor.getColumnIndex("ExamType")));
						// A NULL DateTime is replaced with a fixed ISO-8601 timestamp string so
						// the request always carries a value; any non-null value, even an empty
						// one, is passed through.
						malpracticeRecord.setDateTime(cursor.getString(cursor.getColumnIndex("DateTime"))==null?"2019-03-22T17:59:07.698Z":cursor.getString(cursor.getColumnIndex("DateTime")));
						list.add(malpracticeRecord);
						
					} while (cursor.moveToNext());
				}
				cursor.close();
				db.close();
				return list;
			}
	
	/**
	 * Lists every image file of one malpractice as Base64. Each MalpracticeImages row gives one
	 * entry per comma-separated file name, or one entry with null Base64 when Filename is NULL. It
	 * reopens db from pathUpdate if needed and closes it at the end.
	 */
	public List<MalpracticeImageModel> malpracticeImageListFunction(int id){
		
		List<MalpracticeImageModel> list = new ArrayList<MalpracticeImageModel>();

		// This reopen lets the method run right after a call that closed db, for example while
		// sending records one at a time.
		if (!db.isOpen()) {
			db = SQLiteDatabase.openDatabase(pathUpdate, null,
					SQLiteDatabase.OPEN_READWRITE);
		}
		String query = "select * from MalpracticeImages where MalpracticeId="+id;
		
		Cursor cursor = db
				.rawQuery( query
						,null);

		if (cursor.moveToFirst()) {
			do {
				MalpracticeImageModel images= new MalpracticeImageModel();
					
					int malpracticeId = cursor.getInt(cursor.getColumnIndex("MalpracticeId"));
					String filename = cursor.getString(cursor.getColumnIndex("Filename"));
					int imageId = cursor.getInt(cursor.getColumnIndex("Id"));
					
					
					
						// Filename holds a comma-separated list of image files
						if(filename !=null){
							// For a Filename of "a.jpg,b.jpg", split gives two names, which yield
							// two entries that share this row's Id and MalpracticeId.
							String[] imageFilename = filename.split(",");
							
							for(int i =0; i<imageFilename.length;i++){
								images = new MalpracticeImageModel();
								String converted64String = null;
								// A file that cannot be read is only printed; its entry is still
								// added with null Base64, so one bad file does not stop the rest.
								try {
									converted64String = getMalpracticeEvidenceAsString64(imageFilename[i]);
								} catch (IOException e) {
									e.printStackTrace();
								}
								images.setBase64Images(converted64String);
								images.setMalpracticeId(malpracticeId);
								images.setId(imageId);
								list.add(images);
								
							}
						}
						else{
							// A row with no Filename still produces one entry, so callers can see
							// that the malpractice has an image row without a file.
							images.setBase64Images(null);
							images.setMalpracticeId(malpracticeId);
							images.setId(imageId);
							list.add(images);
							
						}
					
					
						
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	
	}
	

	/**
	 * Returns a placeholder offence with code "-1" and type "-select-", then every offence, with
	 * name as the type and code as the code. db is closed afterwards.
	 */
	public List<Offence> getOffences() {
		List<Offence> list = new ArrayList<Offence>();

		Cursor cursor = db.rawQuery("select * from offence", null);

		// The placeholder is added after the query is issued but before the rows are read, so it
		// always comes first in the list.
		Offence of = new Offence();
		of.setCode("-1");
		of.setOffenceType("-select-");
		list.add(of);

		if (cursor.moveToFirst()) {
			do {
				Offence offence = new Offence();
				offence.setOffenceType(cursor.getString(cursor.getColumnIndex("name")));
				offence.setCode(cursor.getString(cursor.getColumnIndex("code")));
				list.add(offence);

			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * Returns "-select-" followed by the Name of every OtherEvicence row; the table name is used
	 * exactly as spelled in the query. db is closed afterwards.
	 */
	public List<String> getOtherEvidence() {
		List<String> list = new ArrayList<String>();

		Cursor cursor = db.rawQuery("select * from OtherEvicence", null);

		list.add("-select-");

		if (cursor.moveToFirst()) {
			do {
				list.add(cursor.getString(cursor.getColumnIndex("Name")));

			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * Returns "-select-" followed by each InvigilatorType Name in table order. db is closed
	 * afterwards.
	 */
	public List<String> getInvigilatorTypes() {
		List<String> list = new ArrayList<String>();

		Cursor cursor = db.rawQuery("select * from InvigilatorType", null);

		list.add("-select-");

		if (cursor.moveToFirst()) {
			do {
				list.add(cursor.getString(cursor.getColumnIndex("Name")));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Maps an exam hall name from getExamHalls back to its Code, trimming both the argument and
	 * the stored name. Returns null when nothing matches, or the last match when several do. db is
	 * closed.
	 */
	public String getHallCode(String hallName) {
		String code = null;

		// The trim on both sides lets a name with stray spaces, such as " Hall A ", still match
		// "Hall A".
		Cursor cursor = db.rawQuery("select Code from examhall where trim(Examhall) =?",
				new String[] { hallName.trim() });
		if (cursor.moveToFirst()) {
			do {

				code = cursor.getString(cursor.getColumnIndex("Code"));

			} while (cursor.moveToNext());
		}
		cursor.close();

		db.close();

		return code;

	}

	/**
	 * Maps a paper name to its Code in the paper table, using the same trimming and last-match
	 * rules as getHallCode. Returns null if no paper has that name; a null paperName throws before
	 * the query.
	 */
	public String getPaperCode(String paperName) {
		String code = null;

		Cursor cursor = db.rawQuery("select Code from paper where trim(paper) =?",
				new String[] { paperName.trim() });
		if (cursor.moveToFirst()) {
			do {

				code = cursor.getString(cursor.getColumnIndex("Code"));

			} while (cursor.moveToNext());
		}
		cursor.close();

		db.close();

		return code;

	}

	/**
	 * Writes the bitmap into the malpractice folder under imageName, through
	 * NueroFleetUtil.bitmapToFile. The name should include whatever extension the readers expect,
	 * for example the Id plus ".jpg" that getMalpracticeRecordViewImages looks for.
	 */
	public void SaveMalpracticeRecordImageToFolder(String imageName, Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		
		// The folder path ends with a separator so that bitmapToFile can join it directly with
		// imageName.
		NueroFleetUtil.bitmapToFile(imageName , DbFileManager.getMalpracticeFolder().getAbsolutePath() + File.separator, bmp);
	}
	
	public List<MalpracticeRecordImage> getMalpracticeRecordImages(String MalpracticeRecordId) throws IOException{
		return null;
	}
	
	/**
	 * Loads the image file of each MalpracticeRecordImage row for one record and returns them as
	 * Base64 strings. Only the encoded image is set on each entry. The connection is left open.
	 */
	public List<MalpracticeRecordViewImage> getMalpracticeRecordViewImages(String MalpracticeRecordId){
		List<MalpracticeRecordViewImage> malpracticeRecordViewImages = new ArrayList<MalpracticeRecordViewImage>();

		Cursor cursor = db.rawQuery("SELECT * FROM MalpracticeRecordImage WHERE MalpracticeRecordId = ?",
				new String[] { String.valueOf(MalpracticeRecordId) });
		

		if (cursor.moveToFirst()) {
			do {
				// The file path is the malpractice folder plus the image row's Id plus ".jpg"; for
				// Id 12 it ends in "12.jpg". Files must therefore be saved under that exact name.
				String filePath = DbFileManager.getMalpracticeFolder().getAbsolutePath() + File.separator;
				filePath += cursor.getString(cursor.getColumnIndex("Id"));
				filePath += ".jpg";
				
				String imageBase64Encoded = NueroFleetUtil.fileToBitmapBase64String(filePath);
				
				MalpracticeRecordViewImage mrvi = new MalpracticeRecordViewImage();
				mrvi.setBase64Images(imageBase64Encoded);
				
				malpracticeRecordViewImages.add(mrvi);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return malpracticeRecordViewImages;
	}

	/**
	 * Reads an evidence file from the malpractice folder and returns its bytes as one Base64
	 * string, or null if fileToByteArray returns null. Read errors reach the caller as
	 * IOException.
	 */
	private String getMalpracticeEvidenceAsString64(String evidencePixUrl) throws IOException {
		String imageBase64String = null;
		// evidencePixUrl is treated as a file name relative to the malpractice folder, not as a
		// full path or a URL.
		byte[] evidencePixByte = NueroFleetUtil
				.fileToByteArray(DbFileManager.getMalpracticeFolder().getAbsolutePath() + File.separator + evidencePixUrl);
		if (evidencePixByte != null) {
			// NO_WRAP leaves out the line breaks that Base64 would otherwise insert every 76
			// characters, so the string can be embedded in a request body as a single value.
			imageBase64String = Base64.encodeToString(evidencePixByte, Base64.NO_WRAP);
		}
		return imageBase64String;
	}
	
	/**
	 * Returns the DeviceTracker row with rowid 1, or null when that row does not exist. Other rows
	 * are never read. The connection stays open, so a closing call can follow on the same
	 * instance.
	 */
	public DeviceTracker getDeviceTracker(){
		DeviceTracker result = null;
		// Only rowid 1 is read, so the tracker is expected to keep a single row, and writers must
		// update that row rather than insert new ones.
		Cursor cursor = db
				.rawQuery("SELECT * FROM DeviceTracker WHERE rowid = 1",
						null);
		if (cursor.moveToFirst()) {
			do {
				result = new DeviceTracker();
				result.setDeviceid(cursor.getString(cursor.getColumnIndex("DeviceId"))); 
				result.setIsDbAvail(cursor.getLong(cursor.getColumnIndex("IsDbAvail")));
				result.setIsAppInstalled(cursor.getLong(cursor.getColumnIndex("IsAppInstalled")));
				result.setAppInstalledDate(cursor.getString(cursor.getColumnIndex("AppInstalledDate")));
				result.setDbAvailDate(cursor.getString(cursor.getColumnIndex("DbAvailDate")));
				result.setClient(cursor.getString(cursor.getColumnIndex("Client")));
				result.setAppversion(cursor.getString(cursor.getColumnIndex("Version")));
				result.setDeviceSerialNo(cursor.getString(cursor.getColumnIndex("SerialNumber")));
				result.setDbversion(cursor.getString(cursor.getColumnIndex("DbVersion")));
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return result;
	}
	
}
