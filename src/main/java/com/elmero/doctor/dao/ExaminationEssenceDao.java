package com.elmero.doctor.dao;

import com.elmero.doctor.bean.ExaminationEssence;
import com.elmero.doctor.dao.base.DAO;

/**
 * 课堂精讲接口
 */
public interface ExaminationEssenceDao extends DAO<ExaminationEssence>{
	

}
