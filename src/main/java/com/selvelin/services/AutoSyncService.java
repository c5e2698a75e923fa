/*
 * Uploads pending attendance and malpractice records as soon as the service is created, using two
 * AsyncTasks that post through a Retrofit client with enqueue. Each task sizes a CountDownLatch to
 * its number of requests. Every success or failure callback counts the latch down once, and
 * doInBackground blocks on it so the result message goes out only after all replies. Accepted
 * replies flag the matching rows in the local database and add to a lock-guarded counter.
 * syncHandler then shows a Toast with the count: message 1 for attendance, 2 for malpractice.
 */
package com.selvelin.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.selvelin.dbcontoller.AttendanceList;
import com.selvelin.dbcontoller.AttendanceRecord;
import com.selvelin.dbcontoller.DradeTixOpenHelper;
import com.selvelin.dbcontoller.DbFileManager;
import com.selvelin.dbcontoller.ExamRecordForSyn;
import com.selvelin.dbcontoller.MalpracticeImageModel;
import com.google.gson.Gson;
import com.renladex.MalpracticeApiRequest;
import com.renladex.RetrofitClient;
import com.renladex.RetrofitProxyService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AutoSyncService extends Service {
    public Context context = this;
    public java.util.logging.Handler handler = null;
    public static Runnable runnable = null;

    @Override
    public void onCreate() {
        // AsyncTask.execute runs tasks one at a time on the default serial executor. The
        // malpractice upload therefore begins only after the attendance task's doInBackground
        // returns, including its wait for every reply.
        startAttendanceSync();
        startMalpracticeSync();

    }

    public void startAttendanceSync() {
        AttendanceTask attendanceTask = new AttendanceTask();
        attendanceTask.execute();
    }
    public void startMalpracticeSync() {
        MalpracticeTask malpracticeTask = new MalpracticeTask();
        malpracticeTask.execute();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStart(Intent intent, int startId) {

    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is used only by starting it.
        return null;
    }

    /**
     * Posts attendance in batches of 10 with enqueue, so each reply arrives on its own callback;
     * doInBackground waits for every reply before it sends the count of records accepted.
     */
    class AttendanceTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            try {
                // A one-element array lets the anonymous callbacks add to the count through a
                // final reference.
                final int[] itemSynCount = {0};
                Log.i("log", "doAttendanceMigrationTask");
                final File dbFile = DbFileManager.dynamicDbfile();
                DradeTixOpenHelper helper = new DradeTixOpenHelper(dbFile.getAbsolutePath());
                List<AttendanceRecord> studlist = helper.getAttendanceRecordNonSynchList();
                // A null list skips the upload, and the message below still reports 0.
                if (studlist != null) {

                    List<List<AttendanceRecord>> batches = AttendanceExportService.split(studlist, 10);

                    Log.d("log", "Split list size : " + batches.size());
                    // Each batch's reply, accepted or not, counts down once.
                    final CountDownLatch replies = new CountDownLatch(batches.size());
                    int recordCount = studlist.size();
                    for (final List<AttendanceRecord> list : batches) {
                        Log.d("log", "Splitlist count - " + recordCount);
                        final AttendanceList attendanceList = new AttendanceList();
                        attendanceList.setAttendances(list);
                        Gson gson = new Gson();
                        String s = gson.toJson(attendanceList);
                        Log.e(AttendanceExportService.class.getName(), s);
                        RetrofitProxyService service = RetrofitClient.getClient().create(RetrofitProxyService.class);
                        Call<ResponseBody> call = service.postAttendance(attendanceList);
                        // enqueue returns at once, so the loop sends every batch without waiting,
                        // and replies may arrive in any order.
                        call.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                Log.e(AttendanceExportService.class.getName(), response.message());
                                // Only a successful HTTP status flags the batch; any other status
                                // leaves its records pending for a later run.
                                if (response.isSuccessful()) {
                                    try {
                                        for (AttendanceRecord record : list) {
                                            DradeTixOpenHelper helper = new DradeTixOpenHelper(dbFile.getAbsolutePath());
                                            helper.flagAttendanceRecordSync(record.getId());
                                        }
                                        // The lock keeps increments from different callbacks from
                                        // being lost.
                                        synchronized (itemSynCount) {
                                            itemSynCount[0] += list.size();
                                        }
                                        Calendar calendarCreatedDateTime = Calendar.getInstance();
                                        Date d = calendarCreatedDateTime.getTime();
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        String createDate = sdf.format(d);
                                        DradeTixOpenHelper helper = new DradeTixOpenHelper(dbFile.getAbsolutePath());
                                        // After each accepted batch, the current time is saved in
                                        // the same yyyy-MM-dd HH:mm:ss pattern that
                                        // AttendanceExportService.startTimer parses from
                                        // GetLastSynchedDate.
                                        helper.SaveCurrentSyncDate(createDate);
                                    } catch (Exception e) {
                                        Log.e("log", e.getMessage(), e);
                                    }
                                }
                                // Kept outside the try so the latch is released even when flagging
                                // throws; a skipped countDown would leave await blocked.
                                replies.countDown();

                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Log.d("response", "response", t);
                                // A transport failure also counts down, so one unreachable batch
                                // does not hold back the result for the others.
                                replies.countDown();
                            }
                        });
                    }
                    // With zero batches the latch starts at 0 and await returns at once, so 0 is
                    // reported.
                    replies.await();
                }
                // Sent once every batch's reply has come back.
                Message message = new Message();
                // A what of 1 selects the attendance Toast in syncHandler, and arg1 carries the
                // accepted record count; for example, 23 records with the third batch failing
                // report 20.
                message.what = 1;
                message.arg1 = itemSynCount[0];
                syncHandler.sendMessage(message);
            } catch (Exception e) {
                Log.e("error", e.getMessage(), e);
            }

            return null;
        }

        protected void onPostExecute() {

        }
    }
    /**
     * Sends one request per pending malpractice record. Each request carries the whole pending
     * list plus only that record's images. Success flags that one id and its images, and the
     * count sent once every reply has come back is of the records accepted.
     */
    class MalpracticeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                final int[] studentSyncCount = {0};
                Log.i("log", "doMalpracticeTask");
                final File dbFile = DbFileManager.dynamicDbfile();
                DradeTixOpenHelper helper = new DradeTixOpenHelper(dbFile.getAbsolutePath());
                List<MalpracticeApiRequest> studlist = helper.getMalpracticeRecord(0);
                if (studlist != null) {
                    // Each record's reply, accepted or not, counts down once.
                    final CountDownLatch replies = new CountDownLatch(studlist.size());
                    for (int i = 0; i < studlist.size(); i++) {

                        // Copied into a final local so the callback flags the same id its request
                        // was built for.
                        final int id = studlist.get(i).getId();

                        List<MalpracticeImageModel> list = helper.malpracticeImageListFunction(id);
                        ExamRecordForSyn examRecordForSyn = new ExamRecordForSyn();
                        // Every request carries the full pending list and only the images vary per
                        // record, so three pending records send the list three times.
                        examRecordForSyn.setMalpractices(studlist);
                        if (list.size() != 0) {
                            examRecordForSyn.setMalpracticeImages(list);
                        } else {
                            // An empty image list is replaced by null, which Gson leaves out of
                            // the JSON by default.
                            examRecordForSyn.setMalpracticeImages(null);
                        }


                        RetrofitProxyService service = RetrofitClient.getClient().create(RetrofitProxyService.class);
                        Call<ResponseBody> call = service.postMalpractice(examRecordForSyn);
                        call.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                                // Success flags the record and then its images as two separate
                                // updates, each on a fresh helper, before counting one record.
                                if (response.isSuccessful()) {
                                    // mark the record and its images as synched
                                    DradeTixOpenHelper helper = new DradeTixOpenHelper(dbFile.getAbsolutePath());
                                    helper.updateMalpracticeRecordSync(id);
                                    helper = new DradeTixOpenHelper(dbFile.getAbsolutePath());
                                    helper.updateMalpracticeRecordImageSync(id);
                                    synchronized (studentSyncCount) {
                                        studentSyncCount[0]++;
                                    }
                                }
                                // Counted down after both updates on success, or straight away on
                                // a non-success status.
                                replies.countDown();

                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Log.d("response", "malpractice", t);
                                replies.countDown();
                            }
                        });
                    }
                    replies.await();
                }
                // Also sent once every reply has come back.
                Message message = new Message();
                // A what of 2 selects the malpractice Toast, and arg1 is the number of records
                // whose request succeeded, not the list size.
                message.what = 2;
                message.arg1 = studentSyncCount[0];
                syncHandler.sendMessage(message);
            } catch (Exception e) {
                Log.e("log", e.getMessage(), e);
            }

            return null;
        }

        protected void onPostExecute() {

        }
    }

    /**
     * Built with the no-argument constructor while the service object is created on the main
     * thread. It is therefore tied to the main looper, and handleMessage runs there, which lets
     * the Toast be shown for work that finished on a background thread.
     */
    Handler syncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other what value is ignored.
            switch (msg.what) {
                case 1:

                    int attendanceSyncCount = msg.arg1;
                    Toast.makeText(AutoSyncService.this.getApplicationContext(),
                            attendanceSyncCount + " Attendance record(s) has been sent to remote server",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    int malpracticeSyncCount = msg.arg1;
                    Toast.makeText(AutoSyncService.this.getApplicationContext(),
                            malpracticeSyncCount + " Malpractice record(s) has been sent to remote server",
                            Toast.LENGTH_SHORT).show();

                    break;

                default:
                    break;
            }
        }
    };
}
