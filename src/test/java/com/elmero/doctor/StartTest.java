package com.elmero.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.elmero.doctor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: splash, its permissions, then the speciality list from the server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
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
        assertTrue(splash.isFinishing());
        Activity select = AppDriver.next();
        assertEquals(SelectJobActivity.class, select.getClass());
        ListView list = select.findViewById(R.id.lv_select_job);
        AppDriver.waitFor("the speciality list", () -> list.getCount() == 3);
        assertTrue(AppDriver.texts(select).containsAll(java.util.Arrays.asList("临床执业医师", "执业药师")));
    }

    @Test
    public void withNoAnswerFromTheServerTheListSaysSo() {
        StubServer.stop();
        AppDriver.launch();
        AppDriver.settle(1500);
        Activity select = AppDriver.next();
        AppDriver.waitFor("the failure toast", () -> select.getString(R.string.host_unknown).equals(AppDriver.toast()));
        assertEquals(1, ((ListView) select.findViewById(R.id.lv_select_job)).getCount());
    }
}
