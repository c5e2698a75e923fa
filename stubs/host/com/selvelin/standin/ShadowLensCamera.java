/*
 * Stand-in for the device camera under Robolectric (whose own Camera takes pictures of zero
 * bytes): takePicture hands the JPEG of the image placed on the lens to the jpeg callback.
 * Registered for the runs in src/test/resources/robolectric.properties.
 */
package com.selvelin.standin;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowLensCamera extends ShadowCamera {

    private static Bitmap lens;

    @RealObject private Camera camera;

    /** The image the next picture shows. */
    public static void placeOnLens(Bitmap image) {
        lens = image;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (lens != null) {
            lens.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }
}
