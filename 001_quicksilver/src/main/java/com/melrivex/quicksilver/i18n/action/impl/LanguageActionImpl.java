/*
 * Implements the Language actions by reading arguments from the context's JSON and passing them to
 * the service held in LanguageHome. LanguageHome.setService must therefore run before any of these
 * calls. In both the reload and the download action, the isSystem flag chooses between the system
 * resource path and the business resource path.
 */
package com.melrivex.quicksilver.i18n.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.ScriptResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.LanguageHome;
import com.melrivex.quicksilver.i18n.action.LanguageAction;
import com.melrivex.quicksilver.i18n.model.LanguageModel;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

public class LanguageActionImpl extends EntityActionImpl<LanguageModel>
		implements LanguageAction {

	public LanguageActionImpl() {
		super(LanguageHome.UNIT_ID, LanguageModel.class);
	}

	@Override
	public DataResult setDefault(ActionContext context) {
		ServiceContext sc = context.getServiceContext();
		JSONObject args = context.getArguments();
		UUID languageId = JsonUtil.getUuid(args, "languageId");
		LanguageHome.getService().setDefault(sc, languageId);
		// No data goes back to the caller; the default-language change happens entirely in the
		// service call above.
		return null;
	}

	@Override
	public DataResult reloadI18nResource(ActionContext context) {
		ServiceContext sc = context.getServiceContext();
		JSONObject args = context.getArguments();
		boolean isSystem = JsonUtil.getBoolean(args, "isSystem");
		if (isSystem) {
			LanguageHome.getService().loadSystemI18nResource(sc, true);
		} else {
			LanguageHome.getService().loadBusinessI18nResource(sc, true);
		}
		return null;
	}

	@Override
	public FileResult downloadI18nResource(ActionContext context) {
		ServiceContext sc = context.getServiceContext();
		JSONObject args = context.getArguments();
		boolean isSystem = JsonUtil.getBoolean(args, "isSystem");
		if (isSystem) {
			// System resources come back as in-memory bytes named new.xlsx, while business
			// resources come back as a file on disk named business.zip.
			byte[] bytes = LanguageHome.getService().getSystemI18nExcelBytes(sc);
			return new FileResult("new.xlsx", bytes);
		} else {
			File file = LanguageHome.getService().getBusinessI18nZipFile(sc);
			return new FileResult("business.zip", file);
		}
	}

	@Override
	public ScriptResult getFontCss(ActionContext context) {
		JSONObject args = context.getArguments();
		String language = JsonUtil.getString(args, "language");
		// The service gets no context here, only the language code taken from the arguments.
		return LanguageHome.getService().getFontCss(null, language);
	}

}
