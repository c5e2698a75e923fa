/*
 * Uploads locally stored attendance records that have not yet been synched to a remote web
 * service, in batches of ten, and flags each record once its batch is accepted. A client binds
 * through LocalAttSrvBinder and calls startTimer. startTimer reads the last sync time from the
 * database and schedules SyncTimerTask on a Timer only inside a midday window and after a long
 * enough gap. Each firing checks connectivity with isOnline and then runs
 * doAttendanceMigrationTask. The malpractice upload follows the same batch path but runs only when
 * called directly. startTimer, initializeTimerTask and onDestroy share timer and timerTask.
 */
package com.selvelin.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.selvelin.dbcontoller.AttendanceRecord;
import com.selvelin.dbcontoller.DradeTixOpenHelper;
import com.selvelin.dbcontoller.DbFileManager;
import com.selvelin.dbcontoller.Malpractice;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceExportService extends Service {

    private static final String TAG = AttendanceExportService.class
            .getSimpleName();

    /**
     * Replaced through initializeTimerTask on every startTimer call, because a TimerTask instance
     * cannot be scheduled a second time.
     */
    TimerTask timerTask;
    final Handler handler = new Handler();
    Timer timer;

    private ServciceCallback serviceCallbacks;

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        // Permits everything so the synchronous database reads and web posts in these methods are
        // not penalised when they run on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null until startTimer has run; cancelling stops any pending SyncTimerTask firings once
        // the service is gone.
        if (timer != null) {
            timer.cancel();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Does no work on start; if the process is killed, the system restarts the service and
        // redelivers the last intent. Uploads begin only when a client calls startTimer or one of
        // the task methods.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Local binder: clients in the same process call getService to reach this instance directly.
     */
    private final IBinder mBinder = new LocalAttSrvBinder();

    public class LocalAttSrvBinder extends Binder {
        public AttendanceExportService getService() {
            return AttendanceExportService.this;
        }
    }

    public void startTimer() {
        // set a new Timer in place of the previous one
        if (timer != null) {
            // Cancelling drops every task scheduled on the old Timer, so repeated calls never
            // leave two upload schedules running.
            timer.cancel();
        }
        timer = new Timer();
        Log.i(TAG, "startTimer");

        // initialize the TimerTask's job
        initializeTimerTask();

        Log.i(TAG, "schedule the time to run once, if time is between 10am or 2pm");
        File file = DbFileManager.dynamicDbfile();
        DradeTixOpenHelper helper = new DradeTixOpenHelper(file.getAbsolutePath());
        Calendar now = Calendar.getInstance();
        String date = helper.GetLastSynchedDate();
        Log.d(TAG, "last sync date - " + date);
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Whole hours since the last sync, truncated by integer division: a sync 12h40m ago
            // gives 12, which does not pass the > 12 test below. A null or unparseable date makes
            // parse throw; the catch logs it and nothing is scheduled.
            long lastSyncHours = (now.getTime().getTime() - format.parse(date).getTime()) / (60 * 60 * 1000);
            int hours = now.get(Calendar.HOUR_OF_DAY);
            Log.d(TAG, "CurHour : " + hours + " sync date difference in hours :" + lastSyncHours + "hours");
            // Hours 11 through 14 inclusive qualify. Example: at 13:05 with the last sync 20 hours
            // back, the first upload runs after 5 seconds and then repeats every 2 hours while the
            // timer lives.
            if (hours > 10 && hours <= 14 && lastSyncHours > 12) {
                timer.schedule(timerTask, 5000, 2 * 60 * 60 * 1000);
            }
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * creates the task that uploads pending attendance when the timer fires
     */
    public void initializeTimerTask() {
        timerTask = new SyncTimerTask();
    }

    public void doAttendanceMigrationTask() {
        try {
            Log.i(TAG, "doAttendanceMigrationTask");
            File file = DbFileManager.dynamicDbfile();
            DradeTixOpenHelper helper = new DradeTixOpenHelper(file.getAbsolutePath());
            List<AttendanceRecord> studlist = helper.getAttendanceRecordNonSynchList();
            // Each batch is a view into studlist and becomes one POST.
            List<List<AttendanceRecord>> batches = split(studlist, 10);

            int batchIndex = 0;
            Log.d(TAG, "Split list size : " + batches.size());
            int migrationCount = 0;
            for (List<AttendanceRecord> list : batches) {
                Log.d(TAG, "Splitlist count - " + batchIndex);
                // The post runs synchronously on the calling thread.
                JSONObject jsonobj = WebServiceUtil.postAttendanceToWebService(
                        this, DbFileManager.GetAttendanceServiceURL(), list);

                // A null reply ends the whole run: batches already accepted stay flagged, later
                // ones remain pending, and no Toast is shown.
                if (jsonobj == null) {
                    return;
                }
                try {
                    // A positive "Message" value counts as acceptance, and then every record in
                    // the batch is flagged and counted. A missing or non-numeric value throws
                    // JSONException, which is logged; the loop then moves on and leaves this batch
                    // pending.
                    if (jsonobj.getInt("Message") > 0) {
                        for (AttendanceRecord record : list) {
                            boolean result = new DradeTixOpenHelper(file.getAbsolutePath())
                                    .flagAttendanceRecordSync(record.getId());
                            Log.i(TAG, "Is synched: " + result);
                        }
                        migrationCount = migrationCount + list.size();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                batchIndex++;
            }
            // The count is of records flagged, not records read; for example, 23 pending records
            // with the second batch refused show 13.
            Toast.makeText(this.getApplicationContext(),
                    migrationCount + " Attendance data has been sent to remote server",
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

    }

    /**
     * Same batching and flagging as doAttendanceMigrationTask, for malpractice records, with
     * flagMalpracticeIsSync as the flag.
     */
    public void doAttendanceMalpracticeTask() {
        try {
            Log.i(TAG, "doMalpracticeTask");
            File file = DbFileManager.dynamicDbfile();
            DradeTixOpenHelper helper = new DradeTixOpenHelper(file.getAbsolutePath());

            List<Malpractice> studlist = helper.getMalpractice(0);

            List<List<Malpractice>> batches = split(studlist, 10);

            int batchIndex = 0;
            Log.d(TAG, "Split list size : " + batches.size());
            int migrationCount = 0;
            for (List<Malpractice> list : batches) {
                Log.d(TAG, "Splitlist count - " + batchIndex);
                JSONObject jsonobj = WebServiceUtil.postMalpracticeToWebService(
                        this, DbFileManager.GetMalpracticeServiceURL(), list);
                // As in the attendance upload, a null reply ends the run before the Toast.
                if (jsonobj == null) {
                    return;
                }
                try {
                    if (jsonobj.getInt("Message") > 0) {
                        for (Malpractice record : list) {
                            boolean result = new DradeTixOpenHelper(file.getAbsolutePath())
                                    .flagMalpracticeIsSync(record.getId());
                            Log.i(TAG, "Is synched: " + result);
                        }
                        migrationCount = migrationCount + list.size();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                batchIndex++;
            }
            Toast.makeText(
                    this.getApplicationContext(),
                    migrationCount
                            + " Malpractice records has been sent to remote server",
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

    }

    /**
     * Runs on the Timer's own background thread at each scheduled firing.
     */
    class SyncTimerTask extends TimerTask {

        @Override
        public void run() {
            // upload pending attendance only when a network is available
            if (isOnline()) {
                Log.i(TAG, "initializeTimerTask");
                doAttendanceMigrationTask();
            }

        }
    }

    protected boolean isOnline() {
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline; a network that is still connecting counts as online.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            Log.i(TAG, "has network access");
            return true;
        }
        Log.i(TAG, "no network access");
        return false;
    }



    /**
     * Cuts list into consecutive chunks of at most L elements, in order, as subList views backed
     * by the source list. Example: 23 items with L = 10 give [0,10), [10,20) and [20,23). An empty
     * list gives an empty result, and L must be above zero for i to advance.
     */
    public static <T> List<List<T>> split(List<T> list, final int L) {
        List<List<T>> parts = new ArrayList<List<T>>();
        final int N = list.size();
        for (int i = 0; i < N; i += L) {
            parts.add(list.subList(i, Math.min(N, i + L)));
        }
        return parts;
    }
}
