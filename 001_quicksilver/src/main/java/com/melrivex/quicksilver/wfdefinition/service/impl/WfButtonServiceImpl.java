/*
 * Builds the JSON that client pages use to show and edit the buttons of a workflow node, as
 * desktop toolbar entries, mobile action lists and form data. A button's type string selects the
 * edit layout through the static type table, and a parent id lets one "ComboButton" hold child
 * buttons. The three list builders read the node's buttons in the order the DAO returns them, so a
 * child can be nested or labelled under its parent only when that parent comes earlier in the
 * list. The private and public converters turn one button into the object its client expects.
 */
package com.melrivex.quicksilver.wfdefinition.service.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.FormHome;
import com.melrivex.quicksilver.layout.ListHome;
import com.melrivex.quicksilver.page.PageHome;
import com.melrivex.quicksilver.wfdefinition.WfButtonHome;
import com.melrivex.quicksilver.wfdefinition.model.WfButtonModel;
import com.melrivex.quicksilver.wfdefinition.service.WfButtonService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class WfButtonServiceImpl extends EntityServiceImpl<WfButtonModel>
		implements WfButtonService {

	/**
	 * Maps a button type string to the edit id passed to the form service; only "Button" and
	 * "ComboButton" are registered, and any other type yields a null edit id.
	 */
	private static final Map<String, UUID> typeMap = new HashMap<String, UUID>();

	static {
		typeMap.put("Button", WfButtonHome.EDIT_ID_BUTTON);
		typeMap.put("ComboButton", WfButtonHome.EDIT_ID_COMBO_BUTTON);
	}

	public WfButtonServiceImpl() {
		super(WfButtonHome.UNIT_ID, WfButtonModel.class);
	}

	@Override
	public JSONArray getButtonsJson(ServiceContext sc, UUID nodeId) {
		DaoContext dc = sc.getDaoContext();
		Map<UUID, JSONObject> map = new HashMap<UUID, JSONObject>();
		JSONArray json = new JSONArray();
		List<WfButtonModel> buttons = WfButtonHome.getDao().getItems(dc, nodeId);
		UUID formId = FormHome.getDao().getDefaultFormId(dc, WfButtonHome.UNIT_ID);
		// Only top-level buttons are put into the map, so a button is nested only when its parent
		// is a top-level button listed before it; any other child is left out of the result.
		for (WfButtonModel button : buttons) {
			UUID buttonId = button.getId();
			UUID parentId = button.getParentId();
			String type = button.getType();
			UUID editId = typeMap.get(type);
			// The default form of the button unit renders this button with the layout its type
			// selects, and the id and raw type are then added so the client can tell entries
			// apart.
			JSONObject item = FormHome.getService().getDataJson(sc, formId, editId, button);
			JsonUtil.put(item, "FId", buttonId);
			JsonUtil.put(item, "FType", type);
			if (parentId == null) {
				json.put(item);
				map.put(buttonId, item);
			} else if (map.containsKey(parentId)) {
				JSONObject parent = map.get(parentId);
				// The "items" array is created on the first child, so a parent with no children
				// has no "items" key.
				if (!parent.has("items"))
					JsonUtil.put(parent, "items", new JSONArray());
				parent.optJSONArray("items").put(item);
			}
		}
		return json;
	}

	@Override
	public JSONObject getConfigJson(ServiceContext sc, String type) {
		DaoContext dc = sc.getDaoContext();
		JSONObject json = new JSONObject();
		UUID formId = FormHome.getDao().getDefaultFormId(dc, WfButtonHome.UNIT_ID);
		UUID editId = typeMap.get(type);
		JsonUtil.put(json, "basicFormTitle",
				FormHome.getService().getTitleJson(sc, formId, editId));

		// Only a combo button gets the default list title, which the client needs to edit the
		// combo's child buttons.
		if ("ComboButton".equals(type)) {
			UUID buttonListId = ListHome.getDao().getDefaultListId(dc, WfButtonHome.UNIT_ID);
			JsonUtil.put(json, "buttonListTitle",
					ListHome.getService().getTitleJson(sc, buttonListId));
		}
		return json;
	}

	@Override
	public JSONArray getToolBarJson(ServiceContext sc, UUID nodeId) {
		DaoContext dc = sc.getDaoContext();
		Map<UUID, JSONObject> map = new HashMap<UUID, JSONObject>();
		JSONArray json = new JSONArray();
		List<WfButtonModel> buttons = WfButtonHome.getDao().getItems(dc, nodeId);
		// Same top-level-then-children walk as getButtonsJson, but each entry comes from toJson,
		// which creates the "items" array only for a "ComboButton".
		for (WfButtonModel button : buttons) {
			UUID buttonId = button.getId();
			UUID parentId = button.getParentId();
			JSONObject item = toJson(sc, button);
			if (parentId == null) {
				json.put(item);
				map.put(buttonId, item);
			} else if (map.containsKey(parentId)) {
				map.get(parentId).optJSONArray("items").put(item);
			}
		}
		return json;
	}

	@Override
	public JSONArray getMobileButtonsJson(ServiceContext sc, UUID nodeId) {
		DaoContext dc = sc.getDaoContext();
		// Holds the names of the combo buttons seen so far, keyed by id, so that their children
		// can be labelled with them.
		Map<UUID, String> map = new HashMap<UUID, String>();
		JSONArray json = new JSONArray();
		
		List<WfButtonModel> buttons = WfButtonHome.getDao().getItems(dc, nodeId);
		for (WfButtonModel button : buttons) {
			UUID buttonId = button.getId();
			UUID parentId = button.getParentId();
			// A combo button is not itself sent to mobile clients; its children are flattened into
			// the list, with the combo name as a prefix on their text.
			if (button.getType().equals("ComboButton")) {
				map.put(buttonId, button.getName());
				continue;
			}

			// For a top-level button the parent id is null, which is never a key in the map, so no
			// prefix text is passed.
			JSONObject item = toMobileJson(sc, button, map.get(parentId));
			json.put(item);
		}
		return json;
	}

	private JSONObject toJson(ServiceContext sc, WfButtonModel button) {
		DaoContext dc = sc.getDaoContext();
		JSONObject json = new JSONObject();
		String handleType = button.getHandleType();
		JsonUtil.put(json, "control", button.getType());
		JsonUtil.put(json, "id", button.getCode());
		JsonUtil.put(json, "icon", button.getIcon());
		JsonUtil.put(json, "text", button.getName());
		JsonUtil.put(json, "entityEventCode", button.getEntityEventCode());
		if (button.isSaveForm())
			JsonUtil.put(json, "saveForm", true);

		// The handle type decides the click behaviour, and the branches are checked in order: a
		// combo only opens its drop-down, "JavaScript" runs the stored script, "Default" opens the
		// shared submit page, and "Form" or "FormOnly" opens the button's own page when one is
		// set. Any other handle type sends no click data.
		if ("ComboButton".equals(button.getType())) {
			JsonUtil.put(json, "items", new JSONArray());
			JsonUtil.put(json, "dropOnly", true);
		} else if (handleType.equals("JavaScript")) {
			JsonUtil.put(json, "onclick", button.getScript());
		} else if (handleType.equals("Default")) {
			// The page with code "Wf.WorkItem.Submit" is looked up on every call for a "Default"
			// button.
			UUID handlePageId = PageHome.getDao().getItem(dc, "Wf.WorkItem.Submit").getId();
			JsonUtil.put(json, "page", PageHome.getService().getClientItemJson(sc, handlePageId));
			JsonUtil.put(json, "onclick", "EntityForm.doWorkflowButtonClick");
		} else if ((handleType.equals("Form")
				|| handleType.equals("FormOnly"))
				&& button.getPageId() != null) {
			JSONObject page = PageHome.getService().getClientItemJson(sc, button.getPageId());
			// "noComment" is true only for "FormOnly", so the same page opens without a comment
			// field.
			JsonUtil.put(page, "noComment", handleType.equals("FormOnly"));
			JsonUtil.put(json, "page", page);
			JsonUtil.put(json, "onclick", "EntityForm.doWorkflowButtonClick");
		}
		return json;
	}

	/**
	 * Mobile entries keep the event code, the save flag and the comment flag in a nested
	 * "handleInfo" object instead of the top level. Example: a child "Agree" under a combo named
	 * "Approve" gets the text "Approve-Agree".
	 */
	public JSONObject toMobileJson(ServiceContext sc, WfButtonModel button, String parentText) {
		JSONObject json = new JSONObject();
		JSONObject handleInfo = new JSONObject();
		
		String handleType = button.getHandleType();
		JsonUtil.put(json, "id", button.getCode());

		String text = StringUtil.isEmpty(parentText) ? button.getName()
				: parentText + "-" + button.getName();
		JsonUtil.put(json, "text", text);
		
		JsonUtil.put(handleInfo, "entityEventCode", button.getEntityEventCode());
		if (button.isSaveForm()) {
			JsonUtil.put(handleInfo, "saveForm", true);
		}
		if (button.isCommentRequired()) {
			JsonUtil.put(handleInfo, "isCommentRequired", true);
		}
		
		// Unlike toJson, both "Default" and form handle types go to the same mobile submit page
		// code, so a button's own page id only decides whether a click handler is set at all.
		if (handleType.equals("JavaScript")) {
			JsonUtil.put(json, "onclick", button.getScript());
		} else if (handleType.equals("Default")) {
			JsonUtil.put(handleInfo, "pageCode", "Wf.WorkItem.MobileSubmit");
			JsonUtil.put(json, "onclick", "Qs.EntityForm.doOpenWorkItemHandlePage");
		} else if ((handleType.equals("Form")
				|| handleType.equals("FormOnly")) && button.getPageId() != null) {
			JsonUtil.put(handleInfo, "pageCode", "Wf.WorkItem.MobileSubmit");
			JsonUtil.put(json, "onclick", "Qs.EntityForm.doOpenWorkItemHandlePage");
		}
		JsonUtil.put(json, "handleInfo", handleInfo);
		
		return json;
	}

}
