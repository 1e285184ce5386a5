/*
 * Tracks how each question has been answered in the UserQuestionHistory table. updateFiled records
 * a new answer by bumping counters and clearing IsSynchronous. UploadUserQuestionHistory then
 * collects every row with IsSynchronous=0 for the given user. The other two methods count correct
 * rows and look up one row by QuestionId. Every method closes the inherited database handle in its
 * finally block.
 */
package com.elmero.doctor.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elmero.doctor.bean.UserQuestionHistory;
import com.elmero.doctor.dao.UserQuestionHistoryDao;
import com.elmero.doctor.dao.base.DAOImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserQuestionHistoryDaoImpl extends DAOImpl<UserQuestionHistory> implements UserQuestionHistoryDao {
    public UserQuestionHistoryDaoImpl(Context context) {
        super(context);
    }

    @Override
    public int getCurrentIsRightCount() {
        Cursor cursor = null;
        int count = 0;
        try {
            // Counts rows whose latest answer was right. Returns 0 if the cursor has no row or if
            // an exception is swallowed.
            final String sql = "select count(*) from UserQuestionHistory where CurrentIsRight=1";
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (final java.lang.Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
            if (database != null)
                database.close();
        }
        return count;
    }

    @Override
    public void updateFiled(int currentIsRight, String id) {
        try {
            // Example: a currentIsRight of 0 adds 1 to both MarkCount and WrongCount, while 1 adds
            // 1 only to MarkCount. Any other value runs no statement, but the handle is still
            // closed in finally.
            if (currentIsRight == 1) {
                // The int currentIsRight is concatenated into the SQL, while QuestionId is bound
                // as a parameter.
                String sql = "UPDATE UserQuestionHistory SET LastMarkDate =datetime('now','localtime'),CurrentIsRight=" + currentIsRight + ",IsSynchronous=0,MarkCount=MarkCount+1 where QuestionId=?";
                database.execSQL(sql, new Object[]{id});
            } else if (currentIsRight == 0) {
                String sql = "UPDATE UserQuestionHistory SET LastMarkDate =datetime('now','localtime'),CurrentIsRight=" + currentIsRight + ",IsSynchronous=0,MarkCount=MarkCount+1,WrongCount=WrongCount+1 where QuestionId=?";
                database.execSQL(sql, new Object[]{id});
            }
        } catch (final SQLException e) {
            e.printStackTrace();
        } finally {
            if (database != null)
                database.close();
        }
    }

    @Override
    public UserQuestionHistory getById(Serializable id) {
        Cursor c = null;
        List<UserQuestionHistory> list = new ArrayList();
        try {
            // Only columns 0 and 1 (Id and QuestionId) are copied, so the other fields of the
            // returned object keep their defaults. Returns the first match, or null when none
            // matches or the query fails.
            c = database.query("UserQuestionHistory", null, "QuestionId=?", new String[]{"" + id}, null, null, null);
            while (c.moveToNext()) {
                UserQuestionHistory userQuestionHistory=new UserQuestionHistory();
                userQuestionHistory.setId(c.getString(0));
                userQuestionHistory.setQuestionId(c.getString(1));
                list.add(userQuestionHistory);
            }
        } catch (final java.lang.Exception e) {

        } finally {
            if (c != null)
                c.close();
            if (database != null)
                database.close();
        }

        UserQuestionHistory userQuestionHistory=null;

        if (list.size()>0){
            userQuestionHistory= list.get(0);
        }

        return userQuestionHistory;
    }

    @Override
    public List<UserQuestionHistory> UploadUserQuestionHistory(String userid) {
        Cursor cursor = null;
        final List<UserQuestionHistory> returnList = new ArrayList<>();
        // Selects only rows not yet synchronized. The caller's userid is stamped on each object
        // because it is not read from the table.
        final String sql = "select [UserQuestionHistory].* from [UserQuestionHistory] Where IsSynchronous=0";
        try {
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                final UserQuestionHistory userQuestionHistory = new UserQuestionHistory();
                userQuestionHistory.setUserId(userid);
                userQuestionHistory.setId(cursor.getString(0));
                userQuestionHistory.setQuestionId(cursor.getString(1));
                userQuestionHistory.setFirstMarkDate(cursor.getString(2));
                // Columns are read by position from select * and indexes 3 and 5 are skipped, so
                // the table's column order must stay as these indexes expect.
                userQuestionHistory.setLastMarkDate(cursor.getString(4));
                userQuestionHistory.setCurrentIsRight(cursor.getInt(6));
                userQuestionHistory.setWrongCount(cursor.getInt(7));
                userQuestionHistory.setMarkCount(cursor.getInt(8));
                returnList.add(userQuestionHistory);
            }
        } catch (final SQLException e) {

            e.printStackTrace();
        } finally {
            if (database != null)
                database.close();
            if (cursor != null)
                cursor.close();
        }
        // Returns an empty list when nothing is pending or on SQLException. This method does not
        // change IsSynchronous itself.
        return returnList;
    }
}
