/*
 * Declares Language actions beyond the generic entity operations: choosing the default language,
 * reloading or downloading system or business i18n resources, and serving font CSS for a language.
 */
package com.melrivex.quicksilver.i18n.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.ScriptResult;
import com.melrivex.quicksilver.i18n.model.LanguageModel;

/**
 * business operations for <code>Language</code> object
 * 
 */

/**
 * Language对象的业务操作
 * 
 */
public interface LanguageAction extends EntityAction<LanguageModel> {

	DataResult setDefault(ActionContext context);

	DataResult reloadI18nResource(ActionContext context);

	FileResult downloadI18nResource(ActionContext context);

	ScriptResult getFontCss(ActionContext context);
}
