/*
 * Lets the user pick an exam hall and a paper from autocomplete fields and a centre from a
 * spinner, all filled from the local database file. It then resolves the hall and paper codes,
 * asks the biometric service to load finger templates and opens VerificationActivity with a new
 * AttendanceRecord. onStart binds the biometric and attendance services and shares the mBound flag
 * with them, and unRegister releases both. The menu shows record counts, or starts background
 * tasks that POST attendance or malpractice records as JSON and mark them synced when the server
 * answers 200.
 */
package com.selvelin.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selvelin.dbcontoller.Attendance;
import com.selvelin.dbcontoller.AttendanceRecord;
import com.selvelin.dbcontoller.AttendanceRecordView;
import com.selvelin.dbcontoller.DradeTixOpenHelper;
import com.selvelin.dbcontoller.DbFileManager;
import com.selvelin.dbcontoller.ExamCenterGh;
import com.selvelin.dbcontoller.MalpracticeRecord;
import com.selvelin.dbcontoller.MalpracticeRecordView;
import com.selvelin.dbcontoller.Paper;
import com.selvelin.dbcontoller.Region;
import com.selvelin.dbcontoller.StateDetail;
import com.selvelin.services.AttendanceExportService;
import com.selvelin.services.FleetBioService;
import com.calbezo.selvelin.R;
import com.calbezo.selvelin.MainMenuActivity;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends Activity {

	public static final String TAG = "LaunchActivity";

	private AttendanceExportService attService;
	/**
	 * This one flag is set to true once the biometric service is connected (the attendance
	 * connection sets it only when mService is already there) and set to false when either
	 * disconnects. Click only loads fingers and opens verification while it is true.
	 */
	boolean mBound = false;

	/**
	 * Assigned by FleetBioServiceConnection when the biometric service connects.
	 * AttendanceServiceConnection reads it to decide mBound, and Click and unRegister use it only
	 * while mBound is true.
	 */
	FleetBioService mService;

	AutoCompleteTextView autocomptxtExamhalls;
	AutoCompleteTextView autocomptxtPapers;
	Button btnVerify;
	Spinner ddCenter;
	Spinner ddsubjects;
	Spinner ddStates;
	static StateDetail state;

	Handler mainMenuHandler;
	Handler attendanceSyncHandler;	
	Handler malpracticeSyncHandler;
	
	SharedPreferences preferences;
	Attendance atten;
	boolean synchProgressStatus;

	String centerid;
	TextView lblState;
	AttendanceRecord attendanceRecord;
	/**
	 * Each connection object is the key given to bindService, so the same instance must later be
	 * passed to unbindService.
	 */
	private ServiceConnection mConnection = new FleetBioServiceConnection();
	private ServiceConnection mAttConnection = new AttendanceServiceConnection();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		// Handlers created here belong to the main thread, so runnables posted to them run on the
		// UI thread, which AsyncTask.execute and startActivity need.
		attendanceSyncHandler = new Handler();
		ddCenter = findViewById(R.id.ddCenter);
		btnVerify = findViewById(R.id.btnverify);		
		ddStates = findViewById(R.id.ddState);
		// The state spinner stays hidden, so the centre spinner is filled by loadAllCentersSpinner
		// and not by region.
		ddStates.setVisibility(View.GONE);
		mainMenuHandler = new Handler();
		malpracticeSyncHandler = new Handler();
		autocomptxtExamhalls = findViewById(R.id.txtautoExamhall);
		autocomptxtPapers = findViewById(R.id.txtautoPapers);
		// Runs after the views are found, because both loaders set adapters on them.
		loadAutocompletetext();
		loadAllCentersSpinner();
		// Only Click reads preferences, and only after user input, so assigning it last is enough.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		/** Binding fleetBiometric service **/
		Intent intent = new Intent(this, FleetBioService.class);
		// The connection callback arrives later and asynchronously, so mBound stays false until
		// then, and a Click in that window only saves the centre id.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		
		// Bound after the biometric service. If this connection completes first, mService is still
		// null and mBound stays false until the biometric callback sets it.
		registerAttSrv();
	}
	
	private void registerAttSrv() {
		/** Binding attendance service **/
		Log.i(TAG, "Binding to attendance service....");
		Intent attIntent = new Intent(this, AttendanceExportService.class);
		bindService(attIntent, mAttConnection, Context.BIND_AUTO_CREATE);
		Log.i(TAG, "Attendance Service binding completed");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.launch, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Each handled item returns true to consume the event, and any other id goes to the
		// superclass.
		if (id == R.id.cand_data) {
			launchAttendanceReport();
			return true;
		} else if (id == R.id.synchAttendance) {
			SynchAttendanceReport();
			return true;
		} else if (id == R.id.syncMalpractice) {
			SynchMalpracticeReport();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The default back handling finishes this activity. Unbinding and posting the launcher
		// happen afterwards.
		super.onBackPressed();
		unRegister();
		// Posting defers the start of the main menu until after the current back event has been
		// handled.
		mainMenuHandler.post(new MainMenuLauncher());
	}

	/*** Launch MainMenu ***/
	class MainMenuLauncher implements Runnable {
		@Override
		public void run() {
			startActivity(new Intent(LaunchActivity.this, MainMenuActivity.class));
			// Finishing removes this screen from the back stack once the main menu is started.
			finish();
		}
	}

	private void loadAllCentersSpinner() {	
		/***Load spinner with all ExamCenterGh***/
		File dbFile = DbFileManager.dynamicDbfile();
		DradeTixOpenHelper db=new DradeTixOpenHelper(dbFile.getAbsolutePath());
		// Every centre in the database is listed, and ArrayAdapter shows each item through its
		// toString.
		List<ExamCenterGh> listcenter=db.getGhCenters();
		final ArrayAdapter<ExamCenterGh> dataadapter = new ArrayAdapter<ExamCenterGh>(this,R.layout.spinner_multiline, listcenter);
		dataadapter.setDropDownViewResource(R.layout.spinner_center_multiline);
		ddCenter.setAdapter(dataadapter);	
		
	}
	
	private void loadcenterspinner() {			
		File dbFile = DbFileManager.dynamicDbfile();
		DradeTixOpenHelper db=new DradeTixOpenHelper(dbFile.getAbsolutePath());
		List<ExamCenterGh> emptylist=new ArrayList<ExamCenterGh>();
		// The adapter gets whatever list InitializeGhCenter returns for the new empty list. This
		// is the fallback used when the region spinner is at position 0.
		emptylist=db.InitializeGhCenter(emptylist);
		final ArrayAdapter<ExamCenterGh> dataadapter = new ArrayAdapter<ExamCenterGh>(this,R.layout.spinner_multiline, emptylist);
		dataadapter.setDropDownViewResource(R.layout.spinner_center_multiline);
		ddCenter.setAdapter(dataadapter);	
		
	}

	/// load autocom examhalls and papers autocomhalls
	private void loadAutocompletetext() {
		File f = DbFileManager.dynamicDbfile();
		String fileName = f.getAbsolutePath();
		{
			
			DradeTixOpenHelper db = new DradeTixOpenHelper(fileName);
			List<String> ExamHallslist = new ArrayList<String>();
			List<String> Paperslist = new ArrayList<String>();
			// A null result is tolerated, and null entries are skipped. The rest are trimmed so
			// that suggestions match what the user types.
			List<String> listStr = db.getExamHalls();
			if (listStr != null) {
				for (String lst : listStr) {
					if (lst != null) {
						ExamHallslist.add(lst.trim());
					}

				}
			}
			// Papers are read through a second helper on the same file and reduced to trimmed
			// paper names.
			List<Paper> listPapers = new DradeTixOpenHelper(fileName).getPapers();

			if (listPapers != null) {
				for (Paper paper : listPapers) {
					if (paper != null) {
						Paperslist.add(paper.getPaperName().trim());
					}

				}
			}

			ArrayAdapter<String> examHallAdapter = new ArrayAdapter<String>(this,
					R.layout.autocompletetext_custom, ExamHallslist);

			ArrayAdapter<String> Papersadapter = new ArrayAdapter<String>(this,
					R.layout.autocompletetext_custom, Paperslist);

			// Suggestions appear only after three characters are typed, so typing "Mat" can show
			// "Mathematics" but "Ma" shows nothing.
			autocomptxtPapers.setThreshold(3);

			autocomptxtExamhalls.setThreshold(3);
			// set adapter to fill the data suggestion
			autocomptxtPapers.setAdapter(Papersadapter);
			autocomptxtExamhalls.setAdapter(examHallAdapter);

		}

	}

	/** Loading states spinner **/
	private void loadRegionSpinner() {
		/**Getting regions from the Database**/
		File dbFile = DbFileManager.dynamicDbfile();
		DradeTixOpenHelper db = new DradeTixOpenHelper(dbFile.getAbsolutePath());

		List<Region> regions = db.getRegion();

		/**Provideing Data For Spinner**/
		final ArrayAdapter<Region> dataAdapter = new ArrayAdapter< Region > 
		(this, R.layout.spinner_multiline, regions);
		// The drop-down uses the same multiline layout as the closed spinner, unlike the centre
		// spinner's separate drop-down layout.
		dataAdapter.setDropDownViewResource(R.layout.spinner_multiline);

		ddStates.setAdapter(dataAdapter);
		// The listener refills the centre spinner whenever a region is picked.
		ddStates.setOnItemSelectedListener(new RegionSelectionListener());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// onStop and onBackPressed both reach unRegister, and the mBound check keeps a second call
		// from unbinding again.
		unRegister();
	}

	
	/**
	 * Unbinding from the attendance and biometric services
	 */
	private void unRegister() {
		// Unbinds both connections only while mBound is true. Clearing the flag at the end makes
		// the method a no-op until a new connection sets it again.
		if (mBound) {			
			mService.setCallbacks(null);
			unbindService(mAttConnection);
			
			mService.setCallbacks(null);
			unbindService(mConnection);			
			mBound = false;
		}
	}
	
	
	public void Click(View v) {
		File f = DbFileManager.dynamicDbfile();
		// The hall and paper codes are looked up from the text exactly as typed. Text that matches
		// no hall or paper yields null or empty and leads to the toast below.
		String examhallcode = new DradeTixOpenHelper(f.getAbsolutePath())
				.getHallCode(autocomptxtExamhalls.getText().toString());
		String papercode = new DradeTixOpenHelper(f.getAbsolutePath())
				.getPaperCode(autocomptxtPapers.getText().toString());
		// Reads the current spinner item, which is null if the centre list is empty.
		ExamCenterGh ghcenter = (ExamCenterGh) ddCenter.getSelectedItem();

		
		// Both codes must be non-empty. If either is null or empty, nothing is saved and no
		// activity opens.
		if (examhallcode == null || examhallcode.isEmpty()
				|| papercode == null || papercode.isEmpty()) {
			Toast.makeText(this.getApplicationContext(),
					"Please enter a correct hall or center ", Toast.LENGTH_LONG).show();
		
		} else {
			attendanceRecord = new AttendanceRecord();
			attendanceRecord.setCenterCode(examhallcode);
			attendanceRecord.setPaperCode(papercode);
			attendanceRecord.setMatchingType(DbFileManager.MATCHING_TYPE_CROSSMATCH);
			SharedPreferences.Editor editor = preferences.edit();
			// The centre id is saved as a string under "centerid", with commit writing it
			// synchronously before the verification screen starts.
			editor.putString("centerid", ghcenter.get_id() + "");
			editor.commit();
			
			if (mBound) {			
				// Clears the loaded flag before LoadFingers runs, so the service reports no
				// templates until the new cross-match set for this hall and paper is in place.
				mService.setFingerTemplatesLoaded(false);
				
				Log.i(TAG, "Matching Type - LoadFingers() :"+ attendanceRecord.getMatchingType());
				// The same matching type as the one set on the record above.
				mService.LoadFingers("", DbFileManager.MATCHING_TYPE_CROSSMATCH, examhallcode, papercode);
				
				
				Intent verifyactivity = new Intent(LaunchActivity.this,
						VerificationActivity.class);
				// Passing the record as an extra requires AttendanceRecord to be Serializable or
				// Parcelable.
				verifyactivity.putExtra("attendance", attendanceRecord);
				startActivity(verifyactivity);
			}
		
		}
	}

	// ============ Localbinder to fleetbiometric service ===============//
	class FleetBioServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder iBinder) {
			// The cast works only for a local, in-process binder returned by FleetBioService.
			FleetBioService.LocalBinder binder = (FleetBioService.LocalBinder) iBinder;
			mService = binder.getService();
			// This is the only place mBound becomes true regardless of the attendance connection.
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mBound = false;
		}
	}

	// ============ Localbinder to BioAttendance service ===============//
	class AttendanceServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder iBinder) {
			AttendanceExportService.LocalAttSrvBinder binder = (AttendanceExportService.LocalAttSrvBinder) iBinder;
			attService = binder.getService();
			// mBound is raised only if the biometric service is already connected. For example, if
			// this callback runs first with mService null, mBound stays false.
			mBound = mService != null;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Losing either service clears the shared flag, which stops Click from loading
			// fingers.
			mBound = false;
		}
	}
	
	
	
	
	public void launchAttendanceReport() {
		File f = DbFileManager.dynamicDbfile();
		// Three helpers each query the database once. For example, 10 total, 4 unsynced and 6
		// synced show three lines in the order total, unsynced, synced.
		int totalCount = new DradeTixOpenHelper(f.getAbsolutePath())
				.getAllAttendanceRecords().size();
		int nonsyncCount = new DradeTixOpenHelper(f.getAbsolutePath())
				.getAttendanceRecordNonSynchList().size();
		int syncCount = new DradeTixOpenHelper(f.getAbsolutePath())
				.getAttendanceRecordSynchedList().size();
		String totalLine = "Total number of Candidates: " + totalCount;
		String synchedLine = "Synched Records: " + syncCount;
		String unsynchedLine = "Unsynched Records: " + nonsyncCount;
		// The platform line separator puts each count on its own line of the dialog message.
		String newline = System.getProperty("line.separator");
		String s = totalLine + newline + unsynchedLine + newline + synchedLine;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(s);
		builder.setCancelable(true);
		builder.setTitle("Attendance Report");
		builder.create().show();
	}

	public void SynchAttendanceReport() {
		// Posting to the main-thread handler ensures that execute runs on the UI thread.
		attendanceSyncHandler.post(new RunnableSyncAttendance());
	}

	class RunnableSyncAttendance implements Runnable {
		@Override
		public void run() {
			SyncAttendance syncTask = new SyncAttendance();
			// The string argument is passed to doInBackground as params but is not read there.
			syncTask.execute("");
		}
	}

	private class SyncAttendance extends AsyncTask<String, Void, String> {

		/**
		 * The database file is resolved once when the task is created, and all three phases use
		 * the same path.
		 */
		File dbFile = DbFileManager.dynamicDbfile();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the upload. The toast count comes from
			// getAttendanceRecordList, the same list the background phase sends.
			List<AttendanceRecord> recordList = new DradeTixOpenHelper(
					dbFile.getAbsolutePath()).getAttendanceRecordList();
			String msg = "Sending " + recordList.size()
					+ " attendance(s) to remote server...";
			Toast.makeText(LaunchActivity.this, msg, Toast.LENGTH_LONG).show();

		}

		@Override
		protected String doInBackground(String... params) {
			List<AttendanceRecord> recordList = new DradeTixOpenHelper(
					dbFile.getAbsolutePath()).getAttendanceRecordList();
			List<AttendanceRecordView> recordViewList = new ArrayList<AttendanceRecordView>();
			// Each record is copied field by field into a view object, so only these fields reach
			// the JSON.
			for (AttendanceRecord attRecord : recordList) {
				AttendanceRecordView attRecordView = new AttendanceRecordView();
				attRecordView.setId(attRecord.getId());
				attRecordView.setExamNo(attRecord.getExamNumber());
				attRecordView.setCandidateName(attRecord
						.getCandidateName());
				attRecordView.setCountryId(attRecord.getCountryId());
				attRecordView.setDateTime(attRecord.getDateTime());

				attRecordView.setExamType(attRecord.getExamType());
				attRecordView.setExamYear(attRecord.getExamYear());
				attRecordView.setPaperCode(attRecord.getPaperCode());
				attRecordView.setSubjectCode(attRecord.getSubjectCode());

				recordViewList.add(attRecordView);
			}

			BufferedReader reader = null;
			try {
				URL url = new URL(
						"https://sync.example/sync/attendance");
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestProperty("Content-Type",
						"application/json");
				// Gson serialises the list as a JSON array wrapped under one key. For example, two
				// records give {"Attendances":[{...},{...}]}.
				String jsonObj = "{\"Attendances\":"
						+ new Gson().toJson(recordViewList) + "}";
				OutputStreamWriter writer = new OutputStreamWriter(
						connection.getOutputStream());
				writer.write(jsonObj);
				writer.flush();
				// display what returns the POST request
				int httpResult = connection.getResponseCode();
				System.out.println(httpResult);
				System.out.println(connection.getResponseMessage());
				StringBuilder sb = new StringBuilder();
				// For status 400 or higher, getInputStream throws, so control goes to the catch,
				// "" is returned and no record is marked as synced.
				reader = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				// Records are marked synced only on exactly 200. Any other success code leaves
				// them unmarked.
				if (httpResult == HttpURLConnection.HTTP_OK) {
					new DradeTixOpenHelper(dbFile.getAbsolutePath())
							.markAttendanceRecordAsSync();
					System.out.println("Done!");
				}
				return sb.toString();
			} catch (Exception e) {
				System.out.println(e);
				return "";
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ex) {
						ex.printStackTrace();
						return null;
					}
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// The list is read again after the upload, and the empty or non-empty result picks the
			// toast.
			List<AttendanceRecord> collections = new DradeTixOpenHelper(
					dbFile.getAbsolutePath()).getAttendanceRecordList();
			// Records still pending after the upload mean it failed.
			Toast.makeText(LaunchActivity.this, collections.isEmpty()
					? "Attendance successfully sent to a remote server."
					: "Attendance could not be sent to a remote server.",
					Toast.LENGTH_LONG).show();

		}
	}

	public void SynchMalpracticeReport() {
		malpracticeSyncHandler.post(new RunnableSyncMalpractice());
	}

	class RunnableSyncMalpractice implements Runnable {
		@Override
		public void run() {
			SyncMalpractice syncTask = new SyncMalpractice();
			syncTask.execute("");
		}
	}

	private class SyncMalpractice extends AsyncTask<String, Void, String> {

		File dbFile = DbFileManager.dynamicDbfile();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			List<MalpracticeRecord> recordList = new DradeTixOpenHelper(
					dbFile.getAbsolutePath()).getMalpracticeRecordList();
			String msg = "Sending " + recordList.size()
					+ " malpractice(s) to a remote server...";
			Toast.makeText(LaunchActivity.this, msg, Toast.LENGTH_LONG).show();

		}

		@Override
		protected String doInBackground(String... params) {
			// One helper reads both the records and their images for the payload.
			DradeTixOpenHelper helper = new DradeTixOpenHelper(dbFile.getAbsolutePath());
			
			List<MalpracticeRecord> malrecordList = helper.getMalpracticeRecordList();
			
			List<MalpracticeRecordView> malrecordViewList = new ArrayList<MalpracticeRecordView>();
			for (MalpracticeRecord malRecord : malrecordList) {
				System.out.println(malRecord.getId());
				MalpracticeRecordView malRecordView = new MalpracticeRecordView();
				malRecordView.setId(malRecord.getId());
				malRecordView.setExamNo(malRecord.getExamNumber());
				malRecordView.setCandidateName("");
				malRecordView.setCountryId(malRecord.getCountryId());
				malRecordView.setDateTime(malRecord.getDateTime());

				malRecordView.setExamType(malRecord.getExamType());
				malRecordView.setExamYear(malRecord.getExamYear());
				malRecordView.setPaperCode(malRecord.getPaperCode());
				malRecordView.setSubjectCode(malRecord.getPaperCode());

				malRecordView.setOffenceCode(malRecord.getOffenceCode());

				malRecordView.setOffenceDetails(malRecord
						.getOffenceDetails());
				
				// Images are fetched per record id, so each record costs one extra database query
				// and adds its images to the JSON body.
				malRecordView.setMalpracticeImages(helper.getMalpracticeRecordViewImages(malRecord.getId()));

				malrecordViewList.add(malRecordView);
			}

			BufferedReader reader = null;
			try {
				URL url = new URL("https://sync.example/sync/malpracticeswithimages");
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestProperty("Content-Type",
						"application/json");
				// Same wrapping as the attendance upload, but under the "Malpractices" key.
				String jsonObj = "{\"Malpractices\":"
						+ new Gson().toJson(malrecordViewList) + "}";
				System.out.println(jsonObj);

				OutputStreamWriter writer = new OutputStreamWriter(
						connection.getOutputStream());
				writer.write(jsonObj);
				writer.flush();
				// display what returns the POST request
				int httpResult =connection.getResponseCode();
				System.out.println(httpResult);
				System.out.println(connection.getResponseMessage());
				StringBuilder sb = new StringBuilder();
				reader = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				// Only a 200 status marks the malpractice records synced. Errors leave them to be
				// sent again on the next sync.
				if (httpResult == HttpURLConnection.HTTP_OK) {
					new DradeTixOpenHelper(dbFile.getAbsolutePath())
							.markMalpracticeRecordAsSync();
					System.out.println("Done!");
				}
				return sb.toString();
			} catch (Exception e) {
				System.out.println(e);
				return "";
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ex) {
						ex.printStackTrace();
						return null;
					}
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Reads the list again after the upload. An empty list means success and any remaining
			// record means failure.
			List<MalpracticeRecord> collections = new DradeTixOpenHelper(
					dbFile.getAbsolutePath()).getMalpracticeRecordList();
			Toast.makeText(LaunchActivity.this, collections.isEmpty()
					? "Malpractice successfully sent to a remote server..."
					: "Malpractice could not be sent to a remote server...",
					Toast.LENGTH_LONG).show();

		}
	}

	class RegionSelectionListener implements AdapterView.OnItemSelectedListener {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 is treated as no region. Any other position filters the centres by the
			// selected Region's id converted to a string.
			if (position != 0) {
				String regionID = ((Region) parent.getItemAtPosition(position))
						.getId() + "";
				File f = DbFileManager.dynamicDbfile();
				DradeTixOpenHelper db = new DradeTixOpenHelper(
						f.getAbsolutePath());
				List<ExamCenterGh> centers = db.getCenterFromRegion(regionID);
				final ArrayAdapter<ExamCenterGh> dataAdapter = new ArrayAdapter<ExamCenterGh>(
						parent.getContext(), R.layout.spinner_multiline,
						centers);
				dataAdapter
						.setDropDownViewResource(R.layout.spinner_multiline);
				ddCenter.setAdapter(dataAdapter);

			} else {
				// Falls back to the list from InitializeGhCenter.
				loadcenterspinner();
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	
}
