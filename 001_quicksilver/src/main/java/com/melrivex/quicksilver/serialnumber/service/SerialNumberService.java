/*
 * Declares management of serial number definitions and their generation: listing text fields,
 * toggling enabled state, producing a preview value, and producing a real value from an entity
 * record.
 */
package com.melrivex.quicksilver.serialnumber.service;

import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.serialnumber.model.SerialNumberModel;

import java.util.UUID;

import org.json.JSONArray;

public interface SerialNumberService extends EntityService<SerialNumberModel> {

	public JSONArray getTextFieldsJson(ServiceContext sc, UUID unitId);

	public void setEnabled(ServiceContext sc, UUID serialNumberId, boolean enabled);

	public String getSampleSerialNumber(ServiceContext sc, UUID serialNumberId);

	public String getSerialNumber(ServiceContext sc, UUID serialNumberId, EntityModel entity);

}
