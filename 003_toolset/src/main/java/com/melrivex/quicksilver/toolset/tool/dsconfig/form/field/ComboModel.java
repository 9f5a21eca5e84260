package com.melrivex.quicksilver.toolset.tool.dsconfig.form.field;

/**
 * 下拉列表模型
 *
 */
public class ComboModel extends FieldModel {
	public String[] items;
	
	/**
	 * 构造函数
	 * @param name 字段名称
	 * @param wholeLine 是否独占整行
	 * @param items 可选项 
	 */
	public ComboModel(String name, boolean wholeLine,String[] items) {
		super(name, wholeLine);
		// Keeps the caller's array itself, so later changes to it show here.
		this.items =items;
	}
}
