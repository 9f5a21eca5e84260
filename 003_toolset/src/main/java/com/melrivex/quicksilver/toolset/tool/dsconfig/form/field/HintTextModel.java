package com.melrivex.quicksilver.toolset.tool.dsconfig.form.field;

/**
 * 带前置描述的文本框字段模型
 *
 */
public class HintTextModel extends FieldModel {
	public String hint;
	
	/**
	 * 构造函数
	 * @param name 字段名称
	 * @param hint 描述 
	 */
	public HintTextModel(String name,String hint) {
		// A text field with a hint always takes a whole line.
		super(name, true);
		this.hint =hint;
	}
}
