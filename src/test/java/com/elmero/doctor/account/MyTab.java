/*
 * Wraps a Robolectric-driven HomeActivity opened on the "my" tab, and holds the steps that the
 * account tests repeat: logging in and out, tapping the header, giving Home a finished screen's
 * result, and running the background upload. Activities that Home starts are consumed one by one
 * through AppDriver, so drain() throws away leftovers before any tap whose screen a test wants.
 * The lifecycle is driven by hand: tapHeader pauses and stops Home, and front() restarts and
 * resumes it, so these calls must come in pairs. The static helpers read the bank database,
 * preferences, toasts and dialogs that all the account tests share.
 */
package com.elmero.doctor.account;

import static com.elmero.doctor.AppDriver.fill;
import static com.elmero.doctor.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.elmero.doctor.AppDriver;
import com.elmero.doctor.HomeActivity;
import com.elmero.doctor.R;
import com.elmero.doctor.fragment.MyFragment;
import com.elmero.doctor.stubserver.StubServer;
import com.elmero.doctor.util.DownLoadDataUtil;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.UploadDataUtil;
import com.elmero.doctor.util.UploadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Home on its "my" tab, as a person uses it, and the account tests' small helpers. */
final class MyTab {
    /**
     * The demo account's id, compared against the stub server's rows and the stored user id.
     */
    static final String DEMO_ID = "demo0000000000000000000000000001";
    final ActivityController<HomeActivity> home;

    static MyTab open() throws Exception {
        // Bank 1 is the default; only the bank prompt test asks for another.
        return open(1);
    }

    /** A device with the bank installed, the server up, and Home open on the "my" tab. */
    static MyTab open(int bank) throws Exception {
        // The device is reset before the server starts and the bank is installed.
        AppDriver.freshDevice();
        StubServer.start();
        // one app process per test: the sync singletons must not keep an earlier test's context
        for (Class<?> c : new Class<?>[]{UploadDataUtil.class, DownLoadDataUtil.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        AppDriver.installBank(bank);
        return new MyTab();
    }

    private MyTab() {
        // setup() takes Home through create, start and resume before the tab is switched.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        AppDriver.settle(200);
        // Throws away whatever Home started while opening, so later next() calls return only what
        // the test caused.
        drain();
        home.get().findViewById(R.id.radioMy).performClick();
        AppDriver.settle(100);
    }

    /** The "my" fragment's view. */
    View view() {
        // The "my" tab's view is found among the fragments attached at the moment of the call.
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                return f.getView();
            }
        }
        // Reached when the tab was never shown or has been detached.
        throw new AssertionError("no my tab");
    }

    String header() {
        // For example "演示用户 等级:初入医门": the name, one space, then the level.
        return ((TextView) view().findViewById(R.id.tv_username)).getText() + " "
                + ((TextView) view().findViewById(R.id.tv_loginname)).getText();
    }

    /** Taps the header and opens the screen it starts (login when logged out, user info when in). */
    <T extends Activity> T tapHeader() {
        // Drains first, so next() returns the screen this tap started and not an older one.
        drain();
        view().findViewById(R.id.ll_login).performClick();
        // Home is paused and stopped as the system would do when covered; back() or front() must
        // bring it back.
        home.pause().stop();
        return AppDriver.next();
    }

    /** Logs in on the login screen the header opened, comes back and waits for the sync down. */
    void logIn(Activity login, String loginId, String password) {
        submitLogin(login, loginId, password);
        // The login screen finishes only when the server has accepted the login.
        AppDriver.waitFor("login to finish", login::isFinishing);
        back(login);
        synced();
    }

    void synced() {
        // The loading overlay is hidden when the download is done.
        AppDriver.waitFor("the sync down", () -> view().findViewById(R.id.rl_loading).getVisibility() == View.GONE);
    }

    static void submitLogin(Activity login, String loginId, String password) {
        type(login, R.id.login_user_name, loginId);
        type(login, R.id.login_user_password, password);
        click(login, R.id.login_button);
    }

    void logIn(String loginId, String password) {
        logIn(tapHeader(), loginId, password);
    }

    /** Home comes back to the front after the activity finished, with its result. */
    void back(Activity finished) {
        result(finished);
        front();
    }

    /** Home goes to the background: the upload service it starts runs, as the system would, to its end. */
    void background() {
        home.pause();
        // Consumes the service intent that Home started on pause, and runs that service as the
        // system would.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
        // The upload runs on a thread whose class is declared in UploadDataUtil, nested classes
        // included, so the wait lasts until no such thread is left.
        AppDriver.waitFor("the upload thread", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(UploadDataUtil.class.getName())));
        // Home comes back without restart, since it was only paused.
        home.resume();
    }

    /** Logs out on the user info screen, and Home comes back to the front. */
    void logOut(Activity info) {
        click(info, R.id.rl_exit_login);
        // Logging out asks for confirmation first.
        AppDriver.clickInDialog(R.id.tv_yes);
        AppDriver.waitFor("the logout", info::isFinishing);
        front();
    }

    /** Home gets the finished activity's result. */
    void result(Activity finished) {
        // Home receives the finished screen's own intent and its result code, with no data.
        shadowOf(home.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), null);
    }

    /** Home comes back to the front. */
    void front() {
        home.restart().resume();
        AppDriver.settle(100);
    }

    static PerferencesUtil prefs() {
        return PerferencesUtil.getinstance(RuntimeEnvironment.getApplication());
    }

    static void drain() {
        // Each call consumes one started intent, until there are none left.
        while (AppDriver.nextIntent() != null) {
            // drop the activities started earlier
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Each row: the texts typed into the ids, then the toast that clicking the button gives. */
    static void check(Activity a, int[] ids, int button, String[][] rows) {
        for (String[] row : rows) {
            fill(a, ids, row);
            // Each row holds one text per id and then the expected toast: with two ids, {"a", "b",
            // "toast"}; the whole row, joined with "|", names a failing row.
            assertEquals(String.join("|", row), row[ids.length], toastAfter(a, button));
        }
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppDriver.settle(100);
    }

    /** Clicks and returns the toast the click gave (waits for it when it comes from the server). */
    static String toastAfter(Activity a, int id) {
        // Cleared first, so a toast from an earlier step is never returned.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        AppDriver.waitFor("a toast", () -> AppDriver.toast() != null);
        return AppDriver.toast();
    }

    /** The showing AlertDialog with this title. */
    static AlertDialog alert(String title) {
        // A one-element array, so the polling lambda can hand back the dialog it found.
        AlertDialog[] found = new AlertDialog[1];
        AppDriver.waitFor("the dialog " + title, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // String.valueOf compares a CharSequence title, or a missing one, as text.
                if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()))) {
                    found[0] = (AlertDialog) d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        AppDriver.settle(100);
    }

    /** One value from the bank (the user's tables live there). */
    static String q(String sql, String... args) {
        // Each call opens its own read-only connection to the bank file and closes it; it returns
        // the first column of the first row, or null when there is no row.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppDriver.BANK.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    static Intent intent(Class<?> activity) {
        return new Intent(RuntimeEnvironment.getApplication(), activity);
    }
}
