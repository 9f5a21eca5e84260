/*
 * Answers text-resource requests by reading JSON arguments and resolving them through
 * TextResourceHome.
 */
package com.melrivex.quicksilver.i18n.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ScriptResult;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.i18n.action.TextResourceAction;
import com.melrivex.quicksilver.i18n.model.TextResourceModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * <code>TextResource</code>对象的业务操作实现类
 */
public class TextResourceActionImpl extends EntityActionImpl<TextResourceModel>
		implements TextResourceAction {

	public TextResourceActionImpl() {
		super(TextResourceHome.UNIT_ID, TextResourceModel.class);
	}

	@Override
	public DataResult getText(ActionContext context) {
		// Each key goes through TextResourceHome.getText, so keys arrive without the "T." prefix,
		// and the results keep the order of the keys. For example, ["a","b"] gives the texts for
		// T.a and T.b at indexes 0 and 1.
		String[] keys = JsonUtil.getStringArray(context.getArguments(), "keys");
		JSONArray json = new JSONArray();
		for (String key : keys) {
			json.put(TextResourceHome.getText(key));
		}
		return new DataResult().put("text", json);
	}

	@Override
	public ScriptResult getFullScript(ActionContext context) {
		JSONObject args = context.getArguments();
		String language = JsonUtil.getString(args, "language");
		// The service is called without a context and receives only the language taken from the
		// arguments.
		return TextResourceHome.getService().getFullScript(null, language);
	}
}
