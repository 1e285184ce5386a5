/*
 * Result of a user's exam paper, mapped to UserPaperHistory: which paper, its name and type, the
 * score, and the dates it was first and last marked. Dates are kept as strings, so any format
 * rules live in the code that sets them.
 */
package com.elmero.doctor.bean;

import com.google.gson.annotations.Expose;
import com.elmero.doctor.dao.annontation.Column;
import com.elmero.doctor.dao.annontation.TableName;

import java.io.Serializable;

/**
 * 试卷结果纪录。
 */
@TableName("UserPaperHistory")
public class UserPaperHistory implements Serializable {
	private static final long serialVersionUID = 1L;
	@Column("IsSynchronous")
	private int isSynchronous;
	private String userId;//用户ID
	@Expose
	@Column("Id")
	private String Id;
	@Expose
	@Column("PaperId")
	private String PaperId;//试卷ID
	@Expose
	@Column("PaperName")
	private String PaperName;//试卷名称 
	@Expose
	@Column("FirstMarkDate")
	private String FirstMarkDate;//第一次批改试卷的日期
	@Expose
	@Column("LastMarkDate")
	private String LastMarkDate;//最后一次批改试卷的日期
	/**
	 * An int code, like PaperType in FavoritePaper.
	 */
	@Expose
	@Column("PaperType")
	private int PaperType;//试卷类型
	/**
	 * A plain int with no range checks, 0 until set.
	 */
	@Expose
	@Column("Score")
	private int Score;//试卷得分
	
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getPaperId() {
		return PaperId;
	}
	public void setPaperId(String paperId) {
		PaperId = paperId;
	}
	public String getFirstMarkDate() {
		return FirstMarkDate;
	}
	public void setFirstMarkDate(String firstMarkDate) {
		FirstMarkDate = firstMarkDate;
	}
	public String getLastMarkDate() {
		return LastMarkDate;
	}
	public void setLastMarkDate(String lastMarkDate) {
		LastMarkDate = lastMarkDate;
	}
	public int getPaperType() {
		return PaperType;
	}
	public void setPaperType(int paperType) {
		PaperType = paperType;
	}
	public int getScore() {
		return Score;
	}
	public void setScore(int score) {
		Score = score;
	}
	public int getIsSynchronous() {
		return isSynchronous;
	}
	public void setIsSynchronous(int isSynchronous) {
		this.isSynchronous = isSynchronous;
	}
	public String getPaperName() {
		return PaperName;
	}
	public void setPaperName(String paperName) {
		PaperName = paperName;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

}
