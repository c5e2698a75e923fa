package com.zalrafen.biometrics;

import android.graphics.Bitmap;

/**
 * Result of grabFingerprintSync. bitmap and rawImage are null unless the capture succeeded.
 * grabFingerprintSync rewrites resultCode and status after the reply, so they are not final.
 */
public class FingerprintSyncResponse {
    public final Bitmap bitmap;
    public final byte[] rawImage;
    public Biometrics.ResultCode resultCode;
    public String status;

    public FingerprintSyncResponse(Bitmap bitmap, byte[] rawImage,
            Biometrics.ResultCode resultCode, String status) {
        this.bitmap = bitmap;
        this.rawImage = rawImage;
        this.resultCode = resultCode;
        this.status = status;
    }
}
