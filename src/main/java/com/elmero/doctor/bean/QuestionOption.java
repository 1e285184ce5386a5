/*
 * Option row read through DAOImpl.findAll(questionId), which returns a question's options sorted
 * by Key; with no setters, only that filling sets the fields.
 */
package com.elmero.doctor.bean;

import com.elmero.doctor.dao.annontation.Column;
import com.elmero.doctor.dao.annontation.TableName;

/**
 * 试题选项
 */
@TableName("QuestionOption")
public class QuestionOption {
	@Column("Key")
	private String key;//选项字母
	@Column("Value")
	private String value;//选项内容（加密）

	public String getKey() {
		return key;
	}
	public String getValue() {
		return value;
	}
}
