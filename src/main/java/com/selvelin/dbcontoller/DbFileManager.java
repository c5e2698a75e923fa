package com.selvelin.dbcontoller;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.selvelin.main.SplashScreenActivity;

import java.io.File;
import java.util.Calendar;

/**
 * All state is static. externaldir2 is only set by the createInitizationFolders methods. Before
 * that, File(null, child) resolves from the filesystem root, for example
 * /DradeTixApp/Databases.
 */
public final class DbFileManager {
    static File externaldir;
    static String dbpath;
    static String dbname;
    static Context _context;
    static File externaldir2;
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
    static String seperator = File.separator;

    /**
     * Returns a Singleton instance of DbFileManager
     */
    public static synchronized DbFileManager getInstance() {
        if (sInstance == null) {
            sInstance = new DbFileManager();
        }
        return sInstance;
    }

    private DbFileManager() {
    }

    /**
     * A fixed path under primary external storage, unaffected by externaldir2.
     */
    public static String defaultDbfile() {
        File d = new File(
            Environment.getExternalStorageDirectory(),
            File.separator + "Android" + File.separator + "DradeTixApp");

        return new StringBuilder().append(d.getAbsolutePath())
            .append(File.separator).append("FleetBio2.db3").toString();
    }

    /**
     * Depends on externaldir2 being set first. Otherwise this gives
     * /DradeTixApp/Databases/WaecGhBio.db3 from the root.
     */
    public static File dyanamicDbfile() {
        StateDetail.getStateDetail("");
        File dyna = new File(getDatabaseFolder(), File.separator
            + DATABASE_NAME + DATABASE_EXTENSION);
        return dyna;
    }

    /**
     * getExternalFilesDirs needs API 19. Returns false without creating anything unless a second
     * storage volume is present and the database file already exists in its files dir.
     */
    @TargetApi(19)
    public static boolean createInitizationFolders(Context c) {
        File[] volumes = c.getExternalFilesDirs("");
        if (volumes.length < 2 || !new File(volumes[1], seperator + APPLICATION_DATABASE_FOLDER + seperator
            + DATABASE_FOLDER + seperator + DATABASE_NAME + DATABASE_EXTENSION).exists()) {
            return false;
        }
        ;

        DbFileManager._context = c;
        // second external files dir, i.e. the removable SD card
        externaldir2 = volumes[1];
        // make the folders

        File dypix = new File(externaldir2, seperator + APPLICATION_DATABASE_FOLDER);
        if ((dypix.exists()) == false) {
            dypix.mkdir();
        }
        ;
        dypix.exists();

        File ddyna = new File(externaldir2, seperator + APPLICATION_DATABASE_FOLDER + seperator
            + DATABASE_FOLDER);
        if ((ddyna.exists()) == false) {
            ddyna.mkdir();
        }
        ;
        ddyna.exists();

        File d2 = new File(externaldir2,
            seperator + APPLICATION_DATABASE_FOLDER + seperator
                + STUDENT_IMAGE_FOLDER);
        if ((d2.exists()) == false) {
            d2.mkdir();
        }
        ;
        d2.exists();

        File d3 = new File(externaldir2,
            seperator + APPLICATION_DATABASE_FOLDER + seperator
                + FINGERS_ANSI_FOLDER);
        if ((d3.exists()) == false) {
            d3.mkdir();
        }
        ;
        new File(externaldir2, seperator + APPLICATION_DATABASE_FOLDER + seperator + FINGERS_FOLDER).mkdir();
        new File(ddyna, seperator + STUDENT_IMAGE_FOLDER).mkdir();

        File d4 = new File(externaldir2, seperator + APPLICATION_DATABASE_FOLDER + seperator + MALPRACTICE_FOLDER);
        if (!d4.isDirectory()) {
            d4.mkdir();
        }

        // The result reflects only the top folder, not the subfolders.
        return dypix.exists();
    }

    /**
     * The root ends up as /storage/emulated/0 on primary storage. Folder creation order matters
     * because mkdir makes one level at a time.
     */
    public static boolean createInitizationFoldersInternalStorage() {
        externaldir2 = new File("/storage/emulated/0/ACMEBIO");
        externaldir2 = new File("/storage/emulated/0");
        externaldir2.exists();

        // make the folders

        File dypix = new File(externaldir2, seperator + APPLICATION_DATABASE_FOLDER);
        if ((dypix.exists()) == false) {
            dypix.mkdir();
        }
        ;

        File ddyna = new File(externaldir2, seperator + APPLICATION_DATABASE_FOLDER + seperator
            + DATABASE_FOLDER);
        if ((ddyna.exists()) == false) {
            ddyna.mkdir();
        }
        ;

        File d2 = new File(externaldir2,
            seperator + APPLICATION_DATABASE_FOLDER + seperator
                + STUDENT_IMAGE_FOLDER);
        if ((d2.exists()) == false) {
            d2.mkdir();
        }
        ;

        File d3 = new File(externaldir2,
            seperator + APPLICATION_DATABASE_FOLDER + seperator
                + FINGERS_ANSI_FOLDER);
        if ((d3.exists()) == false) {
            d3.mkdir();
        }
        ;
        new File(externaldir2, seperator + APPLICATION_DATABASE_FOLDER + seperator + FINGERS_FOLDER).mkdir();
        new File(ddyna, seperator + STUDENT_IMAGE_FOLDER).mkdir();

        File d4 = new File(externaldir2, seperator + APPLICATION_DATABASE_FOLDER + seperator + MALPRACTICE_FOLDER);
        if (!d4.isDirectory()) {
            d4.mkdir();
        }

        System.out.println(ddyna);
        return dypix.exists();
    }

    public static boolean CheckIfDeviceDateSet() {
        Calendar now = Calendar.getInstance();

        // a year before 2015 means the device date has not been set
        int year = now.get(Calendar.YEAR);
        Log.d(TAG, "current device date : " + year);
        if (year < 2015) {

            return false;
        }
        ;

        return true;
    }

    /**
     * Gives <externaldir2>/DradeTixApp/Databases. The trailing separator is dropped by File.
     */
    public static File getDatabaseFolder() {

        return new File(externaldir2, seperator + APPLICATION_DATABASE_FOLDER
            + seperator + DATABASE_FOLDER + seperator);
    }

    /**
     * Always on primary storage, unaffected by externaldir2.
     */
    public static File getSDdatabaseFolder() {
        File externaldir = new File("/storage/emulated/0/ACMEBIO");
        externaldir = new File("/storage/emulated/0");

        return new File(externaldir, seperator + APPLICATION_DATABASE_FOLDER
            + seperator + DATABASE_FOLDER + seperator);

    }

    /**
     * "ABC" gives <externaldir2>/DradeTixApp/Databases/StudentPassport/ABC.db3, which is
     * under Databases rather than getPassportFolder.
     */
    public static String fetchDynamicPixDbfile(String studentExamName) {
        File d = new File(externaldir2, seperator + APPLICATION_DATABASE_FOLDER
            + seperator + DATABASE_FOLDER + seperator + STUDENT_IMAGE_FOLDER);

        return new StringBuilder().append(d.getAbsolutePath())
            .append(seperator).append(studentExamName).append(".db3")
            .toString();

    }

    public static File getFingerTemplateFolder() {
        File ff = new File(externaldir2, seperator + APPLICATION_DATABASE_FOLDER
            + seperator + FINGERS_FOLDER + seperator);

        return ff;

    }


    public static File getMalpracticeFolder() {

        File ff = new File(externaldir2, seperator + APPLICATION_DATABASE_FOLDER
            + seperator + MALPRACTICE_FOLDER + seperator);

        return ff;

    }
    


    /**
     * 1 selects FINGERS_ANSI_FOLDER, 2 selects FINGERS_FOLDER, and any other value returns null.
     */
    public static File getFingerTemplateFolder(int matchingType){
        File ff = null;
        switch (matchingType) {
            case MATCHING_TYPE_CROSSMATCH:
                ff = new File(externaldir2, seperator + APPLICATION_DATABASE_FOLDER
                    + seperator + FINGERS_ANSI_FOLDER + seperator);
                Log.i(TAG, "Loading finger data for Crossmatch -" + ff.getPath());
                return ff;
            case MATCHING_TYPE_NEUROTECHNOLOGY:
                ff = new File(externaldir2, seperator + APPLICATION_DATABASE_FOLDER
                    + seperator + FINGERS_FOLDER + seperator);
                Log.i(TAG, "Loading finger data for NT -" + ff.getPath());
                return ff;
        }


       return null;

    }

    public static File getPassportFolder() {
        File ff = new File(externaldir2, seperator + APPLICATION_DATABASE_FOLDER
            + seperator + STUDENT_IMAGE_FOLDER + seperator);

        return ff;

    }

    public static File getConfigFile() {
        File ff = new File(externaldir2, seperator + APPLICATION_DATABASE_FOLDER
            + seperator + CONFIG_FILE);

        return ff;

    }

    /**
     * Returns SplashScreenActivity.devTrack, which may be null. context is not read.
     */
    public static DeviceTracker getDeviceId(Context context) {

        if (SplashScreenActivity.devTrack != null)
            return SplashScreenActivity.devTrack;
        return null;
    }

    public static String GetAttendanceServiceURL() {

        return "https://attendance.example/SynchService/GhSynchAttendanceList";
    }

    public static String GetDeviceTrackeServiceURL() {
        return "https://devicetracker.example/BiometricDeviceTracker/SynchDeviceDetail";
    }

    public static String GetMalpracticeServiceURL() {
         return "https://attendance.example/SynchService/GhSynchMalpracticeList";

    }


}
