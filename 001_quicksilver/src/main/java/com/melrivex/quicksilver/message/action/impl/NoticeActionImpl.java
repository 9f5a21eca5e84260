/*
 * Exposes notices to the client. Its edit form is assembled here rather than by the base action,
 * and it can report which media a notice is set to send through. Data comes from the service and
 * DAO held in NoticeHome.
 */
package com.melrivex.quicksilver.message.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.message.NoticeHome;
import com.melrivex.quicksilver.message.action.NoticeAction;
import com.melrivex.quicksilver.message.model.NoticeModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统/公共通知管理Action的实现类
 */
public class NoticeActionImpl extends EntityActionImpl<NoticeModel> implements NoticeAction {

	public NoticeActionImpl() {
		super(NoticeHome.UNIT_ID, NoticeModel.class);
	}

	/**
	 * Builds a fresh PageResult instead of calling super.prepareForm, so only entityId, the
	 * html-box flag and, for an existing notice, its data reach the client.
	 */
	@Override
	public PageResult prepareForm(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		UUID entityId = JsonUtil.getUuid(args, "entityId", null);
		PageResult result = new PageResult();
		// entityId is sent back even when it is null, which marks a new notice.
		result.putClientValue("entityId", entityId);
		result.setHtmlBoxExists(true);
		if (entityId != null) {
			// Loads data only for an existing notice; a new form starts empty.
			result.putClientValue("data", NoticeHome.getService().getItemJson(sc, entityId));
		}
		return result;
	}

	/**
	 * Lists the media enabled on one notice, always in the order email, short message, system
	 * message. Example: a notice with email and system message set gives
	 * ["Email","SystemMessage"].
	 */
	@Override
	public DataResult getMedias(ActionContext ac) {
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();
		// Uses the getUuid overload without a default, unlike the other actions.
		UUID noticeId = JsonUtil.getUuid(args, "noticeId");
		JSONArray medias = new JSONArray();
		NoticeModel notice = NoticeHome.getDao().getItem(dc, noticeId);
		if (notice.isSendEmail()) {
			JsonUtil.put(medias, NoticeHome.MEDIA_EMAIL);
		}
		if (notice.isSendShortMessage()) {
			JsonUtil.put(medias, NoticeHome.MEDIA_SHORT_MESSAGE);
		}
		if (notice.isSendSystemMessage()) {
			JsonUtil.put(medias, NoticeHome.MEDIA_SYSTEM_MESSAGE);
		}
		return new DataResult().put("medias", medias);
	}
}
