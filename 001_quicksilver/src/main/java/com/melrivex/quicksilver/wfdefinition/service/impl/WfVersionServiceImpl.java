/*
 * Keeps a workflow version and its chart together: the version record, its nodes, lines and
 * events, and its notice settings. getChartJson reads a whole version for the designer, and save
 * writes one back. When save gets no versionId, it first strips every "FId" so the submitted graph
 * is stored as a new version. save and setActive need the workflow-design privilege, and both
 * clear the "wf_version" cache after writing. delete refuses an active version while its workflow
 * is enabled.
 */
package com.melrivex.quicksilver.wfdefinition.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsNotice;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.layout.FormHome;
import com.melrivex.quicksilver.message.NoticeHome;
import com.melrivex.quicksilver.message.model.NoticeModel;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.wfdefinition.WfEventHome;
import com.melrivex.quicksilver.wfdefinition.WfLineHome;
import com.melrivex.quicksilver.wfdefinition.WfNodeHome;
import com.melrivex.quicksilver.wfdefinition.WfVersionHome;
import com.melrivex.quicksilver.wfdefinition.WorkflowHome;
import com.melrivex.quicksilver.wfdefinition.model.WfEventModel;
import com.melrivex.quicksilver.wfdefinition.model.WfLineModel;
import com.melrivex.quicksilver.wfdefinition.model.WfNodeModel;
import com.melrivex.quicksilver.wfdefinition.model.WfVersionModel;
import com.melrivex.quicksilver.wfdefinition.model.WorkflowModel;
import com.melrivex.quicksilver.wfdefinition.service.WfVersionService;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class WfVersionServiceImpl extends EntityServiceImpl<WfVersionModel> implements WfVersionService {
	public WfVersionServiceImpl() {
		super(WfVersionHome.UNIT_ID, WfVersionModel.class);
	}

	@Override
	public JSONObject getChartJson(ServiceContext sc, UUID workflowId, UUID versionId) {
		DaoContext dc = sc.getDaoContext();
		JSONObject json = new JSONObject();
		UUID formId = FormHome.getDao().getDefaultFormId(dc, WfVersionHome.UNIT_ID);
		// Without a versionId the result is an empty object.
		if (versionId != null) {
			WfVersionModel version = WfVersionHome.getDao().getItem(dc, versionId);
			JsonUtil.put(json, "basic", FormHome.getService().getDataJson(sc, formId, null, version));
			JsonUtil.put(json, "relevantData", version.getReleventDataJson());
			// The null node id asks for the version-level events, apart from the events each node
			// carries.
			JsonUtil.put(json, "events", WfEventHome.getService().getEventsJson(sc, versionId, null));
			JsonUtil.put(json, "notice", version.getNoticeJson());
			JsonUtil.put(json, "nodes", WfNodeHome.getService().getNodesJson(sc, versionId));
			JsonUtil.put(json, "lines", WfLineHome.getService().getLinesJson(sc, versionId));
		}
		return json;
	}

	@Override
	public UUID save(ServiceContext sc, UUID workflowId, UUID versionId, WfVersionModel version, WfNodeModel[] nodes, WfLineModel[] lines, WfEventModel[] events) {
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.WORKFLOW_DESIGN);
		DaoContext dc = sc.getDaoContext();
		if (versionId == null) {
			// A missing versionId means save-as-new. Ids are removed at every level, including
			// buttons, button items, node events, lines and version events, so none of the
			// submitted ids are carried into the new version.
			version.remove("FId");
			for (WfNodeModel node : nodes) {
				node.remove("FId");
				JSONArray buttons = (JSONArray) node.get("buttons");
				if (buttons != null) {
					for (int i = 0; i < buttons.length(); i++) {
						JSONObject button = buttons.optJSONObject(i);
						button.remove("FId");
						JSONArray items = button.optJSONArray("items");
						if (items != null) {
							for (int j = 0; j < items.length(); j++) {
								items.optJSONObject(j).remove("FId");
							}
						}
					}
				}
				JSONArray nodeEvents = (JSONArray) node.get("events");
				if (nodeEvents != null) {
					for (int i = 0; i < nodeEvents.length(); i++) {
						nodeEvents.optJSONObject(i).remove("FId");
					}
				}
			}
			for (WfLineModel line : lines) {
				line.remove("FId");
			}
			for (WfEventModel event : events) {
				event.remove("FId");
			}
			// A new version starts as "New" and takes the next version number for its workflow.
			version.setStatus("New");
			version.setVersion(WfVersionHome.getDao().getNextVersion(dc, version.getWorkflowId()));
			versionId = WfVersionHome.getDao().insert(dc, version);
		} else {
			WfVersionHome.getDao().update(dc, versionId, version);
		}
		// The child rows are written after the version exists, because on the new path versionId
		// is only known once insert returns. Events are written with a null node id, matching the
		// read in getChartJson.
		WfNodeHome.getDao().setItems(dc, versionId, nodes);
		WfLineHome.getDao().setItems(dc, versionId, lines);
		WfEventHome.getDao().setItems(dc, versionId, null, events);
		// Clearing the cache after the writes means the next read of a version reloads it rather
		// than using the old cached data.
		CacheHome.getCache("wf_version").clear();
		return versionId;
	}

	@Override
	public void setActive(ServiceContext sc, UUID versionId) {
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.WORKFLOW_DESIGN);
		DaoContext dc = sc.getDaoContext();
		WfVersionHome.getDao().setActive(dc, versionId);
		CacheHome.getCache("wf_version").clear();
	}

	@Override
	public void delete(ServiceContext sc, UUID versionId) {
		DaoContext dc = sc.getDaoContext();
		WfVersionModel version = WfVersionHome.getDao().getItem(dc, versionId);
		// An active version can still be deleted once its workflow is no longer "Enabled".
		// Versions that are not active can always be deleted.
		if (version.getStatus().equals("Active")) {
			WorkflowModel workflow = WorkflowHome.getDao().getItem(dc, version.getWorkflowId());
			if (workflow.getStatus().equals("Enabled")) {
				throw new BusinessException("Wf.Version.CannotDeleteActive");
			}
		}
		super.delete(sc, versionId);
	}

	@Override
	public JSONObject fillNoticeData(ServiceContext sc, JSONObject notice) {
		if (notice != null) {
			DaoContext dc = sc.getDaoContext();
			// Each pair names an id key and the key that receives that notice's subject. An id
			// that is missing, or that points to no notice, leaves its name key unchanged, and a
			// null notice is returned as null.
			String[][] pairs = new String[][] { { "workItemNoticeId", "workItemNoticeName" }, { "finishNoticeId", "finishNoticeName" }, { "terminateNoticeId", "terminateNoticeName" } };
			for (String[] pair : pairs) {
				UUID noticeId = JsonUtil.getUuid(notice, pair[0], null);
				if (noticeId != null) {
					NoticeModel model = NoticeHome.getDao().optItem(dc, noticeId);
					if (model != null) {
						JsonUtil.put(notice, pair[1], model.getSubject());
					}
				}
			}
		}
		return notice;
	}

	@Override
	public JSONObject getDefaultNotices(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		JSONObject json = new JSONObject();
		String[] keys = new String[] { "workItem", "finish", "terminate" };
		// The keys and noticeIds arrays pair up by index, giving, for example, {"workItem": {"id":
		// ..., "name": subject}} for the work-item creation notice.
		UUID[] noticeIds = new UUID[] { QsNotice.WORKITEM_CREATE, QsNotice.PROCESS_FINISH, QsNotice.PROCESS_TERMINATE };
		for (int i = 0; i < keys.length; i++) {
			NoticeModel notice = NoticeHome.getDao().getItem(dc, noticeIds[i]);
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "id", notice.getId());
			JsonUtil.put(item, "name", notice.getSubject());
			JsonUtil.put(json, keys[i], item);
		}
		return json;
	}
}
