/*
 * Robolectric tests of BiometricsManager talking to a device service over Messengers. The device
 * is either standIn, which answers requests itself, or ownDevice, which records each request so
 * the test can reply through its replyTo. connect binds a device through Host, initializes a
 * manager and idles the main looper. request and reply then let a test play the device message by
 * message. Blocking sync calls run on their own threads while the test waits with Host.await,
 * covering configuration checks, grabs, raw image joining, close codes, WSQ bitrate checks, card
 * commands and sync looper threads.
 */
package com.zalrafen.biometrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.zalrafen.biometrics.Biometrics.CloseReasonCode;
import com.zalrafen.biometrics.Biometrics.OnInitializedListener;
import com.zalrafen.biometrics.Biometrics.ResultCode;
import com.zalrafen.biometrics.Biometrics.ScanType;
import com.selvelin.host.Host;
import com.zalrafen.service.DeviceServiceStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BiometricsManagerTest {

    /**
     * Device used by tests that need real answers; placeFinger and liftFinger decide whether a
     * grab finds a finger.
     */
    private final DeviceServiceStandIn standIn = new DeviceServiceStandIn();
    /**
     * Written on the main looper by ownDevice and read by test threads during polling, hence a
     * copy-on-write list.
     */
    private final List<Message> requests = new CopyOnWriteArrayList<>();

    /** A device that keeps each request and answers none; the test sends the replies. */
    private IBinder ownDevice() {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The Message is copied because the looper recycles the original after
                // handleMessage returns.
                requests.add(Message.obtain(msg));
            }
        }).getBinder();
    }

    /**
     * Idling after initializeBiometrics delivers the binding and the manager's first requests
     * before the test goes on.
     */
    private BiometricsManager connect(IBinder device, OnInitializedListener listener) throws Exception {
        Host.bindDevice(device);
        BiometricsManager manager = new BiometricsManager(RuntimeEnvironment.getApplication());
        manager.initializeBiometrics(listener);
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    /**
     * Returns the last recorded request with that what, or null, so a reply always goes to the
     * newest request.
     */
    private Message request(int what) {
        Message found = null;
        for (Message m : requests) {
            if (m.what == what) {
                found = m;
            }
        }
        return found;
    }

    /**
     * Idles the main looper after sending so the manager has handled the reply before the test
     * asserts.
     */
    private static void reply(Message request, int what, int arg1, int arg2, Bundle data)
            throws RemoteException {
        Message reply = Message.obtain(null, what, arg1, arg2);
        reply.setData(data);
        request.replyTo.send(reply);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AtomicReference<FingerprintSyncResponse> startSyncGrab(BiometricsManager manager)
            throws InterruptedException {
        // The manager's sync looper threads start on their own; a device is not grabbed from that early.
        Thread.sleep(300);
        AtomicReference<FingerprintSyncResponse> result = new AtomicReference<>();
        // grabFingerprintSync blocks until a reply arrives or 8000 ms pass, so it runs on its own
        // thread and result stays null until then.
        new Thread(() -> result.set(manager.grabFingerprintSync(8000))).start();
        return result;
    }

    /**
     * A 2x2 gray image with levels 10, 20, 30, 40 in row order; the sync grab expects exactly
     * these bytes as its raw image.
     */
    private static Bitmap finger() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.rgb(10, 10, 10));
        bitmap.setPixel(1, 0, Color.rgb(20, 20, 20));
        bitmap.setPixel(0, 1, Color.rgb(30, 30, 30));
        bitmap.setPixel(1, 1, Color.rgb(40, 40, 40));
        return bitmap;
    }

    /**
     * One raw image part as a reply bundle; the hint names which part the bytes are.
     */
    private static Bundle rawPart(String hint, Bitmap bitmap, byte... bytes) {
        Bundle data = new Bundle();
        data.putString("FP_RAW_IMAGE_HINT", hint);
        data.putByteArray("FP_RAW_IMAGE", bytes);
        data.putParcelable("FP_BITMAP", bitmap);
        return data;
    }

    @Test
    public void initializeReportsConfigurationVersionCheck() throws Exception {
        List<String> seen = new ArrayList<>();
        OnInitializedListener listener = (rc, name, minimum) -> seen.add(rc + " " + name + " " + minimum);
        connect(standIn.getBinder(), listener);
        // standIn reports version 1.03, equal to the minimum, so the check passes.
        assertEquals(List.of("OK 1.03 1.03"), seen);

        seen.clear();
        connect(ownDevice(), listener);
        Bundle old = new Bundle();
        old.putString("VERSION_NAME", "1.02");
        old.putInt("VERSION_CODE", 2);
        // Replying to request 1 with version 1.02 drops below minimum 1.03, so the listener gets
        // FAIL.
        reply(request(1), 1, 1, 0, old);
        assertEquals(List.of("FAIL 1.02 1.03"), seen);
    }

    @Test
    public void grabDeliversFingerOnSensorOrFailsWithHint() throws Exception {
        BiometricsManager manager = connect(standIn.getBinder(), null);
        List<String> results = new ArrayList<>();
        List<Bitmap> bitmaps = new ArrayList<>();
        Biometrics.OnFingerprintGrabbedListener listener = new Biometrics.OnFingerprintGrabbedListener() {
            @Override
            public void onFingerprintGrabbed(ResultCode rc, Bitmap bitmap, byte[] iso, String path, String hint) {
                results.add(rc + " " + hint);
                bitmaps.add(bitmap);
            }

            @Override
            public void onCloseFingerprintReader(ResultCode rc, CloseReasonCode reason) {
            }
        };
        Bitmap finger = finger();
        standIn.placeFinger(finger);
        manager.grabFingerprint(ScanType.SINGLE_FINGER, listener);
        shadowOf(Looper.getMainLooper()).idle();
        standIn.liftFinger();
        manager.grabFingerprint(ScanType.SINGLE_FINGER, listener);
        shadowOf(Looper.getMainLooper()).idle();

        // The first grab, with a finger placed, returns OK and the same bitmap; after liftFinger
        // the grab fails with a hint and a null bitmap.
        assertEquals(List.of("OK Fingerprint captured", "FAIL No finger on the sensor"), results);
        assertTrue(bitmaps.get(0).sameAs(finger));
        assertNull(bitmaps.get(1));
    }

    @Test
    public void syncGrabReturnsImageAndJoinsTwoPartRawImage() throws Exception {
        Bitmap finger = finger();
        standIn.placeFinger(finger);
        AtomicReference<FingerprintSyncResponse> result = startSyncGrab(connect(standIn.getBinder(), null));
        Host.await(() -> result.get() != null);
        assertEquals(ResultCode.OK, result.get().resultCode);
        assertEquals("Capture Success", result.get().status);
        assertTrue(result.get().bitmap.sameAs(finger));
        assertArrayEquals(new byte[] {10, 20, 30, 40}, result.get().rawImage);

        AtomicReference<FingerprintSyncResponse> joined = startSyncGrab(connect(ownDevice(), null));
        Host.await(() -> request(49) != null);
        // Parts hinted 1 then 2 are joined in order: bytes 1, 2, 3 and 4, 5 give one raw image of
        // 1 to 5.
        reply(request(49), 49, 1, 0, rawPart("FP_RAW_IMAGE_1", finger, (byte) 1, (byte) 2, (byte) 3));
        reply(request(49), 49, 1, 0, rawPart("FP_RAW_IMAGE_2", finger, (byte) 4, (byte) 5));
        Host.await(() -> joined.get() != null);
        assertEquals(ResultCode.OK, joined.get().resultCode);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, joined.get().rawImage);
    }

    @Test
    public void licenceCheckIsRefusedToItsListener() throws Exception {
        BiometricsManager manager = connect(standIn.getBinder(), null);
        List<ResultCode> seen = new ArrayList<>();
        manager.checkAlgorithmLicenses(seen::add);
        shadowOf(Looper.getMainLooper()).idle();
        // The licence check comes back to its listener as FAIL.
        assertEquals(List.of(ResultCode.FAIL), seen);
    }

    @Test
    public void resultAndCloseCodesAndWsqBitrateCheck() throws Exception {
        BiometricsManager manager = connect(ownDevice(), null);
        List<String> closes = new ArrayList<>();
        manager.openFingerprintReader(new Biometrics.FingerprintReaderStatusListener() {
            @Override
            public void onOpenFingerprintReader(ResultCode rc, String hint) {
            }

            @Override
            public void onCloseFingerprintReader(ResultCode rc, CloseReasonCode reason) {
                closes.add(rc + " " + reason);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Each pair is arg1 and arg2 of a what-36 reply to request 52. For example 3 and 95 give
        // INTERMEDIATE TIMEDOUT, while 1 and 0 give OK NORMAL.
        int[][] codes = {{3, 95}, {2, 96}, {0, 97}, {1, 0}};
        for (int[] code : codes) {
            reply(request(52), 36, code[0], code[1], new Bundle());
        }
        assertEquals(List.of("INTERMEDIATE TIMEDOUT", "FAIL SCREEN_OFF", "FAIL SYSTEM_OFF", "OK NORMAL"),
                closes);

        List<String> wsq = new ArrayList<>();
        // A bitrate of 1.5 is refused inside the manager: the listener gets FAIL with a null path
        // and no request 6 is sent.
        manager.convertToWsq("/finger.bmp", 1.5f, (rc, path) -> wsq.add(rc + " " + path));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("FAIL null"), wsq);
        assertNull(request(6));
        manager.convertToWsq("/finger.bmp", 1f, (rc, path) -> wsq.add(rc + " " + path));
        shadowOf(Looper.getMainLooper()).idle();
        // A bitrate of 1 is accepted and passed on under WSQ_BITRATE.
        assertEquals(1f, request(6).getData().getFloat("WSQ_BITRATE"), 0f);
    }

    @Test
    public void syncGrabBeforeConnectIsAnsweredAndConfigurationStillRequested() throws Exception {
        List<String> seen = new ArrayList<>();
        Host.bindDevice(standIn.getBinder());
        BiometricsManager manager = new BiometricsManager(RuntimeEnvironment.getApplication());
        // The sync grab starts right after initializeBiometrics without idling first. It must
        // still be answered, and the listener still gets exactly one OK.
        manager.initializeBiometrics((rc, name, minimum) -> seen.add(rc + " " + name));
        standIn.placeFinger(finger());
        AtomicReference<FingerprintSyncResponse> result = startSyncGrab(manager);
        Thread.sleep(200);
        Host.await(() -> result.get() != null);
        assertEquals(ResultCode.OK, result.get().resultCode);
        assertEquals(List.of("OK 1.03"), seen);
    }

    /**
     * Runs a blocking call on its own thread, waits for its request, replies with arg1 1, then
     * waits for a non-null result. It suits only calls that return a value.
     */
    private Object answered(Supplier<Object> call, int what, Bundle data) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        new Thread(() -> result.set(call.get())).start();
        Host.await(() -> request(what) != null);
        reply(request(what), what, 1, 0, data);
        Host.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void timedOutCardSyncCallsReturnNoEarlierReply() throws Exception {
        BiometricsManager manager = connect(ownDevice(), null);
        // Waits for the sync looper threads, for the same reason as in startSyncGrab.
        Thread.sleep(300);
        ApduCommand apdu = new ApduCommand("00A4040000");
        Bundle data = new Bundle();
        data.putByteArray("data", new byte[] {7});
        assertArrayEquals(new byte[] {7},
                ((CardCommandResponse) answered(() -> manager.cardCommandSync(apdu, false, 8000), 47, data)).data);
        assertEquals(true, answered(() -> manager.cardConnectSync(8000), 50, data));
        assertEquals(true, answered(() -> manager.cardDisconnectSync(8000), 51, data));
        // With a 100 ms timeout and no new reply, each call reports failure instead of reusing the
        // answers given above.
        assertNull(manager.cardCommandSync(apdu, false, 100));
        assertFalse(manager.cardConnectSync(100));
        assertFalse(manager.cardDisconnectSync(100));
    }

    @Test
    public void failedRawGrabFailsAndMatchSendsOnlyGivenFiles() throws Exception {
        BiometricsManager manager = connect(standIn.getBinder(), null);
        List<String> results = new ArrayList<>();
        manager.grabFingerprint(ScanType.SINGLE_FINGER, false, new Biometrics.OnFingerprintGrabbedRawListener() {
            @Override
            public void onFingerprintGrabbed(ResultCode rc, Bitmap bitmap, byte[] iso, String path, byte[] raw,
                    String hint) {
                results.add(rc + " " + hint);
            }

            @Override
            public void onCloseFingerprintReader(ResultCode rc, CloseReasonCode reason) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // With no finger placed, the raw grab also fails with the no-finger hint.
        assertEquals(List.of("FAIL No finger on the sensor"), results);

        manager = connect(ownDevice(), null);
        manager.matchBiometric("fp.png", null, null, null, (rc, name, id, gps, fp, iris, face, path) -> { });
        shadowOf(Looper.getMainLooper()).idle();
        // Only the fingerprint path is given, so FP_FILEPATH is the sole key in the match request.
        assertEquals(Set.of("FP_FILEPATH"), request(21).getData().keySet());
    }

    /**
     * Counts live threads whose class is named SyncLooperThread.
     */
    private static long syncThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getSimpleName().equals("SyncLooperThread")).count();
    }

    @Test
    public void finalizeEndsSyncThreadsAndInitializeStartsThemAgain() throws Exception {
        long before = syncThreads();
        BiometricsManager manager = connect(standIn.getBinder(), null);
        manager.finalizeBiometrics(false);
        // finalizeBiometrics ends this manager's sync threads, bringing the count back to where it
        // started.
        Host.await(() -> syncThreads() <= before);
        manager.initializeBiometrics(null);
        standIn.placeFinger(finger());
        // After initializing again, a sync grab succeeds, which needs the sync threads to be
        // running once more.
        AtomicReference<FingerprintSyncResponse> result = startSyncGrab(manager);
        Host.await(() -> result.get() != null);
        assertEquals(ResultCode.OK, result.get().resultCode);
    }
}
