/*
 * Creates a Form with no fields and no labels, so initialize adds only an empty five-column
 * container to the parent.
 */
package com.melrivex.quicksilver.toolset.tool.dsconfig.form;

import com.melrivex.common.basic.util.MapUtil;
import com.melrivex.quicksilver.toolset.tool.dsconfig.form.field.FieldModel;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

/**
 * 其它选项表单。
 */
public class OtherOptionForm extends Form {

	private static final Map<String, String> labelTextMap = MapUtil.newMap();
	private static final FieldModel[] FIELDS = new FieldModel[0];


	/**
	 * 构造。
	 * @param parent 父容器
	 */
	public OtherOptionForm(Composite parent) {
		super(parent, FIELDS, labelTextMap);
	}

}
