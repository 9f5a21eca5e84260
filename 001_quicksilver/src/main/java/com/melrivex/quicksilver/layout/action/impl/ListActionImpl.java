/*
 * Serves list layout entity pages. prepareForm gets field JSON for the unit and list from the list
 * service, adds it to the base entity form, and supplies alignment choices read from the
 * dictionary.
 */
package com.melrivex.quicksilver.layout.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsDictionary;
import com.melrivex.quicksilver.dictionary.DictionaryHome;
import com.melrivex.quicksilver.dictionary.service.DictionaryService;
import com.melrivex.quicksilver.layout.ListHome;
import com.melrivex.quicksilver.layout.action.ListAction;
import com.melrivex.quicksilver.layout.model.ListModel;

import java.util.UUID;

import org.json.JSONObject;

/**
 * List Page
 *
 */

public class ListActionImpl extends EntityActionImpl<ListModel> implements ListAction {

	public ListActionImpl() {
		super(ListHome.UNIT_ID, ListModel.class);
	}

	@Override
	public PageResult prepareForm(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		// Both ids default to null when absent.
		UUID listId = JsonUtil.getUuid(args, "entityId", null);
		UUID unitId = JsonUtil.getUuid(args, "masterEntityId", null);
		JSONObject json = ListHome.getService().getFieldJson(sc, unitId, listId);
		DictionaryService svc = DictionaryHome.getService();
		PageResult result = super.prepareForm(ac);
		result.putAllClientValue(json);
		// Alignment options come from the LIST_FIELD_ALIGN dictionary as combo box items under
		// alignItems.
		result.putClientValue("alignItems", svc.getComboBoxItemsJson(sc, QsDictionary.LIST_FIELD_ALIGN));
		return result;
	}
}
