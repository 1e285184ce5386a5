/*
 * Reads the ExaminationEssence table through DAOImpl, overriding findAll to sort by the table's
 * Index column, which the entity itself does not map.
 */
package com.elmero.doctor.dao.impl;

import android.content.Context;

import com.elmero.doctor.bean.ExaminationEssence;
import com.elmero.doctor.dao.ExaminationEssenceDao;
import com.elmero.doctor.dao.base.DAOImpl;

import java.util.List;

/**
 * 考点精编。列表按位置与闯关进度比较，所以按Index排序。
 */
public class ExaminationEssenceDaoImpl extends DAOImpl<ExaminationEssence> implements ExaminationEssenceDao {
    public ExaminationEssenceDaoImpl(Context context) {
        super(context);
    }

    @Override
    public List<ExaminationEssence> findAll() {
        // Like every DAOImpl read, this closes the database when it finishes.
        return query("select * from [ExaminationEssence] order by [Index]", null);
    }
}
