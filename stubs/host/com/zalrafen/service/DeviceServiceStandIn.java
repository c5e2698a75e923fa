package com.zalrafen.service;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stands in for the fingerprint device's service (action com.zalrafen.service.SERVICE in package
 * com.zalrafen.service); it is not the real one. The same binder may also be handed out for the
 * algorithms service (com.zalrafen.algorithms.SERVICE); it grants no algorithm licence.
 *
 * Requests arrive through a Messenger on the main looper. Every reply goes to the request's
 * replyTo, with the request's code as its what and arg1 1 (OK) or 2 (FAIL):
 * - 1, configuration: VERSION_NAME, VERSION_CODE 3, PRODUCT_NAME, FINGERPRINT_SCANNER true.
 * - 4, grab, and 49, sync grab: with a finger on the sensor, OK with FP_BITMAP (that finger) and
 *   FP_HINT; if the request's ReturnRawImage is true (always so for 49) also FP_RAW_IMAGE_HINT
 *   "FP_RAW_IMAGE" and FP_RAW_IMAGE, the whole image in one message as one grey byte per pixel,
 *   row by row. Without a finger, FAIL with FP_HINT.
 * - 13, algorithm licence check: always FAIL with no data.
 * - anything else: OK with no data.
 */
public class DeviceServiceStandIn {
    private static final int OK = 1;
    private static final int FAIL = 2;

    private Bitmap finger;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            answer(msg);
        }
    });

    public IBinder getBinder() {
        return messenger.getBinder();
    }

    // The finger stays on the sensor, and every grab returns it, until liftFinger.
    public void placeFinger(Bitmap finger) {
        this.finger = finger;
    }

    public void liftFinger() {
        finger = null;
    }

    private void answer(Message request) {
        if (request.replyTo == null) {
            return;
        }
        Message reply = Message.obtain(null, request.what, OK, 0);
        Bundle data = new Bundle();
        switch (request.what) {
            case 1:
                data.putString("VERSION_NAME", "1.03");
                data.putInt("VERSION_CODE", 3);
                data.putString("PRODUCT_NAME", "Fingerprint device stand-in");
                data.putBoolean("FINGERPRINT_SCANNER", true);
                break;
            case 4:
            case 49:
                if (finger == null) {
                    reply.arg1 = FAIL;
                    data.putString("FP_HINT", "No finger on the sensor");
                    break;
                }
                data.putParcelable("FP_BITMAP", finger);
                data.putString("FP_HINT", "Fingerprint captured");
                if (request.getData().getBoolean("ReturnRawImage")) {
                    data.putString("FP_RAW_IMAGE_HINT", "FP_RAW_IMAGE");
                    data.putByteArray("FP_RAW_IMAGE", greyBytes(finger));
                }
                break;
            case 13:
                reply.arg1 = FAIL;
                break;
            default:
                break;
        }
        reply.setData(data);
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] greyBytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] grey = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            grey[i] = (byte) ((Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114)
                    / 1000);
        }
        return grey;
    }
}
