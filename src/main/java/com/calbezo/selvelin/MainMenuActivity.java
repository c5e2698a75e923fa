/*
 * Builds the main menu screen and wires each button to one action: open verification, open
 * exam-number search, open malpractice capture, upload pending attendance, upload pending
 * malpractice, or close the screen. Each click posts a Runnable to a Handler made on the UI
 * thread, and that Runnable either starts another activity and finishes this one, or starts an
 * AsyncTask. Both upload tasks follow the same path: count local rows for a toast, then on a
 * worker thread copy rows into view objects, POST them as JSON, and mark rows as synced on HTTP
 * 200. The last step shows a success or failure toast chosen by the returned string.
 */
package com.calbezo.selvelin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selvelin.dbcontoller.AttendanceRecord;
import com.selvelin.dbcontoller.AttendanceRecordView;
import com.selvelin.dbcontoller.DradeTixOpenHelper;
import com.selvelin.dbcontoller.DbFileManager;
import com.selvelin.dbcontoller.MalpracticeRecord;
import com.selvelin.dbcontoller.MalpracticeRecordView;
import com.selvelin.main.LaunchActivity;
import com.selvelin.main.VerificationActivity;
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

public class MainMenuActivity extends Activity {
	TextView lblversion;

	Button btnVerification, btnExamSearch, btnMalpractice, btnSyncAttendance,btnSyncMalpractice,btnExit;
	/**
	 * One Handler per action; each is only used to post a single Runnable from its click listener.
	 */
	Handler malpracticeHandler,attendanceHandler,verificationHandler,searchByExmnoHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);
		initializeControls();
	}
	private void initializeControls(){
		lblversion=findViewById(R.id.lblVersion);
		btnVerification=findViewById(R.id.btnVerification);
		btnExamSearch=findViewById(R.id.btnExamSearch);
		btnMalpractice=findViewById(R.id.btnMalpractice);
		btnSyncAttendance =findViewById(R.id.btnSyncAttendance);
		btnSyncMalpractice=findViewById(R.id.btnSyncMalpractice);
		btnExit=findViewById(R.id.btnmenuexit);
		// Handlers are created here, during onCreate on the UI thread, so they bind to the main
		// looper and every posted Runnable runs on the UI thread, where AsyncTask.execute and
		// startActivity must be called.
		malpracticeHandler=new Handler();
		attendanceHandler=new Handler();
		verificationHandler=new Handler();
		searchByExmnoHandler=new Handler();
		// The version label is filled before any listener exists, so it is set before the user can
		// leave the screen.
		showVersion();
		btnVerification.setOnClickListener(new VerificationEventListener());
		btnExamSearch.setOnClickListener(new ExamSearchEventListener());
		btnMalpractice.setOnClickListener(new MalpracticeEventListener());
		btnSyncAttendance.setOnClickListener(new SyncAttendanceEventListener());
		btnSyncMalpractice.setOnClickListener(new SyncMalpracticeEventListener());
		btnExit.setOnClickListener(new ExitEventListener());
	}

	class SyncMalpracticeEventListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Posting defers the work to a later main-loop message instead of running it inside
			// the click callback.
			malpracticeHandler.post(new RunnableSyncMalpractice());
		}
		class RunnableSyncMalpractice implements Runnable{
			@Override
			public void run() {
				new SyncMalpractice().execute("");
			}
		}
	}
	
	private class SyncMalpractice extends AsyncTask<String, Void, String> {
		 /**
		  * Resolved once when the task object is built, so pre-execute, background and
		  * post-execute phases all open the same database path.
		  */
		 File dbFile=DbFileManager.dynamicDbfile();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread, so this read only feeds the row count shown in
			// the toast; the background phase reads the list again.
			DradeTixOpenHelper helper  =new DradeTixOpenHelper(dbFile.getAbsolutePath());
			List<MalpracticeRecord> mlist = helper.getMalpracticeRecordList();
			Toast.makeText(MainMenuActivity.this,"Sending " +(mlist.size())+ " malpractice(s) to a remote server...", Toast.LENGTH_LONG).show();
		}

		@Override
		protected String doInBackground(String... params) {
			String endpoint="https://examattendance.fleetsync.example/sync/malpracticeswithimages";
			DradeTixOpenHelper helper  =new DradeTixOpenHelper(dbFile.getAbsolutePath());

			List<MalpracticeRecord> mlist = helper.getMalpracticeRecordList();
			List<MalpracticeRecordView> malpracticeViewList=new ArrayList<MalpracticeRecordView>();
			MalpracticeRecordView malpracticeView=null;
			// One view object per stored record; an empty list still produces a request with an
			// empty array.
			for(MalpracticeRecord malpracticeRecord:mlist){
				System.out.println(malpracticeRecord.getId());
				 malpracticeView=new MalpracticeRecordView();
				 malpracticeView.setId(malpracticeRecord.getId());
				 malpracticeView.setExamNo(malpracticeRecord.getExamNumber());
				 malpracticeView.setCandidateName("");
				 malpracticeView.setCountryId(malpracticeRecord.getCountryId());
				 malpracticeView.setDateTime(malpracticeRecord.getDateTime());
				 malpracticeView.setExamType(malpracticeRecord.getExamType());
				 malpracticeView.setExamYear(malpracticeRecord.getExamYear());
				 malpracticeView.setPaperCode(malpracticeRecord.getPaperCode());
				 malpracticeView.setSubjectCode(malpracticeRecord.getPaperCode());
				 malpracticeView.setOffenceCode(malpracticeRecord.getOffenceCode());
				 malpracticeView.setOffenceDetails(malpracticeRecord.getOffenceDetails());
				 // Images are fetched per record by its id, so the number of image queries equals
				 // the number of records.
				 malpracticeView.setMalpracticeImages(helper.getMalpracticeRecordViewImages(malpracticeRecord.getId()));
				 malpracticeViewList.add(malpracticeView);
			}
			BufferedReader br = null;
			HttpURLConnection con = null;
			try{
				URL url=new URL(endpoint);
				con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("POST");
				// Output must be enabled before getOutputStream, or the POST body cannot be
				// written.
				con.setDoOutput(true); 
				con.setUseCaches(false);
				con.setRequestProperty("Content-Type", "application/json");
				Gson gson = new Gson();
				// Gson serialises the list as a JSON array and it is wrapped by hand, e.g. two
				// records give {"Malpractices":[{...},{...}]}.
				String json = "{\"Malpractices\":"+gson.toJson(malpracticeViewList)+"}";
				System.out.println(json);
				OutputStreamWriter os = new OutputStreamWriter(con.getOutputStream());
				os.write(json);
				os.flush();
				// Closing the writer finishes the request body; getResponseCode below then sends
				// the request and waits for the status.
				os.close();
				int responseCode = con.getResponseCode();      
				System.out.println(responseCode);
				System.out.println(con.getResponseMessage());
				StringBuilder sb = new StringBuilder();
				String line;
				// HttpURLConnection's getInputStream throws for status codes of 400 and above, so
				// those responses jump to the catch block and the task returns an empty string.
				br = new BufferedReader(new InputStreamReader(con.getInputStream()));
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}
				// Only exactly 200 marks rows as synced; any other status that reaches here, such
				// as 201, returns the body while leaving rows unsynced.
				if(responseCode==HttpURLConnection.HTTP_OK){//it was fine 
					new DradeTixOpenHelper(dbFile.getAbsolutePath()).markMalpracticeRecordAsSync();
					System.out.println("Done!");
				}
				// The finally block still runs after this return, closing the reader and
				// disconnecting.
				return sb.toString();
			
			}catch(Exception ex){
				// After any exception control falls through to the final return of an empty
				// string, which onPostExecute treats as failure.
				System.out.println(ex);
			}finally{
				      if (br != null) {
				         try {
				            br.close();
				         } catch (IOException e) {
				            e.printStackTrace();
				            // A return inside finally replaces whatever the try block returned, so
				            // a failed close yields null even after a successful upload.
				            return null;
				         }
				      }
				      if (con != null) {
				         con.disconnect();
				      }
				}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			DradeTixOpenHelper helper  =new DradeTixOpenHelper(dbFile.getAbsolutePath());
			helper.getMalpracticeRecordList();
			// Null (close failed) and empty (exception or empty body) both select the failure
			// toast; any other text selects success.
			if (result == null || result.isEmpty()) {
				Toast.makeText(MainMenuActivity.this, "Malpractice could not be sent to a remote server.", Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(MainMenuActivity.this, "Malpractice successfully sent to a remote server...", Toast.LENGTH_LONG).show();
		}
	}
	
	class SyncAttendanceEventListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
		 // Same pattern as the malpractice button: the task is started from a Runnable on the main
		 // looper.
		 attendanceHandler.post(new RunnableSyncAttendance());
		}
		class RunnableSyncAttendance implements Runnable{
			@Override
			 public void run() {
				new SyncAttendance().execute(
						"");
			}
		}
	}
	class ExamSearchEventListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			searchByExmnoHandler.post(new RunnableExamSearch());
		}
		
		class RunnableExamSearch implements Runnable{
			@Override
			public void run() {
				Intent intent = new Intent(MainMenuActivity.this, VerificationActivity.class);
				// VerificationActivity receives a boolean extra "search" set to true, which
				// distinguishes this entry from a plain start.
				intent.putExtra("search", true);
				startActivity(intent);
				// Finishing removes this menu from the back stack, so Back from the next screen
				// does not return here.
				finish();
			}
		}
	}
	
	class MalpracticeEventListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			malpracticeHandler.post(new RunnableMalpractice());
		}
		class RunnableMalpractice implements Runnable{
			@Override
			public void run() {
				// Starts malpractice capture and closes the menu, as the other navigation buttons
				// do.
				startActivity(new Intent(MainMenuActivity.this, MalpracticeCaptureActivity.class));
				finish();
			}
		}
	}

	class VerificationEventListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			verificationHandler.post(new RunnableVerification());
		}
		class RunnableVerification implements Runnable{
			@Override
			public void run() {
				// Verification starts from LaunchActivity rather than going directly to
				// VerificationActivity.
				startActivity(new Intent(MainMenuActivity.this, LaunchActivity.class));
				finish();
			}
		}
	}
	
	/**
	 * Mirrors SyncMalpractice with a different endpoint and JSON key, no images, and candidate
	 * name and subject code copied from the stored record.
	 */
	private class SyncAttendance extends AsyncTask<String, Void, String> {
		File dbFile=DbFileManager.dynamicDbfile();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DradeTixOpenHelper helper  =new DradeTixOpenHelper(dbFile.getAbsolutePath());
			List<AttendanceRecord> alist = helper.getAttendanceRecordList();
			Toast.makeText(MainMenuActivity.this, "Sending "+(alist.size())+" attendance(s) to remote server...", Toast.LENGTH_LONG).show();
		}

		@Override
		protected String doInBackground(String... params) {
			String endpoint="https://examattendance.fleetsync.example/sync/attendance";
			DradeTixOpenHelper helper  =new DradeTixOpenHelper(dbFile.getAbsolutePath());

			List<AttendanceRecord> alist = helper.getAttendanceRecordList();
			List<AttendanceRecordView> attendanceViewList=new ArrayList<AttendanceRecordView>();
			AttendanceRecordView attendanceView=null;
			for(AttendanceRecord attendanceRecord:alist){
				 attendanceView=new AttendanceRecordView();
				attendanceView.setId(attendanceRecord.getId());
				attendanceView.setExamNo(attendanceRecord.getExamNumber());
				attendanceView.setCandidateName(attendanceRecord.getCandidateName());
				attendanceView.setCountryId(attendanceRecord.getCountryId());
				attendanceView.setDateTime(attendanceRecord.getDateTime());
				attendanceView.setExamType(attendanceRecord.getExamType());
				attendanceView.setExamYear(attendanceRecord.getExamYear());
				attendanceView.setPaperCode(attendanceRecord.getPaperCode());
				attendanceView.setSubjectCode(attendanceRecord.getSubjectCode());
				attendanceViewList.add(attendanceView);
			}
			BufferedReader br = null;
			HttpURLConnection con = null;
			try{
				//Send attendance to server here
				URL url=new URL(endpoint);
				con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("POST");
				con.setDoOutput(true); 
				con.setUseCaches(false);
				con.setRequestProperty("Content-Type", "application/json");
				Gson gson = new Gson();
				// The JSON body has the form {"Attendances":[...]}, with one element per
				// attendance record.
				String json = "{\"Attendances\":"+gson.toJson(attendanceViewList)+"}";
				OutputStreamWriter os = new OutputStreamWriter(con.getOutputStream());
				os.write(json);
				os.flush();
				os.close();
				int responseCode = con.getResponseCode();      
				System.out.println(responseCode);
				System.out.println(con.getResponseMessage());
				StringBuilder sb = new StringBuilder();
				String line;
				br = new BufferedReader(new InputStreamReader(con.getInputStream()));
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}

				if(responseCode==HttpURLConnection.HTTP_OK){//it was fine 
					// A fresh helper is opened on the same file to flag the uploaded rows; this
					// runs only after a 200 status and a fully read response body.
					new DradeTixOpenHelper(dbFile.getAbsolutePath()).markAttendanceRecordAsSync();
					System.out.println("Done!");
				}
				
				return sb.toString();
			}catch(Exception ex){
				System.out.println(ex);
			}finally{
				      if (br != null) {
				         try {
				            br.close();
				         } catch (IOException e) {
				            e.printStackTrace();
				            // As in the malpractice task, this null overrides the try block's
				            // result and leads to the failure toast.
				            return null;
				         }
				      }
				      if (con != null) {
				         con.disconnect();
				      }
				}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			DradeTixOpenHelper helper  =new DradeTixOpenHelper(dbFile.getAbsolutePath());
			helper.getAttendanceRecordList();
			// The toast is chosen only by the returned string; the re-read list above has no
			// effect on which message is shown.
			if (result == null || result.isEmpty()) {
				Toast.makeText(MainMenuActivity.this, "Attendance could not be sent to a remote server.", Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(MainMenuActivity.this, "Attendance successfully sent to a remote server.", Toast.LENGTH_LONG).show();
		}
	}

	class ExitEventListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Only finishes this activity; no other screen is started.
			finish();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action; other items go to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void showVersion() {
		try {
			SharedPreferences sp = getSharedPreferences("Versions", MODE_PRIVATE);
			String versions = "App Version: " + sp.getString("app", "0.0.0.0")
					+ "\nDb Version: " + sp.getString("db", "0.0.0.0") + 
					"\nManufacturer: " + Build.MANUFACTURER + "\nModel: " + Build.MODEL;
			// Any exception while building the text leaves the label unchanged, with nothing shown
			// to the user.
			lblversion.setText(versions);
		} catch (Exception ex) {

		}
	}
}
