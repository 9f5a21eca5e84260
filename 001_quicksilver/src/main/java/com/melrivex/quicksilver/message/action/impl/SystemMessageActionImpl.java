/*
 * Exposes system messages to the client. It adds to-do lists, unread counts, read and read-all
 * operations, and marks a message read when its form opens. Every call goes through the service or
 * DAO held in SystemMessageHome, using the current user from the action context.
 */
package com.melrivex.quicksilver.message.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.message.SystemMessageHome;
import com.melrivex.quicksilver.message.action.SystemMessageAction;
import com.melrivex.quicksilver.message.model.SystemMessageModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统消息管理Action的实现类
 */
public class SystemMessageActionImpl extends EntityActionImpl<SystemMessageModel> implements SystemMessageAction {

	public SystemMessageActionImpl() {
		super(SystemMessageHome.UNIT_ID, SystemMessageModel.class);
	}

	/**
	 * Opening a message's form marks it read. The form is built first, then read is called with
	 * the entityId, which may be null for a new form.
	 */
	@Override
	public PageResult prepareForm(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		UUID entityId = JsonUtil.getUuid(args, "entityId", null);
		PageResult result = super.prepareForm(ac);
		SystemMessageHome.getService().read(sc, entityId);
		return result;
	}

	/**
	 * Sends the to-do items and the unread count together, so a single call can refresh both the
	 * list and the badge.
	 */
	@Override
	public DataResult getTodoItems(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONArray items = SystemMessageHome.getService().getTodoItemsJson(sc);
		int count = SystemMessageHome.getService().getNewItemCount(sc);
		DataResult result = new DataResult();
		result.put("items", items);
		result.put("count", count);
		return result;
	}

	@Override
	public DataResult getNewItemCount(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		int count = SystemMessageHome.getService().getNewItemCount(sc);
		return new DataResult().put("count", count);
	}

	/**
	 * The count is added only when the service reports that the message changed; otherwise the
	 * result is empty and the client's count stays as it was.
	 */
	@Override
	public DataResult read(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		UUID entityId = JsonUtil.getUuid(args, "entityId", null);
		boolean read = SystemMessageHome.getService().read(sc, entityId);
		DataResult result = new DataResult();
		if (read) {
			int count = SystemMessageHome.getService().getNewItemCount(sc);
			result.put("count", count);
		}
		return result;
	}

	/**
	 * Marks all messages read through the service and returns no result object.
	 */
	@Override
	public DataResult readAll(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		SystemMessageHome.getService().readAll(sc);
		return null;
	}

	/**
	 * Updates timeout status for the current user before the base list query runs, so the listed
	 * rows already show the refreshed status. Running it after the query would return stale rows.
	 */
	@Override
	public DataResult getListData(ActionContext ac) {
		DaoContext dc = ac.getDaoContext();
		SystemMessageHome.getDao().refreshTimeoutStatus(dc, ac.getUserId());
		return super.getListData(ac);
	}
}
