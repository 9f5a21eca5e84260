/*
 * Grid link entity service with one extra call that returns the header JSON array of the links
 * under one grid column.
 */
package com.melrivex.quicksilver.unit.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.model.FieldGridLinkModel;

import java.util.UUID;

import org.json.JSONArray;

public interface FieldGridLinkService extends EntityService<FieldGridLinkModel> {
	JSONArray getHeaderJson(ServiceContext sc, UUID fieldGridColumnId);
}
