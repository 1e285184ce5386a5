/*
 * Drives speciality selection under Robolectric against the stub server. Picking a row downloads
 * that speciality's bank and writes it to AppDriver.BANK byte for byte. The choice is recorded in
 * preferences, and Home opens on the practice tab. A later launch skips the list unless the bank
 * file is empty. Back is refused while a download runs, and a failed download leaves the list open
 * for another pick. Every test starts from a fresh device with the server up. openList and pick
 * are the shared route through the list and its confirm dialog, and unzipped gives the expected
 * database bytes.
 */
package com.elmero.doctor.bank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elmero.doctor.AppDriver;
import com.elmero.doctor.HomeActivity;
import com.elmero.doctor.R;
import com.elmero.doctor.SelectJobActivity;
import com.elmero.doctor.api.AppApplication;
import com.elmero.doctor.stubserver.Bank;
import com.elmero.doctor.stubserver.StubServer;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.Util;
import com.elmero.doctor.view.RoundProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

/** Picking a speciality: its bank's download from the server, the failure path, and the next start. */
@RunWith(RobolectricTestRunner.class)
public class BankDownloadTest {

    @Before
    public void setUp() {
        AppDriver.freshDevice();
        StubServer.start();
    }

    @After
    public void tearDown() {
        // Stop runs after every test, including the one that stops and restarts the server itself.
        StubServer.stop();
    }

    /** From the launcher to the speciality list filled from the server. */
    private static SelectJobActivity openList() {
        AppDriver.launch();
        AppDriver.settle(1500);
        SelectJobActivity select = AppDriver.next();
        ListView list = select.findViewById(R.id.lv_select_job);
        // ListView.getCount includes the header row, so the list counts as filled only once three
        // entries exist.
        AppDriver.waitFor("the speciality list", () -> list.getCount() == 3);
        return select;
    }

    /** Taps the row (row 0 is the list's header) and answers the prompt with "选好了". */
    private static void pick(SelectJobActivity select, int row) {
        ListView list = select.findViewById(R.id.lv_select_job);
        // The row is passed as both position and id. getChildAt(row) is that position's view only
        // while the list is unscrolled and its first child is row 0.
        list.performItemClick(list.getChildAt(row), row, row);
        AppDriver.settle(100);
        // The latest dialog is the confirm prompt that the item click just opened.
        TextView yes = ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes);
        assertEquals("选好了", yes.getText().toString());
        yes.performClick();
    }

    private static boolean back(Activity activity) {
        // Calls the activity's own onKeyDown and returns its result, so a test can tell a consumed
        // back key (true) from a refused one (false).
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Takes the first entry of Bank.zip for this user type, which must be named QuestionBank.db,
     * and returns its bytes as the expected bank file.
     */
    private static byte[] unzipped(int userType) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Bank.zip(userType)))) {
            assertEquals("QuestionBank.db", zip.getNextEntry().getName());
            return readAll(zip);
        }
    }

    private static byte[] readAll(ZipInputStream zip) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        // ZipInputStream.read returns -1 at the end of the current entry, so the loop copies only
        // the first entry.
        for (int n; (n = zip.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void chosenSpecialitysBankDownloadsAndHomeOpensOnPractice() throws Exception {
        SelectJobActivity select = openList();
        // Row 2 is both the jobIndex stored and the user type whose bank is compared below.
        pick(select, 2);
        AppDriver.settle(50);
        // Shortly after the confirm, the download overlay is showing.
        assertEquals(View.VISIBLE, select.findViewById(R.id.rl_job).getVisibility());
        AppDriver.waitFor("Home", () -> AppDriver.peekNext() != null);

        // Checked after Home has been started, so the progress ring must have reached its end
        // value of 100.
        assertEquals(100, ((RoundProgressBar) select.findViewById(R.id.rpb_job)).getProgress());
        assertArrayEquals(unzipped(2), Files.readAllBytes(AppDriver.BANK.toPath()));
        // The downloaded archive, named after the chosen index, must be removed once its contents
        // are written.
        assertFalse(new File(AppApplication.PATH, "bank2.zip").exists());
        PerferencesUtil prefs = PerferencesUtil.getinstance(select);
        // The default here is true, so reading false proves the flag was actually written.
        assertFalse(prefs.getBoolean("isSelectJob", true));
        assertEquals(2, prefs.getInt("jobIndex", -1));
        assertEquals("执业药师", prefs.getString("jobName", ""));
        assertEquals(Util.getVersionNAME(select), prefs.getString("update", ""));

        HomeActivity home = AppDriver.next();
        assertTrue(((RadioButton) home.findViewById(R.id.radioPractice)).isChecked());
        assertTrue(AppDriver.texts(home).contains("开始练吧"));
        // The bank must be a real SQLite file containing the UserBuy table, not just matching
        // bytes.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppDriver.BANK.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select name from sqlite_master where name=?", new String[]{"UserBuy"})) {
            assertEquals(1, c.getCount());
        }
        db.close();
    }

    @Test
    public void nextStartGoesFromTheSplashStraightToHome() throws Exception {
        // With bank 1 installed, the splash goes to Home rather than to the speciality list.
        AppDriver.installBank(1);
        AppDriver.launch();
        AppDriver.settle(1500);
        assertEquals(HomeActivity.class, AppDriver.next().getClass());

        // a chosen speciality whose bank file is empty is chosen again
        new java.io.FileOutputStream(AppDriver.BANK).close();
        // The file was just truncated to zero bytes. That counts as having no bank, so the list is
        // offered again.
        AppDriver.launch();
        AppDriver.settle(1500);
        assertEquals(SelectJobActivity.class, AppDriver.next().getClass());
    }

    @Test
    public void backWaitsForTheDownloadAndAFailedDownloadLetsTheUserPickAgain() {
        SelectJobActivity select = openList();
        View overlay = select.findViewById(R.id.rl_job);
        // With the server down, the pick's download must fail.
        StubServer.stop();
        pick(select, 1);
        // the confirm's message starts the download; its callbacks wait behind it on the main looper
        while (overlay.getVisibility() != View.VISIBLE) {
            // Running one task at a time stops the loop as soon as the overlay appears. That is
            // before the failure callback, queued behind it, can hide the overlay again.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // While downloading, back is refused with the down_databaseing toast and the activity
        // stays open.
        assertFalse(back(select));
        assertEquals(select.getString(R.string.down_databaseing), AppDriver.toast());
        assertFalse(select.isFinishing());

        String error = select.getString(R.string.download_error_network);
        AppDriver.waitFor("the download's error", () -> error.equals(AppDriver.toast()));
        assertEquals(View.GONE, overlay.getVisibility());
        // Once the failure hid the overlay, back is handled normally again.
        assertTrue(back(select));

        // The same activity instance takes the second pick; the earlier failure must not block it.
        StubServer.start();
        pick(select, 1);
        AppDriver.waitFor("Home", () -> AppDriver.peekNext() != null);
        assertEquals(HomeActivity.class.getName(), AppDriver.peekNext().getComponent().getClassName());
        assertEquals(1, PerferencesUtil.getinstance(select).getInt("jobIndex", -1));
    }
}
