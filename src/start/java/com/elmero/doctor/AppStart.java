/*
 * Runs the app from end to end under Robolectric with native graphics, as a script and not as
 * assertions. It starts the stub server, wipes the data folder, launches the splash, moves on to
 * the speciality list, picks a row, accepts the download prompt, and waits for the screen that
 * follows. show prints each screen's visible texts and saves a PNG through AppDriver.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.widget.ListView;

import com.elmero.doctor.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (not a test): the stub server, then the splash as the launcher opens it, the speciality list
 * from the server, the chosen bank's download and Home. Each screen's texts are printed and drawn to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        AppDriver.freshDevice();
        Activity splash = AppDriver.launch();
        show(splash, "1-splash");
        // 1500 ms of app time lets the splash start its next screen before next() takes that
        // intent.
        AppDriver.settle(1500);
        Activity select = AppDriver.next();
        ListView list = select.findViewById(R.id.lv_select_job);
        // More than one row means the server's list has arrived; StartTest shows that a failed
        // load still leaves one row.
        AppDriver.waitFor("the speciality list", () -> list.getCount() > 1);
        show(select, "2-select-job");
        // Taps the row at position 1, the second row, as a person would; the prompt it opens is
        // accepted through tv_yes.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AppDriver.clickInDialog(R.id.tv_yes);
        AppDriver.settle(300);
        show(select, "3-download");
        // The download runs in the background; the next activity's intent appearing marks its end.
        AppDriver.waitFor("the question bank", () -> AppDriver.peekNext() != null);
        show(AppDriver.next(), "4-home");
    }

    private static void show(Activity activity, String name) throws Exception {
        // Settling first lets layout and posted work finish, so the texts and the picture are
        // current.
        AppDriver.settle(200);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): "
                + String.join(" | ", AppDriver.texts(activity)));
        System.out.println("   saved " + AppDriver.savePng(activity, name));
    }
}
