/*
 * Drives the account features end to end under Robolectric. Each test opens Home on the "my" tab
 * through MyTab, acts through the real screens, and checks both sides of the exchange: the app's
 * bank database and preferences, and the StubServer's stored users and rows. Every started screen
 * is taken from AppDriver in the order it was launched, so the order of clicks and next() or
 * awaitNext() calls matters. tearDown stops the server after every test. The last two tests skip
 * MyTab and call the request helpers directly, each with its own handler or host activity.
 */
package com.elmero.doctor.account;

import static com.elmero.doctor.AppDriver.awaitNext;
import static com.elmero.doctor.AppDriver.type;
import static com.elmero.doctor.account.MyTab.alert;
import static com.elmero.doctor.account.MyTab.DEMO_ID;
import static com.elmero.doctor.account.MyTab.click;
import static com.elmero.doctor.account.MyTab.prefs;
import static com.elmero.doctor.account.MyTab.press;
import static com.elmero.doctor.account.MyTab.q;
import static com.elmero.doctor.account.MyTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elmero.doctor.AppDriver;
import com.elmero.doctor.EmailCodeActivity;
import com.elmero.doctor.R;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.fragment.PracticeFragment;
import com.elmero.doctor.http.NoHttpUtils;
import com.elmero.doctor.http.request.EntityRequest;
import com.elmero.doctor.stubserver.StubServer;
import com.elmero.doctor.util.MyHttpUtils;
import com.elmero.doctor.util.UploadService;
import com.yanzhenjie.nohttp.RequestMethod;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

/** The account's jobs, one test each, from the "my" tab through the app's screens to the stub server; then what the
 *  request helpers that these screens use hand back. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @After
    public void tearDown() {
        // Runs even when a test fails, so a server left running by one test never answers the
        // next.
        StubServer.stop();
    }

    @Test
    public void logInOffersTheAccountsBankThenSyncsAndShowsNameAndLevel() throws Exception {
        // Installs bank 2 rather than the default 1, which is what makes the app show the bank
        // prompt after this login.
        MyTab my = MyTab.open(2);
        // Marked before the login, so the login reply already carries this account state.
        StubServer.markPaid(DEMO_ID);
        Activity login = my.tapHeader();
        MyTab.submitLogin(login, "demo", "demo123");
        // The prompt follows the server's login reply, so it is polled for rather than expected
        // right after the click.
        AppDriver.waitFor("the bank prompt", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("您本地专业数据库与服务器不匹配，点击确定开始下载数据库"));
        // Confirming the prompt starts the bank download, and the login screen closes only once
        // that is over.
        AppDriver.clickInDialog(R.id.tv_yes);
        AppDriver.waitFor("login to finish", login::isFinishing);
        // These rows and preferences are written by the download and the login; the numbers are
        // compared as stored.
        assertTrue(q("select Name from ExaminationEssence").startsWith("内科学"));
        assertEquals("演示用户", q("select Name from User where Id=?", DEMO_ID));
        assertEquals(1, prefs().getInt("jobIndex", 0));
        assertEquals("临床执业医师", prefs().getString("jobName", ""));
        assertEquals(17453, prefs().getInt("iskey", 0));

        // Home gets the login result while it is still stopped, so the sync overlay can be seen
        // before front() and synced() wait for it to hide.
        my.result(login);
        assertEquals(View.VISIBLE, my.view().findViewById(R.id.rl_loading).getVisibility());
        assertEquals("正在同步数据...", ((TextView) my.view().findViewById(R.id.tv_load)).getText().toString());
        my.front();
        my.synced();
        // The header joins the name and the level text with one space, as MyTab.header builds it.
        assertEquals("演示用户 等级:初入医门", my.header());
    }

    @Test
    public void registerThroughTheSmsCodeThenLogIn() throws Exception {
        String phone = "13912345678";
        MyTab my = MyTab.open();
        Activity login = my.tapHeader();
        click(login, R.id.tv_registe);
        // The register form is started straight from the click, so next() suffices; the code
        // screen below waits on a server reply and needs awaitNext().
        Activity form = AppDriver.next();
        AppDriver.fill(form, new int[]{R.id.et_regist_username, R.id.et_regist_loginname, R.id.et_regist_password,
                R.id.et_regist_passwordok, R.id.et_regist_phone}, "张三", "zhangsan", "secret1", "secret1", phone);
        click(form, R.id.ll_save_regist);
        Activity code = awaitNext();
        assertEquals("短信验证码发送到" + phone, text(code, R.id.tv_mobile_tip));
        // The countdown text changes on the first tick, which shows that the timer is running
        // before the clock is moved on.
        AppDriver.waitFor("the countdown", () -> text(code, R.id.tv_bd_number).equals("重新发送验证码需要59秒"));
        // Kept so the test can tell when the resend has issued a different code, and then prove
        // the old one is refused.
        String first = StubServer.lastSmsCode(phone);

        // Moves the main looper's clock 60 seconds ahead at once, past the end of the countdown,
        // which is when the resend link appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(View.VISIBLE, code.findViewById(R.id.tv_bd_nocode).getVisibility());
        click(code, R.id.tv_bd_nocode);
        // A resend first asks for confirmation in a popup window, and its quit_ok button sends the
        // new code.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.quit_ok).performClick();
        AppDriver.waitFor("a new code", () -> !first.equals(StubServer.lastSmsCode(phone)));
        type(code, R.id.et_mobile_code, first);
        assertEquals("验证码不正确", MyTab.toastAfter(code, R.id.bt_bd));

        // Only the latest code is accepted, and the click ends in an alert dialog rather than a
        // toast.
        type(code, R.id.et_mobile_code, StubServer.lastSmsCode(phone));
        click(code, R.id.bt_bd);
        AlertDialog done = alert("注册成功");
        assertEquals("用户名：zhangsan\n密  码：secret1", shadowOf(done).getMessage().toString());
        // The negative button closes both the code screen and the form and leaves the login screen
        // from the first tap open for the next step.
        press(done, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(code.isFinishing() && form.isFinishing());
        assertEquals(phone, StubServer.user("zhangsan").phone);

        // Reuses that login screen, since the header is not tapped again.
        my.logIn(login, "zhangsan", "secret1");
        assertEquals("张三 等级:初入医门", my.header());
    }

    @Test
    public void findThePasswordBySmsAndLogInWithTheNewOne() throws Exception {
        MyTab my = MyTab.open();
        Activity login = my.tapHeader();
        click(login, R.id.tv_find_psw);
        Activity find = AppDriver.next();
        type(find, R.id.et_find_mobile, StubServer.DEMO_PHONE);
        // The toast comes from the server's answer, which is why toastAfter waits for it.
        assertEquals("验证码获取成功", MyTab.toastAfter(find, R.id.tv_send_validatecode));
        // The stub server records each code it sends, so the test types the real code without
        // reading a message.
        type(find, R.id.et_find_code, StubServer.lastSmsCode(StubServer.DEMO_PHONE));
        click(find, R.id.ll_sub_psw);
        Activity update = awaitNext();
        AppDriver.fill(update, new int[]{R.id.et_update_newpassword, R.id.et_update_newpassword_ok},
                "newpass1", "newpass1");
        assertEquals("密码修改成功", MyTab.toastAfter(update, R.id.ll_save_password));
        assertTrue(update.isFinishing() && find.isFinishing());

        // The old password is no longer valid, so this login succeeding proves the change reached
        // the server.
        my.logIn(login, "demo", "newpass1");
        assertEquals(DEMO_ID, prefs().getString("userId", ""));
    }

    @Test
    public void anAccountWithoutPhoneIsAskedToBindOneAndTheNumberShows() throws Exception {
        MyTab my = MyTab.open();
        // The account is created with a null phone, which is what makes the login below show the
        // binding prompt.
        StubServer.addUser("lisi", "lisi123", "李四", null, 1);
        my.logIn("lisi", "lisi123");
        AlertDialog prompt = alert("提示");
        assertEquals("您还未绑定手机号，绑定手机号后可通过手机号找回密码", shadowOf(prompt).getMessage().toString());
        // The positive button opens the phone edit screen.
        press(prompt, AlertDialog.BUTTON_POSITIVE);
        Activity edit = AppDriver.next();
        type(edit, R.id.et_mobile, "13700001111");
        click(edit, R.id.ll_get_code);
        AlertDialog confirm = alert("提示");
        assertEquals("确定修改手机号为13700001111", shadowOf(confirm).getMessage().toString());
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        Activity code = AppDriver.next();
        // The code is sent only after the confirmation, so its arrival at the stub is awaited.
        AppDriver.waitFor("the code", () -> StubServer.lastSmsCode("13700001111") != null);
        type(code, R.id.et_mobile_code, StubServer.lastSmsCode("13700001111"));
        click(code, R.id.bt_bd);
        AppDriver.waitFor("the binding", code::isFinishing);
        assertTrue(edit.isFinishing());
        assertEquals("13700001111", StubServer.user("lisi").phone);

        // Now logged in, the header opens the user info screen, which must show the number just
        // bound.
        Activity info = my.tapHeader();
        assertEquals("13700001111", text(info, R.id.tv_my_mobile));
    }

    /**
     * Native graphics makes PNG compression, decoding and drawing produce real pixels, which the
     * avatar checks compare.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userInfoChangesNamePasswordAndAvatarThenLogsOut() throws Exception {
        MyTab my = MyTab.open();
        my.logIn("demo", "demo123");
        Activity info = my.tapHeader();

        // The info screen stays open under each editor and is reused for every later step.
        click(info, R.id.rl_my_name);
        Activity name = AppDriver.next();
        type(name, R.id.et_username, "王医生");
        assertEquals("姓名修改成功", MyTab.toastAfter(name, R.id.ll_save_username));
        assertEquals("王医生", StubServer.user("demo").name);

        click(info, R.id.rl_my_password);
        Activity password = AppDriver.next();
        AppDriver.fill(password, new int[]{R.id.et_update_password, R.id.et_update_newpassword,
                R.id.et_update_newpassword_ok}, "demo123", "demo456", "demo456");
        // demo456 is the password used by the login at the end of this test.
        assertEquals("修改密码成功", MyTab.toastAfter(password, R.id.ll_save_password));

        // two pictures from the album, one a file and one a content Uri, in the start's NATIVE graphics
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // Written to the cache directory, so it is read through a file Uri.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            picture(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ByteArrayOutputStream blue = new ByteArrayOutputStream();
        picture(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, blue);
        Uri content = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves the blue PNG for this Uri, as a media album would.
        shadowOf(info.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(blue.toByteArray()));
        // Each pick pairs a Uri with the colour expected back: the red file first, then the blue
        // content.
        for (Object[] pick : new Object[][]{{Uri.fromFile(picked), Color.RED}, {content, Color.BLUE}}) {
            Thread.sleep(1000); // the app names each saved avatar by the second
            // The app saves the new image URL in preferences when the upload is done, so a change
            // from this value marks the end of each upload.
            String before = prefs().getString("imageUrl", "");
            click(info, R.id.rl_head);
            // The head tap opens a popup, and its albums entry starts a picker for a result.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.albums).performClick();
            Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
            // Replies to the picker as the album would, with the chosen Uri.
            shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData((Uri) pick[0]));
            AppDriver.waitFor("the upload", () -> !before.equals(prefs().getString("imageUrl", "")));
            // Both picks end under one server path, so the second upload replaces the first.
            assertEquals("UserPhoto/" + DEMO_ID + ".png", StubServer.user("demo").imageUrl);
            try (InputStream stored = new URL(StubServer.BASE + "/UserPhoto/" + DEMO_ID + ".png").openStream()) {
                // (80, 60) is the centre of the 160 by 120 picture, so red after the first pick
                // and blue after the second show that the stored file was replaced.
                assertEquals(pick[1], BitmapFactory.decodeStream(stored).getPixel(80, 60));
            }
            ImageView head = info.findViewById(R.id.iv_eidt_head);
            // The avatar loads asynchronously, so the check waits until the view's drawable is
            // there and has the picked colour at its centre.
            AppDriver.waitFor("the new avatar", () -> head.getDrawable() != null
                    && centre(head.getDrawable()) == (int) pick[1]);
        }

        // Logging out clears the stored user id and brings back the logged-out header.
        my.logOut(info);
        assertEquals("", prefs().getString("userId", ""));
        assertEquals("未登录 点击此处登录，登录后可同步答题记录", my.header());

        // Logs in with the changed password and checks that the changed name came back from the
        // server.
        my.logIn("demo", "demo456");
        assertEquals("王医生 等级:初入医门", my.header());
    }

    @Test
    public void bindAnEmailWithTheCodeTheServerIssued() throws Exception {
        MyTab my = MyTab.open();
        my.logIn("demo", "demo123");
        // The server issues and remembers the code for this address; the test starts the binding
        // screen directly with the address as an extra.
        String code = StubServer.issueEmailCode("demo@example.com");
        Activity email = AppDriver.start(MyTab.intent(EmailCodeActivity.class).putExtra("email", "demo@example.com"));
        // A code with an extra character must be refused and must leave the server's email empty.
        type(email, R.id.et_email_code, "x" + code);
        assertEquals("验证码错误", MyTab.toastAfter(email, R.id.ll_bind_code));
        assertEquals("", StubServer.user("demo").email);
        type(email, R.id.et_email_code, code);
        assertEquals("邮箱绑定成功", MyTab.toastAfter(email, R.id.ll_bind_code));
        assertTrue(email.isFinishing());
        assertEquals("demo@example.com", StubServer.user("demo").email);
    }

    @Test
    public void historyGoesUpInTheBackgroundAndComesBackAfterLoggingInAgain() throws Exception {
        MyTab my = MyTab.open();
        my.logIn("demo", "demo123");
        // practise: the first question right, the second wrong and kept as a favourite
        my.home.get().findViewById(R.id.radioPractice).performClick();
        AppDriver.settle(100);
        for (Fragment f : my.home.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof PracticeFragment) {
                f.getView().findViewById(R.id.ll_practice_start).performClick();
            }
        }
        // peekNext waits for the practice screen without consuming it, so Home can first be paused
        // and stopped as if covered.
        AppDriver.waitFor("the practice", () -> AppDriver.peekNext() != null);
        my.home.pause().stop();
        Activity practice = AppDriver.next();
        // The first letter of the answer gives the option index: 'A' is 0 and 'C' is 2.
        answer(practice, Api.questions.get(0).getAnswer().charAt(0) - 'A');
        click(practice, R.id.problem_next);
        // One option past the right one, wrapping within four: answer 'D' is 3, and (3 + 1) % 4
        // clicks option 0, so this answer is wrong.
        answer(practice, (Api.questions.get(1).getAnswer().charAt(0) - 'A' + 1) % 4);
        click(practice, R.id.problem_collect);
        practice.finish();
        my.front();

        // Sending Home to the background runs the upload to its end.
        my.background();
        // The server must hold both answers, the one favourite and the wrong question, and one
        // point of experience from the right answer.
        assertEquals(2, StubServer.rows("UserQuestionHistory", DEMO_ID).size());
        assertEquals(1, StubServer.rows("FavoriteQuestion", DEMO_ID).size());
        assertEquals(1, StubServer.user("demo").experience);
        String wrongId = Api.questions.get(1).getId();
        assertEquals(wrongId, StubServer.rows("WrongQuestion", DEMO_ID).get(0).get("QuestionId").getAsString());
        // Every local history row is marked synced after a successful upload.
        assertEquals("0", q("select count(*) from UserQuestionHistory where IsSynchronous=0"));
        // The upload service stopped itself when it was done.
        assertEquals(UploadService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        // Logging out empties the local history, so the counts below can only come from the
        // download.
        my.logOut(my.tapHeader());
        assertEquals("0", q("select count(*) from UserQuestionHistory"));

        my.logIn("demo", "demo123");
        // Rows brought back by the login are stored as already synced.
        assertEquals("2", q("select count(*) from UserQuestionHistory where IsSynchronous=1"));
        assertEquals(wrongId, q("select QuestionId from WrongQuestion where IsSynchronous=1"));
        assertEquals(wrongId, q("select QuestionId from FavoriteQuestion where IsSynchronous=1"));
        assertEquals(1, prefs().getInt("Experience", 0));

        // a logged-in tap on the header posts the local speciality
        StubServer.user("demo").userType = 2;
        my.tapHeader();
        AppDriver.waitFor("the speciality upload", () -> StubServer.user("demo").userType == 1);
    }

    @Test
    public void twoRequestsAtOnceEachGetTheirOwnWholeReply() throws Exception {
        // two replies that span two lines and name their own path
        for (int i = 0; i < 2; i++) {
            // Each reply spans two lines and names its own path, so a reply cut short or swapped
            // with the other shows in the final string.
            StubServer.answer(StubServer.BASE + "/" + i, ("{\"path\":\n\"/" + i + "\"}").getBytes());
        }
        String[] replies = new String[2];
        for (int i = 0; i < 2; i++) {
            // A final copy of the index that the anonymous handler can capture.
            int n = i;
            // Both requests start before either reply arrives, and each writes only its own slot.
            MyHttpUtils.startSent(StubServer.BASE + "/" + n, "",
                    new Handler(Looper.getMainLooper()) {
                        public void handleMessage(Message msg) {
                            replies[n] = msg.getData().getString("data");
                        }
                    }, RuntimeEnvironment.getApplication(), 2032);
        }
        AppDriver.waitFor("both replies", () -> replies[0] != null && replies[1] != null);
        // Both replies must arrive whole, newline included, each in the slot of its own request.
        assertEquals("{\"path\":\n\"/0\"}|{\"path\":\n\"/1\"}", replies[0] + "|" + replies[1]);
    }

    @Test
    public void aRequestWithoutListenerClosesItsDialog() throws Exception {
        // Started here because this test does not go through MyTab.open.
        StubServer.start();
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // A null listener: the progress dialog must still appear and then close once the request
        // ends.
        NoHttpUtils.getInstance().add(a, "正在验证手机号...", 0,
                new EntityRequest<>(Connect.VALIDATE_MOBILE, RequestMethod.GET, JSONObject.class), null);
        AppDriver.waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null);
        AppDriver.waitFor("the dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Clicks the option at this index and checks that its selection icon is not GONE afterwards.
     */
    private static void answer(Activity practice, int option) {
        LinearLayout options = practice.findViewById(R.id.ll_option_content);
        options.getChildAt(option).findViewById(R.id.ll_options).performClick();
        AppDriver.settle(200);
        assertNotEquals(View.GONE, options.getChildAt(option).findViewById(R.id.view_option_icon).getVisibility());
    }

    /**
     * A solid 160 by 120 picture of one colour, so any pixel, the centre included, has that
     * colour.
     */
    private static Bitmap picture(int colour) {
        Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return b;
    }

    /** The colour at the centre of the drawable drawn at its own size. */
    private static int centre(Drawable d) {
        // Uses the drawable's intrinsic size; for a 160 by 120 drawable the pixel read is (80,
        // 60).
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}
