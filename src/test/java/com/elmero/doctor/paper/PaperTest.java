/*
 * Drives the 模拟考试 tab end to end against the stub server and the installed bank: hand-picked and
 * smart papers, done and favourite lists, teacher papers, and the rules that guard them. Each test
 * starts from a reset device with the server running and bank 1 installed. Most then log in as a
 * paid user through loginPaid and open Home on the tab with testTab. Results are checked on screen
 * and straight in the bank file through db(), count() and string(). Api's static fields, such as
 * paperQuestions, userPaperId and teacherLists, carry state between the screens and the
 * assertions. testTab replaces home, so it must run before any step that clicks on home.
 */
package com.elmero.doctor.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmero.doctor.AppDriver;
import com.elmero.doctor.CollectListActivity;
import com.elmero.doctor.CollectPaperActivity;
import com.elmero.doctor.HandPaperActivity;
import com.elmero.doctor.HandPaperSelectActivity;
import com.elmero.doctor.HavePaperActivity;
import com.elmero.doctor.HomeActivity;
import com.elmero.doctor.LoginActivity;
import com.elmero.doctor.PaperListActivity;
import com.elmero.doctor.PaperResultActivity;
import com.elmero.doctor.PayActivity;
import com.elmero.doctor.R;
import com.elmero.doctor.SmartQuestionSetPaperActivity;
import com.elmero.doctor.TeacherListActivity;
import com.elmero.doctor.TeacherQuestionActivity;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.bean.Category;
import com.elmero.doctor.bean.Question;
import com.elmero.doctor.dao.QuestionDao;
import com.elmero.doctor.stubserver.StubServer;
import com.elmero.doctor.util.BeanFactory;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.QuestionUtils;
import com.elmero.doctor.wx.PayUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The 模拟考试 tab's jobs on the stub server's bank for speciality 1, as the demo user who has paid. */
@RunWith(RobolectricTestRunner.class)
public class PaperTest {
    /**
     * Used to mark the demo user paid, to fill synced rows, and to look up that user's rows on the
     * server.
     */
    private static final String DEMO_ID = "demo0000000000000000000000000001";

    private Context ctx;
    /**
     * The Home built by the latest testTab call; tests click the test tab's rows on it.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshDevice();
        StubServer.start();
        // The bank is installed after the reset, so every test begins with no papers, history or
        // favourites of its own.
        AppDriver.installBank(1);
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void handPaperFromTwoSubjectsIsAnsweredScoredSavedAndFavourited() {
        // Only the two chosen subjects show on the select screen, and every drawn question belongs
        // to one of their categories.
        loginPaid();
        Activity select = openHandSelect("10");
        chooseSubjects(select, "肺炎", "高血压");
        assertTrue(AppDriver.texts(select).containsAll(Arrays.asList("肺炎", "高血压")));
        Activity paper = start(select);
        assertEquals(HandPaperActivity.class, paper.getClass());
        Set<String> categories = new HashSet<>();
        for (Question q : Api.paperQuestions) {
            categories.add(q.getCategoryid());
        }
        assertTrue(categoryIds("肺炎", "高血压").containsAll(categories));
        // 7 right out of 10 gives score 7, level 一般 and counts 10, 7 and 3. A second favourite tap
        // is refused. Finishing closes both screens.
        Activity result = answerAndHandIn(paper, 10, 7);
        assertEquals(Arrays.asList("7", "一般", "加油吧！！", "10", "7", "3"), Arrays.asList(
                text(result, R.id.tv_paper_score), text(result, R.id.tv_paper_level), text(result, R.id.tv_paper_remark),
                text(result, R.id.tv_paper_allCount), text(result, R.id.tv_paper_true), text(result, R.id.tv_paper_false)));
        result.findViewById(R.id.bt_paper_collect).performClick();
        AppDriver.waitFor("the favourite", () -> "收藏试卷成功".equals(AppDriver.toast()));
        result.findViewById(R.id.bt_paper_collect).performClick();
        AppDriver.waitFor("the second favourite", () -> "您已经收藏过该试卷".equals(AppDriver.toast()));
        result.findViewById(R.id.bt_paper_finish).performClick();
        AppDriver.waitFor("the screens to close", () -> result.isFinishing() && paper.isFinishing());
        // In the bank the paper has one UserPaper row, a history row of type 0 scoring 7, ten
        // question rows, and one dated favourite.
        String id = Api.userPaperId;
        assertEquals(1, count("select count(*) from UserPaper where Id=?", id));
        assertEquals(7, count("select Score from UserPaperHistory where PaperId=? and PaperType=0", id));
        assertEquals(10, count("select count(*) from UserPaperQuetion where PaperId=?", id));
        assertEquals(1, count("select count(*) from FavoritePaper where PaperId=? and Date is not null", id));
    }

    @Test
    public void smartPaperNeedsHistoryIn150QuestionsWorthOfCategories() {
        loginPaid();
        // history in three of the four subjects: 120 questions are not enough
        practiseOneQuestionIn("高血压", "冠心病", "肺炎");
        testTab().findViewById(R.id.ll_stest_test_paper).performClick();
        AppDriver.waitFor("the refusal", () -> ctx.getString(R.string.zujuan_fail).equals(AppDriver.toast()));
        // The refusal also hides the loading view, so the tab stays usable.
        assertEquals(View.GONE, home.findViewById(R.id.rl_loading).getVisibility());
        practiseOneQuestionIn("支气管哮喘");
        home.findViewById(R.id.ll_stest_test_paper).performClick();
        Activity paper = AppDriver.awaitNext();
        assertEquals(SmartQuestionSetPaperActivity.class, paper.getClass());
        assertEquals("1/150", text(paper, R.id.tv_have_total_question));
        Activity result = answerAndHandIn(paper, 1, 1);
        assertEquals(Arrays.asList("150", "1", "极差"), Arrays.asList(text(result, R.id.tv_paper_allCount),
                text(result, R.id.tv_paper_score), text(result, R.id.tv_paper_level)));
        result.findViewById(R.id.bt_paper_finish).performClick();
        AppDriver.waitFor("the screens to close", result::isFinishing);
        assertEquals(150, count("select count(*) from UserPaperQuetion where PaperId=?", Api.userPaperId));
        assertEquals(1, count("select count(*) from UserPaperHistory where PaperId=? and PaperType=1", Api.userPaperId));
    }

    @Test
    public void donePapersAreListedNewestFirstReopenedRescoredAndDeletedBySwipe() throws Exception {
        loginPaid();
        // The older paper has 4 questions with 1 right and the newer has 3 with all right. Both
        // are made within moments of each other, so backdating LastMarkDate by two and one hours
        // gives them a fixed order.
        String older = handPaper(4, 1, false);
        backdate(older, "-2 hours");
        String newer = handPaper(3, 3, false);
        backdate(newer, "-1 hours");
        String olderHistory = historyId(older);
        // Only the older paper's history is put on the server, so after the delete the demo user
        // has no UserPaperHistory left there.
        syncedToServer("paperHistory", olderHistory, older);
        testTab().findViewById(R.id.rl_stest_completed).performClick();
        PaperListActivity list = AppDriver.awaitNext();
        ListView rows = list.findViewById(R.id.lv_have_paper);
        AppDriver.settle(100);
        // The list is newest first, so the 3-point paper leads and the 1-point paper follows.
        assertTrue(rowText(rows, 0).endsWith("   3分"));
        assertTrue(rowText(rows, 1).endsWith("   1分"));
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        AppDriver.waitFor("the paper", () -> AppDriver.peekNext() != null);
        Intent open = AppDriver.nextIntent();
        assertEquals(HavePaperActivity.class.getName(), open.getComponent().getClassName());
        // Built through a controller instead of AppDriver.next() so the test can take it through
        // pause, stop and destroy afterwards.
        ActivityController<HavePaperActivity> reopened = Robolectric.buildActivity(HavePaperActivity.class, open).setup();
        Activity paper = reopened.get();
        assertEquals("1/4", text(paper, R.id.tv_have_total_question));
        // Re-answering all 4 rightly rescores the paper, and it then leads the list with 4 points
        // after the reopened screen is torn down.
        Activity result = answerAndHandIn(paper, 4, 4);
        result.findViewById(R.id.bt_paper_finish).performClick();
        AppDriver.waitFor("the screens to close", result::isFinishing);
        assertTrue(paper.isFinishing());
        reopened.pause().stop().destroy();
        AppDriver.waitFor("the refreshed list", () -> rowText(rows, 0).endsWith("   4分"));
        // Deleting the leading row, the older paper, removes its server copy and its history,
        // paper and question rows locally, leaving one row.
        swipeDelete(rows, 0);
        AppDriver.waitFor("the server's copy to go", () -> StubServer.rows("UserPaperHistory", DEMO_ID).isEmpty());
        assertEquals(1, rows.getCount());
        assertEquals(0, count("select count(*) from UserPaperHistory where PaperId=?", older)
                + count("select count(*) from UserPaper where Id=?", older)
                + count("select count(*) from UserPaperQuetion where PaperId=?", older));
    }

    @Test
    public void favouritePapersAreListedReopenedAndDeletedBySwipe() throws Exception {
        loginPaid();
        // A 3-question paper with 2 right, favourited, and its favourite also put on the server.
        String id = handPaper(3, 2, true);
        syncedToServer("favoritePaper", favouriteId(id), id);
        testTab().findViewById(R.id.rl_stest_collection).performClick();
        CollectListActivity list = AppDriver.awaitNext();
        ListView rows = list.findViewById(R.id.lv_have_paper);
        AppDriver.settle(100);
        assertTrue(AppDriver.texts(list).contains("收藏试卷"));
        assertTrue(rowText(rows, 0).startsWith("手动组卷"));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity paper = AppDriver.awaitNext();
        assertEquals(CollectPaperActivity.class, paper.getClass());
        assertEquals("1/3", text(paper, R.id.tv_have_total_question));
        paper.finish();
        // Deleting the only favourite closes the list with a toast and removes the server and
        // local favourite. The paper's history row stays, so deleting a favourite keeps the done
        // paper.
        swipeDelete(rows, 0);
        AppDriver.waitFor("the list to close", list::isFinishing);
        assertEquals("您没有收藏试卷了", AppDriver.toast());
        AppDriver.waitFor("the server's copy to go", () -> StubServer.rows("FavoritePaper", DEMO_ID).isEmpty());
        assertEquals(0, count("select count(*) from FavoritePaper"));
        assertEquals(1, count("select count(*) from UserPaperHistory where PaperId=?", id));
    }

    @Test
    public void teacherPaperIsListedAnsweredRecordedAndReopenedFromTheServer() {
        loginPaid();
        testTab().findViewById(R.id.ll_stest_teacher).performClick();
        TeacherListActivity list = AppDriver.awaitNext();
        ListView rows = list.findViewById(R.id.lv_teacher_list);
        AppDriver.settle(100);
        // The server lists two teacher papers; the first opens with its title, first question and
        // an option shown.
        assertEquals(2, rows.getCount());
        assertTrue(AppDriver.texts(list).containsAll(Arrays.asList("名师密卷（一）", "名师精选高频考点，共5题")));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity paper = AppDriver.awaitNext();
        assertEquals(TeacherQuestionActivity.class, paper.getClass());
        assertTrue(AppDriver.texts(paper).containsAll(Arrays.asList("名师密卷（一）", "成人安静时正常心率为每分钟多少次？", "60～100次")));
        // 4 right out of 5 gives level 良好, stored as history of type 2 under the server's paper
        // id.
        Activity result = answerAndHandIn(paper, 5, 4);
        assertEquals(Arrays.asList("5", "4", "良好"), Arrays.asList(text(result, R.id.tv_paper_allCount),
                text(result, R.id.tv_paper_score), text(result, R.id.tv_paper_level)));
        result.findViewById(R.id.bt_teacherPaper_finish).performClick();
        AppDriver.waitFor("the screens to close", () -> result.isFinishing() && paper.isFinishing());
        assertEquals(4, count("select Score from UserPaperHistory where PaperId='teacher1-1' and PaperType=2"));
        // 已做试卷 lists it and opens it again from the server
        list.finish();
        home.findViewById(R.id.rl_stest_completed).performClick();
        PaperListActivity done = AppDriver.awaitNext();
        ListView doneRows = done.findViewById(R.id.lv_have_paper);
        AppDriver.settle(100);
        assertTrue(rowText(doneRows, 0).startsWith("名师密卷（一）"));
        doneRows.performItemClick(doneRows.getChildAt(0), 0, 0);
        Activity again = AppDriver.awaitNext();
        assertEquals(TeacherQuestionActivity.class, again.getClass());
        assertEquals("1/5", text(again, R.id.tv_have_total_question));
        Activity result2 = answerAndHandIn(again, 5, 5);
        result2.findViewById(R.id.bt_teacherPaper_finish).performClick();
        AppDriver.waitFor("the screens to close", result2::isFinishing);
        assertEquals(5, count("select Score from UserPaperHistory where PaperId='teacher1-1'"));
    }

    @Test
    public void aRightAnswerStaysMarkedASecondBeforeAutoAdvance() {
        loginPaid();
        // TrueCheck on makes a right answer advance on its own.
        PerferencesUtil.getinstance(ctx).saveBoolean("TrueCheck", true);
        testTab().findViewById(R.id.ll_stest_teacher).performClick();
        ListView rows = AppDriver.<TeacherListActivity>awaitNext().findViewById(R.id.lv_teacher_list);
        AppDriver.settle(100);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity paper = AppDriver.awaitNext();
        // The right option's row is found from the shown answer letter; for example, C is child 2.
        View right = ((LinearLayout) paper.findViewById(R.id.ll_option_content))
                .getChildAt(text(paper, R.id.tv_answer).charAt(0) - 'A');
        right.findViewById(R.id.ll_options).performClick();
        AppDriver.settle(100);
        // After 100 ms the first question and its right mark are still shown. After another second
        // the screen has moved to question 2.
        assertEquals("第1题", text(paper, R.id.tv_have_question));
        assertEquals(View.VISIBLE, right.findViewById(R.id.view_option_icon).getVisibility());
        AppDriver.settle(1000);
        assertEquals("第2题", text(paper, R.id.tv_have_question));
    }

    @Test
    public void aTeacherWithoutIntroductionShowsNoneOnAReusedRow() {
        // Runs without login. A category with only a name is added after the two server entries,
        // so it sits at position 2.
        testTab().findViewById(R.id.ll_stest_teacher).performClick();
        ListView rows = AppDriver.<TeacherListActivity>awaitNext().findViewById(R.id.lv_teacher_list);
        Category plain = new Category();
        plain.setName("plain");
        Api.teacherLists.add(plain);
        // Row 0's view is reused for position 2. The empty description shows that the adapter
        // clears the text left over from the first teacher.
        View row = rows.getAdapter().getView(0, null, rows);
        rows.getAdapter().getView(2, row, rows);
        assertEquals("", ((TextView) row.findViewById(R.id.tv_teacher_list_des)).getText().toString());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void everyPaperJobAsksAnUnpaidUserToBuyFirst() {
        // Without payment, each paper job shows the buy prompt instead of opening, and confirming
        // it starts PayActivity. No paper is loaded.
        testTab();
        for (int id : new int[]{R.id.ll_stest_test_paper, R.id.rl_stest_completed, R.id.rl_stest_collection}) {
            home.findViewById(id).performClick();
            payPromptOpensPayActivity();
        }
        assertEquals(0, Api.paperQuestions.size() + Api.havePaper.size());
        // Starting a hand paper and opening a teacher paper are refused the same way; the teacher
        // list itself still opens.
        Activity select = openHandSelect("10");
        select.findViewById(R.id.rl_start_test).performClick();
        payPromptOpensPayActivity();
        home.findViewById(R.id.ll_stest_teacher).performClick();
        TeacherListActivity list = AppDriver.awaitNext();
        ListView rows = list.findViewById(R.id.lv_teacher_list);
        AppDriver.settle(100);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        payPromptOpensPayActivity();
    }

    @Test
    public void handPaperCountAndExclusionRules() {
        loginPaid();
        // The first 30 高血压 questions are recorded as practised.
        List<Question> hypertension = questionsOf("高血压");
        for (Question q : hypertension.subList(0, 30)) {
            QuestionUtils.insertUserHistoryTable(1, q, ctx);
        }
        Activity select = openHandSelect("0");
        // A count of 0 or 161 is refused before any paper is made.
        assertEquals(null, start(select));
        assertEquals("题数要大于0", AppDriver.toast());
        ((EditText) select.findViewById(R.id.et_question_count)).setText("161");
        assertEquals(null, start(select));
        assertEquals("题数不能大于160", AppDriver.toast());
        select.findViewById(R.id.bt_set_have_question).performClick(); // 排除已练试题 on
        ((EditText) select.findViewById(R.id.et_question_count)).setText("131");
        assertEquals(null, start(select));
        assertEquals("您的做题记录太多，请关闭“排除已练试题”", AppDriver.toast());
        chooseSubjects(select, "高血压");
        ((EditText) select.findViewById(R.id.et_question_count)).setText("11");
        // With only 高血压 and practised questions excluded, 11 cannot be filled while 10 can. The
        // ten drawn are exactly the subject's questions after the first 30.
        assertEquals(null, start(select));
        assertEquals("组卷未能成功，请尝试更换条件！", AppDriver.toast());
        ((EditText) select.findViewById(R.id.et_question_count)).setText("10");
        assertEquals(HandPaperActivity.class, start(select).getClass());
        Set<String> unpractised = new HashSet<>();
        for (Question q : hypertension.subList(30, 40)) {
            unpractised.add(q.getId());
        }
        for (Question q : Api.paperQuestions) {
            // remove rather than contains, so a question drawn twice fails on its second
            // appearance.
            assertTrue(unpractised.remove(q.getId()));
        }
    }

    @Test
    public void theReopenedSubjectListChecksOnlyTheChosenSubjects() {
        // category ids of different lengths, as a bank may have them: 高血压's id is part of 冠心病's
        try (SQLiteDatabase db = db()) {
            // The id 7 is contained in 17, so matching ids as substrings of a joined string would
            // check 冠心病 too.
            db.execSQL("update QuestionCategory set Id='7' where Name='高血压'");
            db.execSQL("update QuestionCategory set Id='17' where Name='冠心病'");
        }
        Activity select = openHandSelect("10");
        chooseSubjects(select, "高血压");
        // No names given: the dialog is confirmed with only the boxes the screen checked itself.
        chooseSubjects(select); // reopened and confirmed as it is
        assertTrue(AppDriver.texts(select).contains("高血压"));
        assertFalse(AppDriver.texts(select).contains("冠心病"));
    }

    @Test
    public void scoreCountsFirstAnswersOnlyAndTheLevelFollowsThePercentage() {
        // levels[r] is the level and remark for r right answers out of 10; a null remark is not
        // checked.
        List<Question> ten = questionsOf("冠心病").subList(0, 10);
        String[][] levels = {{"简直糟透了", "系统对你无语，不做任何评价！"}, {"极差", "竟然还让你蒙对了几道题！"}, {"极差", null},
                {"差", "你确定你不是来捣乱的么？"}, {"差", null}, {"差", null}, {"及格", "还好还好，总算及格了！"},
                {"一般", "加油吧！！"}, {"良好", "不错哦，加油！"}, {"优秀", "有学霸的潜质哦！"}, {"完美", "你这么厉害你家人知道吗？"}};
        // For r right, the first r questions are answered rightly, the next one wrongly and the
        // rest left blank. So the wrong count is 1, or 0 when r is 10.
        for (int right = 0; right <= 10; right++) {
            Api.paperQuestions.clear();
            Api.paperQuestions.addAll(ten);
            Api.confirmQuestion.clear();
            // answers as the answering screen records them: `right` right ones, one wrong one, the rest unanswered
            for (int i = 0; i <= right && i < 10; i++) {
                Question q = ten.get(i);
                // The wrong choice is the next letter, wrapping around; for example, an answer of
                // D is answered with A.
                String chosen = i < right ? q.getAnswer() : String.valueOf((char) ('A' + (q.getAnswer().charAt(0) - 'A' + 1) % 4));
                QuestionUtils.setConfirmAnswer(q.getId(), q.getAnswer(), chosen);
            }
            Activity result = AppDriver.start(new Intent(ctx, PaperResultActivity.class).putExtra("ViewFlag", 9));
            assertEquals(Arrays.asList("10", String.valueOf(right), right < 10 ? "1" : "0", levels[right][0]),
                    Arrays.asList(text(result, R.id.tv_paper_allScore), text(result, R.id.tv_paper_score),
                            text(result, R.id.tv_paper_false), text(result, R.id.tv_paper_level)));
            if (levels[right][1] != null) {
                assertEquals(levels[right][1], text(result, R.id.tv_paper_remark));
            }
        }
    }

    @Test
    public void teacherListSaysWhenItIsOffOrTheServerIsDown() {
        loginPaid();
        testTab();
        // With jobIndex 9 the server answers the teacher list with a message dialog, not a list.
        PerferencesUtil.getinstance(ctx).saveInt("jobIndex", 9);
        home.findViewById(R.id.ll_stest_teacher).performClick();
        AppDriver.waitFor("the server's message", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该专业暂未开放名师密卷"));
        // With the server down the tab shows host_unknown, hides the loading view, and starts no
        // screen.
        StubServer.stop();
        home.findViewById(R.id.ll_stest_teacher).performClick();
        AppDriver.waitFor("the failure", () -> ctx.getString(R.string.host_unknown).equals(AppDriver.toast()));
        assertEquals(View.GONE, home.findViewById(R.id.rl_loading).getVisibility());
        assertEquals(null, AppDriver.peekNext());
    }

    @Test
    public void emptyListsSaySoInsteadOfOpening() {
        // A paid user with no papers or favourites gets a toast for each list and no screen opens.
        loginPaid();
        testTab().findViewById(R.id.rl_stest_completed).performClick();
        AppDriver.settle(100);
        assertEquals(ctx.getString(R.string.stest_no_have_juan), AppDriver.toast());
        home.findViewById(R.id.rl_stest_collection).performClick();
        AppDriver.settle(100);
        assertEquals(ctx.getString(R.string.stest_no_have_scj), AppDriver.toast());
        assertEquals(null, AppDriver.peekNext());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs the demo user in through LoginActivity, whose PAY check stores the paid state. */
    private void loginPaid() {
        // The user is marked paid on the server before login, so the PAY check run by
        // LoginActivity stores the paid state.
        StubServer.markPaid(DEMO_ID);
        AppDriver.logInDemo(AppDriver.start(new Intent(ctx, LoginActivity.class).putExtra("flag", 0)));
    }

    /** Home with the 模拟考试 tab shown. */
    private Activity testTab() {
        // Builds a new Home on every call and replaces home, so later clicks go to the latest one.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.radioTest).performClick();
        AppDriver.settle(100);
        return home;
    }

    private Activity openHandSelect(String count) {
        // Opens the hand-paper select screen from the tab and sets the wanted question count.
        testTab().findViewById(R.id.ll_stest_hand).performClick();
        Activity select = AppDriver.next();
        assertEquals(HandPaperSelectActivity.class, select.getClass());
        ((EditText) select.findViewById(R.id.et_question_count)).setText(count);
        return select;
    }

    private static void chooseSubjects(Activity select, String... names) {
        // Checks the boxes of the named subjects only, leaving every other box as the dialog
        // showed it. Children without a name view are skipped.
        select.findViewById(R.id.rl_set_sub).performClick();
        AppDriver.settle(100);
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(R.id.ll_sub_content);
        List<String> wanted = Arrays.asList(names);
        for (int i = 0; i < content.getChildCount(); i++) {
            TextView name = content.getChildAt(i).findViewById(R.id.tv_select_sub_name);
            if (name != null && wanted.contains(name.getText().toString())) {
                ((CheckBox) content.getChildAt(i).findViewById(R.id.cb_sub_choose)).setChecked(true);
            }
        }
        AppDriver.clickInDialog(R.id.bt_select_ok);
    }

    /** 开始考试: the started paper screen, or null. */
    private static Activity start(Activity select) {
        // After 100 ms, the next started activity is taken if there is one; null means the screen
        // refused with a toast.
        select.findViewById(R.id.rl_start_test).performClick();
        AppDriver.settle(100);
        return AppDriver.peekNext() == null ? null : AppDriver.next();
    }

    /** Answers the first n questions (the first `right` of them rightly), hands in, confirms: the result screen. */
    private static Activity answerAndHandIn(Activity paper, int n, int right) {
        // tv_answer shows the current question's right letter. Wrong answers pick the next letter,
        // wrapping around.
        for (int q = 0; q < n; q++) {
            String key = text(paper, R.id.tv_answer);
            int option = key.charAt(0) - 'A';
            LinearLayout options = paper.findViewById(R.id.ll_option_content);
            options.getChildAt(q < right ? option : (option + 1) % 4).findViewById(R.id.ll_options).performClick();
            paper.findViewById(R.id.problem_next).performClick();
        }
        // The unanswered count comes from the i/total text; for example, 1/150 with n of 1 leaves
        // 149, which the hand-in prompt must show.
        String total = text(paper, R.id.tv_have_total_question);
        int left = Integer.parseInt(total.substring(total.indexOf('/') + 1)) - n;
        paper.findViewById(R.id.bt_submit_paper).performClick();
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(left == 0 ? "题已经做完，确认交卷？" : "您有" + left + "道题未做，确认交卷？"));
        AppDriver.clickInDialog(R.id.tv_yes);
        Activity result = AppDriver.next();
        assertEquals(PaperResultActivity.class, result.getClass());
        return result;
    }

    /** Makes, answers and saves a hand paper of n questions from the test tab; its paper id. */
    private String handPaper(int n, int right, boolean favourite) {
        // home is finished at the end so the next testTab's Home is the only one open. The
        // returned id is the one Api set for the saved paper.
        Activity paper = start(openHandSelect(String.valueOf(n)));
        Activity result = answerAndHandIn(paper, n, right);
        if (favourite) {
            result.findViewById(R.id.bt_paper_collect).performClick();
            AppDriver.waitFor("the favourite", () -> "收藏试卷成功".equals(AppDriver.toast()));
        }
        result.findViewById(R.id.bt_paper_finish).performClick();
        AppDriver.waitFor("the screens to close", result::isFinishing);
        home.finish();
        return Api.userPaperId;
    }

    /** Answers one question of each named subject rightly, writing its history as the answering screens do. */
    private void practiseOneQuestionIn(String... subjects) {
        // remove makes only the first question found in each category count as practised.
        Set<String> ids = categoryIds(subjects);
        for (Question q : BeanFactory.getInstance(QuestionDao.class, ctx).findQuestion()) {
            if (ids.remove(q.getCategoryid())) {
                QuestionUtils.insertUserHistoryTable(1, q, ctx);
            }
        }
    }

    private static void payPromptOpensPayActivity() {
        // After 100 ms no screen has started yet. Only confirming the prompt starts PayActivity.
        AppDriver.settle(100);
        assertEquals(null, AppDriver.peekNext());
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("此功能需要购买专业版后才能使用，是否立即购买？"));
        AppDriver.clickInDialog(R.id.tv_yes);
        assertEquals(PayActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
    }

    private List<Question> questionsOf(String subject) {
        // Takes the first category id found for the name and keeps findQuestion's order.
        String category = categoryIds(subject).iterator().next();
        List<Question> out = new ArrayList<>();
        for (Question q : BeanFactory.getInstance(QuestionDao.class, ctx).findQuestion()) {
            if (category.equals(q.getCategoryid())) {
                out.add(q);
            }
        }
        return out;
    }

    private static Set<String> categoryIds(String... names) {
        Set<String> ids = new HashSet<>();
        for (String name : names) {
            // Takes the Id from the first category row with that name.
            try (SQLiteDatabase db = db(); Cursor c = db.rawQuery("select Id from QuestionCategory where Name=?",
                    new String[]{name})) {
                c.moveToFirst();
                ids.add(c.getString(0));
            }
        }
        return ids;
    }

    private static void backdate(String paperId, String by) {
        // The modifier shifts local now; for example, -2 hours stamps a time two hours ago.
        try (SQLiteDatabase db = db()) {
            db.execSQL("update UserPaperHistory set LastMarkDate=datetime('now','localtime',?) where PaperId=?",
                    new Object[]{by, paperId});
        }
    }

    private static String historyId(String paperId) {
        return string("select Id from UserPaperHistory where PaperId=?", paperId);
    }

    private static String favouriteId(String paperId) {
        return string("select Id from FavoritePaper where PaperId=?", paperId);
    }

    /** The row as the user's sync would have put it on the server. */
    private static void syncedToServer(String table, String id, String paperId) {
        // Posts a one-row JSON array to the stub's upload endpoint for the table, carrying Id,
        // UserId and PaperId.
        String url = Connect.BASE + "/api/sync/upload/" + table;
        PayUtil.httpPost(url, "[{\"Id\":\"" + id + "\",\"UserId\":\"" + DEMO_ID + "\",\"PaperId\":\"" + paperId + "\"}]");
    }

    /** Swipes the row to the left and taps its delete item. */
    private static void swipeDelete(ListView rows, int position) {
        // Drags from 80% of the list width, 60 then 200 px to the left, on the row's middle line.
        // For example, a width of 480 runs from 384 to 184. The row's second child is then the
        // revealed strip, and its first child is the delete item.
        View row = rows.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f, x = rows.getWidth() * 0.8f;
        long t = SystemClock.uptimeMillis();
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, x}, {MotionEvent.ACTION_MOVE, x - 60},
                {MotionEvent.ACTION_MOVE, x - 200}, {MotionEvent.ACTION_UP, x - 200}}) {
            MotionEvent ev = MotionEvent.obtain(t, t, (int) e[0], e[1], y, 0);
            rows.dispatchTouchEvent(ev);
            ev.recycle();
        }
        AppDriver.settle(100);
        ViewGroup strip = (ViewGroup) ((ViewGroup) rows.getChildAt(position)).getChildAt(1);
        assertEquals(View.VISIBLE, strip.getVisibility());
        strip.getChildAt(0).performClick();
        AppDriver.settle(200);
    }

    private static String rowText(ListView rows, int position) {
        // The row's texts joined by single spaces, so a score text can be matched with endsWith.
        return String.join(" ", AppDriver.texts(rows.getChildAt(position)));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SQLiteDatabase db() {
        return SQLiteDatabase.openDatabase(AppDriver.BANK.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    private static int count(String sql, String... args) {
        // The first column of the first row as an int, or -1 when the query returns no row; also
        // used to read a single Score.
        try (SQLiteDatabase db = db(); Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    private static String string(String sql, String... args) {
        // The first column of the first row, or null when the query returns no row.
        try (SQLiteDatabase db = db(); Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
