/*
 * Record of a level a user has passed, mapped to the UserCheckpoint table. Only Checkpoint is
 * exposed to Gson, and only it and the sync flag have columns.
 */
package com.elmero.doctor.bean;

import com.google.gson.annotations.Expose;
import com.elmero.doctor.dao.annontation.Column;
import com.elmero.doctor.dao.annontation.TableName;

import java.io.Serializable;

/**
 * 用户关卡闯关记录。
 */
@TableName("UserCheckpoint")
public class UserCheckpoint implements Serializable {
	/**
	 * Fixed at 1; changing it makes instances serialized earlier fail to read back.
	 */
	private static final long serialVersionUID = 1L;
	@Column("IsSynchronous")
	private int IsSynchronous;
	private String userId;//用户ID
	@Expose
	@Column("Checkpoint")
	private int Checkpoint;//关卡ID
	public int getCheckpoint() {
		return Checkpoint;
	}
	public void setCheckpoint(int checkpoint) {
		Checkpoint = checkpoint;
	}
	public int getIsSynchronous() {
		return IsSynchronous;
	}
	public void setIsSynchronous(int isSynchronous) {
		IsSynchronous = isSynchronous;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

}
