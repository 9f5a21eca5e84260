package com.melrivex.quicksilver.toolset.tool.dsconfig.form.field;

/**
 * 页面元素基类
 *
 */
public class FieldModel {
	public String name;
	public boolean wholeLine;

	/**
	 * 构造函数
	 * @param name 字段名称
	 * @param wholeLine 是否占用整行
	 */
	public FieldModel(String name, boolean wholeLine) {
		// Nothing is checked: a null name is kept as given.
		this.name = name;
		this.wholeLine = wholeLine;
	}
}
