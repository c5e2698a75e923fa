/*
 * Opens the device camera when the screen is created and attaches its preview to a SurfaceView
 * once the surface exists. The capture button takes one JPEG, writes it to private app storage and
 * finishes with RESULT_OK, or with RESULT_CANCELED if the write fails. The Camera field is shared
 * by the preview callback, the capture button and onDestroy, which releases it. Deleting the file
 * first means a caller only finds a picture that this run wrote.
 */
package com.calbezo.selvelin;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the camera preview and takes one picture. The JPEG is handed back to the caller in the
 * app file "BITMAP_A"; cancel or back returns without one.
 */
public class CameraActivity extends Activity {

	public static final String TAG = CameraActivity.class.getSimpleName();
	static final String PICTURE_FILE = "BITMAP_A";

	Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		// An earlier picture must not come back as this one.
		deleteFile(PICTURE_FILE);
		// Camera.open() returns the first back-facing camera, or null when there is none, which is
		// why onDestroy checks for null before releasing it.
		camera = Camera.open();

		SurfaceView preview = findViewById(R.id.camera_preview);
		preview.getHolder().addCallback(new PreviewCallback());

		findViewById(R.id.btnCamCapture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				camera.takePicture(null, null, new SavePictureCallback());
			}
		});
		findViewById(R.id.btnCamCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	class PreviewCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// The preview can start only after the surface exists, so the camera is attached
				// here and not in onCreate.
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}

	class SavePictureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera c) {
			try {
				FileOutputStream out = openFileOutput(PICTURE_FILE, MODE_PRIVATE);
				out.write(data);
				out.close();
				setResult(RESULT_OK);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
				setResult(RESULT_CANCELED);
			}
			// Both branches reach finish(), so the screen closes after one picture whether or not
			// it was saved.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}
}
