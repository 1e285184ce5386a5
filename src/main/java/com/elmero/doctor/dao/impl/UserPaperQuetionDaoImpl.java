/*
 * Gives UserPaperQuetion rows only the generic data access inherited from DAOImpl and adds no
 * queries of its own.
 */
package com.elmero.doctor.dao.impl;

import android.content.Context;

import com.elmero.doctor.bean.UserPaperQuetion;
import com.elmero.doctor.dao.UserPaperQuetionDao;
import com.elmero.doctor.dao.base.DAOImpl;

public class UserPaperQuetionDaoImpl extends DAOImpl<UserPaperQuetion> implements UserPaperQuetionDao {
    public UserPaperQuetionDaoImpl(Context context) {
        super(context);
    }
}
