/*
 * Stores and removes the papers a user has favorited in the FavoritePaper table, working through
 * the inherited database handle and query helper. Each write method closes that handle in its
 * finally block once the statement has run. A SQLException is printed and swallowed, so callers
 * get no sign that a write failed.
 */
package com.elmero.doctor.dao.impl;

import android.content.Context;
import android.database.SQLException;

import com.elmero.doctor.bean.FavoritePaper;
import com.elmero.doctor.dao.FavoritePaperDao;
import com.elmero.doctor.dao.base.DAOImpl;

import java.io.Serializable;
import java.util.List;

/**
 * 收藏试卷。getById按PaperId，与调用者传入的试卷ID一致。
 */
public class FavoritePaperDaoImpl extends DAOImpl<FavoritePaper> implements FavoritePaperDao {
    public FavoritePaperDaoImpl(Context context) {
        super(context);
    }

    @Override
    public FavoritePaper getById(Serializable paperId) {
        // The id is turned into text, so 42 and "42" find the same rows; when several rows share
        // the PaperId the first row returned wins, and no row gives null.
        List<FavoritePaper> list = query("select * from [FavoritePaper] where [PaperId]=?",
                new String[]{"" + paperId});
        return list.size() > 0 ? list.get(0) : null;
    }

    @Override
    public void deleteCollectPaper(String paperId) {
        try {
            // Removes every row with this PaperId, not just one.
            database.delete("FavoritePaper", "PaperId=?", new String[]{paperId});
        } catch (final SQLException e) {
            e.printStackTrace();
        } finally {
            if (database != null)
                database.close();
        }
    }

    /**
     * 收藏日期取本地当前时间，未同步。
     */
    @Override
    public void insertFavoritePaper(FavoritePaper favoritePaper) {
        try {
            // Id, PaperId and PaperType are bound as parameters, while Date and IsSynchronous are
            // filled in by the SQL itself.
            final String sql = "insert into FavoritePaper(Id,PaperId,PaperType,Date,IsSynchronous) values("
                    + "?,?,?,datetime('now','localtime'),0)";
            database.execSQL(sql, new Object[]{favoritePaper.getId(), favoritePaper.getPaperId(),
                    favoritePaper.getPaperType()});
        } catch (final SQLException e) {
            e.printStackTrace();
        } finally {
            if (database != null)
                database.close();
        }
    }
}
