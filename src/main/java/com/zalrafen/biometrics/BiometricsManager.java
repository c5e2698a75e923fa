/*
 * Drives remote biometric and card-reader services from an app by sending Android Messenger
 * messages, each with an integer code in what and its parameters in a Bundle, and turns the
 * replies into listener callbacks. initializeBiometrics starts and binds two services: a device
 * service reached through remoteMessenger and an algorithms service reached through
 * algorithmsMessenger. When the device service connects, a configuration request goes out, and its
 * reply fills the capability fields and calls OnInitializedListener. Asynchronous requests store
 * one listener per kind of operation and set replyTo to localMessenger, so IncomingHandler
 * dispatches their replies by code on the constructing thread's looper. The *Sync methods instead
 * name one of four SyncLooperThread handlers as replyTo; the handler fills a volatile result field
 * and counts down a CountDownLatch that the calling thread waits on with a timeout.
 */
package com.zalrafen.biometrics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Every public request stores its listener in a single field, which the next reply with the
 * matching code reads. A second request of the same kind made before the first reply therefore
 * replaces the listener, and both replies go to the newer one.
 */
@SuppressLint("NewApi")
public class BiometricsManager implements Biometrics {
    private static final String TAG = BiometricsManager.class.getName();

    /**
     * Passed unchanged to onInitialized next to the reported version name; the OK or FAIL decision
     * rests on MINIMUM_VERSION_CODE alone.
     */
    private static final String MINIMUM_VERSION_NAME = "1.03";
    /**
     * getConfigurationResult reports OK only when the service's VERSION_CODE is at least this
     * floor. With 3 as the floor, a reported code of 2 gives FAIL and 3 or 4 give OK; a reply
     * without the key reads 0 and so gives FAIL.
     */
    private static final int MINIMUM_VERSION_CODE = 3;

    private static final String DEVICE_LIBRARY_VERSION = "2.0.1";

    /**
     * Device configuration as last reported by the device service. Each field keeps its
     * initializer value until getConfigurationResult overwrites it, so the getters return these
     * defaults until the first configuration reply. After that reply, a key the reply lacks reads
     * as null for strings and false for booleans.
     */
    private String versionName = "???";
    private int versionCode;
    private String deviceId = "???";
    private String productName = "???";
    private boolean hasCardReader = false;
    private boolean hasFingerprintScanner = false;
    private boolean hasFaceCamera = false;
    private boolean hasIrisScanner = false;
    private boolean hasUsbCamera = true;
    private boolean hasUsbFileAccessEnabling = false;
    private boolean hasFmdMatcher = false;
    private boolean hasNfcCard = false;
    /**
     * Set to true in onServiceConnected for the device service, before the configuration reply
     * arrives; no code in this class sets it back to false.
     */
    private boolean biometricsInitialized = false;
    private boolean hasMrzReader = false;

    /**
     * Binder proxy for the algorithms service. It is null until that binding connects and again
     * after onServiceDisconnected reports it, and sendMessageToAlgorithms drops requests while it
     * is null instead of holding them.
     */
    private Messenger algorithmsMessenger;
    /**
     * Proxy to the device service; null stands for "not connected" throughout.
     * initializeBiometrics returns early while it is set, and both send methods hold their message
     * in delayedMsg while it is null.
     */
    private Messenger remoteMessenger;
    /**
     * Created while the object is built, so it binds to the Looper of the constructing thread.
     * That thread must already have a Looper, or the Handler constructor throws, and every
     * asynchronous reply runs on that thread.
     */
    private final Handler handler = new IncomingHandler(this);
    /**
     * Passed as replyTo on asynchronous and algorithms requests, so both services answer into
     * handler and from there into handleMessage.
     */
    private final Messenger localMessenger = new Messenger(handler);

    /**
     * Also works as a switch for reconnection. The send methods hold a message, and rebind after a
     * disconnect, only while this listener is set. finalizeBiometrics clears it, so requests made
     * after finalize are dropped until initializeBiometrics runs again.
     */
    private OnInitializedListener initializedListener;
    private OnMrzReadListener mrzReadListener;
    // Message held back until the service connection is (re)established.
    private Message delayedMsg = null;
    /**
     * Set by onServiceDisconnected for either service. The next send attempt that finds
     * remoteMessenger null clears it and calls initializeBiometrics once to bind again.
     */
    private boolean disconnected = false;
    // Set while the bindings made by initializeBiometrics stand, connected or not.
    private boolean serviceBound = false;
    /**
     * Each listener field from here on holds the callback for one kind of reply. A request method
     * sets it and the matching result handler in handleMessage reads it; some handlers clear their
     * field after a close reply, and most others leave it set.
     */
    private OnEktpCardReadListener ektpCardReadListner = null;
    private OnCardStatusListener cardStatusListener = null;
    private OnNfcUpdateListener nfcUpdateListener = null;

    /**
     * Used for startService, bindService, unbindService and stopService. The Activity constructor
     * stores the activity's base context here, not the activity itself.
     */
    private Context context;
    private CardReaderStatusListner cardReaderStatusListener;
    private OnCardCommandListener cardCommandListener;
    private FingerprintReaderStatusListener fingerprintStatusListener;
    private PreferencesListener preferencesListener;
    private MRZStatusListener mrzReaderStatusListener;
    private EpassportReaderStatusListner epReaderStatusListner;
    private OnMrzDocumentStatusListener mrzDocumentStatusListner = null;
    private OnEpassportCommandListener epCommandListener;
    private OnFingerprintGrabbedListener fingerprintGrabbedListener;
    private OnFingerprintGrabbedRawListener fingerprintGrabbedRawListener;
    private OnFingerprintGrabbedFullListener fingerprintGrabbedFullListener;
    private OnFingerprintGrabbedWSQListener fingerprintGrabbedWSQListener;
    private OnCheckAlgorithmLicensesListener checkAlgorithmLicensesListener;
    private OnEpassportCardStatusListener ePassportCardStatusListener = null;
    private OnIrisesCapturedListener irisesCapturedListener;
    private OnGetFaceQualityListener getFaceQualityListener;
    private OnGetFingerQualityListener getFingerQualityListener;
    private OnConvertToJpegListener convertToJpegListener;
    private OnConvertToFmdListener convertToFmdListener;
    private OnCompareFmdListener compareFmdListener;
    private OnConvertToWsqListener convertToWsqListener;
    private OnEnrollListener enrollListener;
    private OnMatchListener matchListener;
    private OnConvertToKind7Listener convertToKind7Listener;
    private OnFmdToCcfConversionListener onFmdToCcfConversionListener;
    private OnCcfToFmdConverionListener onCcfToFmdConverionListener;
    private OnFingerQualityListener oldFingerQualityListener;
    private OnDecompressWsqListener onDecompressWsqListener;

    /**
     * Null until the first configuration reply, then NONE or one of the FAP types that
     * getConfigurationResult recognises.
     */
    private FingerprintScannerType fingerprintScannerType;
    /**
     * Explicit component intent for the device service. initializeBiometrics starts the service
     * with it and finalizeBiometrics(true) stops the service with it; both constructors set the
     * component.
     */
    private Intent credenceServiceIntent = new Intent();
    private static final int RESULT_CODE_FIRST = 9000;
    private static final int RESULT_CODE_LAST = 9099;
    private static final int RC_TAKE_PHOTO = RESULT_CODE_FIRST + 1;

    //---------------------------------------------------------------------------------------
    //SYNC
    private CountDownLatch fingerprintSyncResponse;
    /**
     * Written on fingerprintSyncLooper's thread and read by the caller of grabFingerprintSync
     * after its wait. volatile keeps the write visible even when the wait ended by timeout rather
     * than by a count-down.
     */
    private volatile FingerprintSyncResponse fingerprintSyncResponseData;

    /**
     * A new latch with a count of one is created for each cardCommandSync call.
     * onCardSyncCommandResult counts it down once, and its getCount check skips any further
     * count-down.
     */
    private CountDownLatch cardSyncResponse;
    private volatile CardCommandResponse cardSyncResponseData;

    private CountDownLatch cardConnectResponse;
    /**
     * Reset to false at the start of each cardConnectSync call and set to true only by an OK
     * connect reply.
     */
    private volatile boolean cardConnectResponseData;

    private CountDownLatch cardDisconnectResponse;
    private volatile boolean cardDisconnectResponseData;
    //--------------------------------------------------------------------------

    private static int DEFAULT_FACE_PREVIEW_WIDTH = 320;
    private static int DEFAULT_FACE_PREVIEW_HEIGHT = 240;
    /**
     * Each sync method names one of these threads as replyTo, so its reply is handled on a thread
     * other than the caller's. The caller is blocked in await and could not process the reply
     * itself. syncLooper serves cardCommandSync, and the other three serve fingerprint grabs, card
     * connect and card disconnect.
     */
    private SyncLooperThread syncLooper;
    private SyncLooperThread fingerprintSyncLooper;
    private SyncLooperThread cardConnectLooper;
    private SyncLooperThread cardDisconnectLooper;

    /**
     * Hold the two halves of a split raw fingerprint image across replies. A reply hinted
     * FP_RAW_IMAGE_1 fills the first half and one hinted FP_RAW_IMAGE_2 fills the second; once
     * both are present they are joined and cleared. grabFingerprintResult and
     * onFingerprintSyncCommandResult share these fields, and they run on different threads.
     */
    private byte[] rawImageFirst;
    private byte[] rawImageSecond;

    /**
     * Same two-half scheme as the raw image fields, for replies to decompressWsq hinted
     * WSQ_ARRAY_1 and WSQ_ARRAY_2; onDecompressWsq joins them.
     */
    private byte[] decompressedWSQFirst;
    private byte[] decompressedWSQSecond;

    /**
     * Starts the sync looper threads before anything else. Their handlers are only created inside
     * run() on those threads, so getSyncHandler can still return null right after construction.
     */
    public BiometricsManager(Activity rootActivity) {
        startSyncLoopers();

        this.context = rootActivity.getBaseContext();
        credenceServiceIntent.setComponent(new ComponentName("com.zalrafen.service",
                "com.zalrafen.service.SERVICE"));
    }

    /**
     * Same setup as the Activity constructor, with the given context stored as it is for the
     * service calls.
     */
    public BiometricsManager(Context context) {
        startSyncLoopers();

        this.context = context;
        credenceServiceIntent.setComponent(new ComponentName("com.zalrafen.service",
                "com.zalrafen.service.SERVICE"));
    }

    /** Starts the four sync looper threads, one per kind of sync call. */
    private void startSyncLoopers() {
        // A Thread object can be started only once, so every restart needs new SyncLooperThread
        // instances; initializeBiometrics calls this method again after finalizeBiometrics for
        // that reason.
        syncLooper = new SyncLooperThread(this);
        syncLooper.start();

        fingerprintSyncLooper = new SyncLooperThread(this);
        fingerprintSyncLooper.start();

        cardConnectLooper = new SyncLooperThread(this);
        cardConnectLooper.start();

        cardDisconnectLooper = new SyncLooperThread(this);
        cardDisconnectLooper.start();
    }

    /**
     * Stores the listener, restarts the sync loopers if they were quit, then starts and binds both
     * services. The listener is not called from here but later, from getConfigurationResult. Only
     * syncLooper's quit flag is tested, because finalizeBiometrics quits all four loopers
     * together.
     */
    @Override
    public void initializeBiometrics(OnInitializedListener initializedListener) {
        this.initializedListener = initializedListener;

        // After finalizeBiometrics ended the sync looper threads, new ones are started.
        if (syncLooper.quitRequested) {
            startSyncLoopers();
        }

        // A repeat call while connected only replaces the listener. No new configuration request
        // is sent, so the new listener is not called until the device service connects again.
        if (remoteMessenger != null) {
            Log.d(TAG, "initializeBiometrics - already connected");
            return;
        }

        Log.d(TAG, "initializeBiometrics");
        // A service that has been both started and bound keeps running after unbind until it is
        // stopped. finalizeBiometrics(true) stops only the service named by credenceServiceIntent.
        this.context.startService(credenceServiceIntent);
        Intent intent = new Intent();
        // setPackage makes the binding intent explicit by action and package, which bindService
        // requires.
        intent.setAction("com.zalrafen.service.SERVICE");
        intent.setPackage("com.zalrafen.service");
        // Both bindings share serviceConnection. onServiceConnected tells the two services apart
        // by package name.
        this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        this.context.startService(new Intent().setComponent(new ComponentName(
                "com.zalrafen.algorithms",
                "com.zalrafen.algorithms.SERVICE")));
        intent = new Intent();
        intent.setAction("com.zalrafen.algorithms.SERVICE");
        intent.setPackage("com.zalrafen.algorithms");
        this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Set after both bindService calls whatever their boolean results, so finalizeBiometrics
        // will call unbindService on serviceConnection.
        serviceBound = true;
    }

    /**
     * Order matters: unbind, optionally stop the device service, clear initializedListener, then
     * quit the sync loopers. Once initializedListener is null, the send methods neither hold
     * messages nor rebind, so later requests are dropped until initializeBiometrics is called
     * again.
     */
    @Override
    public void finalizeBiometrics(boolean stopService) {
        Log.d(TAG, "finalizeBiometrics" + " - stopService: " + stopService);

        if (serviceBound) {
            Log.d(TAG, "finalizeBiometrics - requesting Unbind Service:"
                    + serviceConnection.toString());
            // Both bindings use the same ServiceConnection, so this single unbindService call
            // releases both of them.
            this.context.unbindService(serviceConnection);
            serviceBound = false;
            // Cleared here because Android does not call onServiceDisconnected when the client
            // itself unbinds; without this line, initializeBiometrics would see a stale messenger
            // and return early.
            remoteMessenger = null;
        }

        if (stopService) {
            this.context.stopService(credenceServiceIntent);
            Log.d(TAG, "finalizeBiometrics - requesting Stop Service");
        }

        this.initializedListener = null;

        // The sync looper threads end here; a later initializeBiometrics starts new ones.
        syncLooper.quit();
        // A sync call still waiting when its looper quits gets no reply handled, and it returns
        // its timeout result once its wait runs out.
        fingerprintSyncLooper.quit();
        cardConnectLooper.quit();
        cardDisconnectLooper.quit();
    }

    /**
     * One callback object serves both bindings, and unbindService in finalizeBiometrics needs this
     * same instance.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "onServiceConnected - " +
                    className.getClassName() +
                    ", " +
                    className.getPackageName());
            // The algorithms service needs no handshake: only its messenger is kept. The
            // configuration request, the held message and biometricsInitialized all belong to the
            // device service.
            if (className.getPackageName().equals("com.zalrafen.algorithms")) {
                algorithmsMessenger = new Messenger(service);
                return;
            }
            // remoteMessenger must be set before the sends below. Otherwise sendMessageToService
            // would find it null and hold the configuration request in delayedMsg again.
            biometricsInitialized = true;
            remoteMessenger = new Messenger(service);
            // Request the device configuration, then send the message held back while unbound, if
            // any.
            sendMessageToService(Message.obtain(null, 1, 0, 0));
            // The field is cleared before the resend. If the send holds the message again, the
            // field keeps that message instead of being wiped afterwards.
            if (delayedMsg != null) {
                Message msg = delayedMsg;
                delayedMsg = null;
                sendMessageToService(msg);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected - " +
                    className.getClassName() +
                    ", " +
                    className.getPackageName());
            // Set for either service, but only the device service's loss clears remoteMessenger,
            // and that is what makes the next send rebind.
            disconnected = true;
            if (className.getPackageName().equals("com.zalrafen.algorithms")) {
                algorithmsMessenger = null;
                return;
            } else {
                remoteMessenger = null;
            }
            // The card reader listener hears SYSTEM_OFF when the device service disconnects; the
            // algorithms service does not run the card reader.
            if (cardReaderStatusListener != null) {
                // Unlike onCardCloseStatusResult and onCloseNotification, this path leaves
                // cardReaderStatusListener registered, so it stays in place for a reconnected
                // service.
                cardReaderStatusListener.onCardReaderClosed(ResultCode.OK,
                        CloseReasonCode.SYSTEM_OFF);
            }
        }

    };

    /**
     * Sends one request to the device service. While unbound, it holds the message in delayedMsg
     * and, if a disconnect was seen, calls initializeBiometrics to rebind; onServiceConnected then
     * sends the held message. With no initializedListener the message is dropped, and a
     * RemoteException is only logged, so no listener hears of either failure.
     */
    private void sendMessageToService(Message msg) {
        Log.d(TAG, "sendMessageToService(Message)");
        if (remoteMessenger == null) {
            Log.w(TAG,"sendMessageToService - no remoteMessenger");
            if (initializedListener != null) {
                // disconnected is cleared before the rebind, so further sends made while binding
                // only hold their message and do not call initializeBiometrics again.
                if (disconnected) {
                    disconnected = false;
                    initializeBiometrics(initializedListener);
                }
                // Only one message is held: a later request made before reconnection replaces it.
                // For example, readMRZ followed by openMRZ while unbound leaves only the openMRZ
                // message. Assigning after the rebind call still works because onServiceConnected
                // is delivered later on the main thread.
                delayedMsg = msg;
            }
            return;
        }
        try {
            // Replies to this message come back through IncomingHandler on the constructing
            // thread's looper, unless it is a held sync message that already names its sync looper.
            if (msg.replyTo == null) msg.replyTo = localMessenger;
            Log.d(TAG, "sending message to service");
            // If the service process has died, send throws RemoteException; the request is then
            // lost, neither held nor retried.
            remoteMessenger.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "sendMessageToService exception - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Same as sendMessageToService, but the reply goes to the given sync looper's messenger
     * instead of localMessenger. replyTo is set before the message is held, so a held message
     * still replies to the sync looper once it is sent.
     */
    private void sendSyncMessageToService(Message msg, Messenger syncLocalMessenger) {
        Log.d(TAG, "sendSyncMessageToService(Message)");
        // Set before the null check, so a sync message held in delayedMsg still replies to its
        // sync looper and not to localMessenger.
        msg.replyTo = syncLocalMessenger;
        if (remoteMessenger == null) {
            Log.w(TAG, "sendSyncMessageToService - no remoteMessenger");
            if (initializedListener != null) {
                if (disconnected) {
                    disconnected = false;
                    initializeBiometrics(initializedListener);
                }
                // Sync and asynchronous requests share delayedMsg, so a held sync message replaces
                // a held asynchronous one and the other way round.
                delayedMsg = msg;
            }
            return;
        }
        try {
            // Runs on the short-lived worker thread that the sync method started, not on the
            // thread that waits for the reply.
            remoteMessenger.send(msg);
            Log.d(TAG, "sent sync message to service");
        } catch (RemoteException e) {
            Log.e(TAG, "sendSyncMessageToService exception - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Unlike sendMessageToService, it neither holds the message nor rebinds: without a connection
     * it drops the message and returns false. Among the callers, only matchBiometric turns that
     * false into a listener call.
     */
    private boolean sendMessageToAlgorithms(Message msg) {
        if (algorithmsMessenger == null) {
            Log.w(TAG, "sendMessageToAlgorithms - no algorithmsMessenger");
            return false;
        }
        try {
            // Algorithm replies use the same localMessenger, so they are handled in the same
            // handleMessage switch as device service replies.
            msg.replyTo = localMessenger;
            algorithmsMessenger.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "sendMessageToAlgorithms exception- " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * A static class holding the manager through a WeakReference, so queued replies do not keep
     * the manager reachable. Once the manager is collected, replies are logged and dropped.
     */
    private static class IncomingHandler extends Handler {

        private final WeakReference<BiometricsManager> outer;

        IncomingHandler(BiometricsManager instance) {
            outer = new WeakReference<BiometricsManager>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                Log.d(TAG, "BiometricsManager:: Got NULL message");
            } else if (outer.get() != null) {
                outer.get().handleMessage(msg);
            } else {
                Log.d(TAG, "BiometricsManager:: BiometricsManager is NULL");
            }
        }
    }

    // Dispatches replies from the service by their message code.
    private void handleMessage(Message msg) {
        if (msg == null) {
            Log.d(TAG, "BiometricsManager:: Got NULL message");
            return;
        }
        // The case values must match the codes the services put in what. Replies to requests sent
        // through sendMessageToAlgorithms are handled here as well, and a code not listed is only
        // logged.
        switch (msg.what) {
            case 1:
                getConfigurationResult(msg);
                break;
            case 4: {
                Log.d(TAG, "GOT THE GRAB_FINGERPRINT MESSAGE");
                grabFingerprintResult(msg);
            }
            break;
            case 5:
                captureIrisesResult(msg);
                break;
            case 6:
                convertToWsqResult(msg);
                break;
            case 7:
                convertToKind7Result(msg);
                break;
            case 8:
                getFaceQualityResult(msg);
                break;
            case 9:
                getFingerQualityResult(msg);
                break;
            case 24: {
                Log.d(TAG, "GOT THE CARD_OPEN_COMMAND MESSAGE");
                onCardReaderOpenStatusResult(msg);
            }
            break;
            case 12:
                cardCommandResult(msg);
                break;
            case 22:
                cardStatusChangeResult(msg);
                break;
            case 27: {
                Log.d(TAG, "GOT THE CARD_CLOSE_COMMAND MESSAGE");
                onCardCloseStatusResult(msg);
            }
            break;
            case 14:
                convertToJpegResult(msg);
                break;
            case 16: {
                Log.d(TAG, "GOT THE CONVERT_FMD MESSAGE");
                convertToFmdResult(msg);
            }
            break;
            case 17: {
                Log.d(TAG, "GOT THE COMPARE_FMD MESSAGE");
                compareFmdResult(msg);
            }
            break;
            case 13:
                checkAlgorithmLicensesResult(msg);
                break;
            case 43:
                onBcFmdToCcfConversion(msg);
                break;
            case 44:
                onBcCcfToFmdConversion(msg);
                break;
            // Get and set replies share onPreferences and the single preferencesListener. If a get
            // and a set are both pending, both replies go to whichever listener was registered
            // last.
            case 28:
                Log.d(TAG, "GOT THE GET_PREFERENCES MESSAGE");
                onPreferences(msg);
                break;
            case 29:
                Log.d(TAG, "GOT THE SET_PREFERENCES MESSAGE");
                onPreferences(msg);
                break;
            case 30: {
                Log.d(TAG, "GOT THE OPEN_MRZ MESSAGE");
                onMrzOpenStatusResult(msg);
            }
            break;
            case 31: {
                Log.d(TAG, "GOT THE CLOSE_MRZ MESSAGE");
                onMrzCloseStatusResult(msg);
            }
            break;
            case 32: {
                Log.d(TAG, "GOT THE EPASS_CARD_OPEN MESSAGE");
                onEpReaderOpenStatusResult(msg);
            }
            break;
            case 33: {
                Log.d(TAG, "GOT THE EPASS_CARD_COMMAND MESSAGE");
                ePassportCommandResult(msg);
            }
            break;
            case 34: {
                Log.d(TAG, "GOT THE CARD_CLOSE_COMMAND MESSAGE");
                onEpReaderCloseStatusResult(msg);
            }
            break;
            case 26: {
                Log.d(TAG, "GOT THE READ_MRZ MESSAGE");
                readMrzResult(msg);
            }
            break;
            case 35: {
                Log.d(TAG, "GOT THE MRZ_STATUS_CHANGE MESSAGE");
                mrzDocumentStatusChangeResult(msg);
            }
            break;
            case 18: {
                Log.d(TAG, "GOT THE READ_NFC MESSAGE");
                grabNfcResult(msg);
            }
            break;
            case 19: {
                Log.d(TAG, "GOT THE NFC_STATUS_UPDATE MESSAGE");
                updateNfcResult(msg);
            }
            break;
            case 37: {
                Log.d(TAG, "GOT THE SCARD_STATUS_CHANGE MESSAGE");
                epassportCardChangeResult(msg);
            }
            break;
            case 41: {
                Log.d(TAG, "GOT THE CLOSE_IRIS MESSAGE");
                onIrisScannerCloseStatusResult(msg);
            }
            break;
            case 52: {
                Log.d(TAG, "GOT THE OPEN_FINGERPRINT MESSAGE");
                onFingerprintOpenStatusResult(msg);
            }
            break;
            case 36: {
                Log.d(TAG, "GOT THE CLOSE_FINGERPRINT MESSAGE");
                onFingerprintCloseStatusResult(msg);
            }
            break;
            // These two codes arrive without a request. They close every open MRZ, card-reader and
            // fingerprint listener through onCloseNotification, and the reason given matches the
            // one getReasonCode uses for the same numbers.
            case 96: {
                Log.d(TAG, "GOT THE SCREEN_OFF message back");
                onCloseNotification(CloseReasonCode.SCREEN_OFF);
            }
            break;
            case 97: {
                Log.d(TAG, "GOT THE SYSTEM_OFF message back");
                onCloseNotification(CloseReasonCode.SYSTEM_OFF);
            }
            break;
            case 20: {
                Log.d(TAG, "GOT THE ENROLL_BIOMETRICS message back");
                enrollResult(msg);
            }
            break;
            case 21: {
                Log.d(TAG, "GOT THE MATCH_BIOMETRICS message back");
                matchResult(msg);
            }
            break;
            case 48: {
                onDecompressWsq(msg);
            }
            break;
            default:
                Log.w(TAG, "handleMessage - unexpected message: " + msg.what);
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult - requestCode: " + requestCode + ", resultCode: " +
                resultCode);
    }

    @Override
    public void registerCardStatusListener(OnCardStatusListener cardStatusListener) {
        Log.d(TAG, "registerCardStatusListener");
        this.cardStatusListener = cardStatusListener;
    }

    @Override
    public void registerMrzReadListener(OnMrzReadListener mrzReadListener) {
        Log.d(TAG, "registerMrzReadListener");
        this.mrzReadListener = mrzReadListener;
    }

    @Override
    public void registerMrzDocumentStatusListener(OnMrzDocumentStatusListener mrzDocumentListner) {
        Log.d(TAG, "registerMrzDocumentStatusListener");
        this.mrzDocumentStatusListner = mrzDocumentListner;
    }

    @Override
    public void registerEpassportCardStatusListener(OnEpassportCardStatusListener listener) {
        Log.d(TAG, "registerEpassportCardStatusListener");
        this.ePassportCardStatusListener = listener;
    }

    /**
     * Returns the version name that the device service reported, not a version of this class; it
     * reads "???" until the configuration reply.
     */
    @Override
    public String getSDKVersion() {
        return versionName;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public boolean hasCardReader() {
        return hasCardReader;
    }

    @Override
    public boolean hasFingerprintScanner() {
        return hasFingerprintScanner;
    }

    @Override
    public boolean hasIrisScanner() {
        return hasIrisScanner;
    }

    @Override
    public boolean hasNfcCard() {
        return hasNfcCard;
    }

    @Override
    public boolean hasMrzReader() {
        return hasMrzReader;
    }

    @Override
    public boolean hasUsbCamera() {
        return hasUsbCamera;
    }

    @Override
    public boolean hasFmdMatcher() {
        return hasFmdMatcher;
    }

    @Override
    public boolean hasUsbFileAccessEnabling() {
        return hasUsbFileAccessEnabling;
    }

    @Override
    public String getProductName() {
        return productName;
    }

    @Override
    public FingerprintScannerType getFingerprintScannerType() {
        return fingerprintScannerType;
    }

    @Override
    public String getDeviceLibraryVersion() {
        return "1.20.0";
    }

    /**
     * True once the device service has connected, even before the configuration reply, so the
     * capability getters may still return their defaults.
     */
    public boolean biometricsInitialized() {
        return biometricsInitialized;
    }

    /**
     * Package-private. It sends a bare message with no listener, and a reply with that code would
     * only be logged as unexpected.
     */
    void onPause() {
        Log.d(TAG, "onPause");
        sendMessageToService(Message.obtain(null, 98, 0, 0));
    }

    /**
     * Sends its message without a listener. grabFingerprintSync also calls it after every wait,
     * whether the wait timed out or not.
     */
    @Override
    public void cancelCapture() {
        Log.d(TAG, "cancelCapture");
        sendMessageToService(Message.obtain(null, 99, 0, 0));
    }

    /**
     * Returns true as soon as the request has been sent, held or dropped, so the result does not
     * confirm that the flash changed.
     */
    @Override
    public boolean cameraFlashControl(boolean setFlashOn) {
        Message msg = Message.obtain(null, 25, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putBoolean("FLASH_STATE", setFlashOn);
        msg.setData(bundle);
        sendMessageToService(msg);
        return true;
    }

    /**
     * The listener is kept after the open reply and also receives close events.
     * onCardCloseStatusResult and onCloseNotification clear it; onServiceDisconnected reports
     * SYSTEM_OFF to it but keeps it.
     */
    @Override
    public void cardOpenCommand(CardReaderStatusListner cardReaderStatusListener) {
        this.cardReaderStatusListener = cardReaderStatusListener;
        sendMessageToService(Message.obtain(null, 24, 0, 0));
    }

    /**
     * The close reply goes to whatever cardReaderStatusListener is set at that moment; with none
     * set, the reply is ignored.
     */
    @Override
    public void cardCloseCommand() {
        sendMessageToService(Message.obtain(null, 27, 0, 0));
    }

    /**
     * The reply returns status bytes sw1 and sw2 and the response data to cardCommandResult. A
     * second call before that reply arrives replaces cardCommandListener.
     */
    @Override
    public void cardCommand(ApduCommand apduCommand, boolean protocolT0T1,
            OnCardCommandListener cardCommandListener) {
        this.cardCommandListener = cardCommandListener;
        Message msg = Message.obtain(null, 12, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putParcelable("APDU", apduCommand);
        bundle.putBoolean("PROTOCOL_T0_T1", protocolT0T1);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * Blocks for up to timeout ms for the card command reply. The reply is handled on syncLooper
     * and read from cardSyncResponseData. A null return means no reply arrived within the timeout.
     */
    public CardCommandResponse cardCommandSync(final ApduCommand apduCommand,
            final boolean protocolT0T1, final int timeout) {
        // The latch and the result field are recreated for each call, so a reply that counts down
        // belongs to the latest call.
        cardSyncResponse = new CountDownLatch(1);
        // Reset before sending, so that a timeout returns null and not an earlier call's reply.
        cardSyncResponseData = null;

        // The send runs on its own thread so that the caller can start its timed wait at once; the
        // thread only sends and then ends.
        Thread cardSyncCommandThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain(null, 47, 0, 0);
                Bundle bundle = new Bundle();

                bundle.putParcelable("APDU", apduCommand);
                bundle.putBoolean("PROTOCOL_T0_T1", protocolT0T1);
                msg.setData(bundle);
                // Naming syncLooper's handler as replyTo routes the reply to handleSyncMessage on
                // that thread. There onCardSyncCommandResult fills cardSyncResponseData and counts
                // the latch down.
                Messenger syncLocalMessenger = new Messenger(syncLooper.getSyncHandler());
                Log.d(TAG, "Prepared card sync message to Service");
                sendSyncMessageToService(msg, syncLocalMessenger);
            }
        });

        cardSyncCommandThread.start();

        try {
            Log.d(TAG, "Waiting for " + timeout + "ms until the cardSyncResponse counts down");
            // The timed await returns either way. After a timeout cardSyncResponseData is still
            // null, and null is returned.
            cardSyncResponse.await(timeout, TimeUnit.MILLISECONDS);

        } catch (InterruptedException e) {
            Log.e(TAG, "cardSyncResponse timed out after waiting for " + timeout + " ms ");
            e.printStackTrace();
        }
        try {
            // join waits only for the sender thread, which ends right after sending; it does not
            // wait for the reply.
            cardSyncCommandThread.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "unable to join the cardSyncCommandThread");
            e.printStackTrace();

        }

        // A reply whose data array is null is still returned as a response, so callers must check
        // data as well as the return value.
        if ((cardSyncResponseData == null) || (cardSyncResponseData.data == null)) {
            Log.w(TAG, "Returning card sync command response data as null");
        } else {
            Log.d(TAG, "Returning card sync command response data of length " +
                    cardSyncResponseData.data.length);
        }

        return cardSyncResponseData;
    }

    @Override
    public void cardCommand(ApduCommand apduCommand, boolean protocolT0T1,
            OnCardCommandSyncResultListener onCardCommandSyncResultListener) {
        Message msg = Message.obtain(null, 47, 0, 0);
        Bundle bundle = new Bundle();

        bundle.putParcelable("APDU", apduCommand);
        bundle.putBoolean("PROTOCOL_T0_T1", protocolT0T1);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * Blocks for up to timeout ms. It returns true only if the connect reply had an OK result and
     * a bundle, and false otherwise, also when no reply arrived within the timeout.
     */
    @Override
    public boolean cardConnectSync(final int timeout) {
        cardConnectResponse = new CountDownLatch(1);
        // Reset before sending, so neither a timeout nor an earlier call's value can turn this
        // result true.
        cardConnectResponseData = false;

        Thread cardConnectCommandThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain(null, 50, 0, 0);
                // The reply is handled on cardConnectLooper by onCardConnectCommandResult.
                Messenger syncLocalMessenger = new Messenger(cardConnectLooper.getSyncHandler());
                Log.d(TAG, "Prepared card connect sync message to Service");
                sendSyncMessageToService(msg, syncLocalMessenger);
            }
        });

        cardConnectCommandThread.start();

        try {
            Log.d(TAG, "Waiting for " + timeout + "ms until the cardConnectResponse counts down");
            cardConnectResponse.await(timeout, TimeUnit.MILLISECONDS);

        } catch (InterruptedException e) {
            Log.e(TAG, "cardConnectResponse timed out after waiting for " + timeout + " ms ");
            e.printStackTrace();
        }
        try {
            cardConnectCommandThread.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "unable to join the cardConnectCommandThread");
            e.printStackTrace();
        }
        Log.w(TAG, "Returning card connect command response data as: " + cardConnectResponseData);

        // A timeout, an interrupted wait and a FAIL reply all return false, so the caller cannot
        // tell them apart.
        return cardConnectResponseData;
    }

    /**
     * Mirrors cardConnectSync with code 51 on cardDisconnectLooper. It returns true only for an OK
     * reply handled by onCardDisconnectCommandResult, and false on timeout, failure or interrupt.
     */
    @Override
    public boolean cardDisconnectSync(final int timeout) {
        cardDisconnectResponse = new CountDownLatch(1);
        cardDisconnectResponseData = false;

        Thread cardDisconnectCommandThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain(null, 51, 0, 0);
                Messenger syncLocalMessenger = new Messenger(cardDisconnectLooper.getSyncHandler());
                Log.d(TAG, "Prepared card disconnect sync message to Service");
                sendSyncMessageToService(msg, syncLocalMessenger);
            }
        });

        cardDisconnectCommandThread.start();

        try {
            Log.d(TAG, "Waiting for " + timeout + "ms until the cardDisconnectResponse counts " +
                    "down");
            cardDisconnectResponse.await(timeout, TimeUnit.MILLISECONDS);

        } catch (InterruptedException e) {
            Log.e(TAG, "cardDisconnectResponse timed out after waiting for " + timeout + " ms ");
            e.printStackTrace();
        }
        try {
            cardDisconnectCommandThread.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "unable to join the cardDisconnectCommandThread");
            e.printStackTrace();

        }
        Log.w(TAG, "Returning card disconnect command response data as: " +
                cardDisconnectResponseData);

        return cardDisconnectResponseData;
    }

    /**
     * nfctype travels in arg1 and pdata under NFC_DATA. grabNfcResult hands the reply's NFC_DATA
     * bytes and status string to this listener.
     */
    @Override
    public void ektpCardReadCommand(int nfctype,byte[] pdata,OnEktpCardReadListener listener) {
        Log.d(TAG, "BiometricsManager sendNfcReadCommand Invoked.");
        ektpCardReadListner = listener;
        Message msg = Message.obtain(null, 18, 0, 0);
        msg.arg1 = nfctype;
        Bundle bundle = new Bundle();
        bundle.putByteArray("NFC_DATA",pdata);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    @Override
    public void updateNfcStatus(OnNfcUpdateListener listen){
        Log.d(TAG, "BiometricsManager update nfc Invoked.");
    }

    /**
     * Waits up to timeout ms for one single-finger capture with a raw image and no saved file,
     * then always cancels capture. The return value is never null: a timeout gives FAIL with
     * status "Timeout", an OK capture gets status "Capture Success", and a FAIL with no hint gets
     * "Capture Fail".
     */
    @Override
    public FingerprintSyncResponse grabFingerprintSync(final int timeout) {
        fingerprintSyncResponse = new CountDownLatch(1);
        fingerprintSyncResponseData = null;

        Thread fingerprintSyncCommandThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain(null, 49, 0, 0);

                Bundle bundle = new Bundle();
                bundle.putString("ScanType", "SINGLE_FINGER");
                bundle.putBoolean("SaveToDisk", false);
                bundle.putBoolean("ReturnRawImage", true);

                msg.setData(bundle);
                // The reply goes to fingerprintSyncLooper, where onFingerprintSyncCommandResult
                // builds the response from the FP_BITMAP, FP_RAW_IMAGE and FP_HINT values in the
                // reply.
                Messenger syncLocalMessenger = new Messenger(fingerprintSyncLooper.getSyncHandler());
                Log.d(TAG, "Prepared fingerprint sync message to Service");
                sendSyncMessageToService(msg, syncLocalMessenger);

            }
        }
        );

        fingerprintSyncCommandThread.start();

        try {
            Log.d(TAG, "Waiting for " + timeout + "ms until the fingerprintSyncResponse counts " +
                    "down");
            fingerprintSyncResponse.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "fingerprintSyncResponse timed out after waiting for " + timeout + " ms ");
            e.printStackTrace();
        }
        try {
            fingerprintSyncCommandThread.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "unable to join the fingerprintSyncCommandThread");
            e.printStackTrace();

        }

        // Sent after every wait, successful or timed out, through the asynchronous path with no
        // listener.
        cancelCapture();

        // Null here means no complete answer arrived in time. That includes an OK reply still
        // waiting for its second half or for a bitmap.
        if (fingerprintSyncResponseData == null) {
            fingerprintSyncResponseData = new FingerprintSyncResponse(null,
                    null,
                    ResultCode.FAIL,
                    "Timeout");
        } else {
            // Only OK or FAIL can reach this point, because onFingerprintSyncCommandResult stores
            // nothing for other codes. For OK, the fixed status text replaces whatever status the
            // response was built with.
            if (fingerprintSyncResponseData.resultCode == ResultCode.OK) {

                fingerprintSyncResponseData.resultCode = ResultCode.OK;
                fingerprintSyncResponseData.status = "Capture Success";
            } else if (fingerprintSyncResponseData.resultCode == ResultCode.FAIL) {
                if (fingerprintSyncResponseData.status == null) {
                    fingerprintSyncResponseData.status = "Capture Fail";
                }
            }
        }

        Log.w(TAG, "Returning fingerprint sync response data as: " +
                fingerprintSyncResponseData.status);

        return fingerprintSyncResponseData;
    }

    /**
     * Each grabFingerprint overload sets exactly one of the four grab listener fields and clears
     * the other three, so grabFingerprintResult reports a reply in only one callback shape. This
     * form saves to disk and asks for no raw image. Any ScanType besides the three named ones,
     * null included, is sent as SINGLE_FINGER.
     */
    @Override
    public void grabFingerprint(ScanType scanType, OnFingerprintGrabbedListener listener) {
        this.fingerprintGrabbedListener = listener;
        this.fingerprintGrabbedRawListener = null;
        this.fingerprintGrabbedFullListener = null;
        this.fingerprintGrabbedWSQListener = null;
        Message msg = Message.obtain(null, 4, 0, 0);
        Bundle bundle = new Bundle();
        String scanTypeString;
        if (scanType == ScanType.TWO_FINGERS) {
            scanTypeString = "TWO_FINGERS";
        } else if (scanType == ScanType.TWO_FINGERS_SPLIT) {
            scanTypeString = "TWO_FINGERS_SPLIT";
        } else if (scanType == ScanType.ROLL_SINGLE_FINGER) {
            scanTypeString = "ROLL_SINGLE_FINGER";
        } else {
            scanTypeString = "SINGLE_FINGER";
        }
        bundle.putString("ScanType", scanTypeString);
        bundle.putBoolean("SaveToDisk", true);
        bundle.putBoolean("ReturnRawImage", false);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * Same as the two-argument form, except that the caller chooses whether the capture is saved
     * to disk.
     */
    @Override
    public void grabFingerprint(ScanType scanType, boolean saveToDisk,
            OnFingerprintGrabbedListener listener) {
        this.fingerprintGrabbedListener = listener;
        this.fingerprintGrabbedRawListener = null;
        this.fingerprintGrabbedFullListener = null;
        this.fingerprintGrabbedWSQListener = null;
        Message msg = Message.obtain(null, 4, 0, 0);
        Bundle bundle = new Bundle();
        String scanTypeString;
        if (scanType == ScanType.TWO_FINGERS) {
            scanTypeString = "TWO_FINGERS";
        } else if (scanType == ScanType.TWO_FINGERS_SPLIT) {
            scanTypeString = "TWO_FINGERS_SPLIT";
        } else if (scanType == ScanType.ROLL_SINGLE_FINGER) {
            scanTypeString = "ROLL_SINGLE_FINGER";
        } else {
            scanTypeString = "SINGLE_FINGER";
        }
        bundle.putString("ScanType", scanTypeString);
        bundle.putBoolean("SaveToDisk", saveToDisk);
        bundle.putBoolean("ReturnRawImage", false);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * The only asynchronous form that asks for the raw image. grabFingerprintResult joins split
     * halves before it passes the full image to this listener.
     */
    @Override
    public void grabFingerprint(ScanType scanType, boolean saveToDisk,
            OnFingerprintGrabbedRawListener listener) {
        this.fingerprintGrabbedListener = null;
        this.fingerprintGrabbedRawListener = listener;
        this.fingerprintGrabbedFullListener = null;
        this.fingerprintGrabbedWSQListener = null;
        Message msg = Message.obtain(null, 4, 0, 0);
        Bundle bundle = new Bundle();
        String scanTypeString;
        if (scanType == ScanType.TWO_FINGERS) {
            scanTypeString = "TWO_FINGERS";
        } else if (scanType == ScanType.TWO_FINGERS_SPLIT) {
            scanTypeString = "TWO_FINGERS_SPLIT";
        } else if (scanType == ScanType.ROLL_SINGLE_FINGER) {
            scanTypeString = "ROLL_SINGLE_FINGER";
        } else {
            scanTypeString = "SINGLE_FINGER";
        }
        bundle.putString("ScanType", scanTypeString);
        bundle.putBoolean("SaveToDisk", saveToDisk);
        bundle.putBoolean("ReturnRawImage", true);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * The full-listener form: the reply's whole-image and per-finger bitmaps, ISO templates and
     * file paths go to the listener. This form saves to disk.
     */
    @Override
    public void grabFingerprint(ScanType scanType, OnFingerprintGrabbedFullListener listener) {
        this.fingerprintGrabbedListener = null;
        this.fingerprintGrabbedRawListener = null;
        this.fingerprintGrabbedFullListener = listener;
        this.fingerprintGrabbedWSQListener = null;
        Message msg = Message.obtain(null, 4, 0, 0);
        Bundle bundle = new Bundle();
        String scanTypeString;
        if (scanType == ScanType.TWO_FINGERS) {
            scanTypeString = "TWO_FINGERS";
        } else if (scanType == ScanType.TWO_FINGERS_SPLIT) {
            scanTypeString = "TWO_FINGERS_SPLIT";
        } else if (scanType == ScanType.ROLL_SINGLE_FINGER) {
            scanTypeString = "ROLL_SINGLE_FINGER";
        } else {
            scanTypeString = "SINGLE_FINGER";
        }
        bundle.putString("ScanType", scanTypeString);
        bundle.putBoolean("SaveToDisk", true);
        bundle.putBoolean("ReturnRawImage", false);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * Same as the previous form, except that the caller chooses whether the capture is saved to
     * disk.
     */
    @Override
    public void grabFingerprint(ScanType scanType, boolean saveToDisk,
            OnFingerprintGrabbedFullListener listener) {
        this.fingerprintGrabbedListener = null;
        this.fingerprintGrabbedRawListener = null;
        this.fingerprintGrabbedFullListener = listener;
        this.fingerprintGrabbedWSQListener = null;
        Message msg = Message.obtain(null, 4, 0, 0);
        Bundle bundle = new Bundle();
        String scanTypeString;
        if (scanType == ScanType.TWO_FINGERS) {
            scanTypeString = "TWO_FINGERS";
        } else if (scanType == ScanType.TWO_FINGERS_SPLIT) {
            scanTypeString = "TWO_FINGERS_SPLIT";
        } else if (scanType == ScanType.ROLL_SINGLE_FINGER) {
            scanTypeString = "ROLL_SINGLE_FINGER";
        } else {
            scanTypeString = "SINGLE_FINGER";
        }
        bundle.putString("ScanType", scanTypeString);
        bundle.putBoolean("SaveToDisk", saveToDisk);
        bundle.putBoolean("ReturnRawImage", false);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * The WSQ form: the callback also receives WSQ_FILEPATH and the NFIQ score from the reply.
     * This form saves to disk.
     */
    @Override
    public void grabFingerprint(ScanType scanType, OnFingerprintGrabbedWSQListener listener) {
        this.fingerprintGrabbedListener = null;
        this.fingerprintGrabbedRawListener = null;
        this.fingerprintGrabbedFullListener = null;
        this.fingerprintGrabbedWSQListener = listener;
        Message msg = Message.obtain(null, 4, 0, 0);
        Bundle bundle = new Bundle();
        String scanTypeString;
        if (scanType == ScanType.TWO_FINGERS) {
            scanTypeString = "TWO_FINGERS";
        } else if (scanType == ScanType.TWO_FINGERS_SPLIT) {
            scanTypeString = "TWO_FINGERS_SPLIT";
        } else if (scanType == ScanType.ROLL_SINGLE_FINGER) {
            scanTypeString = "ROLL_SINGLE_FINGER";
        } else {
            scanTypeString = "SINGLE_FINGER";
        }
        bundle.putString("ScanType", scanTypeString);
        bundle.putBoolean("SaveToDisk", true);
        bundle.putBoolean("ReturnRawImage", false);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * Same as the previous form, except that the caller chooses whether the capture is saved to
     * disk.
     */
    @Override
    public void grabFingerprint(ScanType scanType, boolean saveToDisk,
            OnFingerprintGrabbedWSQListener listener) {
        this.fingerprintGrabbedListener = null;
        this.fingerprintGrabbedRawListener = null;
        this.fingerprintGrabbedFullListener = null;
        this.fingerprintGrabbedWSQListener = listener;
        Message msg = Message.obtain(null, 4, 0, 0);
        Bundle bundle = new Bundle();
        String scanTypeString;
        if (scanType == ScanType.TWO_FINGERS) {
            scanTypeString = "TWO_FINGERS";
        } else if (scanType == ScanType.TWO_FINGERS_SPLIT) {
            scanTypeString = "TWO_FINGERS_SPLIT";
        } else if (scanType == ScanType.ROLL_SINGLE_FINGER) {
            scanTypeString = "ROLL_SINGLE_FINGER";
        } else {
            scanTypeString = "SINGLE_FINGER";
        }
        bundle.putString("ScanType", scanTypeString);
        bundle.putBoolean("SaveToDisk", saveToDisk);
        bundle.putBoolean("ReturnRawImage", false);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * Runs on fingerprintSyncLooper. It counts the latch down only when it has a final answer: an
     * OK reply with a bitmap and a whole raw image, an OK reply that completes a pair of halves,
     * or any FAIL reply. Other replies, such as a first half, only update the stored halves and
     * leave the caller waiting.
     */
    private void onFingerprintSyncCommandResult(Message msg) {
        Log.v(TAG, "onFingerprintSyncCommandResult");

        ResultCode resultCode = getResultCode(msg);
        byte[] fingerRawImage;
        String hint;
        Bitmap bitmap;
        Bundle bundle = msg.getData();
        if ((resultCode == ResultCode.OK) && (bundle != null)) {
            Log.v(TAG, "onFingerprintSyncCommandResult: OK");
            hint = bundle.getString("FP_HINT");
            bitmap = bundle.getParcelable("FP_BITMAP");
            String rawImageHint = bundle.getString("FP_RAW_IMAGE_HINT");
            Log.v(TAG, "FP_RAW_IMAGE_HINT: " + rawImageHint);
            // Whole-image case. Any halves left from an earlier split capture are discarded, so
            // they cannot be joined with a later capture.
            if ((rawImageHint != null) && rawImageHint.equalsIgnoreCase("FP_RAW_IMAGE")) {
                // Without a bitmap, an OK whole-image reply stores nothing and does not count
                // down, so the caller keeps waiting until its timeout.
                if (bitmap != null) {
                    fingerRawImage = bundle.getByteArray("FP_RAW_IMAGE");
                    rawImageFirst = null;
                    rawImageSecond = null;
                    //init the fingerprintSyncResponseData
                    fingerprintSyncResponseData = new FingerprintSyncResponse(bitmap,
                            fingerRawImage,
                            resultCode,
                            hint);
                    //count down the syncResponse
                    if ((fingerprintSyncResponse != null) &&
                            (fingerprintSyncResponse.getCount() > 0)) {
                        Log.i(TAG, "Counting down fingerprintSyncResponse");
                        fingerprintSyncResponse.countDown();
                    } else {
                        Log.i(TAG, "fingerprintSyncResponse count is < 0, can't count down " +
                                "further");
                    }
                }
            } else {
                //consolidate the two fingers image
                if ((rawImageHint != null) && rawImageHint.equalsIgnoreCase("FP_RAW_IMAGE_1")) {
                    rawImageFirst = bundle.getByteArray("FP_RAW_IMAGE");
                    if (rawImageFirst != null) {
                        Log.v(TAG, "rawImageFirst " + rawImageFirst.length);
                    }
                }
                if ((rawImageHint != null) && rawImageHint.equalsIgnoreCase("FP_RAW_IMAGE_2")) {
                    rawImageSecond = bundle.getByteArray("FP_RAW_IMAGE");
                    if (rawImageSecond != null) {
                        Log.v(TAG, "rawImageSecond " + rawImageSecond.length);
                    }
                }
                // The first half always goes first, whatever order the halves arrived in. For
                // example, halves of 4000 and 3000 bytes give a 7000-byte array: bytes 0 to 3999
                // from the first half and 4000 to 6999 from the second.
                if ((bitmap != null) && (rawImageFirst != null) && (rawImageSecond != null)) {
                    byte[] rawImage = new byte[rawImageFirst.length + rawImageSecond.length];
                    System.arraycopy(rawImageFirst, 0, rawImage, 0, rawImageFirst.length);

                    System.arraycopy(rawImageSecond, 0, rawImage, rawImageFirst.length,
                            rawImageSecond.length);

                    Log.v(TAG, "rawImage " + rawImage.length);
                    rawImageFirst = null;
                    rawImageSecond = null;
                    fingerprintSyncResponseData = new FingerprintSyncResponse(bitmap,
                            rawImage,
                            resultCode,
                            hint);
                    if ((fingerprintSyncResponse != null) && (fingerprintSyncResponse.getCount() >
                            0)) {
                        Log.i(TAG, "Counting down fingerprintSyncResponse");
                        fingerprintSyncResponse.countDown();
                    } else {
                        Log.i(TAG, "fingerprintSyncResponse count is < 0, can't count down " +
                                "further");
                    }
                }
            }
        } else if (resultCode == ResultCode.FAIL) {
            // Any FAIL ends the wait at once with the hint and no image. Halves already stored
            // stay in the fields until a whole image or a completed join clears them.
            Log.v(TAG, "onFingerprintSyncCommandResult: Fail");
            hint = bundle.getString("FP_HINT");
            fingerprintSyncResponseData = new FingerprintSyncResponse(null,
                    null,
                    resultCode,
                    hint);
            if ((fingerprintSyncResponse != null) && (fingerprintSyncResponse.getCount() > 0)) {
                Log.i(TAG, "Counting down fingerprintSyncResponse");
                fingerprintSyncResponse.countDown();
            } else {
                Log.i(TAG, "fingerprintSyncResponse count is < 0, can't count down further");
            }
        }
    }

    /**
     * Clears all four grab listeners, so a grab begun before the reopen no longer gets callbacks.
     * fingerprintStatusListener receives the open reply and later close replies.
     */
    @Override
    public void openFingerprintReader(FingerprintReaderStatusListener listener) {
        this.fingerprintStatusListener = listener;
        this.fingerprintGrabbedListener = null;
        this.fingerprintGrabbedRawListener = null;
        this.fingerprintGrabbedFullListener = null;
        this.fingerprintGrabbedWSQListener = null;
        Message msg = Message.obtain(null, 52, 0, 0);
        Bundle bundle = new Bundle();
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * The reply reaches every fingerprint listener still set; see onFingerprintCloseStatusResult
     * for when each is cleared.
     */
    @Override
    public void closeFingerprintReader() {
        Message msg = Message.obtain(null, 36, 0, 0);
        Bundle bundle = new Bundle();
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * The reply is handled by onBcFmdToCcfConversion, which reads the result from
     * BC_FMD_TO_CCF_OUTPUT.
     */
    @Override
    public void convertFmdToCcf(byte[] fmd, OnFmdToCcfConversionListener fmdToCcfConversionListener) {
        this.onFmdToCcfConversionListener = fmdToCcfConversionListener;
        // Message.obtain(handler, what) leaves arg1 and arg2 at zero, the same as the
        // three-argument calls used elsewhere.
        Message msg = Message.obtain(null, 43);
        Bundle bundle = new Bundle();
        bundle.putByteArray("BC_FMD_TO_CCF_INPUT", fmd);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * The reply is handled by onBcCcfToFmdConversion, which reads the result from
     * BC_CCF_TO_FMD_OUTPUT.
     */
    @Override
    public void convertCcfToFmd(byte[] ccf,
            OnCcfToFmdConverionListener ccfToFmdConverionListener) {
        this.onCcfToFmdConverionListener = ccfToFmdConverionListener;
        Message msg = Message.obtain(null, 44);
        Bundle bundle = new Bundle();

        bundle.putByteArray("BC_CCF_TO_FMD_INPUT", ccf);

        msg.setData(bundle);
        sendMessageToService(msg);

    }

    /**
     * Adds image width, height and horizontal and vertical resolution as shorts to the plain form;
     * the reply and listener are the same.
     */
    @Override
    public void convertCcfToFmd(byte[] ccf, short width, short height, short dpiX, short dpiY,
            OnCcfToFmdConverionListener ccfToFmdConverionListener) {
        this.onCcfToFmdConverionListener = ccfToFmdConverionListener;

        Message msg = Message.obtain(null, 44);
        Bundle bundle = new Bundle();

        bundle.putByteArray("BC_CCF_TO_FMD_INPUT", ccf);

        bundle.putShort("BC_CCF_TO_FMD_INPUT_SIZE_X", width);
        bundle.putShort("BC_CCF_TO_FMD_INPUT_SIZE_Y", height);
        bundle.putShort("BC_CCF_TO_FMD_INPUT_RESOLUTION_X", dpiX);
        bundle.putShort("BC_CCF_TO_FMD_INPUT_RESOLUTION_Y", dpiY);

        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * Null or any other selection is sent as BOTH_EYES. The listener stays set after the capture
     * reply, so it also receives onCloseIrisScanner later.
     */
    @Override
    public void captureIrises(EyeSelection eyeSelection, OnIrisesCapturedListener listener) {
        this.irisesCapturedListener = listener;
        Log.d(TAG, "BiometricsManager::captureIrises");
        Message msg = Message.obtain(null, 5, 0, 0);
        Bundle bundle = new Bundle();
        String eyeSelectionString;
        if (eyeSelection == EyeSelection.LEFT_EYE) {
            eyeSelectionString = "LEFT_EYE";
        } else if (eyeSelection == EyeSelection.RIGHT_EYE) {
            eyeSelectionString = "RIGHT_EYE";
        } else {
            eyeSelectionString = "BOTH_EYES";
        }
        bundle.putString("EyeSelection", eyeSelectionString);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    @Override
    public void closeIrisScanner() {
        Message msg = Message.obtain(null, 41, 0, 0);
        Bundle bundle = new Bundle();
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * Both getFingerQuality forms use reply code 9, and each clears the other's listener so that
     * getFingerQualityResult reports through just one. This form receives only the integer score.
     */
    @Override
    public void getFingerQuality(Bitmap bitmap, OnGetFingerQualityListener listener) {
        Log.v(TAG, "getFingerQuality is called");
        this.getFingerQualityListener = listener;
        this.oldFingerQualityListener = null;
        Message msg = Message.obtain(null, 9, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putParcelable("FP_BITMAP", bitmap);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * The file-path form: its listener receives a FingerQuality object rather than a bare score;
     * see getFingerQualityResult for how it is built.
     */
    @Override
    public void getFingerQuality(String fingerprintFilePath, OnFingerQualityListener listener) {
        Log.v(TAG, "getFingerQuality is called with filePath " + fingerprintFilePath);

        this.getFingerQualityListener = null;
        this.oldFingerQualityListener = listener;
        Message msg = Message.obtain(null, 9, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putString("FP_FILEPATH", fingerprintFilePath);
        msg.setData(bundle);
        sendMessageToService(msg);

    }

    /**
     * With a null listener nothing is sent at all. Most other requests here send anyway and let
     * the result handler skip the callback.
     */
    @Override
    public void convertToJpeg(String filePath, int faceQuality, OnConvertToJpegListener listener) {
        if (listener == null) {
            return;
        }
        this.convertToJpegListener = listener;
        Message msg = Message.obtain(null, 14, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putString("FACE_PNG", filePath);
        bundle.putInt("FACE_QUALITY", faceQuality);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * Sends the flag with no listener, and handleMessage has no case for a reply with this code.
     */
    @Override
    public void enableFileAccessOverUsb(boolean enable) {
        Message msg = Message.obtain(null, 15, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putBoolean("USB_FILE_ACCESS", enable);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * Both convertToFmd forms use code 16 and the same listener. They differ only in whether the
     * bundle carries FP_BITMAP or WSQ_ARRAY, and both get their template back through
     * convertToFmdResult.
     */
    @Override
    public void convertToFmd(Bitmap bitmap, FmdFormat fmdFormat, OnConvertToFmdListener listener) {
        this.convertToFmdListener = listener;
        Log.d(TAG, "convertToFmd");
        Message msg = Message.obtain(null, 16, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putParcelable("FP_BITMAP", bitmap);
        bundle.putString("FP_FORMAT", fmdFormatToString(fmdFormat));
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    @Override
    public void convertToFmd(byte[] wsqArray, FmdFormat fmdFormat, OnConvertToFmdListener listener) {
        Log.d(TAG, "convertToFmd(WSQ BYTE ARRAY)");
        this.convertToFmdListener = listener;
        Log.d(TAG, "creating message to send to C-Service");
        Message msg = Message.obtain(null, 16, 0, 0);
        Bundle bundle = new Bundle();
        Log.d(TAG, "adding wsq array to bundle");
        bundle.putByteArray("WSQ_ARRAY", wsqArray);
        bundle.putString("FP_FORMAT", fmdFormatToString(fmdFormat));
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * Both templates are sent with one format string. compareFmdResult passes the reply's FP_SCORE
     * float to the listener.
     */
    @Override
    public void compareFmd(byte[] fmd1, byte[] fmd2, FmdFormat fmdFormat,
            OnCompareFmdListener listener) {
        this.compareFmdListener = listener;
        Message msg = Message.obtain(null, 17, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putByteArray("FMD_DATA_1", fmd1);
        bundle.putByteArray("FMD_DATA_2", fmd2);
        bundle.putString("FP_FORMAT", fmdFormatToString(fmdFormat));
        msg.setData(bundle);
        sendMessageToService(msg);

    }

    /**
     * Null or any other FmdFormat falls back to ANSI_378_2004, the same string as asking for that
     * format explicitly.
     */
    private String fmdFormatToString(FmdFormat fmdFormat) {
        String fmdFormatString = "ANSI_378_2004";
        if (fmdFormat == FmdFormat.ANSI_378_2004) {
            fmdFormatString = "ANSI_378_2004";
        } else if (fmdFormat == FmdFormat.ISO_19794_2_2005) {
            fmdFormatString = "ISO_19794_2_2005";
        }
        return fmdFormatString;
    }

    /**
     * Writes the same field as registerMrzReadListener, so whichever of the two ran last receives
     * readMrzResult.
     */
    @Override
    public void readMRZ(OnMrzReadListener listener) {
        Log.d(TAG, "Biometrics Manager : readMRZ()");
        this.mrzReadListener = listener;
        Message msg = Message.obtain(null, 26, 0, 0);
        Bundle bundle = new Bundle();
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * The status listener receives the open reply and one close event, from onMrzCloseStatusResult
     * or onCloseNotification, after which it is cleared.
     */
    @Override
    public void openMRZ(MRZStatusListener listener) {
        this.mrzReaderStatusListener = listener;
        Message msg = Message.obtain(null, 30, 0, 0);
        Bundle bundle = new Bundle();
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    @Override
    public void closeMRZ() {
        Message msg = Message.obtain(null, 31, 0, 0);
        Bundle bundle = new Bundle();
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * Shares preferencesListener with getPreferences; the reply returns the key and value to
     * onPreferences.
     */
    @Override
    public void setPreferences(String key, String value, PreferencesListener listener) {
        this.preferencesListener = listener;
        Message msg = Message.obtain(null, 29, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putString("PREFERENCES_KEY", key);
        bundle.putString("PREFERENCES_VALUE", value);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    @Override
    public void getPreferences(String key, PreferencesListener listener) {
        this.preferencesListener = listener;
        Message msg = Message.obtain(null, 28, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putString("PREFERENCES_KEY", key);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * Unlike the card-reader listener, this listener is cleared neither by the close reply nor by
     * onCloseNotification.
     */
    @Override
    public void ePassportOpenCommand(EpassportReaderStatusListner listener) {
        this.epReaderStatusListner = listener;
        sendMessageToService(Message.obtain(null, 32, 0, 0));
    }

    @Override
    public void ePassportCloseCommand() {
        sendMessageToService(Message.obtain(null, 34, 0, 0));
    }

    /**
     * Same APDU bundle layout as cardCommand, but reply code 33 goes to epCommandListener through
     * ePassportCommandResult.
     */
    @Override
    public void ePassportCommand(ApduCommand apduCommand, boolean protocolT0T1,
            OnEpassportCommandListener onCardCommandListener) {
        this.epCommandListener = onCardCommandListener;
        Message msg = Message.obtain(null, 33, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putParcelable("APDU", apduCommand);
        bundle.putBoolean("PROTOCOL_T0_T1", protocolT0T1);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * Goes to the algorithms service. If that service is not connected, the request is dropped and
     * the listener is never called.
     */
    @Override
    public void checkAlgorithmLicenses(OnCheckAlgorithmLicensesListener listener) {
        this.checkAlgorithmLicensesListener = listener;
        sendMessageToAlgorithms(Message.obtain(null, 13, 0, 0));
    }

    /**
     * bitrate must lie between 0 and 1 inclusive. Outside that range, for example 1.5 or -0.2, the
     * listener is called at once, on the caller's thread, with FAIL and a null path, and nothing
     * is sent.
     */
    @Override
    public void convertToWsq(String bmpFilePath, float bitrate,
            OnConvertToWsqListener convertToWsqListener) {
        this.convertToWsqListener = convertToWsqListener;
        if ((bitrate < 0) || (bitrate > 1)) {
            Log.d(TAG, "convertToWsq - bitrate " + bitrate + " failed");
            this.convertToWsqListener.onConvertToWsq(ResultCode.FAIL, null);
            return;
        }
        Log.d(TAG, "convertToWsq - bitrate " + bitrate);
        Message msg = Message.obtain(null, 6, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putString("FP_FILEPATH", bmpFilePath);
        bundle.putFloat("WSQ_BITRATE", bitrate);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * The reply may come as one whole array or as two halves; onDecompressWsq joins the halves
     * before calling the listener.
     */
    @Override
    public void decompressWsq(String wsqFilePath, OnDecompressWsqListener listener) {
        this.onDecompressWsqListener = listener;
        Message msg = Message.obtain(null, 48, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putString("WSQ_FILEPATH", wsqFilePath);
        msg.setData(bundle);
        sendMessageToService(msg);
    }

    /**
     * Sent to the algorithms service. The reply carries two KIND7 file paths and, optionally,
     * per-eye quality arrays; see convertToKind7Result.
     */
    @Override
    public void convertToKind7(String leftIrisFilePath, String rightIrisFilePath,
            OnConvertToKind7Listener convertToKind7Listener) {
        this.convertToKind7Listener = convertToKind7Listener;
        Message msg = Message.obtain(null, 7, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putString("IRIS_LEFT_FILEPATH", leftIrisFilePath);
        bundle.putString("IRIS_RIGHT_FILEPATH", rightIrisFilePath);
        msg.setData(bundle);
        sendMessageToAlgorithms(msg);
    }

	/**
	 * Sent to the algorithms service. getFaceQualityResult builds the result from a double array
	 * with FaceQuality.fromArray.
	 */
	@Override
	public void getFaceQuality(String facePngPath, OnGetFaceQualityListener getFaceQualityListener) {
		this.getFaceQualityListener = getFaceQualityListener;
        Message msg = Message.obtain(null, 8, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putString("FACE_FILEPATH", facePngPath);
        msg.setData(bundle);
        sendMessageToAlgorithms(msg);
	}

	/**
	 * File names are relative to external storage. With a storage root of /storage/emulated/0,
	 * fpFilename "fp.bmp" becomes "/storage/emulated/0/fp.bmp". A null file name is left out of
	 * the bundle, while SUBJECT NAME and GPS go in even when null.
	 */
	@Override
	public void enrollBiometric(String SubjectName, String gps, String fpFilename, String irisLeft, String irisRight, String face, OnEnrollListener callback) {
		String prefix = Environment.getExternalStorageDirectory().getPath() + "/";

		this.enrollListener = callback;
		Message msg = Message.obtain(null, 20, 0, 0);
		Bundle bundle = new Bundle();
		
		bundle.putString("SUBJECT NAME", SubjectName);
		bundle.putString("GPS", gps);
		if (fpFilename != null) bundle.putString("FP_FILEPATH", prefix + fpFilename);
		if (irisLeft != null) bundle.putString("IRIS_LEFT_FILEPATH", prefix + irisLeft);
		if (irisRight != null) bundle.putString("IRIS_RIGHT_FILEPATH", prefix + irisRight);
		if (face != null) bundle.putString("FACE_FILEPATH", prefix + face);
		msg.setData(bundle);
		sendMessageToAlgorithms(msg);
	}

	/**
	 * If the algorithms service is not connected, the listener is called at once, on the caller's
	 * thread, with result 2 and null or zero fields; otherwise matchResult reports later.
	 */
	@Override
	public void matchBiometric(String fpFilename, String irisLeft, String irisRight, String face, OnMatchListener callback) {
		String prefix = Environment.getExternalStorageDirectory().getPath() + "/";

		this.matchListener = callback;
		Message msg = Message.obtain(null, 21, 0, 0);
		Bundle bundle = new Bundle();
		
		// As in enrollBiometric, missing biometrics are left out of the bundle.
		if (fpFilename != null) bundle.putString("FP_FILEPATH", prefix + fpFilename);
		if (irisLeft != null) bundle.putString("IRIS_LEFT_FILEPATH", prefix + irisLeft);
		if (irisRight != null) bundle.putString("IRIS_RIGHT_FILEPATH", prefix + irisRight);
		if (face != null) bundle.putString("FACE_FILEPATH", prefix + face);
		msg.setData(bundle);
		if (! sendMessageToAlgorithms(msg)) matchListener.onMatch(2, null, 0, null, 0, 0, 0, null);
	}

	/**
	 * Overwrites every capability field from the reply, then calls initializedListener with OK
	 * only when VERSION_CODE reaches MINIMUM_VERSION_CODE. The configuration request is sent on
	 * every connection of the device service, so after a rebind this runs, and the listener is
	 * called, again.
	 */
	private void getConfigurationResult(Message msg) {
        Bundle bundle = msg.getData();
        versionName = bundle.getString("VERSION_NAME");
        versionCode = bundle.getInt("VERSION_CODE");
        deviceId = bundle.getString("DEVICE_ID");
        productName = bundle.getString("PRODUCT_NAME");
        hasCardReader = bundle.getBoolean("CARD_READER");
        hasFingerprintScanner = bundle.getBoolean("FINGERPRINT_SCANNER");
        hasFaceCamera = bundle.getBoolean("FACE_CAMERA");
        hasUsbCamera = bundle.getBoolean("USB_CAMERA");
        hasUsbFileAccessEnabling = bundle.getBoolean("USB_FILE_ACCESS");
        hasIrisScanner = bundle.getBoolean("IRIS_SCANNER");
        hasNfcCard = bundle.getBoolean("NFC_CARD");
        hasMrzReader = bundle.getBoolean("MRZ_READER");
        String fpScannerType = bundle.getString("FINGERPRINT_SCANNER_TYPE");

        // An unrecognised type string is handled like a null one and leaves NONE.
        fingerprintScannerType = FingerprintScannerType.NONE;

        if (fpScannerType == null) {
            fingerprintScannerType = FingerprintScannerType.NONE;
        } else if (fpScannerType.equals("FAP10")) {
            fingerprintScannerType = FingerprintScannerType.FAP10;
        } else if (fpScannerType.equals("FAP20")) {
            fingerprintScannerType = FingerprintScannerType.FAP20;
        } else if (fpScannerType.equals("FAP30")) {
            fingerprintScannerType = FingerprintScannerType.FAP30;
        } else if (fpScannerType.equals("FAP45")) {
            fingerprintScannerType = FingerprintScannerType.FAP45;
        }

        hasFmdMatcher = bundle.getBoolean("FMD_MATCHER");
        Log.d(TAG, "handleGetVersion - code: " + versionCode + ", name: " + versionName);
        ResultCode rc = (versionCode >= MINIMUM_VERSION_CODE) ? ResultCode.OK : ResultCode.FAIL;
        if (initializedListener != null) {
            initializedListener.onInitialized(rc, versionName, MINIMUM_VERSION_NAME);
        }
    }

    /**
     * Key and value are taken from the reply, not from the request, so a get reply reports the key
     * the service sent back.
     */
    private void onPreferences(Message msg) {
        Log.d(TAG, "onPreferences");
        if (preferencesListener == null) {
            return;
        }
        ResultCode resultCode = getResultCode(msg);
        Bundle bundle = msg.getData();
        String key = null;
        String value = null;
        if (bundle != null) {
            key = bundle.getString("PREFERENCES_KEY");
            value = bundle.getString("PREFERENCES_VALUE");
        }
        preferencesListener.onPreferences(resultCode, key, value);
    }

    private void onCardReaderOpenStatusResult(Message msg) {
        if (cardReaderStatusListener != null) {
            ResultCode resultCode = getResultCode(msg);
            cardReaderStatusListener.onCardReaderOpen(resultCode);
        }
    }

    /**
     * Missing keys read as zero status bytes and null data. The listener receives every result
     * code, not only OK.
     */
    private void cardCommandResult(Message msg) {
        Log.d(TAG, "cardCommandResult");
        if ((cardCommandListener == null) || (msg == null)) {
            return;
        }
        ResultCode rc = getResultCode(msg);
        byte[] data = null;
        byte sw1 = 0;
        byte sw2 = 0;
        Bundle bundle = msg.getData();
        if (bundle != null) {
            data = bundle.getByteArray("data");
            sw1 = bundle.getByte("sw1");
            sw2 = bundle.getByte("sw2");
        }
        if (rc != ResultCode.OK) {
            Log.d(TAG, "cardCommandResult: " + rc.name());
        }
        cardCommandListener.onCardCommandComplete(rc, sw1, sw2, data);

    }

    /**
     * Only the ATR and the two status integers reach the listener; the reply's result code does
     * not.
     */
    private void cardStatusChangeResult(Message msg) {
        Log.d(TAG, "cardStatusChangeResult");
        ResultCode rc = getResultCode(msg);
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String atr = bundle.getString("CARD_ATR");
            int prevStatus = bundle.getInt("CARD_PREVIOUS_STATUS");
            int currentStatus = bundle.getInt("CARD_CURRENT_STATUS");

            Log.d(TAG, "prevStatus " + prevStatus + " currentStatus " + currentStatus);
            onCardStatusChanged(atr, prevStatus, currentStatus);
        } else {
            Log.d(TAG, "bundle is null");
        }
    }

    private void onCardStatusChanged(String atr, int prevStatus, int currentStatus) {
        if (cardStatusListener != null) {
            Log.d(TAG, "Invoking the registered card status change listener");
            cardStatusListener.onCardStatusChange(atr, prevStatus, currentStatus);
        } else {
            Log.d(TAG, "Card status changed no listener registered.");
        }
    }

    /**
     * The listener is cleared after every close reply, whatever its result, so the next
     * cardOpenCommand must pass a listener again.
     */
    private void onCardCloseStatusResult(Message msg) {
        if (cardReaderStatusListener == null) {
            return;
        }

        ResultCode rc = getResultCode(msg);
        CloseReasonCode closeReasonCode = getReasonCode(msg);

        cardReaderStatusListener.onCardReaderClosed(rc, closeReasonCode);

        cardReaderStatusListener = null;
    }

    /**
     * Runs on the main looper for reply code 4. It reads every value the four callback shapes
     * might need, stores any raw-image half in the shared fields, then calls whichever grab
     * listener is set. Only the raw listener goes through the half-joining logic; the others get
     * each reply as it arrives.
     */
    private void grabFingerprintResult(Message msg) {

        Log.v(TAG, "grabFingerprintResult");
        if ((fingerprintGrabbedListener == null) && (fingerprintGrabbedFullListener == null) &&
                (fingerprintGrabbedWSQListener == null) && (fingerprintGrabbedRawListener == null)) {
            Log.e(TAG, "grabFingerprintResult: No Listener available");
            return;
        }
        ResultCode resultCode = getResultCode(msg);
        String hint = null;
        String rawImageHint = "";
        int nfiqScore = -1;
        String wsqFilePath = null;
        byte[] fingerRawImage = null;
        Boolean releaseNativeBuffers = false;
        Bundle bundle = msg.getData();
        byte[] fpIsoDataSingle = null;
        byte[] fpIsoDataFinger1 = null;
        byte[] fpIsoDataFinger2 = null;

        Bitmap fingerBitmap;
        Bitmap fingerBitmapFinger1 = null;
        Bitmap fingerBitmapFinger2 = null;

        String fingerFilePath = null;
        String fingerFilePathFinger1 = null;
        String fingerFilePathFinger2 = null;

        if (bundle != null) {
            hint = bundle.getString("FP_HINT");
            fingerBitmap = bundle.getParcelable("FP_BITMAP");
            fingerBitmapFinger1 = bundle.getParcelable("FP_BITMAP_FINGER1");
            fingerBitmapFinger2 = bundle.getParcelable("FP_BITMAP_FINGER2");
            fpIsoDataSingle = bundle.getByteArray("FP_ISO");
            fpIsoDataFinger1 = bundle.getByteArray("FP_ISO_FINGER1");
            fpIsoDataFinger2 = bundle.getByteArray("FP_ISO_FINGER2");
            fingerFilePath = bundle.getString("FP_FILEPATH");
            fingerFilePathFinger1 = bundle.getString("FP_FINGER1_FILEPATH");
            fingerFilePathFinger2 = bundle.getString("FP_FINGER2_FILEPATH");
            wsqFilePath = bundle.getString("WSQ_FILEPATH");
            // A reply without NFIQ_SCORE_DATA reads as 0 here.
            nfiqScore = bundle.getInt("NFIQ_SCORE_DATA");
            fingerRawImage = bundle.getByteArray("FP_RAW_IMAGE");
            String twoFingerSplit = bundle.getString("TWO_FINGERS_SPLIT");
            if (twoFingerSplit != null) {
                releaseNativeBuffers = true;
            }

            //consolidate the two fingers image
            rawImageHint = bundle.getString("FP_RAW_IMAGE_HINT");
            Log.v(TAG, "FP_RAW_IMAGE_HINT: " + rawImageHint);
            if ((rawImageHint != null) && rawImageHint.equalsIgnoreCase("FP_RAW_IMAGE_1")) {
                rawImageFirst = bundle.getByteArray("FP_RAW_IMAGE");
                if (rawImageFirst != null) {
                    Log.v(TAG, "rawImageFirst " + rawImageFirst.length);
                }
            }
            if ((rawImageHint != null) && rawImageHint.equalsIgnoreCase("FP_RAW_IMAGE_2")) {
                rawImageSecond = bundle.getByteArray("FP_RAW_IMAGE");
                if (rawImageSecond != null) {
                    Log.v(TAG, "rawImageSecond " + rawImageSecond.length);
                }


            }
        } else {
            fingerBitmap = null;
        }

        if (fingerprintGrabbedFullListener != null) {
            fingerprintGrabbedFullListener.onFingerprintGrabbed(resultCode,
                    fingerBitmap,
                    fingerBitmapFinger1,
                    fingerBitmapFinger2,
                    fpIsoDataSingle,
                    fpIsoDataFinger1,
                    fpIsoDataFinger2,
                    fingerFilePath,
                    fingerFilePathFinger1,
                    fingerFilePathFinger2,
                    hint);
        }

        if (fingerprintGrabbedListener != null) {
            fingerprintGrabbedListener.onFingerprintGrabbed(resultCode,
                    fingerBitmap,
                    fpIsoDataSingle,
                    fingerFilePath,
                    hint);
        }

        if (fingerprintGrabbedRawListener != null) {
            // A whole image discards any stored halves, as onFingerprintSyncCommandResult does.
            if ((rawImageHint != null) && rawImageHint.equalsIgnoreCase("FP_RAW_IMAGE")) {
                rawImageFirst = null;
                rawImageSecond = null;
                fingerprintGrabbedRawListener.onFingerprintGrabbed(resultCode,
                        fingerBitmap,
                        fpIsoDataSingle,
                        fingerFilePath,
                        fingerRawImage,
                        hint);
            } else if ((rawImageFirst != null) && (rawImageSecond != null)) {
                // Both halves are present. The joined array is passed with this reply's result
                // code, and the halves are cleared so the next capture starts empty.
                byte[] rawImage = new byte[rawImageFirst.length + rawImageSecond.length];
                System.arraycopy(rawImageFirst, 0, rawImage, 0, rawImageFirst.length);

                System.arraycopy(rawImageSecond, 0,
                        rawImage,
                        rawImageFirst.length,
                        rawImageSecond.length);

                Log.v(TAG, "rawImage " + rawImage.length);
                rawImageFirst = null;
                rawImageSecond = null;
                fingerprintGrabbedRawListener.onFingerprintGrabbed(resultCode,
                        fingerBitmap,
                        fpIsoDataSingle,
                        fingerFilePath,
                        rawImage,
                        hint);
            } else {
                // Only one half is present so far, or none. The caller sees INTERMEDIATE with this
                // message's bytes, or FAIL when the service reported a failed grab.
                fingerprintGrabbedRawListener.onFingerprintGrabbed(
                        (resultCode == ResultCode.FAIL) ? ResultCode.FAIL : ResultCode.INTERMEDIATE,
                        fingerBitmap,
                        fpIsoDataSingle,
                        fingerFilePath,
                        fingerRawImage,
                        hint);
            }
        }

        if (fingerprintGrabbedWSQListener != null) {
            fingerprintGrabbedWSQListener.onFingerprintGrabbed(resultCode,
                    fingerBitmap,
                    fpIsoDataSingle,
                    fingerFilePath,
                    wsqFilePath,
                    hint,
                    nfiqScore);
        }
    }

    /**
     * Passes the FP_HINT string along with the open result; the status listener stays set for
     * later close replies.
     */
    private void onFingerprintOpenStatusResult(Message msg) {
        Log.d(TAG, "onFingerprintOpenStatusResult");
        ResultCode resultCode = getResultCode(msg);
        Bundle bundle = msg.getData();
        String hintInformation = null;
        if (bundle != null) {
            hintInformation = bundle.getString("FP_HINT");
        }
        if (fingerprintStatusListener != null) {
            fingerprintStatusListener.onOpenFingerprintReader(resultCode, hintInformation);
        }
    }

    /**
     * Notifies every fingerprint listener that is still set, and clears each one only when the
     * close result is OK. After a failed close they all stay registered and will also receive the
     * next close.
     */
    private void onFingerprintCloseStatusResult(Message msg) {
        Log.d(TAG, "onFingerprintCloseStatusResult");
        ResultCode resultCode = getResultCode(msg);
        CloseReasonCode closeReasonCode = getReasonCode(msg);

        if (fingerprintGrabbedListener != null) {
            fingerprintGrabbedListener.onCloseFingerprintReader(resultCode, closeReasonCode);
            if (resultCode == ResultCode.OK) {
                fingerprintGrabbedListener = null;
                Log.d(TAG, "onFingerprintCloseStatusResult. Setting fingerprintGrabbedListener " +
                        "to null");
            } else {
                Log.d(TAG, "onFingerprintCloseStatusResult. ResultCode is not ok");
            }
        }

        if (fingerprintGrabbedRawListener != null) {
            fingerprintGrabbedRawListener.onCloseFingerprintReader(resultCode, closeReasonCode);
            if (resultCode == ResultCode.OK) {
                fingerprintGrabbedRawListener = null;
                Log.d(TAG, "onFingerprintCloseStatusResult. Setting fingerprintStatusListener to" +
                        " null");
            } else {
                Log.d(TAG, "onFingerprintCloseStatusResult. ResultCode is not ok");
            }
        }

        if (fingerprintGrabbedWSQListener != null) {
            fingerprintGrabbedWSQListener.onCloseFingerprintReader(resultCode, closeReasonCode);
            if (resultCode == ResultCode.OK) {
                fingerprintGrabbedWSQListener = null;
                Log.d(TAG, "onFingerprintCloseStatusResult. Setting fingerprintStatusListener to" +
                        " null");
            } else {
                Log.d(TAG, "onFingerprintCloseStatusResult. ResultCode is not ok");
            }
        }

        if (fingerprintGrabbedFullListener != null) {
            fingerprintGrabbedFullListener.onCloseFingerprintReader(resultCode, closeReasonCode);
            if (resultCode == ResultCode.OK) {
                fingerprintGrabbedFullListener = null;
                Log.d(TAG, "onFingerprintCloseStatusResult. Setting fingerprintStatusListener to" +
                        " null");
            } else {
                Log.d(TAG, "onFingerprintCloseStatusResult. ResultCode is not ok");
            }
        }

        if (fingerprintStatusListener != null) {
            fingerprintStatusListener.onCloseFingerprintReader(resultCode, closeReasonCode);
            if (resultCode == ResultCode.OK) {
                fingerprintStatusListener = null;
                Log.d(TAG, "onFingerprintCloseStatusResult. Setting fingerprintStatusListener to" +
                        " null");
            } else {
                Log.d(TAG, "onFingerprintCloseStatusResult. ResultCode is not ok");
            }
        }


    }

    /**
     * The listener is not cleared after a capture reply, so the same listener receives later
     * captures and the iris scanner's close.
     */
    private void captureIrisesResult(Message msg) {

        Log.v(TAG, "captureIrisesResult");
        if (irisesCapturedListener == null) {
            return;
        }
        ResultCode resultCode = getResultCode(msg);
        Bitmap irisLeftBitmap = null;
        Bitmap irisRightBitmap = null;
        String irisLeftFilePath = null;
        String irisRightFilePath = null;
        String irisStatus = null;
        Bundle bundle = msg.getData();
        if (bundle != null) {
            irisStatus = bundle.getString("IRIS_STATUS");
            irisLeftBitmap = bundle.getParcelable("IRIS_LEFT_BITMAP");
            irisRightBitmap = bundle.getParcelable("IRIS_RIGHT_BITMAP");
            irisLeftFilePath = bundle.getString("IRIS_LEFT_FILEPATH");
            irisRightFilePath = bundle.getString("IRIS_RIGHT_FILEPATH");
        }
        irisesCapturedListener.onIrisesCaptured(resultCode,
                irisLeftBitmap,
                irisRightBitmap,
                irisLeftFilePath,
                irisRightFilePath,
                irisStatus);
    }

    /**
     * The close reason comes from arg2 through getReasonCode.
     */
    private void onIrisScannerCloseStatusResult(Message msg) {
        Log.d(TAG, "onIrisScannerCloseStatusResult");
        ResultCode resultCode = getResultCode(msg);
        CloseReasonCode closeReasonCode = getReasonCode(msg);

        if (irisesCapturedListener != null) {
            irisesCapturedListener.onCloseIrisScanner(resultCode, closeReasonCode);
            Log.d(TAG, "onIrisScannerCloseStatusResult. Setting irisesCapturedListener to null");
        }
    }

    private void onMrzOpenStatusResult(Message msg) {
        if (mrzReaderStatusListener != null) {
            ResultCode rc = getResultCode(msg);
            mrzReaderStatusListener.onMRZOpen(rc);
        }
    }

    /**
     * Passes the NFC_DATA bytes and the NFC_STATUS_STRING to the listener set by
     * ektpCardReadCommand, when there is one.
     */
    private void grabNfcResult(Message msg) {
        ResultCode rc = getResultCode(msg);
        Log.d(TAG, "grabNfc result code is:" + rc);
        Bundle bundle = msg.getData();
        if (bundle != null) {
            byte[] nfcData = bundle.getByteArray("NFC_DATA");
            String nfcResultHint = bundle.getString("NFC_STATUS_STRING");
            if (ektpCardReadListner != null) {
                ektpCardReadListner.OnEktpCardRead(rc, nfcResultHint, nfcData);
            }
        }
    }

    /**
     * Passes the status string, raw bytes, raw string and parsed string as the reply carries them;
     * any missing key arrives as null.
     */
    private void readMrzResult(Message msg) {
        Log.d(TAG, "readMrzResult");
        if (mrzReadListener == null) {
            Log.d(TAG, "readMrzResult: no listener registered");
            return;
        }
        ResultCode resultCode = getResultCode(msg);
        String hintString = null;
        byte[] mrzData = null;
        String mrzString = null;
        String parsedString = null;
        Bundle bundle = msg.getData();
        if (bundle != null) {
            hintString = bundle.getString("MRZ_STATUS_STRING");
            mrzData = bundle.getByteArray("MRZ_DATA_RAW_BYTES");
            mrzString = bundle.getString("MRZ_DATA_RAW_STRING");
            parsedString = bundle.getString("MRZ_DATA_PARSED_STRING");
        }
        mrzReadListener.onMrzRead(resultCode, hintString, mrzData, mrzString, parsedString);
    }

    private void mrzDocumentStatusChangeResult(Message msg) {
        Log.d(TAG, "mrzDocumentStatusChangeResult");
        ResultCode rc = getResultCode(msg);
        Bundle bundle = msg.getData();
        if (bundle != null) {
            int prevStatus = bundle.getInt("MRZ_PREVIOUS_STATUS");
            int currentStatus = bundle.getInt("MRZ_CURRENT_STATUS");

            Log.d(TAG, "prevStatus " + prevStatus + " currentStatus " + currentStatus);
            onMrzDocumentStatusChanged(prevStatus, currentStatus);
        } else {
            Log.d(TAG, "bundle is null");
        }
    }

    private void onMrzDocumentStatusChanged(int prevStatus, int currentStatus) {
        if (mrzDocumentStatusListner != null) {
            Log.d(TAG, "Invoking the registered card status change listener");
            mrzDocumentStatusListner.onMrzDocumentStatusChange(prevStatus, currentStatus);
        } else {
            Log.d(TAG, "Card status changed no listener registered.");
        }
    }

    private void updateNfcResult(Message msg) {
        ResultCode rc = getResultCode(msg);
        Log.d(TAG, "updateNfcResult result code is:" + rc);
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String nfcResultHint = bundle.getString("NFC_STATUS_STRING");
            if (nfcUpdateListener != null) {
                nfcUpdateListener.onNfcUpdateStatus(rc, nfcResultHint);
            }
        }
    }

    /**
     * Cleared after any close reply, as with the card reader.
     */
    private void onMrzCloseStatusResult(Message msg) {
        if (mrzReaderStatusListener != null) {
            ResultCode rc = getResultCode(msg);
            CloseReasonCode closeReasonCode = getReasonCode(msg);
            mrzReaderStatusListener.onMRZClose(rc, closeReasonCode);
            mrzReaderStatusListener = null;
        }
    }

    private void onEpReaderOpenStatusResult(Message msg) {
        if (epReaderStatusListner != null) {
            ResultCode rc = getResultCode(msg);
            epReaderStatusListner.onEpassportReaderOpen(rc);
        }
    }

    private void onEpassportCardStatusChanged(int prevStatus, int currentStatus) {
        if (ePassportCardStatusListener != null) {
            Log.d(TAG, "Invoking the registered epass status change listener");
            ePassportCardStatusListener.onEpassportCardStatusChange(prevStatus, currentStatus);
        } else {
            Log.d(TAG, "ePassport status changed no listener registered.");
        }

    }

    /**
     * Same reply layout and defaults as cardCommandResult, delivered to the e-passport command
     * listener.
     */
    private void ePassportCommandResult(Message msg) {
        Log.d(TAG, "ePassportCommandResult");
        if ((epCommandListener == null) || (msg == null)) {
            return;
        }
        ResultCode rc = getResultCode(msg);
        byte[] data = null;
        byte sw1 = 0;
        byte sw2 = 0;
        Bundle bundle = msg.getData();
        if (bundle != null) {
            data = bundle.getByteArray("data");
            sw1 = bundle.getByte("sw1");
            sw2 = bundle.getByte("sw2");
        }
        if (rc != ResultCode.OK) {
            Log.d(TAG, "ePassportCommandResult: " + rc.name());
        }
        epCommandListener.onEpassportCommandComplete(rc, sw1, sw2, data);

    }

    /**
     * Reads the same MRZ_PREVIOUS_STATUS and MRZ_CURRENT_STATUS keys as
     * mrzDocumentStatusChangeResult, but reports them to the e-passport card listener.
     */
    private void epassportCardChangeResult(Message msg) {
        Log.d(TAG, "epassportCardChangeResult");
        ResultCode rc = getResultCode(msg);
        Bundle bundle = msg.getData();
        if (bundle != null) {
            int prevStatus = bundle.getInt("MRZ_PREVIOUS_STATUS");
            int currentStatus = bundle.getInt("MRZ_CURRENT_STATUS");

            Log.d(TAG, "epassportCardChangeResult: prevStatus " + prevStatus + " currentStatus " +
                    currentStatus);
            onEpassportCardStatusChanged(prevStatus, currentStatus);
        } else {
            Log.d(TAG, "bundle is null");
        }
    }

    private void onEpReaderCloseStatusResult(Message msg) {
        if (epReaderStatusListner != null) {
            ResultCode rc = getResultCode(msg);
            CloseReasonCode closeReasonCode = getReasonCode(msg);
            epReaderStatusListner.onEpassportReaderClosed(rc, closeReasonCode);

        }
    }

    private void convertToJpegResult(Message msg) {
        if (convertToJpegListener == null) {
            return;
        }
        ResultCode resultCode = getResultCode(msg);
        String fileName = null;
        Bundle bundle = msg.getData();
        if (bundle != null) {
            fileName = bundle.getString("FACE_PNG");
        }
        convertToJpegListener.onConvertToJpeg(resultCode, fileName);
    }

    /**
     * The template comes back under FMD_DATA_1, the same key compareFmd uses for its first input.
     */
    private void convertToFmdResult(Message msg) {
        Log.d(TAG, "convertToFmdResult");
        if (convertToFmdListener == null) {
            return;
        }
        ResultCode resultCode = getResultCode(msg);
        byte[] fmdData1 = null;
        Bundle bundle = msg.getData();
        if (bundle != null) {
            fmdData1 = bundle.getByteArray("FMD_DATA_1");
        }
        convertToFmdListener.onConvertToFmd(resultCode, fmdData1);
    }

    private void compareFmdResult(Message msg) {
        Log.d(TAG, "compareFmdResult");
        if (compareFmdListener == null) {
            return;
        }
        ResultCode resultCode = getResultCode(msg);
        float score = 1.0f;
        Bundle bundle = msg.getData();
        if (bundle != null) {
            score = bundle.getFloat("FP_SCORE");
        }
        compareFmdListener.onCompareFmd(resultCode, score);
    }

    /**
     * FINGER_QUALITY is read both as an int and as a String array. Bundle returns the type's
     * default, 0 or null, for whichever type the reply did not store. The file-path listener
     * therefore gets either fromArray's result or a FingerQuality holding the int score.
     */
    private void getFingerQualityResult(Message msg) {
        Log.d(TAG, "getFingerQualityResult");
        if (this.getFingerQualityListener == null && this.oldFingerQualityListener == null) {
            return;
        }
        ResultCode resultCode = getResultCode(msg);
        int fingerQuality = -1;
        String[] rawScores = null;
        Bundle bundle = msg.getData();
        if (bundle != null) {
            fingerQuality = bundle.getInt("FINGER_QUALITY");
            rawScores = bundle.getStringArray("FINGER_QUALITY");
        }
        if (this.getFingerQualityListener != null) {
            this.getFingerQualityListener.onGetFingerQuality(resultCode, fingerQuality);
        }
        if (this.oldFingerQualityListener != null) {
            FingerQuality quality;
            if (rawScores != null) {
                quality = FingerQuality.fromArray(rawScores);
            } else {
                quality = new FingerQuality();
                quality.setQualityScore(fingerQuality);
            }
            this.oldFingerQualityListener.onGetFingerQuality(resultCode, quality);
        }
        Log.d(TAG, "Fingerprint Quality: " + fingerQuality);
    }

    /**
     * Handles screen-off and system-off notices. Each MRZ, card-reader and fingerprint listener
     * still set is told OK with the given reason and then cleared, so none of them hears later
     * replies until registered again. The iris and e-passport listeners are not touched.
     */
    private void onCloseNotification(CloseReasonCode reasonCode) {
        if (mrzReaderStatusListener != null) {
            mrzReaderStatusListener.onMRZClose(ResultCode.OK, reasonCode);
            mrzReaderStatusListener = null;
        }

        if (cardReaderStatusListener != null) {
            cardReaderStatusListener.onCardReaderClosed(ResultCode.OK, reasonCode);
            cardReaderStatusListener = null;
        }

        if (fingerprintGrabbedWSQListener != null) {
            fingerprintGrabbedWSQListener.onCloseFingerprintReader(ResultCode.OK, reasonCode);
            fingerprintGrabbedWSQListener = null;
        }

        if (fingerprintGrabbedListener != null) {
            fingerprintGrabbedListener.onCloseFingerprintReader(ResultCode.OK, reasonCode);
            fingerprintGrabbedListener = null;
        }

        if (fingerprintGrabbedRawListener != null) {
            fingerprintGrabbedRawListener.onCloseFingerprintReader(ResultCode.OK, reasonCode);
            fingerprintGrabbedRawListener = null;
        }

        if (fingerprintGrabbedFullListener != null) {
            fingerprintGrabbedFullListener.onCloseFingerprintReader(ResultCode.OK, reasonCode);
            fingerprintGrabbedFullListener = null;
        }

        if (fingerprintStatusListener != null) {
            fingerprintStatusListener.onCloseFingerprintReader(ResultCode.OK, reasonCode);
            fingerprintStatusListener = null;
        }
    }

    /**
     * The output array and result code go to the listener as received; a missing key gives a null
     * array.
     */
    private void onBcFmdToCcfConversion(Message msg) {
        ResultCode resultCode = getResultCode(msg);

        byte[] ccf = null;

        Bundle bundle = msg.getData();
        ccf = bundle.getByteArray("BC_FMD_TO_CCF_OUTPUT");

        if (onFmdToCcfConversionListener != null)
            onFmdToCcfConversionListener.onFmdToCcfConversion(resultCode, ccf);
    }

    /**
     * The output array and result code go to the listener as received; a missing key gives a null
     * array.
     */
    private void onBcCcfToFmdConversion(Message msg) {
        ResultCode resultCode = getResultCode(msg);

        byte[] ccf = null;

        Bundle bundle = msg.getData();
        ccf = bundle.getByteArray("BC_CCF_TO_FMD_OUTPUT");

        if (onCcfToFmdConverionListener != null)
            onCcfToFmdConverionListener.onCcfToFmdConversion(resultCode, ccf);
    }

    private void checkAlgorithmLicensesResult(Message msg) {
        Log.d(TAG, "checkAlgorithmLicensesResult");
        if (checkAlgorithmLicensesListener == null) {
            return;
        }
        ResultCode resultCode = getResultCode(msg);
        checkAlgorithmLicensesListener.onCheckAlgorithmLicenses(resultCode);
    }

    /**
     * Passes the WSQ_FILEPATH from the reply along with the result code.
     */
    private void convertToWsqResult(Message msg) {
        Log.d(TAG, "convertWsqResult");

        if (convertToWsqListener == null) {
            return;
        }

        ResultCode resultCode = getResultCode(msg);

        String wsqFilePath = null;

        Bundle bundle = msg.getData();

        if (bundle != null) {
            wsqFilePath = bundle.getString("WSQ_FILEPATH");
        }

        convertToWsqListener.onConvertToWsq(resultCode, wsqFilePath);
    }

    /**
     * A whole result (hint WSQ_ARRAY) and any FAIL go straight to the listener. Otherwise halves
     * hinted WSQ_ARRAY_1 and WSQ_ARRAY_2 are kept across replies and, once both are present,
     * joined first then second and reported with the later reply's code. A single half only logs.
     */
    private void onDecompressWsq(Message msg) {
        Log.d(TAG, "onDecompressWsq");
        if (onDecompressWsqListener == null) {
            return;
        }

        ResultCode resultCode = getResultCode(msg);

        byte[] decompressWsqData = null;
        Bundle bundle = msg.getData();
        String rawImageHint = null;
        if (bundle != null) {
            rawImageHint = bundle.getString("FP_HINT");
            Log.v(TAG, "FP_HINT: " + rawImageHint);
            if ((rawImageHint != null) && rawImageHint.equalsIgnoreCase("WSQ_ARRAY")) {
                decompressWsqData = bundle.getByteArray("FP_ARRAY");
            }
            if ((rawImageHint != null) && rawImageHint.equalsIgnoreCase("WSQ_ARRAY_1")) {
                decompressedWSQFirst = bundle.getByteArray("FP_ARRAY");
                Log.v(TAG, "decompressedWSQFirst " + decompressedWSQFirst.length);
            }
            if ((rawImageHint != null) && rawImageHint.equalsIgnoreCase("WSQ_ARRAY_2")) {
                decompressedWSQSecond = bundle.getByteArray("FP_ARRAY");
                Log.v(TAG, "decompressedWSQSecond " + decompressedWSQSecond.length);
            }
        }

        if (rawImageHint != null && rawImageHint.equalsIgnoreCase("WSQ_ARRAY")) {
            onDecompressWsqListener.onDecompressWsq(resultCode, decompressWsqData);
            return;

        } else if (resultCode == ResultCode.FAIL) {
            // This branch always passes null data, because a reply hinted WSQ_ARRAY has already
            // returned in the branch above.
            onDecompressWsqListener.onDecompressWsq(resultCode, decompressWsqData);
            return;

        } else if ((decompressedWSQFirst != null) && (decompressedWSQSecond != null)) {
            // For example, halves of 60000 and 40000 bytes give a 100000-byte array with the first
            // half at offset 0 and the second at offset 60000.
            byte[] originalData = new byte[decompressedWSQFirst.length + decompressedWSQSecond
                    .length];

            System.arraycopy(decompressedWSQFirst, 0, originalData, 0, decompressedWSQFirst.length);

            System.arraycopy(decompressedWSQSecond, 0, originalData, decompressedWSQFirst.length,
                    decompressedWSQSecond.length);

            Log.v(TAG, "originalData " + originalData.length);
            decompressedWSQFirst = null;
            decompressedWSQSecond = null;
            onDecompressWsqListener.onDecompressWsq(resultCode, originalData);
            return;

        } else {
            Log.v(TAG, "onDecompressWsq: ResultCode: " + resultCode + ", pathHint: " + rawImageHint);
        }

    }

    /**
     * Each eye's quality is built only when its int array is present, so a missing array gives a
     * null IrisQuality for that eye.
     */
    private void convertToKind7Result(Message msg) {
        if (convertToKind7Listener == null) {
            return;
        }
        ResultCode resultCode = getResultCode(msg);
        String irisLeftKind7Path = null;
        IrisQuality irisQualityLeft = null;
        String irisRightKind7Path = null;
        IrisQuality irisQualityRight = null;
        Bundle bundle = msg.getData();
        if (bundle != null) {
            irisLeftKind7Path = bundle.getString("KIND7_LEFT_FILEPATH");
            irisRightKind7Path = bundle.getString("KIND7_RIGHT_FILEPATH");
            int[] qualityArray = bundle.getIntArray("IRIS_QUALITY_LEFT");
            if (qualityArray != null) irisQualityLeft = IrisQuality.fromArray(qualityArray);
            qualityArray = bundle.getIntArray("IRIS_QUALITY_RIGHT");
            if (qualityArray != null) irisQualityRight = IrisQuality.fromArray(qualityArray);
        }
        convertToKind7Listener.onConvertToKind7(resultCode,
                irisLeftKind7Path,
                irisQualityLeft,
                irisRightKind7Path,
                irisQualityRight);
    }

	/**
	 * faceQuality stays null when the reply has no FACE_QUALITY array.
	 */
	private void getFaceQualityResult(Message msg) {
        Log.d(TAG, "getFaceQualityResult");
        if (getFaceQualityListener == null) {
            return;
        }
        ResultCode resultCode = getResultCode(msg);
        FaceQuality faceQuality = null;
        Bundle bundle = msg.getData();
        if (bundle != null) {
            double[] qualityArray = bundle.getDoubleArray("FACE_QUALITY");
            if (qualityArray != null) {
                faceQuality = FaceQuality.fromArray(qualityArray);
            }
        }
        getFaceQualityListener.onGetFaceQuality(resultCode, faceQuality);
	}

	/**
	 * Passes arg1 to the listener as a plain int, not mapped through getResultCode, together with
	 * the STATUS STRING value.
	 */
	private void enrollResult(Message msg) {
        Log.d(TAG, "convertWsqResult");

        if (enrollListener == null) {
            return;
        }

        int resultCode = msg.arg1;

        String statusString = null;

        Bundle bundle = msg.getData();

        if (bundle != null) {
            statusString = bundle.getString("STATUS STRING");
        }

        enrollListener.onEnroll(resultCode, statusString);
	}

	/**
	 * arg1 is passed unmapped; missing bundle keys fall back to 0 or null through the getters that
	 * take a default.
	 */
	private void matchResult(Message msg) {
        Log.d(TAG, "matchResult");

        if (matchListener == null) {
            return;
        }

        int resultCode = msg.arg1;
        long subjectID = 0;
        String subjectName = null;
        String gps = null;
        int fpMatchScore = 0;
        int irisMatchScore = 0;
        int faceMatchScore = 0;
        String faceImagePath = null;
        Bundle bundle = msg.getData();

        if (bundle != null) {
        	subjectID = bundle.getLong("SUBJECT ID", 0);
        	subjectName = bundle.getString("SUBJECT NAME", null);
        	gps = bundle.getString("GPS", null);
        	fpMatchScore = bundle.getInt("FPMATCH", 0);
        	irisMatchScore = bundle.getInt("IRISMATCH", 0);
        	faceMatchScore = bundle.getInt("FACEMATCH", 0);
        	faceImagePath = bundle.getString("FACEIMAGE", null);
        }

        matchListener.onMatch(resultCode, subjectName, subjectID, gps, fpMatchScore, irisMatchScore, faceMatchScore, faceImagePath);
	}

    // arg1: 1 = OK, 3 = intermediate, anything else = failure.
    private ResultCode getResultCode(Message msg) {
        ResultCode resultCode;
        int intResultCode = msg.arg1;
        // For example, arg1 values of 0 and 2 both map to FAIL.
        if (intResultCode == 1) {
            resultCode = ResultCode.OK;
        } else if (intResultCode == 3) {
            resultCode = ResultCode.INTERMEDIATE;
        } else {
            resultCode = ResultCode.FAIL;
        }
        return resultCode;
    }

    /**
     * Reads arg2, not arg1. 95, 96 and 97 map to TIMEDOUT, SCREEN_OFF and SYSTEM_OFF; any other
     * value maps to NORMAL, including the 0 left by senders that use obtain with zero arguments.
     */
    private CloseReasonCode getReasonCode(Message msg) {
        CloseReasonCode closeReasonCode;
        int intReasonCode = msg.arg2;
        switch (intReasonCode) {
            case 95:
                closeReasonCode = CloseReasonCode.TIMEDOUT;
                break;
            case 96:
                closeReasonCode = CloseReasonCode.SCREEN_OFF;
                break;
            case 97:
                closeReasonCode = CloseReasonCode.SYSTEM_OFF;
                break;
            default:
                closeReasonCode = CloseReasonCode.NORMAL;
                break;
        }
        return closeReasonCode;
    }

    /**
     * Runs on syncLooper. It builds a response for every reply, success or not, so cardCommandSync
     * returns a non-null value whenever a reply arrives before the timeout.
     */
    private void onCardSyncCommandResult(Message msg) {
        Log.d(TAG, "onCardSyncCommandResult");

        ResultCode resultCode = getResultCode(msg);
        byte statusWord1 = 0;
        byte statusWord2 = 0;
        byte[] cardCommandResponseData = null;
        Bundle bundle = msg.getData();
        if (bundle != null) {
            cardCommandResponseData = bundle.getByteArray("data");
            statusWord1 = bundle.getByte("sw1");
            statusWord2 = bundle.getByte("sw2");
            if (cardCommandResponseData != null) {
                Log.d(TAG, "Received data from card sync command " + cardCommandResponseData + " " +
                        "of length " + cardCommandResponseData.length);
            } else {
                Log.d(TAG, "Received data from card sync command as null");
            }
        } else {
            Log.e(TAG, "Received null bundle from card sync command");
        }

        cardSyncResponseData = new CardCommandResponse(statusWord1,
                statusWord2,
                cardCommandResponseData,
                resultCode);

        // count down the cardCommand sync command to return
        if ((cardSyncResponse != null) && (cardSyncResponse.getCount() > 0)) {
            Log.i(TAG, "Counting down cardSyncResponse");
            cardSyncResponse.countDown();
        } else {

            Log.i(TAG, "cardSyncResponse count is < 0, can't count down further");
        }
    }

    /**
     * Runs on cardConnectLooper. Only an OK result sets the flag to true; every reply counts the
     * latch down.
     */
    private void onCardConnectCommandResult(Message msg) {
        Log.d(TAG, "onCardConnectCommandResult");
        Bundle bundle = msg.getData();
        ResultCode resultCode = getResultCode(msg);
        if (bundle != null) {
            if (resultCode == ResultCode.OK) {
                cardConnectResponseData = true;
            } else {
                cardConnectResponseData = false;
            }
        } else {
            cardConnectResponseData = false;
            Log.e(TAG, "Received null bundle from card connect command");
        }

        Log.d(TAG, "Received data from card connect command as: " + cardConnectResponseData);

        // count down the card connect sync command to return
        if ((cardConnectResponse != null) && (cardConnectResponse.getCount() > 0)) {
            Log.i(TAG, "Counting down cardConnectResponse");
            cardConnectResponse.countDown();
        } else {

            Log.i(TAG, "cardConnectResponse count is < 0, can't count down further");
        }
    }

    /**
     * Runs on cardDisconnectLooper, with the same rules as onCardConnectCommandResult.
     */
    private void onCardDisconnectCommandResult(Message msg) {
        Log.d(TAG, "onCardDisconnectCommandResult");
        Bundle bundle = msg.getData();
        ResultCode resultCode = getResultCode(msg);
        if (bundle != null) {
            if (resultCode == ResultCode.OK) {
                cardDisconnectResponseData = true;
            } else {
                cardDisconnectResponseData = false;

            }
        } else {
            cardDisconnectResponseData = false;
            Log.e(TAG, "Received null bundle from card disconnect command");
        }

        Log.d(TAG, "Received data from card disconnect command as: " + cardDisconnectResponseData);

        // count down the card disconnect sync command to return
        if ((cardDisconnectResponse != null) && (cardDisconnectResponse.getCount() > 0)) {
            Log.i(TAG, "Counting down cardDisconnectResponse");
            cardDisconnectResponse.countDown();
        } else {

            Log.i(TAG, "cardDisconnectResponse count is < 0, can't count down further");
        }
    }

    /**
     * A thread that owns a Looper. Its handler forwards each message to the manager's
     * handleSyncMessage, and the manager is held weakly.
     */
    private static class SyncLooperThread extends Thread {
        /**
         * volatile because run() writes it on this thread while the sync methods' worker threads
         * read it. It stays null until run() has prepared the Looper and built the handler.
         */
        private volatile Handler mSyncHandler;
        /**
         * Also read by initializeBiometrics to learn that finalizeBiometrics has quit the loopers.
         */
        private volatile boolean quitRequested;

        private Handler getSyncHandler() {
            return mSyncHandler;
        }

        /**
         * Ends the thread. A quit that comes before run() has made the handler is seen by run(),
         * which then does not loop.
         */
        private void quit() {
            quitRequested = true;
            Handler handler = mSyncHandler;
            if (handler != null) {
                // quitSafely lets messages that are already due be handled, then makes loop()
                // return so that run() and the thread end.
                handler.getLooper().quitSafely();
            }
        }

        private final WeakReference<BiometricsManager> outer;

        SyncLooperThread(BiometricsManager instance) {
            outer = new WeakReference<BiometricsManager>(instance);
        }

        @Override
        public void run() {
            Looper.prepare();

            // A Handler built with no Looper argument binds to the Looper prepared on this thread
            // just above.
            mSyncHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg == null) {
                        Log.d(TAG, "SyncLooperThread:: Got NULL message");
                    } else {
                        outer.get().handleSyncMessage(msg);
                    }
                }

            };
            // loop() blocks, dispatching sync replies, until finalizeBiometrics quits the looper.
            if (!quitRequested) {
                Looper.loop();
            }
        }
    }

    /**
     * Dispatches sync replies by code on whichever looper thread received them; each case writes
     * one result field and counts down its latch. Each reply carries the code of its request, so
     * the cases match the codes the sync methods send.
     */
    private void handleSyncMessage(Message msg) {

        switch (msg.what) {
            case 47:
                Log.d(TAG, "Got sync CARD_SYNC_COMMAND message");
                onCardSyncCommandResult(msg);
                break;
            case 49:
                Log.d(TAG, "Got sync GRAB_FINGERPRINT_SYNC message");
                onFingerprintSyncCommandResult(msg);
                break;

            case 50:
                Log.d(TAG, "Got card connect command message");
                onCardConnectCommandResult(msg);
                break;

            case 51:
                Log.d(TAG, "Got card disconnect command message");
                onCardDisconnectCommandResult(msg);
                break;

            default:
                Log.i(TAG, "Received unknown sync message, and the message is: " + msg.what);
                break;
        }
    }
}
