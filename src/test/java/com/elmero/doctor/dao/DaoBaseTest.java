/*
 * Checks the DAO layer against a real SQLite bank file. Each test starts from
 * AppDriver.freshDevice with the stub bank for speciality 1 installed. Every call goes through
 * dao(), which builds a new DAO from BeanFactory. Some tests write rows straight into the bank
 * through SQLiteDatabase to set up cases the DAOs must handle, such as options stored out of key
 * order. The tests then assert on what the DAO methods return: booleans, affected-row counts, null
 * or empty results, and ordering.
 */
package com.elmero.doctor.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elmero.doctor.AppDriver;
import com.elmero.doctor.bean.FavoriteQuestion;
import com.elmero.doctor.bean.Question;
import com.elmero.doctor.bean.QuestionOption;
import com.elmero.doctor.bean.UserPaper;
import com.elmero.doctor.bean.WrongQuestion;
import com.elmero.doctor.stubserver.Bank;
import com.elmero.doctor.util.AESUtils;
import com.elmero.doctor.util.BeanFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The DAO base's rules, on the stub server's bank for speciality 1 unzipped where the app keeps it.
 * Each DAO object is used for one call (every method closes its connection), as the app does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoBaseTest {
    /**
     * The Robolectric application; dao() hands it to every DAO it builds.
     */
    private Context context;

    @Before
    public void installBank() throws Exception {
        // The context is taken before the device is reset and the bank installed, so every DAO in
        // the test is built on that same application.
        context = RuntimeEnvironment.getApplication();
        AppDriver.freshDevice();
        // The assertions below expect the bank as installed here; for example, getCount() of 0
        // after one insert and one delete relies on UserPaper starting empty.
        AppDriver.installBank(1);
    }

    /**
     * Called once per DAO call, so no test uses a DAO instance again after one of its methods has
     * returned.
     */
    private <T> T dao(Class<T> type) {
        return BeanFactory.getInstance(type, context);
    }

    @Test
    public void insertGetByIdAndDeleteWorkOnId() {
        // insert reports success as true, and delete returns the number of rows removed: 0 for an
        // unknown id, 1 for the stored one. getById returns null both for an id never stored and
        // for one already deleted.
        UserPaper paper = new UserPaper();
        paper.setId("paper-1");
        paper.setName("hand");
        paper.setCreateDate("2024-01-02 03:04:05");
        paper.setIsSynchronous(0);

        assertTrue(dao(UserPaperDao.class).insert(paper));
        assertEquals("paper-1", dao(UserPaperDao.class).getById("paper-1").getId());
        assertNull(dao(UserPaperDao.class).getById("absent"));

        assertEquals(0, dao(UserPaperDao.class).delete("absent"));
        assertEquals(1, dao(UserPaperDao.class).delete("paper-1"));
        assertNull(dao(UserPaperDao.class).getById("paper-1"));
        assertEquals(0, dao(UserPaperDao.class).getCount());
    }

    @Test
    public void favoriteQuestionIsLookedUpAndDeletedByQuestionId() {
        // FavoriteQuestion rows are found and deleted by question id, not by their own Id. So
        // getById("fav-1") is null while getById("question-1") finds the row.
        // findFavoriteQuestionId maps a question id to the row Id and returns an empty string, not
        // null, once the row is gone.
        FavoriteQuestion favorite = new FavoriteQuestion();
        favorite.setId("fav-1");
        favorite.setQuestionId("question-1");
        favorite.setDate("2024-01-02 03:04:05");
        favorite.setIsSynchronous(0);
        assertTrue(dao(FavoriteQuestionDao.class).insert(favorite));

        assertEquals("question-1", dao(FavoriteQuestionDao.class).getById("question-1").getQuestionId());
        assertNull(dao(FavoriteQuestionDao.class).getById("fav-1"));
        assertEquals("fav-1", dao(FavoriteQuestionDao.class).findFavoriteQuestionId("question-1"));
        assertEquals(1, dao(FavoriteQuestionDao.class).delete("question-1"));
        assertEquals("", dao(FavoriteQuestionDao.class).findFavoriteQuestionId("question-1"));
    }

    @Test
    public void findAllByQuestionIdReturnsOptionsInKeyOrder() {
        // The first question of the installed bank has four options, A to D. Each stored value is
        // encrypted and, after AESUtils.DecryptDoNet, contains 选项 followed by its own key.
        Question first = dao(QuestionDao.class).findQuestion().get(0);
        List<QuestionOption> options = dao(QuestionOptionDao.class).findAll(first.getId());
        assertEquals(4, options.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(String.valueOf((char) ('A' + i)), options.get(i).getKey());
            assertTrue(AESUtils.DecryptDoNet(options.get(i).getValue()).contains("选项" + options.get(i).getKey()));
        }

        // rows stored out of order still come back A, B, C
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppDriver.BANK.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Inserted in the order C, A, B under one question id, with Key bracket-quoted as a column
        // name. The values are encrypted by Bank.encrypt like the installed rows.
        for (String key : new String[]{"C", "A", "B"}) {
            db.execSQL("insert into QuestionOption (Id, QuestionId, [Key], Value) values (?,?,?,?)",
                    new Object[]{"opt-" + key, "question-x", key, Bank.encrypt(key)});
        }
        // The direct handle is closed before the DAO opens its own connection on the same file.
        db.close();
        // Only sorting by key can turn the C, A, B insertion order into A, B, C.
        List<QuestionOption> shuffled = dao(QuestionOptionDao.class).findAll("question-x");
        assertEquals("A", shuffled.get(0).getKey());
        assertEquals("B", shuffled.get(1).getKey());
        assertEquals("C", shuffled.get(2).getKey());
    }

    @Test
    public void findPartMapsColumnsByName() {
        // select * leaves the column order to the table. Correct Checkpoint, SuitNumber and Answer
        // values on each row therefore show that findPart maps columns by name. Ordered by
        // Checkpoint ascending, the checkpoints of suit 1 must run 1, 2, 3 and so on with no gap.
        List<Question> children = dao(QuestionDao.class).findPart(
                "select * from question where SuitNumber=? and Extension is null order by Checkpoint asc",
                new String[]{"1"});
        assertFalse(children.isEmpty());
        for (int i = 0; i < children.size(); i++) {
            assertEquals(i + 1, children.get(i).getCheckpoint());
            assertEquals(1, children.get(i).getSuitNumber());
            assertNotNull(children.get(i).getAnswer());
        }
    }

    @Test
    public void uploadDataListsOnlyUnsyncedRowsUntilUpdateIsSynchronous() {
        // Two rows: w-1 unsynced (IsSynchronous 0) and w-2 already synced (1).
        assertTrue(dao(WrongQuestionDao.class).insert(wrong("w-1", "q-1", 3, 0)));
        assertTrue(dao(WrongQuestionDao.class).insert(wrong("w-2", "q-2", 1, 1)));

        // UploadData returns only the unsynced row, with every field read back as stored.
        List<WrongQuestion> unsynced = dao(WrongQuestionDao.class).UploadData();
        assertEquals(1, unsynced.size());
        assertEquals("w-1", unsynced.get(0).getId());
        assertEquals("q-1", unsynced.get(0).getQuestionId());
        assertEquals(3, unsynced.get(0).getWrongCount());
        assertEquals("2016-05-01 10:00:00", unsynced.get(0).getDate());

        // updateIsSynchronous marks rows synced without deleting them: UploadData is then empty
        // while getCount stays 2.
        dao(WrongQuestionDao.class).updateIsSynchronous();
        assertTrue(dao(WrongQuestionDao.class).UploadData().isEmpty());
        assertEquals(2, dao(WrongQuestionDao.class).getCount());
    }

    @Test
    public void wrongQuestionGetByIdReadsWrongCountNotDate() {
        assertTrue(dao(WrongQuestionDao.class).insert(wrong("w-1", "q-1", 3, 0)));

        // Looked up by question id. The row Id and a WrongCount of 3 both come back, showing the
        // count column is read into the count field.
        WrongQuestion found = dao(WrongQuestionDao.class).getById("q-1");
        assertEquals("w-1", found.getId());
        assertEquals(3, found.getWrongCount());
        assertNull(dao(WrongQuestionDao.class).getById("q-2"));
    }

    /**
     * Uses a fixed date so UploadData's date can be compared as an exact string.
     */
    private static WrongQuestion wrong(String id, String questionId, int wrongCount, int isSynchronous) {
        WrongQuestion wrong = new WrongQuestion();
        wrong.setId(id);
        wrong.setQuestionId(questionId);
        wrong.setWrongCount(wrongCount);
        wrong.setDate("2016-05-01 10:00:00");
        wrong.setIsSynchronous(isSynchronous);
        return wrong;
    }
}
