/*
 * Brings the app to the 我 tab the way a returning user would. open() sets the device's Android id,
 * installs bank 1, starts from the launcher, waits for Home and clicks the tab. login() finishes a
 * login that a screen has just started and hands the result back in the framework's order: pause,
 * result, resume. login() must be called right after the starter has opened LoginActivity, so that
 * the next started activity is the login screen.
 */
package com.elmero.doctor.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.provider.Settings;

import com.elmero.doctor.AppDriver;
import com.elmero.doctor.HomeActivity;
import com.elmero.doctor.LoginActivity;
import com.elmero.doctor.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RuntimeEnvironment;

/** Gets the app to the "我" tab as a person would: bank in place, launcher start, Home, then the tab. */
final class MyTab {
    /** The phone's Android id (Util.getPhoneIEMI falls back to it; Robolectric's device has none). */
    static final String DEVICE_ID = "9774d56d682e549c";

    /**
     * Holds only static helpers.
     */
    private MyTab() {
    }

    /** Starts the app on a device whose bank was downloaded, and opens the "我" tab. */
    static HomeActivity open() throws Exception {
        // Written before launch so that anything reading ANDROID_ID during start-up sees
        // DEVICE_ID; other tests compare server records against it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
        AppDriver.installBank(1);
        AppDriver.launch();
        // The launch screen gets 1.5 seconds to hand over to Home before next() takes it as the
        // next started activity.
        AppDriver.settle(1500);
        HomeActivity home = AppDriver.next();
        home.findViewById(R.id.radioMy).performClick();
        AppDriver.settle(300);
        return home;
    }

    /**
     * Logs the demo user in on the LoginActivity that starter just opened, and hands its result back as the
     * system would: the starter pauses while the login shows, gets the result, then resumes.
     */
    static void login(Activity starter) {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // The starter is paused first, as it would be while the login shows. The request is peeked
        // before next() consumes it, because receiveResult needs the original intent to match the
        // result.
        system.callActivityOnPause(starter);
        Intent request = AppDriver.peekNext();
        LoginActivity login = AppDriver.next();
        AppDriver.logInDemo(login);
        // The result code and data come from what the login screen set on finishing.
        shadowOf(starter).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // Resumed only after the result arrives, so the starter sees the login outcome when it
        // comes back.
        system.callActivityOnResume(starter);
        AppDriver.settle(100);
    }
}
