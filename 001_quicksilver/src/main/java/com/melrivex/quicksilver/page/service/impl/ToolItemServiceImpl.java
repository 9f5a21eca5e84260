/*
 * Keeps the toolbar items attached to pages and turns them into toolbar JSON. Create, update,
 * delete and property edits go through the inherited entity service or the DAO, and each is
 * followed by clearing the "qs_toolitem" cache. getToolBarJson and getMobileToolBarJson read a
 * page's items and stored properties, drop items whose visible condition evaluates to false, and
 * let ToolBarUtil fill each item before the properties are applied. The createFor* methods seed a
 * default button set for each page kind, with sub-items hung under an "Other" combo button.
 * processOnEntityUnitUpdate rebuilds sort buttons and retypes the Add button when a unit's sort or
 * edit-type support changes.
 */
package com.melrivex.quicksilver.page.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.misc.PropertyHome;
import com.melrivex.quicksilver.misc.model.PropertyModel;
import com.melrivex.quicksilver.page.PageHome;
import com.melrivex.quicksilver.page.ToolItemHome;
import com.melrivex.quicksilver.page.ToolSubItemHome;
import com.melrivex.quicksilver.page.dao.ToolItemDao;
import com.melrivex.quicksilver.page.model.PageModel;
import com.melrivex.quicksilver.page.model.ToolItemModel;
import com.melrivex.quicksilver.page.model.ToolSubItemModel;
import com.melrivex.quicksilver.page.service.ToolItemService;
import com.melrivex.quicksilver.page.service.impl.control.ToolBarContext;
import com.melrivex.quicksilver.page.service.impl.control.ToolBarUtil;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.unit.RelationHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.RelationModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Generic entity CRUD comes from EntityServiceImpl; this class adds cache invalidation, JSON
 * assembly and default-button seeding on top of it.
 */
public class ToolItemServiceImpl extends EntityServiceImpl<ToolItemModel> implements ToolItemService {
	/**
	 * Handler strings are stored as the default event handler of the seeded items, so the same
	 * client-side handler name is reused by every page that gets that button.
	 */
	private static final String HANDLER_ENTITYFORM_SAVE = "EntityForm.doSave", HANDLER_ENTITYFORM_SUBMIT = "EntityForm.doSubmit", HANDLER_ENTITYFORM_BILL_PRINT = "EntityForm.doBillPrint";
	private static final String HANDLER_ENTITYLIST_ADD = "EntityList.doAdd", HANDLER_ENTITYLIST_OPEN = "EntityList.doOpen", HANDLER_ENTITYLIST_DELETE = "EntityList.doDelete", HANDLER_ENTITYLIST_REFRESH = "EntityList.doRefresh", HANDLER_ENTITYLIST_SORT = "EntityList.doSort", HANDLER_ENTITYLIST_IMPORT = "EntityList.doImport", HANDLER_ENTITYLIST_EXCEL_EXPORT = "EntityList.doExcelExport", HANDLER_ENTITYLIST_BILL_PRINT = "EntityList.doBillPrint", HANDLER_ENTITYLIST_SELECTLIST_CONFIRM = "EntityList.doSelectListConfirm";
	private static final String HANDLER_SORTER_MOVE_UP = "Sorter.doMoveUp", HANDLER_SORTER_MOVE_DOWN = "Sorter.doMoveDown", HANDLER_SORTER_MOVE_TOP = "Sorter.doMoveTop", HANDLER_SORTER_MOVE_BOTTOM = "Sorter.doMoveBottom", HANDLER_SORTER_SAVE = "Sorter.doSave";
	private static final String HANDLER_EDITABLE_LIST_MOVE_UP = "EditableList.doMoveUp", HANDLER_EDITABLE_LIST_MOVE_DOWN = "EditableList.doMoveDown", HANDLER_EDITABLE_LIST_MOVE_TOP = "EditableList.doMoveTop", HANDLER_EDITABLE_LIST_MOVE_BOTTOM = "EditableList.doMoveBottom", HANDLER_EDITABLE_LIST_ADD = "EditableList.doAdd", HANDLER_EDITABLE_LIST_DELETE = "EditableList.doDelete", HANDLER_EDITABLE_LIST_SAVE = "EditableList.doSave", HANDLER_EDITABLE_LIST_REFRESH = "EditableList.doRefresh", HANDLER_EDITABLE_LIST_EXCEL_EXPORT = "EditableList.doExcelExport";
	/**
	 * Icon paths are stored on the created items as they are, not resolved at this point.
	 */
	private static final String ICON_SAVE = "quicksilver/image/16/Save.png", ICON_SUBMIT = "quicksilver/image/16/Submit.png", ICON_BILL_PRINT = "quicksilver/image/unit/Bill.png", ICON_ADD = "quicksilver/image/16/Add.png", ICON_OPEN = "quicksilver/image/16/Open.png", ICON_DELETE = "quicksilver/image/16/Delete.png", ICON_REFRESH = "quicksilver/image/16/Refresh.png", ICON_CONFIRM = "quicksilver/image/16/Ok.png", ICON_OTHER = "quicksilver/image/16/Other.png", ICON_MOVE_UP = "quicksilver/image/16/MoveUp.png", ICON_MOVE_DOWN = "quicksilver/image/16/MoveDown.png", ICON_MOVE_TOP = "quicksilver/image/16/MoveTop.png", ICON_MOVE_BOTTOM = "quicksilver/image/16/MoveBottom.png", ICON_SORT = "quicksilver/image/16/Sort.png", ICON_IMPORT = "quicksilver/image/16/Import.png", ICON_EXCEL_EXPORT = "quicksilver/image/16/Excel.png";
	/**
	 * Text resource keys; TextResourceHome.getText is called when a button is created, so the
	 * stored name is the text that resolved at that moment.
	 */
	private static final String NAME_SAVE = "Qs.ToolItem.Save", NAME_SUBMIT = "Qs.ToolItem.Submit", NAME_BILL_PRINT = "Qs.ToolItem.BillPrint", NAME_ADD = "Qs.ToolItem.Add", NAME_OPEN = "Qs.ToolItem.Open", NAME_DELETE = "Qs.ToolItem.Delete", NAME_REFRESH = "Qs.ToolItem.Refresh", NAME_CONFIRM = "Qs.ToolItem.Confirm", NAME_MOVE_UP = "Qs.ToolItem.MoveUp", NAME_MOVE_DOWN = "Qs.ToolItem.MoveDown", NAME_MOVE_TOP = "Qs.ToolItem.MoveTop", NAME_MOVE_BOTTOM = "Qs.ToolItem.MoveBottom", NAME_SORT = "Qs.ToolItem.Sort", NAME_IMPORT = "Qs.ToolItem.Import", NAME_EXCEL_EXPORT = "Qs.ToolItem.ExcelExport";
	/**
	 * Hint keys exist only for Add, Open, Delete and Refresh, so only those four seeded buttons
	 * get a hint.
	 */
	private static final String HINT_ADD = "Qs.ToolItem.Hint.Add", HINT_OPEN = "Qs.ToolItem.Hint.Open", HINT_DELETE = "Qs.ToolItem.Hint.Delete", HINT_REFRESH = "Qs.ToolItem.Hint.Refresh";

	/**
	 * Binds the generic service to the tool item unit and model class, which the inherited create,
	 * update and delete use.
	 */
	public ToolItemServiceImpl() {
		super(ToolItemHome.UNIT_ID, ToolItemModel.class);
	}

	/**
	 * The cache is cleared only after the insert returns, so a failing insert leaves cached
	 * toolbar data as it was.
	 */
	@Override
	public UUID create(ServiceContext sc, ToolItemModel toolItem) {
		UUID toolItemId = super.create(sc, toolItem);
		CacheHome.getCache("qs_toolitem").clear();
		return toolItemId;
	}

	/**
	 * Same pattern as create: the row is removed first, then the whole "qs_toolitem" cache is
	 * cleared rather than a single entry.
	 */
	@Override
	public void delete(ServiceContext sc, UUID toolItemId) {
		super.delete(sc, toolItemId);
		CacheHome.getCache("qs_toolitem").clear();
	}

	/**
	 * Update also drops the whole cache, since any field change can alter the rendered toolbar.
	 */
	@Override
	public void update(ServiceContext sc, UUID toolItemId, ToolItemModel toolItem) {
		super.update(sc, toolItemId, toolItem);
		CacheHome.getCache("qs_toolitem").clear();
	}

	/**
	 * Builds the separate Label control placed beside an item; callers pass only items whose label
	 * is non-empty, and its name is the item code plus "Label", e.g. code "Qty" gives "QtyLabel".
	 * It shares the item's disabled state.
	 */
	private JSONObject getLabelItemJson(ToolItemModel item, boolean disabled) {
		// the optional "L:" / "R:" prefix only tells on which side of the item the label goes
		String label = item.getLabel();
		// Example: "R:Total" becomes "Total"; a label with no prefix is used unchanged.
		if (label.startsWith("L:") || label.startsWith("R:")) {
			label = label.substring(2);
		}
		JSONObject object = new JSONObject();
		JsonUtil.put(object, "name", item.getCode() + "Label");
		JsonUtil.put(object, "control", "Label");
		JsonUtil.put(object, "text", label);
		if (disabled) {
			JsonUtil.put(object, "disabled", true);
		}
		return object;
	}

	/**
	 * Returns {"left": [...], "right": [...]} for one page, evaluating each item's conditions
	 * against the entity given by entityId through one shared ToolBarContext.
	 */
	@Override
	public JSONObject getToolBarJson(ServiceContext sc, UUID pageId, UUID entityId) {
		DaoContext dc = sc.getDaoContext();
		PageModel page = PageHome.getDao().getItem(dc, pageId);
		UUID unitId = page.getUnitId();
		JSONArray left = new JSONArray(), right = new JSONArray();
		ToolItemDao dao = ToolItemHome.getDao();
		// A slave page's conditions are evaluated against its master unit's entity, while unitId
		// stays the page's own unit.
		UUID entityUnitId = page.isSlavePage() ? page.getMasterUnitId() : page.getUnitId();
		ToolBarContext tbc = new ToolBarContext(sc, unitId, entityUnitId, entityId);
		PlaceHolderContext phc = tbc.getPlaceHolderContext();
		Map<UUID, List<PropertyModel>> propertyMap = dao.getPropertyMap(dc, pageId);
		for (ToolItemModel item : dao.getItems(dc, pageId)) {
			// An item is dropped only when its visible condition evaluates to false.
			if (!phc.evalBoolean(item.getVisibleCondition(), true)) {
				continue;
			}
			// Only an exact "left" goes left; any other align value, null included, lands on the
			// right.
			JSONArray array = ("left".equals(item.getAlign()) ? left : right);
			// Disabled items are still emitted, with "disabled": true, so the client shows them
			// greyed out rather than hiding them.
			boolean disabled = !phc.evalBoolean(item.getEnableCondition(), true);
			String label = item.getLabel();
			// Labels without the "R:" prefix (plain or "L:") are placed before the item; "R:"
			// labels are added after it at the end of the loop.
			if (!StringUtil.isEmpty(label) && !label.startsWith("R:")) {
				array.put(getLabelItemJson(item, disabled));
			}
			JSONObject object = new JSONObject();
			JsonUtil.put(object, "name", item.getCode());
			if (disabled) {
				JsonUtil.put(object, "disabled", true);
			}
			if (!StringUtil.isEmpty(item.getHint())) {
				JsonUtil.put(object, "hint", item.getHint());
			}
			// Stored properties are applied after ToolBarUtil.fillJson, so they are written last
			// onto the object; blank values are skipped and the others go through JsonUtil.parse
			// before being put.
			ToolBarUtil.fillJson(sc, object, item, tbc);
			if (propertyMap.containsKey(item.getId())) {
				for (PropertyModel property : propertyMap.get(item.getId())) {
					if (!StringUtil.isEmpty(property.getValue())) {
						JsonUtil.put(object, property.getName(), JsonUtil.parse(property.getValue()));
					}
				}
			}
			array.put(object);
			// Example: item "Qty" with label "R:pcs" yields the Qty object followed by a Label
			// named "QtyLabel" with text "pcs".
			if (!StringUtil.isEmpty(label) && label.startsWith("R:")) {
				array.put(getLabelItemJson(item, disabled));
			}
		}
		JSONObject js = new JSONObject();
		JsonUtil.put(js, "left", left);
		JsonUtil.put(js, "right", right);
		return js;
	}

	/**
	 * Mobile variant: only items of type "Button" are kept, labels are not emitted, and the result
	 * is {"top": object or null, "other": [...]}.
	 */
	@Override
	public JSONObject getMobileToolBarJson(ServiceContext sc, UUID pageId, UUID entityId) {
		DaoContext dc = sc.getDaoContext();
		PageModel page = PageHome.getDao().getItem(dc, pageId);
		UUID unitId = page.getUnitId();
		JSONObject top = null;
		JSONArray other = new JSONArray();
		UUID entityUnitId = page.isSlavePage() ? page.getMasterUnitId() : page.getUnitId();
		ToolBarContext tbc = new ToolBarContext(sc, unitId, entityUnitId, entityId);
		PlaceHolderContext phc = tbc.getPlaceHolderContext();
		Map<UUID, List<PropertyModel>> propertyMap = ToolItemHome.getDao().getPropertyMap(dc, pageId);
		for (ToolItemModel item : ToolItemHome.getDao().getItems(dc, pageId)) {
			// Non-button types such as ComboButton are skipped before their conditions are
			// evaluated.
			if (!item.getType().equals("Button") || !phc.evalBoolean(item.getVisibleCondition(), true)) {
				continue;
			}
			boolean disabled = !phc.evalBoolean(item.getEnableCondition(), true);
			JSONObject object = new JSONObject();
			JsonUtil.put(object, "name", item.getCode());
			if (disabled) {
				JsonUtil.put(object, "disabled", true);
			}
			ToolBarUtil.fillJson(sc, object, item, tbc);
			// Property merging mirrors the desktop toolbar, so a stored property affects both
			// renderings.
			if (propertyMap.containsKey(item.getId())) {
				for (PropertyModel property : propertyMap.get(item.getId())) {
					if (!StringUtil.isEmpty(property.getValue())) {
						JsonUtil.put(object, property.getName(), JsonUtil.parse(property.getValue()));
					}
				}
			}
			// a left-aligned button becomes the top button; the last one wins
			if ("left".equals(item.getAlign())) {
				top = object;
			} else {
				other.put(object);
			}
		}
		JSONObject js = new JSONObject();
		JsonUtil.put(js, "top", top);
		JsonUtil.put(js, "other", other);
		return js;
	}

	/**
	 * Form page layout: Save at 1, Submit at 2 only when the unit supports workflow, then Other at
	 * the next slot (2 or 3) holding BillPrint.
	 */
	@Override
	public void createForFormPage(ServiceContext sc, UUID pageId) {
		DaoContext dc = sc.getDaoContext();
		int index = 1;
		createSaveButton(sc, pageId, HANDLER_ENTITYFORM_SAVE, index++);
		UUID unitId = PageHome.getDao().getItem(dc, pageId).getUnitId();
		// The workflow check reads the page's own unit, not a master unit.
		if (UnitHome.getDao().getItem(dc, unitId).supportWorkflow()) {
			createSubmitButton(sc, pageId, HANDLER_ENTITYFORM_SUBMIT, index++);
		}
		// The id returned by the insert is the parent key for the combo's sub-items, so the combo
		// must exist before BillPrint is added.
		UUID otherButtonId = createOtherComboButton(sc, pageId, index++);
		createBillPrintComboButtonItem(sc, otherButtonId, HANDLER_ENTITYFORM_BILL_PRINT, 1);
	}

	/**
	 * Editable list layout: Add, Delete, Save, Refresh at fixed indexes 1 to 4, Other at 5 with
	 * ExcelExport inside.
	 */
	@Override
	public void createForEditableListPage(ServiceContext sc, UUID pageId) {
		DaoContext dc = sc.getDaoContext();
		PageModel page = PageHome.getDao().getItem(dc, pageId);
		UnitModel unit = UnitHome.getDao().getItem(dc, page.getUnitId());
		UUID relationId = page.getRelationId();
		RelationModel relation = (relationId == null ? null : RelationHome.getDao().getItem(dc, relationId));
		// Move buttons are added only when the unit supports sorting and the page either has no
		// relation or a field relation.
		if (unit.supportSort() && (relation == null || relation.isFieldRelation())) {
			String[] handlers = {HANDLER_EDITABLE_LIST_MOVE_UP, HANDLER_EDITABLE_LIST_MOVE_DOWN, HANDLER_EDITABLE_LIST_MOVE_TOP, HANDLER_EDITABLE_LIST_MOVE_BOTTOM};
			createUpdownButtons(sc, pageId, handlers);
		}
		// The editable-list add handler is passed here, so createAddButton always makes a plain
		// Button for this page kind.
		createAddButton(sc, pageId, HANDLER_EDITABLE_LIST_ADD, 1);
		createDeleteButton(sc, pageId, HANDLER_EDITABLE_LIST_DELETE, 2);
		createSaveButton(sc, pageId, HANDLER_EDITABLE_LIST_SAVE, 3);
		createRefreshButton(sc, pageId, HANDLER_EDITABLE_LIST_REFRESH, 4);
		UUID otherButtonId = createOtherComboButton(sc, pageId, 5);
		createExcelExportComboButtonItem(sc, otherButtonId, HANDLER_EDITABLE_LIST_EXCEL_EXPORT, 1);
	}

	/**
	 * List page layout: Add, Open, Delete, Refresh at 1 to 4, Other at 5, and sub-items numbered
	 * in the order they are added.
	 */
	@Override
	public void createForListPage(ServiceContext sc, UUID pageId) {
		DaoContext dc = sc.getDaoContext();
		PageModel page = PageHome.getDao().getItem(dc, pageId);
		UnitModel unit = UnitHome.getDao().getItem(dc, page.getUnitId());
		UUID relationId = page.getRelationId();
		RelationModel relation = (relationId == null ? null : RelationHome.getDao().getItem(dc, relationId));
		createAddButton(sc, pageId, HANDLER_ENTITYLIST_ADD, 1);
		createOpenButton(sc, pageId, 2);
		createDeleteButton(sc, pageId, HANDLER_ENTITYLIST_DELETE, 3);
		createRefreshButton(sc, pageId, HANDLER_ENTITYLIST_REFRESH, 4);
		UUID otherButtonId = createOtherComboButton(sc, pageId, 5);
		// Pre-increment keeps sub-item indexes contiguous from 1; with sort support and a ".List"
		// code they run Sort 1, Splitter1 2, Import 3, ExcelExport 4, BillPrint 5, and with
		// neither they run ExcelExport 1, BillPrint 2.
		int index = 0;
		if (unit.supportSort() && (relation == null || relation.isFieldRelation())) {
			createSortComboButtonItem(sc, otherButtonId, ++index);
			createSplitterComboButtonItem(sc, otherButtonId, 1, ++index);
		}
		// Import is offered only for pages whose code ends in ".List".
		if (page.getCode().endsWith(".List")) {
			createImportComboButtonItem(sc, otherButtonId, HANDLER_ENTITYLIST_IMPORT, ++index);
		}
		createExcelExportComboButtonItem(sc, otherButtonId, HANDLER_ENTITYLIST_EXCEL_EXPORT, ++index);
		createBillPrintComboButtonItem(sc, otherButtonId, HANDLER_ENTITYLIST_BILL_PRINT, ++index);
	}

	/**
	 * Select page layout: ConfirmSelection at 1, then Add at 2 and Open at 3; this Add uses the
	 * entity-list handler, so it can become a ComboButton.
	 */
	@Override
	public void createForSelectPage(ServiceContext sc, UUID pageId) {
		DaoContext dc = sc.getDaoContext();
		ToolItemModel confirmButton = new ToolItemModel(pageId, "ConfirmSelection", "Button", 1);
		confirmButton.setName(TextResourceHome.getText(NAME_CONFIRM));
		confirmButton.setIcon(ICON_CONFIRM);
		confirmButton.setHandleType("JavaScript");
		confirmButton.setDefaultEventHandler(HANDLER_ENTITYLIST_SELECTLIST_CONFIRM);
		ToolItemHome.getDao().insert(dc, confirmButton);
		createAddButton(sc, pageId, HANDLER_ENTITYLIST_ADD, 2);
		createOpenButton(sc, pageId, 3);
	}

	/**
	 * Sort page layout: the four move buttons at index -1 plus Save at 1, which uses the sorter
	 * save handler rather than an entity handler.
	 */
	@Override
	public void createForSortPage(ServiceContext sc, UUID pageId) {
		DaoContext dc = sc.getDaoContext();
		String[] handlers = {HANDLER_SORTER_MOVE_UP, HANDLER_SORTER_MOVE_DOWN, HANDLER_SORTER_MOVE_TOP, HANDLER_SORTER_MOVE_BOTTOM};
		createUpdownButtons(sc, pageId, handlers);
		ToolItemModel saveButton = new ToolItemModel(pageId, "Save", "Button", 1);
		saveButton.setName(TextResourceHome.getText(NAME_SAVE));
		saveButton.setIcon(ICON_SAVE);
		saveButton.setHandleType("JavaScript");
		saveButton.setDefaultEventHandler(HANDLER_SORTER_SAVE);
		ToolItemHome.getDao().insert(dc, saveButton);
	}

	/**
	 * Shared by form and editable-list pages; only the handler and index differ between them.
	 */
	private void createSaveButton(ServiceContext sc, UUID pageId, String handler, int index) {
		DaoContext dc = sc.getDaoContext();
		ToolItemModel saveButton = new ToolItemModel(pageId, "Save", "Button", index);
		saveButton.setName(TextResourceHome.getText(NAME_SAVE));
		saveButton.setIcon(ICON_SAVE);
		saveButton.setHandleType("JavaScript");
		saveButton.setDefaultEventHandler(handler);
		ToolItemHome.getDao().insert(dc, saveButton);
	}

	private void createSubmitButton(ServiceContext sc, UUID pageId, String handler, int index) {
		DaoContext dc = sc.getDaoContext();
		ToolItemModel button = new ToolItemModel(pageId, "Submit", "Button", index);
		button.setName(TextResourceHome.getText(NAME_SUBMIT));
		button.setIcon(ICON_SUBMIT);
		button.setHandleType("JavaScript");
		button.setDefaultEventHandler(handler);
		ToolItemHome.getDao().insert(dc, button);
	}

	/**
	 * Creates MoveUp, MoveDown, MoveTop and MoveBottom, left-aligned and all at index -1; handlers
	 * must hold at least four entries, used in that order.
	 */
	private void createUpdownButtons(ServiceContext sc, UUID pageId, String[] handlers) {
		DaoContext dc = sc.getDaoContext();
		ToolItemModel up = new ToolItemModel(pageId, "MoveUp", "Button", -1);
		up.setName(TextResourceHome.getText(NAME_MOVE_UP));
		up.setIcon(ICON_MOVE_UP);
		up.setAlign("left");
		up.setHandleType("JavaScript");
		up.setDefaultEventHandler(handlers[0]);
		ToolItemHome.getDao().insert(dc, up);
		ToolItemModel down = new ToolItemModel(pageId, "MoveDown", "Button", -1);
		down.setName(TextResourceHome.getText(NAME_MOVE_DOWN));
		down.setIcon(ICON_MOVE_DOWN);
		down.setAlign("left");
		down.setHandleType("JavaScript");
		down.setDefaultEventHandler(handlers[1]);
		ToolItemHome.getDao().insert(dc, down);
		ToolItemModel top = new ToolItemModel(pageId, "MoveTop", "Button", -1);
		top.setName(TextResourceHome.getText(NAME_MOVE_TOP));
		top.setIcon(ICON_MOVE_TOP);
		top.setAlign("left");
		top.setHandleType("JavaScript");
		top.setDefaultEventHandler(handlers[2]);
		ToolItemHome.getDao().insert(dc, top);
		ToolItemModel bottom = new ToolItemModel(pageId, "MoveBottom", "Button", -1);
		bottom.setName(TextResourceHome.getText(NAME_MOVE_BOTTOM));
		bottom.setIcon(ICON_MOVE_BOTTOM);
		bottom.setAlign("left");
		bottom.setHandleType("JavaScript");
		bottom.setDefaultEventHandler(handlers[3]);
		ToolItemHome.getDao().insert(dc, bottom);
	}

	/**
	 * Loads the page and its unit to decide the control type; the result is a ComboButton only
	 * when the unit supports edit types and the handler is the entity-list add handler.
	 */
	private void createAddButton(ServiceContext sc, UUID pageId, String handler, int index) {
		DaoContext dc = sc.getDaoContext();
		PageModel page = PageHome.getDao().getItem(dc, pageId);
		UnitModel unit = UnitHome.getDao().getItem(dc, page.getUnitId());
		// The handler is compared by reference against the constant, and every caller in this
		// class passes the constants directly.
		boolean supportEditType = unit.supportEditType() && handler == HANDLER_ENTITYLIST_ADD;
		String control = supportEditType ? "ComboButton" : "Button";
		ToolItemModel button = new ToolItemModel(pageId, "Add", control, index);
		button.setName(TextResourceHome.getText(NAME_ADD));
		button.setHint(TextResourceHome.getText(HINT_ADD));
		button.setIcon(ICON_ADD);
		button.setHandleType("JavaScript");
		button.setDefaultEventHandler(handler);
		// The sub-item source depends only on the unit's edit-type support, not on the handler.
		button.setSubItemSource(unit.supportEditType() ? "EditType" : null);
		ToolItemHome.getDao().insert(dc, button);
	}

	private void createOpenButton(ServiceContext sc, UUID pageId, int index) {
		DaoContext dc = sc.getDaoContext();
		ToolItemModel button = new ToolItemModel(pageId, "Open", "Button", index);
		button.setName(TextResourceHome.getText(NAME_OPEN));
		button.setHint(TextResourceHome.getText(HINT_OPEN));
		button.setIcon(ICON_OPEN);
		button.setHandleType("JavaScript");
		button.setDefaultEventHandler(HANDLER_ENTITYLIST_OPEN);
		ToolItemHome.getDao().insert(dc, button);
	}

	private void createDeleteButton(ServiceContext sc, UUID pageId, String handler, int index) {
		DaoContext dc = sc.getDaoContext();
		ToolItemModel button = new ToolItemModel(pageId, "Delete", "Button", index);
		button.setName(TextResourceHome.getText(NAME_DELETE));
		button.setHint(TextResourceHome.getText(HINT_DELETE));
		button.setIcon(ICON_DELETE);
		button.setHandleType("JavaScript");
		button.setDefaultEventHandler(handler);
		ToolItemHome.getDao().insert(dc, button);
	}

	private void createRefreshButton(ServiceContext sc, UUID pageId, String handler, int index) {
		DaoContext dc = sc.getDaoContext();
		ToolItemModel button = new ToolItemModel(pageId, "Refresh", "Button", index);
		button.setName(TextResourceHome.getText(NAME_REFRESH));
		button.setHint(TextResourceHome.getText(HINT_REFRESH));
		button.setIcon(ICON_REFRESH);
		button.setHandleType("JavaScript");
		button.setDefaultEventHandler(handler);
		ToolItemHome.getDao().insert(dc, button);
	}

	/**
	 * The Other button has no handler of its own ("None") and lists its entries from the sub-item
	 * table; the inserted id is returned for attaching those entries.
	 */
	private UUID createOtherComboButton(ServiceContext sc, UUID pageId, int index) {
		DaoContext dc = sc.getDaoContext();
		ToolItemModel button = new ToolItemModel(pageId, "Other", "ComboButton", index);
		button.setIcon(ICON_OTHER);
		button.setSubItemSource("SubItemTable");
		button.setHandleType("None");
		return ToolItemHome.getDao().insert(dc, button);
	}

	/**
	 * A splitter is a sub-item named "-" with no handler, and its code carries splitterIndex, e.g.
	 * 1 gives "Splitter1", separate from its position index.
	 */
	private void createSplitterComboButtonItem(ServiceContext sc, UUID comboButtonId, int splitterIndex, int index) {
		DaoContext dc = sc.getDaoContext();
		String code = "Splitter" + splitterIndex;
		ToolSubItemModel model = new ToolSubItemModel(comboButtonId, code, index);
		model.setName("-");
		model.setHandleType("None");
		ToolSubItemHome.getDao().insert(dc, model);
	}

	/**
	 * Sort sits only in a combo's sub-items, and it always uses the entity-list sort handler.
	 */
	private void createSortComboButtonItem(ServiceContext sc, UUID comboButtonId, int index) {
		DaoContext dc = sc.getDaoContext();
		ToolSubItemModel model = new ToolSubItemModel(comboButtonId, "Sort", index);
		model.setName(TextResourceHome.getText(NAME_SORT));
		model.setIcon(ICON_SORT);
		model.setHandleType("JavaScript");
		model.setEventHandler(HANDLER_ENTITYLIST_SORT);
		ToolSubItemHome.getDao().insert(dc, model);
	}

	/**
	 * The caller supplies the import handler; the list page passes the entity-list import handler.
	 */
	private void createImportComboButtonItem(ServiceContext sc, UUID comboButtonId, String handler, int index) {
		DaoContext dc = sc.getDaoContext();
		ToolSubItemModel model = new ToolSubItemModel(comboButtonId, "Import", index);
		model.setName(TextResourceHome.getText(NAME_IMPORT));
		model.setIcon(ICON_IMPORT);
		model.setHandleType("JavaScript");
		model.setEventHandler(handler);
		ToolSubItemHome.getDao().insert(dc, model);
	}

	/**
	 * The same helper serves list and editable-list pages through the handler argument.
	 */
	private void createExcelExportComboButtonItem(ServiceContext sc, UUID comboButtonId, String handler, int index) {
		DaoContext dc = sc.getDaoContext();
		ToolSubItemModel model = new ToolSubItemModel(comboButtonId, "ExcelExport", index);
		model.setName(TextResourceHome.getText(NAME_EXCEL_EXPORT));
		model.setIcon(ICON_EXCEL_EXPORT);
		model.setHandleType("JavaScript");
		model.setEventHandler(handler);
		ToolSubItemHome.getDao().insert(dc, model);
	}

	/**
	 * Used for form pages and list pages, each with its own bill-print handler.
	 */
	private void createBillPrintComboButtonItem(ServiceContext sc, UUID comboButtonId, String handler, int index) {
		DaoContext dc = sc.getDaoContext();
		ToolSubItemModel model = new ToolSubItemModel(comboButtonId, "BillPrint", index);
		model.setName(TextResourceHome.getText(NAME_BILL_PRINT));
		model.setIcon(ICON_BILL_PRINT);
		model.setHandleType("JavaScript");
		model.setEventHandler(handler);
		ToolSubItemHome.getDao().insert(dc, model);
	}

	/**
	 * Loads the item's stored properties and leaves the JSON formatting to the shared property
	 * service.
	 */
	@Override
	public JSONArray getPropertyListDataJson(ServiceContext sc, UUID toolItemId) {
		DaoContext dc = sc.getDaoContext();
		DataSet<PropertyModel> properties = ToolItemHome.getDao().getProperties(dc, toolItemId);
		return PropertyHome.getService().getPropertyListDataJson(sc, properties);
	}

	@Override
	public DataSet<PropertyModel> getProperties(ServiceContext sc, UUID toolItemId) {
		DaoContext dc = sc.getDaoContext();
		return ToolItemHome.getDao().getProperties(dc, toolItemId);
	}

	/**
	 * Requires global update privilege on the page unit before writing, then clears the toolbar
	 * cache so renderings pick up the new values.
	 */
	@Override
	public void setProperties(ServiceContext sc, UUID toolItemId, PropertyModel[] properties) {
		Privilege.checkGlobalPrivilege(sc, PageHome.UNIT_ID, PrivilegeTypeHome.UPDATE);
		DaoContext dc = sc.getDaoContext();
		ToolItemHome.getDao().setProperties(dc, toolItemId, properties);
		CacheHome.getCache("qs_toolitem").clear();
	}

	/**
	 * Same privilege check and cache clear as setProperties; deletion is by property id, without
	 * naming a tool item.
	 */
	@Override
	public void deleteProperties(ServiceContext sc, UUID[] propertyIds) {
		Privilege.checkGlobalPrivilege(sc, PageHome.UNIT_ID, PrivilegeTypeHome.UPDATE);
		DaoContext dc = sc.getDaoContext();
		ToolItemHome.getDao().deleteProperties(dc, propertyIds);
		CacheHome.getCache("qs_toolitem").clear();
	}

	/**
	 * Keeps seeded toolbars in step with a unit's flags; unitId comes from the old unit, so the
	 * buttons found are those tied to the unit as it was.
	 */
	@Override
	public void processOnEntityUnitUpdate(ServiceContext sc, UnitModel oldUnit, UnitModel newUnit) {
		DaoContext dc = sc.getDaoContext();
		ToolItemDao dao = ToolItemHome.getDao();
		UUID unitId = oldUnit.getId();
		// Sort support turned off: the unit's sort buttons are removed and nothing is recreated.
		if (oldUnit.supportSort() && !newUnit.supportSort()) {
			dao.deleteSortButtons(dc, unitId);
		} else if (!oldUnit.supportSort() && newUnit.supportSort()) {
			// Sort support turned on: existing sort buttons are deleted first so the loop below
			// cannot leave duplicates.
			dao.deleteSortButtons(dc, unitId);
			// Editable-list pages get the four move buttons; any other page type gets a Sort entry
			// in its Other combo.
			for (PageModel page : dao.getSortButtonPages(dc, unitId)) {
				if ("EditableList".equals(page.getType())) {
					String[] handlers = {HANDLER_EDITABLE_LIST_MOVE_UP, HANDLER_EDITABLE_LIST_MOVE_DOWN, HANDLER_EDITABLE_LIST_MOVE_TOP, HANDLER_EDITABLE_LIST_MOVE_BOTTOM};
					createUpdownButtons(sc, page.getId(), handlers);
				} else {
					// A page may have no Other button yet; one is then created at index -1 so the
					// Sort entry has a parent.
					UUID otherButtonId = dao.getOtherButtonId(dc, page.getId());
					if (otherButtonId == null) {
						otherButtonId = createOtherComboButton(sc, page.getId(), -1);
					}
					// Sort is appended at index -1, not at the slot createForListPage would give
					// it.
					createSortComboButtonItem(sc, otherButtonId, -1);
				}
			}
		}
		// Runs independently of the sort branches; when edit-type support flips, the Add button's
		// type and sub-item source are rewritten to match what createAddButton would produce for a
		// list page.
		if (oldUnit.supportEditType() != newUnit.supportEditType()) {
			String type = newUnit.supportEditType() ? "ComboButton" : "Button";
			String subItemSource = newUnit.supportEditType() ? "EditType" : null;
			dao.updateAddButton(dc, unitId, type, subItemSource);
		}
	}
}
