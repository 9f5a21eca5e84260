package com.melrivex.quicksilver.toolset.tool.dsconfig.form.field;

/**
 * 复选框模型
 *
 */
public class CheckModel extends FieldModel {

	/**
	 * 构造函数
	 * @param name 字段名称
	 */
	public CheckModel(String name) {
		// A checkbox never takes a whole line; wholeLine is always false.
		super(name,false);
	}
}
