/*
 * Starts HomeActivity directly on an installed bank 1. Each bottom tab must show its own fragment,
 * and the back key must honour Api.isback. shownPage reports the visible fragment by matching
 * fl_content's children to the fragment manager's views, not by reading which radio button is
 * checked. Api.isback is static, so tearDown restores it to true for later tests.
 */
package com.elmero.doctor.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.elmero.doctor.AppDriver;
import com.elmero.doctor.HomeActivity;
import com.elmero.doctor.R;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.fragment.MyFragment;
import com.elmero.doctor.fragment.PracticeFragment;
import com.elmero.doctor.fragment.STestFragment;
import com.elmero.doctor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Home on a downloaded bank: its tabs and its back key. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshDevice();
        StubServer.start();
        AppDriver.installBank(1);
        home = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        AppDriver.settle(300);
    }

    @After
    public void tearDown() {
        // Api.isback is static and would otherwise leak a false value into the next test.
        Api.isback = true;
        StubServer.stop();
    }

    /** The page a person sees in fl_content: the topmost child that is visible. */
    private Class<?> shownPage() {
        FrameLayout content = home.findViewById(R.id.fl_content);
        // Scans from the last child down. When several pages are visible, the one drawn on top,
        // added last, is the one reported.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View page = content.getChildAt(i);
            if (page.getVisibility() == View.VISIBLE) {
                for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                    // Null entries in the fragment list are skipped. Only a visible child that is
                    // some fragment's root view counts as a page.
                    if (f != null && f.getView() == page) {
                        return f.getClass();
                    }
                }
            }
        }
        // Null when no child of fl_content is visible or no visible child belongs to a fragment.
        return null;
    }

    private Class<?> tap(int tab) {
        home.findViewById(tab).performClick();
        // Settles after the click so the tab switch has run before the page is read.
        AppDriver.settle(100);
        return shownPage();
    }

    @Test
    public void eachTabShowsItsPage() {
        // Practice is the page Home opens on.
        assertEquals(PracticeFragment.class, shownPage());
        assertEquals(STestFragment.class, tap(R.id.radioTest));
        assertEquals(MyFragment.class, tap(R.id.radioMy));
        assertEquals(PracticeFragment.class, tap(R.id.radioPractice));
        // Returning to My after Practice checks that a page shown before can be brought back.
        assertEquals(MyFragment.class, tap(R.id.radioMy));
    }

    @Test
    public void backIsRefusedWhileSyncingAndTwoPressesExit() {
        Api.isback = false;
        AppDriver.back(home);
        assertEquals("正在同步历史记录，请勿退出", AppDriver.toast());
        // A refused press does not arm the double-press exit. A second press while syncing still
        // leaves Home open.
        AppDriver.back(home);
        assertFalse(home.isFinishing());

        Api.isback = true;
        // With syncing done, the first press only warns and the second one finishes Home.
        AppDriver.back(home);
        assertEquals("再按一次退出", AppDriver.toast());
        assertFalse(home.isFinishing());
        AppDriver.back(home);
        assertTrue(home.isFinishing());
    }
}
