/*
 * Checks the answering rules of the practice screen under Robolectric by using the app as a person
 * would: tapping options, paging, logging in, then reading the option marks, the position text and
 * rows of the bank database. Each test starts from a fresh device with bank 1 installed and the
 * stub server running, and the server is stopped afterwards. Paid status, login and experience are
 * set per test through StubServer. The history, again and next helpers all assume free practice,
 * whose first question is the one being answered.
 */
package com.elmero.doctor.practice;

import static com.elmero.doctor.practice.Practice.answer;
import static com.elmero.doctor.practice.Practice.click;
import static com.elmero.doctor.practice.Practice.db;
import static com.elmero.doctor.practice.Practice.marks;
import static com.elmero.doctor.practice.Practice.position;
import static com.elmero.doctor.practice.Practice.questionId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import com.elmero.doctor.AppDriver;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules that answering rests on (BasePracticeActivity, QuestionUtils, Util.isPay). */
@RunWith(RobolectricTestRunner.class)
public class AnswerRulesTest {

    /**
     * Every test gets a new device, bank, stub server and cleared static caches, so answers, login
     * and paid status from one test never reach another.
     */
    @Before
    public void setUp() throws Exception {
        Practice.freshApp();
    }

    @After
    public void tearDown() {
        // Stopping the server here lets the next setUp start a fresh one.
        StubServer.stop();
    }

    /**
     * Reads one column of the history row for the first free-practice question, or null if that
     * question has no row.
     */
    private static String history(String column) {
        return db("select " + column + " from UserQuestionHistory where QuestionId=?", questionId(1));
    }

    /** Next then previous: the same question, shown afresh. */
    private static void again(Activity screen) {
        // Going forward and then back reloads the question, and that reload is what allows it to
        // be answered again.
        click(screen, R.id.problem_next);
        click(screen, R.id.problem_topic);
    }

    private static void next(Activity screen, int times) {
        // Clicks follow each other without waiting, and the screen settles only once after the
        // last click, unlike the click helper.
        for (int i = 0; i < times; i++) {
            screen.findViewById(R.id.problem_next).performClick();
        }
        AppDriver.settle(100);
    }

    @Test
    public void oneAnswerPerShowingMarkedAndRecordedInHistoryAndWrongBook() {
        Activity screen = Practice.open(Practice.home().get(), R.id.ll_practice_start).get();
        answer(screen, 1); // B, right
        answer(screen, 0); // a second tap on the same showing counts for nothing
        // Only the tapped row carries a mark, and it stays R although A was tapped afterwards.
        assertEquals("-R--", marks(screen));
        // One right answer gives CurrentIsRight 1, WrongCount 0 and MarkCount 1, and it adds
        // nothing to the wrong book.
        assertEquals("1 0 1", history("CurrentIsRight") + " " + history("WrongCount") + " " + history("MarkCount"));
        assertNull(db("select Id from WrongQuestion"));

        again(screen);
        assertEquals("----", marks(screen));
        answer(screen, 0);
        // A wrong answer marks the tapped row W and also shows the right option B as R.
        assertEquals("WR--", marks(screen));
        again(screen);
        answer(screen, 3);
        assertEquals("-R-W", marks(screen));
        // Three showings were answered right, wrong, wrong, so MarkCount is 3 and WrongCount is 2,
        // and CurrentIsRight follows the last answer.
        assertEquals("0 2 3", history("CurrentIsRight") + " " + history("WrongCount") + " " + history("MarkCount"));
        assertEquals("1 2", db("select count(*) from UserQuestionHistory") + " "
                + db("select WrongCount from WrongQuestion where QuestionId=?", questionId(1)));
    }

    @Test
    public void errorCheckClearsARightAnsweredQuestionFromTheWrongBookExceptInsideIt() {
        // The user is marked paid on the server before logging in, so the login stores paid
        // status.
        StubServer.markPaid(Practice.demoId());
        Practice.logIn();
        Activity home = Practice.home().get();
        Activity screen = Practice.open(home, R.id.ll_practice_start).get();
        answer(screen, 0);
        again(screen);
        // A right answer after a wrong one leaves the question in the wrong book while the setting
        // is off.
        answer(screen, 1);
        assertEquals("1", db("select count(*) from WrongQuestion")); // ErrorCheck is off by default
        screen.finish();

        Practice.tab(home, R.id.radioMy);
        // This click on the settings screen is what lets a later right answer in practice remove
        // the question, as the last assertion shows.
        click(Practice.open(home, R.id.rl_set).get(), R.id.my_clear_error_bt);
        Activity wrong = Practice.open(home, R.id.rl_my_false).get();
        // The delete icon appears once the wrong book has loaded its list.
        AppDriver.waitFor("the wrong book", () -> Practice.shown(wrong, R.id.iv_my_delete));
        answer(wrong, 1);
        assertEquals("1", db("select count(*) from WrongQuestion")); // the book keeps what it lists
        wrong.finish();

        Practice.tab(home, R.id.radioPractice);
        screen = Practice.open(home, R.id.ll_practice_start).get();
        answer(screen, 1);
        // With the setting on, a right answer in normal practice takes the count from 1 to 0.
        assertEquals("0", db("select count(*) from WrongQuestion"));
    }

    @Test
    public void theFirst50QuestionsAreFreeAndTheRestNeedThePurchase() {
        Activity home = Practice.home().get();
        Activity screen = Practice.open(home, R.id.ll_practice_start).get();
        // 49 steps forward from question 1 reach question 50, the last free one.
        next(screen, 49);
        assertEquals("第50题 50/160", position(screen));
        assertNull(ShadowDialog.getLatestDialog());
        // The 50th step is refused: the position stays at 50 and the purchase dialog appears.
        click(screen, R.id.problem_next);
        assertEquals("第50题 50/160", position(screen));
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("此功能需要购买专业版后才能使用，是否立即购买？"));
        AppDriver.clickInDialog(R.id.tv_yes);
        // Confirming the dialog starts PayActivity.
        assertEquals(PayActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
        // A swipe forward is refused in the same way.
        Practice.swipe(screen, true);
        assertEquals("第50题 50/160", position(screen));

        StubServer.markPaid(Practice.demoId());
        Practice.logIn(); // a new user: the practice starts again from question 1
        screen.finish();
        screen = Practice.open(home, R.id.ll_practice_start).get();
        // Once paid, 50 steps forward pass the limit and reach question 51.
        next(screen, 50);
        assertEquals("第51题 51/160", position(screen));
    }

    @Test
    public void aRightAnswerEarnsExperienceWhenLoggedInWithTheLevelToastAtItsThreshold() {
        Activity screen = Practice.open(Practice.home().get(), R.id.ll_practice_start).get();
        answer(screen, 1);
        PerferencesUtil prefs = PerferencesUtil.getinstance(RuntimeEnvironment.getApplication());
        // While logged out, a right answer writes no Experience preference, so the default -1
        // comes back.
        assertEquals(-1, prefs.getInt("Experience", -1));
        screen.finish();

        // Starting at 49 puts the user one point below 50, so a single right answer reaches that
        // level.
        StubServer.user(StubServer.DEMO_LOGIN).experience = 49;
        Practice.logIn();
        // Clearing old toasts means the latest toast can only come from this screen.
        ShadowToast.reset();
        screen = Practice.open(Practice.home().get(), R.id.ll_practice_start).get();
        answer(screen, 0); // wrong: nothing earned
        assertEquals(49, prefs.getInt("Experience", -1));
        again(screen);
        answer(screen, 1);
        // 49 + 1 = 50 is stored both in the preferences and in the User row.
        assertEquals(50, prefs.getInt("Experience", -1));
        assertEquals("50", db("select Experience from User where Id=?", Practice.demoId()));
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("恭喜您升级为:见习医生", ((TextView) toast.getView().findViewById(R.id.tv_level_text)).getText().toString());
    }
}
