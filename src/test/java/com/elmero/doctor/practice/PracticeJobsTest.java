/*
 * Drives the practice tab under Robolectric against the stub server's bank of 160 questions, one
 * job per test. setUp builds a fresh app and tearDown stops the stub server. In between, each test
 * opens screens through the Practice and AppDriver helpers, clicks, and checks texts, toasts,
 * local database rows and the rows the stub server holds. Positions read as "第N题 N/total", and
 * answer marks give one character per option: W for a chosen wrong option, R for the right one and
 * - for the rest. Paid features open only after StubServer.markPaid and Practice.logIn; before
 * that, a purchase prompt leads to PayActivity.
 */
package com.elmero.doctor.practice;

import static com.elmero.doctor.practice.Practice.answer;
import static com.elmero.doctor.practice.Practice.click;
import static com.elmero.doctor.practice.Practice.db;
import static com.elmero.doctor.practice.Practice.marks;
import static com.elmero.doctor.practice.Practice.position;
import static com.elmero.doctor.practice.Practice.questionId;
import static com.elmero.doctor.practice.Practice.shown;
import static com.elmero.doctor.practice.Practice.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.elmero.doctor.AppDriver;
import com.elmero.doctor.BeganPracticeActivity;
import com.elmero.doctor.CategoryQuestionActivity;
import com.elmero.doctor.HomeActivity;
import com.elmero.doctor.MyCollectQuestionActivity;
import com.elmero.doctor.MyWrongQuestionActivity;
import com.elmero.doctor.PayActivity;
import com.elmero.doctor.R;
import com.elmero.doctor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The practice tab's jobs, one test each, from the app's start on the stub server's bank. */
@RunWith(RobolectricTestRunner.class)
public class PracticeJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so each begins at the app's start; the statistics test relies on
        // this when it expects 0 of 0 answered.
        Practice.freshApp();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the stub server is stopped after every test, failed ones
        // included.
        StubServer.stop();
    }

    @Test
    public void freePracticeStepsThroughTheBankAndResumesWhereItWasLeft() {
        Activity home = Practice.home().get();
        ActivityController<BeganPracticeActivity> began = Practice.open(home, R.id.ll_practice_start);
        Activity screen = began.get();
        assertEquals("开始练吧", text(screen, R.id.title_name));
        assertEquals("第1题 1/160", position(screen));
        assertEquals("【内科学·高血压】第1题：关于高血压，下列说法正确的是", text(screen, R.id.practice_problem_content));
        assertTrue(AppDriver.texts(screen).containsAll(Arrays.asList("A", "第1题 选项A的说法", "D", "第1题 选项D的说法")));
        click(screen, R.id.problem_next);
        click(screen, R.id.problem_topic);
        assertEquals("第1题 1/160", position(screen));
        click(screen, R.id.problem_next);
        click(screen, R.id.problem_next);
        assertEquals("第3题 3/160", position(screen));
        // The full pause, stop and destroy lets the screen leave as it would on a device; the
        // position shown there, question 3, has to outlive it.
        began.pause().stop().destroy();

        // In a new process on the same stored data, the practice screen must open at question 3,
        // where it was left, not at 1.
        Practice.freshProcess();
        screen = Practice.open(Practice.home().get(), R.id.ll_practice_start).get();
        assertEquals("第3题 3/160", position(screen));
    }

    @Test
    public void answeringMarksRecordsTogglesStarsAndSwipes() {
        Activity screen = Practice.open(Practice.home().get(), R.id.ll_practice_start).get();
        answer(screen, 0); // question 1's answer is B
        // Option A was chosen and is wrong: W on A, R on B, the right answer, and - on C and D.
        assertEquals("WR--", marks(screen));
        assertEquals("0", db("select CurrentIsRight from UserQuestionHistory where QuestionId=?", questionId(1)));
        assertEquals("1", db("select WrongCount from WrongQuestion where QuestionId=?", questionId(1)));

        click(screen, R.id.cb_answer);
        assertTrue(shown(screen, R.id.ll_practice_answer));
        assertEquals("B", text(screen, R.id.tv_answer));
        click(screen, R.id.cb_answer);
        assertFalse(shown(screen, R.id.ll_practice_answer));
        click(screen, R.id.cb_analysis);
        assertTrue(shown(screen, R.id.ll_practice_analysis));
        assertTrue(text(screen, R.id.tv_analysis).startsWith("本题答案为B。"));
        click(screen, R.id.cb_analysis);
        assertFalse(shown(screen, R.id.ll_practice_analysis));

        // Collect works as a toggle: one FavoriteQuestion row after the first click and none after
        // the second, each with its own toast.
        click(screen, R.id.problem_collect);
        assertEquals("收藏成功", AppDriver.toast());
        assertEquals(questionId(1), db("select QuestionId from FavoriteQuestion"));
        click(screen, R.id.problem_collect);
        assertEquals("取消收藏成功", AppDriver.toast());
        assertNull(db("select QuestionId from FavoriteQuestion"));

        Practice.swipe(screen, true);
        assertEquals("第2题 2/160", position(screen));
        Practice.swipe(screen, false);
        assertEquals("第1题 1/160", position(screen));
        // Back on question 1, a new answer redraws the marks: choosing B, the right one, leaves no
        // W from the earlier A.
        answer(screen, 1);
        assertEquals("-R--", marks(screen));
    }

    @Test
    public void subjectPracticeOpensACategorysQuestionsForAPaidUserAndKeepsItsPosition() {
        Activity home = Practice.home().get();
        Activity subjects = Practice.open(home, R.id.ll_practice_subject).get();
        // 心血管系统 counts 80, the sum of its two children below, 高血压 and 冠心病, at 40 each.
        assertTrue(AppDriver.texts(subjects).containsAll(Arrays.asList("心血管系统", "80", "呼吸系统")));
        Activity children = Practice.openRow(subjects, R.id.lv_subject_one, 0).get();
        assertEquals(Arrays.asList("返回", "心血管系统", "高血压", "0/40", ">", "冠心病", "0/40", ">"),
                AppDriver.texts(children));
        ((ListView) children.findViewById(R.id.lv_subject_two)).performItemClick(null, 1, 1);
        AppDriver.clickInDialog(R.id.tv_yes); // unpaid: the purchase prompt
        assertEquals(PayActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());

        StubServer.markPaid(Practice.demoId());
        Practice.logIn();
        ActivityController<CategoryQuestionActivity> category = Practice.openRow(children, R.id.lv_subject_two, 1);
        Activity screen = category.get();
        assertEquals("冠心病", text(screen, R.id.title_name));
        assertEquals("第1题 1/40", position(screen));
        assertEquals("【内科学·冠心病】第1题：关于冠心病，下列说法正确的是", text(screen, R.id.practice_problem_content));
        click(screen, R.id.problem_next);
        // The category screen is destroyed and the app left to settle, so the subject list can
        // show 冠心病's progress as 2/40.
        category.pause().stop().destroy();
        AppDriver.settle(100);
        assertTrue(AppDriver.texts(children).containsAll(Arrays.asList("冠心病", "2/40")));
        // Reopening 冠心病 resumes at question 2, the one left shown, not at 1.
        assertEquals("第2题 2/40", position(Practice.openRow(children, R.id.lv_subject_two, 1).get()));
    }

    @Test
    public void wrongAndFavouriteBooksListAnswerAndDeleteLocallyAndOnTheServer() {
        ActivityController<HomeActivity> homeController = Practice.home();
        Activity home = homeController.get();
        Practice.tab(home, R.id.radioMy);
        click(home, R.id.rl_my_false);
        AppDriver.clickInDialog(R.id.tv_yes); // unpaid: the purchase prompt
        assertEquals(PayActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());

        StubServer.markPaid(Practice.demoId());
        Practice.logIn();
        click(home, R.id.rl_my_false);
        assertEquals("您还没有错题", AppDriver.toast());
        Practice.tab(home, R.id.radioPractice);
        Activity practice = Practice.open(home, R.id.ll_practice_start).get();
        // Option A is wrong for question 1, so this puts it in the wrong book; the click after it
        // collects it.
        answer(practice, 0);
        click(practice, R.id.problem_collect);
        practice.finish();
        // Home goes to the background: its upload puts the wrong question on the server
        homeController.pause();
        // The service home started as it paused is run here; both the wrong question and the
        // favourite must reach the demo account's rows on the server before home resumes.
        Practice.runStartedService();
        AppDriver.waitFor("the upload", () -> StubServer.rows("WrongQuestion", Practice.demoId()).size() == 1
                && StubServer.rows("FavoriteQuestion", Practice.demoId()).size() == 1);
        homeController.resume();

        Practice.tab(home, R.id.radioMy);
        Activity wrong = Practice.open(home, R.id.rl_my_false).get();
        // The book is waited for until its delete button shows, before the title and position are
        // read.
        AppDriver.waitFor("the wrong book", () -> shown(wrong, R.id.iv_my_delete));
        assertEquals(MyWrongQuestionActivity.class, wrong.getClass());
        assertEquals("我的错题 第1题 1/1", text(wrong, R.id.title_name) + " " + position(wrong));
        answer(wrong, 1);
        assertEquals("-R--", marks(wrong));
        // Deleting the only wrong question empties the book: a toast, the screen finishes, the
        // local row goes at once and the server row later, hence the wait.
        click(wrong, R.id.iv_my_delete);
        assertEquals("您已经没有错题了", AppDriver.toast());
        assertTrue(wrong.isFinishing());
        assertNull(db("select Id from WrongQuestion"));
        AppDriver.waitFor("the delete on the server", () -> StubServer.rows("WrongQuestion", Practice.demoId()).isEmpty());

        Activity favourites = Practice.open(home, R.id.rl_my_collect).get();
        AppDriver.waitFor("the favourites", () -> shown(favourites, R.id.iv_my_delete));
        assertEquals(MyCollectQuestionActivity.class, favourites.getClass());
        assertEquals("我的收藏 第1题 1/1", text(favourites, R.id.title_name) + " " + position(favourites));
        click(favourites, R.id.iv_my_delete);
        assertEquals("您已经没有收藏的题了", AppDriver.toast());
        assertNull(db("select Id from FavoriteQuestion"));
        AppDriver.waitFor("the favourite's delete on the server",
                () -> StubServer.rows("FavoriteQuestion", Practice.demoId()).isEmpty());
        click(home, R.id.rl_my_collect);
        assertEquals("您还没有收藏的试题", AppDriver.toast());
    }

    @Test
    public void statisticsCountWhatWasAnswered() {
        ActivityController<HomeActivity> homeController = Practice.home();
        Activity home = homeController.get();
        // Before any answer: 0.00% right, 0 right of 0 answered, and 0 of all 160 practised.
        assertEquals(Arrays.asList("0.00%", "正确 0/0", "0/160"), Practice.stats(home));
        Activity practice = Practice.open(home, R.id.ll_practice_start).get();
        answer(practice, 0); // wrong
        click(practice, R.id.problem_next);
        answer(practice, 2); // right
        click(practice, R.id.problem_next);
        answer(practice, 3); // right
        practice.finish();
        homeController.pause().resume();
        // 2 right of 3 answered gives 2/3 = 66.67%, and 3 of 160 questions are practised.
        assertEquals(Arrays.asList("66.67%", "正确 2/3", "3/160"), Practice.stats(home));

        Activity statistics = Practice.open(home, R.id.rl_statistical).get();
        // Shares of all 160: 2/160 = 1.25% right, 1/160 = 0.625% shown as 0.62%, and 157/160 =
        // 98.125% shown as 98.12%.
        assertTrue(AppDriver.texts(statistics).containsAll(
                Arrays.asList("答对试题: 1.25%", "答错试题: 0.62%", "未练试题: 98.12%")));
        // The second chart uses the 3 answered instead: 2/3 = 66.67% right and 1/3 = 33.33% wrong.
        click(statistics, R.id.bt_question2);
        assertTrue(AppDriver.texts(statistics).containsAll(Arrays.asList("正确率: 66.67%", "错误率: 33.33%")));
    }

    @Test
    public void settingsSwitchesClearTheWrongBookAndMoveOnAfterARightAnswer() {
        Activity home = Practice.home().get();
        Practice.tab(home, R.id.radioMy);
        Activity settings = Practice.open(home, R.id.rl_set).get();
        // Both switches are turned on before practising; the rest of the test shows their effect:
        // a right answer removes the question from the wrong book and moves on to the next one.
        click(settings, R.id.my_clear_error_bt);
        click(settings, R.id.my_true_one_bt);
        settings.finish();
        Practice.tab(home, R.id.radioPractice);

        Activity screen = Practice.open(home, R.id.ll_practice_start).get();
        answer(screen, 0);
        assertEquals("第1题 1/160", position(screen)); // a wrong answer stays
        // A wrong answer still adds the question to the wrong book with the switches on.
        assertEquals("1", db("select count(*) from WrongQuestion"));
        click(screen, R.id.problem_next);
        // One next and then topic returns to question 1, so it can be answered again.
        click(screen, R.id.problem_topic);
        answer(screen, 1);
        assertEquals("第1题 1/160 -R--", position(screen) + " " + marks(screen)); // the right mark shows first
        // Moving on is delayed: the screen reaches question 2 only after settle(500).
        AppDriver.settle(500);
        assertEquals("第2题 2/160", position(screen));
        // The right answer removed question 1 from the wrong book, which had held it since the
        // wrong answer above.
        assertEquals("0", db("select count(*) from WrongQuestion"));
    }
}
