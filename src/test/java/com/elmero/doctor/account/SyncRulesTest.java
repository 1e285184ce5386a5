/*
 * Checks the sync rules beneath the screens. Rows are written straight into the bank, the server
 * is stopped or started, and MyTab.background() runs the upload to its end; then the local
 * IsSynchronous flags are compared with the rows the server holds for the demo account. A stopped
 * server makes the upload fail, which must leave rows unsynced for the next attempt. Each test
 * opens its own MyTab, and tearDown stops the server.
 */
package com.elmero.doctor.account;

import static com.elmero.doctor.account.MyTab.DEMO_ID;
import static com.elmero.doctor.account.MyTab.prefs;
import static com.elmero.doctor.account.MyTab.q;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elmero.doctor.AppDriver;
import com.elmero.doctor.bean.WrongQuestion;
import com.elmero.doctor.dao.UserCheckpointDao;
import com.elmero.doctor.dao.WrongQuestionDao;
import com.elmero.doctor.stubserver.StubServer;
import com.elmero.doctor.util.BeanFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the background upload sends, what marks rows synced, and what logging in again brings back. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static List<String> ids(String table) {
        List<String> ids = new ArrayList<>();
        // The Id column of every row the server holds for the demo account in this table.
        StubServer.rows(table, DEMO_ID).forEach(row -> ids.add(row.get("Id").getAsString()));
        return ids;
    }

    /**
     * Inserts through the app's own DAO with the synced flag given; the question id is built from
     * the row id.
     */
    private void wrongQuestion(String id, int synced) {
        WrongQuestion w = new WrongQuestion();
        w.setId(id);
        w.setQuestionId("q-" + id);
        w.setWrongCount(1);
        w.setDate("2017-03-01 10:00:00");
        w.setIsSynchronous(synced);
        BeanFactory.getInstance(WrongQuestionDao.class, app).insert(w);
    }

    @Test
    public void onlyUnsyncedRowsGoUpAndOnlyATakenUploadMarksThemSynced() throws Exception {
        MyTab my = MyTab.open();
        my.logIn("demo", "demo123");
        wrongQuestion("w-new", 0);
        wrongQuestion("w-old", 1);

        // With the server down the upload fails, and the new row must stay unsynced.
        StubServer.stop();
        my.background();
        assertEquals("0", q("select IsSynchronous from WrongQuestion where Id='w-new'"));

        StubServer.start();
        my.background();
        // The row already marked synced is never sent, so only the new one reaches the server.
        assertEquals(List.of("w-new"), ids("WrongQuestion"));
        assertEquals("0", q("select count(*) from WrongQuestion where IsSynchronous=0"));
    }

    @Test
    public void papersAndCheckpointStayUnsyncedWhileTheServerIsDownAndGoUpNextTime() throws Exception {
        MyTab my = MyTab.open();
        my.logIn("demo", "demo123");
        String[] tables = {"FavoritePaper", "UserPaper", "UserPaperHistory", "UserPaperQuetion"};
        // Raw inserts that fill only the Id and IsSynchronous columns, unsynced.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(AppDriver.BANK.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            for (String t : tables) {
                db.execSQL("insert into " + t + " (Id, IsSynchronous) values (?, 0)", new Object[]{"id-" + t});
            }
        }
        // Starting from checkpoint 1 as downloaded, one call gives 2 and clears the synced flag,
        // as asserted below.
        BeanFactory.getInstance(UserCheckpointDao.class, app).updateCheckPoint();

        StubServer.stop();
        my.background();
        for (String t : tables) {
            assertEquals(t, "1", q("select count(*) from " + t + " where IsSynchronous=0"));
        }
        // Checkpoint and flag are joined with "|", so "2|0" is checkpoint 2, not yet synced.
        assertEquals("2|0", q("select Checkpoint||'|'||IsSynchronous from UserCheckpoint"));

        StubServer.start();
        my.background();
        for (String t : tables) {
            assertEquals(t, List.of("id-" + t), ids(t));
            assertEquals(t, "0", q("select count(*) from " + t + " where IsSynchronous=0"));
        }
        assertEquals("2|1", q("select Checkpoint||'|'||IsSynchronous from UserCheckpoint"));
    }

    @Test
    public void checkpointAndAnswerPositionComeBackAfterLoggingInAgain() throws Exception {
        MyTab my = MyTab.open();
        my.logIn("demo", "demo123");
        // a new account starts at checkpoint 1, as downloaded (synced)
        assertEquals("1|1", q("select Checkpoint||'|'||IsSynchronous from UserCheckpoint"));
        // two checkpoints passed and the practice left at its 8th question, as those screens store them
        BeanFactory.getInstance(UserCheckpointDao.class, app).updateCheckPoint();
        BeanFactory.getInstance(UserCheckpointDao.class, app).updateCheckPoint();
        // Stored as 7, this position reaches the server as 8 and comes back as 7 after logging in
        // again.
        prefs().saveInt("0star", 7);

        my.background();
        // Two calls from 1 give checkpoint 3 on the server.
        assertEquals(3, StubServer.rows("UserCheckpoint", DEMO_ID).get(0).get("Checkpoint").getAsInt());
        assertEquals(8, StubServer.user("demo").questionIndex);
        assertEquals("3|1", q("select Checkpoint||'|'||IsSynchronous from UserCheckpoint"));

        my.logOut(my.tapHeader());
        // Logging out empties the checkpoint table and resets the position, so both values below
        // must come from the server.
        assertEquals("0", q("select count(*) from UserCheckpoint"));
        assertEquals(0, prefs().getInt("0star", 0));

        my.logIn("demo", "demo123");
        assertEquals("3|1", q("select Checkpoint||'|'||IsSynchronous from UserCheckpoint"));
        assertEquals(7, prefs().getInt("0star", 0));
    }
}
