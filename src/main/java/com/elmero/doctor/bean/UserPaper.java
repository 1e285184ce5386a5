/*
 * Table entity for user-built papers, which DAOImpl can insert, list for upload and mark as
 * synchronised; the class has setters only.
 */
package com.elmero.doctor.bean;

import com.elmero.doctor.dao.annontation.Column;
import com.elmero.doctor.dao.annontation.TableName;

import java.io.Serializable;

/**
 * 用户组的试卷。
 */
@TableName("UserPaper")
public class UserPaper implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays 0 when unset, so a new paper counts as not uploaded until updateIsSynchronous sets it
	 * to 1.
	 */
	@Column("IsSynchronous")
	private int isSynchronous;
	@Column("Id")
	private String Id;
	private String userId;//用户ID
	@Column("Name")
	private String Name;//试卷名称（URL编码）
	@Column("CreateDate")
	private String CreateDate;//创建日期

	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setName(String name) {
		Name = name;
	}
	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	public void setIsSynchronous(int isSynchronous) {
		this.isSynchronous = isSynchronous;
	}
}
