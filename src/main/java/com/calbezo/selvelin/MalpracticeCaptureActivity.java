/*
 * Records an exam malpractice event from a form, attaches camera evidence, and saves both to the
 * database file from DbFileManager.dynamicDbfile(). onCreate wires the views and fills the offence
 * and paper spinners. The capture button starts CameraActivity for a result, and each successful
 * result adds a rotated bitmap to the static malpracticeRecordImages list. The save button checks
 * the exam number and offence, then posts a runnable that runs SaveMalpracticeAsync. That task
 * builds the record from the views on the main thread, writes the record and then each image in
 * the background, and finally clears the form, which replaces the image list.
 */
package com.calbezo.selvelin;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selvelin.dbcontoller.BitmapModel;
import com.selvelin.dbcontoller.DradeTixOpenHelper;
import com.selvelin.dbcontoller.DbFileManager;
import com.selvelin.dbcontoller.MalpracticeRecord;
import com.selvelin.dbcontoller.MalpracticeRecordImage;
import com.selvelin.dbcontoller.MalpracticeRecordViewImage;
import com.selvelin.dbcontoller.Offence;
import com.selvelin.dbcontoller.Paper;
import com.selvelin.dbcontoller.Subject;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MalpracticeCaptureActivity extends Activity {

	// variables and objects
	public static final String TAG = MalpracticeCaptureActivity.class
			.getSimpleName();
	
	Spinner ddSubject;
	Spinner ddPaper;
			
	Button btnClear;
	String paperCode;
	Spinner ddOffence;
	TextView  txtOffenceDetails;
	TextView txtExamNumber;
	TextView txtInvigilator;
	String hallCode;	

	/**
	 * onActivityResult only handles results that carry this request code and RESULT_OK.
	 */
	private static final int CAMERA_REQUEST = 1888;
	LinearLayout evidenceImageTileVewLayout;
	ImageView evidenceImageView;

	/**
	 * These lists are static, so every instance of the activity shares them. initializeControls
	 * and clearControls assign new empty lists rather than emptying the old ones.
	 */
	static ArrayList<MalpracticeRecordViewImage> malpracticeRecordViewImages;
	static ArrayList<MalpracticeRecordImage> malpracticeRecordImages;
	Button btnSave;
	/**
	 * Created in initializeControls on the main thread, so runnables posted to it run on the main
	 * thread after the current click handler returns.
	 */
	Handler saveMalpracticeEventHandler;
	static ArrayList<BitmapModel> bitmapModelList;
	Handler mainMenuHandler;
	Button btnCaptureImage;
	
	EditText txtmalCenters;
	AutoCompleteTextView acmalCenters;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_malpractice_capture);
		
		initializeControls();
	}

	/**
	 * Must run after setContentView, because each findViewById looks up views in the inflated
	 * activity_malpractice_capture layout. It also resets the shared image lists, so a new
	 * instance starts with no images.
	 */
	private void initializeControls() {
		
		txtExamNumber = findViewById(R.id.txtMalExamNum);
		txtInvigilator = findViewById(R.id.txtInvigilator);
		
		txtOffenceDetails = findViewById(R.id.txtMalOffenceDetails);
		
		ddOffence = findViewById(R.id.ddMalOffence);
		ddPaper = findViewById(R.id.ddMalPaper);
		btnCaptureImage = findViewById(R.id.btnCaptureImage);
		
		btnClear = findViewById(R.id.btnClear);
		
		mainMenuHandler = new Handler();

		btnSave = findViewById(R.id.btnSave);
		evidenceImageTileVewLayout = findViewById(R.id.evidenceImageTileVewLayout);
		evidenceImageView = findViewById(R.id.evidenceImageView);
		
		saveMalpracticeEventHandler = new Handler();

		malpracticeRecordViewImages = new ArrayList<MalpracticeRecordViewImage>();
		malpracticeRecordImages = new ArrayList<MalpracticeRecordImage>();

		btnCaptureImage.setOnClickListener(new CameraEventListener());

		btnSave.setOnClickListener(new SaveMalpracticeEventListener());

		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				clearControls();
			}

		});

		// The save listener refuses an offence whose code is "-1", and clearControls returns this
		// spinner to position 0.
		ddOffence.setAdapter(new ArrayAdapter<Offence>(this,R.layout.spinner_multiline, 
				new DradeTixOpenHelper(DbFileManager.dynamicDbfile().getAbsolutePath()).getOffences()));
		
		
		// Starts the paper spinner with every paper, not filtered by subject.
		loadPaperspinner();
	
	}
	
	private void loadSubjectSpinner()
	{
		DradeTixOpenHelper dbOp = new DradeTixOpenHelper(DbFileManager.dynamicDbfile().getAbsolutePath());
		List<Subject> subjects = dbOp.getSubjects();
		
		ArrayAdapter<Subject> adapter = new ArrayAdapter<Subject>(this, R.layout.spinner_multiline, subjects);
		ddSubject.setAdapter(adapter);
		
		ddSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
				if(position!=0)
				{
					Subject selectedSubject = (Subject) parent.getItemAtPosition(position);

					String subjectCode = selectedSubject.getSubjectCode();
					
			    	DradeTixOpenHelper dbOp = new DradeTixOpenHelper(DbFileManager.dynamicDbfile().getAbsolutePath());
					List<Paper> papers = dbOp.getPapersBySubject(subjectCode);

					ArrayAdapter<Paper>  paperAdapter= new ArrayAdapter<Paper>(parent.getContext(), R.layout.spinner_multiline, papers);
					paperAdapter.setDropDownViewResource(R.layout.spinner_multiline);
					ddPaper.setAdapter(paperAdapter);

					ddPaper.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
							Paper selectedPaper = (Paper) parent.getItemAtPosition(position);
							paperCode = selectedPaper.getPaperName();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}

					});
				}else
				{
					loadPaperspinner();
				}
            }

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
	}
	

	/**
	 * Opens a new helper on the database file and lists all papers. The closed spinner uses
	 * spinner_multiline and the open dropdown uses spinner_center_multiline.
	 */
	private void loadPaperspinner() {
		DradeTixOpenHelper dbOp = new DradeTixOpenHelper(DbFileManager.dynamicDbfile().getAbsolutePath());
		List<Paper> papers = dbOp.getPapers();
			
		ArrayAdapter<Paper>  paperAdapter= new ArrayAdapter<Paper>(this, R.layout.spinner_multiline, papers);
		paperAdapter.setDropDownViewResource(R.layout.spinner_center_multiline);
		ddPaper.setAdapter(paperAdapter);

	}

	/**
	 * The default back handling finishes this activity. The posted runnable then opens
	 * MainMenuActivity on a later pass of the main loop.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		mainMenuHandler.post(new ReturnToMainMenuRunnable());
	}

	class ReturnToMainMenuRunnable implements Runnable {

		@Override
		public void run() {
			startActivity(new Intent(MalpracticeCaptureActivity.this,MainMenuActivity.class));
			finish();
		}

	}

	public boolean confirmData() {
		return !(txtExamNumber.getText().length() == 0
				|| txtExamNumber.getText() == null
				|| txtInvigilator.getText().length() == 0
				|| txtInvigilator.getText() == null
				|| ddOffence.getSelectedItem() == null
				|| "-1".equals(((Offence) ddOffence.getSelectedItem()).getCode())
				|| acmalCenters.getText().length() == 0
				|| acmalCenters.getText() == null );
	}
	
	public boolean confirmCenter()
	{
		String foundHallCode = new DradeTixOpenHelper(DbFileManager.dynamicDbfile().getAbsolutePath()).getHallCode(acmalCenters.getText().toString());
		if(foundHallCode == null || foundHallCode.isEmpty()){
    		toastAlert("Invalid hall or center name");
    		return false;
    	}
    	else{
    		hallCode = foundHallCode.trim();
    		return true;
    	}
	}

	public void toastAlert(String message)
	{
		Toast.makeText(this,message , Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sends CAMERA_REQUEST with the intent so onActivityResult can match the returned result to
	 * this request.
	 */
	class CameraEventListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			Intent intentCamera = new Intent(MalpracticeCaptureActivity.this,
					CameraActivity.class);
			startActivityForResult(intentCamera, CAMERA_REQUEST);
		}

	}

	class SaveMalpracticeEventListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			
			// Exam numbers shorter than 10 characters and the placeholder offence stop the save
			// here, before any record is built or the task starts.
			if (txtExamNumber.getText().toString().length() < 10) {
				Toast.makeText(MalpracticeCaptureActivity.this,
						"Ensure you input the full Examination Number",
						Toast.LENGTH_LONG).show();

				return;
			}
			if ("-1".equals(((Offence) ddOffence.getSelectedItem()).getCode())) {
				toastAlert("Select the offence");
				return;
			}
			// Posting instead of executing here defers the task start until after the click
			// returns. Because the handler belongs to the main thread, AsyncTask.execute is still
			// called on the UI thread, as it requires.
			saveMalpracticeEventHandler.post(new RunnableSaveMalpracticeEventListener());
		}

		class RunnableSaveMalpracticeEventListener implements Runnable {

			@Override
			public void run() {
				new SaveMalpracticeAsync().execute("");
			}

		}

		/**
		 * Each click creates a new instance, since an AsyncTask can be executed only once.
		 */
		private class SaveMalpracticeAsync extends AsyncTask<String, Void, String> {

			File dbFile;
			MalpracticeRecord malpracticeRecord;
			BitmapDrawable popDrawable;

			/**
			 * Runs on the main thread inside the posted runnable. dbFile is kept for
			 * onPostExecute.
			 */
			public SaveMalpracticeAsync() {
				dbFile = DbFileManager.dynamicDbfile();
				malpracticeRecord = new MalpracticeRecord();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				// Two separate Date objects are formatted. datecreated is stored, and
				// dateTimeComponents is only used to extract the year.
				String datecreated = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
				String dateTimeComponents = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
				
				// With the pattern "yyyy-MM-dd HH:mm:ss.SSS", the text before the first '-' is the
				// four-digit year field.
				String exmYear = dateTimeComponents.substring(0,dateTimeComponents.indexOf('-'));
				

				// All view reads happen here because onPreExecute runs on the main thread, while
				// doInBackground must not touch views.
				malpracticeRecord.setExamNumber(txtExamNumber.getText().toString());
				malpracticeRecord.setInvigilator(txtInvigilator.getText().toString());
				
				// The paper code comes from the paper spinner's current selection.
				malpracticeRecord.setPaperCode(((Paper)ddPaper.getSelectedItem()).getPaperCode());
				malpracticeRecord.setExamYear(exmYear);
				malpracticeRecord.setOffenceCode(((Offence)ddOffence.getSelectedItem()).getCode());
				malpracticeRecord.setOffenceDetails(txtOffenceDetails.getText().toString());
				malpracticeRecord.setDateTime(datecreated);
				malpracticeRecord.setCountryId("2");
				malpracticeRecord.setExamType("1");
				malpracticeRecord.setSyncStatus("0");
				malpracticeRecord.setSyncDate(datecreated);
				
				toastAlert("Saving malpractice, please wait...");
			}

			/**
			 * Saves the record first, because its returned id is stamped on each image before that
			 * image is saved. The id returned for each image row is then passed, as text, to
			 * SaveMalpracticeRecordImageToFolder with the bitmap. With no captured images, only
			 * the record is written. A fresh helper is created for each call.
			 */
			protected String doInBackground(String... urls) {

				// Save a record to the database.
				File dbFile1 = DbFileManager.dynamicDbfile();
				int malpracticeRecordId = new DradeTixOpenHelper(dbFile1.getAbsolutePath()).saveMalpracticeRecord(malpracticeRecord);
				// Save record images to the database.
				for (int i = 0; i <= malpracticeRecordImages.size() - 1; i++) {
					malpracticeRecordImages.get(i).setMalpracticeRecordId(malpracticeRecordId);
					MalpracticeRecordImage malpracticeRecordImage = malpracticeRecordImages.get(i);				
					
					int malpracticeRecordImageId = new DradeTixOpenHelper(
							dbFile1.getAbsolutePath())
					.saveMalpracticeRecordImage(malpracticeRecordImage);
					new DradeTixOpenHelper(dbFile1.getAbsolutePath())
					.SaveMalpracticeRecordImageToFolder(
							Integer.toString(malpracticeRecordImageId),
							malpracticeRecordImages.get(i)
							.getCapturedImage());
				}
				return "";
			}

			/**
			 * Runs on the main thread after doInBackground returns. clearControls empties the form
			 * and swaps in new image lists, so the saved images do not carry over to the next
			 * record.
			 */
			protected void onPostExecute(String result) {
				DradeTixOpenHelper db = new DradeTixOpenHelper(
						dbFile.getAbsolutePath());
				db.getMalpracticeRecordList();
				Toast.makeText(MalpracticeCaptureActivity.this,
						"Malpractice saved successfully.",
						Toast.LENGTH_LONG).show();
				clearControls();

			}
		}
	}

	/**
	 * Results with any other request code, or not RESULT_OK, are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			
			ContextWrapper cw = new ContextWrapper(getApplicationContext());
			FileInputStream stream;
			try {

				// Every capture reads the same file name, so each result brings in only the latest
				// bitmap. Any failure is logged and shown, and no image is added.
				stream = cw.openFileInput(CameraActivity.PICTURE_FILE);

				Bitmap image = BitmapFactory.decodeStream(stream);				
				stream.close();

				// A positive angle turns the bitmap clockwise by 90 degrees. For example, a
				// 640x480 decode becomes 480x640.
				image = RotateBitmap(image, 90);
				
				// Device screen metrics.
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);

				// Sets the view's minimum width to the screen width in pixels before the bitmap is
				// shown.
				evidenceImageView.setMinimumWidth(dm.widthPixels);
				evidenceImageView.setVisibility(View.VISIBLE);
				evidenceImageView.setImageBitmap(image);
				
				MalpracticeRecordImage capturedImage = new MalpracticeRecordImage();
				capturedImage.setCapturedImage(image);
				// Images accumulate across captures until a save completes or clearControls runs.
				// Only the latest one is shown in evidenceImageView.
				malpracticeRecordImages.add(capturedImage);
				System.out.println(malpracticeRecordImages);

			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				toastAlert("The captured image could not be added.");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.malpractice_capture, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed here but does nothing. Other items go to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Bitmap.createBitmap applies the rotation matrix to the whole source and returns the result;
	 * with filter set to true the pixels are smoothed while being transformed. The output width
	 * and height are swapped for 90 or 270 degrees.
	 */
	public static Bitmap RotateBitmap(Bitmap source, float angle)
	{
	      Matrix matrix = new Matrix();
	      matrix.postRotate(angle);
	      return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * Resets text fields, returns both spinners to position 0, and removes the shown bitmap. The
	 * image view keeps its visibility. New list objects replace the old ones, so pending images
	 * are dropped from the next save.
	 */
	public void clearControls() {
		
		txtExamNumber.setText("");
		txtInvigilator.setText("");
		
		ddOffence.setSelection(0);
		ddPaper.setSelection(0);
		
		txtOffenceDetails.setText("");
		evidenceImageView.setImageBitmap(null);
		malpracticeRecordViewImages = new ArrayList<MalpracticeRecordViewImage>();
		malpracticeRecordImages = new ArrayList<MalpracticeRecordImage>();
	}

}
