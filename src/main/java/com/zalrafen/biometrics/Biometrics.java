/*
 * Declares the client surface of the biometric device: capability queries, the fingerprint, iris,
 * smart card, NFC, MRZ and e-passport readers, template and image conversions, and enrolment and
 * matching. Most requests return nothing and deliver their outcome later through one of the
 * listener interfaces nested here. For overloaded methods, the type of listener passed in selects
 * which payload comes back. BiometricsActivity shows the life cycle: initializeBiometrics in
 * onCreate, requests afterwards, and finalizeBiometrics in onDestroy.
 */
package com.zalrafen.biometrics;

import android.graphics.Bitmap;

/**
 * Client API of the fingerprint device, implemented by BiometricsManager. Requests are
 * asynchronous unless named Sync. Each listener is called on the thread that built the manager.
 */
public interface Biometrics {

    /**
     * Outcome of a request. INTERMEDIATE is a progress report; a final OK or FAIL follows it.
     */
    enum ResultCode {
        OK,
        /**
         * A listener that can receive INTERMEDIATE is called more than once per request, so it
         * must not treat every call as the end.
         */
        INTERMEDIATE,
        FAIL
    }

    // Why a reader was closed.
    enum CloseReasonCode {
        NORMAL,
        TIMEDOUT,
        SCREEN_OFF,
        SYSTEM_OFF
    }

    /**
     * Passed to every asynchronous grabFingerprint overload; grabFingerprintSync takes no scan
     * type.
     */
    enum ScanType {
        SINGLE_FINGER,
        TWO_FINGERS,
        TWO_FINGERS_SPLIT,
        ROLL_SINGLE_FINGER
    }

    /**
     * Selects the eye for captureIrises. OnIrisesCapturedListener's callback has parameters for
     * both a left and a right bitmap and file path.
     */
    enum EyeSelection {
        LEFT_EYE,
        RIGHT_EYE
    }

    // Template formats for convertToFmd and compareFmd.
    enum FmdFormat {
        ANSI_378_2004,
        ISO_19794_2_2005
    }

    /**
     * Returned by getFingerprintScannerType: NONE or one constant per scanner model.
     */
    enum FingerprintScannerType {
        NONE,
        FAP10,
        FAP20,
        FAP30,
        FAP45
    }

    interface OnInitializedListener {
        // versionName is the service's version, minimumVersionName the one this client needs.
        void onInitialized(ResultCode resultCode, String versionName, String minimumVersionName);
    }

    /**
     * The four grab listeners share onCloseFingerprintReader and differ only in what
     * onFingerprintGrabbed delivers. This one gives the bitmap, the iso bytes, a file path and a
     * hint.
     */
    interface OnFingerprintGrabbedListener {
        void onFingerprintGrabbed(ResultCode resultCode, Bitmap bitmap, byte[] iso,
                String filePath, String hint);

        void onCloseFingerprintReader(ResultCode resultCode, CloseReasonCode closeReasonCode);
    }

    /**
     * The plain grab result plus the rawImage byte array.
     */
    interface OnFingerprintGrabbedRawListener {
        void onFingerprintGrabbed(ResultCode resultCode, Bitmap bitmap, byte[] iso,
                String filePath, byte[] rawImage, String hint);

        void onCloseFingerprintReader(ResultCode resultCode, CloseReasonCode closeReasonCode);
    }

    /**
     * Adds a bitmap, iso bytes and a file path for each of two fingers, beside the combined ones.
     */
    interface OnFingerprintGrabbedFullListener {
        void onFingerprintGrabbed(ResultCode resultCode, Bitmap bitmap, Bitmap bitmapFinger1,
                Bitmap bitmapFinger2, byte[] iso, byte[] isoFinger1, byte[] isoFinger2,
                String filePath, String filePathFinger1, String filePathFinger2, String hint);

        void onCloseFingerprintReader(ResultCode resultCode, CloseReasonCode closeReasonCode);
    }

    /**
     * Adds the path of a WSQ file and an NFIQ score to the plain grab result.
     */
    interface OnFingerprintGrabbedWSQListener {
        void onFingerprintGrabbed(ResultCode resultCode, Bitmap bitmap, byte[] iso,
                String filePath, String wsqFilePath, String hint, int nfiqScore);

        void onCloseFingerprintReader(ResultCode resultCode, CloseReasonCode closeReasonCode);
    }

    /**
     * Status listener passed to openFingerprintReader. Its close callback has the same shape as
     * the one on the grab listeners.
     */
    interface FingerprintReaderStatusListener {
        void onOpenFingerprintReader(ResultCode resultCode, String hint);

        void onCloseFingerprintReader(ResultCode resultCode, CloseReasonCode closeReasonCode);
    }

    interface CardReaderStatusListner {
        void onCardReaderOpen(ResultCode resultCode);

        void onCardReaderClosed(ResultCode resultCode, CloseReasonCode closeReasonCode);
    }

    /**
     * sw1 and sw2 are the two ISO 7816 status bytes a card returns after an APDU, and data is the
     * response body that precedes them.
     */
    interface OnCardCommandListener {
        void onCardCommandComplete(ResultCode resultCode, byte sw1, byte sw2, byte[] data);
    }

    // Taken by the code 47 cardCommand overload, which never calls it.
    interface OnCardCommandSyncResultListener {
    }

    /**
     * Gives both the previous and the current status as ints, so a listener can act on the change
     * itself. atr is the card's answer-to-reset, as a string.
     */
    interface OnCardStatusListener {
        void onCardStatusChange(String atr, int prevStatus, int currentStatus);
    }

    interface OnEktpCardReadListener {
        void OnEktpCardRead(ResultCode resultCode, String hint, byte[] data);
    }

    interface OnNfcUpdateListener {
        void onNfcUpdateStatus(ResultCode resultCode, String hint);
    }

    interface MRZStatusListener {
        void onMRZOpen(ResultCode resultCode);

        void onMRZClose(ResultCode resultCode, CloseReasonCode closeReasonCode);
    }

    interface OnMrzReadListener {
        void onMrzRead(ResultCode resultCode, String hint, byte[] rawData, String rawString,
                String parsedString);
    }

    interface OnMrzDocumentStatusListener {
        void onMrzDocumentStatusChange(int prevStatus, int currentStatus);
    }

    interface EpassportReaderStatusListner {
        void onEpassportReaderOpen(ResultCode resultCode);

        void onEpassportReaderClosed(ResultCode resultCode, CloseReasonCode closeReasonCode);
    }

    interface OnEpassportCardStatusListener {
        void onEpassportCardStatusChange(int prevStatus, int currentStatus);
    }

    interface OnEpassportCommandListener {
        void onEpassportCommandComplete(ResultCode resultCode, byte sw1, byte sw2, byte[] data);
    }

    /**
     * Answers both setPreferences and getPreferences with a key and its value.
     */
    interface PreferencesListener {
        void onPreferences(ResultCode resultCode, String key, String value);
    }

    interface OnIrisesCapturedListener {
        void onIrisesCaptured(ResultCode resultCode, Bitmap leftBitmap, Bitmap rightBitmap,
                String leftFilePath, String rightFilePath, String status);

        void onCloseIrisScanner(ResultCode resultCode, CloseReasonCode closeReasonCode);
    }

    /**
     * One of two finger quality listeners. This one gets a single int for a Bitmap passed to
     * getFingerQuality, while OnFingerQualityListener gets a FingerQuality object for a file path.
     */
    interface OnGetFingerQualityListener {
        void onGetFingerQuality(ResultCode resultCode, int quality);
    }

    interface OnFingerQualityListener {
        void onGetFingerQuality(ResultCode resultCode, FingerQuality quality);
    }

    interface OnGetFaceQualityListener {
        void onGetFaceQuality(ResultCode resultCode, FaceQuality quality);
    }

    interface OnConvertToJpegListener {
        void onConvertToJpeg(ResultCode resultCode, String filePath);
    }

    /**
     * Answers both convertToFmd overloads, the one taking a Bitmap and the one taking WSQ bytes.
     * fmd is the template in the FmdFormat that was requested.
     */
    interface OnConvertToFmdListener {
        void onConvertToFmd(ResultCode resultCode, byte[] fmd);
    }

    /**
     * score is a float, unlike the int per-modality scores that OnMatchListener reports.
     */
    interface OnCompareFmdListener {
        void onCompareFmd(ResultCode resultCode, float score);
    }

    interface OnConvertToWsqListener {
        void onConvertToWsq(ResultCode resultCode, String wsqFilePath);
    }

    interface OnDecompressWsqListener {
        void onDecompressWsq(ResultCode resultCode, byte[] data);
    }

    interface OnFmdToCcfConversionListener {
        void onFmdToCcfConversion(ResultCode resultCode, byte[] ccf);
    }

    /**
     * Answers both convertCcfToFmd overloads. The second overload also passes the image width,
     * height and resolution, as shorts.
     */
    interface OnCcfToFmdConverionListener {
        void onCcfToFmdConversion(ResultCode resultCode, byte[] fmd);
    }

    interface OnCheckAlgorithmLicensesListener {
        void onCheckAlgorithmLicenses(ResultCode resultCode);
    }

    /**
     * Reports a file path and an IrisQuality for each eye, from convertToKind7.
     */
    interface OnConvertToKind7Listener {
        void onConvertToKind7(ResultCode resultCode, String leftKind7FilePath,
                IrisQuality leftQuality, String rightKind7FilePath, IrisQuality rightQuality);
    }

    // Enroll and match report the service's raw result number (1 = OK) instead of a ResultCode.
    interface OnEnrollListener {
        void onEnroll(int resultCode, String status);
    }

    /**
     * Gives one int match score per modality (fingerprint, iris and face), along with the matched
     * subject's name, id and gps text.
     */
    interface OnMatchListener {
        void onMatch(int resultCode, String subjectName, long subjectId, String gps,
                int fpMatchScore, int irisMatchScore, int faceMatchScore, String faceImagePath);
    }

    /**
     * Takes the only set-up listener. BiometricsActivity calls this right after building the
     * manager.
     */
    void initializeBiometrics(OnInitializedListener initializedListener);

    /**
     * BiometricsActivity passes false from onDestroy.
     */
    void finalizeBiometrics(boolean stopService);

    /**
     * These register methods set listeners that report changes as they happen, not answers to a
     * single request.
     */
    void registerCardStatusListener(OnCardStatusListener listener);

    void registerMrzReadListener(OnMrzReadListener listener);

    void registerMrzDocumentStatusListener(OnMrzDocumentStatusListener listener);

    void registerEpassportCardStatusListener(OnEpassportCardStatusListener listener);

    String getSDKVersion();

    String getDeviceId();

    /**
     * The has... queries return booleans directly, so a caller can check for a reader before
     * opening it.
     */
    boolean hasCardReader();

    boolean hasFingerprintScanner();

    boolean hasIrisScanner();

    boolean hasNfcCard();

    boolean hasMrzReader();

    boolean hasUsbCamera();

    boolean hasFmdMatcher();

    boolean hasUsbFileAccessEnabling();

    String getProductName();

    FingerprintScannerType getFingerprintScannerType();

    String getDeviceLibraryVersion();

    void cancelCapture();

    boolean cameraFlashControl(boolean setFlashOn);

    /**
     * The listener given here receives onCardReaderOpen and later onCardReaderClosed with a
     * reason; cardCloseCommand takes no listener of its own.
     */
    void cardOpenCommand(CardReaderStatusListner listener);

    void cardCloseCommand();

    /**
     * protocolT0T1 chooses between the T=0 and T=1 smart-card transmission protocols.
     */
    void cardCommand(ApduCommand apduCommand, boolean protocolT0T1,
            OnCardCommandListener listener);

    void cardCommand(ApduCommand apduCommand, boolean protocolT0T1,
            OnCardCommandSyncResultListener listener);

    /**
     * Blocking calls that report success as a boolean instead of through a listener.
     */
    boolean cardConnectSync(int timeout);

    boolean cardDisconnectSync(int timeout);

    void ektpCardReadCommand(int nfcType, byte[] data, OnEktpCardReadListener listener);

    void updateNfcStatus(OnNfcUpdateListener listener);

    /**
     * Blocking grab that returns a FingerprintSyncResponse instead of calling a listener.
     */
    FingerprintSyncResponse grabFingerprintSync(int timeout);

    /**
     * Seven overloads. They differ in the listener type, which selects the payload, and in whether
     * a saveToDisk flag is passed.
     */
    void grabFingerprint(ScanType scanType, OnFingerprintGrabbedListener listener);

    void grabFingerprint(ScanType scanType, boolean saveToDisk,
            OnFingerprintGrabbedListener listener);

    void grabFingerprint(ScanType scanType, boolean saveToDisk,
            OnFingerprintGrabbedRawListener listener);

    void grabFingerprint(ScanType scanType, OnFingerprintGrabbedFullListener listener);

    void grabFingerprint(ScanType scanType, boolean saveToDisk,
            OnFingerprintGrabbedFullListener listener);

    void grabFingerprint(ScanType scanType, OnFingerprintGrabbedWSQListener listener);

    void grabFingerprint(ScanType scanType, boolean saveToDisk,
            OnFingerprintGrabbedWSQListener listener);

    void openFingerprintReader(FingerprintReaderStatusListener listener);

    void closeFingerprintReader();

    /**
     * convertFmdToCcf and convertCcfToFmd convert in opposite directions between the two template
     * encodings.
     */
    void convertFmdToCcf(byte[] fmd, OnFmdToCcfConversionListener listener);

    void convertCcfToFmd(byte[] ccf, OnCcfToFmdConverionListener listener);

    void convertCcfToFmd(byte[] ccf, short width, short height, short dpiX, short dpiY,
            OnCcfToFmdConverionListener listener);

    void captureIrises(EyeSelection eyeSelection, OnIrisesCapturedListener listener);

    void closeIrisScanner();

    void getFingerQuality(Bitmap bitmap, OnGetFingerQualityListener listener);

    void getFingerQuality(String fingerprintFilePath, OnFingerQualityListener listener);

    void convertToJpeg(String filePath, int faceQuality, OnConvertToJpegListener listener);

    void enableFileAccessOverUsb(boolean enable);

    void convertToFmd(Bitmap bitmap, FmdFormat fmdFormat, OnConvertToFmdListener listener);

    void convertToFmd(byte[] wsqArray, FmdFormat fmdFormat, OnConvertToFmdListener listener);

    void compareFmd(byte[] fmd1, byte[] fmd2, FmdFormat fmdFormat,
            OnCompareFmdListener listener);

    void readMRZ(OnMrzReadListener listener);

    void openMRZ(MRZStatusListener listener);

    void closeMRZ();

    void setPreferences(String key, String value, PreferencesListener listener);

    void getPreferences(String key, PreferencesListener listener);

    void ePassportOpenCommand(EpassportReaderStatusListner listener);

    void ePassportCloseCommand();

    void ePassportCommand(ApduCommand apduCommand, boolean protocolT0T1,
            OnEpassportCommandListener listener);

    void checkAlgorithmLicenses(OnCheckAlgorithmLicensesListener listener);

    /**
     * bitrate is the WSQ compression rate; a lower rate gives a smaller file.
     */
    void convertToWsq(String bmpFilePath, float bitrate, OnConvertToWsqListener listener);

    void decompressWsq(String wsqFilePath, OnDecompressWsqListener listener);

    void convertToKind7(String leftIrisFilePath, String rightIrisFilePath,
            OnConvertToKind7Listener listener);

    void getFaceQuality(String facePngPath, OnGetFaceQualityListener listener);

    /**
     * Enrolment takes the fingerprint file name, the left and right iris, the face, a subject name
     * and gps text. matchBiometric takes the same biometric inputs without name or gps, and
     * OnMatchListener returns the matched subject.
     */
    void enrollBiometric(String subjectName, String gps, String fpFilename, String irisLeft,
            String irisRight, String face, OnEnrollListener listener);

    void matchBiometric(String fpFilename, String irisLeft, String irisRight, String face,
            OnMatchListener listener);
}
