/*
 * A paper a user has saved as a favourite, mapped by the table and column annotations to the
 * FavoritePaper table. Fields marked @Expose are the ones meant for Gson JSON.
 */
package com.elmero.doctor.bean;

import com.google.gson.annotations.Expose;
import com.elmero.doctor.dao.annontation.Column;
import com.elmero.doctor.dao.annontation.TableName;

import java.io.Serializable;

/**
 * 试卷收藏。
 */

@TableName("FavoritePaper")
public class FavoritePaper implements Serializable {
	private static final long serialVersionUID = 1L;
	@Column("IsSynchronous")
	private int isSynchronous;
	@Expose
	@Column("Id")
	private String Id;
	private String userId;//用户ID
	@Expose
	@Column("PaperId")
	private String PaperId;//试卷ID
	@Expose
	@Column("Date")
	private String Date;//收藏日期
	@Expose
	@Column("PaperType")
	private int PaperType;//试卷类型
	
	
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
	public String getPaperId() {
		return PaperId;
	}
	public void setPaperId(String paperId) {
		PaperId = paperId;
	}
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		Date = date;
	}
	public int getPaperType() {
		return PaperType;
	}
	public void setPaperType(int paperType) {
		PaperType = paperType;
	}
	public int getIsSynchronous() {
		return isSynchronous;
	}
	public void setIsSynchronous(int isSynchronous) {
		this.isSynchronous = isSynchronous;
	}

}
