/*
 * Tests the exam essence list of 31 items and who may open which. A guest, or a user whose server
 * gives no answer, opens the first three. A logged-in user opens through the server's
 * essenceIndex, sharing and a friend's registration raise it, and a paid user opens everything. A
 * blocked item starts nothing and shows a share or pay dialog instead of KDJBPDFActivity. open
 * clicks a row and takes the next started activity, and assertShareOffered checks that a click
 * started nothing and the dialog shows SHARE.
 */
package com.elmero.doctor.checkpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elmero.doctor.AppDriver;
import com.elmero.doctor.ExaminationEssenceListActivity;
import com.elmero.doctor.KDJBPDFActivity;
import com.elmero.doctor.PayActivity;
import com.elmero.doctor.R;
import com.elmero.doctor.RegisteActivity;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** 考点精编: the exam essence list, who may open which item, the share and pay prompts, and an item's PDF. */
@RunWith(RobolectricTestRunner.class)
public class EssenceTest {
    /**
     * Text shown in the dialog for an item that sharing can still unlock.
     */
    private static final String SHARE = "分享给好友即可解锁更多考点精编";

    @Before
    public void setUp() throws Exception {
        AppDriver.freshDevice();
        StubServer.start();
        AppDriver.installBank(1);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void aGuestReadsTheFirstThreeAndIsAskedToShareForMore() {
        AppDriver.launch();
        AppDriver.waitFor("Home", () -> AppDriver.peekNext() != null);
        AppDriver.next().findViewById(R.id.ll_practice_kdjb).performClick();
        AppDriver.settle(100);
        Activity list = loaded(AppDriver.next());
        // 31 rows, so the last item sits at position 30.
        assertEquals(31, rows(list).getCount());
        assertTrue(AppDriver.texts(list).contains("内科学考点精编 第1讲"));

        Activity pdf = open(list, 0);
        AppDriver.waitFor("the item's PDF", () -> !Flow.shown(pdf, R.id.rl_loading));
        assertEquals("正在缓冲 100%", ((TextView) pdf.findViewById(R.id.tv_load)).getText().toString());
        assertTrue(((TextView) pdf.findViewById(R.id.pdfview)).getText().toString().startsWith("PDF: essence1.pdf"));
        // The item's PDF is kept in the external cache under 1/kdjb.
        assertTrue(new File(pdf.getExternalCacheDir(), "1/kdjb/essence1.pdf").isFile());
        assertEquals(KDJBPDFActivity.class, open(list, 2).getClass());
        // Position 3, the fourth item, is the first one a guest cannot open.
        assertShareOffered(list, 3);
        AppDriver.clickInDialog(R.id.tv_yes);
        // A guest's yes to share only toasts that login is needed and starts nothing.
        assertEquals("登录后才可使用分享功能", AppDriver.toast());
        assertNull(AppDriver.peekNext());
    }

    @Test
    public void aLoggedInUserOpensAsFarAsTheServerAllowsThenSharesOrPays() {
        Flow.login();
        // The demo user's server record, whose essenceIndex and inviteCode the test reads and
        // changes.
        StubServer.User demo = StubServer.user(StubServer.DEMO_LOGIN);
        Activity list = loaded(Flow.fromHome(R.id.ll_practice_kdjb));
        // ESSENCE_INDEX is the last position this user may open; the next one asks for a share.
        assertEquals(KDJBPDFActivity.class, open(list, StubServer.ESSENCE_INDEX).getClass());
        assertShareOffered(list, StubServer.ESSENCE_INDEX + 1);
        AppDriver.clickInDialog(R.id.tv_yes);
        AppDriver.waitFor("the share", () -> AppDriver.peekNext() != null);
        // The share starts a chooser whose wrapped send intent carries the demo user's invite code
        // in its text.
        Intent chooser = AppDriver.nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("邀请码" + demo.inviteCode));

        // a friend registers with that code (here, on this device, which logs the user out), the user logs in again
        Activity form = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), RegisteActivity.class));
        // The last field is the demo user's invite code, which ties this registration to them.
        AppDriver.fill(form, new int[]{R.id.et_regist_username, R.id.et_regist_loginname, R.id.et_regist_password,
                R.id.et_regist_passwordok, R.id.et_regist_phone, R.id.et_regist_inviteCode},
                "好友", "friend", "secret1", "secret1", "13912345678", String.valueOf(demo.inviteCode));
        form.findViewById(R.id.ll_save_regist).performClick();
        Activity code = AppDriver.awaitNext();
        // Waits until the stub server has issued an SMS code for that phone, then types it to
        // finish registration.
        AppDriver.waitFor("the code", () -> StubServer.lastSmsCode("13912345678") != null);
        AppDriver.type(code, R.id.et_mobile_code, StubServer.lastSmsCode("13912345678"));
        code.findViewById(R.id.bt_bd).performClick();
        AppDriver.waitFor("the registration", () -> Flow.dialog().contains("注册成功"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Flow.login();
        list = loaded(Flow.fromHome(R.id.ll_practice_kdjb));
        // One registration with the invite code unlocks exactly one more item.
        assertEquals(KDJBPDFActivity.class, open(list, StubServer.ESSENCE_INDEX + 1).getClass());
        assertShareOffered(list, StubServer.ESSENCE_INDEX + 2);

        demo.essenceIndex = 29; // the most that sharing unlocks
        list = loaded(Flow.fromHome(R.id.ll_practice_kdjb));
        assertEquals(KDJBPDFActivity.class, open(list, 29).getClass());
        // Position 30 is beyond the 30 items sharing can unlock. Its dialog offers only the
        // purchase, and yes leads to PayActivity.
        rows(list).performItemClick(null, 30, 30);
        AppDriver.settle(100);
        assertTrue(Flow.dialog().toString().contains("分享最高可查看30个考点精编"));
        AppDriver.clickInDialog(R.id.tv_yes);
        Flow.assertStarted(PayActivity.class);

        StubServer.stop(); // no answer: the first three, as for a guest
        list = loaded(Flow.fromHome(R.id.ll_practice_kdjb));
        // With no server answer, the limit falls back to positions 0 to 2 even though the user is
        // logged in.
        assertEquals(KDJBPDFActivity.class, open(list, 2).getClass());
        assertShareOffered(list, 3);
    }

    @Test
    public void aPaidUserOpensEveryItem() {
        StubServer.markPaid(StubServer.user(StubServer.DEMO_LOGIN).id);
        Flow.login();
        Activity list = loaded(Flow.fromHome(R.id.ll_practice_kdjb));
        // Position 30, the last item, opens for a paid user.
        assertEquals(KDJBPDFActivity.class, open(list, 30).getClass());
    }

    @Test
    public void backLeavesAnItemWhoseDownloadFails() {
        StubServer.stop();
        // With the server down, the item's download fails; back must then finish the screen.
        Activity pdf = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), KDJBPDFActivity.class)
                .putExtra("extension", Connect.BASE + "/pdf/essence1.pdf"));
        AppDriver.waitFor("the failure", () -> !Flow.shown(pdf, R.id.rl_loading));
        AppDriver.back(pdf);
        assertTrue(pdf.isFinishing());
    }

    private static Activity loaded(Activity list) {
        assertEquals(ExaminationEssenceListActivity.class, list.getClass());
        AppDriver.waitFor("the list", () -> !Flow.shown(list, R.id.rl_loading));
        return list;
    }

    private static ListView rows(Activity list) {
        return list.findViewById(R.id.lv_kdjb_list);
    }

    private static Activity open(Activity list, int position) {
        rows(list).performItemClick(null, position, position);
        return AppDriver.next();
    }

    private static void assertShareOffered(Activity list, int position) {
        rows(list).performItemClick(null, position, position);
        AppDriver.settle(100);
        // A blocked item must not start any screen.
        assertNull(AppDriver.peekNext());
        assertTrue(Flow.dialog().toString(), Flow.dialog().toString().contains(SHARE));
    }
}
