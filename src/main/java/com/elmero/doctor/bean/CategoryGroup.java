/*
 * Pairs a first-level name with its Category list, which stays null until setCategroys is called.
 */
package com.elmero.doctor.bean;

import java.util.List;

/**
 * 一级分类及其下的二级分类
 */
public class CategoryGroup {
	private String name;
	private List<Category> categroys;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<Category> getCategroys() {
		return categroys;
	}
	public void setCategroys(List<Category> categroys) {
		this.categroys = categroys;
	}
}
