/*
 * Exposes scrolling announcements to the client. It adds a combined save-and-publish step, a
 * publish-range value on the edit form and a list of active items. Every call goes through the
 * service held in MarqueeHome.
 */
package com.melrivex.quicksilver.message.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.message.MarqueeHome;
import com.melrivex.quicksilver.message.action.MarqueeAction;
import com.melrivex.quicksilver.message.model.MarqueeModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公告管理Action的实现类
 */
public class MarqueeActionImpl extends EntityActionImpl<MarqueeModel> implements MarqueeAction {

	public MarqueeActionImpl() {
		super(MarqueeHome.UNIT_ID, MarqueeModel.class);
	}

	/**
	 * Saves and publishes in one request. With entity and no entityId it creates the record and
	 * uses the new id. With both it updates. Without entity it only publishes or cancels the given
	 * id. Example: {entity:{...}} creates record X, publishes X and returns entityId X.
	 */
	@Override
	public DataResult publish(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		// Defaults to null, which is what sends a supplied entity down the create branch.
		UUID entityId = JsonUtil.getUuid(args, "entityId", null);
		MarqueeModel entity = JsonUtil.getObject(args, "entity", null, MarqueeModel.class);
		if (entity != null) {
			if (entityId == null) {
				entityId = MarqueeHome.getService().create(sc, entity);
			} else {
				MarqueeHome.getService().update(sc, entityId, entity);
			}
		}
		// A missing cancel flag means publish; true means cancel.
		boolean cancel = JsonUtil.getBoolean(args, "cancel", false);
		MarqueeHome.getService().publish(sc, entityId, cancel);
		// Returns the id so that a newly created record can be referenced by the client's next
		// call.
		return new DataResult().put("entityId", entityId);
	}

	@Override
	public PageResult prepareForm(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		UUID entityId = JsonUtil.getUuid(args, "entityId", null);
		// Builds the normal form first, then adds the publish range only for an existing record,
		// since a new one has none stored.
		PageResult result = super.prepareForm(ac);
		if (entityId != null) {
			JSONArray publishRange = MarqueeHome.getService().getPublishRangeJson(sc, entityId);
			result.putClientValue("publishRange", publishRange);
		}
		return result;
	}

	/**
	 * Returns the service's active announcements under the key items.
	 */
	@Override
	public DataResult getActiveItems(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONArray items = MarqueeHome.getService().getActiveItemsJson(sc);
		return new DataResult().put("items", items);
	}
}
