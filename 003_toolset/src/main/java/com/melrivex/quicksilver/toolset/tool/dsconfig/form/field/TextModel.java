package com.melrivex.quicksilver.toolset.tool.dsconfig.form.field;

/**
 * 文本框字段模型
 *
 */
public class TextModel extends FieldModel {
	public static final int TYPE_NORMAL=1;		//普通文本
	public static final int TYPE_INTEGER=2;		//整数
	public static final int TYPE_PASSWORD=3;	//密码	
	
	/**
	 * Stays TYPE_NORMAL unless a constructor with an int type is used.
	 */
	public int type=TYPE_NORMAL;

	/**
	 * 构造函数，创建普通文本框
	 * @param name 字段名称
	 */
	public TextModel(String name) {
		super(name, false);
	}
	
	/**
	 * 构造函数 
	 * @param name 字段名称
	 * @param wholeLine 是否占用整行
	 */
	public TextModel(String name,boolean wholeLine) {
		super(name,wholeLine);
	}
	
	/**
	 * 构造函数 
	 * @param name 字段名称
	 * @param type 类型 
	 */
	public TextModel(String name,int type){
		// This form never takes a whole line.
		this(name,false,type);
	}
	
	/**
	 * 构造函数 
	 * @param name 字段名称
	 * @param wholeLine 是否占用整行
	 * @param type 类型 
	 */
	public TextModel(String name,boolean wholeLine,int type) {
		super(name,wholeLine);
		// Any int is kept; it is not checked against the three TYPE_ constants.
		this.type = type;
	}
}
