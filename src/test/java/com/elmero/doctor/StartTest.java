/*
 * Each test wipes the data folder, starts the stub server and then drives SplashActivity through
 * AppDriver. A first launch with permissions granted reaches the speciality list, a stopped server
 * gives an error toast and a list with one row, an installed bank goes straight to Home, and
 * denied permissions still let the splash finish, after a plain refusal or after a trip to the
 * settings screen. The server is stopped after every test, so the next test starts clean.
 */
package com.elmero.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.elmero.doctor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The app's start: splash, its permissions, then the speciality list from the server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Wiped before each test so no bank left by an earlier test makes the splash treat this
        // device as a returning user.
        AppDriver.freshDevice();
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void splashOpensTheSpecialityListFilledFromTheServer() {
        Activity splash = AppDriver.launch();
        AppDriver.settle(1500);
        // The splash has finished itself once it started the next screen.
        assertTrue(splash.isFinishing());
        Activity select = AppDriver.next();
        assertEquals(SelectJobActivity.class, select.getClass());
        ListView list = select.findViewById(R.id.lv_select_job);
        // Three rows once the server's list is in, against one when the request fails in the next
        // test.
        AppDriver.waitFor("the speciality list", () -> list.getCount() == 3);
        assertTrue(AppDriver.texts(select).containsAll(java.util.Arrays.asList("临床执业医师", "执业药师")));
    }

    @Test
    public void withNoAnswerFromTheServerTheListSaysSo() {
        // Stopped before the launch so the list request fails.
        StubServer.stop();
        AppDriver.launch();
        AppDriver.settle(1500);
        Activity select = AppDriver.next();
        // The failure is reported as a toast with the host_unknown string, compared by its text.
        AppDriver.waitFor("the failure toast", () -> select.getString(R.string.host_unknown).equals(AppDriver.toast()));
        // Only one row is left without the server's data.
        assertEquals(1, ((ListView) select.findViewById(R.id.lv_select_job)).getCount());
    }

    @Test
    public void aReturningUserGoesHomeAndTheSplashCloses() throws Exception {
        // installBank(1) leaves the files and preferences of a finished download, so the splash
        // skips the speciality list.
        AppDriver.installBank(1);
        Activity splash = AppDriver.launch();
        AppDriver.settle(1500);
        // nextIntent is read instead of next(), so Home is only asked for and never built.
        assertEquals(HomeActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** Answers the splash's permission request with "deny"; askAgain false is "don't ask again" ticked. */
    private static String[] deny(Activity splash, boolean askAgain) {
        // The rationale flag is set before the callback runs, so anything the callback checks
        // already sees it.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        for (String permission : request.requestedPermissions) {
            shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(permission, askAgain);
        }
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        return request.requestedPermissions;
    }

    @Test
    public void aPermissionDeniedOnceStillLeadsOn() {
        // Built without AppDriver.launch, so no grant answers the permission request before deny
        // does.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        deny(splash, true);
        AppDriver.settle(1500);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void permissionsGrantedInTheSettingsLeadOn() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] permissions = deny(splash, false);
        AppDriver.clickInDialog(android.R.id.button1); // 好，去设置
        // The settings screen was started for a result; the permissions are granted as a person
        // would grant them there, and the return comes back RESULT_CANCELED, so the splash has to
        // check the permissions again and not rely on the result code.
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        shadowOf(splash.getApplication()).grantPermissions(permissions);
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        AppDriver.settle(1500);
        assertTrue(splash.isFinishing());
    }
}
