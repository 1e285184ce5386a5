package com.elmero.doctor.dao;

import com.elmero.doctor.bean.UserPaperQuetion;
import com.elmero.doctor.dao.base.DAO;

/**
 * 收藏卷子时保存的试题接口
 */
public interface UserPaperQuetionDao extends DAO<UserPaperQuetion>{

}
