package com.elmero.doctor.dao;

import com.elmero.doctor.bean.User;
import com.elmero.doctor.dao.base.DAO;

/**
 * 用户表的方法
 */
public interface UserDao extends DAO<User>{
	/**
	 * 判断离线用户是否可用
	 */
	String getConfirmStatistic(String inner);
	/**
	 * 更新时更新的时间
	 */
	void updateDatabase(String statics);
	
	/**
	 * The experience value is passed as a String, not a number.
	 */
	void updateUserExperience(String ding);
	
	
}
