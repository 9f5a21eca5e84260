/*
 * Lists and runs the events defined on a workflow node. fire first finds the workflow process
 * behind a process, activity or work-item id and fills one placeholder context with the process,
 * its business entity, the message ids and the process's relevant data. It then runs each event in
 * list order. An event either creates a Java handler or runs SQL, updates the entity, sets
 * relevant data, fires an entity event or sends a notice. The private helpers take their text from
 * the event content and fill in its placeholders from that shared context.
 */
package com.melrivex.quicksilver.wfdefinition.service.impl;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.FormHome;
import com.melrivex.quicksilver.message.NoticeHome;
import com.melrivex.quicksilver.misc.MiscHome;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.util.SqlPair;
import com.melrivex.quicksilver.wfdefinition.WfEventHome;
import com.melrivex.quicksilver.wfdefinition.model.WfEventModel;
import com.melrivex.quicksilver.wfdefinition.service.WfEventService;
import com.melrivex.quicksilver.wfdefinition.type.WfEventHandler;
import com.melrivex.quicksilver.wfinstance.WfActivityHome;
import com.melrivex.quicksilver.wfinstance.WfProcessHome;
import com.melrivex.quicksilver.wfinstance.WorkItemHome;
import com.melrivex.quicksilver.wfinstance.model.WfActivityModel;
import com.melrivex.quicksilver.wfinstance.model.WfProcessModel;
import com.melrivex.quicksilver.wfinstance.model.WorkItemModel;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WfEventServiceImpl extends EntityServiceImpl<WfEventModel>
		implements WfEventService {

	private static final Logger logger = LoggerFactory.getLogger(WfEventServiceImpl.class);

	public WfEventServiceImpl() {
		super(WfEventHome.UNIT_ID, WfEventModel.class);
	}

	@Override
	public JSONArray getEventsJson(ServiceContext sc, UUID versionId, UUID nodeId) {
		DaoContext dc = sc.getDaoContext();
		JSONArray json = new JSONArray();
		UUID formId = FormHome.getDao().getDefaultFormId(dc, WfEventHome.UNIT_ID);
		// Events are read for one version and node, and each one is rendered through the unit's
		// default form, with its id and notice recipients added.
		for (WfEventModel event : WfEventHome.getDao().getItems(dc, versionId, nodeId)) {
			JSONObject item = FormHome.getService().getDataJson(sc, formId, null, event);
			JsonUtil.put(item, "FId", event.getId());
			JsonUtil.put(item, "recipients", event.getNoticeRecipientsJson());
			json.put(item);
		}
		return json;
	}

	@Override
	public void fire(ServiceContext sc, PlaceHolderContext phc, UUID wfUnitId, UUID wfEntityId, List<WfEventModel> events) {
		// A null or empty list returns before any database lookup.
		if (events == null || events.isEmpty()) {
			return;
		}
		logger.debug("Fire workflow events: unitId={}, entityId={}, eventCount={}",
				wfUnitId, wfEntityId, events.size());

		DaoContext dc = sc.getDaoContext();
		// A caller can pass a context that already has values, and the entities below are added to
		// it; otherwise a new one is built from the service context.
		if (phc == null) {
			phc = new PlaceHolderContext(sc);
		}
	
		// process, entity
		WfProcessModel process = null;
		// Each supported source unit leads to the owning process. A work item also registers its
		// activity, but only by id, with no model loaded here.
		if (wfUnitId.equals(WfProcessHome.UNIT_ID)) {
			process = WfProcessHome.getDao().getItem(dc, wfEntityId);
		} else if (wfUnitId.equals(WfActivityHome.UNIT_ID)) {
			WfActivityModel activity = WfActivityHome.getDao().getItem(dc, wfEntityId);
			phc.setEntity("activity", WfActivityHome.UNIT_ID, wfEntityId, activity);
			process = WfProcessHome.getDao().getItem(dc, activity.getProcessId());
		} else if (wfUnitId.equals(WorkItemHome.UNIT_ID)) {
			WorkItemModel workItem = WorkItemHome.getDao().getItem(dc, wfEntityId);
			phc.setEntity("workItem", WorkItemHome.UNIT_ID, wfEntityId, workItem);
			phc.setEntity("activity", WfActivityHome.UNIT_ID, workItem.getActivityId());
			process = WfProcessHome.getDao().getItem(dc, workItem.getProcessId());
		}
		UUID processId = process.getId();
		UUID entityUnitId = process.getEntityUnitId();
		UUID entityId = process.getEntityId();
		
		phc.setEntity("process", WfProcessHome.UNIT_ID, processId, process);
		phc.setEntity("entity", entityUnitId, entityId);
		
		// System values, relevant data values
		phc.setValue("SystemMessageUnitId", entityUnitId);
		phc.setValue("SystemMessageEntityId", entityId);
		// Relevant data is copied into the context once, before any event runs, so a value changed
		// by an "UpdateRelevantData" event is not seen by placeholders in later events of the same
		// call.
		for (Map.Entry<String, Object> entry : WfProcessHome.getService()
				.getRelevantDataMap(sc, processId).entrySet()) {
			phc.setValue(entry.getKey(), entry.getValue());
		}
		
		for (WfEventModel event : events) {
			logger.debug("Fire workflow event: unitId={},"
					+" entityId={}, event={}", wfUnitId, wfEntityId, event);
			String type = event.getHandleType();
			// The Java-class flag is checked before the handle type, so such an event runs only
			// its handler, whose class name is taken from the content. The handler gets the id
			// that fire was called with, not the process id.
			if (event.isJavaClass()) {
				String className = event.getContent();
				WfEventHandler handler = (WfEventHandler) ReflectUtil.newInstance(className);
				handler.handle(sc, wfEntityId);
			} else if (type.equals("Sql")) {
				runSql(sc, event.getContent(), phc);
			} else if (type.equals("UpdateEntity")) {
				updateEntity(sc, process.getEntityUnitId(), process.getEntityId(), event.getContent(), phc);
			} else if (type.equals("UpdateRelevantData")) {
				setRelevantData(sc, processId, event.getContent(), phc);
			} else if (type.equals("FireEntityEvent")) {
				Registry.getEntityService(entityUnitId)
						.confirm(sc, event.getEntityEventCode(), entityId, null, false);
			} else if (type.equals("SendNotice")) {
				sendNotice(sc, phc, process, event);
			}
		}
	}
	
	private void sendNotice(ServiceContext sc, PlaceHolderContext phc, WfProcessModel process, WfEventModel event) {
		JSONArray recipients = event.getNoticeRecipientsJson();
		UUID unitId = process.getEntityUnitId();
		UUID entityId = process.getEntityId();
		UUID processId = process.getId();
		// Recipients are resolved against the process's entity and the process itself, so rules
		// that depend on the entity or the flow can select users.
		UUID[] userIds = UserHome.getService().getPickedUserIds(sc, phc, recipients, unitId, entityId, processId);
		
		NoticeHome.getService().sendNotice(sc, userIds, event.getNoticeId(), phc);
	}

	private void runSql(ServiceContext sc, String sql, PlaceHolderContext context) {
		DaoContext dc = sc.getDaoContext();
		// The event text is split into a data source and the SQL; the SQL's placeholders are then
		// replaced to give SQL text plus a parameter array, and both go to execute together.
		SqlPair pair = new SqlPair(sql);
		ParamSql ps = PlaceHolderUtil.replaceForSql(pair.getSql(), context);
		MiscHome.getDao().execute(dc, pair.getDataSource(), ps.getSql(), ps.getParameterArray());
	}

	private void updateEntity(ServiceContext sc, UUID unitId, UUID entityId, String text, PlaceHolderContext context) {
		DaoContext dc = sc.getDaoContext();
		// Placeholders are replaced in the raw text before parsing, so the result must parse as a
		// JSON object. That object is passed to the model class's JSONObject constructor, and the
		// model built from it is used for the update.
		text = PlaceHolderUtil.replaceForText(text, context);
		JSONObject json = (JSONObject) JsonUtil.parse(text);
		Class<? extends EntityModel> modelClass =
				Registry.getEntityService(unitId).getModelClass();
		Constructor<? extends EntityModel> constructor =
				ReflectUtil.getConstructor(modelClass, JSONObject.class);
		EntityModel model = ReflectUtil.newInstance(constructor, json);
		((EntityDao<EntityModel>) Registry.getEntityDao(unitId)).update(dc, entityId, model);
	}

	private void setRelevantData(ServiceContext sc, UUID processId, String text, PlaceHolderContext context) {
		// The text is expected to look like "{amount: total, state: done}": the first and last
		// characters are cut off, the rest is split on commas, and each piece is split on colons.
		// Trimmed, this gives the key "amount" and the expression "total", which the context
		// evaluates before it is stored as relevant data.
		String[] result = text.substring(1, text.length() - 1).split(",");
		for (String item : result) {
			String[] pair = item.split(":");
			Object value = context.eval(pair[1].trim());
			WfProcessHome.getService().setRelevantData(sc, processId,
					pair[0].trim(), value);
		}
	}

}
