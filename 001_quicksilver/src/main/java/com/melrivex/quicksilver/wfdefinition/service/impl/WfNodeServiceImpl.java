/*
 * Builds the JSON that a workflow designer uses for the nodes of one workflow version.
 * getNodesJson serialises the stored nodes, and getConfigJson returns the matching form and list
 * titles for one node type. Both use the same type rules: Manual nodes get page, button and
 * participant sections, and every type except Start gets events. The static typeMap turns a node
 * type into the edit id that picks the form variant for that type. The private helpers build the
 * Manual-only parts of the config: button types, participant columns and the participant field
 * choices.
 */
package com.melrivex.quicksilver.wfdefinition.service.impl;

import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsDictionary;
import com.melrivex.quicksilver.dictionary.DictionaryHome;
import com.melrivex.quicksilver.dictionary.DictionaryItemHome;
import com.melrivex.quicksilver.dictionary.model.DictionaryItemModel;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.layout.FormHome;
import com.melrivex.quicksilver.layout.ListHome;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.dao.UnitDao;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.user.DepartmentHome;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.wfdefinition.WfButtonHome;
import com.melrivex.quicksilver.wfdefinition.WfEventHome;
import com.melrivex.quicksilver.wfdefinition.WfNodeHome;
import com.melrivex.quicksilver.wfdefinition.model.WfNodeModel;
import com.melrivex.quicksilver.wfdefinition.service.WfNodeService;
import com.melrivex.quicksilver.wfinstance.WfProcessHome;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class WfNodeServiceImpl extends EntityServiceImpl<WfNodeModel> implements WfNodeService {
	/**
	 * Maps each node type string to its edit id. A type not in the map gives null from get, so the
	 * form title is then looked up with a null edit id.
	 */
	private static final Map<String, UUID> typeMap = new HashMap<String, UUID>();

	static {
		typeMap.put("Start", WfNodeHome.EDIT_ID_START);
		typeMap.put("End", WfNodeHome.EDIT_ID_END);
		typeMap.put("Manual", WfNodeHome.EDIT_ID_MANUAL);
		typeMap.put("Auto", WfNodeHome.EDIT_ID_AUTO);
	}

	public WfNodeServiceImpl() {
		super(WfNodeHome.UNIT_ID, WfNodeModel.class);
	}

	@Override
	public JSONArray getNodesJson(ServiceContext sc, UUID versionId) {
		DaoContext dc = sc.getDaoContext();
		JSONArray json = new JSONArray();
		UUID formId = FormHome.getDao().getDefaultFormId(dc, WfNodeHome.UNIT_ID);
		// Each node becomes one item holding its code, name and x/y position, plus the
		// default-form data under "basic".
		for (WfNodeModel node : WfNodeHome.getDao().getItems(dc, versionId)) {
			String type = node.getType();
			UUID nodeId = node.getId();
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "type", node.getType());
			JsonUtil.put(item, "code", node.getCode());
			JsonUtil.put(item, "text", node.getName());
			JsonUtil.put(item, "x", node.getX());
			JsonUtil.put(item, "y", node.getY());
			JsonUtil.put(item, "basic", FormHome.getService().getDataJson(sc, formId, null, node));
			if (type.equals("Manual")) {
				JsonUtil.put(item, "page", FormHome.getService().getDataJson(sc, WfNodeHome.FORM_ID_PAGE_CONFIG, null, node));
				JsonUtil.put(item, "buttons", WfButtonHome.getService().getButtonsJson(sc, nodeId));
				JsonUtil.put(item, "participant", node.getParticipantJson());
			}
			// Start nodes are the only type written without an "events" key.
			if (!type.equals("Start")) {
				JsonUtil.put(item, "events", WfEventHome.getService().getEventsJson(sc, versionId, nodeId));
			}
			json.put(item);
		}
		return json;
	}

	@Override
	public JSONObject getConfigJson(ServiceContext sc, String type, UUID unitId) {
		DaoContext dc = sc.getDaoContext();
		JSONObject json = new JSONObject();
		UUID formId = FormHome.getDao().getDefaultFormId(dc, WfNodeHome.UNIT_ID);
		// For example, "Manual" gives WfNodeHome.EDIT_ID_MANUAL, so the basic form title matches
		// the Manual variant of the form.
		UUID editId = typeMap.get(type);
		JsonUtil.put(json, "basicFormTitle", FormHome.getService().getTitleJson(sc, formId, editId));
		// The keys added here mirror the data sections getNodesJson writes, so each data section
		// has its own column or form definition.
		if (type.equals("Manual")) {
			UUID buttonListId = ListHome.getDao().getDefaultListId(dc, WfButtonHome.UNIT_ID);
			JsonUtil.put(json, "pageFormTitle", FormHome.getService().getTitleJson(sc, WfNodeHome.FORM_ID_PAGE_CONFIG, editId));
			JsonUtil.put(json, "buttonListTitle", ListHome.getService().getTitleJson(sc, buttonListId));
			JsonUtil.put(json, "buttonTypes", getButtonTypes(sc));
			JsonUtil.put(json, "participantListTitle", getParticipantListTitle(sc));
			JsonUtil.put(json, "participantFieldItems", getParticipantFieldItems(sc, unitId));
		}
		if (!type.equals("Start")) {
			UUID eventListId = ListHome.getDao().getDefaultListId(dc, WfEventHome.UNIT_ID);
			JsonUtil.put(json, "eventListTitle", ListHome.getService().getTitleJson(sc, eventListId));
		}
		return json;
	}

	/**
	 * Describes the two columns of the participant grid: a required "type" combo box filled from
	 * the participant-list-type dictionary, and a required "value" entity box that shows its
	 * "text" property.
	 */
	private JSONArray getParticipantListTitle(ServiceContext sc) {
		JSONArray participantListTitle = new JSONArray();
		JSONObject field = new JSONObject();
		JsonUtil.put(field, "name", "type");
		JsonUtil.put(field, "title", TextResourceHome.getText("Wf.ParticipantList.Type"));
		JsonUtil.put(field, "control", "ComboBox");
		JsonUtil.put(field, "width", 100);
		JsonUtil.put(field, "required", true);
		JsonUtil.put(field, "items", DictionaryHome.getService().getComboBoxItemsJson(sc, QsDictionary.WF_PARTICIPANT_LIST_TYPE));
		participantListTitle.put(field);
		field = new JSONObject();
		JsonUtil.put(field, "name", "value");
		JsonUtil.put(field, "title", TextResourceHome.getText("Wf.Participant"));
		JsonUtil.put(field, "control", "EntityBox");
		JsonUtil.put(field, "width", 100);
		JsonUtil.put(field, "required", true);
		JsonUtil.put(field, "textField", "text");
		participantListTitle.put(field);
		return participantListTitle;
	}

	/**
	 * Each dictionary item's text holds a label and, after "|", an optional icon. For example,
	 * "Approve|ok" gives text "Approve" and icon "ok", while "Approve" alone gives an empty icon.
	 */
	private JSONObject[] getButtonTypes(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		List<JSONObject> types = new ArrayList<JSONObject>();
		for (DictionaryItemModel item : DictionaryItemHome.getDao().getItems(dc, QsDictionary.WF_NODE_BUTTON_TYPE)) {
			String[] pairs = StringUtil.split(item.getText(), "|");
			JSONObject type = new JSONObject();
			JsonUtil.put(type, "id", item.getValue());
			JsonUtil.put(type, "text", pairs[0]);
			JsonUtil.put(type, "icon", pairs.length < 2 ? "" : pairs[1]);
			types.add(type);
		}
		return (JSONObject[]) ArrayUtil.toArray(JSONObject.class, types);
	}

	/**
	 * Lists the paths from the workflow's entity and from the process that lead to a user or
	 * department. These are offered as participant sources, and the list is empty when unitId is
	 * null.
	 */
	private JSONArray getParticipantFieldItems(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();
		JSONArray items = new JSONArray();
		if (unitId != null) {
			UnitDao unitDao = UnitHome.getDao();
			// queue entries: { unit id, is single entity, value path, display text }
			List<Object[]> queue = new ArrayList<Object[]>();
			queue.add(new Object[] { unitId, true, "entity", unitDao.getItem(dc, unitId).getName() });
			queue.add(new Object[] { WfProcessHome.UNIT_ID, true, "process", unitDao.getItem(dc, WfProcessHome.UNIT_ID).getName() });
			// breadth-first walk through entity fields, four levels deep
			for (int i = 0; i < 4; i++) {
				// Only the entries present at the start of a round are handled in it, and each one
				// is taken from the head and removed afterwards. Children appended during a round
				// therefore wait for the next round, and entries added in the fourth round are
				// never visited.
				int n = queue.size();
				for (int j = 0; j < n; j++) {
					Object[] array = queue.get(0);
					boolean isSingleEntity = (Boolean) array[1];
					// User units are listed whether the field holds one user or many. Department
					// units are listed only when they are single, and their value gets the "D:"
					// prefix.
					if (array[0].equals(UserHome.UNIT_ID) || (array[0].equals(DepartmentHome.UNIT_ID) && isSingleEntity)) {
						String prefix = array[0].equals(DepartmentHome.UNIT_ID) ? "D:" : "";
						JSONObject item = new JSONObject();
						JsonUtil.put(item, "value", prefix + array[2]);
						JsonUtil.put(item, "text", array[3]);
						items.put(item);
					}
					// Only single-entity units are expanded. A multi-valued field can still be
					// listed itself, but its own fields are not followed. For example, an entity
					// field "owner" titled "Owner" that points to users is queued as
					// "entity.owner" with text "<unit name>-Owner", and is then emitted in the
					// next round.
					if (isSingleEntity) {
						for (FieldModel field : FieldHome.getDao().getItems(dc, (UUID) array[0])) {
							if (field.isEntityType()) {
								String value = array[2] + "." + field.getName();
								String text = array[3] + "-" + field.getTitle();
								queue.add(new Object[] { field.getEntityUnitId(), field.isSingleEntityType(), value, text });
							}
						}
					}
					queue.remove(0);
				}
			}
			// Items are sorted by display text using String.compareTo, which is case-sensitive and
			// compares char by char.
			JsonUtil.sort(items, new Comparator<Object>() {
				@Override
				public int compare(Object obj1, Object obj2) {
					String s1 = JsonUtil.getString((JSONObject) obj1, "text");
					String s2 = JsonUtil.getString((JSONObject) obj2, "text");
					return s1.compareTo(s2);
				}
			});
		}
		return items;
	}
}
