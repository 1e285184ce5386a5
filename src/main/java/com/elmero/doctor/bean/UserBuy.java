/*
 * A user's payment record kept in a local table, holding the payment type, serial number, paid
 * flag and sync flag. Every field, including userId, has a @Column.
 */
package com.elmero.doctor.bean;

import com.elmero.doctor.dao.annontation.Column;
import com.elmero.doctor.dao.annontation.TableName;

/**
 * 用户付费实体，存于本地表
 */
@TableName("UserBuy")//注解好对应的表名
public class UserBuy {
	@Column("UserId")//注解好对应的字段名
	private String userId;
	@Column("BuyType")//注解好对应的字段名
	private int BuyType;//付款类型
	@Column("PayId")//注解好对应的字段名
	private String PayId;//流水号
	
	/**
	 * Stored as an int rather than a boolean; nothing in this class fixes which values mean paid.
	 */
	@Column("IsBuy")//注解好对应的字段名
	private int IsBuy;//是否已经付费
	
	@Column("IsSynchronous")//注解好对应的字段名
	private int IsSynchronous;//是否已同步
	
	
	public int getBuyType() {
		return BuyType;
	}
	public void setBuyType(int buyType) {
		BuyType = buyType;
	}
	public String getPayId() {
		return PayId;
	}
	public void setPayId(String payId) {
		PayId = payId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public int getIsBuy() {
		return IsBuy;
	}
	public void setIsBuy(int isBuy) {
		IsBuy = isBuy;
	}
	public int getIsSynchronous() {
		return IsSynchronous;
	}
	public void setIsSynchronous(int isSynchronous) {
		IsSynchronous = isSynchronous;
	}
	/**
	 * Prints every field, including PayId, in an order that differs from the declaration order.
	 */
	@Override
	public String toString() {
		return "UserBuy [userId=" + userId + ", IsBuy=" + IsBuy
				+ ", IsSynchronous=" + IsSynchronous + ", BuyType=" + BuyType
				+ ", PayId=" + PayId + "]";
	}
}
