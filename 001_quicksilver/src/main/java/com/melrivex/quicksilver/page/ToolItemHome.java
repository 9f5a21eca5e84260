/*
 * Collects string constants for toolbar items: alignment, item types, command codes, data sources,
 * handle types and sub-item settings. It also holds the unit id, cache region and the tool item
 * DAO and service. The DAO and service live in static fields that stay null until setDao and
 * setService are called, so those setters must run before any getter is relied on.
 */
package com.melrivex.quicksilver.page;

import com.melrivex.quicksilver.page.dao.ToolItemDao;
import com.melrivex.quicksilver.page.service.ToolItemService;

import java.util.UUID;

public class ToolItemHome {

	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000010");

	public static final String CACHE_REGION = "qs_toolitem";

	/**
	 * These values are lowercase, unlike the capitalized values elsewhere here, and Java string
	 * equality is case-sensitive.
	 */
	public static final String ALIGN_LEFT = "left";
	public static final String ALIGN_RIGHT = "right";

	public static final String TYPE_BUTTON = "Button";
	public static final String TYPE_COMBOBUTTON = "ComboButton";

	/**
	 * Input box types use the InputBox- prefix followed by the value kind; the combo box, date box
	 * and splitter types follow the same family-dash-variant pattern.
	 */
	public static final String TYPE_INPUTBOX_TEXT = "InputBox-Text";
	public static final String TYPE_INPUTBOX_INTEGER = "InputBox-Integer";
	public static final String TYPE_INPUTBOX_BIGINT = "InputBox-BigInt";
	public static final String TYPE_INPUTBOX_DOUBLE = "InputBox-Double";
	public static final String TYPE_INPUTBOX_PERCENT = "InputBox-Percent";
	public static final String TYPE_INPUTBOX_EMAIL = "InputBox-Email";
	public static final String TYPE_INPUTBOX_URL = "InputBox-Url";

	public static final String TYPE_CHECKBOX = "CheckBox";

	public static final String TYPE_COMBOBOX_INPUTABLE = "ComboBox-Inputable";
	public static final String TYPE_COMBOBOX_SELECTONLY = "ComboBox-SelectOnly";

	public static final String TYPE_DATEBOX_DATE = "DateBox-Date";
	public static final String TYPE_DATEBOX_DATETIME = "DateBox-DateTime";

	public static final String TYPE_ENTITYBOX = "EntityBox";

	public static final String TYPE_SPLITTER_VISIBLE = "Splitter-Visible";
	public static final String TYPE_SPLITTER_HIDDEN = "Splitter-Hidden";

	/**
	 * Command codes; CODE_OTHER shares the string Other with PageHome.TYPE_OTHER, and CODE_SORT
	 * shares Sort with PageHome.TYPE_SORT.
	 */
	public static final String CODE_SAVE = "Save";
	public static final String CODE_SUBMIT = "Submit";
	public static final String CODE_BILL_PRINT = "BillPrint";
	public static final String CODE_ADD = "Add";
	public static final String CODE_OPEN = "Open";
	public static final String CODE_DELETE = "Delete";
	public static final String CODE_REFRESH = "Refresh";
	public static final String CODE_CONFIRM_SELECTION = "ConfirmSelection";
	public static final String CODE_OTHER = "Other";

	public static final String CODE_MOVE_UP = "MoveUp";
	public static final String CODE_MOVE_DOWN = "MoveDown";
	public static final String CODE_MOVE_TOP = "MoveTop";
	public static final String CODE_MOVE_BOTTOM = "MoveBottom";
	public static final String CODE_SORT = "Sort";

	public static final String CODE_IMPORT = "Import";
	public static final String CODE_EXCEL_EXPORT = "ExcelExport";

	/**
	 * Source values; SOURCE_BILL has the same string as SUBITEM_EXPANDMODE_BILL, so a bare string
	 * does not show which set it came from.
	 */
	public static final String SOURCE_SUBITEMTABLE = "SubItemTable";
	public static final String SOURCE_QUERYSCHEMA = "QuerySchema";
	public static final String SOURCE_EDITTYPE = "EditType";
	public static final String SOURCE_DICTIONARY = "Dictionary";
	public static final String SOURCE_BILL = "Bill";
	public static final String SOURCE_JAVACLASS = "JavaClass";
	public static final String SOURCE_SQL = "Sql";

	/**
	 * Handle type values; None and JavaScript also appear as sub-item handle types below.
	 */
	public static final String HANDLE_TYPE_NONE = "None";
	public static final String HANDLE_TYPE_FORM = "Form";
	public static final String HANDLE_TYPE_CHART = "Chart";
	public static final String HANDLE_TYPE_BATCH_MODIFY = "BatchModify";
	public static final String HANDLE_TYPE_EVENT = "Event";
	public static final String HANDLE_TYPE_JAVASCRIPT = "JavaScript";

	/**
	 * Sub-item settings have their own constants even where the strings equal the handle type
	 * ones.
	 */
	public static final String SUBITEM_EXPANDMODE_NONE = "None";
	public static final String SUBITEM_EXPANDMODE_BILL = "Bill";

	public static final String SUBITEM_HANDLE_TYPE_NONE = "None";
	public static final String SUBITEM_HANDLE_TYPE_JAVASCRIPT = "JavaScript";

	private static ToolItemDao dao;

	private static ToolItemService service;

	public static ToolItemDao getDao() {
		return dao;
	}

	public static void setDao(ToolItemDao dao) {
		ToolItemHome.dao = dao;
	}

	public static ToolItemService getService() {
		return service;
	}

	public static void setService(ToolItemService service) {
		ToolItemHome.service = service;
	}
}
