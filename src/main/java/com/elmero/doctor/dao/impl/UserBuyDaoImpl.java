/*
 * Creates the UserBuy table on demand, with columns for a user id, purchase flag, sync flag,
 * purchase type and payment id.
 */
package com.elmero.doctor.dao.impl;

import android.content.Context;
import android.database.SQLException;

import com.elmero.doctor.bean.UserBuy;
import com.elmero.doctor.dao.UserBuyDao;
import com.elmero.doctor.dao.base.DAOImpl;

public class UserBuyDaoImpl extends DAOImpl<UserBuy> implements UserBuyDao {

	public UserBuyDaoImpl(Context context) {
		super(context);
	}
	/**
	 * "if not exists" turns repeated calls into a no-op once the table exists. An SQLException is
	 * ignored, and the database handle is closed either way.
	 */
	@Override
	public void creatUserBuyTable() {
		try{
			String sql="CREATE TABLE if not exists [UserBuy] ([UserId] VARCHAR(32), ["+
					"IsBuy] INTEGER, [IsSynchronous] INTEGER, ["+
					"BuyType] INTEGER, [PayId] VARCHAR);";
			database.execSQL(sql);
		} catch (SQLException e) {
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

}
