/*
 * Declares the duplicate-check service: rule maintenance inherited from EntityService, export text
 * for a rule's field lists, editor data, autocomplete values, and the checks run against a record
 * before it is saved.
 */
package com.melrivex.quicksilver.rule.service;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.rule.model.DuplicationModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public interface DuplicationService extends EntityService<DuplicationModel> {
	/**
	 * 导出数据库所用的数据查重重复项的SQL语句
	 * @param sc
	 * @param unitId
	 * @return
	 */
	String getFieldsSql(ServiceContext sc, UUID unitId);

	/**
	 * 导出数据库所用的数据查重提示项的SQL语句
	 * @param sc
	 * @param unitId
	 * @return
	 */
	String getHintFieldsSql(ServiceContext sc, UUID unitId);

	JSONObject getSorterJson(ServiceContext sc, UUID duplicationId, UUID unitId);

	JSONArray getAutoCompleteItemsJson(ServiceContext sc, UUID unitId,
			UUID entityId, String fieldName, String text);

	/**
	 * In DuplicationServiceImpl this returns matches for rules that allow duplicates, while
	 * checkDuplication throws for rules that forbid them.
	 */
	JSONArray getDuplicationJsonBeforeSave(ServiceContext sc, UUID unitId,
			UUID entityId, Record entity);

	void checkDuplication(ServiceContext sc, UUID unitId, UUID entityId, Record entity);
}
