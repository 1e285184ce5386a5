/*
 * Manages the WrongQuestion table, which links a question id to a wrong count and a date. It also
 * joins that table with Question to list the questions answered wrongly. Lookups, deletes and
 * updates all match on QuestionId rather than the row's own Id. The upload query reads rows whose
 * IsSynchronous is 0, which updateWrongCount sets on each change. Every method closes the
 * inherited database handle in its finally block, so each call leaves it closed.
 */
package com.elmero.doctor.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elmero.doctor.bean.Question;
import com.elmero.doctor.bean.WrongQuestion;
import com.elmero.doctor.dao.WrongQuestionDao;
import com.elmero.doctor.dao.base.DAOImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WrongQuestionDaoImpl extends DAOImpl<WrongQuestion> implements WrongQuestionDao {
    public WrongQuestionDaoImpl(Context context) {
        super(context);
    }

    @Override
    public void updateWrongCount(String id) {
        try {
            // Adds 1 to WrongCount, writes the local time into Date and resets IsSynchronous to 0.
            // If no row has this QuestionId, nothing changes and no error is raised.
            String sql = "UPDATE WrongQuestion set WrongCount=WrongCount+1,IsSynchronous=0,Date=datetime('now','localtime') where QuestionId=?";
            database.execSQL(sql, new Object[]{id});
        } catch (final SQLException e) {
            e.printStackTrace();
        } finally {
            if (database != null)
                database.close();
        }
    }

    @Override
    public List<Question> findWrongQuestion() {
        Cursor cursor = null;
        final List<Question> returnList = new ArrayList<>();
        // The join drops wrong entries whose question no longer exists in Question. The eight
        // Question columns are read by index 0 to 7, so the column order of the Question table
        // must match the setters. The newest wrong answer comes first.
        final String sql = "select [Question].* from [WrongQuestion] "
                + "inner join [Question] on [Question].[Id]=[WrongQuestion].[QuestionId] "
                + "order by [WrongQuestion].[Date] desc";
        try {
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                final Question question = new Question();
                question.setId(cursor.getString(0));
                question.setNumber(cursor.getInt(1));
                question.setQuestionStem(cursor.getString(2));
                question.setQuestionUnitid(cursor.getString(3));
                question.setAnswer(cursor.getString(4));
                question.setAnalysis(cursor.getString(5));
                question.setCategoryid(cursor.getString(6));
                question.setDifficulty(cursor.getInt(7));
                returnList.add(question);
            }
        } catch (final SQLException e) {

            e.printStackTrace();
        } finally {
            if (database != null)
                database.close();
            if (cursor != null)
                cursor.close();
        }
        return returnList;
    }

    @Override
    public int delete(Serializable id) {
        int delete=0;
        try {
            // Returns the number of rows removed, matched by QuestionId. Returns 0 when none match
            // or when an exception is caught, such as a null id failing at toString.
            delete =  database.delete("WrongQuestion", "QuestionId=?",new String[]{(id).toString()});
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null)
                database.close();
        }

        return delete;
    }

    @Override
    public WrongQuestion getById(Serializable id) {
        Cursor c = null;
        List<WrongQuestion> list = new ArrayList();
        try {
            // Copies Id, QuestionId and WrongCount from columns 0 to 2 and leaves Date unset.
            // Returns the first match, or null, with exceptions swallowed.
            c = database.query("WrongQuestion", null, "QuestionId=?", new String[]{"" + id}, null, null, null);
            while (c.moveToNext()) {
                WrongQuestion wrongQuestion=new WrongQuestion();
                wrongQuestion.setId(c.getString(0));
                wrongQuestion.setQuestionId(c.getString(1));
                wrongQuestion.setWrongCount(c.getInt(2));
                list.add(wrongQuestion);
            }
        } catch (final java.lang.Exception e) {

        } finally {
            if (c != null)
                c.close();
            if (database != null)
                database.close();
        }

        WrongQuestion wrongQuestion=null;

        if (list.size()>0){
            wrongQuestion= list.get(0);
        }

        return wrongQuestion;
    }

    @Override
    public List<WrongQuestion> UploadWrongQuestion() {
        Cursor cursor = null;
        final List<WrongQuestion> returnList = new ArrayList<>();
        // Selects rows changed since the last sync and reads columns 0 to 3 by position, including
        // Date.
        final String sql = "select [WrongQuestion].* from [WrongQuestion] Where IsSynchronous=0" ;
        try {
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                final WrongQuestion wrongQuestion = new WrongQuestion();
                wrongQuestion.setId(cursor.getString(0));
                wrongQuestion.setQuestionId(cursor.getString(1));
                wrongQuestion.setWrongCount(cursor.getInt(2));
                wrongQuestion.setDate(cursor.getString(3));
                returnList.add(wrongQuestion);
            }
        } catch (final SQLException e) {

            e.printStackTrace();
        } finally {
            if (database != null)
                database.close();
            if (cursor != null)
                cursor.close();
        }
        return returnList;
    }

    @Override
    public String findWronQuestionId(String questionId) {
        Cursor cursor = null;
        String wronQuestionId="";
        final String sql = "select Id from [WrongQuestion] Where QuestionId=?" ;
        try {
            // Returns the row Id of the first match, or an empty string when none matches or an
            // SQLException is caught.
            cursor = database.rawQuery(sql, new String[]{String.valueOf(questionId)});
           if (cursor.moveToNext()) {
               wronQuestionId=cursor.getString(0);
            }
        } catch (final SQLException e) {

            e.printStackTrace();
        } finally {
            if (database != null)
                database.close();
            if (cursor != null)
                cursor.close();
        }
        return wronQuestionId;
    }
    @Override
    public int getWrongQuestionCounts() {
        Cursor cursor = null;
        int count = 0;
        try {
            // Runs count(*) over the same join as findWrongQuestion, so the count matches the size
            // of the list that method returns. Returns 0 on any exception.
            final String sql = "select count(*) from [WrongQuestion] "
                    + "inner join [Question] on [Question].[Id]=[WrongQuestion].[QuestionId] "
                    + "order by [WrongQuestion].[Date] desc";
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


}
