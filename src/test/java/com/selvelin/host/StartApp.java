/*
 * Runs the app as a JUnit test and prints what it shows. start brings up the host, grants the
 * splash screen's permissions, builds SplashScreenActivity and hands it any service starts it
 * asked for. It waits up to 20 s for the three posts the splash sends, shows the splash, advances
 * the clock 5 s and, if another activity was started, builds MainMenuActivity from that intent and
 * shows it. show prints visible texts, saves a PNG under target/screens, and prints new toasts and
 * a showing alert dialog. Last, it lists each path the sync server received.
 */
package com.selvelin.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calbezo.selvelin.MainMenuActivity;
import com.selvelin.main.SplashScreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command (mvn test -Dtest=StartApp): launches the app as the launcher would, on the
 * database at the device path, and prints what each screen shows and what the sync server got.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Index of the first toast not yet printed; kept across show calls so each call prints only
     * newer toasts.
     */
    private int toastsShown;

    @Test
    public void start() throws Exception {
        Host host = Host.start();
        // The user accepts the splash screen's permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity splash;
        try {
            // A crash in setup is caught, so the command still reports the toasts and dialog shown
            // before it and the exception, instead of failing.
            splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        } catch (RuntimeException e) {
            // Runs pending main-thread work first, so toasts posted before the crash are listed.
            shadowOf(Looper.getMainLooper()).idle();
            show(null, "SplashScreenActivity");
            System.out.println("The app stopped: " + e);
            return;
        }
        // Robolectric records startService calls without running them; this passes each one to the
        // matching service instance.
        host.deliverStartedServices();
        try {
            // The device tracker and the two uploads the splash sends.
            Host.await(() -> host.server.bodies("devicetracker.example/BiometricDeviceTracker/SynchDeviceDetail").size()
                    + host.server.bodies("sync-server.example/sync/attendance").size()
                    + host.server.bodies("sync-server.example/sync/malpracticeswithimages").size() == 3);
        } catch (AssertionError e) {
            // A timeout only prints a note; the screens and the posts that did arrive are still
            // reported.
            System.out.println("Not all of the splash screen's posts arrived.");
        }
        show(splash, "SplashScreenActivity");
        // Five seconds of looper time let any delayed start of the next screen happen before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next != null) {
            // Built as MainMenuActivity whatever component the intent names; the intent supplies
            // only extras.
            show(Robolectric.buildActivity(MainMenuActivity.class, next).setup().get(), "MainMenuActivity");
        }
        System.out.println("== Sync server received");
        host.server.received().forEach((path, bodies) ->
                System.out.println("   " + path + ": " + bodies.size() + " post(s), last: " + bodies.get(bodies.size() - 1)));
    }

    private void show(Activity activity, String name) throws Exception {
        System.out.println("== " + name);
        if (activity != null) {
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // The decor view is drawn into a bitmap of its own laid-out size; PNG is lossless, so
            // the quality of 100 has no effect.
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            File file = new File("target/screens/" + name + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screen saved to " + file);
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            // The toast's text is read from its shadow's "text" field by reflection.
            System.out.println("   toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text"));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only an AlertDialog still showing has its message printed.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            System.out.println("   dialog: " + shadowOf((AlertDialog) dialog).getMessage());
        }
    }

    /**
     * Walks the tree depth first; a view that isn't VISIBLE is skipped with all its children, and
     * line breaks print as " | " so each text stays on one line.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": "
                    + ((TextView) view).getText().toString().replace("\n", " | "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
