/*
 * Field linkage entity service declaring three reads: linkage JSON keyed by field id for a unit,
 * linkage data for one field given a form Record, and dropdown JSON for one field and linkage.
 */
package com.melrivex.quicksilver.unit.service;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.model.FieldLinkageModel;

import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public interface FieldLinkageService extends EntityService<FieldLinkageModel> {
	Map<UUID, JSONObject> getLinkageJsonMap(ServiceContext sc, UUID unitId);
	JSONObject getLinkageData(ServiceContext sc, UUID fieldId, Record form);
	JSONArray getLinkFieldDropdownJson(ServiceContext sc, UUID fieldId, UUID linkageId);
}
