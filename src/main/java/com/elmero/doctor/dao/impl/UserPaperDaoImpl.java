/*
 * Reads and removes paper records in the local SQLite database through the inherited database
 * handle. deletePaper clears one paper id from the paper table and from three tables keyed by
 * PaperId. findPaperList and findCollectList map query rows to AlreadyPaperListBean by column
 * position, newest first. Every method closes the shared handle in its finally block, so each call
 * leaves that handle closed.
 */
package com.elmero.doctor.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elmero.doctor.bean.AlreadyPaperListBean;
import com.elmero.doctor.bean.UserPaper;
import com.elmero.doctor.dao.UserPaperDao;
import com.elmero.doctor.dao.base.DAOImpl;

import java.util.ArrayList;
import java.util.List;

public class UserPaperDaoImpl extends DAOImpl<UserPaper> implements UserPaperDao {
    public UserPaperDaoImpl(Context context) {
        super(context);
    }

    @Override
    public void deletePaper(String id) {
        try {
            // UserPaper is matched on its own Id and the other three tables on PaperId. The
            // deletes run one at a time. If one throws, for example because a null id fails at
            // toString, the rest are skipped and the empty catch drops the error.
            database.delete("UserPaper", "Id=?", new String[]{(id).toString()});
            database.delete("UserPaperHistory", "PaperId=?", new String[]{(id).toString()});
            database.delete("FavoritePaper", "PaperId=?", new String[]{(id).toString()});
            database.delete("UserPaperQuetion", "PaperId=?", new String[]{(id).toString()});
        } catch (Exception e) {
        } finally {
            if (database != null)
                database.close();
        }
    }

    @Override
    public List<AlreadyPaperListBean> findPaperList() {
        Cursor cursor = null;
        final List<AlreadyPaperListBean> returnList = new ArrayList<>();
        // Columns 0 to 4 are read by position below, so the order of the select list must match
        // the setter calls. Sorting by LastMarkDate desc puts the most recently marked paper
        // first.
        final String sql = "select [UserPaperHistory].[Id],[UserPaperHistory].[PaperId],[UserPaperHistory].[PaperName],[UserPaperHistory].[LastMarkDate],[UserPaperHistory].[Score] from UserPaperHistory "
                + "order by [UserPaperHistory].[LastMarkDate] desc";
        try {
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                final AlreadyPaperListBean alreadyPaperListBean = new AlreadyPaperListBean();
                alreadyPaperListBean.setId(cursor.getString(0));
                alreadyPaperListBean.setPaperId(cursor.getString(1));
                alreadyPaperListBean.setName(cursor.getString(2));
                alreadyPaperListBean.setDate(cursor.getString(3));
                // Score is the only numeric column here; findCollectList leaves it unset.
                alreadyPaperListBean.setScore(cursor.getInt(4));
                returnList.add(alreadyPaperListBean);
            }
        } catch (final SQLException e) {

            e.printStackTrace();
        } finally {
            if (database != null)
                database.close();
            if (cursor != null)
                cursor.close();
        }
        // On SQLException the rows read so far are still returned, so the result may be empty but
        // is never null.
        return returnList;
    }

    @Override
    public List<AlreadyPaperListBean> findCollectList() {
        Cursor cursor = null;
        final List<AlreadyPaperListBean> returnList = new ArrayList<>();
        // The inner join keeps only favorites whose PaperId also has a history row, because the
        // display name comes from UserPaperHistory; a favorite with no history row is left out.
        // The four columns are read by position below and sorted by the favorite's own Date,
        // newest first.
        final String sql = "select [FavoritePaper].[Id],[FavoritePaper].[PaperId],[UserPaperHistory].[PaperName],[FavoritePaper].[Date] from UserPaperHistory " +
                "inner join FavoritePaper on [UserPaperHistory].[PaperId]=[FavoritePaper].[PaperId] "
                + "order by [FavoritePaper].[Date] desc";
        try {
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                final AlreadyPaperListBean alreadyPaperListBean = new AlreadyPaperListBean();
                alreadyPaperListBean.setId(cursor.getString(0));
                alreadyPaperListBean.setPaperId(cursor.getString(1));
                alreadyPaperListBean.setName(cursor.getString(2));
                alreadyPaperListBean.setDate(cursor.getString(3));
                returnList.add(alreadyPaperListBean);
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
}
