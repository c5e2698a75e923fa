/*
 * Shows a splash screen that gathers device identifiers, prepares a database folder and starts
 * background uploads before it hands over to the main menu. onCreate tries the external
 * initialization folders first and internal storage second. If either works, it starts a
 * device-tracker upload, FleetBioService and a delayed MainMenuLauncher, and queues the
 * malpractice and attendance uploads. If neither works, it starts no task and only shows a toast.
 * Each AsyncTask opens the database through DradeTixOpenHelper at the file
 * DbFileManager.dynamicDbfile() returns and posts through WebServiceUtil or HttpURLConnection. The
 * sync tasks mark records as synced only on HTTP 200, then judge success by whether any pending
 * records remain.
 */
package com.selvelin.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.selvelin.dbcontoller.AttendanceRecord;
import com.selvelin.dbcontoller.AttendanceRecordView;
import com.selvelin.dbcontoller.DradeTixOpenHelper;
import com.selvelin.dbcontoller.DbFileManager;
import com.selvelin.dbcontoller.DeviceTracker;
import com.selvelin.dbcontoller.MalpracticeRecord;
import com.selvelin.dbcontoller.MalpracticeRecordView;
import com.selvelin.services.FleetBioService;
import com.selvelin.services.WebServiceUtil;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {

    static final String TAG = SplashScreenActivity.class.getSimpleName();
    /**
     * Version name of the installed package, set in onCreate before DeviceTrackerTask starts and
     * reads it; it stays empty if the lookup fails.
     */
    String appver = "";
    /**
     * Delay in milliseconds before MainMenuLauncher replaces this screen with the main menu.
     */
    private static int SPLASH_TIME_OUT = 5000;
    /**
     * Filled by recordDeviceId on every onCreate; on API 23+ its id and serial stay unset until all
     * three permissions have been granted.
     */
    public static DeviceTracker devTrack;
    /**
     * Request code sent with the single request that asks for all three permissions in
     * recordDeviceId.
     */
    private final static int REQUEST_READ_PHONE_STATE = 1;
    /**
     * Set to this activity in onCreate and used by the toast shown when no database folder can be
     * created; being static, it holds the most recently created instance.
     */
    public static Context context;
    Handler attendanceHandler;
    Handler malpracticeHandler;



    public static File global_DbFile;

    /**
     * The order of steps matters: the version is read before any task starts, and context is
     * assigned before the failure toast can use it. execute() runs AsyncTasks one at a time on a
     * shared background thread by default, so the device-tracker upload runs first, then
     * malpractice, then attendance, while the launcher fires after five seconds whatever their
     * progress.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appver = getAppVersion(this);
        setContentView(R.layout.activity_splashscreen);

        recordDeviceId();
        // Assigned before the folder checks because the last-resort toast below reads it.
        context = this;

        setContentView(R.layout.activity_splashscreen);
        // Internal storage is tried only when these external folders cannot be created.
        if (DbFileManager.createInitializationFolders(this))
        {


            // No path is passed; the task finds the database location itself through
            // DbFileManager.
            new DeviceTrackerTask(null).execute();
            startService(new Intent(SplashScreenActivity.this, FleetBioService.class));


            /* Start the main menu and close this splash screen after a delay. */
            new Handler().postDelayed(new MainMenuLauncher(), SPLASH_TIME_OUT);
            // The two sync tasks start here too, as this return skips the ones below.
            new SyncMalpractice().execute("");
            new SyncAttendance().execute("");
            return;

        }

        else if(	DbFileManager.createInitializationFoldersInternalStorage())
        {


            // Internal-storage branch: the same start-up as above, but here the two sync tasks are
            // started after the if/else.
            new DeviceTrackerTask(null).execute();
            startService(new Intent(SplashScreenActivity.this, FleetBioService.class));


            /* Start the main menu and close this splash screen after a delay. */
            new Handler().postDelayed(new MainMenuLauncher(), SPLASH_TIME_OUT);



        }else{

            // With neither location usable, no launcher is scheduled, so the app stays on the
            // splash screen.
            Toast.makeText(context, "Database not found. Please ensure Database is setup before using this App ", Toast.LENGTH_LONG).show();
            // Without a database there is nothing to upload.
            return;
        }


        // Reached only from the internal-storage branch, since the other two branches return
        // early.
        new SyncMalpractice().execute("");
        new SyncAttendance().execute("");
    }


    /**
     * Replaces devTrack with a fresh DeviceTracker on each call. Below API 23, permissions are
     * granted at install, so the device id and Build.SERIAL are read at once; from API 23 on, they
     * are read only if all three permissions are already granted.
     */
    public void recordDeviceId() {


        devTrack = new DeviceTracker();

        if (Build.VERSION.SDK_INT >= 23) {

            int phoneStatePermission = checkSelfPermission(
                    Manifest.permission.READ_PHONE_STATE);
            int writeStoragePermission = checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readStoragePermission = checkSelfPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            if (phoneStatePermission == PackageManager.PERMISSION_GRANTED &&
                    writeStoragePermission == PackageManager.PERMISSION_GRANTED &&
                    readStoragePermission == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                devTrack.setDeviceid(telephonyManager.getDeviceId());

                devTrack.setDeviceSerialNo(Build.SERIAL);
            } else {
                // requestPermissions is asynchronous and the user's answer does not return into
                // this method, so this path leaves devTrack without identifiers.
                requestPermissions(new String[]{

                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_READ_PHONE_STATE);
            }

        } else {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            devTrack.setDeviceid(telephonyManager.getDeviceId());
            devTrack.setDeviceSerialNo(Build.SERIAL);
        }
    }


    /**
     * Looks up this package's versionName; any failure is logged and yields an empty string, which
     * DeviceTrackerTask then sends as the app version.
     */
    private String getAppVersion(Context context) {
        String version ="";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        Log.i("Application.Version", version);

        return version;
    }


    /**
     * Finishes the splash screen when a dialog that uses this listener is cancelled.
     */
    class ExitOnCancelListener implements DialogInterface.OnCancelListener {
        public void onCancel(DialogInterface dialog) {
            SplashScreenActivity.this.finish();
        }
    }

    /**
     * Posted to the main thread for SPLASH_TIME_OUT; finishing after startActivity removes the
     * splash from the back stack, so Back from the main menu does not return here.
     */
    class MainMenuLauncher implements Runnable {
        public void run() {
            /* Create an Intent that will start the MainMenu-Activity. */
            Intent mainIntent = new Intent(SplashScreenActivity.this,MainMenuActivity.class);
            SplashScreenActivity.this.startActivity(mainIntent);
            SplashScreenActivity.this.finish();
        }
    }

    /**
     * Builds a DeviceTracker report in the background and posts it to the URL from
     * DbFileManager.GetDeviceTrackerServiceURL. The identifiers come from
     * DbFileManager.getDeviceTracker, not from the static devTrack.
     */
    class DeviceTrackerTask extends AsyncTask<Void, Void, Void> {

        File path;


        public DeviceTrackerTask() {
            super();
        }

        public DeviceTrackerTask(File path) {
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            SharedPreferences.Editor editor = getSharedPreferences("Versions",
                    Context.MODE_PRIVATE).edit();
            Log.i(TAG,"doAttendanceDeviceTrackerTask");
            // With this pattern, hour 14, minute 5, second 9 and 42 ms format as 14:05:09:042,
            // with a colon before the three-digit milliseconds.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            String currentDateAndTime = sdf.format(Calendar.getInstance().getTime());
            DeviceTracker deviceTracker = new DeviceTracker();
            deviceTracker.setAppversion(appver);
            deviceTracker.setAppInstalledDate(currentDateAndTime);
            deviceTracker.setDeviceid(DbFileManager.getDeviceTracker(getApplicationContext()).getDeviceid());
            deviceTracker.setDeviceSerialNo(DbFileManager.getDeviceTracker(getApplicationContext()).getDeviceSerialNo());
            deviceTracker.setClient(getResources().getString(R.string.client_code));
            try {
                // Reads the database's own tracker entry for its version; any exception leads to
                // the catch, which sends 0.0.0 instead.
                DeviceTracker dt = new DradeTixOpenHelper(DbFileManager.dynamicDbfile().getAbsolutePath()).getDeviceTracker();
                // On a null result the database version stays unset and the Versions preferences
                // are left unchanged.
                if(dt != null){
                    deviceTracker.setDbversion(dt.getDbversion());
                    editor.putString("app",deviceTracker.getAppversion());
                    editor.putString("db",deviceTracker.getDbversion());
                    // commit writes synchronously, which is acceptable here because doInBackground
                    // runs off the main thread.
                    editor.commit();
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                deviceTracker.setDbversion("0.0.0");
            }

            if(deviceTracker != null){
                try {
                    JSONObject jobj = WebServiceUtil.postDeviceTrackerToWebService(SplashScreenActivity.this,
                            DbFileManager.GetDeviceTrackerServiceURL(),deviceTracker);
                    // A null reply ends the task, and nothing is logged about the upload.
                    if(jobj == null){
                        return null;
                    }
                    // getInt throws JSONException if Message is absent or not numeric, and the
                    // catch only logs it; a value above zero counts as success, so zero or below
                    // is a failure.
                    int result = jobj.getInt("Message");
                    if (result > 0) {
                        Log.i(TAG,"Device tracker synch successfull.");
                    } else {
                        Log.i(TAG,"Device tracker synch unsuccessfull.");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            return null;
        }

        protected void onPostExecute() {

        }


    }

    /**
     * Uploads pending attendance records in one JSON POST, then reports the outcome by reading the
     * database again.
     */
    class SyncAttendance extends AsyncTask<String, Void, String> {
        File dbFile = null;

        public SyncAttendance() {
            // The database file is resolved once, on the thread that creates the task, and all
            // three callbacks share it.
            dbFile = DbFileManager.dynamicDbfile();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the count shown is taken at that
            // moment.
            List<AttendanceRecord> attendanceList = new DradeTixOpenHelper(dbFile.getAbsolutePath()).getAttendanceRecordList();
            Toast.makeText(SplashScreenActivity.this, "Sending " + attendanceList.size() + " attendance to a remote server.", Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(String... params) {
            URL url;
            HttpURLConnection connection = null;
            BufferedReader rd = null;
            // Read again on the background thread, so records added after onPreExecute are
            // included in the upload.
            List<AttendanceRecord> attendanceList = new DradeTixOpenHelper(dbFile.getAbsolutePath()).getAttendanceRecordList();
            List<AttendanceRecordView> attendanceViewList = new ArrayList<AttendanceRecordView>();
            // Copies each record into the view type that Gson serializes; an empty list still
            // sends an Attendances field with an empty array.
            for (AttendanceRecord attendanceRecord : attendanceList) {
                AttendanceRecordView attendanceRecordView = new AttendanceRecordView();
                attendanceRecordView.setId(attendanceRecord.getId());
                attendanceRecordView.setExamNo(attendanceRecord.getExamNumber());
                attendanceRecordView.setCandidateName(attendanceRecord.getCandidateName());
                attendanceRecordView.setCountryId(attendanceRecord.getCountryId());
                attendanceRecordView.setDateTime(attendanceRecord.getDateTime());
                attendanceRecordView.setExamType(attendanceRecord.getExamType());
                attendanceRecordView.setExamYear(attendanceRecord.getExamYear());
                attendanceRecordView.setPaperCode(attendanceRecord.getPaperCode());
                attendanceRecordView.setSubjectCode(attendanceRecord.getSubjectCode());
                attendanceViewList.add(attendanceRecordView);
            }


            try {
                //Create connection

                url = new URL("https://sync-server.example/sync/attendance");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type", "application/json");

                // For two records the body is an object whose Attendances field holds a
                // two-element array.
                String attendanceData = "{\"Attendances\":" + new Gson().toJson(attendanceViewList) + "}";

                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                wr.write(attendanceData);
                wr.flush();
                // getResponseCode sends the request and blocks until the status line arrives.
                int code = connection.getResponseCode();
                System.out.println(code);
                System.out.println(connection.getResponseMessage());
                //Get Response
                StringBuilder response = new StringBuilder();

                // For an error status of 400 or above, getInputStream throws, so the catch returns
                // an empty string and no record is marked.
                rd = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\n');
                }
                // Only exactly 200 marks records as synced; another success code such as 201
                // leaves them pending.
                if (code == HttpURLConnection.HTTP_OK) {
                    DradeTixOpenHelper dbHelper = new DradeTixOpenHelper(dbFile.getAbsolutePath());
                    dbHelper.markAttendanceRecordAsSync();
                    System.out.println("Done!");
                }
                return response.toString();
            } catch (Exception e) {

                System.out.println(e);
                return "";

            } finally {

                if (rd != null) {
                    try {
                        rd.close();
                    } catch (IOException e1) {

                        e1.printStackTrace();
                        // A return inside finally overrides the try or catch result, so a failed
                        // close makes the task yield null.
                        return null;
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The result string is ignored and success is read from the database, so a run that
            // started with no records also shows the success message.
            DradeTixOpenHelper dbHelper = new DradeTixOpenHelper(dbFile.getAbsolutePath());
            List<AttendanceRecord> attendanceList = dbHelper.getAttendanceRecordList();
            // Records still pending after the upload mean it failed.
            Toast.makeText(SplashScreenActivity.this, attendanceList.isEmpty() ? "Attendance successfully sent to a remote server."
                    : "Attendance could not be sent to a remote server.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Follows the same flow as SyncAttendance for malpractice records, with each record's images
     * attached before the post to the images endpoint.
     */
    class SyncMalpractice extends AsyncTask<String, Void, String> {
        File dbFile = null;

        public SyncMalpractice() {
            dbFile = DbFileManager.dynamicDbfile();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            List<MalpracticeRecord> malpracticeList = new DradeTixOpenHelper(dbFile.getAbsolutePath()).getMalpracticeRecordList();
            Toast.makeText(SplashScreenActivity.this, "Sending " + malpracticeList.size() + " malpractice(s) to a remote server...", Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(String... params) {
            URL url;
            HttpURLConnection connection = null;
            BufferedReader rd = null;
            // A single helper serves the list read and the image lookup for each record.
            DradeTixOpenHelper dbHelper = new DradeTixOpenHelper(dbFile.getAbsolutePath());
            List<MalpracticeRecord> malpracticeList = dbHelper.getMalpracticeRecordList();
            List<MalpracticeRecordView> malpracticeViewList = new ArrayList<MalpracticeRecordView>();
            for (MalpracticeRecord malpracticeRecord : malpracticeList) {
                System.out.println(malpracticeRecord.getId());
                MalpracticeRecordView malpracticeRecordView = new MalpracticeRecordView();
                malpracticeRecordView.setId(malpracticeRecord.getId());
                malpracticeRecordView.setExamNo(malpracticeRecord.getExamNumber());
                // Candidate name is always sent empty for malpractice records.
                malpracticeRecordView.setCandidateName("");
                malpracticeRecordView.setCountryId(malpracticeRecord.getCountryId());
                malpracticeRecordView.setDateTime(malpracticeRecord.getDateTime());
                malpracticeRecordView.setExamType(malpracticeRecord.getExamType());
                malpracticeRecordView.setExamYear(malpracticeRecord.getExamYear());
                malpracticeRecordView.setPaperCode(malpracticeRecord.getPaperCode());
                malpracticeRecordView.setSubjectCode(malpracticeRecord.getPaperCode());
                malpracticeRecordView.setOffenceCode(malpracticeRecord.getOffenceCode());
                malpracticeRecordView.setOffenceDetails(malpracticeRecord.getOffenceDetails());
                // Runs one extra image query per record, so the JSON body carries each record's
                // images inline.
                malpracticeRecordView.setMalpracticeImages(dbHelper.getMalpracticeRecordViewImages(malpracticeRecord.getId()));
                malpracticeViewList.add(malpracticeRecordView);
            }


            try {
                //Create connection
                url = new URL("https://sync-server.example/sync/malpracticeswithimages");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type", "application/json");
                // The body is an object whose Malpractices field holds the array of views.
                String malpracticeData = "{\"Malpractices\":" + new Gson().toJson(malpracticeViewList) + "}";
                System.out.println(malpracticeData);
                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                wr.write(malpracticeData);
                wr.flush();
                int code = connection.getResponseCode();
                System.out.println(code);
                System.out.println(connection.getResponseMessage());
                //Get Response
                StringBuilder response = new StringBuilder();

                // As in SyncAttendance, an error status makes this call throw, and the catch
                // returns an empty string.
                rd = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\n');
                }
                // Only HTTP 200 marks the malpractice records as synced, using a new helper for
                // the update.
                if (code == HttpURLConnection.HTTP_OK) {
                    new DradeTixOpenHelper(dbFile.getAbsolutePath()).markMalpracticeRecordAsSync();
                    System.out.println("Done!");
                }
                return response.toString();
            } catch (Exception e) {

                System.out.println(e);
                return "";

            } finally {

                if (rd != null) {
                    try {
                        rd.close();
                    } catch (IOException e1) {

                        e1.printStackTrace();
                        return null;
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Any malpractice record still pending after the upload gives the failure toast.
            DradeTixOpenHelper dbHelper = new DradeTixOpenHelper(dbFile.getAbsolutePath());
            List<MalpracticeRecord> malpracticeList = dbHelper.getMalpracticeRecordList();
            Toast.makeText(SplashScreenActivity.this, malpracticeList.isEmpty() ? "Malpractice successfully sent to a remote server..."
                    : "Malpractice could not be sent to a remote server...", Toast.LENGTH_LONG).show();
        }

    }


}
