/*
 * Exercises the my tab's settings screens, the invite-code share and the in-app update against a
 * fresh stub server per test. Most tests reach the screens through MyTab.open, while the feedback
 * form tests build AdviceActivity directly. Outcomes are read from toasts, the intents the app
 * starts, the dialogs it shows, and what StubServer recorded, such as feedback rows. The update
 * test also runs DownNewApkService by hand and checks the installer intent and the finished
 * notification.
 */
package com.elmero.doctor.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.elmero.doctor.AboutOurActivity;
import com.elmero.doctor.AdviceActivity;
import com.elmero.doctor.AppDriver;
import com.elmero.doctor.HomeActivity;
import com.elmero.doctor.R;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.stubserver.StubServer;
import com.elmero.doctor.util.DownNewApkService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Map;

/** The my tab's settings (about, feedback), the invite-code share, and the app update that Home checks for. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Each test starts from a reset device with the stub server up; tearDown stops it again.
     */
    @Before
    public void setUp() {
        AppDriver.freshDevice();
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static Activity settings() throws Exception {
        // The settings screen opened from the my tab's rl_set row.
        MyTab.open().findViewById(R.id.rl_set).performClick();
        return AppDriver.next();
    }

    /**
     * Sets an EditText's text directly, without simulated typing.
     */
    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    @Test
    public void aboutShowsNameAndVersionAndDialsTheService() throws Exception {
        // The about screen shows the app name followed by the version text and the about string.
        // Tapping the phone row asks first, and only the yes button starts an ACTION_DIAL intent
        // with a tel: URI.
        settings().findViewById(R.id.rl_set_about).performClick();
        Activity about = AppDriver.next();
        assertEquals(AboutOurActivity.class, about.getClass());
        assertTrue(AppDriver.texts(about).contains(about.getString(R.string.app_name) + "   Android 1.0"));
        assertTrue(AppDriver.texts(about).contains(about.getString(R.string.about_text)));
        about.findViewById(R.id.tv_about_phone).performClick();
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("拨打客服电话？"));
        AppDriver.clickInDialog(R.id.tv_yes);
        Intent dial = AppDriver.nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void feedbackIsSentStoredAndCloses() throws Exception {
        // The filled form is sent and the screen finishes on success. The stored feedback has Name
        // and Content as typed and UserId set to the device's Android id, since the user is a
        // guest.
        settings().findViewById(R.id.rl_set_feedback).performClick();
        Activity advice = AppDriver.next();
        assertEquals(AdviceActivity.class, advice.getClass());
        type(advice, R.id.et_advice_name, "张医生");
        type(advice, R.id.et_advice_phone, "13912345678");
        type(advice, R.id.et_advice_content, "希望增加 药理学 题目");
        advice.findViewById(R.id.ll_save_advice).performClick();
        AppDriver.waitFor("the feedback to be sent", advice::isFinishing);
        assertEquals("反馈成功！", AppDriver.toast());
        Map<String, String> stored = StubServer.feedback().get(0);
        assertEquals("张医生", stored.get("Name"));
        assertEquals("希望增加 药理学 题目", stored.get("Content"));
        assertEquals(MyTab.DEVICE_ID, stored.get("UserId"));
    }

    @Test
    public void aGuestLogsInThenSharesTheInviteCode() throws Exception {
        // Sharing first asks a guest to log in. After login and the post-login sync, a second tap
        // opens a chooser whose wrapped SEND intent carries the demo user's invite code in its
        // text.
        HomeActivity home = MyTab.open();
        home.findViewById(R.id.rl_fxm).performClick();
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("登录后才能分享给好友？"));
        AppDriver.clickInDialog(R.id.tv_yes);
        MyTab.login(home);
        View loading = home.findViewById(R.id.rl_loading);
        AppDriver.waitFor("the sync after the login", () -> loading.getVisibility() == View.GONE);
        home.findViewById(R.id.rl_fxm).performClick();
        AppDriver.waitFor("the share", () -> AppDriver.peekNext() != null);
        Intent chooser = AppDriver.nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("邀请码" + StubServer.user(StubServer.DEMO_LOGIN).inviteCode));
    }

    @Test
    public void aNewerVersionIsOfferedAndItsApkDownloads() throws Exception {
        // A server version of 2 makes Home offer an update. Accepting starts DownNewApkService,
        // which is only recorded, so the test runs it by hand from the recorded intent.
        StubServer.setLatestVersion(2);
        MyTab.open();
        AppDriver.waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppDriver.texts(offer.getWindow().getDecorView()).contains("发现新版本 1.1"));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(100);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownNewApkService.class.getName(), start.getComponent().getClassName());
        // the phone's storage has room (Robolectric's reports none)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // The registered storage stats are in place before the service is created, so its
        // free-space check passes.
        Robolectric.buildService(DownNewApkService.class, start).create().startCommand(0, 1);
        AppDriver.waitFor("the installer", () -> AppDriver.peekNext() != null);
        // When the download ends, the installer intent has the package-archive type and points to
        // the downloaded file, whose length is checked. Notification 0 then reads 下载完成.
        Intent install = AppDriver.nextIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(22, new File(install.getData().getPath()).length());
        NotificationManager notes = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(notes).getNotification(0);
        assertEquals("下载完成", done.extras.getString(Notification.EXTRA_TEXT));
    }

    /** AdviceActivity's checks, in their order; nothing is sent until they pass, and a QQ number alone will do. */
    @Test
    public void theFeedbackFieldChecks() {
        // Each row holds name, phone, QQ, content and the expected toast, and each fails a
        // different check in order. The 11-character name breaks the 10-character limit, the
        // 13-digit QQ the 12-character limit, and the 10-digit phone the number check. Afterwards
        // nothing has reached the server. Clearing the phone leaves the last row's name, QQ 12345
        // and content, which is accepted and sent with QQ as the only contact.
        Activity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        String[][] steps = {
                {"", "", "", "", "姓名不能为空"},
                {"张医生", "", "", "", "意见不能为空"},
                {"张医生", "", "", "很好", "至少填写一项联系方式"},
                {"张医生张医生张医生张医", "", "12345", "很好", "姓名不能超过10个字符"},
                {"张医生", "", "1234567890123", "很好", "QQ不能超过12个字符"},
                {"张医生", "1391234567", "12345", "很好", "请输入正确的电话号码"}};
        for (String[] s : steps) {
            type(advice, R.id.et_advice_name, s[0]);
            type(advice, R.id.et_advice_phone, s[1]);
            type(advice, R.id.et_advice_qq, s[2]);
            type(advice, R.id.et_advice_content, s[3]);
            advice.findViewById(R.id.ll_save_advice).performClick();
            assertEquals(s[4], AppDriver.toast());
        }
        AppDriver.settle(300);
        assertTrue(StubServer.feedback().isEmpty());
        type(advice, R.id.et_advice_phone, "");
        advice.findViewById(R.id.ll_save_advice).performClick();
        AppDriver.waitFor("the QQ-only feedback", advice::isFinishing);
        assertEquals("12345", StubServer.feedback().get(0).get("QQ"));
    }

    @Test
    public void aBrokenOrFailedFeedbackReplyGivesTheFormBack() {
        // A reply that is not readable gives 反馈失败！ and a stopped server gives the busy toast. Both
        // times the loading view is hidden again and the save button stays clickable, so the form
        // can be resent.
        Activity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        AppDriver.fill(advice, new int[]{R.id.et_advice_name, R.id.et_advice_qq, R.id.et_advice_content}, "张医生", "12345", "很好");
        View loading = advice.findViewById(R.id.rl_loading);
        StubServer.answer(Connect.ADVICE, "busy".getBytes());
        advice.findViewById(R.id.ll_save_advice).performClick();
        AppDriver.waitFor("the broken reply", () -> loading.getVisibility() == View.GONE);
        assertEquals("反馈失败！", AppDriver.toast());
        StubServer.stop();
        advice.findViewById(R.id.ll_save_advice).performClick();
        AppDriver.waitFor("the failed reply", () -> loading.getVisibility() == View.GONE);
        assertEquals("服务器忙，请稍后重试！", AppDriver.toast());
        assertTrue(advice.findViewById(R.id.ll_save_advice).isClickable());
    }

    /** Util.getAppUpdateInfo offers only a version code above the running one (1). */
    @Test
    public void onlyANewerVersionIsOffered() throws Exception {
        // The bank is installed because Home is built straight away. With the server's default
        // latest version, no alert appears within 1.5 seconds. After setLatestVersion(2), a second
        // Home shows the offer.
        AppDriver.installBank(1);
        Robolectric.buildActivity(HomeActivity.class).setup();
        AppDriver.settle(1500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        StubServer.setLatestVersion(2);
        Robolectric.buildActivity(HomeActivity.class).setup();
        AppDriver.waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }
}
