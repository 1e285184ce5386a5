/*
 * Static helpers shared by the practice tests: they reset device and process state, build each
 * screen the app starts, imitate clicks, taps, swipes and login, and read back what the screens
 * and the bank database show. Any step that leads to a new screen waits until AppDriver has seen
 * the started intent, then open builds that activity from it. db opens the bank file read-only for
 * each query and closes it afterwards. questionId maps a position in free practice to a bank row,
 * using the questions whose SuitNumber is null.
 */
package com.elmero.doctor.practice;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elmero.doctor.AppDriver;
import com.elmero.doctor.HomeActivity;
import com.elmero.doctor.LoginActivity;
import com.elmero.doctor.R;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.stubserver.StubServer;
import com.elmero.doctor.util.UploadDataUtil;
import com.elmero.doctor.util.UploadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** What the practice tests share: a fresh process on the downloaded bank, the screens as a person uses them. */
final class Practice {
    /**
     * Only static members are used, so the class is never instantiated.
     */
    private Practice() {
    }

    /** A device with bank 1 installed, the stub server up, and the app's static caches as a new process has them. */
    static void freshApp() throws Exception {
        // Order matters: the bank is installed only after the device has been reset and the server
        // started, and the caches are cleared last.
        AppDriver.freshDevice();
        StubServer.start();
        AppDriver.installBank(1);
        freshProcess();
    }

    /** The app's static caches as a new process has them. */
    static void freshProcess() {
        // These static lists and flags of Api outlive a test in the same JVM, so they are emptied
        // to match a new process.
        Api.questions.clear();
        Api.wrongQuestions.clear();
        Api.questionFavorites.clear();
        Api.isfling = false;
        // The static field "upload" is set to null by reflection, so the next use starts from
        // nothing.
        ReflectionHelpers.setStaticField(UploadDataUtil.class, "upload", null);
    }

    /** Launches the app: the splash finds the bank and opens Home (practice tab). */
    static ActivityController<HomeActivity> home() {
        AppDriver.launch();
        // The splash screen starts Home on its own, so the helper waits until that intent has been
        // queued.
        AppDriver.waitFor("Home", () -> AppDriver.peekNext() != null);
        ActivityController<HomeActivity> home = open();
        // Settling lets Home finish its first loading before the tests read it.
        AppDriver.settle(200);
        return home;
    }

    /** Creates and shows the next activity the app started, keeping its controller. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open() {
        // Takes the next intent from the queue AppDriver keeps; null means no screen was started.
        Intent intent = AppDriver.nextIntent();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            // The cast is unchecked: a wrong T fails only when the caller uses the result as T.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through creation to a resumed, visible state.
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks a view that opens a screen, and opens it. */
    static <T extends Activity> ActivityController<T> open(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // The click may start the screen later, so the helper waits for the intent before building
        // it.
        AppDriver.waitFor("the next screen", () -> AppDriver.peekNext() != null);
        return open();
    }

    /** Taps row i of a list that opens a screen, and opens it. */
    static <T extends Activity> ActivityController<T> openRow(Activity screen, int list, int i) {
        ((ListView) screen.findViewById(list)).performItemClick(null, i, i);
        // A row tap opens its screen in the same way, so the same wait applies.
        AppDriver.waitFor("the next screen", () -> AppDriver.peekNext() != null);
        return open();
    }

    /** The practice tab's accuracy, right/answered and answered/total. */
    static List<String> stats(Activity home) {
        // The texts come in the order accuracy, right/answered, answered/total.
        return Arrays.asList(text(home, R.id.tv_correct), text(home, R.id.tv_right_total), text(home, R.id.tv_have_do));
    }

    /** Runs the service the app started last, as the system would. */
    static void runStartedService() {
        // Takes the next queued service intent and fails if the app started none.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) {
            throw new AssertionError("no service was started");
        }
        // The service is always built as UploadService from that intent and given one start
        // command, with flags 0 and start id 1.
        Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
    }

    /** Clicks a view of the screen and lets its work finish. */
    static void click(Activity screen, int id) {
        // Settling after the click lets work posted by the click finish before any assertion runs.
        screen.findViewById(id).performClick();
        AppDriver.settle(100);
    }

    static void tab(Activity home, int radio) {
        ((RadioGroup) home.findViewById(R.id.radioGroup)).check(radio);
        // Settling lets the chosen tab load its content.
        AppDriver.settle(200);
    }

    /** Logs the demo user in on LoginActivity; its own PAY check stores what the server says. */
    static void logIn() {
        // The extra flag 2 is passed to LoginActivity, and AppDriver completes the demo login on
        // that screen.
        AppDriver.logInDemo(AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("flag", 2)));
    }

    static String demoId() {
        // The demo user's id on the stub server, which is also its Id in the User table.
        return StubServer.user(StubServer.DEMO_LOGIN).id;
    }

    /** "第N题" and "N/M" of a question screen. */
    static String position(Activity screen) {
        // The two texts joined by a space, for example "第50题 50/160".
        return text(screen, R.id.tv_have_question) + " " + text(screen, R.id.tv_have_total_question);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps option row i (0 = A). */
    static void answer(Activity screen, int i) {
        // The tap goes to the ll_options view inside the row, not to the row itself.
        row(screen, i).findViewById(R.id.ll_options).performClick();
        AppDriver.settle(100);
    }

    /** The option marks as a person sees them: per row, R (right), W (wrong) or - (none), e.g. "WR--". */
    static String marks(Activity screen) {
        LinearLayout options = screen.findViewById(R.id.ll_option_content);
        StringBuilder out = new StringBuilder();
        // Writes one character per child of the options layout, so a four-option question gives
        // four characters.
        for (int i = 0; i < options.getChildCount(); i++) {
            View icon = row(screen, i).findViewById(R.id.view_option_icon);
            if (icon.getVisibility() != View.VISIBLE) {
                out.append('-');
                continue;
            }
            // The mark is told apart by the drawable resource its background was created from.
            int bg = Shadows.shadowOf(icon.getBackground()).getCreatedFromResId();
            // Any other drawable gives '?', so an unexpected mark fails a string comparison.
            out.append(bg == R.drawable.problem_answer_right ? 'R' : bg == R.drawable.problem_answer_wrong ? 'W' : '?');
        }
        return out.toString();
    }

    private static View row(Activity screen, int i) {
        // Option rows are addressed by child index, with 0 being A.
        return ((LinearLayout) screen.findViewById(R.id.ll_option_content)).getChildAt(i);
    }

    /** A horizontal fling across the screen: leftwards (next) or rightwards (previous). */
    static void swipe(Activity screen, boolean leftwards) {
        long t = SystemClock.uptimeMillis();
        // Leftwards runs from x 600 to x 100, rightwards the other way, always at y 400.
        float from = leftwards ? 600 : 100;
        float to = leftwards ? 100 : 600;
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 400, 0));
        // Five moves 10 ms apart; leftwards they pass x 500, 400, 300, 200 and 100, and the
        // release comes at 60 ms.
        for (int k = 1; k <= 5; k++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE,
                    from + (to - from) * k / 5, 400, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, 400, 0));
        AppDriver.settle(100);
    }

    /** One value (first column of the first row) from the app's database, or null. */
    static String db(String sql, String... args) {
        // A separate read-only connection sees what the app has committed to the bank file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppDriver.BANK.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, args)) {
            // Returns only the first column of the first row, as a string, or null when no row
            // matches.
            return c.moveToNext() ? c.getString(0) : null;
        } finally {
            // The connection is closed even if the query throws.
            db.close();
        }
    }

    /** Id of the question shown at 1-based position n of free practice (the bank's order). */
    static String questionId(int n) {
        // The offset is n - 1, so n = 1 reads offset 0, the first such question in the order
        // SQLite returns them.
        return db("select Id from Question where SuitNumber is null limit 1 offset ?", String.valueOf(n - 1));
    }
}
