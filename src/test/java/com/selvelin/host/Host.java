package com.selvelin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.Looper;

import com.digitalpersona.uareu.Fmd;
import com.digitalpersona.uareu.UareUGlobal;
import com.fleettech.neurotecfleet.NueroFleetUtil;
import com.selvelin.dbcontoller.DbFileManager;
import com.selvelin.services.AttendanceExportService;
import com.selvelin.services.FleetBioService;
import com.selvelin.standin.SyncServer;
import com.zalrafen.service.DeviceServiceStandIn;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part for the start command and the tests: the device storage and database, the
 * sync server and fingerprint device stand-ins, and the app's own services created and bound as
 * Android would.
 */
public final class Host {

    public static final File STORAGE = new File("/storage/emulated/0");
    public static final File DB = new File(STORAGE, "DradeTixApp/Databases/WaecGhBio.db3");

    public final SyncServer server;
    public final DeviceServiceStandIn device = new DeviceServiceStandIn();
    public final Map<Class<?>, Service> services = new HashMap<>();

    private Host(SyncServer server) {
        this.server = server;
    }

    public static Host start() throws Exception {
        STORAGE.mkdirs();
        Host host = new Host(SyncServer.start());
        host.server.clear();
        bindDevice(host.device.getBinder());
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        for (Class<? extends Service> type : List.of(FleetBioService.class, AttendanceExportService.class)) {
            Service service = Robolectric.setupService(type);
            host.services.put(type, service);
            shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                    new ComponentName(app, type), service.onBind(null));
        }
        return host;
    }

    /** Binds the fingerprint device and algorithms services, as the app asks for them, to device. */
    public static void bindDevice(IBinder device) {
        for (String pkg : new String[] {"com.zalrafen.service", "com.zalrafen.algorithms"}) {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(pkg + ".SERVICE").setPackage(pkg),
                    new ComponentName(pkg, pkg + ".SERVICE"), device);
        }
    }

    /** Hands each start request for one of the app's services to its instance. */
    public void deliverStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            for (Service service : services.values()) {
                if (service.getClass().getName().equals(intent.getComponent().getClassName())) {
                    service.onStartCommand(intent, 0, 1);
                }
            }
        }
    }

    /**
     * A new, empty exam database at the device path, made from the shipped schema, with the
     * storage folders the app makes at its start.
     */
    public static void freshDatabase() throws Exception {
        deleteTree(new File(STORAGE, "DradeTixApp"));
        fromSchema(DB, "WaecGhBio.sql");
        DbFileManager.createInitializationFoldersInternalStorage();
    }

    /** Makes the database file from a schema of src/main/sql with sqlite3, as the README does. */
    public static void fromSchema(File db, String schema) throws Exception {
        db.getParentFile().mkdirs();
        Process sqlite = new ProcessBuilder("sqlite3", db.getPath())
                .inheritIO().redirectInput(new File("src/main/sql/" + schema)).start();
        if (sqlite.waitFor() != 0) {
            throw new IllegalStateException("sqlite3 failed on " + schema);
        }
    }

    public static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    public static void sql(String sql, Object... args) {
        sql(DB, sql, args);
    }

    public static void sql(File file, String sql, Object... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            db.execSQL(sql, args);
        } finally {
            db.close();
        }
    }

    /** The first column of each row, as text. */
    public static List<String> column(String sql, String... args) {
        List<String> values = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            db.close();
        }
        return values;
    }

    /** A finger image: dark stripes of the given width on white. */
    public static Bitmap finger(int stripe) {
        int[] pixels = new int[64 * 64];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (i % 64) / stripe % 2 == 0 ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, 64, 64, Bitmap.Config.ARGB_8888);
    }

    /** The template the engine makes of a finger image, as enrolled in FLTCandidateFingers. */
    public static byte[] template(Bitmap finger) throws Exception {
        ByteBuffer gray = ByteBuffer.allocate(finger.getWidth() * finger.getHeight());
        NueroFleetUtil.toGrayscale(finger, gray);
        return UareUGlobal.GetEngine().CreateFmd(gray.array(), finger.getWidth(), finger.getHeight(),
                500, 5, 18, Fmd.Format.ANSI_378_2004).getData();
    }

    /** Runs the main looper, while background work goes on, until done holds (20 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
