/*
 * Drives the purchase screen opened from the my tab, against a stub server started fresh for each
 * test. payLoggedIn leads a guest through the login prompt and the post-login sync. buy() walks
 * the price and payment dialogs. key() reads the stored paid marker, and install() fakes payment
 * apps on the device. The tests check toasts, the orders and activation answers the server
 * records, and whether the marker changed.
 */
package com.elmero.doctor.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elmero.doctor.AppDriver;
import com.elmero.doctor.BuyDesActivity;
import com.elmero.doctor.PayActivity;
import com.elmero.doctor.R;
import com.elmero.doctor.stubserver.StubServer;
import com.elmero.doctor.util.PerferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The purchase screen (my tab's rl_buy): buying, the activation code, the description, and the paid check. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Before
    public void setUp() {
        // Each test starts from a reset device with the stub server up; tearDown stops the server
        // even in tests that stopped it themselves.
        AppDriver.freshDevice();
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Opens the purchase screen from the my tab; a guest's tap on row is asked to log in (prompt), and logs in. */
    private static PayActivity payLoggedIn(int row, String prompt) throws Exception {
        // A guest's tap on the row shows a prompt, and confirming it opens LoginActivity from
        // PayActivity. The login result goes back to pay, and the method waits for rl_loading to
        // be GONE, which marks the end of the post-login sync.
        MyTab.open().findViewById(R.id.rl_buy).performClick();
        PayActivity pay = AppDriver.next();
        pay.findViewById(row).performClick();
        assertTrue(dialogTexts().contains(prompt));
        AppDriver.clickInDialog(R.id.tv_yes);
        MyTab.login(pay);
        View loading = pay.findViewById(R.id.rl_loading);
        AppDriver.waitFor("the sync after the login", () -> loading.getVisibility() == View.GONE);
        return pay;
    }

    private static java.util.List<String> dialogTexts() {
        // All text in the most recent dialog's window, used to check prompts.
        return AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Taps buy, agrees to the price, picks the payment (cb_zfb or cb_wx) and confirms. */
    private static void buy(PayActivity pay, int payment) {
        // Waits for the price prompt showing 198 before confirming, then opens the payment dialog.
        // The checkbox is clicked only when unchecked, because performClick toggles it and would
        // otherwise deselect a pre-checked choice.
        pay.findViewById(R.id.rl_buy_2015).performClick();
        AppDriver.waitFor("the price prompt", () -> dialogTexts().toString().contains("共需支付198元"));
        AppDriver.clickInDialog(R.id.tv_yes);
        CheckBox choice = ShadowDialog.getLatestDialog().findViewById(payment);
        if (!choice.isChecked()) {
            choice.performClick();
        }
        AppDriver.clickInDialog(R.id.bt_select_ok);
    }

    private static int key() {
        // Reads iskey with 10086 as the default, so 10086 comes back while nothing else has been
        // stored under that key.
        return PerferencesUtil.getinstance(RuntimeEnvironment.getApplication()).getInt("iskey", 10086);
    }

    /** The phone has the app installed (the device's state, not the app's). */
    private static void install(String packageName) {
        // Registers the package with the shadow package manager, so the app's checks for an
        // installed payment app find it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void aGuestLogsInThenTriesEachPaymentAndStaysUnpaid() throws Exception {
        // With no payment apps installed, both choices end in a toast and no order reaches the
        // server. Once both are installed, the Alipay path ends in 支付失败 and the WeChat order is
        // placed. The second order carries the device's Android id as DeviceToken, and the paid
        // marker stays at its default.
        PayActivity pay = payLoggedIn(R.id.rl_buy_2015, "登录购买完整版功能？");
        buy(pay, R.id.cb_zfb);
        assertEquals("抱歉，尚未安装支付宝。", AppDriver.toast());
        buy(pay, R.id.cb_wx);
        assertEquals("抱歉，尚未安装微信。", AppDriver.toast());
        assertTrue(StubServer.orders().isEmpty());

        install("com.eg.android.AlipayGphone");
        install("com.tencent.mm");
        buy(pay, R.id.cb_zfb);
        AppDriver.waitFor("the Alipay answer", () -> "支付失败".equals(AppDriver.toast()));
        buy(pay, R.id.cb_wx);
        AppDriver.waitFor("the WeChat order", () -> "正常调起支付".equals(AppDriver.toast()));
        assertEquals(2, StubServer.orders().size());
        assertEquals("alipay", StubServer.orders().get(0).get("type").getAsString());
        assertEquals(MyTab.DEVICE_ID, StubServer.orders().get(1).get("DeviceToken").getAsString());
        assertEquals(10086, key());
    }

    @Test
    public void anActivationCodeIsRefused() throws Exception {
        // The activation dialog shows the logged-in user's name. An invalid code is refused by the
        // server and leaves the marker unchanged. On the second attempt the empty-code toast is
        // asserted at once, without waiting for any server reply.
        PayActivity pay = payLoggedIn(R.id.rl_buy_activation, "登录激活专业版功能？");
        pay.findViewById(R.id.rl_buy_activation).performClick();
        assertTrue(dialogTexts().contains("用户名：" + StubServer.DEMO_LOGIN));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_activation_code)).setText("ZKLB-2017-0001");
        AppDriver.clickInDialog(R.id.bt_select_ok);
        AppDriver.waitFor("the licence server's answer", () -> "激活码无效".equals(AppDriver.toast()));
        assertEquals(10086, key());

        pay.findViewById(R.id.rl_buy_activation).performClick();
        AppDriver.clickInDialog(R.id.bt_select_ok);
        assertEquals("激活码为空", AppDriver.toast());
    }

    @Test
    public void theDescriptionOpensAndGoesBack() throws Exception {
        // No login is needed to read the description; its back button finishes the screen.
        MyTab.open().findViewById(R.id.rl_buy).performClick();
        PayActivity pay = AppDriver.next();
        pay.findViewById(R.id.rl_buy_des).performClick();
        Activity des = AppDriver.next();
        assertEquals(BuyDesActivity.class, des.getClass());
        assertTrue(AppDriver.texts(des).contains(des.getString(R.string.buy_des_text)));
        des.findViewById(R.id.bt_back).performClick();
        assertTrue(des.isFinishing());
    }

    /** PayActivity's PAY check: a user paid on the server is stored as paid; no answer leaves the user unpaid. */
    @Test
    public void thePaidCheckAsksTheServerThenKeepsItsAnswer() throws Exception {
        // With the server stopped, the paid check times out and stores nothing. Once the server
        // marks the user paid, the same tap stores 17453 under iskey. After that the activation
        // row answers 您已经购买过了 even with the server stopped again, so the stored value is used
        // without asking.
        PayActivity pay = payLoggedIn(R.id.rl_buy_2015, "登录购买完整版功能？");
        StubServer.stop();
        pay.findViewById(R.id.rl_buy_2015).performClick();
        AppDriver.waitFor("the failed check", () -> "请求超时，网络不好或者服务器不稳定。".equals(AppDriver.toast()));
        assertEquals(10086, key());

        StubServer.markPaid(StubServer.user(StubServer.DEMO_LOGIN).id);
        pay.findViewById(R.id.rl_buy_2015).performClick();
        AppDriver.waitFor("the check", () -> "您已经购买过了".equals(AppDriver.toast()));
        assertEquals(17453, key());
        StubServer.stop();
        pay.findViewById(R.id.rl_buy_activation).performClick();
        assertEquals("您已经购买过了", AppDriver.toast());
    }
}
