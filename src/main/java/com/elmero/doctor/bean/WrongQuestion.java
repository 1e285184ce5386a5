/*
 * Wrong-answer tally for one question of a user, with a count and a date, mapped to WrongQuestion.
 * Both this class and UserQuestionHistory carry a WrongCount, and nothing here keeps the two in
 * step.
 */
package com.elmero.doctor.bean;

import com.google.gson.annotations.Expose;
import com.elmero.doctor.dao.annontation.Column;
import com.elmero.doctor.dao.annontation.TableName;

import java.io.Serializable;

/**
 * 错题情况。
 */
@TableName("WrongQuestion")
public class WrongQuestion implements Serializable {
	/**
	 * Fixed at 1; changing it breaks reading back instances serialized earlier.
	 */
	private static final long serialVersionUID = 1L;
	@Column("IsSynchronous")
	private int isSynchronous;
	@Expose
	@Column("Id")
	private String Id;
	private String userId;		//用户ID
	@Expose
	@Column("QuestionId")
	private String QuestionId;			//试题ID
	
	@Expose
	@Column("WrongCount")
	private int WrongCount;				//答错次数
	/**
	 * Has no comment of its own and is a string, so its format is whatever the caller stores.
	 */
	@Expose
	@Column("Date")
	private String Date;
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getQuestionId() {
		return QuestionId;
	}
	public void setQuestionId(String questionId) {
		QuestionId = questionId;
	}
	public int getWrongCount() {
		return WrongCount;
	}
	public void setWrongCount(int wrongCount) {
		WrongCount = wrongCount;
	}
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		Date = date;
	}
	public int getIsSynchronous() {
		return isSynchronous;
	}
	public void setIsSynchronous(int isSynchronous) {
		this.isSynchronous = isSynchronous;
	}
}
