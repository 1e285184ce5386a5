/*
 * Reads and deletes the user's favorited questions in FavoriteQuestion, joining them to the
 * Question table to load the questions themselves. Every method runs one statement on the
 * inherited database handle and closes that handle in finally. Each swallows SQLException and
 * falls back to an empty result: null, 0, "" or an empty list. The list and the count use the same
 * inner join, so on unchanged tables the count equals the list's size.
 */
package com.elmero.doctor.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elmero.doctor.bean.FavoriteQuestion;
import com.elmero.doctor.bean.Question;
import com.elmero.doctor.dao.FavoriteQuestionDao;
import com.elmero.doctor.dao.base.DAOImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏试题。getById、delete按QuestionId，与调用者传入的试题ID一致。
 */
public class FavoriteQuestionDaoImpl extends DAOImpl<FavoriteQuestion> implements FavoriteQuestionDao {
    public FavoriteQuestionDaoImpl(Context context) {
        super(context);
    }

    @Override
    public FavoriteQuestion getById(Serializable questionId) {
        // As with papers, the id is compared as text; no matching row gives null, and with
        // duplicates the first row returned wins.
        List<FavoriteQuestion> list = query("select * from [FavoriteQuestion] where [QuestionId]=?",
                new String[]{"" + questionId});
        return list.size() > 0 ? list.get(0) : null;
    }

    @Override
    public int delete(Serializable questionId) {
        int delete = 0;
        try {
            // The returned count is the number of rows removed, so 0 means the question was not a
            // favorite or the delete failed.
            delete = database.delete("FavoriteQuestion", "QuestionId=?", new String[]{"" + questionId});
        } catch (final SQLException e) {
            e.printStackTrace();
        } finally {
            if (database != null)
                database.close();
        }
        return delete;
    }

    @Override
    public String findFavoriteQuestionId(String questionId) {
        Cursor cursor = null;
        String favoriteId = "";
        try {
            // Returns the favorite row's own Id, not its QuestionId, taking the first row when
            // there are several.
            cursor = database.rawQuery("select Id from [FavoriteQuestion] Where QuestionId=?", new String[]{questionId});
            if (cursor.moveToNext()) {
                favoriteId = cursor.getString(0);
            }
        } catch (final SQLException e) {
            e.printStackTrace();
        } finally {
            if (database != null)
                database.close();
            if (cursor != null)
                cursor.close();
        }
        return favoriteId;
    }

    @Override
    public List<Question> findCollectQuestion() {
        Cursor cursor = null;
        final List<Question> returnList = new ArrayList<>();
        // The inner join drops favorites whose question is missing from Question, and the newest
        // favorite comes first.
        final String sql = "select [Question].* from [FavoriteQuestion] "
                + "inner join [Question] on [Question].[Id]=[FavoriteQuestion].[QuestionId] "
                + "order by [FavoriteQuestion].[Date] desc";
        try {
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                final Question question = new Question();
                // Columns are read by position, so this mapping holds only while Question's
                // columns stay in this order: id, number, stem, unit id, answer, analysis,
                // category id, difficulty.
                question.setId(cursor.getString(0));
                question.setNumber(cursor.getInt(1));
                question.setQuestionStem(cursor.getString(2));
                question.setQuestionUnitid(cursor.getString(3));
                question.setAnswer(cursor.getString(4));
                question.setAnalysis(cursor.getString(5));
                question.setCategoryid(cursor.getString(6));
                question.setDifficulty(cursor.getInt(7));
                // A SQLException part way through leaves the rows read so far in the list.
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
    public int getFavoriteQuestionCounts() {
        Cursor cursor = null;
        int count = 0;
        try {
            // Counts through the same join as findCollectQuestion, so a favorite whose question
            // was removed is not counted.
            final String sql = "select count(*) from [FavoriteQuestion] "
                    + "inner join [Question] on [Question].[Id]=[FavoriteQuestion].[QuestionId]";
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (final SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (database != null)
                database.close();
        }
        return count;
    }
}
