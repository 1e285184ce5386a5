/*
 * Drives the login, registration, password recovery and profile editing screens, and the purchase
 * and bank steps after a login, against the stub server, checking the toast each bad input or
 * server refusal produces. Each row passed to check holds one value per field id, in order, and
 * then the toast the button should raise. Every test opens the app itself through MyTab.open and
 * stops the server at the end.
 */
package com.elmero.doctor.account;

import static com.elmero.doctor.AppDriver.awaitNext;
import static com.elmero.doctor.AppDriver.type;
import static com.elmero.doctor.account.MyTab.check;
import static com.elmero.doctor.account.MyTab.click;
import static com.elmero.doctor.account.MyTab.prefs;
import static com.elmero.doctor.account.MyTab.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elmero.doctor.AppDriver;
import com.elmero.doctor.R;
import com.elmero.doctor.UpdatePassWordActivity;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.stubserver.Bank;
import com.elmero.doctor.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The account screens' field checks and the server's refusals, each with the toast a person sees. */
@RunWith(RobolectricTestRunner.class)
public class AccountChecksTest {

    /**
     * Only the server is stopped here; each test sets up its own start through MyTab.open.
     */
    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void loginRefusesEmptyOrLongFieldsAndAWrongPassword() throws Exception {
        MyTab my = MyTab.open();
        Activity login = my.tapHeader();
        // "abcdefghijklmnopqrs" has 19 characters, one over the limit; the last row is a
        // well-formed login that the server refuses.
        check(login, new int[]{R.id.login_user_name, R.id.login_user_password}, R.id.login_button, new String[][]{
                {"", "demo123", "登录名不能为空"},
                {"demo", "", "密码不能为空"},
                {"abcdefghijklmnopqrs", "demo123", "用户名不能超过18个字符"},
                {"demo", "demo124", "用户名或密码错误！"}});
        // After all the refusals the screen stays open, the button is enabled again, and no login
        // state was saved.
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
        assertFalse(prefs().getBoolean("isLogin", false));
        assertEquals("", prefs().getString("userId", ""));
    }

    @Test
    public void registrationChecksItsFieldsThenTheServerThenTheCode() throws Exception {
        MyTab my = MyTab.open();
        click(my.tapHeader(), R.id.tv_registe);
        Activity form = AppDriver.next();
        // Each row breaks one rule: the 21-character login name, the ten-digit phone, the
        // eleven-character name and the nine-digit invite code are each one over their limit; the
        // last two rows pass the client checks and are refused by the server, for the taken name
        // demo and the demo account's phone.
        check(form, new int[]{R.id.et_regist_username, R.id.et_regist_loginname, R.id.et_regist_password,
                R.id.et_regist_passwordok, R.id.et_regist_phone, R.id.et_regist_inviteCode}, R.id.ll_save_regist, new String[][]{
                {"", "zs", "secret1", "secret1", "13912345678", "", "姓名不能为空"},
                {"张三", "", "secret1", "secret1", "13912345678", "", "登录名不能为空"},
                {"张三", "zs", "", "secret1", "13912345678", "", "密码不能为空"},
                {"张三", "zs", "12345", "12345", "13912345678", "", "密码长度为6-18位"},
                {"张三", "zs", "secret1", "", "13912345678", "", "重复密码不能为空"},
                {"张三", "zs", "secret1", "secret2", "13912345678", "", "两次密码不一致"},
                {"张三", "zs", "secret1", "secret1", "", "", "手机号不能为空"},
                {"张三", "zs", "secret1", "secret1", "1391234567", "", "手机号格式不正确"},
                {"张三", "abcdefghijklmnopqrstu", "secret1", "secret1", "13912345678", "", "登录名不能超过20个字符"},
                {"张三张三张三张三张三张", "zs", "secret1", "secret1", "13912345678", "", "姓名不能超过10个字符"},
                {"张三", "zs", "secret1", "secret1", "13912345678", "123456789", "邀请码不能超过8位数字"},
                {"张三", "demo", "secret1", "secret1", "13912345678", "", "该用户名已被注册"},
                {"张三", "zs", "secret1", "secret1", StubServer.DEMO_PHONE, "", "该手机号已被注册"}});
        // No row may open the code screen.
        assertNull(AppDriver.peekNext());

        // The last row left the demo phone in the field; a free number is put back, and the other
        // fields keep that row's valid values.
        type(form, R.id.et_regist_phone, "13912345678");
        click(form, R.id.ll_save_regist);
        // With the server's checks passed, the app moves on to the code screen and a code is
        // requested.
        Activity code = awaitNext();
        AppDriver.waitFor("the code", () -> "验证码获取成功".equals(AppDriver.toast()));
        // An empty code is refused before any request is sent.
        assertEquals("验证码不能为空", toastAfter(code, R.id.bt_bd));
        // someone takes the name between the check and the registration
        StubServer.addUser("zs", "other11", "别人", null, 1);
        // With the right code the request reaches the server, which now refuses the name, and the
        // code screen stays open.
        type(code, R.id.et_mobile_code, StubServer.lastSmsCode("13912345678"));
        assertEquals("该用户名已被注册", toastAfter(code, R.id.bt_bd));
        assertFalse(code.isFinishing());
    }

    @Test
    public void findPasswordNeedsARegisteredUnchangedNumberAndItsCode() throws Exception {
        MyTab my = MyTab.open();
        click(my.tapHeader(), R.id.tv_find_psw);
        Activity find = AppDriver.next();
        // Each row is the mobile number followed by the expected toast.
        check(find, new int[]{R.id.et_find_mobile}, R.id.tv_send_validatecode, new String[][]{
                {"", "手机号不能为空"}, {"12345", "手机格式不正确"}});
        // 13911112222 is not registered on the stub server, so a code can be sent but the reset is
        // refused at the end.
        type(find, R.id.et_find_mobile, "13911112222");
        assertEquals("验证码获取成功", toastAfter(find, R.id.tv_send_validatecode));
        // lastSmsCode reads the code the stub server issued for that number, as the phone would
        // receive it.
        String code = StubServer.lastSmsCode("13911112222");
        // The DEMO_PHONE row keeps a valid code but changes the number it was sent to; "x" + code
        // is a wrong code; the last row passes both checks and meets the server's unregistered
        // answer.
        check(find, new int[]{R.id.et_find_mobile, R.id.et_find_code}, R.id.ll_sub_psw, new String[][]{
                {"13911112222", "", "验证码不能为空"},
                {StubServer.DEMO_PHONE, code, "手机号已改变，请重新发送验证吗"},
                {"13911112222", "x" + code, "验证码不正确"},
                {"13911112222", code, "该手机号未注册"}});
        assertNull(AppDriver.peekNext());

        // UpdatePassWordActivity is started directly with a mobile extra, since the refused
        // recovery above never reaches it.
        Activity update = AppDriver.start(MyTab.intent(UpdatePassWordActivity.class).putExtra("mobile", StubServer.DEMO_PHONE));
        // Only client-side refusals; no row sends a new password to the server.
        check(update, new int[]{R.id.et_update_newpassword, R.id.et_update_newpassword_ok}, R.id.ll_save_password, new String[][]{
                {"", "newpass1", "新密码不能为空"},
                {"newpass1", "", "重复密码不能为空"},
                {"12345", "12345", "密码长度为6-18位"},
                {"newpass1", "newpass2", "两次密码不一致"}});
        assertFalse(update.isFinishing());
    }

    @Test
    public void profileEditsCheckTheirFields() throws Exception {
        MyTab my = MyTab.open();
        // A second account owns 13711112222, so binding that number is refused as already taken.
        StubServer.addUser("lisi", "lisi123", "李四", "13711112222", 1);
        // Once logged in, tapHeader leads to the profile screen with its rl_my_* rows.
        my.logIn("demo", "demo123");
        Activity info = my.tapHeader();

        click(info, R.id.rl_my_mobile);
        Activity phone = AppDriver.next();
        // Rows: empty, malformed, the demo user's own number, and another user's number.
        check(phone, new int[]{R.id.et_mobile}, R.id.ll_get_code, new String[][]{
                {"", "手机号不能为空"}, {"123", "手机格式格式不正确"},
                {StubServer.DEMO_PHONE, "您已经绑定此手机号"}, {"13711112222", "该手机号已被注册"}});
        assertNull(AppDriver.peekNext());

        click(info, R.id.rl_my_name);
        Activity name = AppDriver.next();
        check(name, new int[]{R.id.et_username}, R.id.ll_save_username, new String[][]{
                {"", "姓名不能为空"}, {"张三张三张三张三张三张", "姓名不能超过10个字符"}});

        click(info, R.id.rl_my_password);
        Activity password = AppDriver.next();
        // The last row has a wrong old password, which only the server can refuse.
        check(password, new int[]{R.id.et_update_password, R.id.et_update_newpassword, R.id.et_update_newpassword_ok},
                R.id.ll_save_password, new String[][]{
                        {"", "demo456", "demo456", "原始密码不能为空"},
                        {"demo123", "demo456", "demo457", "两次密码不一致"},
                        {"demo123", "d456", "d456", "密码长度为6-18位"},
                        {"demo12", "demo456", "demo456", "原密码不正确"}});
        assertFalse(name.isFinishing() || password.isFinishing());
        // The demo user's name on the server is unchanged, so no rejected edit reached it.
        assertEquals("演示用户", StubServer.user("demo").name);
    }

    @Test
    public void aFailedPurchaseCheckAfterTheLoginGivesTheFormBack() throws Exception {
        MyTab my = MyTab.open();
        // Connect.PAY answers with bytes that are not a valid reply, so the purchase check after
        // the login fails.
        StubServer.answer(Connect.PAY, "busy".getBytes());
        Activity login = my.tapHeader();
        MyTab.submitLogin(login, "demo", "demo123");
        // That failure shows the host_unknown toast, then the button is enabled again and the
        // login screen stays open.
        AppDriver.waitFor("the error", () -> login.getString(R.string.host_unknown).equals(AppDriver.toast()));
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aBankThatFailsToUnzipAfterTheLoginIsOfferedAgain() throws Exception {
        MyTab my = MyTab.open(2);
        byte[] zip = Bank.zip(1);
        // Serves the first half of the real bank1 archive, so the download succeeds but unzipping
        // fails.
        StubServer.answer(StubServer.BASE + "/db/bank1.zip", Arrays.copyOf(zip, zip.length / 2));
        Activity login = my.tapHeader();
        MyTab.submitLogin(login, "demo", "demo123");
        // After the login the app offers the bank in a dialog; tv_yes accepts it.
        AppDriver.waitFor("the bank prompt", () -> ShadowDialog.getLatestDialog() != null);
        AppDriver.clickInDialog(R.id.tv_yes);
        // The unzip failure is announced with the down_database_fail string.
        AppDriver.waitFor("the unzip's error", () -> login.getString(R.string.down_database_fail).equals(AppDriver.toast()));
        // Leaving with bt_back brings up a dialog asking for the bank to be downloaded again; its
        // text is read from that dialog's own window.
        click(login, R.id.bt_back);
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("题库下载出现问题，请重新下载！"));
    }
}
