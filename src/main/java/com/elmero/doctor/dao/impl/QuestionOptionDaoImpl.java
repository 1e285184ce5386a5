/*
 * Provides a QuestionOption DAO bound to a Context, adding nothing beyond what DAOImpl and
 * QuestionOptionDao supply.
 */
package com.elmero.doctor.dao.impl;

import android.content.Context;

import com.elmero.doctor.bean.QuestionOption;
import com.elmero.doctor.dao.QuestionOptionDao;
import com.elmero.doctor.dao.base.DAOImpl;

public class QuestionOptionDaoImpl extends DAOImpl<QuestionOption> implements QuestionOptionDao {

	public QuestionOptionDaoImpl(Context context) {
		super(context);
	}

}
