/*
 * Declares part management plus a lookup of the fields a part may draw from, given either the
 * definition id or a part id.
 */
package com.melrivex.quicksilver.serialnumber.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.serialnumber.model.SerialNumberPartModel;

import java.util.UUID;

import org.json.JSONObject;

public interface SerialNumberPartService extends EntityService<SerialNumberPartModel> {

	public JSONObject getFieldMap(ServiceContext sc, UUID serialId, UUID partId);

}
