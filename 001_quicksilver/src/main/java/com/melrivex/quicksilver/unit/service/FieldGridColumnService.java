/*
 * Grid column entity service with one extra call that builds the header JSON array for one field's
 * grid columns.
 */
package com.melrivex.quicksilver.unit.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.model.FieldGridColumnModel;

import java.util.UUID;

import org.json.JSONArray;

public interface FieldGridColumnService extends EntityService<FieldGridColumnModel> {
	JSONArray getHeaderJson(ServiceContext sc, UUID fieldId);
}
