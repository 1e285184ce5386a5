package com.elmero.doctor.checkpoint;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.elmero.doctor.AppDriver;
import com.elmero.doctor.HomeActivity;
import com.elmero.doctor.LoginActivity;
import com.elmero.doctor.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Steps of this jobs that several tests take: Home's practice tab, login, answering, prompts. */
final class Flow {
    private Flow() {
    }

    /** Home as the app opens it once a bank is installed, then the practice tab's entry with that id. */
    static Activity fromHome(int entry) {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppDriver.settle(200);
        home.findViewById(entry).performClick();
        return AppDriver.awaitNext();
    }

    /** Logs the demo user in as the "my" tab's login does (flag 2). */
    static void login() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("flag", 2);
        AppDriver.logInDemo(AppDriver.start(intent));
    }

    /** Taps the option with the key (A, B, ...) in a question screen's option list. */
    static void tapOption(Activity screen, String key) {
        LinearLayout options = screen.findViewById(R.id.ll_option_content);
        options.getChildAt(key.charAt(0) - 'A').findViewById(R.id.ll_options).performClick();
        AppDriver.settle(100);
    }

    /** The right key, or (right) a wrong one. */
    static String key(String answer, boolean right) {
        return right ? answer : String.valueOf((char) ('A' + (answer.charAt(0) - 'A' + 1) % 4));
    }

    /** The texts of the dialog that is showing, or an empty list. */
    static List<String> dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? AppDriver.texts(dialog.getWindow().getDecorView())
                : java.util.Collections.<String>emptyList();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void assertStarted(Class<?> type) {
        Intent intent = AppDriver.nextIntent();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
    }
}
