/*
 * Runtime retention lets DAOImpl find annotated fields by reflection; value is the column name,
 * which DAOImpl wraps in brackets in its SQL.
 */
package com.elmero.doctor.dao.annontation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段对应的列名；只有带此注解的字段才是表的列
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	String value();
}
