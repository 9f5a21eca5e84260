/*
 * Declares TextResource actions beyond the entity operations: a batch lookup of texts by key and
 * the full text script for one language, both read from the ActionContext.
 */
package com.melrivex.quicksilver.i18n.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ScriptResult;
import com.melrivex.quicksilver.i18n.model.TextResourceModel;

/**
 * business operations for <code>TextResource</code> object
 * 
 */
/**
 * TextResource对象的业务操作
 * 
 */
public interface TextResourceAction extends EntityAction<TextResourceModel> {

	DataResult getText(ActionContext context);

	ScriptResult getFullScript(ActionContext context);
}
