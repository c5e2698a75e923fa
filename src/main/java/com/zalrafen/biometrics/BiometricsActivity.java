package com.zalrafen.biometrics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

/**
 * Base activity that owns a BiometricsManager for its lifetime: created and initialized in
 * onCreate, finalized in onDestroy. Subclasses call grabFingerprint() and receive each result,
 * intermediate ones included, in onFingerprintGrabbed.
 */
public abstract class BiometricsActivity extends Activity {
    private static final String TAG = BiometricsActivity.class.getName();

    private BiometricsManager biometricsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, on the main thread, so the manager's replies and callbacks run there too.
        biometricsManager = new BiometricsManager(this);
        biometricsManager.initializeBiometrics(new Biometrics.OnInitializedListener() {
            @Override
            public void onInitialized(Biometrics.ResultCode resultCode, String versionName,
                    String minimumVersionName) {
                Log.d(TAG, "onInitialized - " + resultCode + ", service version: " + versionName
                        + ", minimum: " + minimumVersionName);
            }
        });
    }

    /**
     * Grabs a single finger. A grab requested before the device service is connected is held
     * by the manager and sent once it connects.
     */
    public void grabFingerprint() {
        biometricsManager.grabFingerprint(Biometrics.ScanType.SINGLE_FINGER,
                new Biometrics.OnFingerprintGrabbedListener() {
                    @Override
                    public void onFingerprintGrabbed(Biometrics.ResultCode resultCode,
                            Bitmap bitmap, byte[] iso, String filePath, String hint) {
                        BiometricsActivity.this.onFingerprintGrabbed(resultCode, bitmap, iso,
                                filePath, hint);
                    }

                    @Override
                    public void onCloseFingerprintReader(Biometrics.ResultCode resultCode,
                            Biometrics.CloseReasonCode closeReasonCode) {
                        Log.d(TAG, "onCloseFingerprintReader - " + resultCode + ", "
                                + closeReasonCode);
                    }
                });
    }

    /**
     * Receives each grab result; hint is the service's message for the user. Does nothing but
     * log here.
     */
    public void onFingerprintGrabbed(Biometrics.ResultCode resultCode, Bitmap bitmap, byte[] iso,
            String filePath, String hint) {
        Log.d(TAG, "onFingerprintGrabbed - " + resultCode + ", " + hint);
    }

    @Override
    protected void onDestroy() {
        // The device service is left running: it is started for the device, not for this
        // activity.
        biometricsManager.finalizeBiometrics(false);
        super.onDestroy();
    }
}
