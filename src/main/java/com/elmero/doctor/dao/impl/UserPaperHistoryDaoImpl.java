/*
 * Writes and looks up per-paper marking history in the UserPaperHistory table. An insert stamps
 * both mark dates with SQLite's local time. An update overwrites the score and resets the sync
 * flag. The lookup returns the first row for a paper id. Each method closes the inherited database
 * handle when it finishes.
 */
package com.elmero.doctor.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elmero.doctor.bean.UserPaperHistory;
import com.elmero.doctor.dao.UserPaperHistoryDao;
import com.elmero.doctor.dao.base.DAOImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserPaperHistoryDaoImpl extends DAOImpl<UserPaperHistory> implements UserPaperHistoryDao {
    public UserPaperHistoryDaoImpl(Context context) {
        super(context);
    }

    @Override
    public void insertUserPaperHistory(UserPaperHistory UserPaperHistory) {
        final String Id = UserPaperHistory.getId();
        final String PaperId = UserPaperHistory.getPaperId();
        final int PaperType = UserPaperHistory.getPaperType();
        final int Score = UserPaperHistory.getScore();
        final int IsSynchronous = UserPaperHistory.getIsSynchronous();
        final String PaperName = UserPaperHistory.getPaperName();
        try {
            // The six placeholders match the six values in the array below, in order.
            // FirstMarkDate and LastMarkDate both come from datetime('now','localtime'), so the
            // two dates start out equal.
            final String sql = "insert into UserPaperHistory(Id,PaperId,FirstMarkDate,LastMarkDate,PaperType,Score,IsSynchronous,PaperName) values("
                    + "?,?,datetime('now','localtime'),datetime('now','localtime'),?,?,?,?)";
            database.execSQL(sql, new Object[]{Id, PaperId, PaperType, Score, IsSynchronous, PaperName});
        } catch (final SQLException e) {
            e.printStackTrace();
        } finally {
            if (database != null)
                database.close();
        }
    }

    @Override
    public void updateUserPaperHistory(int score, String id) {
        try {
            // score is an int, so it is joined into the SQL text as a number. The row is chosen by
            // PaperId, not Id, and IsSynchronous is set back to 0.
            String sql = "UPDATE UserPaperHistory set Score="+score+",LastMarkDate=datetime('now','localtime'),IsSynchronous=0 where PaperId=?";
            database.execSQL(sql, new Object[]{id});
        } catch (final SQLException e) {
            e.printStackTrace();
        } finally {
            if (database != null)
                database.close();
        }
    }

    @Override
    public UserPaperHistory isHaveTeacher(Serializable id) {
        Cursor c = null;
        List<UserPaperHistory> list = new ArrayList();
        try {
            // Matches on PaperId, with the id turned into text by string concatenation. Each row
            // is built through the base class's getInstance and fillInstance.
            c = database.query("UserPaperHistory", null, "PaperId=?", new String[]{"" + id}, null, null, null);
            while (c.moveToNext()) {
                UserPaperHistory userPaperHistory = getInstance();
                fillInstance(c, userPaperHistory);
                list.add(userPaperHistory);
            }
        } catch (final java.lang.Exception e) {

        } finally {
            if (c != null)
                c.close();
            if (database != null)
                database.close();
        }

        UserPaperHistory userPaperHistory=null;

        // Only the first matching row is returned. Null means either no row matched or the query
        // threw and the exception was swallowed.
        if (list.size()>0){
            userPaperHistory= list.get(0);
        }

        return userPaperHistory;
    }
}
