/*
 * Identifies an exam candidate in one of two ways and then shows their details and records
 * attendance. In the first way, a fingerprint is grabbed and sent to the bound FleetBioService,
 * whose result comes back through loadCandidateData. In the second, an exam number typed into
 * SearchDialog is looked up directly in the database. onCreate reads the search flag and an
 * AttendanceRecord from the launching Intent. onStart binds to the service, and onResume registers
 * a receiver whose templates-loaded broadcast reveals the verify button. Both paths end in
 * loadCandidateDataAndSaveAttendance, which relies on the static attendance record for the paper
 * and centre codes written into each saved row.
 */
package com.selvelin.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetix.crossmatch.UareUBiomericWrapper;
import com.zalrafen.biometrics.Biometrics;
import com.zalrafen.biometrics.BiometricsActivity;
import com.selvelin.dbcontoller.AttendanceRecord;
import com.selvelin.dbcontoller.CandidateDetail;
import com.selvelin.dbcontoller.DradeTixOpenHelper;
import com.selvelin.dbcontoller.DbFileManager;
import com.selvelin.services.FleetBioService;
import com.selvelin.services.ServciceCallback;
import com.calbezo.selvelin.R;
import com.fleettech.neurotecfleet.CandidateFingerScore;
import com.calbezo.selvelin.MainMenuActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VerificationActivity extends BiometricsActivity implements
        ServciceCallback, SearchDialog.Communicator {

    private final static String TAG = VerificationActivity.class
            .getSimpleName();

    public static final String STUDENT_IMAGE_FOLDER = "StudentPassport";
    public static final String FINGERS_FOLDER = "FingerTempale";
    public static final String FINGERS_ANSI_FOLDER = "FingerTemplateANSI";
    public static final String APPLICATION_DATABASE_FOLDER = "DradeTixApp";
    /**
     * Set true in onPause and false in onResume, so it is true while the activity is paused.
     */
    boolean needExit;
    SharedPreferences spref;
    byte[] fmdimage;
    List<CandidateFingerScore> fingertemplates;

    ProgressDialog progress;
    Button btnverify;
    UareUBiomericWrapper m_crossmatch;
    TextView lblname;
    TextView lblexamnum;
    TextView lblgender;
    TextView lbldob;
    TextView lblmsg;
    TextView lblcentrecode;
    ImageView imgPassport;
    Bitmap btmap;
    String msgStatus;
    LinearLayout data_layout;
    ListView listsubject;

    /**
     * Taken from the "search" Intent extra. It selects exam-number mode and also changes how back
     * navigation and receiver unregistering behave.
     */
    boolean search;

    /**
     * Used only to post navigation back to MainMenuActivity.
     */
    Handler mainMenuHandler;

    static String centerid;
    static String saveCentreid = "";

    /**
     * Static, so the record outlives a single activity instance. It is set from the "attendance"
     * extra and supplies the paper and centre codes for saved rows and for service verification.
     */
    static AttendanceRecord attendance;
    /**
     * Static, so every instance of this activity shares one value.
     */
    private static boolean allowrefresh = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        lblname = findViewById(R.id.lblCandidateName);
        lblexamnum = findViewById(R.id.lblExamno);
        lblgender = findViewById(R.id.lblGender);
        lbldob = findViewById(R.id.lblDobt);
        listsubject = findViewById(R.id.listSubjects);

        imgPassport = findViewById(R.id.imgPassport);

        data_layout = findViewById(R.id.cand_data);
        // Candidate details stay hidden until a candidate has been loaded.
        data_layout.setVisibility(View.INVISIBLE);

        // Dialogs.
        progress = new ProgressDialog(this);

        lblmsg = findViewById(R.id.lblmessage);
        // Buttons
        btnverify = findViewById(R.id.btnverify);
        lblcentrecode = findViewById(R.id.lblCentreCode);
        btnverify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                verifyClick(v);

            }
        });

        mainMenuHandler = new Handler();

        Intent inIntent = getIntent();
        search = inIntent.getBooleanExtra("search", false);
        // In search mode the dialog opens at once. Otherwise the verify button stays hidden behind
        // a progress dialog until ReceiveMessages reports a nonzero template count.
        if (search) {
            btnverify.setVisibility(View.GONE);
            showSearchDialog();

        } else {
            btnverify.setVisibility(View.GONE);
            progress.setTitle("Please Wait!");
            progress.setMessage("Loading Candidates' Fingerprint.......");
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }
        // The receiver is created only when an attendance record was passed in.
        if (inIntent.hasExtra("attendance")) {
            attendance = (AttendanceRecord) inIntent
                    .getSerializableExtra("attendance");
            lblcentrecode.setText(attendance.getCenterCode());

            myReceiver = new ReceiveMessages();
        }

    }


    /**
     * True from onServiceConnected until unRegister or onServiceDisconnected. Every use of
     * mService is guarded by it.
     */
    private boolean mBound;
    private FleetBioService mService;

    @Override
    protected void onStart() {
        super.onStart();
        // Binding in each onStart pairs with unRegister in onStop, so each visible period has its
        // own binding.
        register();
    }

    private void register() {
        Intent intent = new Intent(this, FleetBioService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to the service, cast the IBinder and get
            // the service instance
            FleetBioService.LocalBinder binder = (FleetBioService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            // Registers this activity as the service callback so that loadCandidateData can be
            // delivered here.
            mService.setCallbacks(VerificationActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    //BroadCaster setup
    ReceiveMessages myReceiver = null;
    /**
     * Tracks receiver registration so that onResume does not register twice and onPause does not
     * unregister twice.
     */
    Boolean myReceiverIsRegistered = false;

    public class ReceiveMessages extends BroadcastReceiver {
        public ReceiveMessages() {
        }

        // Called when the BroadcastReceiver gets an Intent it's registered to
        // receive
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "received from service " + intent.getAction());
            // A missing extra yields 0, which keeps the verify button hidden.
            int loaded = intent.getIntExtra("count", 0);

            progress.dismiss();
            if (loaded != 0) {
                btnverify.setVisibility(View.VISIBLE);
            }
        }
    }


    //End BroadCaster setup

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.verification, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // This menu item shares the cand_data id and reopens the exam-number search dialog.
        if (id == R.id.cand_data) {
            showSearchDialog();
            return true;
        }
        if (id == R.id.mnuHome) {
            // Posting to the handler runs the navigation after this menu callback has returned.
            // The service is unbound before finish.
            mainMenuHandler.post(new Runnable() {

                @Override
                public void run() {

                    startActivity(new Intent(VerificationActivity.this,
                            MainMenuActivity.class));
                    unRegister();
                    finish();

                }
            });

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed handles normal back behaviour. In search mode the main menu is also
        // started. Calling unRegister twice is harmless because mBound is checked.
        super.onBackPressed();
        unRegister();

        if (search) {
            mainMenuHandler.post(new Runnable() {

                @Override
                public void run() {
                    startActivity(new Intent(VerificationActivity.this,
                            MainMenuActivity.class));
                    unRegister();
                    finish();

                }
            });

        }

    }

    @Override
    public void onFingerprintGrabbed(Biometrics.ResultCode resultCode,
                                     Bitmap bitmap, byte[] bytes, String s, String message) {
        // Hides the previous candidate's details while a new grab is processed.
        data_layout.setVisibility(View.INVISIBLE);
        Log.i(TAG, "OnFingerGrabbed resultcode:" + resultCode);
        lblmsg.setText(message);
        // A what value of 1 makes verifyResponseHandler show the progress dialog, and 2 dismisses
        // it.
        Message msg = new Message();

        progress.show();
        switch (resultCode) {
            case OK:
                msg.what = 1;
                lblmsg.setText(message);
                verifyResponseHandler.sendMessage(msg);
                Log.i(TAG, message + " OK");

                // When the service is not bound, the grabbed image is not sent for verification.
                if (mBound) {
                    Log.i(TAG, "verification started");
                    // Sets the callback again before each request so the result returns to this
                    // instance.
                    mService.setCallbacks(VerificationActivity.this);
                    // allowrefresh is true only between a verify click and the next
                    // loadCandidateData result, so only a user-started grab is sent with it set.
                    mService.Verify(bitmap, attendance, allowrefresh);

                }
                break;

            // An intermediate result updates the message and re-enables the button but leaves the
            // progress dialog showing.
            case INTERMEDIATE:

                lblmsg.setText(message);
                btnverify.setEnabled(true);

                break;

            // Closes the progress dialog and re-enables the verify button so the user can try the
            // grab again.
            case FAIL:
                Log.i(TAG, message + "  FAIL");
                progress.dismiss();
                btnverify.setActivated(true);
                btnverify.setEnabled(true);

                break;

            default:
                break;
        }

    }

    @Override
    protected void onPause() {
        needExit = true;
        super.onPause();

        // In search mode the receiver stays registered and the flag stays true, so onResume does
        // not register it again.
        if (myReceiverIsRegistered && !search) {
            unregisterReceiver(myReceiver);
            myReceiverIsRegistered = false;
        }
    }

    /**
     * Disables the button so no second grab can start until a result or FAIL re-enables it. The
     * dialog text set here is shown when the grab result arrives.
     */
    public void verifyClick(View v) {
        allowrefresh = true;
        data_layout.setVisibility(View.INVISIBLE);
        btnverify.setEnabled(false);
        progress.setTitle("Information");
        progress.setMessage("Place your finger and Please wait. If device does not respond in 3 mnuites, click back and and continue again");
        grabFingerprint();
    }

    public void showSearchDialog() {
        data_layout.setVisibility(View.INVISIBLE);
        SearchDialog sDialog = new SearchDialog();
        sDialog.show(getFragmentManager(), "SearchDialog");

    }

    @Override
    protected void onResume() {
        needExit = false;
        super.onResume();

        if (!myReceiverIsRegistered) {
            registerReceiver(myReceiver, new IntentFilter(
                    "com.fleettech.dradetix.FINGERPRINT_TEMPLATES_LOADED"));
            myReceiverIsRegistered = true;
        }

    }

    /**
     * Looks up the candidate in the dynamic database file. A null result only shows a toast. A
     * found candidate goes through the same load-and-save path as a fingerprint match, so a typed
     * exam number also records attendance.
     */
    protected void verifyByExamNumber(String examnum) {

        progress.dismiss();
        DradeTixOpenHelper credenceOpenHelper = new DradeTixOpenHelper(
                DbFileManager.dynamicDbfile().getAbsolutePath());
        CandidateDetail candidateDetail = credenceOpenHelper
                .getGhCandidateDetailByExamnumber(examnum);
        System.out.println(candidateDetail);
        if (candidateDetail != null) {
            loadCandidateDataAndSaveAttendance(candidateDetail);
        } else {
            Toast.makeText(this, "Candidate not found", Toast.LENGTH_LONG).show();
        }

    }

    

    /**
     * Uses the candidate id to choose the outcome: "0" means no candidate was found, and any other
     * id shows the details and, when attendance is set, saves a new attendance row.
     */
    private void loadCandidateDataAndSaveAttendance(CandidateDetail candidateDetail) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (!candidateDetail.getId().equals("0")) {


            lblname.setText(candidateDetail.getName());
            lblexamnum.setText(candidateDetail.getExamNum());
            System.out.println("Starting to search...");
            System.out.println(search);
            if (candidateDetail != null) {

                // Both formats use the same pattern, so newDateInsert and CurrentDate hold the
                // current time as identical text.
                SimpleDateFormat sdfNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                String newDateInsert = sdfNew.format(new Date());
                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                String CurrentDate = simpleDate.format(new Date());
                // The exam year is the leading yyyy part, that is, the text before the first '-'
                // of the formatted time.
                String examYear = CurrentDate.substring(0, CurrentDate.indexOf('-'));

                File dbfile = DbFileManager.dynamicDbfile();
                // Without an attendance record from the Intent, the details are shown but no row
                // is saved.
                if (attendance != null) {
                    System.out.println(attendance.getPaperCode() + " "
                            + attendance.getCenterCode());

                    AttendanceRecord attend_insert = new AttendanceRecord();

                    attend_insert.setExamNumber(candidateDetail.getExamNum());
                    attend_insert.setCandidateName(candidateDetail.getName());
                    // The subject code and the paper code are both filled from the paper code.
                    attend_insert.setSubjectCode(attendance.getPaperCode());
                    attend_insert.setPaperCode(attendance.getPaperCode());
                    attend_insert.setCenterCode(attendance.getCenterCode());
                    attend_insert.setExamYear(examYear);
                    attend_insert.setDateTime(newDateInsert);
                    // These constant codes are written into every row. The sync date starts as the
                    // insert time.
                    attend_insert.setCountryId("2");
                    attend_insert.setExamType("1");
                    attend_insert.setSyncStatus("0");
                    attend_insert.setSyncDate(newDateInsert);

                    DradeTixOpenHelper credenceOpenHelper = new DradeTixOpenHelper(
                            dbfile.getAbsolutePath());
                    credenceOpenHelper.saveAttendanceRecord(attend_insert);

                }

            }
            Bitmap bitmapPassport = getPassportPix(candidateDetail);
            imgPassport.setImageBitmap(bitmapPassport);
            // The centre label shows the first seven characters of the exam number. An exam number
            // shorter than seven characters makes substring throw.
            lblcentrecode.setText(candidateDetail.getExamNum().substring(0, 7));

            lbldob.setText(candidateDetail.getDob());
            lblgender.setText(candidateDetail.getGender());

            // Each registered subject string becomes one row of the subjects list.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item,
                    candidateDetail.getRegisteredSubjectDetails());

            listsubject.setAdapter(adapter);

            btnverify.setActivated(true);
            btnverify.setEnabled(true);
            data_layout.setVisibility(View.VISIBLE);
            progress.dismiss();

            // The success dialog is built from the same builder that would otherwise report the
            // not-found case.
            String message = "Verification Completed!\n" + "";
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setTitle("Information!");
            builder.create().show();

        } else {

            if (!candidateDetail.getId().equals("-1")) {
                String message = "No Candindate  found, please try again";
                builder.setMessage(message);
                builder.setCancelable(true);
                builder.setTitle("Information!");
                builder.create().show();
                progress.dismiss();

            } else {
                data_layout.setVisibility(View.VISIBLE);
                String message = "No matching fingerprint found, please try again";
                builder.setMessage(message);
                builder.setCancelable(true);
                builder.setTitle("Information!");
                builder.create().show();
                progress.dismiss();

            }

        }
    }

    /**
     * Shows the same candidate details and dialogs as loadCandidateDataAndSaveAttendance but never
     * saves an attendance row.
     */
    private void loadCandidateDataByExamNumber(CandidateDetail candidateDetail) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (!candidateDetail.getId().equals("0")) {


            lblname.setText(candidateDetail.getName());
            lblexamnum.setText(candidateDetail.getExamNum());
            System.out.println("Starting to search...");
            System.out.println(search);
            Bitmap bitmapPassport = getPassportPix(candidateDetail);
            imgPassport.setImageBitmap(bitmapPassport);
            lblcentrecode.setText(candidateDetail.getExamNum().substring(0, 7));

            lbldob.setText(candidateDetail.getDob());
            lblgender.setText(candidateDetail.getGender());

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item,
                    candidateDetail.getRegisteredSubjectDetails());

            listsubject.setAdapter(adapter);

            btnverify.setActivated(true);
            btnverify.setEnabled(true);
            data_layout.setVisibility(View.VISIBLE);
            progress.dismiss();

            String message = "Verification Completed!\n" + "";
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setTitle("Information!");
            builder.create().show();

        } else {

            if (!candidateDetail.getId().equals("-1")) {
                String message = "No Candindate  found, please try again";
                builder.setMessage(message);
                builder.setCancelable(true);
                builder.setTitle("Information!");
                builder.create().show();
                progress.dismiss();

            } else {
                data_layout.setVisibility(View.VISIBLE);
                String message = "No matching fingerprint found, please try again";
                builder.setMessage(message);
                builder.setCancelable(true);
                builder.setTitle("Information!");
                builder.create().show();
                progress.dismiss();

            }

        }
    }

    /**
     * Parses the candidate id as an int and opens a helper keyed by the candidate's centre id. It
     * then reads the stored image bytes and decodes them. Any exception, such as a non-numeric id
     * or missing bytes, is logged and the method returns null, which leaves the ImageView empty.
     */
    private Bitmap getPassportPix(CandidateDetail candidateDetail) {
        Bitmap candidatepass = null;

        try {
            int candid = Integer.parseInt(candidateDetail.getId());
            // Times the database read only, not the bitmap decode.
            final long t0 = SystemClock.elapsedRealtime();
            DradeTixOpenHelper dradeTixOpenHelper = new DradeTixOpenHelper(
                    candidateDetail.getCenterid() + "", 0);
            byte[] img = dradeTixOpenHelper.getCandidatePixFromDb(candid);
            final long t1 = SystemClock.elapsedRealtime();
            Log.i(TAG, "pixload loading Duration: " + (t1 - t0) + "ms");
            candidatepass = BitmapFactory.decodeByteArray(img, 0, img.length);

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        return candidatepass;
    }

    /**
     * Loads the photo from a file named by the registration number in the passport folder. It
     * returns null when that file does not exist or cannot be decoded.
     */
    @Deprecated
    private Bitmap getPassportPath(String registrationNumber) {
        File passportPath = new File(DbFileManager.getPassportFolder(),
                File.separator + registrationNumber);
        String imgpath = passportPath.getAbsolutePath();
        Bitmap candidatepass = null;
        if (passportPath.exists()) {
            // Try loading file
            candidatepass = BitmapFactory.decodeFile(imgpath);
        }
        return candidatepass;
    }

    @Override
    protected void onStop() {
        super.onStop();
        unRegister();
    }

    /**
     * Clears the service callback before unbinding so the service stops calling this activity. The
     * mBound check turns repeated calls into no-ops.
     */
    private void unRegister() {
        if (mBound) {
            mService.setCallbacks(null); // unregister
            unbindService(mConnection);
            mBound = false;
        }

    }

    /**
     * Service callback with the verification result. It shows the candidate, saves attendance,
     * then clears allowrefresh and re-enables the button. The what value of 2 dismisses progress
     * again through the handler.
     */
    @Override
    public void loadCandidateData(CandidateDetail candidateDetail) {
        progress.dismiss();
        loadCandidateDataAndSaveAttendance(candidateDetail);
        allowrefresh = false;
        btnverify.setActivated(true);
        btnverify.setEnabled(true);
        Message msg = new Message();
        msg.what = 2;
        verifyResponseHandler.sendMessage(msg);
    }

    /**
     * Created with the thread that builds the activity, so messages are handled on the main thread
     * where the views live.
     */
    private Handler verifyResponseHandler = new Handler() {

        // Shows or hides the progress dialog while verification runs
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2://Verification completed
                    progress.dismiss();

                    break;
                case 1://Verification started
                    progress.show();
                    break;

                default:
                    break;

            }

        }
    };

    /**
     * SearchDialog delivers the typed exam number here, which starts the lookup path.
     */
    @Override
    public void onDialogMessage(String examNumber) {
        verifyByExamNumber(examNumber);
    }

}
