/*
 * Matches a captured fingerprint against candidate templates held in memory and reports the
 * matched candidate to a registered callback; it also exports stored attendance records to a CSV
 * file. LoadFingers starts a thread that reads templates for a hall and paper from the database
 * into candidateFingerScore, then posts a code to ToastHandler on the main thread, which toasts
 * and broadcasts. Verify turns a bitmap into a grayscale ANSI 378-2004 template with the UareU
 * engine, and Verify or VerifyWithCM passes it to the shared matcher, whose hit is looked up in
 * the database. Loading must finish before verification can find anyone; until then the list is
 * empty and a toast is shown instead of a callback.
 */
package com.selvelin.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.dradetix.crossmatch.UareUBiomericWrapper;
import com.selvelin.dbcontoller.Attendance;
import com.selvelin.dbcontoller.AttendanceRecord;
import com.selvelin.dbcontoller.CandidateDetail;
import com.selvelin.dbcontoller.DradeTixOpenHelper;
import com.selvelin.dbcontoller.DbFileManager;
import com.selvelin.dbcontoller.FmdFrmDb;
import com.digitalpersona.uareu.Engine;
import com.digitalpersona.uareu.Fmd;
import com.digitalpersona.uareu.UareUException;
import com.digitalpersona.uareu.UareUGlobal;
import com.opencsv.CSVWriter;
import com.fleettech.neurotecfleet.CandidateFingerScore;
import com.fleettech.neurotecfleet.NueroFleetUtil;

import java.io.File;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class FleetBioService extends Service 
{
	/**
	 * Shared between the loader thread, which clears it and then replaces it with a new list, and
	 * the verify path, which reads it.
	 */
	public List<CandidateFingerScore> candidateFingerScore = new ArrayList<CandidateFingerScore>();
	UareUBiomericWrapper m_crossmatch;
	private final IBinder mBinder = new LocalBinder();
	Engine m_engine = null; // Global DP Engine 
	private Bitmap bmp;
	private static final String TAG = FleetBioService.class.getSimpleName();
	private final Handler handler = new Handler();
    private static boolean isallowed;
    private static String centerid;
    
    public static final String APPLICATION_DATABASE_FOLDER = "DradeTixApp";
	public static final String FINGERS_FOLDER="FingerTempale";
	public static final String FINGERS_ANSI_FOLDER="FingerTemplateANSI";	
	public static final String STUDENT_IMAGE_FOLDER="StudentPassport";
	public static final String BROADCAST_ACTION = "com.selvelin.services.displaycadidatedata";
	
	private Attendance curAttendance;
	Intent intent;
	ExecutorService _executorService;
	/**
	 * Set true once loading finishes, whether or not any templates were found, so it marks a
	 * finished load rather than a non-empty list; it stays unchanged if loading throws.
	 */
	boolean isFingerTemplatesLoaded;
	public boolean isFingerTemplatesLoaded() {
		return isFingerTemplatesLoaded;
	}

	public void setFingerTemplatesLoaded(boolean isFingerTemplatesLoaded) {
		this.isFingerTemplatesLoaded = isFingerTemplatesLoaded;
	}

	private ServciceCallback serviceCallbacks;
	
	private Handler toastHandlers = new ToastHandler(); 
	
	@Override
	public void onCreate() {
		// Verify replaces this wrapper on each call of the matching type it handles; VerifyWithCM
		// uses whichever instance is current.
		m_crossmatch = new UareUBiomericWrapper(); 
		Log.i(TAG, "onCreate started");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand started");
		// If the process is killed, the system restarts the service and redelivers the last
		// intent.
		return START_REDELIVER_INTENT;
	}
	
	@Override
	public void onDestroy() 
	{
		Log.i(TAG, "onDestroy started");
		super.onDestroy();

	}
	
	public void Verify(Bitmap bmp, AttendanceRecord attendanceRecord, boolean isallowed )
	{
		// Static, so the flag is shared by every instance of the service and kept between calls.
		FleetBioService.isallowed=isallowed;
	    this.m_engine = UareUGlobal.GetEngine();
	    Log.i(TAG, "Candidate Size Space - " + candidateFingerScore.size());
	    Log.i(TAG, "Selecting Matching Type - " + attendanceRecord.getMatchingType());
	    // Only the Crossmatch matching type is handled
	    if (attendanceRecord.getMatchingType() == DbFileManager.MATCHING_TYPE_CROSSMATCH)
	    {
	    	m_crossmatch = new UareUBiomericWrapper();
	    	Log.i(TAG, "Identifying with Crossmatch - " + "getting bitmap size " + bmp.getByteCount());
	    	Fmd fmd = null;
	    	
	    	Bitmap grayscaleBmp = null;
	    	ByteBuffer buffer = null;
	    	try
	    	{
	    		// One byte per pixel, e.g. a 400 by 500 image gives 200,000 bytes; this buffer's
	    		// backing array, not grayscaleBmp's pixels, is what CreateFmd receives.
	    		buffer = ByteBuffer.allocate(bmp.getWidth() * bmp.getHeight());
	    		grayscaleBmp = NueroFleetUtil.toGrayscale(bmp, buffer);
	    	}
	    	catch(Exception e)
	    	{
	    		// Without the grayscale image there is nothing to match.
	    		Log.e(TAG, "An error occurred");
	    		return;
	    	}
	    	
	    	try 
	    	{
	    		long timerStartCreateFmd = SystemClock.elapsedRealtime();
	    		fmd = m_engine.CreateFmd(buffer.array(), grayscaleBmp.getWidth(), 
	    					grayscaleBmp.getHeight(), 500, 5, 18, Fmd.Format.ANSI_378_2004);
	    		long elapsedCreateFmd = SystemClock.elapsedRealtime() - timerStartCreateFmd;
	    		// Integer division, so anything under 1000 ms logs as 0s and 1850 ms logs as 1s.
	    		Log.i(TAG, "Fmd created from grayscale bitmap in " + elapsedCreateFmd/1000 + "s");
	    	} 
	    	catch (UareUException e) 
	    	{
	    		// On failure fmd stays null and matching still runs with it.
	    		Log.e("UareUBiometricWrapper", "Error occured creating Fmd : " + e.getMessage());
	    	}
	    	verifyCandidateCrossMatch(fmd, attendanceRecord);
	    }
	}
	
	/**
	 * Takes a ready-made template, so no image conversion or matching-type check happens here.
	 */
	public void VerifyWithCM(Fmd fmd, AttendanceRecord attendanceRecord, boolean isallowed)
	{
		FleetBioService.isallowed=isallowed;
		verifyCandidateCrossMatch(fmd, attendanceRecord);
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		return mBinder;
	}

	/**
	 * Lets a client in the same process get the service object directly from the binder returned
	 * by onBind.
	 */
	public class LocalBinder extends Binder {
		public FleetBioService getService() {
			return FleetBioService.this;
		}
	}


	public void setCallbacks(ServciceCallback serviceCallbacks) {
		this.serviceCallbacks = serviceCallbacks;

	}

	/**
	 * With a non-empty template list it asks the matcher for the best candidate; a null result is
	 * reported to the callback as a detail with id "0", and a hit is resolved to full candidate
	 * details from the dynamic database.
	 */
	private void verifyCandidateCrossMatch(Fmd fmd, AttendanceRecord attendanceRecord)
	{
		if (candidateFingerScore.size() > 0)
		{
			try {
				long timerFs = SystemClock.elapsedRealtime();
				CandidateFingerScore matchedFingerScore = this.m_crossmatch.fingerMatcher(candidateFingerScore, fmd);
				long elapsedFs = SystemClock.elapsedRealtime() - timerFs;
				
				if (null == matchedFingerScore)
				{
					Log.i(TAG, "no match found");
					CandidateDetail candidateDetail=new CandidateDetail();
					// Id "0" tells the callback that no candidate matched.
					candidateDetail.setId("0");
					if (serviceCallbacks != null) {
						Log.i(TAG, "do callback");
						serviceCallbacks.loadCandidateData(candidateDetail);
		            }
					
				} 
				else
				{
					
					// Opens a new database helper for each lookup and fetches the candidate by the
					// matched id.
					CandidateDetail candidateDetail=new DradeTixOpenHelper(DbFileManager.dynamicDbfile().getAbsolutePath()).getGhCandidateDetail(matchedFingerScore.get_id());
					if (serviceCallbacks != null) {
						serviceCallbacks.loadCandidateData(candidateDetail);
						
					}else{
						
						CandidateDetail candidateDetail2=new CandidateDetail();
						candidateDetail2.setId("-1");
						serviceCallbacks.loadCandidateData(candidateDetail2);
					}
				}
				
			} catch (Exception e) {
				// Any failure in matching or lookup is only logged, and the callback is not told.
				Log.e(TAG, e.getMessage(),e);
			}
		} 
		else 
		{
			// Reached when no templates are loaded yet, including while a reload is in progress,
			// because the loader clears the list first.
			Toast.makeText(getApplicationContext(), "No finger data found in this center",
					Toast.LENGTH_LONG).show();
			Log.i(TAG, "No finger data found in this center");
		}	
		
		
	}
	
	private void markAttendance(AttendanceRecord attendanceRecord,
			CandidateDetail candidateDetail) {
		attendanceRecord.setCandidateName(candidateDetail.getName());
		DradeTixOpenHelper db=new DradeTixOpenHelper(DbFileManager.dynamicDbfile().getAbsolutePath());
		db.saveAttendanceRecord(attendanceRecord);
		Message msg = new Message();
		msg.what=3;
		toastHandlers.sendMessage(msg);

	}
	
	/**
	 * Returns at once; the loading happens on a new thread and its outcome arrives later as a
	 * handler message and broadcasts.
	 */
	public void LoadFingers(String centerid,int CurrentMatchingType,String hallcode,String papercode)
	{
			LoadingFingerTemp loadingFingerTemp = new LoadingFingerTemp(centerid,CurrentMatchingType,hallcode,papercode);
			loadingFingerTemp.start();
	}
	
	class LoadingFingerTemp extends Thread 
	{
		String centerid;
		String hallcode;
		String papercode;
		int MatchingType;
		public LoadingFingerTemp(String centerid,int MatchingType,String hallcode,String papercode) 
		{
			this.centerid = centerid;
			this.hallcode=hallcode;
			this.papercode=papercode;
			this.MatchingType=MatchingType;
		}
		
		/**
		 * hallcode and papercode stay null with this constructor, and loadFingerTemplates passes
		 * them to the database query as they are.
		 */
		public LoadingFingerTemp(String centerid,int MatchingType) 
		{
		this.centerid = centerid;
		this.MatchingType=MatchingType;
		}
		
		public void run() 
		{
			
			try {
				Message msg = new Message();
				
				// Clearing the shared list empties it right away, so a verify during loading sees
				// no templates instead of the old ones.
				candidateFingerScore.clear();
				Log.i(TAG, "Start loading finger template");
				long timerLoad = SystemClock.elapsedRealtime();	
				candidateFingerScore = loadFingerTemplates(centerid,MatchingType,hallcode,papercode);
				long elapsedLoad = SystemClock.elapsedRealtime() - timerLoad;
				Log.i(TAG, " fingerdata loading Duration: " + (elapsedLoad) + "ms");
				// Both branches set the loaded flag; only the handler code differs: 2 for an empty
				// result and 1 for loaded templates.
				if(candidateFingerScore.size() == 0){
					setFingerTemplatesLoaded(true);
					msg.what = 2;
					toastHandlers.sendMessage(msg);
				}else{
					setFingerTemplatesLoaded(true);
					msg.what = 1;
					toastHandlers.sendMessage(msg);
				}
			}catch (Exception e) {
				Log.e(TAG,e.getMessage(), e);
			}	
		}
		private List<CandidateFingerScore> loadFingerTemplates(String centerCode) {
			
			File datafile=new File(DbFileManager.getFingerTemplateFolder(), File.separator+ centerCode);
			List<CandidateFingerScore> bioCandidates = NueroFleetUtil
					.getFingerTemplates(datafile);
			return bioCandidates;
		}
		private List<CandidateFingerScore> loadFingerTemplates(String centerCode, int matchingType)
		{
			File datafile=new File(DbFileManager.getFingerTemplateFolder(matchingType), File.separator+ centerCode);
			Log.i(TAG, "template path: " + DbFileManager.getFingerTemplateFolder(matchingType) + " - Matching Type :" + matchingType);
			Log.i(TAG, "getFingerTemplates() - Crossmatch");
			List<CandidateFingerScore> bioCandidates = NueroFleetUtil.getFingerTemplates(datafile);
			return bioCandidates;
		}
		/**
		 * Queries stored templates by hall code and paper code, converts them to candidate scores,
		 * pads short loads and broadcasts how many were loaded.
		 */
		private List<CandidateFingerScore> loadFingerTemplates(String centerId, int matchingType, String hallcode, String papercode){
			DradeTixOpenHelper openhelper = new DradeTixOpenHelper(DbFileManager.dynamicDbfile().getAbsolutePath());
			List<FmdFrmDb> fmds = openhelper.getFmdList(hallcode,papercode);
			Log.i(TAG, "getFingerTemplates() - Crossmatch");
			long start = System.currentTimeMillis();
			List<CandidateFingerScore> bioCandidates = NueroFleetUtil.getFingerTemplates(fmds);
			long difference = System.currentTimeMillis() - start;
			
			Log.i(TAG, "Time difference: " + difference + "ms");
			// Loading takes at least one second
			if(difference < 1000)
			{
				try 
				{
					Thread.sleep(1000);
				} catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
			
			int count = bioCandidates.size();
			Intent intent = new Intent();
			// Sent from the loader thread with the template count before run stores the list and
			// posts its handler message.
			intent.setAction("com.fleettech.dradetix.FINGERPRINT_TEMPLATES_LOADED");
			intent.putExtra("count", count);
			FleetBioService.this.sendBroadcast(intent);
			
			return bioCandidates;
		}
		
	}
	
	/**
	 * Created in a field initializer when the service is built on the main thread, so messages
	 * posted from worker threads are handled and toasted on that thread.
	 */
	class ToastHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(FleetBioService.this, "Loading finger data", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// The size is read when the message is handled, so it reflects the list as it is
				// then.
				Toast.makeText(FleetBioService.this, candidateFingerScore.size() + " Finger data loaded", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent("com.fleettech.dradetix.FINGERLOAD_COMPLETED");
				FleetBioService.this.sendBroadcast(intent);
				break;
			case 2:
				Toast.makeText(FleetBioService.this, "No Finger data found", Toast.LENGTH_SHORT).show();
				break;	
			case 3:
				Toast.makeText(FleetBioService.this, "Attendance taken", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
		}
	}
	/**
	 * Returns at once; the CSV is written on a new thread.
	 */
	public void publishAttendance() {
		AttendanceToCsv attendance = new AttendanceToCsv();
		attendance.start();
	}
		
	class AttendanceToCsv extends Thread
	{
	
	public void run() 
	{
		super.run();
		
		List<AttendanceRecord> lstAttendanceRecords = new DradeTixOpenHelper(DbFileManager.dynamicDbfile().getAbsolutePath()).getAttendanceRecordList(); 
		// With no records, no file is written and any earlier CSV is left as it was.
		if (lstAttendanceRecords.size()>0) 
		{
			
			File attendanceCsv=new File(DbFileManager.getDatabaseFolder(), File.separator+ "AttendanceList.csv");
			
				//if CSV file is already Exit delete it first
			try {
				// Deleting and recreating makes each export start with an empty file.
				if (attendanceCsv.exists()) {
					attendanceCsv.delete();
					attendanceCsv.createNewFile();
				} else {
					attendanceCsv.createNewFile();
				}
				// The column order here must match the field order in each row below.
				String[] csvHeader = {"Id","ExamNumber","CandidateName","SubjectCode","CenterCode","PaperCode","ExamYear","DateTime","CountryId","ExamType","SyncStatus","SyncDate"};
				CSVWriter csvWriter = new CSVWriter (new FileWriter(attendanceCsv));
				
				csvWriter.writeNext(csvHeader);
				
				Log.i(TAG, "Attendance List Creation started");
				for (AttendanceRecord attendanceRecord:lstAttendanceRecords)
				{
					// Only the id is converted; every other field is written as its getter returns
					// it.
					String[] csvRow = {Integer.toString(attendanceRecord.getId()),attendanceRecord.getExamNumber(),attendanceRecord.getCandidateName(),
							attendanceRecord.getSubjectCode(),attendanceRecord.getCenterCode(),
							attendanceRecord.getPaperCode(),attendanceRecord.getExamYear(),
							attendanceRecord.getDateTime(),attendanceRecord.getCountryId(),
							attendanceRecord.getExamType(),attendanceRecord.getSyncStatus(),attendanceRecord.getSyncDate()};
					csvWriter.writeNext(csvRow);
				}
				// Closing flushes the buffered rows to the file.
				csvWriter.close();
				Log.i(TAG, "Attendance List Creation ended");
				
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(),e);
			}
		 
		}	
		
	}
	
}
}
