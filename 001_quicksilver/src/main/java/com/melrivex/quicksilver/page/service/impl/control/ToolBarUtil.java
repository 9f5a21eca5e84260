/*
 * Sends each toolbar item to the control that writes its client JSON, chosen by the item's type
 * string. A static map built at class load links each type string to one control instance.
 * fillJson looks the type up and delegates, so the same instances serve every call.
 */
package com.melrivex.quicksilver.page.service.impl.control;

import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.page.model.ToolItemModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ToolBarUtil {
	/**
	 * Several type strings share one instance. For example, "ComboBox-Inputable" and
	 * "ComboBox-SelectOnly" both map to the single ToolComboBox, which reads the type again to set
	 * selectOnly.
	 */
	private static Map<String, ToolItemControl> controlMap = getControlMap();
	
	private static Map<String, ToolItemControl> getControlMap() {
		ToolItemControl button = new ToolButton();
		ToolItemControl comboButton = new ToolComboButton();
		ToolItemControl inputBox = new ToolInputBox();
		ToolItemControl checkBox = new ToolCheckBox();
		ToolItemControl comboBox = new ToolComboBox();
		ToolItemControl dateBox = new ToolDateBox();
		ToolItemControl entityBox = new ToolEntityBox();
		ToolItemControl splitter = new ToolSplitter();
		Map<String, ToolItemControl> map = new HashMap<String, ToolItemControl>();
		map.put("Button", button);
		map.put("CheckBox", checkBox);
		map.put("ComboBox-Inputable", comboBox);
		map.put("ComboBox-SelectOnly", comboBox);
		map.put("ComboButton", comboButton);
		map.put("DateBox-Date", dateBox);
		map.put("DateBox-DateTime", dateBox);
		map.put("EntityBox", entityBox);
		map.put("InputBox-BigInt", inputBox);
		map.put("InputBox-Double", inputBox);
		map.put("InputBox-Email", inputBox);
		map.put("InputBox-Integer", inputBox);
		map.put("InputBox-Percent", inputBox);
		map.put("InputBox-Text", inputBox);
		map.put("InputBox-Url", inputBox);
		map.put("Splitter-Hidden", splitter);
		map.put("Splitter-Visible", splitter);
		return map;
	}
	
	/**
	 * A type with no map entry, including null, raises SystemException with the type as its
	 * message argument, and nothing is written to js.
	 */
	public static void fillJson(ServiceContext sc, JSONObject js, ToolItemModel toolItem, ToolBarContext tbc) {
		String type = toolItem.getType();
		ToolItemControl control = controlMap.get(type);
		if (control == null)
			throw new SystemException("Qs.ToolItem.InvalidType", new Object[] { type });
		control.fillJson(sc, js, toolItem, tbc);
	}
}
