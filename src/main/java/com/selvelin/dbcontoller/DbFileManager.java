/*
 * Resolves the app's folders and files under the static storageRoot and creates that folder tree.
 * One of the two createInitializationFolders methods must run first, setting storageRoot to the
 * second external volume or to primary emulated storage; the other path getters then build on it,
 * except defaultDbfile and getSDdatabaseFolder, which use fixed roots. Whichever initializer ran
 * last decides where all later lookups point. The class also maps matching types to template
 * folders, checks that the device clock looks set, and supplies fixed service endpoints.
 */
package com.selvelin.dbcontoller;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.selvelin.main.SplashScreenActivity;

import java.io.File;
import java.util.Calendar;

/**
 * All state is static. storageRoot is only set by the createInitializationFolders methods. Before
 * that, File(null, child) resolves from the filesystem root, for example
 * /DradeTixApp/Databases.
 */
public final class DbFileManager {
    static File externaldir;
    static String dbpath;
    static String dbname;
    /**
     * Set only by createInitializationFolders(Context), and only after its database check passes.
     */
    static Context _context;
    static File storageRoot;
    /**
     * getInstance hands out one shared object, though every method here is static and it carries
     * no state of its own.
     */
    static DbFileManager sInstance;
    static final String TAG = DbFileManager.class
        .getSimpleName();
    public static final String APPLICATION_DATABASE_FOLDER = "DradeTixApp";
    public static final String DATABASE_FOLDER = "Databases";
    public static final String FINGERS_FOLDER = "FingerTempate";
    public static final String FINGERS_ANSI_FOLDER = "FingerTemplateANSI";
    public static final String STUDENT_IMAGE_FOLDER = "StudentPassport";
    public static final String MALPRACTICE_FOLDER = "Malpractice";
    public static final int MATCHING_TYPE_CROSSMATCH = 1;
    public static final int MATCHING_TYPE_NEUROTECHNOLOGY = 2;
    public static final String CONFIG_FILE = "config.txt";
    public static final String DATABASE_NAME = "WaecGhBio";
    public static final String DATABASE_EXTENSION = ".db3";
    /**
     * Child paths below start with this separator; File(parent, child) still resolves them under
     * parent, so "/DradeTixApp" becomes <root>/DradeTixApp rather than an absolute path.
     */
    static String seperator = File.separator;

    /**
     * Returns a Singleton instance of DbFileManager
     */
    public static synchronized DbFileManager getInstance() {
        // The synchronized method keeps two threads from each creating an instance.
        if (sInstance == null) {
            sInstance = new DbFileManager();
        }
        return sInstance;
    }

    private DbFileManager() {
    }

    /**
     * A fixed path under primary external storage, unaffected by storageRoot.
     */
    public static String defaultDbfile() {
        // Only builds the path; it does not create the folder or check that the file exists.
        File d = new File(
            Environment.getExternalStorageDirectory(),
            File.separator + "Android" + File.separator + "DradeTixApp");

        return new StringBuilder().append(d.getAbsolutePath())
            .append(File.separator).append("FleetBio2.db3").toString();
    }

    /**
     * Depends on storageRoot being set first. Otherwise this gives
     * /DradeTixApp/Databases/WaecGhBio.db3 from the root.
     */
    public static File dynamicDbfile() {
        StateDetail.getStateDetail("");
        return new File(getDatabaseFolder(), File.separator
            + DATABASE_NAME + DATABASE_EXTENSION);
    }

    /**
     * getExternalFilesDirs needs API 19. Returns false without creating anything unless a second
     * storage volume is present and the database file already exists in its files dir.
     */
    @TargetApi(19)
    public static boolean createInitializationFolders(Context c) {
        // Index 0 is the primary volume and index 1 the first secondary one; a device with no
        // removable storage returns a single entry, so the method returns false there.
        File[] volumes = c.getExternalFilesDirs("");
        if (volumes.length < 2 || !new File(volumes[1], seperator + APPLICATION_DATABASE_FOLDER + seperator
            + DATABASE_FOLDER + seperator + DATABASE_NAME + DATABASE_EXTENSION).exists()) {
            return false;
        }

        // Stored only once the database check passes, so a false return leaves _context and
        // storageRoot unchanged.
        DbFileManager._context = c;
        // second external files dir, i.e. the removable SD card
        storageRoot = volumes[1];
        // make the folders

        File appFolder = new File(storageRoot, seperator + APPLICATION_DATABASE_FOLDER);
        // mkdir makes one level only, so the app folder must be created before any folder beneath
        // it, and Databases before Databases/StudentPassport.
        if (!appFolder.exists()) {
            appFolder.mkdir();
        }

        File databaseFolder = new File(storageRoot, seperator + APPLICATION_DATABASE_FOLDER + seperator
            + DATABASE_FOLDER);
        if (!databaseFolder.exists()) {
            databaseFolder.mkdir();
        }

        File passportFolder = new File(storageRoot,
            seperator + APPLICATION_DATABASE_FOLDER + seperator
                + STUDENT_IMAGE_FOLDER);
        if (!passportFolder.exists()) {
            passportFolder.mkdir();
        }

        File ansiFingersFolder = new File(storageRoot,
            seperator + APPLICATION_DATABASE_FOLDER + seperator
                + FINGERS_ANSI_FOLDER);
        if (!ansiFingersFolder.exists()) {
            ansiFingersFolder.mkdir();
        }
        // No existence check here; mkdir returns false for an existing folder and nothing reads
        // that result.
        new File(storageRoot, seperator + APPLICATION_DATABASE_FOLDER + seperator + FINGERS_FOLDER).mkdir();
        new File(databaseFolder, seperator + STUDENT_IMAGE_FOLDER).mkdir();

        File malpracticeFolder = new File(storageRoot, seperator + APPLICATION_DATABASE_FOLDER + seperator + MALPRACTICE_FOLDER);
        if (!malpracticeFolder.isDirectory()) {
            malpracticeFolder.mkdir();
        }

        // Reports only whether the app folder exists; a failed subfolder mkdir does not change the
        // result.
        return appFolder.exists();
    }

    public static boolean createInitializationFoldersInternalStorage() {
        // Overwrites storageRoot unconditionally and creates the same tree as the external-volume
        // initializer, with no precondition on the database file.
        storageRoot = new File("/storage/emulated/0");

        // make the folders

        File appFolder = new File(storageRoot, seperator + APPLICATION_DATABASE_FOLDER);
        if (!appFolder.exists()) {
            appFolder.mkdir();
        }

        File databaseFolder = new File(storageRoot, seperator + APPLICATION_DATABASE_FOLDER + seperator
            + DATABASE_FOLDER);
        if (!databaseFolder.exists()) {
            databaseFolder.mkdir();
        }

        File passportFolder = new File(storageRoot,
            seperator + APPLICATION_DATABASE_FOLDER + seperator
                + STUDENT_IMAGE_FOLDER);
        if (!passportFolder.exists()) {
            passportFolder.mkdir();
        }

        File ansiFingersFolder = new File(storageRoot,
            seperator + APPLICATION_DATABASE_FOLDER + seperator
                + FINGERS_ANSI_FOLDER);
        if (!ansiFingersFolder.exists()) {
            ansiFingersFolder.mkdir();
        }
        new File(storageRoot, seperator + APPLICATION_DATABASE_FOLDER + seperator + FINGERS_FOLDER).mkdir();
        new File(databaseFolder, seperator + STUDENT_IMAGE_FOLDER).mkdir();

        File malpracticeFolder = new File(storageRoot, seperator + APPLICATION_DATABASE_FOLDER + seperator + MALPRACTICE_FOLDER);
        if (!malpracticeFolder.isDirectory()) {
            malpracticeFolder.mkdir();
        }

        System.out.println(databaseFolder);
        return appFolder.exists();
    }

    public static boolean CheckIfDeviceDateSet() {
        Calendar now = Calendar.getInstance();

        // a year before 2015 means the device date has not been set
        int year = now.get(Calendar.YEAR);
        Log.d(TAG, "current device date : " + year);
        // Example: a clock reading 2014 returns false, while 2015 or later returns true.
        if (year < 2015) {

            return false;
        }

        return true;
    }

    /**
     * Gives <storageRoot>/DradeTixApp/Databases. The trailing separator is dropped by File.
     */
    public static File getDatabaseFolder() {

        return new File(storageRoot, seperator + APPLICATION_DATABASE_FOLDER
            + seperator + DATABASE_FOLDER + seperator);
    }

    /**
     * Always on primary storage, unaffected by storageRoot.
     */
    public static File getSDdatabaseFolder() {
        // This local shadows the static externaldir field and does not change it.
        File externaldir = new File("/storage/emulated/0");

        return new File(externaldir, seperator + APPLICATION_DATABASE_FOLDER
            + seperator + DATABASE_FOLDER + seperator);

    }

    /**
     * "ABC" gives <storageRoot>/DradeTixApp/Databases/StudentPassport/ABC.db3, which is
     * under Databases rather than getPassportFolder.
     */
    public static String fetchDynamicPixDbfile(String studentExamName) {
        File d = new File(storageRoot, seperator + APPLICATION_DATABASE_FOLDER
            + seperator + DATABASE_FOLDER + seperator + STUDENT_IMAGE_FOLDER);

        return new StringBuilder().append(d.getAbsolutePath())
            .append(seperator).append(studentExamName).append(".db3")
            .toString();

    }

    /**
     * Same folder that getFingerTemplateFolder(MATCHING_TYPE_NEUROTECHNOLOGY) returns.
     */
    public static File getFingerTemplateFolder() {
        return new File(storageRoot, seperator + APPLICATION_DATABASE_FOLDER
            + seperator + FINGERS_FOLDER + seperator);

    }


    public static File getMalpracticeFolder() {

        return new File(storageRoot, seperator + APPLICATION_DATABASE_FOLDER
            + seperator + MALPRACTICE_FOLDER + seperator);

    }
    


    /**
     * 1 gives FingerTemplateANSI and 2 gives FingerTempate under storageRoot; any other value
     * returns null, so callers must check the result.
     */
    public static File getFingerTemplateFolder(int matchingType){
        File ff = null;
        switch (matchingType) {
            case MATCHING_TYPE_CROSSMATCH:
                ff = new File(storageRoot, seperator + APPLICATION_DATABASE_FOLDER
                    + seperator + FINGERS_ANSI_FOLDER + seperator);
                Log.i(TAG, "Loading finger data for Crossmatch -" + ff.getPath());
                return ff;
            case MATCHING_TYPE_NEUROTECHNOLOGY:
                ff = new File(storageRoot, seperator + APPLICATION_DATABASE_FOLDER
                    + seperator + FINGERS_FOLDER + seperator);
                Log.i(TAG, "Loading finger data for NT -" + ff.getPath());
                return ff;
        }


       return null;

    }

    /**
     * Top-level StudentPassport under the app folder, separate from the Databases/StudentPassport
     * folder used by fetchDynamicPixDbfile.
     */
    public static File getPassportFolder() {
        return new File(storageRoot, seperator + APPLICATION_DATABASE_FOLDER
            + seperator + STUDENT_IMAGE_FOLDER + seperator);

    }

    /**
     * config.txt sits directly in the app folder, not under Databases.
     */
    public static File getConfigFile() {
        return new File(storageRoot, seperator + APPLICATION_DATABASE_FOLDER
            + seperator + CONFIG_FILE);

    }

    /**
     * Returns SplashScreenActivity.devTrack, or null when that field is null; the context argument
     * is not read.
     */
    public static DeviceTracker getDeviceTracker(Context context) {

        if (SplashScreenActivity.devTrack != null)
            return SplashScreenActivity.devTrack;
        return null;
    }

    /**
     * Fixed endpoints; the attendance and malpractice services share one base path and differ only
     * in the final segment.
     */
    public static String GetAttendanceServiceURL() {

        return "https://attendance.example/SynchService/GhSynchAttendanceList";
    }

    public static String GetDeviceTrackerServiceURL() {
        return "https://devicetracker.example/BiometricDeviceTracker/SynchDeviceDetail";
    }

    public static String GetMalpracticeServiceURL() {
         return "https://attendance.example/SynchService/GhSynchMalpracticeList";

    }


}
