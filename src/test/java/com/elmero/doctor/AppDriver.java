/*
 * Static helpers that play both the person and the system for Robolectric runs. They reset the
 * app's files, install a question bank, launch and grant permissions, turn started intents into
 * live activities, pump the main looper while worker threads run, type and click, and read back
 * toasts, visible texts and PNGs. App time moves only inside settle and waitFor, so callers must
 * use one of them after any action whose effect is posted or comes from a worker thread. Shared
 * state lives in Robolectric's shadows (the queue of started intents, the latest dialog and the
 * latest toast) and in the app's data folder and preferences.
 */
package com.elmero.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.elmero.doctor.stubserver.Bank;
import com.elmero.doctor.stubserver.StubServer;
import com.elmero.doctor.util.PerferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app on Robolectric as a person and the system would: launch, permissions, handlers, screens. */
public final class AppDriver {
    /**
     * The app's private data folder in Robolectric's file system; freshDevice wipes it and BANK
     * lies inside it.
     */
    public static final File DATA = new File("/data/data/com.elmero.doctor");
    /**
     * The file installBank writes the unzipped question bank to.
     */
    public static final File BANK = new File(DATA, "files/QuestionBank.db");

    private AppDriver() {
    }

    /** Removes what an earlier run left in the app's fixed data folder (the downloaded bank). */
    public static void freshDevice() {
        delete(DATA);
    }

    /** The state the app leaves after the speciality's bank was downloaded and unzipped (SelectJobActivity). */
    public static void installBank(int userType) throws IOException {
        // Creates files/ first, since Files.copy does not create parent folders.
        BANK.getParentFile().mkdirs();
        // Bank.zip builds that speciality's archive in memory; only its first entry is copied, as
        // the bank file, replacing any earlier one.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Bank.zip(userType)))) {
            zip.getNextEntry();
            Files.copy(zip, BANK.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // These are the preference values the app saves after a finished download, so the splash
        // takes this device for a returning user.
        PerferencesUtil prefs = PerferencesUtil.getinstance(RuntimeEnvironment.getApplication());
        prefs.saveString("update", "1.0");
        prefs.saveBoolean("isSelectJob", false);
        prefs.saveInt("jobIndex", userType);
        // userType is 1-based: userType 1 takes its name from SPECIALITIES[0][1].
        prefs.saveString("jobName", (String) StubServer.SPECIALITIES[userType - 1][1]);
    }

    private static void delete(File f) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion;
        // children go first because a folder must be empty before it can be deleted.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        // A failed delete, e.g. of a path that does not exist, is ignored.
        f.delete();
    }

    /** Lets the main looper run for about ms of app time while worker threads do their part. */
    public static void settle(long ms) {
        // Moves the looper clock in 50 ms steps with a 5 ms real sleep after each, so background
        // threads get wall time between steps; settle(300) takes six steps, settle(120) rounds up
        // to three, and settle(0) takes none.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(5);
        }
        // A final idle runs whatever is due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until the condition holds; fails after about 20 s of real time. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is in real time, not looper time, because the condition usually waits on
        // worker threads and the stub server.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each round moves app time by 100 ms and sleeps 20 ms more; the condition is checked
            // before the first round, so one that already holds costs nothing.
            settle(100);
            sleep(20);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so the calling thread can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the splash as the launcher does, and grants the permissions it asks for. */
    public static Activity launch() {
        // A MAIN/LAUNCHER intent that names SplashActivity, so the splash receives the same intent
        // as a start from the launcher.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        // setup() takes the activity through create, start, resume and visible; grant then answers
        // any permission request made during those steps.
        return grant(Robolectric.buildActivity(SplashActivity.class, intent).setup().get());
    }

    /** Answers the activity's last permission request with "allow", as a person would. */
    public static Activity grant(Activity activity) {
        // Only the latest request is answered; with none, the activity is returned untouched.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            // A permission request also shows up as a started ACTION_REQUEST_PERMISSIONS intent;
            // it is taken off the queue so next() finds the app's own next screen.
            Intent controller = peekNext();
            if (controller != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(controller.getAction())) {
                nextIntent();
            }
            // Grants first, so a permission check made inside the callback agrees with the results
            // passed to it.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            // Every permission is reported as granted, under the request's own code.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        return activity;
    }

    /** The intent of the next activity the app started, or null. */
    public static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The intent of the next activity the app started, left in place, or null. */
    public static Intent peekNext() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Creates and shows the next activity the app started, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() {
        // Takes the intent off the queue, so a second call moves on to the activity started after
        // it.
        Intent intent = nextIntent();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        // An implicit intent names no class, so no activity can be built from it here.
        if (intent.getComponent() == null) {
            throw new AssertionError("started " + intent);
        }
        return start(intent);
    }

    /** Creates and shows the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // The class comes from the component name; if T does not match, the caller gets a
            // ClassCastException.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next started activity, once the app has started one. */
    public static <T extends Activity> T awaitNext() {
        // Peeks without taking, so next() still finds the intent.
        waitFor("the next screen", () -> peekNext() != null);
        return next();
    }

    /**
     * The view must be an EditText; setText fires its text watchers as typing would.
     */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * ids and texts pair by index, so texts needs at least as many entries as ids.
     */
    public static void fill(Activity a, int[] ids, String... texts) {
        for (int i = 0; i < ids.length; i++) {
            type(a, ids[i], texts[i]);
        }
    }

    /** Logs the demo user in on an open LoginActivity and waits until it finishes. */
    public static void logInDemo(Activity login) {
        fill(login, new int[]{R.id.login_user_name, R.id.login_user_password},
                StubServer.DEMO_LOGIN, StubServer.DEMO_PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        // Success shows as the activity finishing; a refused login leaves it open, so this fails
        // after about 20 s.
        waitFor("the login", login::isFinishing);
    }

    /** Clicks the view with the id in the newest dialog (e.g. a prompt's "yes"). */
    public static void clickInDialog(int id) {
        // The latest dialog created during the run must still be showing, so a click never lands
        // on one already dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog is showing");
        }
        // The 100 ms settle lets the click's posted work and the dialog's dismissal run.
        dialog.findViewById(id).performClick();
        settle(100);
    }

    /** Presses and releases the back key on the activity. */
    public static void back(Activity activity) {
        // Down and up are both sent because the Activity's back handling acts on the key release.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(50);
    }

    /** The newest toast's text. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts a person sees on the screen, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /**
     * Starts from the activity window's decor view, so dialogs, which have their own windows, are
     * not included; pass a dialog's decor view to texts(View) for those.
     */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View v, List<String> out) {
        // isShown is false when this view or any ancestor is hidden or detached, so a hidden
        // branch is skipped whole.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Blank texts are dropped and the rest trimmed; subclasses such as buttons and edit
            // fields count too, so typed content appears.
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        // Children are visited depth first in index order, which gives layout order.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws the window into target/start/NAME.png (needs GraphicsMode NATIVE). */
    public static File savePng(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Each side is at least 1, since createBitmap rejects a zero size, e.g. before the first
        // layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs creates target/start the first
        // time.
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
