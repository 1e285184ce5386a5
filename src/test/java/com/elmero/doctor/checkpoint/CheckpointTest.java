/*
 * Covers the checkpoint flow on bank 1. The list in StartConfirmActivity offers the next
 * checkpoint and lists the passed ones. play walks one whole checkpoint: parent question, its PDF,
 * CHILDREN child questions, then ReviewActivity. review builds Api.confirmQuestion directly to
 * probe the pass threshold. Progress is seeded and read through UserCheckpointDao. Its stored
 * checkpoint number is the next one to play, one above the last passed. The static Api collections
 * goodQuestion, goodChildQuestions, confirmQuestion and isConfirmNoAndYes carry state between
 * screens, so tests reset or fill them before use.
 */
package com.elmero.doctor.checkpoint;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elmero.doctor.AppDriver;
import com.elmero.doctor.GoodChildQuestionActivity;
import com.elmero.doctor.GoodQuestionActivity;
import com.elmero.doctor.PDFActivity;
import com.elmero.doctor.PayActivity;
import com.elmero.doctor.R;
import com.elmero.doctor.ReviewActivity;
import com.elmero.doctor.StartConfirmActivity;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.bean.ConfirmQuestion;
import com.elmero.doctor.bean.UserCheckpoint;
import com.elmero.doctor.dao.UserCheckpointDao;
import com.elmero.doctor.stubserver.StubServer;
import com.elmero.doctor.util.BeanFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** 闯关: the checkpoint list, a checkpoint's parent question, its PDF, its child questions and the review. */
@RunWith(RobolectricTestRunner.class)
public class CheckpointTest {
    /**
     * Child questions per checkpoint, checked through the "1/5" counter and the answering loop in
     * play.
     */
    private static final int CHILDREN = 5;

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
    public void passingCheckpointOneListsItAndOffersCheckpointTwo() {
        AppDriver.launch();
        AppDriver.waitFor("Home", () -> AppDriver.peekNext() != null);
        AppDriver.next().findViewById(R.id.ll_practice_through).performClick();
        Activity list = loaded(AppDriver.next());
        // No rows yet: nothing has been passed, and checkpoint 1 is offered with both counters at
        // zero.
        assertEquals(0, rows(list).getCount());
        assertTrue(AppDriver.texts(list).containsAll(asList("您还未开始闯关", "第1关", "知识点  0/18", "考点  0/14")));

        Activity review = play(list, true, CHILDREN);
        assertTrue(AppDriver.texts(review).contains("恭喜您，闯关成功!"));
        review.findViewById(R.id.bt_confirm_button).performClick();
        // Confirming the review finishes both the old list and the review, and a fresh list is
        // started.
        assertTrue(list.isFinishing() && review.isFinishing());
        Activity again = loaded(AppDriver.next());
        assertEquals(1, rows(again).getCount());
        assertEquals("第1关", ((TextView) rows(again).getAdapter().getView(0, null, rows(again))
                .findViewById(R.id.tv_startConfirm_question)).getText().toString());
        assertEquals("第2关", ((TextView) again.findViewById(R.id.tv_startConfirm_question_no)).getText().toString());
        assertTrue(Flow.shown(again, R.id.rl_confirm_no));
        // The knowledge-point and test-point counters have risen for the passed checkpoint.
        assertTrue(AppDriver.texts(again).containsAll(asList("知识点  3/18", "考点  2/14")));
    }

    @Test
    public void failingACheckpointSaysSoAndOffersItAgain() {
        Activity list = loaded(Flow.fromHome(R.id.ll_practice_through));
        // 4 of 6 right (the parent counts too) is under 70 %
        Activity review = play(list, true, 3);
        assertTrue(AppDriver.texts(review).contains("很遗憾,闯关失败!"));
        // A failure stores no checkpoint row.
        assertEquals(0, dao().getCount());
        review.findViewById(R.id.bt_confirm_button).performClick();
        Activity again = loaded(AppDriver.next());
        assertEquals(0, rows(again).getCount());
        assertEquals("第1关", ((TextView) again.findViewById(R.id.tv_startConfirm_question_no)).getText().toString());
    }

    @Test
    public void seventyPercentPassesAndOnlyANewCheckpointIsStored() {
        // Fills Api.goodQuestion from the dao, so ReviewActivity has a current checkpoint without
        // going through the list.
        Api.goodQuestion.clear();
        Api.goodQuestion.addAll(dao().findCheckpointQuestions(0, 1));
        // False marks a first attempt, whose pass advances the stored checkpoint.
        Api.isConfirmNoAndYes = false;
        // 7 of 10 right is exactly 70% and passes, raising the stored number from 1 to 2. 10 of 10
        // then raises it to 3, while 6 of 10 fails and leaves it.
        assertEquals("恭喜您，闯关成功!", review(7, 10));
        assertEquals(2, dao().findCheckpoint().getCheckpoint());
        assertEquals("恭喜您，闯关成功!", review(10, 10));
        assertEquals(3, dao().findCheckpoint().getCheckpoint());
        assertEquals("很遗憾,闯关失败!", review(6, 10));
        assertEquals(3, dao().findCheckpoint().getCheckpoint());
        Api.isConfirmNoAndYes = true; // a replay of a passed checkpoint
        assertEquals("恭喜您，闯关成功!", review(10, 10));
        assertEquals(3, dao().findCheckpoint().getCheckpoint());
        // A single row exists after several passes, so a pass updates that row in place rather
        // than inserting another.
        assertEquals(1, dao().getCount());
    }

    @Test
    public void theFourthCheckpointAndItsReplayNeedThePurchase() {
        progress(3); // two passed, as ReviewActivity leaves it
        Activity list = loaded(Flow.fromHome(R.id.ll_practice_through));
        assertEquals(2, rows(list).getCount());
        // Checkpoint 3 opens without a purchase, with noConfirm carrying its number.
        list.findViewById(R.id.rl_confirm_no).performClick();
        Intent third = AppDriver.nextIntent();
        assertEquals(GoodQuestionActivity.class.getName(), third.getComponent().getClassName());
        assertEquals(3, third.getIntExtra("noConfirm", 0));

        dao().updateCheckPoint(); // three passed
        list = loaded(Flow.fromHome(R.id.ll_practice_through));
        assertEquals(3, rows(list).getCount());
        assertEquals("第4关", ((TextView) list.findViewById(R.id.tv_startConfirm_question_no)).getText().toString());
        list.findViewById(R.id.rl_confirm_no).performClick();
        AppDriver.settle(100);
        // Checkpoint 4 starts nothing and shows the purchase dialog instead; its yes button leads
        // to PayActivity.
        assertNull(AppDriver.peekNext());
        assertTrue(Flow.dialog().toString(), Flow.dialog().toString().contains("购买专业版"));
        AppDriver.clickInDialog(R.id.tv_yes);
        Flow.assertStarted(PayActivity.class);
        // Position 2 is the third passed row. Replaying it starts the question screen with flag
        // true and noConfirm 3.
        rows(list).performItemClick(null, 2, 2);
        Intent replay = AppDriver.nextIntent();
        assertEquals(GoodQuestionActivity.class.getName(), replay.getComponent().getClassName());
        assertTrue(replay.getBooleanExtra("flag", false));
        assertEquals(3, replay.getIntExtra("noConfirm", 0));

        dao().updateCheckPoint(); // all four passed
        list = loaded(Flow.fromHome(R.id.ll_practice_through));
        assertEquals(4, rows(list).getCount());
        // With all four passed, no next checkpoint is offered, and replaying the fourth (position
        // 3) still needs the purchase.
        assertFalse(Flow.shown(list, R.id.rl_confirm_no));
        rows(list).performItemClick(null, 3, 3);
        AppDriver.settle(100);
        assertNull(AppDriver.peekNext());
        assertTrue(Flow.dialog().toString().contains("购买专业版"));
    }

    @Test
    public void aPaidUserOpensTheFourthCheckpoint() {
        // The demo user is marked paid on the server before logging in, so the purchase check
        // passes.
        StubServer.markPaid(StubServer.user(StubServer.DEMO_LOGIN).id);
        Flow.login();
        // Stored 4 means checkpoint 4 is next, and for a paid user it opens directly.
        progress(4);
        Activity list = loaded(Flow.fromHome(R.id.ll_practice_through));
        list.findViewById(R.id.rl_confirm_no).performClick();
        Intent open = AppDriver.nextIntent();
        assertEquals(GoodQuestionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(4, open.getIntExtra("noConfirm", 0));
    }

    @Test
    public void theFirstCheckpointIsOfferedOnce() {
        loaded(Flow.fromHome(R.id.ll_practice_through));
        // Loading the list puts exactly one question in Api.goodQuestion, not a duplicate per
        // load.
        assertEquals(1, Api.goodQuestion.size());
    }

    @Test
    public void backLeavesThePdfWhenItsDownloadFails() {
        // With the server down, the PDF download fails and its loading view is hidden; back must
        // then finish the screen.
        StubServer.stop();
        Activity pdf = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), PDFActivity.class)
                .putExtra("extension", Connect.BASE + "/pdf/checkpoint1.pdf").putExtra("suitnumber", 1).putExtra("position", 0));
        AppDriver.waitFor("the failure", () -> !Flow.shown(pdf, R.id.rl_loading));
        AppDriver.back(pdf);
        assertTrue(pdf.isFinishing());
    }

    /**
     * Opens the offered checkpoint and plays it: the parent question (answered right or wrong), its PDF, then the
     * child questions, the first rightChildren of them right. Returns the review screen.
     */
    private static Activity play(Activity list, boolean parentRight, int rightChildren) {
        list.findViewById(R.id.rl_confirm_no).performClick();
        Activity parent = AppDriver.next();
        // The offered checkpoint's suit number appears in the parent's title, the PDF's name and
        // each child's label.
        int suit = Api.goodQuestion.get(0).getSuitNumber();
        assertTrue(AppDriver.texts(parent).contains("第" + suit + "关"));
        // The analysis is hidden until an option is tapped, and shown along with the answer
        // afterwards.
        assertFalse(Flow.shown(parent, R.id.ll_good_analysis));
        Flow.tapOption(parent, Flow.key(Api.goodQuestion.get(0).getAnswer(), parentRight));
        assertTrue(Flow.shown(parent, R.id.ll_answer) && Flow.shown(parent, R.id.ll_good_analysis));

        parent.findViewById(R.id.bt_next).performClick();
        Activity pdf = AppDriver.next();
        assertEquals(PDFActivity.class, pdf.getClass());
        AppDriver.waitFor("the checkpoint's PDF", () -> !Flow.shown(pdf, R.id.rl_loading));
        assertEquals("正在缓冲 100%", ((TextView) pdf.findViewById(R.id.tv_load)).getText().toString());
        // pdfview is read as a TextView whose text starts with the downloaded file's name.
        assertTrue(((TextView) pdf.findViewById(R.id.pdfview)).getText().toString()
                .startsWith("PDF: checkpoint" + suit + ".pdf"));
        // The PDF is kept in the external cache under 1/cglx.
        assertTrue(new File(pdf.getExternalCacheDir(), "1/cglx/checkpoint" + suit + ".pdf").isFile());

        pdf.findViewById(R.id.bt_next).performClick();
        AppDriver.settle(100);
        Activity children = AppDriver.next();
        assertEquals(GoodChildQuestionActivity.class, children.getClass());
        List<?> texts = AppDriver.texts(children);
        assertTrue(texts.toString(), texts.containsAll(asList("第" + suit + "-1关", "1/" + CHILDREN)));
        // Next with no answer only toasts "本题未答" and stays on the first child.
        children.findViewById(R.id.problem_next).performClick();
        assertEquals("本题未答", AppDriver.toast());
        for (int i = 0; i < CHILDREN; i++) {
            assertTrue(AppDriver.texts(children).contains("第" + suit + "-" + (i + 1) + "关"));
            // No screen is started before the last child is answered.
            assertNull(AppDriver.peekNext());
            // Api.goodChildQuestions holds the children in order, and the first rightChildren of
            // them are answered right.
            Flow.tapOption(children, Flow.key(Api.goodChildQuestions.get(i).getAnswer(), i < rightChildren));
            children.findViewById(R.id.problem_next).performClick();
            AppDriver.settle(100);
        }
        Activity review = AppDriver.next();
        assertEquals(ReviewActivity.class, review.getClass());
        return review;
    }

    /** The review screen's verdict over right of total recorded answers. */
    private static String review(int right, int total) {
        // Cleared first, so the verdict rests only on these total entries. Keys "q0", "q1" and so
        // on are distinct, so none overwrite another.
        Api.confirmQuestion.clear();
        for (int i = 0; i < total; i++) {
            ConfirmQuestion answer = new ConfirmQuestion();
            answer.setTrueQuestion("A");
            // An entry counts as right when its chosen answer, errorQuestion, equals trueQuestion.
            answer.setErrorQuestion(i < right ? "A" : "B");
            Api.confirmQuestion.put("q" + i, answer);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class).putExtra("position", 0);
        return ((TextView) AppDriver.start(intent).findViewById(R.id.tv_review_prompt)).getText().toString();
    }

    private static Activity loaded(Activity list) {
        assertEquals(StartConfirmActivity.class, list.getClass());
        // The list is ready once its loading view is hidden.
        AppDriver.waitFor("the checkpoint list", () -> !Flow.shown(list, R.id.rl_loading));
        return list;
    }

    private static ListView rows(Activity list) {
        return list.findViewById(R.id.lv_start_confirm);
    }

    private static UserCheckpointDao dao() {
        Context context = RuntimeEnvironment.getApplication();
        return BeanFactory.getInstance(UserCheckpointDao.class, context);
    }

    /**
     * Inserts a row with this checkpoint number. Per the callers, progress(n) leaves n-1
     * checkpoints passed and checkpoint n offered.
     */
    private static void progress(int checkpoint) {
        UserCheckpoint row = new UserCheckpoint();
        row.setCheckpoint(checkpoint);
        row.setIsSynchronous(0);
        dao().insert(row);
    }
}
