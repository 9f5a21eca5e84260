/*
 * Field button entity service, adding a lookup of button JSON grouped by field for a unit and a
 * reset of one field's list buttons.
 */
package com.melrivex.quicksilver.unit.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.model.FieldButtonModel;

import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

public interface FieldButtonService extends EntityService<FieldButtonModel> {
	Map<UUID, JSONArray> getButtonJsonMap(ServiceContext sc, UUID unitId);
	void createForList(ServiceContext sc, UUID fieldId);
}
