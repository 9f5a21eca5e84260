/*
 * Stores text resources and serves all texts whose code starts with "T." as one JavaScript call
 * for a given language. Create, update and delete each clear the qs_textresource cache region, so
 * that getFullScript's result is rebuilt from current rows. initialize installs a message loader
 * in ExceptionUtil.
 */
package com.melrivex.quicksilver.i18n.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.exception.ExceptionUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ScriptResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.TextResourceExceptionMessageLoader;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.i18n.model.TextResourceModel;
import com.melrivex.quicksilver.i18n.service.TextResourceService;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Implementation of TextResourceService.
 *
 */
public class TextResourceServiceImpl extends EntityServiceImpl<TextResourceModel> implements TextResourceService {
	
	/**
	 * Constructor.
	 */
	public TextResourceServiceImpl() {
		super(TextResourceHome.UNIT_ID, TextResourceModel.class);
	}

	@Override
	@Transaction(propagation = 4)
	public void initialize(ServiceContext sc) {
		// The message loader is set through a static ExceptionUtil call, so it affects exception
		// messages everywhere, not only in this service.
		ExceptionUtil.setMessageLoader(new TextResourceExceptionMessageLoader());
	}

	@Override
	public UUID create(ServiceContext sc, TextResourceModel model) {
		// The cache is cleared only after the parent call returns. If the parent throws, the
		// cached scripts stay as they are.
		UUID entityId = super.create(sc, model);
		CacheHome.getCache("qs_textresource").clear();
		return entityId;
	}

	@Override
	public void delete(ServiceContext sc, UUID entityId) {
		super.delete(sc, entityId);
		CacheHome.getCache("qs_textresource").clear();
	}
	
	@Override
	public void update(ServiceContext sc, UUID entityId, TextResourceModel model) {
		super.update(sc, entityId, model);
		CacheHome.getCache("qs_textresource").clear();
	}

	@Override
	@CacheResult(region = "qs_textresource", key = "fullScript/<1>")
	public ScriptResult getFullScript(ServiceContext sc, String language) {
		// The DAO context is built from the requested language rather than taken from sc, so the
		// values come for that language.
		DaoContext dc = new DaoContext(language);
		String[] select = new String[]{"FCode", "FValue"};
		String where = "FCode like 'T.%'";
		String[] order = new String[]{"FCode"};
		JSONObject json = new JSONObject();
		for (TextResourceModel model : TextResourceHome.getDao().getItems(dc, select, where, order)) {
			// Strip the "T." prefix from the code
			JsonUtil.put(json, model.getCode().substring(2), model.getValue());
		}
		StringBuilder sb = new StringBuilder();
		// For example, a code "T.Save" with the value "Save" becomes the key "Save", giving
		// Utility.loadAllTexts({"Save":"Save"});
		sb.append("Utility.loadAllTexts(").append(json).append(");");
		ScriptResult result = new ScriptResult();
		result.setContentType("application/javascript; charset=UTF-8");
		result.setText(sb.toString());
		return result;
	}

}
