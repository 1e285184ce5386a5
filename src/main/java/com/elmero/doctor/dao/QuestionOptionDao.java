package com.elmero.doctor.dao;

import com.elmero.doctor.bean.QuestionOption;
import com.elmero.doctor.dao.base.DAO;

/**
 * 试题选项表的接口
 */
public interface QuestionOptionDao extends DAO<QuestionOption>{

}
