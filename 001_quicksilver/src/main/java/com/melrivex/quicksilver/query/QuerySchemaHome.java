/*
 * Defines constants for query schemas: schema type codes, the unit UUID and cache region, three
 * reserved virtual schema ids, SQL source kinds, query form control kinds and item count limits.
 * The dao and service sit in static fields that setup code must fill before the getters are used.
 * isVirtualQuerySchema tells the three reserved ids apart from any other id.
 */
package com.melrivex.quicksilver.query;

import com.melrivex.quicksilver.query.dao.QuerySchemaDao;
import com.melrivex.quicksilver.query.service.QuerySchemaService;

import java.util.UUID;

public class QuerySchemaHome {
	public static final String TYPE_CONDITION = "condition";
	public static final String TYPE_COLLECTION = "collection";

	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000013");
	public static final String CACHE_REGION = "qs_queryschema";

	// 虚拟查询方案编号
	public static final UUID VIRTUAL_LAST_USE = UUID.fromString("00000000-0000-0000-0013-000000000001");
	public static final UUID VIRTUAL_LAST_OPEN = UUID.fromString("00000000-0000-0000-0013-000000000002");
	public static final UUID VIRTUAL_DROPDOWN_LIST = UUID.fromString("00000000-0000-0000-0013-000000000003");

	// Sql脚本来源
	public static final String SQL_SOURCE_NONE = "None";
	public static final String SQL_SOURCE_TEXT = "Text";
	public static final String SQL_SOURCE_JAVA_CLASS = "JavaClass";

	// 查询表单控件类型
	public static final String QUERY_FORM_CONTROL_RECENT = "recent"; // 最近列表（下拉列表、树形列表）
	public static final String QUERY_FORM_CONTROL_TREE = "tree"; // 树形列表

	public static final int QUERYFORM_TREE_MULTICHECKBOX_ITEM_COUNT = 8;

	public static final int ENTITYBOX_LAST_ITEM_COUNT = 10;
	public static final int ENTITYBOX_FILTERED_ITEM_COUNT = 100;
	public static final int LAST_COLLECTION_ITEM_COUNT = 20;

	private static QuerySchemaDao dao;
	private static QuerySchemaService service;

	public static QuerySchemaDao getDao() {
		return dao;
	}

	public static void setDao(QuerySchemaDao dao) {
		QuerySchemaHome.dao = dao;
	}

	public static QuerySchemaService getService() {
		return service;
	}

	public static void setService(QuerySchemaService service) {
		QuerySchemaHome.service = service;
	}

	/**
	 * Compares by UUID value, so VIRTUAL_LAST_OPEN or an equal UUID parsed elsewhere gives true
	 * and any other id gives false; a null schemaId throws NullPointerException because equals is
	 * called on it.
	 */
	public static boolean isVirtualQuerySchema(UUID schemaId) {
		return (schemaId.equals(QuerySchemaHome.VIRTUAL_LAST_USE) || schemaId.equals(
				QuerySchemaHome.VIRTUAL_LAST_OPEN) || schemaId.equals(QuerySchemaHome.VIRTUAL_DROPDOWN_LIST));
	}
}
