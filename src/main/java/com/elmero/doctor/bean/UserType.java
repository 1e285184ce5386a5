/*
 * A user type entry with an id, a name, a numeric type and the URL of that type's user database.
 * It has no table or Gson annotations.
 */
package com.elmero.doctor.bean;

/**
 * 用户类型。
 */
public class UserType {
	
   private String Id;               
   private String UserTypeName;    		
   /**
    * Numeric type code, separate from the string Id.
    */
   private int UserType;              //  用户类型
   private String DBUrl;              //  对应的用户数据库url地址
	public String getId() {
		return Id;
	}


	public void setId(String id) {
		Id = id;
	}


	public String getUserTypeName() {
		return UserTypeName;
	}


	public void setUserTypeName(String userTypeName) {
		UserTypeName = userTypeName;
	}


	public int getUserType() {
		return UserType;
	}


	public void setUserType(int userType) {
		UserType = userType;
	}


	public String getDBUrl() {
		return DBUrl;
	}


	public void setDBUrl(String dBUrl) {
		DBUrl = dBUrl;
	}


	/**
	 * Output includes DBUrl, so printing an instance shows that URL.
	 */
	@Override
	public String toString() {
		return "UserType [Id=" + Id + ", UserTypeName=" + UserTypeName
				+ ", UserType=" + UserType + ", DBUrl=" + DBUrl + "]";
	}

}
