/*
 * Declares purchase-record access, adding one call that creates the purchase table.
 */
package com.elmero.doctor.dao;

import com.elmero.doctor.bean.UserBuy;
import com.elmero.doctor.dao.base.DAO;

public interface UserBuyDao  extends DAO<UserBuy>{

	//添加购买表
	void creatUserBuyTable();

}
