/*
 * Read-only table entity: with no setters, DAOImpl.fillInstance is what sets name and url from the
 * Name and Url columns.
 */
package com.elmero.doctor.bean;

import com.elmero.doctor.dao.annontation.Column;
import com.elmero.doctor.dao.annontation.TableName;

/**
 * 考点精编
 */
@TableName("ExaminationEssence")
public class ExaminationEssence {
	@Column("Name")
	private String name;
	@Column("Url")
	private String url;//PDF地址

	public String getName() {
		return name;
	}
	public String getUrl() {
		return url;
	}
}
