/*
 * Relation entity service declaring how a relation becomes a parameterized SQL where clause, how
 * relations follow entity unit and field lifecycle events, and a few JSON and SQL text readers.
 * The three getSqlWhere overloads differ only in input: an object id, an object id with
 * includeSelf and includeIndirectSub flags, or a field name.
 */
package com.melrivex.quicksilver.unit.service;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.RelationModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public interface RelationService extends EntityService<RelationModel> {
	ParamSql getSqlWhere(ServiceContext sc, UUID relationId, UUID objectId);
	ParamSql getSqlWhere(ServiceContext sc, UUID relationId, UUID objectId, boolean includeSelf, boolean includeIndirectSub);
	ParamSql getSqlWhere(ServiceContext sc, UUID relationId, String fieldName);
	void processOnEntityUnitCreate(ServiceContext sc, UnitModel unit);
	void processOnEntityUnitUpdate(ServiceContext sc, UnitModel oldUnit, UnitModel newUnit);
	/**
	 * createByField returns a UUID, while its update and delete counterparts return nothing.
	 */
	UUID createByField(ServiceContext sc, FieldModel fieldModel);
	void updateByField(ServiceContext sc, FieldModel oldFieldModel, FieldModel newFieldModel);
	void deleteByField(ServiceContext sc, FieldModel fieldModel);
	JSONArray getPrivilegeTypeBoxDropdownJson(ServiceContext sc);
	JSONObject getItemJson(ServiceContext sc, UUID id);
	String getMultiEntityBoxTableSql(ServiceContext sc, UUID unitId);
}
