/*
 * Declares the operations DAOImpl provides for every entity, from single-row reads and writes to
 * the sync pair of UploadData followed by updateIsSynchronous.
 */
package com.elmero.doctor.dao.base;

import java.io.Serializable;
import java.util.List;

/**
 * 通用的数据操作接口。每个实现对象只用一次：每个方法结束时都会关闭数据库。
 */
public interface DAO<T> {

	/** 插入一条记录，成功返回true */
	boolean insert(T t);

	/** 按Id更新全部列 */
	void update(T t);

	/** 按Id查找，没有时返回null */
	T getById(Serializable id);

	/** 按Id删除，返回删除的行数 */
	int delete(Serializable id);

	int getCount();

	/**
	 * Returns every row of the table; an implementation may add an order, as
	 * ExaminationEssenceDaoImpl does.
	 */
	List<T> findAll();

	/** 一道题的全部记录（试题选项），按Key排序 */
	List<T> findAll(String questionId);

	/** 执行查询语句，按列名填充实体 */
	List<T> findPart(String sql, String[] selectionArgs);

	/** 未同步的记录 */
	List<T> UploadData();

	/** 标记为已同步 */
	void updateIsSynchronous();

	/** 删除表中全部记录 */
	void deleteUserInfo();
}
