/*
 * Declares list layout operations: unit create and update hooks, title and data JSON for desktop,
 * mobile and editable lists, filter SQL for entity-box fields, the field SQL text of a unit, field
 * JSON and merging of old and new data JSON. Titles and data can be chosen by list, by unit with
 * field names, or by field models.
 */
package com.melrivex.quicksilver.layout.service;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.model.ListModel;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ListService extends EntityService<ListModel> {
	void processOnEntityUnitCreate(ServiceContext sc, UnitModel unit);

	/**
	 * Receives the unit both before and after the update.
	 */
	void processOnEntityUnitUpdate(ServiceContext sc, UnitModel oldUnit, UnitModel newUnit);

	JSONObject getTitleJson(ServiceContext sc, UUID listId);

	/**
	 * Data and title overloads come in matching pairs: by list, by unit with a field-name subset,
	 * or by field models.
	 */
	JSONArray getDataJson(ServiceContext sc, UUID listId, Iterable<? extends Record> ds);

	/**
	 * Single-record form: returns one JSON object, where the iterable overload returns an array.
	 */
	JSONObject getDataJson(ServiceContext sc, UUID listId, Record record);

	JSONObject getTitleJson(ServiceContext sc, UUID unitId, String[] fieldNames);

	JSONArray getDataJson(ServiceContext sc, UUID unitId, String[] fieldNames, Iterable<? extends Record> records);

	JSONObject getTitleJson(ServiceContext sc, Iterable<FieldModel> fields);

	JSONArray getDataJson(ServiceContext sc, Iterable<FieldModel> fields, Iterable<? extends Record> records);

	JSONObject getMobileTitleJson(ServiceContext sc, UUID listId);

	JSONObject getEditableTitleJson(ServiceContext sc, UUID listId);

	String getFieldsSql(ServiceContext sc, UUID unitId);

	ParamSql getSelectListFilterSql(ServiceContext sc, UUID entityBoxFieldId, JSONObject forms);

	/**
	 * Both filter methods take an entity-box field id and the form data JSON, and return
	 * parameterized SQL.
	 */
	ParamSql getSelectListConstantFilterSql(ServiceContext sc, UUID entityBoxFieldId, JSONObject forms);

	/**
	 * pageSize and pageIndex page through ds for the mobile list.
	 */
	JSONObject getMobileDataJson(ServiceContext sc, UUID listId, DataSet<?> ds, int pageSize, int pageIndex);

	JSONObject getFieldJson(ServiceContext sc, UUID unitId, UUID listId);

	UUID[] mergeDataJson(ServiceContext sc, UUID unitId, JSONObject oldDataJson, JSONObject newDataJson);
}
